/*
 * Abstract dialog base that holds fixed layout tables. primaryPoints and secondaryPoints each hold
 * 11 points, and the five index groups together name each index from 0 to 10 exactly once.
 */
package com.lorvania.sremoconlite;

import android.app.Dialog;
import android.graphics.Point;

public abstract class PointLayoutDialog extends Dialog implements RemoconPicker.BitmapCallback
{
	final static Point[] primaryPoints = 
	{
		new Point(0, 0),
		new Point(0, 140),
		new Point(100, 140),
		new Point(0, 200),
		new Point(100, 200),
		new Point(0, 260),
		new Point(100, 260),
		new Point(100, 320),
		new Point(100, 380),
		new Point(40, 580),
		new Point(200, 580)
		
	};
	
	final static Point[] secondaryPoints = 
	{
		new Point(400, 140),
		new Point(100, 60),
		new Point(260, 60),
		new Point(100, 60),
		new Point(260, 60),
		new Point(100, 60),
		new Point(260, 60),
		new Point(260, 60),
		new Point(260, 200),
		new Point(160, 80),
		new Point(160, 80)
	};
	
	final static int indexGroupA[] = {0,1,3,5};
	final static int indexGroupB[] = {4,6};
	final static int indexGroupC[] = {7,9,10};
	final static int indexGroupD[] = {2};
	final static int indexGroupE[] = {8};
	
	/**
	 * A single picker reference shared by all instances, starting as null.
	 */
	static RemoconPicker activeImageDialog = null;

	protected PointLayoutDialog() 
	{
		super(null);
	}	
}
