/*
 * Maps integer message codes to user-facing strings loaded from app resources. getInstance creates
 * the single instance on first use, and its constructor fills the shared static map. getInstance
 * must therefore run before getMessage, which otherwise reads a null map.
 */
package com.lorvania.sremoconlite;

import java.util.HashMap;
import java.util.Map;

public class MessageTable
{
	public static int CODE_EMPTY = 1000;
	public static int CODE_FOUND = 5001;
	public static int CODE_NOT_FOUND = 5002;
	public static int CODE_SEARCHING = 5003;

	public static int CODE_WIFI_25 = 5012;
	public static int CODE_WIFI_27 = 5013;

	public static int CODE_REG_SEARCH = 5100;
	
	public static int CODE_ANIMESSAGE = 6000;
	
	static Map messages;
	static MessageTable instance = null;
	
    @SuppressWarnings("unchecked")
	MessageTable()
	{
		messages = new HashMap();
		messages.put(CODE_ANIMESSAGE, AppUtil.getStringRes(R.string.comment_animessage1)); 
		messages.put(CODE_FOUND, AppUtil.getStringRes(R.string.device_found)); 
		messages.put(CODE_NOT_FOUND, AppUtil.getStringRes(R.string.device_not_found)); 
		messages.put(CODE_SEARCHING, AppUtil.getStringRes(R.string.device_search)); 
		messages.put(CODE_WIFI_25, AppUtil.getStringRes(R.string.comment_wifiremocon25)); 
		messages.put(CODE_REG_SEARCH, AppUtil.getStringRes(R.string.device_reg_search)); 
		messages.put(CODE_WIFI_27, AppUtil.getStringRes(R.string.comment_wifiremocon27)); 

		messages.put(CODE_EMPTY, ""); 
	}
	
	/**
	 * An unknown code returns an empty string, the same as CODE_EMPTY, so callers cannot tell the
	 * two apart.
	 */
	public static String getMessage(int code)
	{
		if (messages.containsKey(code))
			return (String) messages.get(code);
		else return "";
	}
	
	public static  MessageTable getInstance()
	{
		if (instance == null)
			instance = new MessageTable();
		return instance;
	}
}
