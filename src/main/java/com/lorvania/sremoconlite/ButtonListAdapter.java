/*
 * Builds one row view for each saved remote entry in the list. Each row is an AbsoluteLayout
 * holding a name button, an ItemStripView filled from that entry's buttons, and an exit-icon
 * button. Every user action reaches the single ResultCallback with the row position: code 0 comes
 * from the name button or from a handler message whose what is 0, and code 1 comes from the exit
 * button.
 */
package com.lorvania.sremoconlite;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ArrayAdapter;
import android.widget.Button;

import java.util.ArrayList;

public class ButtonListAdapter extends ArrayAdapter {
    Context context;
	/**
	 * Must be non-null before any row is clicked, because every click path and the handler call it
	 * without a check.
	 */
	private ResultCallback listener = null;
	private ArrayList items;
	int layoutId = 0;
	
	public ButtonListAdapter(Context context, int layoutId, ArrayList items, ResultCallback listener) {
		super(context, layoutId, items); 
		this.items = items;
		this.context = context;
		this.listener = listener;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) { 
		return createItemView(position, convertView, parent);
	}
	
	/**
	 * Created by the field initializer with the no-argument Handler constructor, so it binds to
	 * the Looper of the thread that constructs the adapter; that thread must have a Looper,
	 * normally the UI thread. A message with what 0 is reported exactly like a name-button click,
	 * with arg1 as the row position; any other what value is dropped.
	 */
	public Handler handler = new Handler(){
		@Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
				case 0:
					Integer pos = msg.arg1;
					listener.onResult(0, pos);
					break;
            }
        }
	};
	
	/**
	 * Builds a new row on every call and never reuses convertView, so each row's buttons and strip
	 * are made fresh from items.get(position).
	 */
	public View createItemView(int position, View convertView, ViewGroup parent) {
		
		// row group frame layout
		AbsoluteLayout rowLayout = new AbsoluteLayout(context);
		// 그룹이름 버튼
		Button name = new Button(context);
		// items must hold RemoconSaveData objects; anything else fails this cast.
		name.setText(((RemoconSaveData)items.get(position)).name);
		name.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(14));
		name.setTextColor(Color.BLACK);
		name.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		// The position is kept as an Integer tag so the shared click code reads the row from the
		// clicked view itself.
		name.setTag(Integer.valueOf(position));
		name.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				Integer pos = (Integer)v.getTag();
				listener.onResult(0, pos);
			}
		});
		PositionLayoutParams namePosp = new PositionLayoutParams(135, 60, 0, 0);		
		rowLayout.addView(name, namePosp);
		
		// 기계 제어 버튼 멤버 뷰 
		ItemStripView stripView = new ItemStripView(context, handler, position);
		// The strip is given this adapter's handler and the row position at construction, which
		// ties whatever it posts through the handler to this row.
		stripView.appendItems(new RemoconData(), 180, 60, R.drawable.remocon_edit_menu_bg);
		PositionLayoutParams stripScroll = new PositionLayoutParams(180, 60, 140, 0);
		rowLayout.addView(stripView, stripScroll);
		stripView.setGravity(Gravity.CENTER_VERTICAL);
		// The strip's contents come from the buttons list of the same entry whose name labels the
		// row.
		stripView.setItemList(((RemoconSaveData)items.get(position)).buttons);
		
		// 종료 아이콘 버튼 
		Button button = new Button(context);
		StateListDrawable buttonStyle = new StateListDrawable();
		Bitmap baseBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.btn_exit_n);
		Bitmap overlayBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.btn_exit_n);
		Bitmap unPressshd = AppUtil.createRoundedBitmap(baseBitmap, 50, 50, 0, 0);
		Bitmap pressshd = AppUtil.createRoundedBitmap(overlayBitmap, 50, 50, 0, 0);
		baseBitmap.recycle();
		overlayBitmap.recycle();
		Drawable buttonNormal = new BitmapDrawable(unPressshd);
		Drawable buttonPressed = new BitmapDrawable(pressshd);
		// A StateListDrawable uses the first state set that matches. Pressed, focused and selected
		// all map to the second bitmap.
		buttonStyle.addState(new int[]{android.R.attr.state_pressed}, buttonPressed);
		buttonStyle.addState(new int[]{android.R.attr.state_focused}, buttonPressed);
		buttonStyle.addState(new int[]{android.R.attr.state_selected}, buttonPressed);
		// An empty state set matches every state, so the normal drawable must be added last; added
		// earlier, it would hide the pressed and focused entries.
		buttonStyle.addState(new int[]{}, buttonNormal);
		button.setBackgroundDrawable(buttonStyle);
		button.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				Integer pos = (Integer)v.getTag();
				listener.onResult(1, pos);
			}
		});
		button.setGravity(Gravity.CENTER_VERTICAL);
		PositionLayoutParams buttonPosp = new PositionLayoutParams(40, 40, 330, 0);
		// Uses the same tagging as the name button, so the exit click reports onResult(1,
		// position) for this row.
		button.setTag(Integer.valueOf(position));
		rowLayout.addView(button, buttonPosp);
		
		// Padding goes through AppUtil.scaleX and scaleY, like the name text size, so it follows
		// the same screen scaling as the rest of the row.
		rowLayout.setPadding(AppUtil.scaleX(5), AppUtil.scaleY(5), AppUtil.scaleX(5), AppUtil.scaleY(5));
		return rowLayout;
	}
}
