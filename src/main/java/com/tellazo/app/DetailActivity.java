/*
 * Shows one episode page, given by the "slug" extra, along with the title, img and chap extras
 * from the caller. A Description task downloads the page in the background and keeps its
 * div.postbody HTML. onPostExecute re-parses that HTML on the UI thread to fill the poster,
 * synopsis and info list, and to pull the embedded video's src, the related cards and a download
 * link. The play button passes videoURL to PlayActivity as "link". The first floating button opens
 * downloadURL in a viewer, and the second saves a Bookmark built from the intent extras through
 * BookmarkDBHelper. Both URLs stay empty until onPostExecute has run.
 */
package com.tellazo.app;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.tellazo.app.Utils.BookmarkDBHelper;
import com.tellazo.app.adapter.post_adapter;
import com.tellazo.app.model.Bookmark;
import com.tellazo.app.model.Item;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class DetailActivity extends AppCompatActivity {
    RecyclerView recyclerView;
    ArrayList<Item> ArrayList;
    LinearLayoutManager manager;
    private post_adapter adapter;
    ImageView imageView,imageView2;
    TextView textView,textView2,textView3,textView4,textView5;
    ProgressBar progressBar;
    /**
     * Fetched once per activity. The catch leaves it untouched, so after a failed fetch it is
     * still "" and the parse below finds nothing.
     */
    String finalHTML = "";
    CircleImageView bPlay;
    InterstitialAd mInterstitialAd;
    private AdView mAdView;
    private AdView mAdView2;
    /**
     * Empty until onPostExecute, and still empty when the page has no player iframe; play before
     * then passes "".
     */
    String videoURL = "";

    FloatingActionButton floatingActionButton, floatingActionButton2;
    /**
     * Empty until loaded, and then if the page has no download link; the download button opens
     * nothing while it is empty.
     */
    String downloadURL = "";

    private BookmarkDBHelper dbHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        imageView = findViewById(R.id.poster);
        imageView2 = findViewById(R.id.imageView);

        textView = findViewById(R.id.textDeskripsi);
        textView2 = findViewById(R.id.textInfo);
        textView3 = findViewById(R.id.title);
        textView4 = findViewById(R.id.txtRekomend);
        textView5 = findViewById(R.id.txtPlay);


        progressBar = findViewById(R.id.progressBar);


        progressBar = findViewById(R.id.progressBar);
        ArrayList = new ArrayList<>();
        recyclerView = findViewById(R.id.postList);
        progressBar = findViewById(R.id.progressBar);
        manager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        adapter = new post_adapter(this, ArrayList);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(manager);

        progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#2880be"), PorterDuff.Mode.MULTIPLY);

        // Started after the views are looked up, since onPostExecute writes to them. The buttons
        // it reveals are wired below, before the UI thread can run it.
        new DetailActivity.Description().execute();
        //banner
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        //banner

        //Interstitial

        mInterstitialAd = new InterstitialAd(this);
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
                Intent MyItem = new Intent(DetailActivity.this,PlayActivity.class );
                // PlayActivity receives the iframe src under the "link" key.
                MyItem.putExtra("link", videoURL);
                startActivity(MyItem);
            }
        });

        floatingActionButton = findViewById(R.id.fab);
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a download link, from a failed fetch or a page without one, there is
                // nothing to open.
                if (!downloadURL.equals("")) {
                    Intent MyItem = new Intent(Intent.ACTION_VIEW);
                    MyItem.setData(Uri.parse(downloadURL));
                    startActivity(MyItem);
                }
            }
        });

        floatingActionButton2 = findViewById(R.id.fab2);
        floatingActionButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bookmark is saved first; the toast follows once the save call returns.
                bookmark();
                Toast.makeText(DetailActivity.this,"Telah di Tambahkan ke Daftar Favorite",Toast.LENGTH_LONG).show();
            }
        });
    }

    private void showInterstitial() {
        if(mInterstitialAd.isLoaded()){
            mInterstitialAd.show();
        }
    }

    /**
     * Each click builds a fresh helper and saves one more Bookmark from the extras. The chap extra
     * takes the fourth slot, as score does in Item.
     */
    private void bookmark(){
        // Needs the title, img, slug and chap extras; if any is missing, trim throws a
        // NullPointerException.
        String title = getIntent().getStringExtra("title").trim();
        String image = getIntent().getStringExtra("img").trim();
        String link_anime = getIntent().getStringExtra("slug").trim();
        String score = getIntent().getStringExtra("chap").trim();
        dbHelper = new BookmarkDBHelper(this);
        Bookmark newBookmark = new Bookmark(title,image,link_anime,score);
        dbHelper.saveNewBookmark(newBookmark);
    }
    private class Description extends AsyncTask<Void, Void, Void> {
        String desc;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {

            // A full URL, passed to Jsoup.connect as it is.
            String link =  getIntent().getStringExtra("slug");

            try {

                // The timeout is in milliseconds, so this is 30 seconds.
                Document doc = Jsoup.connect(link).timeout(30000).get();
                Elements element = doc.select("#content");
                finalHTML = element.select("div.postbody").html();
            } catch (IOException e) {
                Log.i("hasilError", e.toString());
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {



            // The download button is shown only after loading, by which point downloadURL has been
            // read, though it may still be empty.
            floatingActionButton.setVisibility(View.VISIBLE);
            // Requires the "from" extra, which is null-dereferenced here. Only the exact value
            // "MainActivity" shows the bookmark button.
            if(getIntent().getStringExtra("from").equals("MainActivity")){
                floatingActionButton2.setVisibility(View.VISIBLE);
            }else{
               // Other callers, such as the bookmark list, get no bookmark button.
               floatingActionButton2.setVisibility(View.GONE);
            }
             bPlay.setVisibility(View.VISIBLE);
            textView5.setVisibility(View.VISIBLE);
            // The caption joins the title and chap extras with a space, e.g. title "X" and chap
            // "5" read "Tonton Anime X 5".
            textView5.setText("Tonton Anime " + getIntent().getStringExtra("title") +" "+ getIntent().getStringExtra("chap"));

            progressBar.setVisibility(View.GONE);
            textView3.setText(getIntent().getStringExtra("title"));
            textView4.setText("Rekomendasi Anime Lainya....");
            Document document = Jsoup.parse(finalHTML);
            // Poster src comes from the first img under a .tb element, and the same src goes into
            // both image views.
            Elements thumb =  document.getElementsByClass("tb").select("img");
            Glide.with(DetailActivity.this).load(thumb.attr("src")).into(imageView);
            Glide.with(DetailActivity.this).load(thumb.attr("src")).into(imageView2);


            Elements desc = document.getElementsByClass("entry-content").select("div.singleinfo");
            textView.setText(desc.select("p").text());

            // Every li in every list under entry-content becomes one info line.
            Elements info = document.getElementsByClass("entry-content").select("ul").select("li");
            for(int i=0; i < info.size() ; i++){
                textView2.append(info.get(i).text()+ " \n");
            }

            Elements videos = document.getElementsByClass("megavid").select("div.video-content").select("div.player-embed").select("iframe");
            // attr takes the src of the first matching iframe; with no match it is "".
            videoURL = videos.attr("src");

            Elements related = document.getElementsByClass("listupd");

            // Each field is read from its own card; a card that lacks a part gets "" for it.
            for(int i=0; i < related.select("div.bs").size(); i++) {
                String image = related.select("div.bs").get(i).select("div.bsx").select("div.limit").select("img").attr("src");
                String title = related.select("div.bs").get(i).select("div.bsx").select("a").select("div.tt").text();
                String link = related.select("div.bs").get(i).select("div.bsx").select("a").attr("href");
                String score = related.select("div.bs").get(i).select("div.bsx").select("div.limit").select("div.bt").select("span").eq(0).text();
                // Item takes title, image, link and score in that order; notify runs once after
                // the loop.
                ArrayList.add(new Item(title, image, link, score));

            }


            adapter.notifyDataSetChanged();


            /*
            * download
            * */


            Elements others = document.getElementsByClass("megavid").select("div.item").select("div.mobius").select("div.iconx");

                    // href of the first matching anchor, or "" when none is found. In that case
                    // the download button opens nothing.
                    downloadURL = others.select("a").attr("href");


        }
    }
}
