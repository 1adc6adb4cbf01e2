/*
 * Lists IdeaItem entries, each with a title and a Glide-loaded picture; the banner is used when
 * present and the icon when the banner is empty. Binding reads from the list passed to the
 * constructor, and that list is never replaced, so the caller changes it in place. Taps on the
 * row, the title or the picture all go to one OnAppClickListener with the adapter position.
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

public class FeaturedAppAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Has no default, so the constructor argument must not be null; getItemCount reads its size.
     */
    private List<IdeaItem> items;
    private OnAppClickListener listener;

    public FeaturedAppAdapter(Context context, List<IdeaItem> items) {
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
       bindApp((FeaturedAppViewHolder) holder, position);
    }

    public void setOnItemClickListener(OnAppClickListener listener) {
        this.listener = listener;
    }

    public void bindApp(FeaturedAppViewHolder holder, int position) {
        IdeaItem app = items.get(position);

        holder.titleView.setText(app.getTitle());
        String banner = app.getBanner();
        try {
            // An empty banner string selects the icon: a banner of "" loads getIcon(), and any
            // other text loads the banner URL. A null banner makes equals throw, which sends
            // control to the catch block.
            if (banner.equals("")) {
                Glide.with(context).load(app.getIcon()).into(holder.thumbnailView);
            } else {
                Glide.with(context).load(app.getBanner()).into(holder.thumbnailView);
            }
        }
        catch (Exception e) {
            // Prints the exception to standard output and then loads getBanner() into the
            // thumbnail.
            System.out.println("" + e.toString());
            Glide.with(context).load(app.getBanner()).into(holder.thumbnailView);
        }
    }

    public FeaturedAppViewHolder createHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fmoreapp, parent, false);
        return new FeaturedAppViewHolder(view);
    }

    public interface OnAppClickListener {
        void onItemClick(View itemView, int position);
    }

    public class FeaturedAppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView  titleView;
        public ImageView thumbnailView;


        public FeaturedAppViewHolder(View view) {
            super(view);

            titleView = (TextView) view.findViewById(R.id.title);
            thumbnailView = (ImageView) view.findViewById(R.id.thumbnail);
            // The row is tagged with itself; the position reaches the listener through
            // getAdapterPosition rather than through this tag.
            view.setTag(view);
            view.setOnClickListener(this);
            titleView.setOnClickListener(this);
            // All three views share one handler, and the v passed on tells the listener which of
            // them was tapped.
            thumbnailView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // If no listener was set, taps are dropped. The position can be
            // RecyclerView.NO_POSITION while the list is updating.
            if (listener != null) {
                listener.onItemClick(v, getAdapterPosition());
            }
        }
    }
}
