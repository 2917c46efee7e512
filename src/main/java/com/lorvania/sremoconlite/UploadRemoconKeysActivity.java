/*
 * Builds the upload screen in code with absolute positions: a title text, three icon buttons along
 * the top and an UploadLayout below them, which posts its upload progress to titleHandler.
 * browseHandler opens FileBrowserActivity with request code 0 or 1. onActivityResult then hands
 * the chosen file to SourceListView or PageGridView, depending on that code. The static instance
 * is set in onCreate and serves as the intents' context. onBackPressed and onDestroy clear it, and
 * onDestroy also stops the page grid's upload worker.
 */
package com.lorvania.sremoconlite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.TextView;

/**
 * Hosts the upload screen: a title bar, three icon buttons and an UploadLayout that reports upload
 * progress back through titleHandler.
 */
public class UploadRemoconKeysActivity extends Activity {
	/**
	 * Indexed by position i, which is also each button's view id; the click listener acts only on
	 * id 2, the exit icon.
	 */
	Button [] buttons = new Button[3];
	Context context = null;

	public UploadLayout titleBar = null;

	/**
	 * Read in onCreate only on rotate-type devices, from the system accelerometer-rotation setting
	 * with 0 as the default; onDestroy acts only when it is still 0.
	 */
	int savedRotation = 0;

	/**
	 * Set in onCreate and cleared on back press and in onDestroy, so it is null whenever the
	 * screen is not live.
	 */
	public static UploadRemoconKeysActivity instance = null;
	TextView titleText = null;

	//Handler for Activity titlebar
	Handler titleHandler = new Handler() {
		// Runs on the main thread. Case 0 shows progress with arg1 as the percent and arg2 in
		// parentheses on a magenta background; for example arg1 45 and arg2 7 give "title -
		// 45%(7)". Case 1 shows the same text with a fail suffix, and case 10 restores the plain
		// title on a transparent background.
		@Override
		public void handleMessage(Message msg) {
			int progress = 0;
			switch (msg.what) {
			case 0:
				titleText.setBackgroundColor(0xFFFF00FF);
				progress = msg.arg1;
				titleText.setText(AppUtil.getStringRes(R.string.upload_remocon_title) + " - " + progress + "%(" + msg.arg2 + ")");
				// At 100 the plain title comes back a second later.
				if (progress == 100) {
					// Message 10 goes back to this same handler, so the reset also runs on the
					// main thread.
					sendEmptyMessageDelayed(10, 1000);
				}
				break;
			case 10:
				titleText.setBackgroundColor(Color.TRANSPARENT);
				titleText.setText(AppUtil.getStringRes(R.string.upload_remocon_title));
				break;
			case 1:
				titleText.setBackgroundColor(0xFFFF00FF);
				progress = msg.arg1;
				titleText.setText(AppUtil.getStringRes(R.string.upload_remocon_title) + " - " + progress + "%(" + msg.arg2 + ")- Fail !!");
				// arg2 is logged as the failing button number.
				Log.e("value", "** Fail btn no ["+msg.arg2+"]");
				break;
			}
		}
	};

