/*
 * Fills a list of save slots; each row is an AbsoluteLayout with a wide label button and a small
 * save button. The label button sends its row position to the ItemSelectListener. The save button,
 * once storage permission is granted, proposes a timestamped file name in a dialog and saves a
 * remote: row 0 saves the remote being edited (REMOCON_HOT), and row n saves remote id n-1.
 * Without the permission it sends message 3 to the activity's permission handler. The buttons are
 * built only for a new row; each bind resets the text and the position tags that both click
 * handlers read.
 */
package com.lorvania.sremoconlite;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Calendar;

public class SaveSlotAdapter extends ArrayAdapter {
	/**
	 * The same list given to the superclass; each element is cast to CharSequence as a row label.
	 */
	private ArrayList items;
	Context context;
	int lastIndex = 0;
	/**
	 * Kept in a field because the dialog's OK handler runs later and needs the slot.
	 */
	int clickedIndex = 0; // 0: 편집 중인 리모콘(9999) 저장, 그 외: (번호-1) 리모콘 저장
	Bitmap[] normalBitmaps = null; // btn_noselector_n, save_as_n
	Bitmap[] pressedBitmaps = null; // btn_noselector_p, save_as_p
	
	/**
	 * Index 0 is the label background and index 1 the save icon. With inScaled false the resources
	 * decode at their pixel size without density scaling. The context must be set before this
	 * runs.
	 */
	void loadBitmaps() {
		int[] resIdsN = {
			R.drawable.btn_noselector_n,		
			R.drawable.save_as_n 
		};
		int[] resIdsP = {
			R.drawable.btn_noselector_p,		
			R.drawable.save_as_p
		};

		normalBitmaps = new Bitmap[2];
		pressedBitmaps = new Bitmap[2];
		BitmapFactory.Options options;
		
		for(int i = 0; i < 2; i++) {
			options = new BitmapFactory.Options();
			options.inSampleSize = 1;
			options.inScaled = false;
			normalBitmaps[i] = BitmapFactory.decodeResource(context.getResources(), resIdsN[i], options);
			pressedBitmaps[i] = BitmapFactory.decodeResource(context.getResources(), resIdsP[i], options);
		}
		
	}

