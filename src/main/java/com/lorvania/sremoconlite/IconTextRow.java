/*
 * Horizontal row that shows the icon and text label of a LabeledIcon, sized with the app's X and Y
 * scale factors. setIcon and setText replace either part later without rebuilding the row.
 */
package com.lorvania.sremoconlite;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class IconTextRow extends LinearLayout
{
	private ImageView iconView;
	private TextView labelView;

	public IconTextRow(Context context, LabeledIcon labeledIcon)
	{
		super(context);
		setOrientation(HORIZONTAL);
		iconView = new ImageView(context);
		iconView.setImageDrawable(labeledIcon.getIcon());
		iconView.setPadding(AppUtil.scaleX(2), AppUtil.scaleY(2),
				AppUtil.scaleX(2), AppUtil.scaleY(2));
		// The icon cell is 40 by 30 scaled units and the label is also 30 units high, so both sit
		// centered on one line.
		addView(iconView, new LinearLayout.LayoutParams(AppUtil.scaleX(40), AppUtil.scaleY(30)));
		labelView = new TextView(context);
		labelView.setText(labeledIcon.getLabel());
		labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(20));
		addView(labelView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				AppUtil.scaleY(30)));
		setGravity(Gravity.CENTER_VERTICAL);
	}

	public void setIcon(Drawable icon)
	{
		iconView.setImageDrawable(icon);
	}

	public void setText(String label)
	{
		labelView.setText(label);
	}
}
