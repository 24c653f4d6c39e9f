/*
 * Touch listener that slides one view left to reveal what lies behind it, snapping it fully open
 * or shut when the finger lifts. Sliding works by setting equal and opposite left and right
 * margins on the view. The list that hosts the row is told to stop intercepting touches once a
 * drag is clearly horizontal, and that block is lifted again on release.
 */
package com.selnovo.listeners;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

public class SwipeDetector implements View.OnTouchListener {
    /**
     * Horizontal travel in pixels after which the parent list is asked to stop intercepting the
     * gesture.
     */
    private static final int MIN_LOCK_DISTANCE = 30;
    /**
     * Full open offset in pixels; half of it (105) is the snap threshold on release.
     */
    private static final int MIN_DISTANCE = 210;
    private float downX, upX;
    private View swipeView;
    private ListView listView;
    private RecyclerView recyclerView;
    private int currentDistance;
    private boolean motionInterceptDisallowed = false;

    public SwipeDetector(View swipeView, RecyclerView rView) {
        this.swipeView = swipeView;
        this.recyclerView = rView;
    }

    public SwipeDetector(View swipeView, ListView listView) {
        this.swipeView = swipeView;
        this.listView = listView;
    }

    public boolean onTouch(View v, MotionEvent event) {
        boolean retVal = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                swipe(0);
                v.postInvalidate();
                break;
            case MotionEvent.ACTION_UP:
                upX = event.getX();

                // Snap rule: a row dragged 150 px left has currentDistance -150, |150| > 105, so
                // it snaps open to -210; a row dragged 80 px returns to 0.
                if (Math.abs(currentDistance) > Math.abs(MIN_DISTANCE / 2)) {
                    swipe(-MIN_DISTANCE);
                } else {
                    swipe(0);
                }
                if (listView != null) {
                    listView.requestDisallowInterceptTouchEvent(false);
                    motionInterceptDisallowed = false;
                } else if (recyclerView != null) {
                    recyclerView.requestDisallowInterceptTouchEvent(false);
                    motionInterceptDisallowed = false;
                }

                v.postInvalidate();
                // consume the event only when the view stays swiped open
                if (currentDistance != 0)
                    retVal = true;
                break;
            case MotionEvent.ACTION_MOVE:
                upX = event.getX();
                // Positive when the finger moved left; for a 150 px leftward drag deltaX is 150
                // and swipe receives -150.
                float deltaX = downX - upX;

                // The flag makes the disallow request happen once per gesture rather than on every
                // move event.
                if (Math.abs(deltaX) > MIN_LOCK_DISTANCE && !motionInterceptDisallowed) {
                    if (listView != null) {
                        this.listView.requestDisallowInterceptTouchEvent(true);
                        motionInterceptDisallowed = true;
                    } else if (recyclerView != null) {
                        this.recyclerView.requestDisallowInterceptTouchEvent(true);
                        motionInterceptDisallowed = true;
                    }
                }
                swipe(-(int) deltaX);
                retVal = true;
                break;
            case MotionEvent.ACTION_CANCEL:
                swipe(0);
                // Only the flag is reset on cancel; the parent's disallow request is left as it
                // was.
                motionInterceptDisallowed = false;
                break;
            default:
                retVal = true;
                break;

        }
        return retVal;
    }

    /**
     * Only offsets from -210 to 0 are applied, so rightward drags and drags past the open width
     * leave the view where it last was. The cast requires swipeView to sit inside a FrameLayout,
     * or a ClassCastException follows.
     */
    private void swipe(int distance) {
        if (distance <= 0 && MIN_DISTANCE >= Math.abs(distance)) {
            currentDistance = distance;

            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.swipeView
                    .getLayoutParams();

            params.rightMargin = -distance;
            params.leftMargin = distance;
            swipeView.setLayoutParams(params);
        }
    }

    public interface OnRemoveCallback {
        void onRemoved(int position);
    }
}