	public View createView(int position, View convertView, ViewGroup parent) {
			AbsoluteLayout layout;
			if (convertView == null) {
				layout = new AbsoluteLayout(context);
				Button button = new Button(context);
				Bitmap n, p;
				StateListDrawable bg = new StateListDrawable();
				n = getNormalBitmap(0);
				p = getPressedBitmap(0);
				BitmapDrawable stretchedN = new BitmapDrawable(n);
				BitmapDrawable stretchedP = new BitmapDrawable(p);
				// The pressed entry goes first because StateListDrawable takes the first matching
				// entry, and the empty state set matches every state.
				bg.addState(new int[]{android.R.attr.state_pressed}, stretchedP);
				bg.addState(new int[]{}, stretchedN);
				
				button.setBackgroundDrawable(bg);
				button.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The tag is reset on every bind, so a recycled row reports its current
						// position.
						int pos = (Integer)v.getTag();
						listener.onItemSelected(pos);
					}
				});
				
				layout.addView(button, new PositionLayoutParams(350, 60, 0, 0));
				
				button = new Button(context);
				bg = new StateListDrawable();
				n = getNormalBitmap(1);
				p = getPressedBitmap(1);
				stretchedN = new BitmapDrawable(n);
				stretchedP = new BitmapDrawable(p);
				bg.addState(new int[]{android.R.attr.state_pressed}, stretchedP);
				bg.addState(new int[]{}, stretchedN);
				
				button.setBackgroundDrawable(bg);
				button.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if ( AppUtil.isStoragePermissionGranted(MyRemoconActivity.instance)==false) {
							MyRemoconActivity.instance.permissionHandler.sendEmptyMessage(3);							
						}
						else {
							clickedIndex = (Integer)v.getTag();
							AlertDialog.Builder builder;
							if(clickedIndex == 0) {
								// 편집 중인 리모콘(9999) 저장
								String r = MyRemocon.getRemoconById(RemoconPanel2.REMOCON_HOT).cleanName().trim();
								Calendar c = Calendar.getInstance( );
								String filename = null;
								// Month gets +1 because Calendar.MONTH counts from zero. The name
								// is the remote's trimmed clean name, or "Mm" when that is empty,
								// then two-digit year, month and day, an underscore, hour, minute,
								// second and ".myk".
								if(r==null || r.length()==0)
									filename = String.format("Mm%02d%02d%02d_%02d%02d%02d.myk", c.get(Calendar.YEAR)%100, c.get(Calendar.MONTH)+1, c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
								else
									filename = String.format("%s%02d%02d%02d_%02d%02d%02d.myk", r, c.get(Calendar.YEAR)%100, c.get(Calendar.MONTH)+1, c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
								final LinearLayout popupView = (LinearLayout) View.inflate(getContext(), R.layout.popup_layout, null);
								EditText editView = (EditText)popupView.findViewById(R.id.dirname);
								editView.setText(filename);
								builder = new AlertDialog.Builder(getContext())
								.setTitle(context.getString(R.string.input_file_name))
								.setView(popupView)
								.setPositiveButton(context.getString(R.string.btn_ok),  new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											EditText editView = (EditText)popupView.findViewById(R.id.dirname);
											String filename = editView.getText().toString();
											// An empty name saves nothing, though the dialog still
											// closes.
											if(filename.length() > 0)
												MyRemocon.saveRemoconItem(filename, RemoconPanel2.REMOCON_HOT);
										}
								})
								.setNegativeButton(context.getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											
										}
									
								});
							} else {
								// 선택한 번호의 리모콘 저장
								String r = MyRemocon.getRemoconById(clickedIndex-1).cleanName().trim();
								Calendar c = Calendar.getInstance( );
								String filename = null;
								if(r==null || r.length()==0)
									filename = String.format("Mm%02d%02d%02d_%02d%02d%02d.myk", c.get(Calendar.YEAR)%100, c.get(Calendar.MONTH)+1, c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
								else
									filename = String.format("%s%02d%02d%02d_%02d%02d%02d.myk", r, c.get(Calendar.YEAR)%100, c.get(Calendar.MONTH)+1, c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
								final LinearLayout popupView = (LinearLayout) View.inflate(getContext(), R.layout.popup_layout, null);
								EditText editView = (EditText)popupView.findViewById(R.id.dirname);
								editView.setText(filename);
								builder = new AlertDialog.Builder(getContext())
								.setTitle(context.getString(R.string.input_file_name))
								.setView(popupView)
								.setPositiveButton(context.getString(R.string.btn_ok),  new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											EditText editView = (EditText)popupView.findViewById(R.id.dirname);
											String filename = editView.getText().toString();
											if(filename.length() > 0)
												MyRemocon.saveRemoconItem(filename, clickedIndex-1);
										}
								})
								.setNegativeButton(context.getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											
										}
									
								});
							}
							builder.show();
						} // end button click handler
					}
				});
				layout.addView(button, new PositionLayoutParams(50, 50, 365, 5));
			} else {
				layout = (AbsoluteLayout) convertView;
			}
			// Child 0 is the label and child 1 the save button, in the order they were added.
			Button button = (Button)layout.getChildAt(0);
			button.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			button.setText((CharSequence) items.get(position));
			button.setTag(position);
			button.setTextColor(0xff161616);
			button.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(20));
			button = (Button)layout.getChildAt(1);
			button.setTag(position);
			layout.setPadding(AppUtil.scaleX(0), AppUtil.scaleY(5), AppUtil.scaleX(0), AppUtil.scaleY(5));

			return (layout);
	}
	
	Bitmap getNormalBitmap(int index) {
		return this.normalBitmaps[index];
	}
	
	Bitmap getPressedBitmap(int index) {
		return this.pressedBitmaps[index];
	}

	private RemoconListDialog.ItemSelectListener listener;

	/**
	 * The context must be stored before loadBitmaps, which decodes through it; the bitmaps are
	 * then shared by every row.
	 */
	public SaveSlotAdapter(Context context, int textviewid, ArrayList list, RemoconListDialog.ItemSelectListener itemSelectListener) {
		super(context, textviewid, list);
		items = list;
		this.context = context;
		this.listener = itemSelectListener;
		loadBitmaps();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return createView(position, convertView, parent);
	}
}
