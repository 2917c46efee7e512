/*
 * Presents the entries of a RemoconStore as a list of RemoconButton2 views and routes their clicks
 * to a Handler. Each getView call takes the store entry for a position and reuses or creates a
 * button. It stamps the button with that position, sizes its label text and gives it a pressed,
 * selected and default background built from three drawable resources. A tap posts message 2 with
 * the position as arg1, or message 3 when the app is not in use mode and the panel reports
 * dragging; a long press posts an empty message 0.
 */
package com.lorvania.sremoconlite;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class RemoconListAdapter extends BaseAdapter {
	private Context			context;
	public RemoconStore	model;
	public Handler			messageHandler;

	public RemoconListAdapter(Context context, RemoconStore remoconStore,
			Handler messageHandler) {
		this.context = context;
		this.model = remoconStore;
		this.messageHandler = messageHandler;
	}

	public int getCount() {
		return model.getCount();
	}

	public Object getItem(int position) {
		return model.getRemocon(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View startItemView = null;
		RemoconData remoconData = model.getRemocon(position);

		if (convertView == null) {
			startItemView = new RemoconButton2(context);
		} else {
			startItemView = convertView;
		}
		// A fresh RemoconButton is attached on every call, reused views included, so a recycled
		// view carries the index of its current position, which the click listener reads back from
		// the view when tapped.
		RemoconButton remoconButton = new RemoconButton();

		remoconButton.index = position;
		((RemoconButton2) startItemView).setRemoconBtn(remoconButton);

		String name = remoconData.cleanName();

		((RemoconButton2) startItemView).setTextSize(TypedValue.COMPLEX_UNIT_PX,
				AppUtil.scaleY(20));
		name = name.trim();
		((RemoconButton2) startItemView).setText(name);

		((RemoconButton2) startItemView).setGravity(Gravity.CENTER);
		if (name.length() > 0) {
			// shrink the text when it is wider than the button
			Paint p = ((RemoconButton2) startItemView).getPaint();
			float width = p.measureText(name);
			// The target size scales the text so its measured width would fit scaleX(100): if
			// scaleX(100) is 100 and the name measures 200, newSize is 100 * 20 / 200 = 10,
			// applied only when the measured width exceeds the scaled button width.
			int newSize = (int) (AppUtil.scaleX(100) * 20.0f / width);
			if (width > AppUtil.scaleX(remoconButton.getWidth())) {
				p.setTextSize(AppUtil.scaleY(newSize));
			}
		}

		// 스킨 적용 :: s
		Resources res = context.getResources();
		Bitmap btnNBm = BitmapFactory.decodeResource(res, R.drawable.menu_trans_n);
		Bitmap btnPBm = BitmapFactory.decodeResource(res,
				R.drawable.menu_btn_press);
		Bitmap btnSBm = BitmapFactory.decodeResource(res,
				R.drawable.menu_btn_select);

		Bitmap btnNBmRes = AppUtil.createRoundedBitmap(btnNBm, btnNBm.getWidth(),
				btnNBm.getHeight(), 0, 0);
		// The pressed and selected bitmaps are built at the normal bitmap's width and height so
		// every state of the background has the same size.
		Bitmap btnPBmRes = AppUtil.createRoundedBitmap(btnPBm, btnNBm.getWidth(),
				btnNBm.getHeight(), 0, 0);
		Bitmap btnSBmRes = AppUtil.createRoundedBitmap(btnSBm, btnNBm.getWidth(),
				btnNBm.getHeight(), 0, 0);

		btnNBm.recycle();
		btnPBm.recycle();

		BitmapDrawable dbkn = new BitmapDrawable(btnNBmRes);
		BitmapDrawable dbkp = new BitmapDrawable(btnPBmRes);
		BitmapDrawable dbks = new BitmapDrawable(btnSBmRes);

		// 스킨 적용 :: e

		StateListDrawable states = new StateListDrawable();
		// A StateListDrawable uses the first state set that matches, so the empty default set must
		// stay last or it would hide the pressed and selected images.
		states.addState(new int[] { android.R.attr.state_pressed }, dbkp);
		states.addState(new int[] { android.R.attr.state_selected }, dbks);
		states.addState(new int[] { /* default */}, dbkn);

		((RemoconButton2) startItemView).setPadding(0, 0, 0, 0);
		((RemoconButton2) startItemView).setBackgroundDrawable(states);

		((RemoconButton2) startItemView).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyRemocon.getCurrentRemocon().scrollY = MyRemocon.remoconStore
						.getScrollPosition();
				Message msg;
				if (MyRemocon.useMode) {
					MyRemocon.saving = true;
					msg = new Message();
				} else if (RemoconPanel2.instance.dragging) {
					msg = new Message();
					msg.what = 3;// 편집모드로 진입
					msg.arg1 = ((RemoconButton2) v).remoconButton.index;
					messageHandler.sendMessage(msg);
					return;
				} else {
					MyRemocon.saving = true;
					msg = new Message();
				}
				msg.what = 2;// 리모콘 버튼 실행
				msg.arg1 = ((RemoconButton2) v).remoconButton.index;
				messageHandler.sendMessage(msg);
				MyRemoconActivity.instance.vibrate2(MyRemoconActivity.keyVibrateMs);
			}
		});

		((RemoconButton2) startItemView).setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Removing any pending 0 messages first keeps at most one of them queued when long
				// presses repeat.
				messageHandler.removeMessages(0);
				messageHandler.sendEmptyMessage(0);

				if (MyRemocon.useMode == false) {
					MyRemoconActivity.instance.vibrate2(MyRemoconActivity.longPressVibrateMs);
				}

				// Returning false leaves the long press unconsumed, so the view still performs its
				// click on release and the click listener also runs.
				return false;
			}
		});

		return startItemView;
	}
}
