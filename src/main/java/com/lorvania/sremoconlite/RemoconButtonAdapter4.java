/*
 * Adapter that shows each button of a RemoconData profile as a RemoconButton2. getView reuses or
 * creates a view and sizes its text. It builds a three-state background from the button's stored
 * image bytes, or from a default drawable when there are none. It then attaches a click listener
 * that sends a message with code 0 and the view to the handler. refreshLayout scales the profile
 * by 0.8 and lays it out again; it does not notify observers itself.
 */
package com.lorvania.sremoconlite;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class RemoconButtonAdapter4 extends BaseAdapter {
	
	public RemoconData profile;
	boolean enabled = true;
	public Handler handler;
	private Context context;	
	private boolean busy = false;
	
	public RemoconButtonAdapter4(Context context, RemoconData profile, Handler handler) {
		this.profile = profile;
		this.context = context;
		this.handler = handler;
	}
	
	@Override
	public int getCount() {
		return profile.countItems();
	}

	@Override
	public Object getItem(int position) {
		return profile.getAt(position);
	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0.
		return 0;
	}			
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String label, t;
		RemoconButton2 view;
		// A recycled view is assumed to be a RemoconButton2.
		if(convertView == null) view = new RemoconButton2(context);
		else view = (RemoconButton2)convertView;
		RemoconButton button = profile.getAt(position);
		label = profile.getAt(position).getName();
		view.setTextColor(button.textColor);
		view.setRemoconBtn(button);
		
		// (int) truncates to 19, which serves both as the label strip size and as the base font
		// size.
		int bitmapSize = (int) 19.200000000000003;
		
		int options = 0;
		
		// options is only ever 0 or 2 here, so the listener below is always attached.
		if(button.extra != null && button.extra.hasData()) options = 0;
		else options = 2;
		
		try {
			Bitmap bitmap;
			byte[] bytes = button.data;
			// A stored image gets the label drawn into its bitmap; the default image gets an empty
			// label.
			if(bytes != null) {
				bitmap = AppUtil.decodeBitmap(bytes);
				t = label;
			} else {
				bitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.button_normal);
				t = "";
			}
			
			if(label.length() > 0) {
				int fontSize = bitmapSize;
				// Together the two tests mean height < 19. Such a button is raised to 19 in the
				// profile itself, and its font becomes 18.
				if(button.height - bitmapSize < bitmapSize && button.height < bitmapSize) {
					button.height = (short)bitmapSize;
					fontSize = bitmapSize - (int) 1.6;
				}
				
				view.setGravity(Gravity.CENTER);
				view.setPadding(0, 0, 0, AppUtil.scaleY(bitmapSize));
				
				Paint paint = view.getPaint();
				paint.setTextSize(AppUtil.scaleY(fontSize));
				float width = paint.measureText(label.trim());
				// This is the font size at which the text just fits the scaled width. For example,
				// fontSize 19, width 100 and text 125 give 19*100/125 = 15.2 → 15, set as 14 when
				// the text overflows.
				int size = (int)(fontSize * AppUtil.scaleX(button.getWidth()) / width);
				if(width < AppUtil.scaleX(button.getWidth())) {
					int pad = AppUtil.scaleX((int)(button.getWidth() - width)) / 2;
				} else {
					paint.setTextSize(AppUtil.scaleY(size - (int) 1.6));
				}
				
				view.setText(label);
			} else {
				view.setText("");
			}
			
			StateListDrawable stateDrawable = new StateListDrawable();
			// Normal and pressed differ only by a 4,4 offset. The third bitmap uses option 3 and
			// is shown for the selected state.
			BitmapDrawable 
				normalDrawable = new BitmapDrawable(AppUtil.drawLabeledBitmap(bitmap, button.width, button.height, 0, 0, bitmapSize, t, button.textColor, options)), 
				pressedDrawable = new BitmapDrawable(AppUtil.drawLabeledBitmap(bitmap, button.width, button.height, 4, 4, bitmapSize, t, button.textColor, options)),
				disabledDrawable = new BitmapDrawable(AppUtil.drawLabeledBitmap(bitmap, button.width, button.height, 0, 0, bitmapSize, t, button.textColor, 3));
			// Recycled once all three bitmaps for the states are drawn from it.
			bitmap.recycle();
			stateDrawable.addState(new int [] {android.R.attr.state_pressed}, pressedDrawable);
			stateDrawable.addState(new int [] {android.R.attr.state_focused}, pressedDrawable);
			stateDrawable.addState(new int [] {android.R.attr.state_selected}, disabledDrawable);
			stateDrawable.addState(new int [] {}, normalDrawable);				
			view.setBackgroundDrawable(stateDrawable);
		} catch(Exception ex) {
			Log.e("tag", "button background failed", ex);
			// On any failure the view keeps its text and listener but has no background.
			view.setBackgroundDrawable(null);
		}
		if(options == 0 || options == 2) {
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					RemoconButton2 btn = (RemoconButton2) v;
					Log.d("tag", "click " + btn.remoconButton.index);
					
					Message msg = new Message();
					// The receiver gets the clicked view and reads its remoconButton.
					msg.what = 0;					
					msg.obj = btn;					
					RemoconButtonAdapter4.this.handler.sendMessage(msg);
				}
				
			});  
		}  
		return view;
	}
	
	public void refreshLayout() {
		// Shrinks the profile to 0.8 of its size and recomputes the layout.
		profile.rescale(0.8);
		profile.layout();
	}
	
}
