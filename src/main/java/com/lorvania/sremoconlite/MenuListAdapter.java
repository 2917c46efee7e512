package com.lorvania.sremoconlite;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Adapter of the main menu list (AdBannerView). Rows come from the given one-line layout; a type 0
 * row is drawn as a section header and does nothing, a type 1 row calls
 * listener.onResult(action, null) when tapped.
 */
public class MenuListAdapter extends ArrayAdapter<MenuItem2> {
	private ResultCallback listener;

	public MenuListAdapter(Context context, int resource, ArrayList<MenuItem2> items, ResultCallback listener) {
		super(context, resource, items);
		this.listener = listener;
	}

	/**
	 * Header rows are not selectable.
	 */
	@Override
	public boolean isEnabled(int position) {
		return getItem(position).type != 0;
	}

	/**
	 * Recycled rows are fully restyled, since a header row may come back as an entry row.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView row = (TextView) super.getView(position, convertView, parent);
		final MenuItem2 item = getItem(position);

		row.setText(item.label);
		if (item.type == 0) {
			row.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(20));
			row.setTypeface(Typeface.DEFAULT_BOLD);
			row.setTextColor(0xffb0b0b0);
			row.setBackgroundColor(0xff303030);
			row.setOnClickListener(null);
			row.setClickable(false);
		} else {
			row.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(24));
			row.setTypeface(Typeface.DEFAULT);
			row.setTextColor(0xffffffff);
			row.setBackgroundColor(0xff000000);
			row.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					listener.onResult(item.action, null);
				}
			});
		}
		return row;
	}
}
