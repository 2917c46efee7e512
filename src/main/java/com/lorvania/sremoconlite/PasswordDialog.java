/*
 * Shows a dialog where the user enters an 11-character phone entry and a 4-character password and
 * submits them through ConnectionManager. onCreate builds a PasswordLayout, which places labels,
 * inputs and buttons from shared index tables. Save checks both lengths, sends command 11 and arms
 * a 7-second timeout. The handler's message 0 marks success, sends command 10 and dismisses the
 * dialog. Cancel goes through the layout's callback, which also dismisses, and the most recently
 * constructed dialog is kept in current.
 */
package com.lorvania.sremoconlite;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class PasswordDialog extends Dialog {
	/**
	 * Indexed 0 to 6 in step with labels; each entry gives the last two PositionLayoutParams
	 * arguments for the widget at that index, e.g. index 0, the first label, gets 0 and 60.
	 */
	static final Point[] buttonBounds = {
		new Point(0,60), new Point(0,180), new Point(110,180), new Point(0,235), new Point(110,235),  
		new Point(50,330), new Point(240,330)
	};
	
	/**
	 * Same 0 to 6 indexing; each entry gives the first two PositionLayoutParams arguments and, for
	 * buttons, the size passed to createRoundedBitmap, e.g. index 5 uses 150 by 45.
	 */
	static final Point[] labelBounds = {
		new Point(400,100+10+10), new Point(110,35+10), new Point(260,35+10), new Point(110,35+10), new Point(260,35+10),
		new Point(150,35+10), new Point(150,35+10)
	};
	
	/**
	 * These split the seven shared indexes between widget kinds: labels take 0, 1 and 3, inputs
	 * take 2 and 4, and buttons take 5 and 6. Every index must stay below the lengths of labels
	 * and both bounds tables.
	 */
	final static int[] labelIndexes = {0,1,3};
	final static int[] inputIndexes = {2,4};
	final static int[] buttonIndexes = {5,6};
	
	byte[] pendingBytes = null;
	PasswordLayout layout = null;
	boolean passwordSet = false;
	public boolean changeMode = false;
	public Context context;
	/**
	 * Given to RegexInputFilter on both inputs.
	 */
	final String pattern = "^[0-9]*$";
	/**
	 * Message 0 sets passwordSet first, so the timeout runnable armed by Save finds it true and
	 * stays silent. It then sends command 10 and waits before confirming and closing; other what
	 * values are ignored.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case 0:
				passwordSet = true;
				ConnectionManager.sendCommandAndWait(10, null);				
				AppUtil.showToast(AppUtil.getStringRes(R.string.password_dialog_12));
				dismiss();
				break;
			}			
		}		
	};

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Set by both constructors and never cleared, so it refers to the last dialog created, not
	 * necessarily one still showing.
	 */
	public static PasswordDialog current = null ;
	
	public PasswordDialog(Context context ) {
		super(context);
		this.context = context;
		current = this;
	}
	
	/**
	 * changeMode has to be set here, before onCreate, because PasswordLayout reads it while it is
	 * built to pick the first button's text.
	 */
	public PasswordDialog(Context context, boolean changeMode) {
		super(context);
		this.context = context;
		this.changeMode = changeMode;
		current = this;
	}
		
	
	
	/**
	 * Creates a password dialog.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Used as the Cancel action; the index it receives is ignored.
		OnIndexSelectedListener onButtonClicked = new OnIndexSelectedListener() {
			public void onIndexSelected(int valueOnDial) {			
				PasswordDialog.this.dismiss();
			}
		};
		
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		this.setContentView(this.layout = new PasswordLayout(this.getContext(), onButtonClicked));
		this.setTitle(AppUtil.getStringRes(R.string.password_dialog_11));
		// Restyles the platform title view, so this needs the dialog's default title view with
		// android.R.id.title to be present.
		TextView titleView = (TextView)findViewById(android.R.id.title);
		titleView.setTextColor(Color.rgb(0xF5,0xF5,0xF5));
		titleView.setBackgroundColor(Color.rgb(0x16,0x16,0x16));
		titleView.setGravity(Gravity.CENTER);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(22));
	}

	/**
	 * Builds the whole form in its constructor, placing each widget absolutely from the shared
	 * bounds tables and wiring Save and Cancel.
	 */
	private class PasswordLayout extends AbsoluteLayout {
		/**
		 * Indexed like the bounds tables: 0, 1 and 3 are label texts, 2 and 4 are input hints, and
		 * 5 and 6 are button texts.
		 */
		String labels [] = {
			AppUtil.getStringRes(R.string.password_dialog_04), AppUtil.getStringRes(R.string.password_dialog_05), AppUtil.getStringRes(R.string.password_dialog_06), 
			AppUtil.getStringRes(R.string.password_dialog_07), AppUtil.getStringRes(R.string.password_dialog_08), AppUtil.getStringRes(R.string.btn_save), AppUtil.getStringRes(R.string.btn_cancel)
		};
		
		/**
		 * One entry per button, indexed by button position rather than by shared index.
		 */
		int normalImageIds [] = {
			R.drawable.btn_noselector_n, R.drawable.btn_noselector_n
		};
		
		int pressedImageIds [] = {
			R.drawable.btn_noselector_p, R.drawable.btn_noselector_p
		};		
		
		TextView labelViews [] = new TextView[labelIndexes.length];		
		EditText inputViews [] = new EditText[inputIndexes.length];
		Button buttons [] = new Button[buttonIndexes.length];
		Bitmap normalSource, pressedSource, disabledSource, highlightSource;
		StateListDrawable stateList;
		Bitmap normalBitmap, pressedBitmap, disabledBitmap, highlightBitmap;
		BitmapDrawable normalDrawable, pressedDrawable, disabledDrawable, highlightDrawable;

		private Context context;
		private OnIndexSelectedListener callback;
		
		PasswordLayout(Context context, OnIndexSelectedListener l) {
			super(context);		
			this.normalSource = this.pressedSource = this.disabledSource = this.highlightSource = null;
			stateList = null;
			this.normalBitmap = this.pressedBitmap = this.disabledBitmap = this.highlightBitmap = null;
			normalDrawable = pressedDrawable = disabledDrawable = highlightDrawable = null;
			this.context = context;
			this.callback = l;	
			this.setBackgroundColor(0xFF646464);
			this.setPadding(AppUtil.scaleX( 10 ), AppUtil.scaleY( 10 ), AppUtil.scaleX( 10 ), AppUtil.scaleY( 10 ));
			
			pendingBytes = null;
			// Index 5 is the first button, and its text replaces the default in labels according
			// to changeMode.
			if (changeMode) {
				labels[buttonIndexes[0]] = AppUtil.getStringRes(R.string.password_dialog_09);
			}else{
				labels[buttonIndexes[0]] = AppUtil.getStringRes(R.string.btn_save);				
			}
				
			for (int i = 0; i < labelViews.length; i++) {
				int labelIndex = labelIndexes[i];
				this.labelViews[i] = new TextView(this.context);		
				this.labelViews[i].setText(this.labels[labelIndex]);
				this.labelViews[i].setTextColor(0xFFEEEEEE);
				this.labelViews[i].setGravity(Gravity.TOP | Gravity.LEFT);				
				this.labelViews[i].setPadding(10, 0,0, 0);
				// The first label, index 0, gets size 18 and the rest get 20.
				this.labelViews[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(i==0?18:20));
				this.addView(this.labelViews[i], new PositionLayoutParams(labelBounds[labelIndex].x, labelBounds[labelIndex].y, buttonBounds[labelIndex].x, buttonBounds[labelIndex].y));
			}
			
			for (int i = 0; i < inputViews.length; i++) {
				int labelIndex = inputIndexes[i];
				this.inputViews[i] = new EditText(this.context);
				this.inputViews[i].setGravity(Gravity.CENTER);
				this.inputViews[i].setPadding(0, 0, 0, 0);
				this.inputViews[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(20));
				this.inputViews[i].setImeOptions(EditorInfo.IME_ACTION_DONE);
				this.inputViews[i].setSingleLine();
				this.inputViews[i].setHintTextColor(0xFF616161);
				this.inputViews[i].setHint(labels[labelIndex]);
				this.inputViews[i].setTextColor(0xFF161616);
				this.inputViews[i].setBackgroundColor(0xFFFFFFFF);
				// The first input allows up to 11 characters and the second up to 4, matching the
				// exact lengths Save checks.
				if(i == 0){
					this.inputViews[i].setFilters(new InputFilter[]{new RegexInputFilter(pattern),new InputFilter.LengthFilter(11)});					
				}else{
					this.inputViews[i].setFilters(new InputFilter[]{new RegexInputFilter(pattern),new InputFilter.LengthFilter(4)});
				}
				// On the Done action this hides the soft keyboard and consumes the event; other
				// actions fall through to default handling.
				this.inputViews[i].setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {						
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
							return true;
						}

						return false;
					}
					
				});
				this.addView(this.inputViews[i], new PositionLayoutParams(labelBounds[labelIndex].x, labelBounds[labelIndex].y, buttonBounds[labelIndex].x, buttonBounds[labelIndex].y));
			}			
			
			for (int i = 0; i < buttons.length; i++) {
				int labelIndex = buttonIndexes[i];
				
				this.buttons[i] = new Button(this.context);
				this.buttons[i].setText(this.labels[labelIndex]);
				// The id equals the button's position (0 for Save, 1 for Cancel), and the click
				// listener reads it back to tell them apart.
				this.buttons[i].setId(i);
				this.buttons[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(20));
				this.buttons[i].setTextColor(Color.BLACK);
				this.buttons[i].setGravity(Gravity.CENTER);
				// A fresh StateListDrawable is made for each button; the field only keeps the
				// latest one.
				stateList = new StateListDrawable();					
				normalSource = BitmapFactory.decodeResource(this.context.getResources(), normalImageIds[i]);
				pressedSource = BitmapFactory.decodeResource(this.context.getResources(), pressedImageIds[i]);				
				// Both state images are sized from the button's labelBounds entry, e.g. 150 by 45
				// for Save.
				this.normalBitmap = AppUtil.createRoundedBitmap(normalSource, labelBounds[labelIndex].x,labelBounds[labelIndex].y,0, 0);
				this.pressedBitmap = AppUtil.createRoundedBitmap(pressedSource, labelBounds[labelIndex].x,labelBounds[labelIndex].y,0, 0);
				normalSource.recycle();
				pressedSource.recycle();
				this.normalDrawable = new BitmapDrawable(this.normalBitmap);
				this.pressedDrawable = new BitmapDrawable(this.pressedBitmap);
				// States are matched in order and the first match wins, so pressed, focused and
				// selected all show the pressed image and the empty default set must come last.
				stateList.addState(new int[] { android.R.attr.state_pressed }, this.pressedDrawable);
				stateList.addState(new int[] { android.R.attr.state_focused }, this.pressedDrawable);
				stateList.addState(new int[] { android.R.attr.state_selected }, this.pressedDrawable);
				stateList.addState(new int[] { /* default */ }, this.normalDrawable);
		        this.buttons[i].setBackgroundDrawable(stateList);	    				
				this.buttons[i].setPadding(0, 0, 0, 0);
				this.addView(this.buttons[i], new PositionLayoutParams(labelBounds[labelIndex].x, labelBounds[labelIndex].y, buttonBounds[labelIndex].x, buttonBounds[labelIndex].y));
				this.buttons[i].setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						int buttonIndex = v.getId();

						// Save button is clicked
						if (buttonIndex == 0) {
							String phone = inputViews[0].getText().toString();
							String pw = inputViews[1].getText().toString();
							// The phone entry is checked before the password. The first field that
							// fails gets a toast and focus, and nothing is sent; the phone toast
							// reuses that input's hint text.
							if(phone.length() != 11)
							{							
								Toast.makeText(context, AppUtil.getStringRes(R.string.password_dialog_06), Toast.LENGTH_LONG).show();
								inputViews[0].requestFocus();									
							}else if(pw.length() != 4){
								Toast.makeText(context, AppUtil.getStringRes(R.string.password_dialog_01), Toast.LENGTH_LONG).show();
								inputViews[1].requestFocus();
							}else{
								// The payload is the phone bytes, then the password bytes, then
								// the bytes of the literal "777", each from getBytes with the
								// default charset.
								ArrayByte array = new ArrayByte();
								array.write(phone.getBytes());
								array.write(pw.getBytes());
								array.write( "777".getBytes() );								
								ConnectionManager.sendCommandData(11, array);
								// Reset after sending, so a success from an earlier attempt cannot
								// silence this attempt's timeout.
								passwordSet = false;
								// report a timeout if no acknowledgement arrives within 7 seconds
								handler.postDelayed(new Runnable() {
									public void run() {
										if (!passwordSet){
											AppUtil.showToast(AppUtil.getStringRes(R.string.password_dialog_10));
										}
									}
								}, 7000);									
							
							}		
						} else if (buttonIndex == 1) {
							// Cancel goes through the callback supplied by onCreate, which
							// dismisses the dialog.
							callback.onIndexSelected(0);
						}

					}
				});					
			}
		}

	}
}
