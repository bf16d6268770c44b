/*
 * Downscales the source by scale, then blurs it with two passes of a box filter, rows first and
 * then columns. Each pass averages every channel over a window clipped at the edges and writes
 * back into the same int pixel array. The result is a new ARGB_8888 bitmap at the reduced size.
 */
package com.ximalaya.xmlyeducation.widgets;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blurs a bitmap: shrinks it by scale, then box-blurs it with the given radius in both directions.
 * Slow enough to belong off the main thread.
 */
public class BlurHelper {

    public static Bitmap blur(Context context, Bitmap source, int scale, int radius) {
        if (source == null) {
            return null;
        }
        // A scale below 1 counts as 1, and neither side drops below 1 px; a 1000x600 source at
        // scale 4 becomes 250x150.
        int width = Math.max(1, source.getWidth() / Math.max(1, scale));
        int height = Math.max(1, source.getHeight() / Math.max(1, scale));
        Bitmap small = Bitmap.createScaledBitmap(source, width, height, true);
        int[] pixels = new int[width * height];
        small.getPixels(pixels, 0, width, 0, 0, width, height);
        // Radius 0 becomes 1, and a radius past the longer side is cut down to it.
        int r = Math.max(1, Math.min(radius, Math.max(width, height)));
        boxBlur(pixels, width, height, r, true);
        boxBlur(pixels, width, height, r, false);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    private static void boxBlur(int[] pixels, int width, int height, int radius, boolean horizontal) {
        // The pass writes into a separate array so that each average reads only values from before
        // the pass.
        int[] out = new int[pixels.length];
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // Near an edge the window shrinks and n shrinks with it: at i = 0 with radius 2 it
                // averages indexes 0 to 2, so n is 3.
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    int c = pixels[horizontal ? line * width + k : k * width + line];
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    n++;
                }
                out[horizontal ? line * width + i : i * width + line] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | b / n;
            }
        }
        System.arraycopy(out, 0, pixels, 0, pixels.length);
    }
}
