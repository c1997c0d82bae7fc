// Stand-in for swipe-reveal-layout's SwipeRevealLayout (com.chauthai.swipereveallayout, not served): a FrameLayout
// whose second child is hidden until a horizontal swipe to the left opens it; a swipe to the right or close(boolean)
// hides it again (no animation).
package com.chauthai.swipereveallayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeRevealLayout extends FrameLayout {

    private final int touchSlop;
    private float downX, downY;

    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        close(false);
    }

    public void close(boolean animation) {
        if (getChildCount() > 1) {
            // The library slides the main view to uncover the secondary one, whereas this stub
            // only toggles the second child's visibility. close(true) here also ignores its
            // argument, while the library animates the close.
            getChildAt(1).setVisibility(View.GONE);
        }
    }

    private void open() {
        if (getChildCount() > 1) {
            getChildAt(1).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return isSwipe(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        isSwipe(event);
        return true;
    }

    private boolean isSwipe(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dx = event.getX() - downX;
            if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(event.getY() - downY)) {
                if (dx < 0) {
                    open();
                } else {
                    close(true);
                }
                return true;
            }
        }
        return false;
    }
}
