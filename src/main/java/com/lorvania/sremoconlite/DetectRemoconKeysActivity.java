/*
 * Shows a panel with a help label, four image buttons and a RemoconDetectLayout, and returns
 * RESULT_OK or RESULT_CANCELED to the activity that started it. The confirm button stores
 * keyDetectView.remoconData as the selected remocon through MyRemocon.setSelectedRemocon before
 * finishing, while the cancel button and back only cancel. These three paths call
 * removeOverlayViews first. onCreate sets MyRemocon.detectKeysActive and
 * ConnectionManager2.searchEnabled to true and onDestroy clears both. While searchEnabled is set,
 * BookingService's keep-alive thread sends no keep-alive.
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
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.TextView;

import java.util.Locale;

public class DetectRemoconKeysActivity extends Activity {
    static public DetectRemoconKeysActivity	instance;
	private	RemoconDetectLayout		keyDetectView;
	Button[]					buttons = null;
	Context 					context	= null;
    /**
     * Read from the system settings in onCreate only on rotate-type devices, and it stays 0
     * otherwise; onDestroy checks both conditions together.
     */
    int 						accelerometerRotation = 0;
    TextView                    helpText = null;

    // 0: highlight the help text, 1: clear its background
    Handler helpTextHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    helpText.setBackgroundColor(0xFFFF00FF);
                    break;
                case 1:
                    helpText.setBackgroundColor(Color.TRANSPARENT);
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Overlay views are removed before leaving, as the confirm and cancel buttons also do.
        keyDetectView.removeOverlayViews();
        Intent intent = new Intent();
        setResult(RESULT_CANCELED, intent);
        super.onBackPressed();
    }

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ConnectionManager2.searchEnabled = true;

        if (AppUtil.isRotateType()) {
            accelerometerRotation = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
            if (accelerometerRotation == 0) {
                Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
            }
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        }

        // hidePos and showPos are parallel arrays. Index 0 places the help text, index 4 the
        // detection layout, and indices 1, 2, 3 and 5 the four buttons through order. Each
        // PositionLayoutParams takes the showPos pair first and then the hidePos pair.
        Point[] hidePos = {
                new Point(0, 0), 
                new Point(280, 0), 
                new Point(330, 0), 
                new Point(380, 0),
                new Point(  0, 50),
                new Point(430, 0), 
        };

        Point[] showPos = {
                new Point(280,  50), 
                new Point( 40,  40), 
                new Point( 40,  40), 
                new Point( 40,  40), 
                new Point(480, MyRemocon.largeWidth - 50),
                new Point( 40,  40), 
        };
        
        // order maps each button index to a slot. Button 3, which cancels, uses slot 5 and so gets
        // show (40, 40) and hide (430, 0). Slot 4 is left for keyDetectView.
        int[] order = {1, 2, 3, 5};
        // iconsID, order and the click switch share the button index: 0 opens a help page in
        // WebViewActivity, 1 opens a link with ACTION_VIEW, 2 confirms and 3 cancels.
        int[] iconsID = {
                R.drawable.help_icon_n, 
                R.drawable.video_n,
                R.drawable.btn_ok, 
                R.drawable.btn_exit_n, 
        };
        
        context = this;
        instance = this;
        
        buttons = new Button[4];

        MyRemocon.detectKeysActive = true;

        ViewGroup panel = new AbsoluteLayout(context);
        helpText = new TextView(context);
        helpText.setText(AppUtil.getStringRes(R.string.detect_remocon_btn));
        helpText.setTextColor(0xFFFFFFFF);
        helpText.setGravity(Gravity.CENTER);
        helpText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(24));
        panel.addView(helpText, new PositionLayoutParams(showPos[0].x, showPos[0].y, hidePos[0].x, hidePos[0].y));

        for (int i = 0; i < 4; ++i) {
			
            // Both state bitmaps are drawn from the same decoded icon, which is recycled right
            // after, so it must not be used later in the loop.
            Bitmap icon = BitmapFactory.decodeResource(getResources(), iconsID[i]);
            Bitmap normal	= AppUtil.drawLabeledBitmap(icon, 78, 72, 0, 0, 0, "", Color.BLACK, 0);

            Bitmap pressed	= AppUtil.drawLabeledBitmap(icon, 78, 72, 4, 4, 0, "", Color.BLACK, 0);

			icon.recycle();
			icon = null;

            BitmapDrawable d0 = new BitmapDrawable(normal);
			BitmapDrawable d1 = new BitmapDrawable(pressed);
			StateListDrawable sld = new StateListDrawable();
			// The pressed state is added first because StateListDrawable uses the first matching
			// entry, and the empty state set matches every state.
			sld.addState(new int[] { android.R.attr.state_pressed }, d1);
			sld.addState(new int[] { }, d0);
			
			buttons[i] = new Button(context);
			buttons[i].setBackgroundDrawable(sld);
            buttons[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(20));
			// The id is the button index, and the click switch dispatches on it.
			buttons[i].setId(i);
			buttons[i].setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
                    Intent intent;
                    switch (v.getId()) {
                        case 0: {
                            String lang =  Locale.getDefault().getLanguage();
                            // Each button sets commandSent to 1 and retryCount to 0 before doing
                            // its own work.
                            AppUtil.commandSent = 1;
                            AppUtil.retryCount = 0;
                            if (lang.contains("ko")) {
                                intent = new Intent(MyRemoconActivity.instance, WebViewActivity.class);
                            } else {
                                intent = new Intent(MyRemoconActivity.instance, WebViewActivity.class);
                            }
                            intent.putExtra("path", "https://docs.example/xe/man/kmanual.html#a4_1_3_2_2");
                            intent.putExtra("title", AppUtil.getStringRes(R.string.detect_remocon_btn));
                            MyRemoconActivity.instance.startActivity(intent);
                            break;
                        }
                        case 1:
						    String lang =  Locale.getDefault().getLanguage();
                            AppUtil.commandSent = 1;
                            AppUtil.retryCount = 0;
							intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://youtu.be/CA087O53cbI"));
                            MyRemoconActivity.instance.startActivity(intent);
							break;
						case 2:
                            AppUtil.commandSent = 1;
                            AppUtil.retryCount = 0;
                            keyDetectView.removeOverlayViews();
                            //																clone to caller
                            intent = new Intent();
							// The detected key data is handed to MyRemocon before setResult, and
							// the returned intent carries no extras.
							MyRemocon.setSelectedRemocon(keyDetectView.remoconData);

							setResult(RESULT_OK, intent);

                            AppUtil.logSelectContent("DetectRemoconKeysActivity", Locale.getDefault().getDisplayCountry());
							finish();
							break;
						case 3:
                            AppUtil.commandSent = 1;
                            AppUtil.retryCount = 0;
                            keyDetectView.removeOverlayViews();
                            //																finish
							intent = new Intent();
							setResult(RESULT_CANCELED, intent);
							finish();
							break;
					}
				}
			
			});
			
			panel.addView(buttons[i], 
					new PositionLayoutParams(
							showPos[order[i]].x, 
							showPos[order[i]].y, 
							hidePos[order[i]].x, 
							hidePos[order[i]].y));
		}
		
		PositionLayoutParams pos;
		pos = new PositionLayoutParams(
            showPos[4].x, 
            showPos[4].y, 
            hidePos[4].x, 
            hidePos[4].y);
		
		
		// Added last, so it is drawn above the help text and the buttons where they overlap.
		keyDetectView = new RemoconDetectLayout(context);
		keyDetectView.setPadding(0, 0, 0, 0);
		panel.addView(keyDetectView, pos);
        
		setContentView(panel);
	}

	@Override
	protected void onDestroy() {
        // Sends message 0 to the detection layout's handler before the shared flags are cleared.
        keyDetectView.state.messageHandler.sendEmptyMessage(0);
        MyRemocon.detectKeysActive = false;
        if (accelerometerRotation == 0 && AppUtil.isRotateType()) {
            Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        }
        // Clearing this lets BookingService's keep-alive thread go back to its 30 s keep-alive
        // checks.
        ConnectionManager2.searchEnabled = false;

        super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
    }
}
