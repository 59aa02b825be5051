/*
 * Loads the catalog's listing page by page into a two-column grid, starting a new Description task
 * when the user reaches the last row. Each task takes the next page number from pageNumber and
 * parses that page's second listing block with Jsoup off the UI thread. It then appends the items
 * on the UI thread, and a failed page is handed back for the next try. isScrolling gates the
 * scroll trigger, so one drag starts at most one load. The screen also loads a full-screen
 * interstitial ad and shows it once loaded.
 */
package com.tellazo.app;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.tellazo.app.adapter.post_adapter;
import com.tellazo.app.model.Item;

import java.io.IOException;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class BlankFragment extends Fragment {

    ArrayList<Item> ArrayList;
    ProgressBar progressBar;
    RecyclerView recyclerView;
    /**
     * Load-more gate: starts true, is cleared when scrolling starts a load, and is set again when
     * the user next drags the list.
     */
    Boolean isScrolling = true;
    int currentItems, totalItems, scrollOutItems;
    GridLayoutManager manager;
    /**
     * The first request uses page 2, and each request after that adds 1; a failed request gives
     * its page back, so the next one asks for it again.
     */
    Integer pageNumber = 2;
    private post_adapter adapter;
    String error = "";
    private AdView mAdView, mAdView2;
    InterstitialAd mInterstitialAd;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_blank,container, false);

        ArrayList = new ArrayList<>();
        recyclerView = view.findViewById(R.id.postList);
        progressBar = view.findViewById(R.id.progressBar);
        manager = new GridLayoutManager(getActivity(),  2);
        adapter = new post_adapter(getActivity(), ArrayList);

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(manager);

        mInterstitialAd = new InterstitialAd(getActivity().getApplicationContext());
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded(){
                showInterstitial();
            }
        });
        // The first page is requested right away, before any scrolling.
        new Description().execute();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // AbsListView's touch-scroll constant and RecyclerView's dragging state share the
                // value 1, so this matches the user dragging the list.
                if (newState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    isScrolling = true;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Rows shown plus the first visible position equals the item count only when the
                // last item is on screen. Example: 20 items, first visible 16, 4 rows shown gives
                // 16 + 4 = 20 and a load starts; an empty list gives 0 + -1, so nothing starts.
                currentItems = manager.getChildCount();
                totalItems = manager.getItemCount();
                scrollOutItems = manager.findFirstVisibleItemPosition();

                // RecyclerView also calls onScrolled with dy 0 after a layout, so while the gate
                // is set, a page short enough to fit on screen can start the next load without a
                // drag.
                if(isScrolling && (currentItems+scrollOutItems==totalItems)){
                    new Description().execute();
                    // Cleared right after starting the load, so later callbacks in the same drag
                    // start no second one.
                    isScrolling= false;

                }
            }
        });

        progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#2880be"), PorterDuff.Mode.MULTIPLY);

        return view;
    }

    private void showInterstitial() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    private class Description extends AsyncTask<Void,Void,Void> {

        String desc;
        /**
         * This page's items, which are handed to the grid's list on the UI thread in onPostExecute.
         */
        ArrayList<Item> items = new ArrayList<>();
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            error = "";

        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Post-increment: with pageNumber at 2, this task asks for page 2 and leaves 3 for the
            // next. AsyncTask's execute() runs tasks one at a time, so two loads never take a
            // number together.
            Integer number = pageNumber++;
            String url = System.getProperty("catalog.url", "https://catalog.example") + "/?page="+number;
            try {
                Document doc = Jsoup.connect(url).timeout(30000).get();
                Elements DivRecycler = doc.select("#content");
                Elements DivRecyclerItem = DivRecycler.select(".postbody").select("div.bixbox");
                // Items come from the second "bixbox" block. A page with fewer than two of these
                // gives no items.
                Elements resultBlokRekomendasi = DivRecyclerItem.eq(1).select(".listupd").select("div.bs");
                for (int i = 0 ; i < resultBlokRekomendasi.size(); i++){
                    Log.i("JudulAnime", resultBlokRekomendasi.get(i).select("div.bsx").select("div.ttt").select("div.tt").text() + " " + resultBlokRekomendasi.get(i).getElementsByClass("bsx").select("div.limit").select("div.bt").select("span").eq(0).text());
                    Log.i("LinkAnime", resultBlokRekomendasi.get(i).getElementsByClass("bsx").select("a").attr("href"));
                    Log.i("ImageAnime", resultBlokRekomendasi.get(i).getElementsByClass("bsx").select("div.limit").select("img").attr("src"));

                    // The title is read from div.tt inside div.ttt, unlike the search screen,
                    // which reads div.tt directly.
                    String judul_chap = resultBlokRekomendasi.get(i).select("div.bsx").select("div.ttt").select("div.tt").text();
                    String eps_chap = resultBlokRekomendasi.get(i).getElementsByClass("bsx").select("div.limit").select("div.bt").select("span").eq(0).text();
                    String link_chap = resultBlokRekomendasi.get(i).getElementsByClass("bsx").select("a").attr("href");
                    String image = resultBlokRekomendasi.get(i).getElementsByClass("bsx").select("div.limit").select("img").attr("src");

                    items.add(new Item(judul_chap, image,link_chap, eps_chap));
                }
            } catch (IOException e){
                Log.i("hasilError", e.toString());
                // Example: a failure while fetching page 3 sets pageNumber back to 3, so the next
                // load asks for page 3 again; the gate stays cleared until the user drags again.
                pageNumber = number;
                // Cleared again by the next load's onPreExecute.
                error = "error";
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if(error.equals("error")){
                progressBar.setVisibility(View.GONE);
                Toast.makeText(progressBar.getContext().getApplicationContext(), "Can't Load This Session, Check Your Internet Connection", Toast.LENGTH_SHORT).show();
            }else if(error.equals("")) {
                progressBar.setVisibility(View.GONE);
                // Each page lands after the rows already shown, in the order the tasks finish.
                ArrayList.addAll(items);
                adapter.notifyDataSetChanged();
            }
        }
    }

}
