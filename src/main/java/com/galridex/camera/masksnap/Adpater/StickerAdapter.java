/*
 * Shows stickers stored in the app's assets as square cells sized for two per screen width. Each
 * image is loaded by Glide from an asset URI built from an OptionState's title. Taps on a cell or
 * its image go to one listener with the adapter position. The list is the caller's own, kept
 * without copying, so its size drives getItemCount.
 */
package com.galridex.camera.masksnap.Adpater;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.galridex.camera.masksnap.R;
import com.galridex.camera.masksnap.options.OptionState;

import java.util.ArrayList;
import java.util.List;

public class StickerAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Replaced by the constructor argument, which must be non-null because its size is read
     * directly.
     */
    private List<OptionState> items = new ArrayList<>();
    private OnItemClickListener listener;

    public StickerAdapter(Activity context, ArrayList<OptionState> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((StickerViewHolder) holder, position);
    }

    public void setOnItemClickListener(StickerAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }

    public void bindItem(StickerViewHolder holder, int position) {
        OptionState sticker = items.get(position);
        System.out.println("emoji_path......................" + sticker.title);

        Glide.with(context).load(Uri.parse("file:///android_asset/" + sticker.title)).into(holder.imageView);
    }

    public StickerViewHolder createHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_emojie, parent, false);
        return new StickerViewHolder(view);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public class StickerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView imageView;
        /**
         * Computed once in the constructor from the display width at that moment; rebinding does
         * not change it.
         */
        private final int itemSize;

        public StickerViewHolder(View view) {
            super(view);

            imageView = (ImageView) view.findViewById(R.id.imageview);
            // square cell, two per screen width
            itemSize = (context.getResources().getDisplayMetrics().widthPixels
                    - context.getResources().getDimensionPixelSize(R.dimen.inline_padding) * 3) / 2;

            // For example, a 1080-pixel-wide screen with inline_padding of 16 pixels gives (1080 -
            // 48) / 2 = 516, with integer division dropping any half pixel. The image's existing
            // layout params are changed and then set back.
            ViewGroup.LayoutParams imageviewParams = imageView.getLayoutParams();
            imageviewParams.height = itemSize;
            imageviewParams.width = itemSize;
            imageView.setLayoutParams(imageviewParams);
            view.setTag(view);
            view.setOnClickListener(this);
            // The cell and its image share one handler, so tapping either reports the same
            // position.
            imageView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // Taps are dropped while no listener is set. The position is RecyclerView.NO_POSITION
            // if the layout is mid-update.
            if (listener != null) {
                listener.onItemClick(v, getAdapterPosition());
            }
        }
    }
}
