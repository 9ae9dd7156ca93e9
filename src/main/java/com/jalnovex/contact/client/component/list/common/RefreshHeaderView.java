/*
 * Header view for the pull-to-refresh gesture of a SwipeToLoadLayout. Each trigger callback the
 * layout calls only switches the label between the idle text "REFRESH" and the busy text "...
 * REFRESH ...". Most callbacks also log under the "REFRESH" tag.
 */
package com.jalnovex.contact.client.component.list.common;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.SwipeRefreshTrigger;
import com.aspsine.swipetoloadlayout.SwipeTrigger;
import com.jalnovex.contact.client.R;

public class RefreshHeaderView extends RelativeLayout implements SwipeRefreshTrigger,SwipeTrigger {

    TextView textView;

    public RefreshHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public RefreshHeaderView(Context context) {
        super(context);

        // The loading layout is inflated into this view, and the label starts blank until a
        // callback sets it.
        inflate(context, R.layout.loading_layout, this);
        textView =(TextView)this.findViewById(R.id.tvAnimation);
        textView.setText("");

    }

    @Override
    public void onRefresh() {
        textView.setText("... REFRESH ...");
        Log.d("REFRESH", "onRefresh");
    }


    @Override
    public void onPrepare() {
        textView.setText("REFRESH");
        Log.d("REFRESH", "onPrepare");
    }


    @Override
    public void onMove(int y, boolean isComplete, boolean automatic) {
        // During a manual, unfinished drag, a positive y shows "REFRESH". A y of zero or less, a
        // completed move or an automatic move shows the busy text. For example, y = 30 shows
        // "REFRESH" and y = 0 shows "... REFRESH ...".
        if(!isComplete && !automatic) {
            if(y > 0)
                textView.setText("REFRESH");
            else
                textView.setText("... REFRESH ...");
        }
        else
            textView.setText("... REFRESH ...");
    }

    @Override
    public void onRelease() {
        textView.setText("... REFRESH ...");
        Log.d("REFRESH", "onRelease");
    }

    @Override
    public void onComplete() {
        textView.setText("... REFRESH ...");
        Log.d("REFRESH", "onComplete");
    }


    @Override
    public void onReset() {
        textView.setText("REFRESH");
        Log.d("REFRESH", "onReset");
    }
}
