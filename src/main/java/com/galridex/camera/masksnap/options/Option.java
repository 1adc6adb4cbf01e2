/*
 * Pairs a label with an enabled flag; both are set by the constructor and stay writable.
 */
package com.galridex.camera.masksnap.options;

public class Option {
    public String label;
    public boolean enabled;

    public Option(String label, boolean enabled) {
        this.label = label;
        this.enabled = enabled;
    }
}
