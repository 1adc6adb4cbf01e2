// Stand-in for QuadFlask colorpicker 0.0.13 (com.flask.colorpicker), which no registry here serves: only what MaskSnap calls.
package com.flask.colorpicker;

public interface OnColorSelectedListener {
    void onColorSelected(int selectedColor);
}
