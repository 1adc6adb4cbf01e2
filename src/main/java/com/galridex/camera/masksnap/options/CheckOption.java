/*
 * Pairs a string key with a checked flag; both public fields stay writable after construction.
 */
package com.galridex.camera.masksnap.options;

public class CheckOption {
    public String key;
    public boolean checked;

    public CheckOption(String key, boolean checked) {
        this.key = key;
        this.checked = checked;
    }
}
