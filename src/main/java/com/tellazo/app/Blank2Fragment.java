/*
 * Runs a text search against a catalog site and shows the matches in a two-column grid. Submitting
 * a query stores it in sQuery, empties the grid's list and starts a Description task. That task
 * fetches the search page with Jsoup off the UI thread and turns each result block into an Item.
 * Back on the UI thread, it appends them only if its query is still the current one. The search
 * box and the floating button swap visibility, and the shared error field carries a failed fetch
 * from the background step to onPostExecute.
 */
package com.tellazo.app;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.tellazo.app.adapter.post_adapter;
import com.tellazo.app.model.Item;

import java.io.IOException;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class Blank2Fragment extends Fragment {

    /**
     * The grid's backing list, handed to the adapter once; it is cleared and refilled in place,
     * with notifyDataSetChanged after each change, rather than replaced.
     */
    ArrayList<Item> ArrayList;
    FloatingActionButton floatingActionButton;
    ProgressBar progressBar;
    RecyclerView recyclerView;
    Boolean isScrolling = true;
    int currentItems, totalItems, scrollOutItems;
    GridLayoutManager manager;
    private post_adapter adapter;
    SearchView searchView;
    String sQuery;
    String error = "";
    private AdView mAdView, mAdView2;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_blank2,container, false);

        ArrayList = new ArrayList<>();
        recyclerView = view.findViewById(R.id.postList);
        progressBar = view.findViewById(R.id.progressBar);
        manager = new GridLayoutManager(getActivity(),  2);
        adapter = new post_adapter(getActivity(), ArrayList);
        floatingActionButton = view.findViewById(R.id.fab);

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(manager);

        searchView = view.findViewById(R.id.searchView);
        searchView.setQueryHint("Cari Anime");
        searchView.setBackgroundResource(R.drawable.searchview_rounded);

        // Opens the search box expanded and focused as soon as the screen is built, so the user
        // can type at once.
        searchView.performClick();
        searchView.setFocusable(true);
        searchView.setIconified(false);
        searchView.requestFocusFromTouch();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // sQuery must be set before the task below is built, since the task copies it into
                // its own query field when it is constructed.
                sQuery = query;
                // Old results go at once, so the grid stays empty while the new search runs.
                ArrayList.clear();
                adapter.notifyDataSetChanged();
                new Blank2Fragment.Description().execute();
                searchView.setVisibility(View.GONE);
                floatingActionButton.setVisibility(View.VISIBLE);
                Toast.makeText(getActivity(), "Mencari Anime dengan Judul " + query, Toast.LENGTH_LONG).show();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Scrolling down hides the button; scrolling up, or a dy of 0, shows it again.
                if (dy > 0) {
                    floatingActionButton.hide();
                } else {
                    floatingActionButton.show();
                }
            }
        });
        // Reverses the swap made on submit: the box reappears expanded and focused, and the button
        // goes away until the next search.
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.performClick();
                searchView.setFocusable(true);
                searchView.setIconified(false);
                searchView.requestFocusFromTouch();
                searchView.setVisibility(View.VISIBLE);
                floatingActionButton.setVisibility(View.GONE);
            }
        });

        progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#2880be"), PorterDuff.Mode.MULTIPLY);
        return view;
    }

    /**
     * One search request: built on the UI thread when a query is submitted, it fetches and parses
     * in doInBackground, then hides the spinner and either hands over its results or shows a
     * failure toast in onPostExecute.
     */
    private class Description extends AsyncTask<Void,Void,Void>
    {
        String desc;
        /**
         * The query this search was started for, and its results, which are handed to the grid's
         * list on the UI thread in onPostExecute.
         */
        String query = sQuery;
        ArrayList<Item> items = new ArrayList<>();
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the fetch, so the spinner appears and a failure left by
            // an earlier search is forgotten.
            progressBar.setVisibility(View.VISIBLE);
            error = "";

        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The query is encoded, so symbols such as "&" or "#" reach the server as typed.
            String url = System.getProperty("catalog.url", "https://catalog.example") + "/?s="+Uri.encode(query);
            try {
                // A stalled connection fails after 30 seconds.
                Document doc = Jsoup.connect(url).timeout(30000).get();
                Elements DivRecycler = doc.select("#content");
                // A page with no element of id "content" gives no results.
                Elements DivRecyclerItem = DivRecycler.select(".postbody").select("div.bixbox").select("div.listupd").select("div.bs");

                // Each result block yields one Item, read in page order, so the grid keeps the
                // site's order.
                for (int i = 0 ; i < DivRecyclerItem.size(); i++){
                    // A result with no "div.bt span" gets an empty label.
                    Log.i("JudulAnimeSearch", DivRecyclerItem.get(i).select("div.bsx").select("div.tt").text() + " " + DivRecyclerItem.get(i).getElementsByClass("bsx").select("div.limit").select("div.bt").select("span").eq(0).text());
                    Log.i("LinkAnime", DivRecyclerItem.get(i).getElementsByClass("bsx").select("a").attr("href"));
                    Log.i("ImageAnime", DivRecyclerItem.get(i).getElementsByClass("bsx").select("div.limit").select("img").attr("src"));

                    // Elements.text() joins the text of every match with spaces, while attr()
                    // takes the value from the first match that has it, or "" when none does. Item
                    // takes title, image, link, episode, in that order.
                    String judul_chap = DivRecyclerItem.get(i).select("div.bsx").select("div.tt").text();
                    String eps_chap = DivRecyclerItem.get(i).getElementsByClass("bsx").select("div.limit").select("div.bt").select("span").eq(0).text();
                    String link_chap = DivRecyclerItem.get(i).getElementsByClass("bsx").select("a").attr("href");
                    String image = DivRecyclerItem.get(i).getElementsByClass("bsx").select("div.limit").select("img").attr("src");

                    items.add(new Item(judul_chap, image,link_chap, eps_chap));
                }
            } catch (IOException e){
                Log.i("hasilError", e.toString());
                // Cleared again by the next search's onPreExecute.
                error = "error";
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // error only ever holds "" or "error", so exactly one branch runs.
            if(error.equals("error")){
                progressBar.setVisibility(View.GONE);
                Toast.makeText(progressBar.getContext().getApplicationContext(), "Can't Load This Session, Check Your Internet Connection", Toast.LENGTH_SHORT).show();
            }else if(error.equals("")) {
                progressBar.setVisibility(View.GONE);
                // Results of a search that a newer one replaced are dropped.
                if (query.equals(sQuery)) {
                    ArrayList.addAll(items);
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

}
