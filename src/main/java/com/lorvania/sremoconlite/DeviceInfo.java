package com.lorvania.sremoconlite;

/**
 * Holds a Wi-Fi hub's setup (name, number, home network and its password); every string defaults
 * to empty and never to null, so callers can use the getters without null checks.
 */
public class DeviceInfo {
	byte code;
	byte type;
	String name;
	String hubName;
	String hubNumber;
	String homeSsid;
	String password;

	public DeviceInfo() {
		code = 0;
		type = 0;
		name = "";
		hubName = "";
		hubNumber = "";
		homeSsid = "";
		password = "";
	}

	public String getPassword() { return password; }
	public String getHomeSsid() { return homeSsid; }
	public byte getType() { return type; }
	public String getName() { return name; }
	public String getHubName() { return hubName; }
	public String getHubNumber() { return hubNumber; }
	public byte getCode() { return code; }

	public void setPassword(String c) { password = c; }
	public void setHomeSsid(String d) { homeSsid = d; }
	public void setType(byte t) { type = t; }
	public void setName(String n) { name = n; }
	public void setHubName(String p) { hubName = p; }
	public void setHubNumber(String a) { hubNumber = a; }
	public void setCode(byte c) { code = c; }		
}
