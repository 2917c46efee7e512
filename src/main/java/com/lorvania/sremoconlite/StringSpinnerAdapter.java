/*
 * Spinner adapter that shows a list of strings. When no recycled view is given, it inflates the
 * platform's simple spinner item or drop-down layout, and it sets the text, text size and
 * multi-line mode on every call. Text sizes are scaled through AppUtil.scaleY; setViewTextSize
 * changes only the closed view, while drop-down rows stay at 20.
 */
package com.lorvania.sremoconlite;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class StringSpinnerAdapter extends ArrayAdapter {
	private ArrayList items;
	Context context;
	private int viewTextSize = 20;
	private int dropDownTextSize = 20;
	public void setViewTextSize(int px) { viewTextSize = px; }
	public StringSpinnerAdapter(Context context, int id, ArrayList itemList) {
		super(context, id, itemList);
		items = itemList;
		this.context = context;
	}
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
		}
		TextView tv = (TextView)convertView.findViewById(android.R.id.text1);
		// Items are cast to String, so the list must hold strings; a position past the end shows
		// empty text instead of throwing.
		tv.setText(items.size() > position ? (String)items.get(position) : "");
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(dropDownTextSize));
		tv.setSingleLine(false);
		return convertView;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(android.R.layout.simple_spinner_item, parent, false);
		}
		TextView tv = (TextView)convertView.findViewById(android.R.id.text1);
		tv.setText(items.size() > position ? (String)items.get(position) : "");
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(viewTextSize));
		tv.setSingleLine(false);
		return convertView;
	}
}
