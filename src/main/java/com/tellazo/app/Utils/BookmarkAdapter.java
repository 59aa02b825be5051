/*
 * Shows saved bookmarks as list_post rows. onBindViewHolder loads each cover into the row image
 * with Glide, writes the chapter and title, and attaches a click listener. That listener starts
 * DetailActivity with the bookmark's title, slug, chapter and cover, plus a "from" extra of
 * "Bookmark". The list is kept by reference, not copied, so each row shows whatever the caller's
 * list holds at bind time.
 */
package com.tellazo.app.Utils;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tellazo.app.DetailActivity;
import com.tellazo.app.R;
import com.tellazo.app.model.Bookmark;

import java.util.List;

/**
 * Binds each saved Bookmark to a list_post row; a tap opens that episode in DetailActivity.
 */
public class BookmarkAdapter extends RecyclerView.Adapter<BookmarkAdapter.BookmarkViewHolder> {
    private final List<Bookmark> bookmarks;
    private final Context context;

    public BookmarkAdapter(List<Bookmark> bookmarks, Context context, RecyclerView recyclerView) {
        this.bookmarks = bookmarks;
        this.context = context;
    }

    @Override
    public BookmarkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself. The parent is still
        // passed so the row's layout params are resolved against it.
        return new BookmarkViewHolder(LayoutInflater.from(context).inflate(R.layout.list_post, parent, false));
    }

    @Override
    public void onBindViewHolder(BookmarkViewHolder holder, int position) {
        // Final so the listener captures the item bound here; a recycled holder gets a fresh
        // listener on each bind, replacing the earlier one.
        final Bookmark bookmark = bookmarks.get(position);
        Glide.with(context).load(bookmark.getCover()).into(holder.imageView);
        holder.txtChapter.setText(bookmark.getChapter());
        holder.txtNama.setText(bookmark.getTitle());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(context, DetailActivity.class);
                i.putExtra("title", bookmark.getTitle());
                i.putExtra("slug", bookmark.getSlug());
                i.putExtra("chap", bookmark.getChapter());
                i.putExtra("img", bookmark.getCover());
                i.putExtra("from", "Bookmark");
                // context must be an Activity here, since starting an activity from any other kind
                // of context needs FLAG_ACTIVITY_NEW_TASK, and this intent does not set it.
                context.startActivity(i);
            }
        });
    }

    @Override
    public int getItemCount() {
        return bookmarks.size();
    }

    public class BookmarkViewHolder extends RecyclerView.ViewHolder {
        private final TextView txtNama;
        private final TextView txtChapter;
        private final ImageView imageView;

        public BookmarkViewHolder(View itemView) {
            super(itemView);
            txtNama = itemView.findViewById(R.id.postTitle);
            txtChapter = itemView.findViewById(R.id.chapter);
            imageView = itemView.findViewById(R.id.postImage);
        }
    }
}
