/*
 * Builds the screen for creating a new remote: a title strip, four icon buttons and a
 * RemoconTestView keypad placed at fixed pixel positions in an AbsoluteLayout. Speech recognition
 * started here delivers its top result to the open AssignButtonDialog through that dialog's text
 * handler. The OK button returns RESULT_OK, while the fourth button and Back return
 * RESULT_CANCELED, each after removing the keypad's overlays. While alive it sets
 * MyRemocon.makeNewActive, ConnectionManager2.searchEnabled and the static instance, and onDestroy
 * clears all three.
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
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

public class MakeNewRemoconActivity  extends Activity {
	public static MakeNewRemoconActivity instance = null;
	Button[] buttons = null;
	Context context = null;
	public RemoconTestView keypad = null;
	int rotation = 0;
	TextView titleView = null;
	String recognizedText = "";

	/**
	 * Asks for free-form speech in the device language with a prompt string, first stopping the
	 * main activity's voice recognition if it is running. Only requestType 0 launches the
	 * recognizer, under request code 50, which onActivityResult matches; other values build the
	 * intent without starting it.
	 */
	public void startVoiceRecognition(int requestType){
        String voice_cmd =  AppUtil.getStringRes(R.string.voice_rec_question);
    	Intent localIntent1 = new Intent("android.speech.action.RECOGNIZE_SPEECH");
        localIntent1.putExtra("android.speech.extra.LANGUAGE_PREFERENCE", Locale.getDefault().getLanguage().trim());
        localIntent1.putExtra("calling_package", getPackageName());
        localIntent1.putExtra("android.speech.extra.LANGUAGE_MODEL", "free_form");
        localIntent1.putExtra("android.speech.extras.SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS", 100);
        localIntent1.putExtra("android.speech.extra.LANGUAGE", Locale.getDefault().getLanguage().trim());
        localIntent1.putExtra(RecognizerIntent.EXTRA_PROMPT,voice_cmd);
    	if (MyRemocon.voiceActive)
    		MyRemoconActivity.instance.stopVoiceRecognition();
        if (requestType == 0) startActivityForResult(localIntent1, 50);
	}
	/**
	 * Message 0 highlights the title strip in magenta and 1 clears it; other codes are ignored.
	 */
	Handler handler = new Handler(){
		@Override
		@SuppressWarnings("deprecation")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			default:
				break;
			case 0:
				titleView.setBackgroundColor(Color.MAGENTA);
				break;
			case 1:
				titleView.setBackgroundColor(Color.TRANSPARENT);
				break;
			}
		}
	};
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// debugMode is cleared for every result, including cancelled or unrelated ones.
		MyRemocon.debugMode = false;
		if ((requestCode == 50) && (resultCode == RESULT_OK)) {
			ArrayList<String> localArrayList = data.getStringArrayListExtra("android.speech.extra.RESULTS");
			// Only the first, top-ranked entry of the results list is used.
			recognizedText = localArrayList.get(0);
			if (recognizedText == null|| recognizedText.length() < 1) return;
			// A result arriving after onDestroy has cleared instance is dropped.
			if (MakeNewRemoconActivity.instance == null)
				return;
			AssignButtonDialog.current.textInputHandler.sendMessage(AppUtil.createMessage(0, recognizedText, 0, 0));
		}
	}
	@Override
	public void onBackPressed() {
		// Overlays are removed before the result is set and the activity leaves, as with the
		// fourth button.
		keypad.removeOverlays();

		Intent returnIntent = new Intent();
		MakeNewRemoconActivity.this.setResult(RESULT_CANCELED,returnIntent);
		super.onBackPressed();
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ConnectionManager2.searchEnabled = true;

		if (AppUtil.isRotateType()) {
			// The original setting is kept so onDestroy can tell whether it was 0.
			rotation= Settings.System.getInt(getContentResolver(),Settings.System.ACCELEROMETER_ROTATION, 0);
			boolean autoRotate = rotation == 0;
			if (autoRotate) {
				Settings.System.getInt(getContentResolver(),Settings.System.ACCELEROMETER_ROTATION, 1);
			}
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
		}

		// pos and dim share indexes and are in pixels on a 480-wide layout: the title is 280x50 at
		// the origin, four 40x40 slots sit at x 280, 330, 380 and 430 along the top, and the
		// keypad spans the full width from y 50.
		final Point [] pos = {
				new Point(0, 0),//0-Title
				new Point(280, 0),//1-Pad
				new Point(330, 0),//2-Pad
				new Point(380, 0),//3-Pad
				new Point(0, 50),//4-Keypad
				new Point(430, 0),//5-Pad
		};

		final Point [] dim = {
				new Point(280, 50),//0-Title
				new Point(40, 40),//1-Pad
				new Point(40, 40),//2-Pad
				new Point(40, 40),//3-Pad
				new Point(480, MyRemocon.largeWidth - 50),//4-Keypad
				new Point(40, 40),//5-Pad
		};

		// buttonPos maps button i to a slot and skips slot 4, which is the keypad; for example
		// button 3 lands in slot 5 at x 430 with a 40x40 box.
		int [] buttonPos = {1,2,3,5};
		int [] buttonDrawables = {R.drawable.help_icon_n,R.drawable.video_n,R.drawable.btn_ok,R.drawable.btn_exit_n};

		context = this;
		instance = this;
		Button[] buttons = new Button[4];
		MyRemocon.makeNewActive = true;

		AbsoluteLayout rootView = new AbsoluteLayout(context);
		titleView = new TextView(context);
		titleView.setText(AppUtil.getStringRes(R.string.main_menu_list_15));

		titleView.setGravity(Gravity.CENTER);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(22));
		titleView.setTextColor(0xffEEEEEE);
		PositionLayoutParams lp = new PositionLayoutParams(dim[0].x,dim[0].y,pos[0].x,pos[0].y);
		rootView.addView(titleView, lp);

		for(int i=0;i<4;i++){
			int btnWidth = 78, btnHeight = 72;
			Bitmap original = BitmapFactory.decodeResource(getResources(), buttonDrawables[i]);
			// Both states come from the same source image at 78x72 and differ only in the 4,4
			// arguments given for the pressed one.
			Bitmap normalBitmap = AppUtil.drawLabeledBitmap(original, btnWidth  , btnHeight,0,0,0, "",Color.BLACK, 0);
			Bitmap pressedBitmap = AppUtil.drawLabeledBitmap(original,  btnWidth , btnHeight,4,4,0, "", Color.BLACK, 0);
				// The source is recycled only after both derived bitmaps have been drawn from it.
				original.recycle();
			BitmapDrawable normal = new BitmapDrawable(normalBitmap);
			BitmapDrawable pressed = new BitmapDrawable(pressedBitmap);
			StateListDrawable sld = new StateListDrawable();
			// Order matters: the first matching state wins and the empty set matches anything, so
			// pressed must be added before the default.
			sld.addState(new int[] { android.R.attr.state_pressed }, pressed);
			sld.addState(new int[] {}, normal);

			buttons[i] = new Button(context);
			buttons[i].setBackgroundDrawable(sld);
			buttons[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(20));
			// The id equals the index, so the shared click listener tells the four buttons apart
			// by it.
			buttons[i].setId(i);
			buttons[i].setTextColor(Color.BLACK);
			buttons[i].setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					int btnPos = v.getId();
					switch (btnPos){
					default:
						return;
					case 0:
						Intent i;
						String lang = Locale.getDefault().getLanguage();
						// Help opens the manual page in WebViewActivity, started from the main
						// activity, and returns without finishing this screen.
						AppUtil.commandSent = 1;
						AppUtil.retryCount = 0;

						if (lang.contains("ko")) {
							i = new Intent(MyRemoconActivity.instance, WebViewActivity.class);
						}
						else {
							i = new Intent(MyRemoconActivity.instance, WebViewActivity.class);
						}
						i.putExtra("path","https://help.example/manual/kmanual.html#a4_1_3_3_2");
						i.putExtra("title",AppUtil.getStringRes(R.string.detect_remocon_btn));
						MyRemoconActivity.instance.startActivity(i);
						return;
					case 1:
						String lang1 = Locale.getDefault().getLanguage();
						AppUtil.commandSent = 1;
						AppUtil.retryCount = 0;
						// The video link opens in whatever app handles VIEW for it; as with help,
						// this screen stays open.
						Intent localIntent6 = new Intent("android.intent.action.VIEW", Uri.parse("https://youtu.be/OeFpLMdlGGU"));
						MyRemoconActivity.instance.startActivity(localIntent6);
						return;
					case 2:
						AppUtil.commandSent = 1;
						AppUtil.retryCount = 0;
						keypad.removeOverlays();
						Intent returnIntent = new Intent();
						MakeNewRemoconActivity.this.setResult(RESULT_OK,returnIntent);
						// After setting RESULT_OK, the country and device model are logged, then
						// the switch breaks out to the finish below.
						AppUtil.logSelectContent("MakeNewRemoconActivity", Locale.getDefault().getDisplayCountry() + "-" + Build.MODEL);
						break;
					case 3:
						AppUtil.commandSent = 1;
						AppUtil.retryCount = 0;
						keypad.removeOverlays();
						Intent returnIntent1 = new Intent();
						MakeNewRemoconActivity.this.setResult(RESULT_CANCELED,returnIntent1);
						break;
					}
					// Reached only by the OK and fourth buttons; help, video and unknown ids
					// return before it.
					MakeNewRemoconActivity.this.finish();
				}
			});
			PositionLayoutParams lp1 = new PositionLayoutParams(dim[buttonPos[i]].x,dim[buttonPos[i]].y,pos[buttonPos[i]].x,pos[buttonPos[i]].y);
			rootView.addView(buttons[i], lp1);
		}


		lp = new PositionLayoutParams(dim[4].x,dim[4].y,pos[4].x,pos[4].y);
		// The static mode is taken from the caller's remocon_type extra, 0 when absent, before the
		// keypad is built.
		RemoconTestView.mode = getIntent().getIntExtra("remocon_type", 0);
		keypad = new RemoconTestView(context);
		keypad.setBackgroundColor(0xff161616);
		keypad.setPadding(0, 0, 0, 0);
		rootView.addView(keypad,lp);
		setContentView(rootView);
	}

	@Override
	protected void onDestroy() {
		// Sends message 0 to the keypad recorder's handler before the shared flags are cleared.
		keypad.recorder.messageHandler.sendEmptyMessage(0);
		MyRemocon.makeNewActive = false;
		if (rotation == 0 && AppUtil.isRotateType()) {
			Settings.System.getInt(getContentResolver(),Settings.System.ACCELEROMETER_ROTATION, 0);
		}
		// Clearing instance makes onActivityResult ignore any speech result that arrives late.
		instance = null;
		ConnectionManager2.searchEnabled = false;
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
