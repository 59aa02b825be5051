/*
 * Shows a two-column grid of series cards for the genre passed in the "genre" extra, loading them
 * page by page from a catalog site. onCreate binds the grid to the shared ArrayList and starts the
 * first Description task only when that extra exists. A scroll listener starts another task when
 * the last item comes into view. Each task takes pageNumber, scrapes that page's cards with Jsoup
 * off the UI thread, and appends them on the UI thread; the error field carries a failure from the
 * background step to onPostExecute. A floating button opens a genre bottom sheet and hides while
 * the user scrolls down.
 */
package com.tellazo.app;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.tellazo.app.adapter.post_adapter;
import com.tellazo.app.model.Item;

import java.io.IOException;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class CategoryActivity extends AppCompatActivity {

    RecyclerView recyclerView;
    /**
     * The list the adapter draws from; only onPostExecute adds to it, so it changes on the UI
     * thread alone.
     */
    ArrayList<Item> ArrayList;
    GridLayoutManager manager;
    private post_adapter adapter;
    ProgressBar progressBar;
    /**
     * Gates paging: cleared once a page fetch starts and set again when a new drag begins, so one
     * drag starts at most one fetch even though onScrolled fires many times.
     */
    Boolean isScrolling = true;
    /**
     * Refreshed on every onScrolled: visible child count, adapter item count and first visible
     * position.
     */
    int currentItems, totalItems, scrollOutItems;
    FloatingActionButton floatingActionButton;
    /**
     * Next page to request; each fetch takes the current value and bumps it, so the first load
     * asks for page 1, the next for page 2. A failed fetch gives its page back.
     */
    Integer pageNumber = 1;
    /**
     * Set to "error" by a failed fetch and cleared by the next fetch's onPreExecute.
     */
    String error = "";
    /**
     * Appended to the query as the percent-encoded genre[0] parameter; it stays empty when no
     * extra arrives.
     */
    String genre = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);


        ArrayList = new ArrayList<>();
        recyclerView = findViewById(R.id.postList);
        progressBar = findViewById(R.id.progressBar);
        manager = new GridLayoutManager(this, 2);
        // The adapter holds this same list instance, so a later addAll plus notifyDataSetChanged
        // is enough to show new cards.
        adapter = new post_adapter(this, ArrayList);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(manager);
        //banner

        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        //banner

        //ambil intent
        if(getIntent().getStringExtra("genre") == null){
            Toast.makeText(this,"Silahkan Pilih Genre Terlebih  Dahulu...",Toast.LENGTH_SHORT).show();
        }else {
            genre = getIntent().getStringExtra("genre");
            Toast.makeText(this,"Anda Memilih Genre "+getIntent().getStringExtra("genre"),Toast.LENGTH_SHORT).show();
            // The first fetch takes page 1.
            new CategoryActivity.Description().execute();
        }

        floatingActionButton = findViewById(R.id.fab);
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showListGenre();
            }
        });


        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // This AbsListView constant has the same value as RecyclerView's dragging state,
                // so it matches when a finger starts dragging the grid.
                if (newState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    isScrolling = true;
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                currentItems = manager.getChildCount();
                totalItems = manager.getItemCount();
                scrollOutItems = manager.findFirstVisibleItemPosition();

                if (dy > 0) {
                    // Scroll Down
                    floatingActionButton.hide();
                } else {
                    // Scroll Up
                    floatingActionButton.show();
                }

                // Example: 6 children shown from position 14 of 20 items gives 6 + 14 = 20, which
                // starts the next page. If that fetch fails, its page number is given back, so the
                // next drag to the bottom retries the same page.
                if (isScrolling && (currentItems + scrollOutItems == totalItems)) {
                    new CategoryActivity.Description().execute();
                    isScrolling = false;
                }
            }
        });

        progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#2880be"), PorterDuff.Mode.MULTIPLY);


    }

    /**
     * Opens the genre bottom sheet; this activity reads nothing back from it here.
     */
    private void showListGenre() {
        BottomSheetFragment2 sheetFragment2 = BottomSheetFragment2.newInstance();
        sheetFragment2.show(getSupportFragmentManager(), "Bottom Sheet Dialog Fragment");
    }

    private class Description extends AsyncTask<Void, Void, Void> {
        String desc;
        /**
         * This page's cards, which are handed to the grid's list on the UI thread in onPostExecute.
         */
        ArrayList<Item> items = new ArrayList<>();


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // error is reset before the background step, so a failure on the previous page can't
            // hide this page's result.
            progressBar.setVisibility(View.VISIBLE);
            error = "";
        }

        @Override
        protected Void doInBackground(Void... params) {

            String link = "";
            // Post-increment: with pageNumber at 3, this fetch asks for page 3 and leaves 4 for
            // the next one.
            int page = pageNumber++;
            // The catalog.url system property overrides the base address. For page 2 and genre
            // "action" the path is
            // /series/page/2/?title&status&type&order=title&genre%5B0%5D=action.
            link = System.getProperty("catalog.url", "https://listanime.id") + "/series/page/"+page+"/?title&status&type&order=title&genre%5B0%5D="+genre;

            try {

                // A stalled server fails after 30 seconds.
                Document doc = Jsoup.connect(link).timeout(30000).get();
                Elements doccontent = doc.select("#content");
                // The chain narrows to the card divs. No match leaves the loop empty; that page
                // counts as a success and adds nothing.
                Elements content = doccontent.select(".postbody").select("div.bixbox").select("div.listupd").select("div.bs");

                for(int i=0; i < content.size() ; i++) {
                    // These selectors follow the site's markup; a card with no score span gets an
                    // empty score.
                    Log.i("JudulAnime", content.get(i).select("div.bsx").select("div.ttt").select("div.tt").text() + " " +content.get(i).getElementsByClass("bsx").select("div.limit").select("div.bt").select("span").eq(0).text() );
                    Log.i("LinkAnime", content.get(i).getElementsByClass("bsx").select("a").attr("href"));
                    Log.i("ImageAnime", content.get(i).getElementsByClass("bsx").select("div.limit").select("img").attr("src"));

                    String title = content.get(i).select("div.bsx").select("div.tt").text();
                    String score = content.get(i).getElementsByClass("bsx").select("div.limit").select("div.bt").select("span").eq(0).text();
                    String slug = content.get(i).getElementsByClass("bsx").select("a").attr("href");
                    String img = content.get(i).getElementsByClass("bsx").select("div.limit").select("img").attr("src");


                    // Item takes title, image, link and score in that order.
                    items.add(new Item(title, img, slug, score));
                }
            } catch (IOException e) {
                Log.i("hasilError", e.toString());
                pageNumber = page;
                error = "error";
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // An empty string means this fetch worked; only then is the grid told about the new
            // items.
            if (error.equals("error")) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(CategoryActivity.this,"Can't Load This Session, Check Your Internet Connection",Toast.LENGTH_SHORT).show();
            } else if (error.equals("")) {
                progressBar.setVisibility(View.GONE);

                // New cards go after the existing ones, so pages pile up. notifyDataSetChanged
                // then rebinds the whole grid.
                ArrayList.addAll(items);
                adapter.notifyDataSetChanged();
            }

        }
    }
}
