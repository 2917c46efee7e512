/*
 * Shows a full-screen logo splash with a cycling Loading caption, then closes itself. For the
 * widget button action, a worker thread ticks the caption five times, asks the main activity's
 * permission handler to act, then has the handler finish; otherwise a timer finishes it after six
 * seconds. The static instance acts as a guard: each finish path clears it before finishing and
 * does nothing if it is already null.
 */
package com.lorvania.sremoconlite;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class LoadingActivity extends Activity {
	public static LoadingActivity instance = null;
	TextView messageView = null;
	FrameLayout layout = null;
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg){
			String[] messages = {"Loading .","Loading ..","Loading ..."};

			switch(msg.what){
			// With instance set, case 0 falls through into case 2 and finishes the same way.
			case 0:
				if (LoadingActivity.instance == null) break;
			case 2:
				if (LoadingActivity.instance == null) break;
				LoadingActivity.instance = null;
				AppUtil.commandSent = 1;
				AppUtil.retryCount = 0;
				LoadingActivity.this.finish();
				break;
			case 1:
				int cnt = msg.arg1;
				messageView.setTextColor(Color.WHITE);
				messageView.setBackgroundColor(Color.TRANSPARENT);
				// arg1 is the tick count, so tick 4 shows messages[4 % 3], the two-dot caption.
				messageView.setText(messages[cnt % 3]);
			}
		}
	};

	private void startLoading() {
		Intent i = getIntent();
		final String action = i.getAction();

		if (action != null && (action.equalsIgnoreCase("com.lorvania.sremoconlite.BTN_ACTION"))){
			new Thread(new Runnable() {
				public void run() {
					try {
						for(int i=0;i<5;i++){
							Thread.sleep(200);
							// Caption updates go through the handler because this runs off the
							// main thread; five ticks at 200 ms take about one second.
							handler.sendMessage(AppUtil.createMessage(1,null,i,0));
						}
					} catch (Exception localException1) {
					}
					// Any exception in the loop is swallowed, so these two messages are still
					// sent.
					MyRemoconActivity.instance.permissionHandler.sendEmptyMessage(9);
					handler.sendEmptyMessage(2);
				}
			}).start();
		}
		else{
			new Handler().postDelayed(new Runnable()
			{
				public void run()
				{
					if (LoadingActivity.instance == null) return;
					LoadingActivity.instance = null;
					AppUtil.commandSent = 1;
					AppUtil.retryCount = 0;
					LoadingActivity.this.finish();
				}
			}, 6000L);
		}
	}

	/**
	 * Left empty so Back cannot dismiss the splash.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		layout = new FrameLayout(this);
		layout.setBackgroundResource(R.drawable.start_logo);
		messageView = new TextView(this);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(300,200,Gravity.BOTTOM | Gravity.CENTER);
		layout.addView(messageView, lp);
		setContentView(layout);
		// instance must be set before startLoading, because both finish paths return early while
		// it is null.
		instance = this;

		if (AppUtil.isRotateType()) {
			// autoRotate is true when the system rotation setting reads 0 or is missing.
			boolean autoRotate = Settings.System.getInt(getContentResolver(),Settings.System.ACCELEROMETER_ROTATION, 0) == 0;
			if (autoRotate) {
				Settings.System.getInt(getContentResolver(),Settings.System.ACCELEROMETER_ROTATION, 1);
			}
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
		}
		startLoading();
	}
}
