/*
 * Attached to a RecyclerView as an item touch listener, it feeds every intercepted touch into one
 * GestureDetectorCompat. The detector's tap and long-press callbacks map the touch point back to
 * an item view and its ViewHolder, then call the subclass's onItemClick or onItemLongClick. The
 * search uses the RecyclerView passed to the constructor, not the rv argument, so the listener
 * belongs on that same view.
 */
package com.rallevel.knowledge.widget;

import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * RecyclerView 条目点击/长按：按手势找到触点下的条目，把它的 ViewHolder 交给子类
 */
public abstract class OnRecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    private final RecyclerView recyclerView;
    private final GestureDetectorCompat gestureDetector;

    public OnRecyclerItemClickListener(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // Uses an inner listener class so the detector's callbacks can reach recyclerView and the
        // abstract item callbacks.
        this.gestureDetector = new GestureDetectorCompat(recyclerView.getContext(), new ItemGestureListener());
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // Never consumes the touch, so scrolling and the item's own click listeners still work.
        gestureDetector.onTouchEvent(e);
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        gestureDetector.onTouchEvent(e);
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    public abstract void onItemClick(RecyclerView.ViewHolder viewHolder);

    public abstract void onItemLongClick(RecyclerView.ViewHolder viewHolder);

    private class ItemGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            RecyclerView.ViewHolder viewHolder = findViewHolder(e);
            if (viewHolder != null) {
                onItemClick(viewHolder);
                return true;
            }
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            RecyclerView.ViewHolder viewHolder = findViewHolder(e);
            if (viewHolder != null) {
                onItemLongClick(viewHolder);
            }
        }

        /**
         * Null when the touch is between items or the item has no adapter position (being removed).
         */
        private RecyclerView.ViewHolder findViewHolder(MotionEvent e) {
            // The event's coordinates are relative to the RecyclerView that received it, which is
            // what findChildViewUnder expects.
            View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
            if (child == null) {
                return null;
            }
            RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(child);
            if (viewHolder == null || viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                return null;
            }
            return viewHolder;
        }
    }
}
