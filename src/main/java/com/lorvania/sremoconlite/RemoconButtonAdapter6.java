/*
 * Lays out remote buttons in a row and renders each one as a button view in an adapter-backed
 * list. Each view's background is a StateListDrawable built from one base bitmap, drawn at
 * different offsets for the pressed, focused and selected states. Clicks go to the handler given
 * to the constructor as a message whose arg1 is the button's index. That index is the one
 * `layoutButtons` stored, so layout must run before clicks report useful positions.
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

import java.util.ArrayList;

public class RemoconButtonAdapter6 extends BaseAdapter {

	private Context context;

	/**
	 * Receives one message per click: `what` is 0 and `arg1` is the clicked button's index.
	 */
	public Handler handler=null;
	/**
	 * The caller's list itself, cast from `buf` without copying, so the caller's later changes
	 * show up in `getCount` and `getView`.
	 */
	public ArrayList buttons;

	int buttonHeight = 62;
	int buttonWidth = 78;
	int startY = 0;
	int startX = 0;
	int spacing = 5;
	
	/**
	 * Places button `i` at x = startX + i * (buttonWidth + spacing), because `cur_x` gains
	 * `spacing` on every pass; with the defaults, button 2 sits at 2 * 83 = 166.
	 */
	public void layoutButtons() {
		int w, cur_y, cur_x;

		w = buttonHeight;
		cur_x = startX;
		cur_y = startY;
		for(int i=0; i < buttons.size(); i++) {
			int x = cur_x + (buttonWidth * i);
			RemoconButton b = (RemoconButton) buttons.get(i);
			// Size is (int)(78 * 0.9) = 70 wide and (int)(62 * 0.9) = 55 high; the casts drop the
			// fraction.
			b.setBounds(x, cur_y, (int)((double)78*0.9) , (int)( (double)w * 0.9));
			// The click listener in `getView` reports this index.
			b.index = i;
			cur_x += spacing;
		}
	}
	
		/**
		 * `buf` must be an ArrayList of RemoconButton, or the cast fails here or later in
		 * `getView`.
		 */
		public RemoconButtonAdapter6(Context context, Object buf, Handler handler) { 
			buttons = (ArrayList) buf;
			this.context=context;
			this.handler = handler;
		} 
		@Override
		public int getCount() { 
			return buttons.size(); 
		} 
		@Override
		public Object getItem(int position) { 
			return buttons.get(position);
		} 
		@Override
		public long getItemId(int position) { 
			// Every item reports id 0.
			return 0; 
		} 
		@Override
		public View getView(int position, View row, ViewGroup parent)   {
			RemoconButton2 iv; 
			// A recycled row is cast to RemoconButton2, so the list must only ever receive views
			// made here.
			if (row == null) { 
				iv=new RemoconButton2(context); 
			} 
			else { 
				iv=(RemoconButton2)row; 
			}

			RemoconButton b = (RemoconButton) buttons.get(position);
			String text = ((RemoconButton) buttons.get(position)).getName();

			iv.setTextColor(b.textColor);
			iv.setText(text);
			iv.setRemoconBtn(b);

			// Uses the button's stored image data if present, otherwise the bundled normal-button
			// image.
			Bitmap home = null;
			if(b.data != null)
				home = AppUtil.decodeBitmap(b.data);
			else
				home = BitmapFactory.decodeResource(context.getResources(),R.drawable.button_normal);

			Bitmap home1;
			// Buttons with no stored signal pass 1 as the last argument, and those with one pass
			// 0.
			if (b.extra == null || b.extra.hasData() == false)
				home1 = AppUtil.drawLabeledBitmap(home, b.width, b.height, 0, 0, 0, "", b.textColor, 1);
			else
				home1 = AppUtil.drawLabeledBitmap(home, b.width, b.height, 0, 0, 0, "", b.textColor, 0);

			Bitmap home2;
			Bitmap home3;
			Bitmap home4;

			if (b.extra == null || b.extra.hasData() == false) {
				// All three state bitmaps come from the same base; only the x and y offsets differ
				// (4 for pressed and selected, 2 for focused).
				home2 = AppUtil.drawLabeledBitmap(home, b.width, b.height, 4, 4, 0, "", b.textColor, 1);        // pressed
				home3 = AppUtil.drawLabeledBitmap(home, b.width, b.height, 2, 2, 0, "", b.textColor, 1);    // focused
				home4 = AppUtil.drawLabeledBitmap(home, b.width, b.height, 4, 4, 0, "", b.textColor, 1);    // selected
			} else {
				home2 = AppUtil.drawLabeledBitmap(home, b.width, b.height, 4, 4, 0, "", b.textColor, 0);        // pressed
				home3 = AppUtil.drawLabeledBitmap(home, b.width, b.height, 2, 2, 0, "", b.textColor, 0);    // focused
				home4 = AppUtil.drawLabeledBitmap(home, b.width, b.height, 4, 4, 0, "", b.textColor, 0);    // selected
			}

			// Recycled only after all four derived bitmaps are drawn, because each one reads from
			// it.
			home.recycle();

			BitmapDrawable homeBtn = new BitmapDrawable(home1);
			BitmapDrawable homeBtn2 = new BitmapDrawable(home2);
			BitmapDrawable homeBtn3 = new BitmapDrawable(home3);
			BitmapDrawable homeBtn4 = new BitmapDrawable(home4);

			// States are matched in the order they are added, so the empty state set goes last as
			// the fallback; added first, it would match every state.
			StateListDrawable stateListDrawable = new StateListDrawable();
			stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, homeBtn2);
			stateListDrawable.addState(new int[]{android.R.attr.state_focused}, homeBtn3);
			stateListDrawable.addState(new int[]{android.R.attr.state_selected}, homeBtn4);
			stateListDrawable.addState(new int[]{},  homeBtn);

			iv.setBackgroundDrawable(stateListDrawable);

			iv.setHeight(RemoconButton.percentMax);
			iv.setWidth(RemoconButton.defaultWidth);

			// only buttons that carry a stored signal send a command on click
			if (b.extra != null && b.extra.hasData()) {
				// Reads the index from the view's current RemoconButton, so a recycled view
				// reports the button it was last bound to.
				iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						RemoconButton2 b = (RemoconButton2) v;
						Log.d("tag", "click " + b.remoconButton.index);
						Message m = new Message();
						m.what = 0;
						m.arg1 = b.remoconButton.index;
						handler.sendMessage(m);

					}
				});
			} else {
				// Clears any listener left over from an earlier binding of a recycled view.
				iv.setOnClickListener(null);
			}

			return iv; 
		}

}
