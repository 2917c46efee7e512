/*
 * A PopupWindow built from a given content view, with anchorContext starting as null.
 */
package com.lorvania.sremoconlite;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

public class PopupMenu extends PopupWindow
{
	Context anchorContext = null;
	
	public PopupMenu(View contentView)
	{
		super(contentView);
	}

}
