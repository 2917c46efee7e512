/*
 * Supplies one RemoconButton2 per entry of a RemoconData to a grid. Each getView decodes the
 * button's own image, or a default resource, and draws four state bitmaps from it. It then puts
 * them in a StateListDrawable as the view's background. Only buttons whose extra holds data get a
 * click listener; that listener posts message what 0, with arg1 set to the button index, to the
 * handler given at construction.
 */
package com.lorvania.sremoconlite;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class RemoconGridAdapter extends BaseAdapter {
	public RemoconData remocons;
	private Context context;
	public Handler handler;
	/**
	 * Re-applies the current scale and then the fixed layout to the data; it does not notify the
	 * grid itself.
	 */
	public void refresh()
	{
		remocons.rescale(remocons.scale);
		remocons.layoutFixed();
	}
	public RemoconGridAdapter(Context c, RemoconData buttons, Handler handler) {
		remocons = buttons;
		this.context = c;
		this.handler = handler;
	}

	public int getCount() {
		return remocons.countItems();
	}

	public Object getItem(int position) {
		return remocons.getAt(position);
	}

	/**
	 * Every position reports id 0.
	 */
	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		RemoconButton2 button;
		if (convertView == null) { // if it's not recycled, initialize some
									// attributes
			button = new RemoconButton2(context);
		} else {
			// Recycled views are assumed to be RemoconButton2, since this adapter only creates
			// that type.
			button = (RemoconButton2) convertView;
		}

		RemoconButton rb = remocons.getAt(position);
		String t = remocons.getAt(position).getText();
		button.setTextColor(rb.textColor);

		button.setText(t);
		button.setRemoconBtn(rb);
        Bitmap bt;
        // A button with its own image data uses it; otherwise the shared button_normal resource is
        // the base.
        if(rb.data != null)
        	bt = AppUtil.decodeBitmap(rb.data);
        else
        	bt = BitmapFactory.decodeResource(context.getResources(), R.drawable.button_normal);
        
		// only buttons carrying extra data are clickable
		boolean isEnabled = false;
		if(rb.extra != null && rb.extra.hasData()) isEnabled = true;
		// The four state bitmaps differ only in the offset pair (0,0 normal, 4,4 pressed and
		// selected, 2,2 focused); the last argument is 0 for clickable buttons and 1 otherwise.
		Bitmap bmpNormal = AppUtil.drawLabeledBitmap(bt, rb.width, rb.height, 0, 0, 6, "", rb.textColor, isEnabled?0:1);
		Bitmap bmpPressed = AppUtil.drawLabeledBitmap(bt, rb.width, rb.height, 4, 4, 6, "", rb.textColor, isEnabled?0:1);
		Bitmap bmpFocused = AppUtil.drawLabeledBitmap(bt, rb.width, rb.height, 2, 2, 6, "", rb.textColor, isEnabled?0:1);
		Bitmap bmpSelected = AppUtil.drawLabeledBitmap(bt, rb.width, rb.height, 4, 4, 6, "", rb.textColor, isEnabled?0:1);
		// The base bitmap is recycled only after all four state bitmaps have been drawn from it.
		bt.recycle();
		BitmapDrawable bmpNormal2 = new BitmapDrawable(bmpNormal);
		BitmapDrawable bmpPressed2 = new BitmapDrawable(bmpPressed);
		BitmapDrawable bmpFocused2 = new BitmapDrawable(bmpFocused);
		BitmapDrawable bmpSelected2 = new BitmapDrawable(bmpSelected);
		StateListDrawable states = new StateListDrawable();
		states.addState(new int[] { android.R.attr.state_pressed }, bmpPressed2);
		states.addState(new int[] { android.R.attr.state_focused }, bmpFocused2);
		states.addState(new int[] { android.R.attr.state_selected }, bmpSelected2);
		// The empty state set matches any state, so it must stay last to act as the default.
		states.addState(new int[] {}, bmpNormal2);

		button.setBackgroundDrawable(states);

		button.setPadding(3, 2, 3, 8);
		button.setHeight(RemoconButton.percentMax - 6);
		button.setWidth(RemoconButton.defaultWidth);

		// Non-clickable buttons get a null listener, so a recycled view never keeps a previous
		// button's listener.
		if (isEnabled)
			button.setOnClickListener(new RemoconBtnCommand());
		else
			button.setOnClickListener(null);
		return button;
	}

	private class RemoconBtnCommand implements View.OnClickListener {
		public RemoconBtnCommand() {
		}

		public void onClick(View v) {
			RemoconButton2 b = (RemoconButton2) v;
			Log.d("tag", "click " + b.remoconButton.index);
			Message msg = new Message();
			msg.what = 0;
			// The handler identifies the tapped button by arg1, its index in the data.
			msg.arg1 = b.remoconButton.index;
			handler.sendMessage(msg);
		}
	}
}
