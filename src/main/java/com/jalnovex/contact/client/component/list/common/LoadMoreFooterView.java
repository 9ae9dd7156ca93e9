/*
 * Footer view for the load-more gesture of a SwipeToLoadLayout. The layout calls its trigger
 * callbacks, and each callback only switches the label between the idle text "MORE" and the busy
 * text "... MORE ...". Some callbacks also log to the debug log.
 */
package com.jalnovex.contact.client.component.list.common;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.SwipeLoadMoreTrigger;
import com.aspsine.swipetoloadlayout.SwipeTrigger;
import com.jalnovex.contact.client.R;

public class LoadMoreFooterView extends RelativeLayout implements SwipeTrigger,SwipeLoadMoreTrigger {

    TextView textView;
    private AnimationDrawable frameAnimation;

    public LoadMoreFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public LoadMoreFooterView(Context context) {
        super(context);

        // The loading layout is inflated into this view itself, and the label is cleared until the
        // first callback sets it.
        inflate(context, R.layout.loading_layout, this);
        textView =(TextView)this.findViewById(R.id.tvAnimation);
        textView.setText("");

    }

    @Override
    public void onLoadMore() {
        textView.setText("... MORE ...");
        Log.d("REFRESH", "onRefresh");
    }


    @Override
    public void onPrepare() {
        textView.setText("MORE");
        Log.d("REFRESH", "onPrepare");
    }


    @Override
    public void onMove(int y, boolean isComplete, boolean automatic) {
        // During a manual, unfinished drag, a negative y shows "MORE". A y of zero or more, a
        // completed move or an automatic move shows the busy text instead. For example, y = -40
        // shows "MORE" and y = 0 shows "... MORE ...".
        if(!isComplete && !automatic) {
            if(y < 0)
                textView.setText("MORE");
            else
                textView.setText("... MORE ...");
        }
        else
            textView.setText("... MORE ...");
    }

    @Override
    public void onRelease() {
        textView.setText("... MORE ...");
        Log.d("REFRESH", "onRelease");
    }

    @Override
    public void onComplete() {
        textView.setText("... MORE ...");
        Log.d("REFRESH", "onComplete");
    }


    @Override
    public void onReset() {
        textView.setText("MORE");
        Log.d("REFRESH", "onReset");
    }
}
