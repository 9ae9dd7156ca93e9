/*
 * Redraws the whole image through a bitmap shader into a rounded rectangle of the same size, then
 * strokes the border along an inset edge. The key includes every parameter, so Picasso caches each
 * combination of radius, width and colour separately.
 */
package com.jalnovex.contact.client.component.list.common;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that rounds the corners of the image with the given radius (px) and
 * draws a border of the given width (px) and colour inside its edge. Width 0 draws no border.
 */
public class RoundedTransformation implements Transformation {
    private final int radius;
    private final int borderWidth;
    private final int borderColor;

    public RoundedTransformation(int radius, int borderWidth, int borderColor) {
        this.radius = radius;
        this.borderWidth = borderWidth;
        this.borderColor = borderColor;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int w = source.getWidth();
        int h = source.getHeight();
        Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(new RectF(0, 0, w, h), radius, radius, paint);

        if (borderWidth > 0) {
            Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
            border.setStyle(Paint.Style.STROKE);
            border.setStrokeWidth(borderWidth);
            border.setColor(borderColor);
            // The stroke straddles its path, so the rectangle is inset by half the width to keep
            // the border inside the image. For 100x80 and width 4, the path runs from (2,2) to
            // (98,78) and the stroke covers the outer 4 px.
            float half = borderWidth / 2f;
            canvas.drawRoundRect(new RectF(half, half, w - half, h - half), radius, radius, border);
        }

        // Picasso expects the source to be recycled whenever a different bitmap is returned.
        if (output != source) {
            source.recycle();
        }
        return output;
    }

    @Override
    public String key() {
        return "rounded(radius=" + radius + ", border=" + borderWidth + ", color=" + borderColor + ")";
    }
}
