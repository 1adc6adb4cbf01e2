/*
 * Backs a list widget with color swatches. Each Option's label is parsed as a color, and a check
 * mark is shown when the option is enabled. Callers replace the whole set through updateColors,
 * which refreshes the widget. getView reuses rows through a ColorViewHolder kept in each row's
 * tag. getItemId returns the position, so ids do not stay stable across updates.
 */
package com.galridex.camera.masksnap.Adpater;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.galridex.camera.masksnap.CommonDataUtils.stickerview.StaticUitls.LogUtils;
import com.galridex.camera.masksnap.R;
import com.galridex.camera.masksnap.options.Option;

import java.util.ArrayList;

public final class ColorAdapter extends BaseAdapter {

    public class ColorViewHolder {
        ImageView colorView;
        ImageView selectedView;
    }

    private String tag = getClass().getSimpleName();
    /**
     * Owned by the adapter: updateColors copies entries in rather than keeping the caller's list.
     */
    private ArrayList<Option> colors = new ArrayList<Option>();
    private Activity activity;
    private LayoutInflater inflater;

    public ColorAdapter(Activity activity) {
        this.activity = activity;
        inflater = (LayoutInflater)  this.activity.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
    }

    public Option getColor(int position){
        return colors.get(position);
    }

    /**
     * Empties the list and then refills it, and the refresh runs even if addAll threw. A null
     * results list, for example, leaves the widget showing no swatches.
     */
    public void updateColors(ArrayList<Option> results){
        try {
            colors.clear();
            colors.addAll(results);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return colors.size();
    }

    @Override
    public Object getItem(int position) {
        return getColor(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ColorViewHolder holder;
        // A new row is inflated once and its two image views are cached in a holder on the tag, so
        // recycled rows skip the findViewById lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_item_color,
                    null);
            holder = new ColorViewHolder();
            holder.colorView = (ImageView) convertView
                    .findViewById(R.id.iv_color);
            holder.selectedView = (ImageView) convertView
                    .findViewById(R.id.iv_selected);
            convertView.setTag(holder);
        } else {
            holder = (ColorViewHolder) convertView.getTag();
        }

        try {
            // Color.parseColor accepts forms such as "#FF0000" or "red". An unparseable label
            // throws IllegalArgumentException, which is logged. In that case a recycled row keeps
            // its old background and its old check-mark visibility.
            holder.colorView.setBackgroundColor(Color.parseColor(colors.get(position).label));
            if(colors.get(position).enabled){
                holder.selectedView.setVisibility(View.VISIBLE);
            }else{
                holder.selectedView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }


        return convertView;
    }
}
