/*
 * Supplies the pages of a ViewPager gallery, one per Image. Each page shows a bitmap downloaded
 * through the app's shared request queue, plus a play icon for video entries. setData must run
 * before pages are built, since getCount and instantiateItem read the photo list. Each page's
 * click handlers run MOML script functions named in OnClickMethods, passing a URL and the page
 * position.
 */
package com.jalnovex.contact.client.component.list.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.jalnovex.contact.client.R;
import com.jalnovex.contact.client.JalnovexApplication;
import com.jalnovex.contact.client.component.list.common.model.Image;
import com.jalnovex.contact.client.component.list.common.model.OnClickMethods;

import java.util.ArrayList;
import java.util.List;

import org.fenmevex.moml.component.MOMLHelper;
import org.fenmevex.moml.framework.pub.core.MOMLUIObject;

public class ImageViewPagerAdapter extends PagerAdapter {

    /**
     * This list grows with every setData call and is never cleared here, so passing the same
     * photos twice shows each photo twice.
     */
    private ArrayList<Image> pagerItems = new ArrayList<Image>();
    private LayoutInflater inflater;
    private Context context;
    MOMLUIObject uiObj;
    String imageUrl;
    OnClickMethods onClickMethods;

    /**
     * @param imageUrl The feed's image URL
     * @param photos The photos
     */

    public void setData(String imageUrl,List<Image> photos) {
        // A null argument keeps the previous URL or list instead of resetting it.
        if(imageUrl != null) {
            this.imageUrl = imageUrl;
        }
        if(photos != null) {
            pagerItems.addAll(photos);
        }
    }

    public ImageViewPagerAdapter(Context context,MOMLUIObject uiObj,OnClickMethods onClickMethods) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.uiObj = uiObj;
        this.onClickMethods = onClickMethods;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        RelativeLayout imageLayout = (RelativeLayout) inflater.inflate(R.layout.feed_item_imageviewpager, null);
        final ImageView image = (ImageView) imageLayout.findViewById(R.id.ivImageViewpager);
        final ImageView imagePlay = (ImageView) imageLayout.findViewById(R.id.ivPlay);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // The bitmap is requested at no more than 512 by 512 pixels. The listener fills the
        // ImageView asynchronously, and on a failed load the error only prints its stack trace and
        // the view stays empty.
        ImageRequest imageRequest = new ImageRequest(pagerItems.get(position).getImage(), new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                image.setImageBitmap(bitmap);
            }
        }, 512, 512, null,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                    }
                });

        // The request is tagged with the position plus "image", so page 3 gets the tag "3image".
        JalnovexApplication.getRequestQueue().add(imageRequest).setTag(position + "image");
        // The comparison ignores case, so "VIDEO" also shows the play icon. INVISIBLE keeps the
        // icon's space in the layout.
        if(pagerItems.get(position).getType().equalsIgnoreCase("video")) {
            imagePlay.setVisibility(View.VISIBLE);
        }else {
            imagePlay.setVisibility(View.INVISIBLE);
        }

        container.addView(imageLayout);

        // The image gets its own listener only when a gallery-item function name is set and
        // non-empty. Otherwise a tap on the image reaches the layout listener below.
        if(onClickMethods.onGalleryItemClick != null && !onClickMethods.onGalleryItemClick.equals("")) {
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Two functions run in order: first the item function with this photo's URL,
                    // then the gallery function with the feed URL, each given the position.
                    String onClick = "function." + onClickMethods.onGalleryItemClick;
                    MOMLHelper.runFunction(uiObj, onClick, pagerItems.get(position).getImage(),position);

                    onClick = "function." + onClickMethods.onGalleryClick;
                    MOMLHelper.runFunction(uiObj, onClick, imageUrl,position);
                }
            });
        }

        imageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A video page passes its video URL to the link function. Any other page calls the
                // gallery function with the feed URL and the position.
                if(pagerItems.get(position).getType().equalsIgnoreCase("video")) {
                    String onClick = "function." + onClickMethods.onClickLink;
                    MOMLHelper.runFunction(uiObj, onClick, pagerItems.get(position).getVideoUrl());
                }
                else {
                    String onClick = "function." + onClickMethods.onGalleryClick;
                    MOMLHelper.runFunction(uiObj, onClick, imageUrl,position);
                }
            }
        });
        return imageLayout;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public int getCount() {
        return pagerItems == null ? 0 : pagerItems.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }
}
