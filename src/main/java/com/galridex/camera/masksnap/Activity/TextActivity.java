/*
 * Lets the user type text, pick a font from the "fonts" asset folder and one of six colours, then
 * renders the text into a tightly sized transparent bitmap. The bitmap is returned through
 * StickerActivity.returnBitmap. Each grid item carries a selection flag. selectFont and
 * selectColor set the flag on the chosen item only, notify the adapter, and store the Typeface or
 * colour in fields that done reads when drawing. The first font, when any exist, and the first
 * colour are selected at start.
 */
package com.galridex.camera.masksnap.Activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

import com.galridex.camera.masksnap.Adpater.ColorAdapter;
import com.galridex.camera.masksnap.Adpater.FontAdapter;
import com.galridex.camera.masksnap.CommonDataUtils.stickerview.StaticUitls.LogUtils;
import com.galridex.camera.masksnap.R;
import com.galridex.camera.masksnap.options.CheckOption;
import com.galridex.camera.masksnap.options.Option;

import java.util.ArrayList;

// MagicActivity's text tool (request 444): returns the typed text rendered as a PNG in "text_path"
public class TextActivity extends LocalBaseActivity {

    /**
     * Hex strings, parsed by Color.parseColor when one is chosen; the first entry is the initial
     * selection.
     */
    private static final String[] COLORS = {"#000000", "#FFFFFF", "#F44336", "#4CAF50", "#2196F3", "#FFEB3B"};
    private final ArrayList<CheckOption> fonts = new ArrayList<>();
    private final ArrayList<Option> colors = new ArrayList<>();
    private FontAdapter fontAdapter;
    private ColorAdapter colorAdapter;
    private EditText editText;
    /**
     * Stays DEFAULT when the fonts folder is empty or the chosen font fails to load.
     */
    private Typeface typeface = Typeface.DEFAULT;
    private int color = Color.BLACK;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);
        try {
            editText = (EditText) findViewById(R.id.editText);
            for (String file : getAssets().list("fonts")) {
                fonts.add(new CheckOption("fonts/" + file, false));
            }
            for (String c : COLORS) {
                colors.add(new Option(c, false));
            }
            fontAdapter = new FontAdapter(this);
            fontAdapter.updateFonts(fonts);
            colorAdapter = new ColorAdapter(this);
            colorAdapter.updateColors(colors);

            GridView fontGrid = (GridView) findViewById(R.id.gridFonts);
            fontGrid.setAdapter(fontAdapter);
            fontGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    selectFont(position);
                }
            });
            GridView colorGrid = (GridView) findViewById(R.id.gridColors);
            colorGrid.setAdapter(colorAdapter);
            colorGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    selectColor(position);
                }
            });
            findViewById(R.id.btnDone).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    done();
                }
            });
            // With no fonts, fonts.get(0) would throw and skip the colour setup below, so the call
            // is skipped and Typeface.DEFAULT stays.
            if (!fonts.isEmpty()) {
                selectFont(0);
            }
            selectColor(0);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    private void selectFont(int position) {
        try {
            for (int i = 0; i < fonts.size(); i++) {
                // Marks only the clicked font as checked. The adapter is notified before the
                // typeface loads, so the highlight moves even if createFromAsset then throws. The
                // item key is the asset path, such as "fonts/x.ttf".
                fonts.get(i).checked = i == position;
            }
            fontAdapter.notifyDataSetChanged();
            typeface = Typeface.createFromAsset(getAssets(), fonts.get(position).key);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    private void selectColor(int position) {
        for (int i = 0; i < colors.size(); i++) {
            // Colour items use Option.enabled as the selected flag and label as the hex string.
            colors.get(i).enabled = i == position;
        }
        colorAdapter.notifyDataSetChanged();
        color = Color.parseColor(colors.get(position).label);
    }

    private void done() {
        String text = editText.getText().toString().trim();
        // If the trimmed text is empty, an error is set on the field and no result is produced.
        if (text.length() == 0) {
            editText.setError("Type a text");
            return;
        }
        try {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setTypeface(typeface);
            paint.setColor(color);
            // 48sp converted to pixels: with a scaled density of 3, that is 144 px.
            paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 48, getResources().getDisplayMetrics()));
            Rect bounds = new Rect();
            paint.getTextBounds(text, 0, text.length(), bounds);
            // The padding is a quarter of the text size on each side, so 36 px at a 144 px text
            // size.
            int pad = (int) (paint.getTextSize() / 4);
            // getTextBounds measures the ink relative to a baseline origin, so bounds.top is
            // negative for glyphs above the baseline. Width and height are floored at 1, so
            // createBitmap never gets a zero size.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(bounds.width(), 1) + 2 * pad,
                    Math.max(bounds.height(), 1) + 2 * pad, Bitmap.Config.ARGB_8888);
            // Drawing at (pad - left, pad - top) moves the ink's top-left corner to (pad, pad).
            // With bounds.top = -100 and pad = 36, the baseline lands at y = 136.
            new Canvas(bitmap).drawText(text, pad - bounds.left, pad - bounds.top, paint);
            StickerActivity.returnBitmap(this, bitmap, "text_");
        } catch (Exception e) {
            LogUtils.logException(e);
            Toast.makeText(this, R.string.failed_to_save, Toast.LENGTH_SHORT).show();
        }
    }
}
