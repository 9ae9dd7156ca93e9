// Stand-in for android-maps-utils (a library for Google Play services maps, a renderer whose real
// packages need Google Play services, absent here): draws a content view into a bitmap for a marker
// icon. makeIcon(text) first puts the text in the content's TextView with id amu_text (the id is a
// stand-in resource, stubs/res/values/maps_utils_ids.xml); the default content is such a TextView.
package com.google.maps.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.google.maps.android.R;

public class IconGenerator {
    private View content;

    public IconGenerator(Context context) {
        TextView text = new TextView(context);
        text.setId(R.id.amu_text);
        content = text;
    }

    public void setContentView(View view) {
        content = view;
    }

    public Bitmap makeIcon(String text) {
        TextView view = content.findViewById(R.id.amu_text);
        if (view != null) {
            view.setText(text);
        }
        return makeIcon();
    }

    public Bitmap makeIcon() {
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        content.measure(unspecified, unspecified);
        int width = Math.max(1, content.getMeasuredWidth());
        int height = Math.max(1, content.getMeasuredHeight());
        content.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        content.draw(new Canvas(bitmap));
        return bitmap;
    }
}
