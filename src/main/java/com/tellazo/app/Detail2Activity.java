/*
 * Shows one series page, whose URL arrives as the "slug" extra. One Description task downloads it
 * in the background and keeps the #content div.postbody HTML in a static field. On the UI thread,
 * onPostExecute re-parses that HTML to fill the poster, title, synopsis, info lines, rating and a
 * horizontal row of related cards. The title and image it finds are also kept in public static
 * fields, so other classes can read them after the task ends. The play button opens an episode
 * bottom sheet. Banner and interstitial ads are requested in onCreate; showInterstitial shows the
 * interstitial only once it has loaded.
 */
package com.tellazo.app;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.tellazo.app.adapter.post_adapter;
import com.tellazo.app.model.Item;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class Detail2Activity extends AppCompatActivity {
    RecyclerView recyclerView;
    ArrayList<Item> ArrayList;
    LinearLayoutManager manager;
    private post_adapter adapter;
    ImageView imageView,imageView2;
    TextView textView,textView2,textView3,textView4,textView5,textView6;
    ProgressBar progressBar;
    /**
     * Static, so there is one value per process, and each load of this screen overwrites it.
     */
    public static String finalHTML = "";
    /**
     * Set in onPostExecute from the page's h1; "" when the page has none.
     */
    public static String finalTITLE = "";
    /**
     * Set in onPostExecute from the thumb image's src; "" when there is none.
     */
    public static String finalIMAGE = "";

    CircleImageView bPlay;
    InterstitialAd mInterstitialAd;
    private AdView mAdView;
    private AdView mAdView2;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail2);
        imageView = findViewById(R.id.poster);
        imageView2 = findViewById(R.id.imageView);

        textView = findViewById(R.id.textDeskripsi);
        textView2 = findViewById(R.id.textInfo);
        textView3 = findViewById(R.id.title);
        textView4 = findViewById(R.id.txtRekomend);
        textView5 = findViewById(R.id.txtPlay);
        textView6 = findViewById(R.id.rate);
        progressBar = findViewById(R.id.progressBar);


        progressBar = findViewById(R.id.progressBar);
        ArrayList = new ArrayList<>();
        recyclerView = findViewById(R.id.postList);
        progressBar = findViewById(R.id.progressBar);
        // Related cards scroll sideways in a single row.
        manager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        adapter = new post_adapter(this, ArrayList);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(manager);

        progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#2880be"), PorterDuff.Mode.MULTIPLY);

        // Started only after every view above is looked up, because onPostExecute writes to those
        // views.
        new Detail2Activity.Description().execute();

        //banner
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        //banner

        //Interstitial

        mInterstitialAd = new InterstitialAd(this);
        // The interstitial's unit id comes from a string resource. It is loaded up front so it can
        // be ready by the time it is shown.
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
        AdRequest adRequest2 = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest2);

        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {

            }
        });

        bPlay = findViewById(R.id.buttonPlay);
        bPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEpisode();
            }
        });


    }

    private void showInterstitial() {
        // Before the ad has loaded this call does nothing.
        if(mInterstitialAd.isLoaded()){
            mInterstitialAd.show();
        }
    }
    private void showEpisode(){
        BottomSheetFragment sheetFragment = BottomSheetFragment.newInstance();
        sheetFragment.show(getSupportFragmentManager(), "Bottom Sheet Dialog Fragment");
    }

    private class Description extends AsyncTask<Void, Void, Void> {
        String desc;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {

            // The extra must be a full URL; it goes to Jsoup.connect as it is.
            String link =  getIntent().getStringExtra("slug");

            try {

                Document doc = Jsoup.connect(link).timeout(30000).get();
                Elements element = doc.select("#content");
                // Only the inner HTML of div.postbody is kept. When nothing matches, html() on the
                // empty selection gives "".
                finalHTML = element.select("div.postbody").html();
            } catch (IOException e) {
                Log.i("hasilError", e.toString());
                // No earlier series' page is shown, nor handed to the episode sheet.
                finalHTML = "";
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on success and failure alike; after a failure finalHTML is empty.
            bPlay.setVisibility(View.VISIBLE);
            textView6.setVisibility(View.VISIBLE);
            textView5.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            textView4.setText("Rekomendasi Anime Lainya....");
            // Parsing "" gives an empty document, so every select below finds nothing and each
            // text or attr call yields "".
            Document document = Jsoup.parse(finalHTML);
            Elements thumb =  document.getElementsByClass("entry-content").select("div.bixbox").select("div.bigcontent").select("div.thumb");
            // The same thumb src is loaded into both image views.
            Glide.with(Detail2Activity.this).load(thumb.select("img").attr("src")).into(imageView);
            Glide.with(Detail2Activity.this).load(thumb.select("img").attr("src")).into(imageView2);
            finalIMAGE = thumb.select("img").attr("src");


            Elements infox = document.getElementsByClass("entry-content").select("div.bixbox").select("div.bigcontent").select("div.infox");
            textView3.setText(infox.select("h1").text());
            finalTITLE = infox.select("h1").text();

            Elements desc = document.getElementsByClass("entry-content").select("div.bixbox").select("div.bigcontent").select("div.desc");
            textView.setText(desc.select("p").text());

            Elements info = infox.select("div.spe").select("span");
            for(int i=0; i < info.size() ; i++){
                // Each span goes on its own line. For example, spans "A" and "B" append "A \nB \n"
                // to whatever the view already held.
                textView2.append(info.get(i).text()+ " \n");
            }

            Elements rate = document.getElementsByClass("entry-content").select("div.bixbox").select("div.bigcontent").select("div.rt");
            // The rating is the text of the strong element inside div.rating.
            textView6.setText(rate.select("div.rating").select("strong").text());



            // listupd blocks are taken from anywhere in the page, not only under entry-content.
            Elements related = document.getElementsByClass("listupd");

            // Each field is read from its own card; a card that lacks a part gets "" for it.
            for(int i=0; i < related.select("div.bs").size(); i++) {
                String image = related.select("div.bs").get(i).select("div.bsx").select("div.limit").select("img").attr("src");
                String title = related.select("div.bs").get(i).select("div.bsx").select("a").select("div.tt").text();
                String link = related.select("div.bs").get(i).select("div.bsx").select("a").attr("href");
                String score = related.select("div.bs").get(i).select("div.bsx").select("div.limit").select("div.bt").select("span").eq(0).text();
                ArrayList.add(new Item(title, image, link, score));

            }


            // One notify after the loop rebinds the row with every card added.
            adapter.notifyDataSetChanged();
        }
    }
}
