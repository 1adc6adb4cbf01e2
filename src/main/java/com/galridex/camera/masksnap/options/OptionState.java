/*
 * Holds a title, null until assigned, and a selected flag that starts false, set directly with no
 * constructor.
 */
package com.galridex.camera.masksnap.options;

public class OptionState {
    public String title;
    public boolean selected = false;
}
