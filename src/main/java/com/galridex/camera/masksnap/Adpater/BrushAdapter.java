/*
 * Shows brush images in a RecyclerView, one cell per path string, and passes taps to a single
 * registered listener. RecyclerView calls onCreateViewHolder, which hands off to createHolder to
 * inflate row_item_brush. It then calls onBindViewHolder, which casts to BrushViewHolder and calls
 * bindImage, and bindImage asks the supplied ImageLoader to fill the cell. The constructor stores
 * the caller's list itself, so the item count follows whatever the caller later adds to or removes
 * from it.
 */
package com.galridex.camera.masksnap.Adpater;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galridex.camera.masksnap.Activity.MagicActivity;
import com.galridex.camera.masksnap.CommonDataUtils.stickerview.StaticUitls.LogUtils;
import com.galridex.camera.masksnap.R;

import java.util.ArrayList;
import java.util.List;

public class BrushAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * The empty default is replaced in the constructor, so the adapter reads the caller's list
     * directly.
     */
    private List<String> paths = new ArrayList<>();
    /**
     * Stays null until setOnItemClickListener runs; the holder ignores taps until then.
     */
    private OnItemClickListener listener;
    private ImageLoader imageLoader;

    public BrushAdapter(MagicActivity context, ArrayList<String> paths, ImageLoader imageLoader) {
        this.context = context;
        this.paths = paths;
        this.imageLoader = imageLoader;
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
        bindImage((BrushViewHolder) holder, position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * The cell is blanked before the load because holders are recycled: without it, a reused cell
     * could show another row's brush until the new image arrives. Any exception is logged, and the
     * cell is left without an image.
     */
    public void bindImage(BrushViewHolder holder, int position) {
        String brushPath = paths.get(position);
        System.out.println("emoji_path......................" + brushPath.toString());

            try {
                holder.imageView.setImageResource(0);
                holder.imageView.setImageBitmap(null);
                imageLoader.displayImage(paths.get(position), holder.imageView);
            }catch(Exception e){
                LogUtils.logException(e);
            }
    }

    public BrushViewHolder createHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_brush, parent, false);
        return new BrushViewHolder(view);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public class BrushViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView imageView;

        public BrushViewHolder(View view) {
            super(view);

            imageView = (ImageView) view.findViewById(R.id.iv_main_gallery);
            view.setTag(view);
            view.setOnClickListener(this);
            // The row and its image share one handler, so a tap on either reaches the listener,
            // and v tells which of the two was hit.
            imageView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition gives the item's current position, which can differ from the
            // bound one after list changes, and is RecyclerView.NO_POSITION (-1) while an update
            // is pending.
            if (listener != null) {
                listener.onItemClick(v, getAdapterPosition());
            }
        }
    }
}
