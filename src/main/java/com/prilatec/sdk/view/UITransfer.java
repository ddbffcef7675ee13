/*
 * Static helpers for views. They convert between dp, px and sp using the context's display
 * metrics, make a copy of a bitmap with rounded corners, and blur a bitmap with a horizontal and
 * then a vertical boxBlur pass over its pixel array. Both bitmap helpers return a new ARGB_8888
 * bitmap and leave the input unchanged.
 */
package com.prilatec.sdk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Unit conversions and bitmap helpers for the SDK's views.
 */
public class UITransfer {

    /** Pixels for a size in dp. */
    public static float getDpToPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /** Scaled pixels for a size in px. */
    public static float getPxToSp(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().scaledDensity;
    }

    public static int dpToPx(Context context, float dp) {
        // Rounds to the nearest pixel: at density 2.75, 10 dp is 27.5 and becomes 28.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** The bitmap with its corners rounded by radius px. */
    public static Bitmap createCurvedBitmap(Bitmap bitmap, int radius) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
        // The rounded rectangle drawn first acts as a mask: SRC_IN keeps the bitmap's pixels only
        // inside that shape and leaves the corners transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * A blurred copy: a box blur of the given radius (px, at most 25) over the pixels.
     */
    public static Bitmap applyBlur(Context context, Bitmap bitmap, float radius) {
        // The radius is rounded and clamped to 1..25, so 0.4 becomes 1 and 40 becomes 25.
        int r = Math.max(1, Math.min(25, Math.round(radius)));
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] src = new int[w * h];
        int[] tmp = new int[w * h];
        bitmap.getPixels(src, 0, w, 0, 0, w, h);
        boxBlur(src, tmp, w, h, r, true);
        // The second pass reads the output of the first, so the two one-dimensional averages
        // together cover a square box; src is reused as the destination.
        boxBlur(tmp, src, w, h, r, false);
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(src, 0, w, 0, 0, w, h);
        return out;
    }

    private static void boxBlur(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
        int len = horizontal ? w : h, lines = horizontal ? h : w;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < len; i++) {
                int a = 0, red = 0, g = 0, b = 0, n = 0;
                // The window is cut off at the edges and n counts only the pixels inside it, so
                // with r 2 the first pixel averages positions 0..2 over n 3.
                for (int k = Math.max(0, i - r); k <= Math.min(len - 1, i + r); k++) {
                    int p = horizontal ? in[line * w + k] : in[k * w + line];
                    // The unsigned shift keeps alpha in 0..255 even when the top bit makes the int
                    // negative.
                    a += p >>> 24; red += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff; n++;
                }
                int v = ((a / n) << 24) | ((red / n) << 16) | ((g / n) << 8) | (b / n);
                if (horizontal) out[line * w + i] = v; else out[i * w + line] = v;
            }
        }
    }
}
