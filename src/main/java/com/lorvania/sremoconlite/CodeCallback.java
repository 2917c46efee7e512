/*
 * Callback that receives a single integer result code.
 */
package com.lorvania.sremoconlite;

public interface CodeCallback
{
	abstract public void onResult(int code);
}
