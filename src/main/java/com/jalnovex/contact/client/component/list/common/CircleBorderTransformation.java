package com.jalnovex.contact.client.component.list.common;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that crops the centre square of the image to a circle with a white
 * border (1/20 of the size, at least 1 px).
 */
public class CircleBorderTransformation implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        return CircleTransformation.circle(source, Math.max(1, size / 20), Color.WHITE);
    }

    @Override
    public String key() {
        return "circleBorder";
    }
}
