/*
 * Turns touches on a RecyclerView into item clicks and long clicks: the intercept hook records the
 * list and the child under each event, and a gesture detector decides between a tap and a long
 * press. Taps are reported straight from the intercept hook; long presses come later from the
 * detector's callback, using the child saved by the last event.
 */
package com.taltafen.nwouser.common.utils;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    private OnItemClickListener mListener;
    private GestureDetector mGestureDetector;
    private RecyclerView mRecyclerView;
    private View mChildView;

    public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
        mListener = listener;
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true marks a completed tap, which is what lets the intercept hook
                // report a click.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (mChildView != null)
                    mListener.onItemLongClick(mChildView, mRecyclerView.getChildAdapterPosition(mChildView));
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
        // Both are kept for onLongPress, which fires later without the list at hand; a touch
        // outside any child leaves mChildView null, so nothing is reported.
        mRecyclerView = view;
        mChildView = view.findChildViewUnder(e.getX(), e.getY());
        if (mGestureDetector.onTouchEvent(e) && mChildView != null) {
            mListener.onItemClick(mChildView, view.getChildAdapterPosition(mChildView));
            return true;
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
