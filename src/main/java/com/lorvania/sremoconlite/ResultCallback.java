/*
 * Callback that receives an integer result code and an untyped result object.
 */
package com.lorvania.sremoconlite;

public interface ResultCallback
{
	public abstract void onResult(int resultCode, Object resultData);
}
