/*
 * Lists photos in a RecyclerView from path or URI strings. Glide loads each one into photo_item's
 * img view, with the default app image as placeholder. The adapter keeps its own list and changes
 * it only in setPaths, which replaces all entries and redraws every row. Click handling is not set
 * up.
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

public class PhotoSelectAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Empty at construction; setPaths must run before any row appears.
     */
    private List<String> paths = new ArrayList<>();

    public PhotoSelectAdapter(Context context) {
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
        loadImage((PhotoSelectViewHolder) holder, position);
    }

    public void loadImage(PhotoSelectViewHolder holder, int position) {
        // Because Glide replaces any earlier request on the same ImageView, a recycled holder
        // shows only this position's photo.
        Glide.with(context).load(paths.get(position)).placeholder(R.drawable.app_image_default).into(holder.imageView);
    }

    /**
     * The caller's entries are copied. A null list throws from addAll after clear, so
     * notifyDataSetChanged is not reached.
     */
    public void setPaths(ArrayList<String> photoPaths) {
        paths.clear();
        paths.addAll(photoPaths);
        notifyDataSetChanged();
    }

    public PhotoSelectViewHolder createHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.photo_item, parent, false);
        return new PhotoSelectViewHolder(view);
    }

    public class PhotoSelectViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;

        public PhotoSelectViewHolder(View view) {
            super(view);

            imageView = (ImageView) view.findViewById(R.id.img);

        }
    }
}
