/*
 * Shows a list of photo path strings in a RecyclerView. Each cell of photo_item gets its image
 * from Glide, with the default app image as placeholder during the load. setPaths is the only way
 * to change the data: it swaps in the new entries and calls notifyDataSetChanged. No tap handling
 * is wired here.
 */
package com.galridex.camera.masksnap.Adpater;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.galridex.camera.masksnap.R;

import java.util.ArrayList;
import java.util.List;

public class PhotoPathAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Owned here and initially empty, so getItemCount is 0 until setPaths runs.
     */
    private List<String> paths = new ArrayList<>();

    public PhotoPathAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        loadImage((PhotoPathViewHolder) holder, position);
    }

    public void loadImage(PhotoPathViewHolder holder, int position) {
        // Each bind starts a new Glide request for the cell, and that request takes over the
        // previous one on the recycled ImageView.
        Glide.with(context).load(paths.get(position)).placeholder(R.drawable.app_image_default).into(holder.imageView);
    }

    /**
     * The entries are copied in, so the caller's list can change afterwards without affecting the
     * display. Passing null throws after clear, before the refresh.
     */
    public void setPaths(ArrayList<String> photoPaths) {
        paths.clear();
        paths.addAll(photoPaths);
        notifyDataSetChanged();
    }

    public PhotoPathViewHolder createHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.photo_item, parent, false);
        return new PhotoPathViewHolder(view);
    }

    public class PhotoPathViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;

        public PhotoPathViewHolder(View view) {
            super(view);

            imageView = (ImageView) view.findViewById(R.id.img);

        }
    }
}
