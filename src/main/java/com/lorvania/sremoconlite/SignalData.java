/*
 * Mutable holder pairing a one-byte code with a byte-array payload; set replaces both.
 */
package com.lorvania.sremoconlite;

public class SignalData {
	public byte code = (byte)0;
	public byte[] data = null;
	public void set(byte code, byte[] data) {
		this.code = code;
		this.data = data;
	}
}
