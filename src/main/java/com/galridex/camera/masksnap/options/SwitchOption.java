/*
 * Pairs a string key with a checked flag, set by the constructor and writable afterward.
 */
package com.galridex.camera.masksnap.options;

public class SwitchOption {
    public String key;
    public boolean checked;

    public SwitchOption(String key, boolean checked) {
        this.key = key;
        this.checked = checked;
    }
}
