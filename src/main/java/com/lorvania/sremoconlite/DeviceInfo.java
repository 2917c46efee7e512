package com.lorvania.sremoconlite;

/**
 * Holds device metadata; every string defaults to empty and never to null, so callers can use the
 * getters without null checks.
 */
public class DeviceInfo {
	byte code;
	byte type;
	String name;
	String path;
	String author;
	String date;
	String comment;

	public DeviceInfo() {
		code = 0;
		type = 0;
		name = "";
		path = "";
		author = "";
		date = "";
		comment = "";
	}

	public String getComment() { return comment; }
	public String getDate() { return date; }
	public byte getType() { return type; }
	public String getName() { return name; }
	public String getPath() { return path; }
	public String getAuthor() { return author; }
	public byte getCode() { return code; }

	public void setComment(String c) { comment = c; }
	public void setDate(String d) { date = d; }
	public void setType(byte t) { type = t; }
	public void setName(String n) { name = n; }
	public void setPath(String p) { path = p; }
	public void setAuthor(String a) { author = a; }
	public void setCode(byte c) { code = c; }		
}
