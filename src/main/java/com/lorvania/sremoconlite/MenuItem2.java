package com.lorvania.sremoconlite;

/**
 * One row of the main menu (AdBannerView): type 0 is a section header (action -1), type 1 an
 * entry whose action id is sent to the menu's ResultCallback when tapped.
 */
public class MenuItem2 {
	public int type;
	public int action;
	public String label;

	public MenuItem2(int type, int action, String label) {
		this.type = type;
		this.action = action;
		this.label = label;
	}
}
