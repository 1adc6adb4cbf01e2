// Stand-in for QuadFlask colorpicker 0.0.13 (com.flask.colorpicker), which no registry here serves: only what MaskSnap calls.
package com.flask.colorpicker.builder;

import android.content.DialogInterface;

public interface ColorPickerClickListener {
    void onClick(DialogInterface dialog, int lastSelectedColor, Integer[] allColors);
}
