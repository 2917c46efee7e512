/*
 * Declares an abstract LinearLayout base that also listens for ButtonEditDialog results and
 * exposes a shared DEFAULT_FLAG constant of 0.
 */
package com.lorvania.sremoconlite;

import android.content.Context;
import android.widget.LinearLayout;

abstract class BaseLinearLayout extends LinearLayout implements ButtonEditDialog.ResultListener{
	public static final int DEFAULT_FLAG;
	
	static {
		DEFAULT_FLAG = 0;
	}
	
	protected BaseLinearLayout(Context context) {
		super(context);
	}
}