	/**
	 * Request 0 comes from browseHandler case 0 and loads a remocon file into the source list
	 * page. Request 1 comes from case 1 and reads a file into the page grid. A cancel or an empty
	 * "filepath" changes nothing, and any exception, including null data, is caught and printed.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cleared on every result, before the request code is checked.
		MyRemocon.debugMode = false;
		try {
			switch (requestCode) {
			case 0: {
				if (resultCode != RESULT_CANCELED) {
					String filename = data.getStringExtra("filepath");
					if (filename.length() > 0) {
						RemoconData remoteData = MyRemocon.loadRemoconFromFile(filename);
						if (SourceListView.current != null) {
							SourceListView.current.switchPage(remoteData);
						}
					}
				}
				break;
			}
			case 1: {
				if (resultCode == RESULT_CANCELED) {
					return;
				}
				String filename = data.getStringExtra("filepath");
				if (filename.length() > 0) {
					RemoconData remoteData = MyRemocon.readRemocon(filename);
					if (PageGridView.current != null) {
						PageGridView.current.setRemoteData(remoteData);
					}
				}
			}
			default:
				break;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		// The caller gets CANCELED with an empty intent; instance is cleared before the activity
		// is torn down.
		setResult(RESULT_CANCELED, new Intent());
		instance = null;
		super.onBackPressed();
	}

	/**
	 * Case 0 browses the remocon storage directory with request code 0, and case 1 browses the
	 * send directory with request code 1. The code ties each browse to its branch in
	 * onActivityResult.
	 */
	public Handler browseHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: {
				Intent intent = new Intent(UploadRemoconKeysActivity.instance, FileBrowserActivity.class);
				intent.putExtra("path", MyRemocon.getRemoconStorageDir());
				intent.putExtra("EndingType", 5);
				startActivityForResult(intent, 0);
				break;
			}
			case 1: {
				Intent intent = new Intent(UploadRemoconKeysActivity.instance, FileBrowserActivity.class);
				intent.putExtra("path", MyRemocon.getSendDir());
				intent.putExtra("EndingType", 8);
				startActivityForResult(intent, 1);
				break;
			}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Zeroed before the layout tables below read it. Row 4 therefore gets the full largeWidth
		// height and row 5 gets zero height.
		AppUtil.defaultTimeout = 0;
		if(AppUtil.isRotateType()) {
			savedRotation = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
			if(savedRotation==0)
			{
				Settings.System.getInt(getContentResolver(),  
				Settings.System.ACCELEROMETER_ROTATION,  
				1);
			}
			// Rotate-type devices are locked to reverse portrait for this screen.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
		}
		final int buttonLeft = 0;
		final int buttonRight = 480;
		final int buttonWidth = 55;
		final int buttonHeight = 50;
		final int leftWidth = 50;
		final int centerWidth = 300;
		final int rightWidth = 60;

		final int titleTop = 0;

		// Top-left corners, one row per element; sizeArray holds the matching width and height.
		// For example, row 2 sits at x = 0 + 2*55 = 110 and is 300 wide, ending at 410. Row 3
		// starts at 420 and is 60 wide, so it ends at 480, the same value as buttonRight.
		Point []leftTop = {
				new Point(0, titleTop),
				new Point(buttonLeft + buttonWidth, titleTop),
				new Point(buttonLeft + 2*buttonWidth, titleTop),
				new Point(420, titleTop),

				new Point(0, titleTop + buttonHeight),
				new Point(0, titleTop + MyRemocon.largeWidth + buttonHeight - AppUtil.defaultTimeout),
		};
		Point []sizeArray = {
				new Point(leftWidth, buttonHeight),
				new Point(leftWidth, buttonHeight),
				new Point(centerWidth, buttonHeight),
				new Point(rightWidth, buttonHeight),

				new Point(buttonRight, MyRemocon.largeWidth - AppUtil.defaultTimeout),
				new Point(buttonRight, AppUtil.defaultTimeout),
		};

		// These arrays pick the rows of the two tables: row 2 for the title, rows 0, 1 and 3 for
		// the buttons, and row 4 for the main area.
		int []titleElements = { 2 }; 
		int []buttonElements = { 0, 1, 3 };
		int []mainElements = { 4, 5 };

		int []buttonImages = { R.drawable.help_icon, R.drawable.video_n, R.drawable.btn_exit_n };

		context = this;
		instance = this;
		MyRemocon.editMode = false;
		AbsoluteLayout layout = new AbsoluteLayout(context);

		// Title Create
		int titleIndex = titleElements[0];

