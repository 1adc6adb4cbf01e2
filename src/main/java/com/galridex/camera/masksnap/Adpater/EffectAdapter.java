/*
 * Shows effect thumbnails in a RecyclerView and marks the checked ones. Each image is the drawable
 * resource named by a SwitchOption's key. Creation and binding follow the usual path:
 * onCreateViewHolder goes to createHolder, and onBindViewHolder casts the holder and calls
 * bindEffect. The effects list is the caller's own list, so checked flags changed there show up
 * the next time a row is bound. Taps on a row or its image go to one listener along with the
 * adapter position.
 */
package com.galridex.camera.masksnap.Adpater;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galridex.camera.masksnap.Activity.MagicActivity;
import com.galridex.camera.masksnap.CommonDataUtils.stickerview.StaticUitls.LogUtils;
import com.galridex.camera.masksnap.R;
import com.galridex.camera.masksnap.options.SwitchOption;

import java.util.ArrayList;
import java.util.List;

public class EffectAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Replaced by the constructor argument; the adapter reads the caller's list without copying
     * it.
     */
    private List<SwitchOption> effects = new ArrayList<>();
    private OnItemClickListener listener;

    public EffectAdapter(MagicActivity context, ArrayList<SwitchOption> effects) {
        this.context = context;
        this.effects = effects;
    }

    @Override
    public int getItemCount() {
        return effects.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindEffect((EffectViewHolder) holder, position);
    }

    public void setOnItemClickListener(EffectAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }

    public void bindEffect(EffectViewHolder holder, int position) {
        SwitchOption effect = effects.get(position);
        System.out.println("emoji_path......................" + effect.toString());

        try {
            // Both calls blank a recycled holder, so another row's effect does not show while this
            // one is set.
            holder.imageView.setImageResource(0);
            holder.imageView.setImageBitmap(null);
            // getIdentifier looks up a drawable by name in this package, so key "sepia" would
            // resolve to R.drawable.sepia. When no drawable has that name it returns 0, and
            // setImageResource(0) leaves the cell empty.
            holder.imageView.setImageResource(
                    context.getResources().getIdentifier(effects.get(position).key, "drawable", context.getPackageName()));
            // Visibility is set in both branches because a recycled holder may still carry another
            // row's mark.
            if(effects.get(position).checked){
                holder.selectedView.setVisibility(View.VISIBLE);
            }else{
                holder.selectedView.setVisibility(View.GONE);
            }
        }catch(Exception e){
            LogUtils.logException(e);
        }
    }

    public EffectViewHolder createHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_effect, parent, false);
        return new EffectViewHolder(view);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public class EffectViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * imageView shows the effect and selectedView is the overlay shown only for checked
         * options.
         */
        public ImageView imageView, selectedView;

        public EffectViewHolder(View view) {
            super(view);

            imageView = (ImageView) view.findViewById(R.id.iv_main_gallery);
            selectedView = (ImageView) view.findViewById(R.id.iv_selected);
            view.setTag(view);
            view.setOnClickListener(this);
            // The row and the image share one handler, so tapping either one reports the same
            // position.
            imageView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(v, getAdapterPosition());
            }
        }
    }
}
