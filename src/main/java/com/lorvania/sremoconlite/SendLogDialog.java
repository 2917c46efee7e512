/*
 * Shows a dialog with a read-only text area holding AppUtil's log buffer, plus send, cancel and
 * delete buttons. onCreate builds a SendLogLayout whose shared callback just dismisses the dialog,
 * sets it as the content and styles the title. Send starts an ACTION_SEND intent through the main
 * activity, carrying device and app details with the log text, then closes the dialog. Delete
 * calls AppUtil.appendLog, reloads the buffer and counts taps, raising AppUtil.logLevel after 10
 * and after 20 taps.
 */
package com.lorvania.sremoconlite;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class SendLogDialog extends Dialog {
	
	public Context context;
	
	int index = -1;
	SendLogLayout layout = null;

	static SendLogDialog instance = null;
	
	static RemoconPicker helper = null;
	

	byte[] data = null;
	String text = null;
	long tapCount = 0;
	
	/**
	 * Each control reads both tables at the same index: 0 is the text area and 1 to 3 are the
	 * buttons. Each pair is passed to PositionLayoutParams as start x, start y, end x, end y.
	 */
	static final Point[] boundsEnd = {
		new Point(0, 0),
		new Point(10, 580),
		new Point(150, 580),
		new Point(300, 580)
	};

	static final Point[] boundsStart = {
		new Point(440, 580),
		new Point(130, 80),
		new Point(130, 80),
		new Point(130, 80)
	};
	
	/**
	 * inputs is sized from editIndices, and the code below uses inputs[0] directly, so this array
	 * needs at least one entry.
	 */
	static final int[] editIndices = {
		0
	};
	
	static final int[] buttonIndices = {
		1,2,3
	};
	
	public SendLogDialog(Context context) {
		super(context);
		this.context = context;
		instance = this;
	}
	

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Opening the dialog drops any level below 10 back to 0, so a level raised by delete taps
		// lasts only until the next dialog.
		if( AppUtil.logLevel < 10 ) AppUtil.logLevel = 0;
		
		// Every button ends by calling this, and the index passed in is ignored.
		OnIndexSelectedListener callback = new OnIndexSelectedListener() {
			
			public void onIndexSelected(int index) {
				dismiss();
			}
		};
		
		layout = new SendLogLayout(getContext(), callback) ;

		setContentView( layout );
		setTitle( AppUtil.getStringRes(R.string.main_menu_list_27));
		TextView tv = (TextView) this.findViewById(android.R.id.title);
		tv.setTextColor(0xfff5f5f5);
		tv.setBackgroundColor(0xff161616);
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(22));
	}
	
	
	private class SendLogLayout extends AbsoluteLayout {


		OnIndexSelectedListener callback = null;

		EditText[] inputs = new EditText[editIndices.length];
		private Context context;
		
		Button sendButton = null;
		Button cancelButton = null;
		Button deleteButton = null;
		
		SendLogLayout(Context context, OnIndexSelectedListener callback) {
			super( context );
			this.context = context;
			this.callback = callback;
			
			setBackgroundColor(0xFF646464);
			
			for(int i = 0; i<editIndices.length; i++) {
				
				final int idx = editIndices[i];
				inputs[i] = new EditText(this.context);
				inputs[i].setText("");
				inputs[i].setTextSize(12);
				inputs[i].setGravity(Gravity.TOP | Gravity.LEFT);
				inputs[i].setPadding(AppUtil.scaleX(10), 0, 0, 0);
				inputs[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(20));
				// The log can be read here but not edited.
				inputs[i].setFocusable(false);
				inputs[i].setClickable(false);
				
				addView(inputs[i], new PositionLayoutParams(boundsStart[idx].x, boundsStart[idx].y, boundsEnd[idx].x, boundsEnd[idx].y));
			}
			inputs[0].setText(AppUtil.getLogBuffer());
			
			sendButton = new Button(this.context);
			sendButton.setText(AppUtil.getStringRes(R.string.btn_send));
			addView(sendButton, new PositionLayoutParams(boundsStart[buttonIndices[0]].x, boundsStart[buttonIndices[0]].y, boundsEnd[buttonIndices[0]].x, boundsEnd[buttonIndices[0]].y));
			sendButton.setOnClickListener(new View.OnClickListener() {

				
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("plain/text");
					String str = inputs[0].getText().toString();
					intent.putExtra(Intent.EXTRA_SUBJECT, AppUtil.getStringRes(R.string.main_menu_list_27)); // 메일 제목 
					// The body puts the model, app version and SDK level before the log text and
					// appends the client_input string after it.
					intent.putExtra(Intent.EXTRA_TEXT, "\n[Model Name: "  +Build.MODEL + " ]"+"\n"+"[S/W Version: "  +AppUtil.getAppVersionName(context) + "\n"+"[SDK NUM: "  +Build.VERSION.SDK_INT + " ]"+"\n"+str +AppUtil.getStringRes(R.string.client_input)); // 메일 내용 
					intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@contact.example"});
					MyRemoconActivity.instance.startActivity(intent);
					callback.onIndexSelected(0);
					
				}
			});
			
			cancelButton = new Button(this.context);
			cancelButton.setText(getResources().getString(R.string.btn_cancel));
			addView(cancelButton, new PositionLayoutParams(boundsStart[buttonIndices[1]].x, boundsStart[buttonIndices[1]].y, boundsEnd[buttonIndices[1]].x, boundsEnd[buttonIndices[1]].y));
			cancelButton.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					
					callback.onIndexSelected(0);
					
				}
			});
			
			deleteButton = new Button(this.context);
			deleteButton.setText(getResources().getString(R.string.btn_delete));
			addView(deleteButton, new PositionLayoutParams(boundsStart[buttonIndices[2]].x, boundsStart[buttonIndices[2]].y, boundsEnd[buttonIndices[2]].x, boundsEnd[buttonIndices[2]].y));
			deleteButton.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					
					AppUtil.appendLog(5, "",true);
					inputs[0].setText(AppUtil.getLogBuffer());
					
		            // tapCount starts at zero for each new dialog. The 10th tap sets level 3, and
		            // the 20th and later taps set 5.
		            tapCount++;
		            
		            // repeated taps raise the log level
		            if( tapCount >= 20 ) AppUtil.logLevel = 5;
		            else if( tapCount >= 10 ) AppUtil.logLevel = 3;
				}
			});
		}	
	}
}
