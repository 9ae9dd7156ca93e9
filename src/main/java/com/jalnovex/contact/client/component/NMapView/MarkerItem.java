/*
 * Holds one map pin: its position, title, snippet, image URL and an opaque data string passed back
 * to script on click. The two-argument constructor builds a bare item with the clear_bg drawable
 * and an id of the form "lat|lng". The six-argument constructor keeps the caller's text and leaves
 * mImage and mId unset. The position stays mutable so the map container can move pins that overlap
 * exactly.
 */
package com.jalnovex.contact.client.component.NMapView;

import android.graphics.drawable.Drawable;

import com.google.android.gms.maps.model.LatLng;
import com.jalnovex.contact.client.R;
import com.jalnovex.contact.client.JalnovexApplication;

public class MarkerItem {
    /**
     * Not final because setPosition replaces it when another item already sits at the same point.
     */
    private LatLng mPosition;
    private final String mTitle;
    private final String mSnippet;
    private String mId;
    private final String mImageUrl;
    public Drawable mImage;
    public String mData;
    /**
     * Set to true together with mImage once the marker's image has been downloaded.
     */
    public boolean imageLoaded = false;

    public MarkerItem(double lat, double lng) {
        mPosition = new LatLng(lat, lng);
        mImageUrl = "";
        if (JalnovexApplication.getMainActivity() != null) {
            mImage = JalnovexApplication.getMainActivity().getResources().getDrawable(R.drawable.clear_bg);
        } else {
            mImage = JalnovexApplication.getCurrentActivity().getResources().getDrawable(R.drawable.clear_bg);
        }
        mTitle = "";
        mSnippet = "";
        // Built from the doubles' string forms, so (37.5, 127.0) gives "37.5|127.0".
        mId = lat + "|" + lng;
        mData = "";
    }

    public MarkerItem(double lat, double lng, String title, String snippet, String image, String data) {
        mPosition = new LatLng(lat, lng);
        mTitle = title;
        mSnippet = snippet;
        // Only the "&amp;" entity is decoded, so "a?x=1&amp;y=2" becomes "a?x=1&y=2"; image must
        // not be null.
        mImageUrl = image.replace("&amp;", "&");
        mData = data;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void setPosition(LatLng pos) {
        mPosition = pos;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public Drawable getImage() {
        return mImage;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSnippet() {
        return mSnippet;
    }

    public String getId() {
        return mId;
    }
    public boolean getImageLoaded(){return imageLoaded;}
}
