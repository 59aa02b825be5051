/*
 * Shows a list of Item entries as rows inflated from list_post: each row loads the cover with
 * Glide, shows the title, and shows the chapter label unless it equals "kosong". A tap opens
 * DetailActivity when the slug contains "-episode-" or "-movie-", passing title, slug, chapter and
 * cover. Any other slug opens Detail2Activity with only title and slug. Every intent carries
 * "from" set to "MainActivity".
 */
package com.tellazo.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tellazo.app.Detail2Activity;
import com.tellazo.app.DetailActivity;
import com.tellazo.app.R;
import com.tellazo.app.model.Item;

import java.util.ArrayList;

public class post_adapter extends RecyclerView.Adapter<post_adapter.EpisodeViewHolder>{
    /**
     * The caller's list is kept as is, not copied, so getItemCount and every bind read the same
     * object the caller holds.
     */
    private ArrayList<Item> dataList;
    private final Context context;

    public post_adapter(Context context, ArrayList<Item> list){
        this.dataList = list;
        this.context = context;
    }

    @NonNull
    @Override
    public post_adapter.EpisodeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // attachToRoot is false because RecyclerView adds the row itself; the parent only supplies
        // layout params.
        View view =layoutInflater.inflate(R.layout.list_post,parent,false);
        return new EpisodeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final EpisodeViewHolder holder, final int position) {
        Glide.with(context).load(dataList.get(position).getCover()).into(holder.imageView);

        // The chapter must not be null, or equals throws here; the literal "kosong" hides the
        // chapter view.
        if (dataList.get(position).getChapter().equals("kosong")){
            holder.txtChapter.setVisibility(View.GONE);
        }else {
            // recycled holders may have been hidden by an earlier bind
            holder.txtChapter.setVisibility(View.VISIBLE);
            holder.txtChapter.setText(dataList.get(position).getChapter());
        }
        holder.txtNama.setText(dataList.get(position).getTitle());
        // Logs every bound title under the tag getArrayTittle.
        Log.i("getArrayTittle", dataList.get(position).getTitle());

        // A new listener replaces the old one on each bind, and it captures the bind-time
        // position, reading the list at that index when tapped.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: "abc-episode-3" and "abc-movie-x" both reach DetailActivity, while
                // "abc" falls to Detail2Activity; the episode test runs first, so a slug with both
                // markers takes the first branch.
                if (dataList.get(position).getSlug().contains("-episode-")) {
                    Intent i = new Intent(holder.itemView.getContext(), DetailActivity.class);
                    i.putExtra("title", dataList.get(position).getTitle());
                    i.putExtra("slug", dataList.get(position).getSlug());
                    i.putExtra("chap", dataList.get(position).getChapter());
                    i.putExtra("img", dataList.get(position).getCover());
                    i.putExtra("from", "MainActivity");
                    holder.itemView.getContext().startActivity(i);
                }else if (dataList.get(position).getSlug().contains("-movie-")) {
                    Intent i = new Intent(holder.itemView.getContext(), DetailActivity.class);
                    i.putExtra("title", dataList.get(position).getTitle());
                    i.putExtra("slug", dataList.get(position).getSlug());
                    i.putExtra("chap", dataList.get(position).getChapter());
                    i.putExtra("img", dataList.get(position).getCover());
                    i.putExtra("from", "MainActivity");
                    holder.itemView.getContext().startActivity(i);
                }else {
                    // Detail2Activity receives no chap or img extras, unlike the other two
                    // branches.
                    Intent i = new Intent(holder.itemView.getContext(), Detail2Activity.class);
                    i.putExtra("title", dataList.get(position).getTitle());
                    i.putExtra("slug", dataList.get(position).getSlug());
                    i.putExtra("from", "MainActivity");
                    holder.itemView.getContext().startActivity(i);
                }

            }


        });

    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Looks up the three views once per inflated row, so each later bind only sets their content.
     */
    public class EpisodeViewHolder extends RecyclerView.ViewHolder{
        private TextView txtNama;
        private TextView txtChapter;
        private ImageView imageView;
        public EpisodeViewHolder(View itemView){
            super(itemView);
            txtNama = itemView.findViewById(R.id.postTitle);
            txtChapter =itemView.findViewById(R.id.chapter);
            imageView=itemView.findViewById(R.id.postImage);

        }
    }


}
