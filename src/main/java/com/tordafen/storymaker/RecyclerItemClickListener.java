/*
 * Watches a RecyclerView's touch stream through a GestureDetector. onInterceptTouchEvent feeds
 * every event to the detector, and when it reports a single tap up, the item under the touch point
 * becomes an adapter position passed to onItemClick. Long presses are resolved inside the
 * detector's onLongPress callback instead. Touches that land on no item, or on a child whose
 * position is NO_POSITION, are dropped.
 */
package com.tordafen.storymaker;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Reports taps and long presses on a RecyclerView's items. The touches are only watched, never
 * taken, so the item views still get their own clicks.
 */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    private OnItemClickListener listener;
    private GestureDetector gestureDetector;

    public RecyclerItemClickListener(Context context, final RecyclerView recyclerView, OnItemClickListener listener) {
        this.listener = listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes the detector report the tap's up event, which
                // onInterceptTouchEvent takes as the click.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // The item is found at the press point when the long-press timeout fires, not when
                // the finger lifts.
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                int position = child != null ? recyclerView.getChildAdapterPosition(child) : RecyclerView.NO_POSITION;
                if (position != RecyclerView.NO_POSITION) {
                    RecyclerItemClickListener.this.listener.onItemLongClick(child, position);
                }
            }
        });
    }

    /**
     * Fires onItemClick on a single tap up and always returns false.
     */
    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
        // The item is found from this event's coordinates before the detector decides on a tap.
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        // Every event goes to the detector so it can time long presses, but only a tap up over an
        // item counts as a click.
        if (gestureDetector.onTouchEvent(e) && child != null) {
            int position = recyclerView.getChildAdapterPosition(child);
            if (position != RecyclerView.NO_POSITION) {
                listener.onItemClick(child, position);
            }
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
