/*
 * Crops a bitmap to its centred square and paints that square as a filled circle on a transparent
 * canvas, with an optional ring around it. transform gives the plain circle, and the static circle
 * method is also used for the bordered variant.
 */
package com.jalnovex.contact.client.component.list.common;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that crops the centre square of the image to a circle.
 */
public class CircleTransformation implements Transformation {

    /** Draws the centre square of source as a circle, with a border when borderWidth > 0. */
    static Bitmap circle(Bitmap source, float borderWidth, int borderColor) {
        // For a 300x200 source, size is 200 and the crop starts at x=50, y=0.
        int size = Math.min(source.getWidth(), source.getHeight());
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;
        Bitmap square = Bitmap.createBitmap(source, x, y, size, size);

        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(square, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);

        if (borderWidth > 0) {
            Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
            border.setStyle(Paint.Style.STROKE);
            border.setStrokeWidth(borderWidth);
            border.setColor(borderColor);
            // The stroke is centred on its path, so the radius is reduced by half the width to
            // keep the whole ring inside the circle. With width 10 and r=100, the ring covers
            // radii 90 to 100.
            canvas.drawCircle(r, r, r - borderWidth / 2f, border);
        }

        // createBitmap can return source itself when the square covers all of it, so square is
        // recycled only when it is a separate bitmap. Source is recycled because Picasso expects
        // that when a new bitmap is returned.
        if (square != source) {
            square.recycle();
        }
        source.recycle();
        return output;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        return circle(source, 0, 0);
    }

    @Override
    public String key() {
        return "circle";
    }
}
