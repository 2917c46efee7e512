/*
 * Callback for reporting a chosen position as an int index.
 */
package com.lorvania.sremoconlite;

public interface OnIndexSelectedListener {
	public void onIndexSelected(int index);
}
