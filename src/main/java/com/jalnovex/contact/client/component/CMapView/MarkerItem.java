/*
 * Holds one map point for the cluster manager: its position (which cluster shifts to separate
 * duplicates), the title, an optional image URL, and the data string passed to the click script.
 * The renderer stores the downloaded icon in mImage and sets imageLoaded so later renders reuse
 * it.
 */
package com.jalnovex.contact.client.component.CMapView;

import android.graphics.drawable.Drawable;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;
import com.jalnovex.contact.client.R;
import com.jalnovex.contact.client.JalnovexApplication;

public class MarkerItem implements ClusterItem {
    private LatLng mPosition;
    private final String mImageUrl;
    public Drawable mImage;
    private final String mTitle;
    private String mId;
    public String mData;

    public boolean imageLoaded = false;

    /**
     * Creates a placeholder item with an empty URL and empty data. Its id joins the coordinates,
     * e.g. 1.5 and 2.0 give "1.5|2.0".
     */
    public MarkerItem(double lat, double lng) {
        mPosition = new LatLng(lat, lng);
        mImageUrl ="";
        if(JalnovexApplication.getMainActivity() != null) {
            mImage = JalnovexApplication.getMainActivity().getResources().getDrawable(R.drawable.clear_bg);
        } else {
            mImage = JalnovexApplication.getCurrentActivity().getResources().getDrawable(R.drawable.clear_bg);
        }
        mTitle = "";
        mId = lat + "|" + lng;
        mData = "";
    }

    public MarkerItem(double lat, double lng, String title, String imgUrl, String data) {
        mPosition = new LatLng(lat, lng);
        mTitle = title;
        // This constructor leaves mImage and mId null. "&amp;" is unescaped so the URL can be
        // requested directly.
        mImageUrl = imgUrl.replace("&amp;", "&");
        mData = data;
    }

    @Override
    public LatLng getPosition() {
        return mPosition;
    }

    public void setPosition(LatLng pos) {
        mPosition = pos;
    }

    /**
     * An empty URL tells the renderer to use the default pin.
     */
    public String getImageUrl() {
        return mImageUrl;
    }

    public Drawable getImage() {
        return mImage;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getId() {
        return mId;
    }

    public boolean getImageLoaded() {
        return imageLoaded;
    }
}
