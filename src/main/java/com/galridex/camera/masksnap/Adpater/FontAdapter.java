/*
 * Backs a list widget with font previews. Each row draws "Aa" in the typeface loaded from the
 * asset path in a CheckOption's key, and shows a check mark when the option is checked.
 * updateFonts replaces the whole set and refreshes the widget. getView reuses rows through a
 * FontViewHolder kept in the row's tag. Item ids are just positions.
 */
package com.galridex.camera.masksnap.Adpater;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galridex.camera.masksnap.CommonDataUtils.stickerview.StaticUitls.LogUtils;
import com.galridex.camera.masksnap.R;
import com.galridex.camera.masksnap.options.CheckOption;

import java.util.ArrayList;

public final class FontAdapter extends BaseAdapter {

    public class FontViewHolder {
        TextView sampleView;
        ImageView selectedView;
    }

    private String tag = getClass().getSimpleName();
    /**
     * Owned by the adapter; updateFonts copies the caller's entries into it.
     */
    private ArrayList<CheckOption> fonts = new ArrayList<CheckOption>();
    private Activity activity;
    private LayoutInflater inflater;

    public FontAdapter(Activity activity) {
        this.activity = activity;
        inflater = (LayoutInflater)  this.activity.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
    }

    public CheckOption getFont(int position){
        return fonts.get(position);
    }

    /**
     * Clears first and always refreshes. If addAll throws, for example on null, the widget is left
     * with no fonts.
     */
    public void updateFonts(ArrayList<CheckOption> results){
        try {
            fonts.clear();
            fonts.addAll(results);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return fonts.size();
    }

    @Override
    public Object getItem(int position) {
        return getFont(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FontViewHolder holder;
        // A row is inflated once and its views are cached in a holder on the tag, so recycled rows
        // skip the lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_item_text,
                    null);
            holder = new FontViewHolder();
            holder.sampleView = (TextView) convertView
                    .findViewById(R.id.txt_font_style);
            holder.selectedView = (ImageView) convertView
                    .findViewById(R.id.iv_selected);
            convertView.setTag(holder);
        } else {
            holder = (FontViewHolder) convertView.getTag();
        }

        try {
            // Every row shows the same sample text, so only the typeface tells rows apart.
            holder.sampleView.setText("Aa");
            // The key is read as a path inside the app's assets, such as "fonts/a.ttf". A missing
            // or unreadable file throws, and the exception is logged. A recycled row then keeps
            // its previous typeface and mark.
            holder.sampleView.setTypeface(Typeface.
                    createFromAsset(activity.getAssets(), fonts.get(position).key));
            // Both branches set visibility, so a reused row never keeps another font's check mark.
            if(fonts.get(position).checked){
                holder.selectedView.setVisibility(View.VISIBLE);
            }else {
                holder.selectedView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        return convertView;
    }
}
