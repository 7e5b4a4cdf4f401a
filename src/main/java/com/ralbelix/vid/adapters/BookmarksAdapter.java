/*
 * Shows a list of ContentData items as thumbnail tiles in a RecyclerView and reports taps to a
 * VideoTileInterface listener. Each bind loads the item's thumbnail URL into the tile's image view
 * with Glide. A tap passes the whole current list and the tapped index, so the listener can work
 * with the surrounding items. refreshList only swaps the list reference and calls no notify
 * method, so the caller must notify the adapter before the tiles change.
 */
package com.ralbelix.vid.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ralbelix.vid.R;
import com.ralbelix.vid.data.ContentData;
import com.ralbelix.vid.interfaces.VideoTileInterface;

import java.util.ArrayList;
import java.util.List;

public class BookmarksAdapter extends RecyclerView.Adapter<BookmarksAdapter.CustomViewHolder> {

    private List<ContentData> customVideoList;
    private final VideoTileInterface listener;
    private final Context context;

    public BookmarksAdapter(Context context, VideoTileInterface listener, List<ContentData> list) {
        this.context = context;
        this.listener = listener;
        this.customVideoList = list;
    }

    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_holder_video_tile, parent, false);
        return new CustomViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull CustomViewHolder holder, int position) {
        ContentData contentData = customVideoList.get(position);
        // The holder keeps no view references, so the image view is looked up again on every bind.
        ImageView ivThumbnail = holder.itemView.findViewById(R.id.jzn);
        Glide.with(this.context)
                .load(contentData.getThumbnailUrl())
                .thumbnail(1.0f)
                .into(ivThumbnail);
        // The position is the one captured at bind time, but the list is read from the field when
        // the tap happens.
        ivThumbnail.setOnClickListener((v) -> {
            listener.onVideoTileClicked(customVideoList, position);
        });
    }

    public void refreshList(ArrayList<ContentData> data) {
        this.customVideoList = data;
    }

    @Override
    public int getItemCount() {
        return customVideoList.size();
    }

    public static class CustomViewHolder extends RecyclerView.ViewHolder {
        public CustomViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

}
