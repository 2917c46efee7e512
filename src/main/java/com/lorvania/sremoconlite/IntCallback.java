/*
 * Single-method callback interface that hands an integer code to its implementer.
 */
package com.lorvania.sremoconlite;

public interface IntCallback {
	public void onCode(int code);
}
