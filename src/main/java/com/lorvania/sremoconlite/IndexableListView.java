/*
 * A ListView that can host a FastScroller drawn over its rows, fed the same adapter and sized with
 * the list, using its own enable flag instead of the platform one. Touches go to the scroller
 * first and reach normal list scrolling only when it does not consume them, and a fling makes the
 * scroller appear. The scroller exists only while fast scroll is enabled, so every use of it
 * checks for null.
 */
package com.lorvania.sremoconlite;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;

public class IndexableListView 
    extends ListView {
	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		if (fastScroller != null) {
			fastScroller.setAdapter(adapter);
		}
	}

    public IndexableListView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    private boolean fastScrollEnabled = false;

    private FastScroller fastScroller = null;

    @Override
    public void draw(Canvas canvas) {
        // Drawing after super puts the scroller on top of the list rows.
        super.draw(canvas);

        if (fastScroller != null) {
            fastScroller.onDraw(canvas);
        }
    }

    @Override
    public boolean isFastScrollEnabled() {
        return fastScrollEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true takes every touch stream away from child rows, so all gestures arrive at
        // onTouchEvent below.
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (fastScroller != null) {
            fastScroller.onSizeChanged(w, h, oldw, oldh);
        }

    }

    private GestureDetector gestureDetector = null;

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When the scroller consumes the event, the list neither scrolls nor feeds the gesture
        // detector.
        if (
            (fastScroller != null) &&
            fastScroller.onTouchEvent(ev)
        ) {
            return true;
        }
        // The detector is built on the first touch that gets past the scroller and reused
        // afterwards.
        if (gestureDetector == null) {
        	gestureDetector = new GestureDetector(getContext(), 
	        	new GestureDetector.SimpleOnGestureListener() {
	        	    @Override
	        	    public boolean onFling(
	        	         MotionEvent e1, 
	        	         MotionEvent e2, 
	        	         float velocityX, 
	        	         float velocityY
	        	    ) {
	        	        // Runs only when the scroller did not take the event; with fast scroll
	        	        // disabled there is no scroller to show.
	        	        if (fastScroller != null) {
	        	            fastScroller.show();
	        	        }
	        	        return super.onFling(e1, e2, velocityX, velocityY);
	        	    }
	        	}
	        );
        }
        // The detector's result is ignored; it only watches for flings while super still performs
        // the scrolling.
        gestureDetector.onTouchEvent(ev); 
        return super.onTouchEvent(ev);
    }

    @Override
    public void setFastScrollEnabled(boolean fastScrollEnabled) {

        this.fastScrollEnabled = fastScrollEnabled;
        // Enabling again keeps the existing scroller, and disabling lets it finish its scroll
        // state before dropping it; super is not called, so the platform's own fast scroller is
        // not switched here.
        if (fastScrollEnabled) {
            if (fastScroller != null) {
                return;
            }
            fastScroller = new FastScroller(getContext(), this);

        } else { 
            if (fastScroller == null) {
                return;
            }
            fastScroller.onScrollFinished();
            fastScroller = null;
        }
    }
}
