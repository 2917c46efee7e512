/*
 * Single-method callback that hands a byte array to its receiver.
 */
package com.lorvania.sremoconlite;

public interface ByteArrayCallback {
	void onBytes(byte[] bytes);
}
