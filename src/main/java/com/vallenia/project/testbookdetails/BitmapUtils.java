/*
 * Makes a reflection image from a bitmap by flipping the bottom part of the source upside down and
 * fading it from partial opacity at the top to fully transparent at the bottom, returning null
 * whenever the source is null or empty or the bitmap cannot be built.
 */
package com.vallenia.project.testbookdetails;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;

/**
 * @describe bitmap工具类
 */
public class BitmapUtils {

    public static Bitmap createReflectedBitmap(Bitmap bmp, float percent) {
        if (bmp == null)
            return null;
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        int newW = bmp.getWidth();
        int newH;
        // A percent of exactly 0 falls back to one third of the height, so h = 300 gives newH =
        // 100, while percent 0.5 gives 150.
        if (percent == 0) {
            newH = h / 3;
        } else {
            newH = (int) (h * percent);
        }
        if ((w == 0) || (h == 0)) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.preScale(1, -1);
        try {
            // The crop starts at h - newH and so takes the bottom newH rows, and the -1 y scale
            // makes the row nearest the source's bottom edge the reflection's top row; a percent
            // above 1, a negative percent, or a height too small to give at least one row makes
            // these arguments invalid, and the exception is caught below and becomes null.
            Bitmap reflectedBitmap = Bitmap.createBitmap(bmp, 0, (h - newH),
                    newW, newH, matrix, false);

            if (reflectedBitmap == null) {
                return null;
            }
            Canvas canvas = new Canvas(reflectedBitmap);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            // With DST_IN below, the reflection's pixels keep their colour but their alpha is
            // scaled by the gradient's alpha, which runs from 0x70 at the top to 0 at the bottom,
            // producing the fade.
            LinearGradient shader = new LinearGradient(0, 0, 0,
                    reflectedBitmap.getHeight(), 0x70FFFFFF, 0x00FFFFFF,
                    Shader.TileMode.MIRROR);
            paint.setShader(shader);
            // Set the Transfer mode to be porter duff and
            // destination in
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            // Draw a rectangle using the paint with our linear gradient
            canvas.drawRect(0, 0, reflectedBitmap.getWidth(),
                    reflectedBitmap.getHeight(), paint);
            return reflectedBitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
