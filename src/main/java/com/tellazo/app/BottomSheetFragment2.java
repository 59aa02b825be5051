/*
 * Lets the user pick a genre from a bottom sheet. setupDialog inflates the sheet layout into the
 * dialog, then fills its RecyclerView with a GenreAdapter built over the R.array.genre strings.
 * GenreAdapter is an inner class, so its click handler can reach the enclosing fragment's
 * getActivity, startActivity and dismiss. A tap starts CategoryActivity with the tapped genre name
 * as the "genre" extra and then closes the sheet.
 */
package com.tellazo.app;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Bottom sheet that lists the catalog's genres; tapping one opens CategoryActivity for it.
 */
public class BottomSheetFragment2 extends BottomSheetDialogFragment {

    public static BottomSheetFragment2 newInstance(){
        return new BottomSheetFragment2();
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        View contentView = View.inflate(getContext(), R.layout.fragment_bottom_sheet_dialog, null);
        // The view has to be on the dialog before the lookup below, because dialog.findViewById
        // searches the dialog's content; without it that lookup gives null and the next call
        // throws.
        dialog.setContentView(contentView);

        RecyclerView recyclerView = dialog.findViewById(R.id.postList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(new GenreAdapter(getResources().getStringArray(R.array.genre)));
    }

    public class GenreAdapter extends RecyclerView.Adapter<GenreAdapter.ViewHolder> {
        private final String[] genres;

        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView textViewText;

            public ViewHolder(View itemView) {
                super(itemView);
                textViewText = itemView.findViewById(R.id.txt_chap);
            }
        }

        public GenreAdapter(String[] genres) {
            this.genres = genres;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_chap, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            holder.textViewText.setText(genres[position]);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getActivity(), CategoryActivity.class);
                    i.putExtra("genre", genres[position]);
                    startActivity(i);
                    // The sheet is closed after the start request, so it is gone when the user
                    // comes back from the category screen.
                    dismiss();
                }
            });
        }

        @Override
        public int getItemCount() {
            return genres.length;
        }
    }
}