		titleText = new TextView(context);
		titleText.setText(AppUtil.getStringRes(R.string.upload_remocon_title));
		titleText.setTextColor(Color.WHITE);
		titleText.setGravity(Gravity.CENTER);
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(24));

		// PositionLayoutParams takes width, height, x, y in that order, here 300, 50, 110, 0.
		layout.addView(titleText, new PositionLayoutParams(sizeArray[titleIndex].x, sizeArray[titleIndex].y, leftTop[titleIndex].x, leftTop[titleIndex].y));

		for(int i=0; i<buttonImages.length; i++) {
			int index = buttonElements[i];
			int buttonNormalImage = buttonImages[i];
			final int pressedOffset = 4;

			// Each icon is decoded once and drawn four times at 78x72, with offsets 0, 2, 4 and 4
			// for normal, focused, pressed and selected. The source is recycled only after all
			// four copies exist.
			Bitmap sourceBitmap = BitmapFactory.decodeResource(getResources(), buttonNormalImage);
			Bitmap normalBitmap = AppUtil.drawLabeledBitmap(sourceBitmap, 78, 72, 0, 0, 0, "", Color.BLACK, 0);
			Bitmap pressedBitmap = AppUtil.drawLabeledBitmap(sourceBitmap, 78, 72, pressedOffset, pressedOffset, 0, "", Color.BLACK, 0);
			final int focusedOffset = 2;
			Bitmap focusedBitmap = AppUtil.drawLabeledBitmap(sourceBitmap, 78, 72, focusedOffset, focusedOffset, 0, "", Color.BLACK, 0);
			final int selectedOffset = 4;
			Bitmap selectedBitmap = AppUtil.drawLabeledBitmap(sourceBitmap, 78, 72, selectedOffset, selectedOffset, 0, "", Color.BLACK, 0);

			sourceBitmap.recycle();
			BitmapDrawable normalDrawable = new BitmapDrawable(normalBitmap);
			BitmapDrawable pressedDrawable = new BitmapDrawable(pressedBitmap);
			BitmapDrawable focusedDrawable = new BitmapDrawable(focusedBitmap);
			BitmapDrawable selectedDrawable = new BitmapDrawable(selectedBitmap);

			// A StateListDrawable uses the first state that matches, so the empty set must come
			// last as the fallback.
			StateListDrawable selector = new StateListDrawable(); 

			selector.addState(new int[] {android.R.attr.state_pressed}, pressedDrawable); 
			selector.addState(new int[] {android.R.attr.state_focused}, focusedDrawable); 
			selector.addState(new int[] {android.R.attr.state_selected}, selectedDrawable); 
			selector.addState(new int[] {}, normalDrawable);

			buttons[i] = new Button(context);
			buttons[i].setBackgroundDrawable(selector);
			buttons[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(20));
			// The id equals the loop index, so it names the array position (0 help, 1 video, 2
			// exit) rather than the table row.
			buttons[i].setId(i);
			buttons[i].setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Only id 2 finishes the activity, with RESULT_CANCELED; the help and video
					// buttons have no action in this listener.
					int id = Integer.valueOf(arg0.getId());
					switch(id) {
					case 2:
						Intent intent1 = new Intent();
						setResult(RESULT_CANCELED, intent1);
						finish();
						break;
					default:
						break;
					}
				}
			});
			layout.addView(buttons[i], new PositionLayoutParams(sizeArray[index].x, sizeArray[index].y, leftTop[index].x, leftTop[index].y));
		}

		int mainIndex = mainElements[0];
		// Row 4 puts the UploadLayout at (0,50), 480 wide and largeWidth tall, just under the
		// button strip.
		PositionLayoutParams mainLayout= new PositionLayoutParams(sizeArray[mainIndex].x, sizeArray[mainIndex].y, leftTop[mainIndex].x, leftTop[mainIndex].y);
		titleBar = new UploadLayout(context);
		titleBar.setBackgroundColor(0xFFF8F8F8);
		// This gives UploadLayout the handler it uses to post progress messages 0, 1 and 10 to the
		// title.
		titleBar.setActivityTitleHandler(titleHandler);
		titleBar.setPadding(0, 0, 0, 0);
		layout.addView(titleBar, mainLayout);
		setContentView(layout);
	}

	@Override
	protected void onDestroy() {
		if(savedRotation == 0 && AppUtil.isRotateType()) {
			Settings.System.getInt(getContentResolver(),  
			Settings.System.ACCELEROMETER_ROTATION,  
			0);
		}
		instance = null;
		// the page grid's upload worker sleeps until woken: let it end with the screen
		if (titleBar != null && titleBar.pageGrid.worker != null) {
			// Cleared before the interrupt, so the flag is already false when the worker wakes.
			PageGridView.workerRunning = false;
			titleBar.pageGrid.worker.interrupt();
		}
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
