/*
 * Lists IdeaItem entries as fixed-size square thumbnails with titles. Each thumbnail is loaded by
 * Glide from the banner, or from the icon when the banner is empty or the banner check throws.
 * Each holder sizes its thumbnail once, from the screen width, when it is created. Taps on the
 * row, the title or the image go to one OnMoreAppClickListener with the adapter position. The list
 * is the caller's own and is never copied.
 */
package com.galridex.camera.masksnap.Adpater;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galridex.camera.masksnap.R;
import com.galridex.camera.masksnap.Idea.IdeaItem;

import java.util.List;

public class MoreAppsAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Must be non-null, because getItemCount reads its size directly.
     */
    private List<IdeaItem> apps;
    private OnMoreAppClickListener listener;

    public MoreAppsAdapter(Context context, List<IdeaItem> apps) {
        this.context = context;
        this.apps = apps;
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindApp((MoreAppsViewHolder) holder, position);
    }

    public void setOnItemClickListener(OnMoreAppClickListener listener) {
        this.listener = listener;
    }

    public void bindApp(MoreAppsViewHolder holder, int position) {
        IdeaItem app = apps.get(position);

        holder.titleView.setText(app.getTitle());
        String banner = app.getBanner();
        try {
            // A banner of "" loads getIcon(), and any other banner text loads the banner. A null
            // banner makes equals throw NullPointerException.
            if (banner.equals("")) {
                Glide.with(context).load(app.getIcon()).into(holder.thumbnailView);
            } else {
                Glide.with(context).load(app.getBanner()).into(holder.thumbnailView);
            }
        }
        catch (Exception e) {
            // After printing the exception, the icon is loaded, so a row whose banner check fails
            // still gets a picture.
            System.out.println("" + e.toString());
            Glide.with(context).load(app.getIcon()).into(holder.thumbnailView);
        }
    }

    public MoreAppsViewHolder createHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_moreapps, parent, false);
        return new MoreAppsViewHolder(view);
    }

    public interface OnMoreAppClickListener {
        void onItemClick(View itemView, int position);
    }

    public class MoreAppsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView  titleView;
        public ImageView thumbnailView;
        /**
         * Set in the constructor from the display width at that moment, and not recomputed when
         * the holder is rebound.
         */
        private final int thumbSize;

        public MoreAppsViewHolder(View view) {
            super(view);

            titleView = (TextView) view.findViewById(R.id.title);
            thumbnailView = (ImageView) view.findViewById(R.id.thumbnail);
            // square thumbnail, four per screen width
            thumbSize = (context.getResources().getDisplayMetrics().widthPixels
                    - context.getResources().getDimensionPixelSize(R.dimen.inline_padding) * 4) / 4;

            // For example, with a screen 1080 pixels wide and inline_padding of 16 pixels, the
            // size is (1080 - 64) / 4 = 254; integer division drops the remainder. The row's own
            // layout params are changed in place and then set back.
            ViewGroup.LayoutParams imageviewParams = thumbnailView.getLayoutParams();
            imageviewParams.height = thumbSize;
            imageviewParams.width = thumbSize;
            thumbnailView.setLayoutParams(imageviewParams);
            view.setTag(view);
            // The row, the title and the thumbnail share one handler, so a tap on any of them
            // reports the same position.
            view.setOnClickListener(this);
            titleView.setOnClickListener(this);
            thumbnailView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Without a listener, taps are ignored. The position is RecyclerView.NO_POSITION while
            // an update is pending.
            if (listener != null) {
                listener.onItemClick(v, getAdapterPosition());
            }
        }
    }
}
