/*
 * Turns touches on a plain View into drag gestures for script. A press records the start point.
 * Each move computes the offset from that point, sets the horizontal and vertical direction words,
 * and runs the onDragMove script function with the offset. Release runs onDragEnd with the last
 * offset. The offsets, start point and directions stay in fields between events and are read back
 * through the getters.
 */
package com.jalnovex.contact.client.component;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import org.fenmevex.moml.component.DefaultUIComponent;
import org.fenmevex.moml.component.MOMLHelper;
import org.fenmevex.moml.framework.pub.core.MOMLView;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;

public class DragContainer extends DefaultUIComponent {
    private View mView;
    private int mTouchX, mTouchY;
    private int mMoveX, mMoveY;
    private String directionX, directionY;
    private String onDragMove, onDragEnd;
    private MOMLView momlView;

    // Handle Custom Motion Variables
    @Override
    public ObjectApiInfo createObjectApiInfo() {
        ObjectApiInfo objApiInfo = ObjectApiInfo.createObjectApiInfo("DRAG", "1.0.0", "1.0.0", "", getBase().getObjectApiInfo());
        objApiInfo.registerProperty("moveX", null, "1.0.0", "1.0.0", "");
        objApiInfo.registerProperty("moveY", null, "1.0.0", "1.0.0", "");
        objApiInfo.registerProperty("touchX", null, "1.0.0", "1.0.0", "");
        objApiInfo.registerProperty("touchY", null, "1.0.0", "1.0.0", "");
        objApiInfo.registerProperty("directionX", null, "1.0.0", "1.0.0", "");
        objApiInfo.registerProperty("directionY", null, "1.0.0", "1.0.0", "");
        return objApiInfo;
    }

    // Handle Things to do at Loading
    @Override
    public void onInitialUpdate() {
        super.onInitialUpdate();
        // userObj is cast directly, so this component expects to be hosted by a MOMLView.
        momlView = (MOMLView) userObj;
        onDragMove = uiObj.getAttribute("onDragMove");
        // The "function." prefix is stripped here and added back when calling, so the attribute
        // works with or without it.
        if(onDragMove != null && onDragMove.startsWith("function.")) {
            onDragMove = onDragMove.replace("function.", "");
        }
        onDragEnd = uiObj.getAttribute("onDragEnd");
        if(onDragEnd != null && onDragEnd.startsWith("function.")) {
            onDragEnd = onDragEnd.replace("function.", "");
        }
    }

    // Handle create view for this moml Component
    @Override
    public View createView(Context context) {
        mView = new View(context);
        mView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true for the press is what keeps the move and release events coming to
                // this listener.
                boolean ret = true;
                // Coordinates are relative to this view and truncated to whole pixels.
                int touchX = (int) event.getX();
                int touchY = (int) event.getY();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        Log.i(" MotionEvent ", " ACTION_DOWN" + touchX + ",,," + touchY);
                        mTouchX = touchX;
                        mTouchY = touchY;
                        // A new press starts without the last gesture's offsets and directions.
                        mMoveX = 0;
                        mMoveY = 0;
                        directionX = null;
                        directionY = null;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        Log.i(" MotionEvent ", " ACTION_MOVE" + touchX + ",,," + touchY);
                        // Offsets are measured from the press point, not from the previous move:
                        // pressing at (100,200) and moving to (80,260) gives moveX -20 ("left")
                        // and moveY 60 ("down"). A zero offset counts as "right" or "down".
                        mMoveX = touchX - mTouchX;
                        mMoveY = touchY - mTouchY;

                        if (mMoveY < 0)
                            directionY = "up";
                        else
                            directionY = "down";

                        if (mMoveX < 0)
                            directionX = "left";
                        else
                            directionX = "right";

                        MOMLHelper.runFunction(uiObj, "function." + onDragMove, mMoveX, mMoveY);
                        break;
                    case MotionEvent.ACTION_UP:
                        ret = false;
                        Log.i(" MotionEvent ", " ACTION_UP" + touchX + ",,," + touchY);
                        MOMLHelper.runFunction(uiObj, "function." + onDragEnd, mMoveX, mMoveY);
                        break;
                    // Any action other than press, move and release returns false and runs no
                    // script function, so a cancelled gesture never runs onDragEnd.
                    default:
                        ret = false;
                        break;
                }
                return ret;
            }
        });

        return mView;
    }

    // Getter
    public int getMoveX() {
        // Values persist after release until the next press resets them; the directions are null
        // from a press until the first move.
        return mMoveX;
    }

    public int getMoveY() {
        return mMoveY;
    }

    public int getTouchX() {
        return mTouchX;
    }

    public int getTouchY() {
        return mTouchY;
    }

    public String getDirectionX() {
        return directionX;
    }

    public String getDirectionY() {
        return directionY;
    }
}
