/*
 * Clickable feed link that passes its URL to a MOML function on tap. The span can be parcelled,
 * but only its strings are written.
 */
package com.jalnovex.contact.client.component.list.RecyclerFeedList;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.style.URLSpan;
import android.view.View;

import org.fenmevex.moml.component.MOMLHelper;
import org.fenmevex.moml.framework.pub.core.MOMLUIObject;

public class FeedURLSpan extends URLSpan implements Parcelable {
    private String mUrl;
    private String onClickLink;
    private MOMLUIObject mUiObj;
    public FeedURLSpan(String url, String onClickLink, MOMLUIObject uiObj) {
        super(url);
        mUrl = url;
        this.onClickLink = onClickLink;
        mUiObj = uiObj;
    }
    /**
     * Fields are read back in the order writeToParcel wrote them: the parent's URL, then mUrl,
     * then onClickLink.
     */
    private FeedURLSpan(Parcel src) {
        super(src);
        mUrl = src.readString();
        onClickLink = src.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mUrl);
        dest.writeString(onClickLink);
    }
    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<FeedURLSpan> CREATOR = new Parcelable.Creator<FeedURLSpan>() {
        @Override
        public FeedURLSpan createFromParcel(Parcel in) {
            return new FeedURLSpan(in);
        }
        @Override
        public FeedURLSpan[] newArray(int size) {
            return new FeedURLSpan[size];
        }
    };
    /**
     * Replaces URLSpan's default action of opening the link. MOMLHelper runs the function named by
     * onClickLink on mUiObj with mUrl.
     */
    @Override
    public void onClick(View widget) {
        MOMLHelper.runFunction(mUiObj, onClickLink, mUrl);
    }
}
