/*
 * Shows a bottom sheet listing the episodes found in the page HTML held in
 * Detail2Activity.finalHTML, and opens DetailActivity for the one tapped. setupDialog inflates the
 * sheet, attaches a ListAdapter over the data field, then fills that list by parsing the HTML with
 * Jsoup. Tapping a row highlights it and passes the episode's link and label, with
 * Detail2Activity's finalIMAGE and finalTITLE, to DetailActivity.
 */
package com.tellazo.app;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellazo.app.model.Chapter_list;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class BottomSheetFragment extends BottomSheetDialogFragment {

    private RecyclerView mRecyclerView;
    private ListAdapter mListadapter ;

    public static BottomSheetFragment newInstance(){
            return new BottomSheetFragment();
    }

    /**
     * A public no-argument constructor lets the framework recreate the fragment.
     */
    public BottomSheetFragment(){};
    /**
     * Episode entries; the adapter's constructor stores this same list, so entries added after the
     * adapter is set still reach it.
     */
    ArrayList data = new ArrayList();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {

        View contentView = View.inflate(getContext(), R.layout.fragment_bottom_sheet_dialog, null);
        dialog.setContentView(contentView);


        mRecyclerView = dialog.findViewById(R.id.postList);
        LinearLayoutManager linearManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(linearManager);
        mListadapter = new ListAdapter(data);
        mRecyclerView.setAdapter(mListadapter);
        mListadapter.notifyDataSetChanged();

        // The content's parent is the sheet container made by the dialog; making it transparent
        // and padding it (40 at the sides, 50 on top) shows the content inset from the edges.
        View parent = ((View) contentView.getParent());
        parent.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        parent.setPadding(40,50,40,0);

        // finalHTML is read once, when the sheet is set up; a later change to it doesn't update
        // the list.
        Document doc = Jsoup.parse(Detail2Activity.finalHTML);
        // Only list items with a span are episodes: the span text is the label and its link is
        // the episode address.
        Elements showList = doc.getElementsByClass("entry-content").select("ul").select("li:has(span)");
        for (int i=0; i<showList.size();i++){
            // Every matched li holds a span, so first() is never null here; a span without a link
            // gives an empty href.
            data.add(new Chapter_list(showList.get(i).select("span").first().text(), showList.get(i).select("span").first().select("a").attr("href")));
            Log.i("episode", showList.get(i).text()+" \n");
        }



    }


    /**
     * An inner, non-static class, so it can call the fragment's getActivity() and startActivity().
     */
    public class ListAdapter extends RecyclerView.Adapter<ListAdapter.ViewHolder> {
        /**
         * NO_POSITION means no row is selected. It holds the position of the last row tapped,
         * which is shown highlighted.
         */
        int row_index = RecyclerView.NO_POSITION;

        public class ViewHolder extends RecyclerView.ViewHolder{

            TextView textViewText;
            RelativeLayout row_linearlayout;

            public ViewHolder(View itemView){
                super(itemView);
                textViewText = itemView.findViewById(R.id.txt_chap);
                row_linearlayout = itemView.findViewById(R.id.row_linrLayout);
            }
        }

        private ArrayList<Chapter_list> data ;

        public ListAdapter(ArrayList<Chapter_list> data){
            this.data = data;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_chap, parent, false);

            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            holder.textViewText.setText(data.get(position).geteps_chap());
            holder.itemView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {

                }
            });
            holder.row_linearlayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks this row as selected and rebinds all rows, clearing the old highlight
                    // and drawing the new one before DetailActivity starts.
                    row_index=position;
                    notifyDataSetChanged();
                    Intent i = new Intent(getActivity(),DetailActivity.class);
                    i.putExtra("slug",data.get(position).geteps_Link());
                    i.putExtra("chap",data.get(position).geteps_chap());
                    i.putExtra("img",Detail2Activity.finalIMAGE);
                    i.putExtra("title",Detail2Activity.finalTITLE);
                    i.putExtra("from","MainActivity");
                    startActivity(i);
                }
            });
            // Both branches set the colour, since a recycled holder would otherwise keep the
            // highlight of the row it showed before.
            if(row_index==position){
                holder.row_linearlayout.setBackgroundColor(Color.parseColor("#D81B60"));
            }
            else
            {
                holder.row_linearlayout.setBackgroundColor(Color.WHITE);
            }


        }

        @Override
        public int getItemCount() {
            return data.size();
        }

    }
}
