/*
 * Supplies list rows for LabeledIcon items, each drawn as an IconTextRow showing the item's label
 * and icon, reusing a recycled row when one is given.
 */
package com.lorvania.sremoconlite;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class IconListAdapter extends BaseAdapter  {
	/**
	 * Must hold LabeledIcon objects, since getView casts each element; setItems swaps in the
	 * caller's list itself.
	 */
	private List items = new ArrayList();
	public void setItems(List items) {
		this.items = items;
	}
	private Context context;

	public IconListAdapter(Context context) {
		this.context = context;
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int arg0) {
		return items.get(arg0);
	}

	public long getItemId(int arg0) {
		return arg0;
	}

	/**
	 * A recycled view is assumed to be an IconTextRow; the scaled minimum height of 50 applies to
	 * new and reused rows alike.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		IconTextRow row = null;
		if (convertView == null) {
			row = new IconTextRow(context, (LabeledIcon)items.get(position));
		} else {
			row = (IconTextRow)convertView;
			row.setText(((LabeledIcon)items.get(position)).getLabel());
			row.setIcon(((LabeledIcon)items.get(position)).getIcon());
		}
		row.setMinimumHeight(AppUtil.scaleY(50));
		return row;
	}
}
