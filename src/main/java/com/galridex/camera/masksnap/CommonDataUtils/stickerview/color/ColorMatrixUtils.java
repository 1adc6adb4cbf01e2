package com.galridex.camera.masksnap.CommonDataUtils.stickerview.color;

import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

/** Colour filters for the adjust tools; values run from -100 to 100 and 0 is the identity. */
public class ColorMatrixUtils {

    /**
     * Luminance weights summing to 1, so the hue matrix leaves greys unchanged.
     */
    private static final float LUM_R = 0.213f, LUM_G = 0.715f, LUM_B = 0.072f;

    /** Adds up to +-127 to R, G and B. */
    public static ColorFilter brightness(int value) {
        // 100 * 255 / 200 = 127.5 is added at the top end.
        return channels(1, 1, 1, clamp(value) * 255f / 200f);
    }

    /** Scales R, G and B by 0..2 around mid grey 128. */
    public static ColorFilter contrast(int value) {
        float s = 1 + clamp(value) / 100f;
        // The offset keeps 128 fixed for every s. At -100, s is 0 and every channel becomes 128;
        // at 100, s is 2.
        return channels(s, s, s, 128 * (1 - s));
    }

    public static ColorFilter saturation(int value) {
        ColorMatrix m = new ColorMatrix();
        // The factor runs from 0 (greyscale) to 2.
        m.setSaturation(1 + clamp(value) / 100f);
        return new ColorMatrixColorFilter(m);
    }

    /** Multiplies R, G and B by 2^(value/100), i.e. -1..+1 stop. */
    public static ColorFilter exposure(float value) {
        // 100 gives 2x, -100 gives 0.5x.
        float s = (float) Math.pow(2, clamp(value) / 100f);
        return channels(s, s, s, 0);
    }

    /** Rotates the hue by the given degrees (-180..180), keeping luminance. */
    public static ColorFilter hue(float degrees) {
        float d = Math.max(-180f, Math.min(180f, degrees));
        // 0 returns the exact identity instead of a trig result that might be off by rounding.
        if (d == 0) {
            return new ColorMatrixColorFilter(new ColorMatrix());
        }
        float cos = (float) Math.cos(Math.toRadians(d)), sin = (float) Math.sin(Math.toRadians(d));
        // Each colour row sums to 1 for any angle, so a grey pixel stays the same grey.
        return new ColorMatrixColorFilter(new float[]{
                LUM_R + cos * (1 - LUM_R) - sin * LUM_R, LUM_G - cos * LUM_G - sin * LUM_G, LUM_B - cos * LUM_B + sin * (1 - LUM_B), 0, 0,
                LUM_R - cos * LUM_R + sin * 0.143f, LUM_G + cos * (1 - LUM_G) + sin * 0.140f, LUM_B - cos * LUM_B - sin * 0.283f, 0, 0,
                LUM_R - cos * LUM_R - sin * (1 - LUM_R), LUM_G - cos * LUM_G + sin * LUM_G, LUM_B + cos * (1 - LUM_B) + sin * LUM_B, 0, 0,
                0, 0, 0, 1, 0});
    }

    /** Tints by the colour bar's colour: each channel is scaled by its value / 255, so white is neutral. */
    public static ColorFilter temperature(int r, int g, int b) {
        // Inputs are not clamped. (255,170,80) on grey 200 gives about (200,133,63).
        return channels(r / 255f, g / 255f, b / 255f, 0);
    }

    /**
     * The offset is in 0..255 units and is added after scaling; alpha is passed through.
     */
    private static ColorFilter channels(float r, float g, float b, float offset) {
        return new ColorMatrixColorFilter(new float[]{
                r, 0, 0, 0, offset,
                0, g, 0, 0, offset,
                0, 0, b, 0, offset,
                0, 0, 0, 1, 0});
    }

    /**
     * Pins slider values outside -100..100 to the ends.
     */
    private static float clamp(float value) {
        return Math.max(-100f, Math.min(100f, value));
    }
}
