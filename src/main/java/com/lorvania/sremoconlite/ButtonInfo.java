/*
 * Plain holder for a button's id, display name, image and checked flag, all set by the
 * constructor.
 */
package com.lorvania.sremoconlite;

import android.graphics.Bitmap;

public class ButtonInfo {
	public boolean checked;
	public int id;
	public String name;
	public Bitmap image;
	
	public ButtonInfo(int i, String n, Bitmap src, boolean c) {
		id = i;
		name = n;
		image = src;
		checked = c;
	}
}
