/*
 * Wraps a MotionEvent and reads only its primary pointer. The create factory parses the SDK string
 * and returns the TouchEventCompat subclass on level 5 or higher, otherwise this base class.
 */
package com.lorvania.sremoconlite;

import android.os.Build;
import android.view.MotionEvent;

public class MotionEventWrapper 
{	
	protected MotionEvent event;

	public static MotionEventWrapper create(MotionEvent event) 
	{
		if (Integer.parseInt(Build.VERSION.SDK) >= 5)
			return new TouchEventCompat(event);
		else
			return new MotionEventWrapper(event);
	}
	
	public int getAction() 
	{
		return event.getAction();
	}

	public float getX() 
	{
		return event.getX();
	}

	private void checkPointerIndex(int pointerIndex)
	{
		// Indices above 0 are rejected, so the ForPointer methods here return the primary
		// pointer's coordinates.
		if (pointerIndex > 0)
			throw new IllegalArgumentException("Invalid pointer index for Donut/Cupcake");
	}

	public float getXForPointer(int pointerIndex) 
	{
		checkPointerIndex(pointerIndex);
		return getX();
	}

	public float getY() 
	{
		return event.getY();
	}

	public float getYForPointer(int pointerIndex) 
	{
		checkPointerIndex(pointerIndex);
		return getY();
	}

	protected MotionEventWrapper(MotionEvent event) 
	{
		this.event = event;
	}
}
