/*
 * Shows saved bookmarks, read through BookmarkDBHelper, in a two-column grid, and loads a
 * full-screen interstitial ad that is shown as soon as it finishes loading.
 */
package com.tellazo.app;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.tellazo.app.Utils.BookmarkAdapter;
import com.tellazo.app.Utils.BookmarkDBHelper;

public class Blank3Fragment extends Fragment {

    private RecyclerView mRecyclerView;
    private BookmarkAdapter adapter;
    private BookmarkDBHelper dbHelper;
    private String filter = "";
    GridLayoutManager manager;
    private AdView mAdView,mAdView2;
    InterstitialAd mInterstitialAd;


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_blank3,container, false);

        mRecyclerView = view.findViewById(R.id.postList);
        // Tells RecyclerView that adapter changes never alter its own size, so it can skip full
        // relayouts.
        mRecyclerView.setHasFixedSize(true);
        manager = new GridLayoutManager(getActivity(),  2);
        mRecyclerView.setLayoutManager(manager);
        // Runs after the layout manager is set; the empty filter goes straight to bookmarkList.
        getBookmark(filter);

        mInterstitialAd = new InterstitialAd(getActivity().getApplicationContext());
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
        // The ad is shown from onAdLoaded, so it appears each time this view is created and the ad
        // loads.
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded(){
                showInterstitial();
            }
        });
        return view;
    }

    private void showInterstitial() {
        // show() is only called once isLoaded() reports a ready ad.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    private void getBookmark(String filter){
        // Each call builds a new helper and adapter from a fresh query and swaps the adapter in,
        // so calling it again reloads the grid with the given filter.
        dbHelper = new BookmarkDBHelper(getActivity());
        adapter = new BookmarkAdapter(dbHelper.bookmarkList(filter), getActivity(), mRecyclerView);
        mRecyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

}
