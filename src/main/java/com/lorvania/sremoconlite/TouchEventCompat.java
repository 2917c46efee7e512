/*
 * Adapts a MotionEvent to MotionEventWrapper by passing the given argument straight to the wrapped
 * event's getX(int) or getY(int) for each coordinate request.
 */
package com.lorvania.sremoconlite;

import android.view.MotionEvent;

/**
 * Compatibility Wrapper of Touch Event
 */
public class TouchEventCompat extends MotionEventWrapper
{
	protected TouchEventCompat(MotionEvent e)
	{
		super(e);
	}

	@Override
	public float getXForPointer(int pointerId)
	{
		return event.getX(pointerId);
	}

	@Override
	public float getYForPointer(int pointerId)
	{
		return event.getY(pointerId);
	}
};
