/*
 * Shows a panel with the state of up to three schedules tracked by DragLayout: delayedActive,
 * intervalActive and timerActive. Each schedule gets a text box and a cancel button. getInstance
 * reuses one dialog, and onCreate registers the dialog being created as that instance before
 * building an AlarmInfoLayout. The layout constructor fills the dialog's shared cmt and btn
 * arrays. refresh rewrites those arrays whenever the handler receives message 0, so refresh can
 * only work once onCreate has run. Button clicks are routed by view id either to DragLayout.stop
 * or, for the timer, to clearing the temporary reservation.
 */
package com.lorvania.sremoconlite;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

public class AlarmInfoDialog extends Dialog{
	public Context context=null;
	AlarmInfoLayout layout=null;
	boolean visible = false;
	/**
	 * Three text boxes created by AlarmInfoLayout. refresh fills them from index 0 upward, so
	 * which state a box shows depends on which states are currently active.
	 */
	TextView cmt[]=null;
	/**
	 * Five buttons in sn order. Index 0 is the icon and index 1 closes the dialog. Indexes 2 to 4
	 * are cancel buttons whose ids refresh reassigns to match the text shown beside them.
	 */
	Button btn[]=null;
 
	public AlarmInfoDialog(Context context) {
		super(context);
		this.context = context;
	}
	/**
	 * Message 0 requests a refresh. The message is ignored until onCreate has built the layout,
	 * and any other what value does nothing.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (layout != null) {
					layout.refresh();
				}
				break;
			}
		}
	};

	public void onBackPressed() {
		dismiss();
		super.onBackPressed();
	}
    static AlarmInfoDialog instance=null;
    public static void clearInstance() {
    	instance = null;
    }
    /**
     * Creates the shared dialog lazily. While an instance exists, the context passed to later
     * calls is ignored; clearInstance lets the next call build a new dialog.
     */
    public static AlarmInfoDialog getInstance(Context context) {
        if(instance == null)
        	instance = new AlarmInfoDialog(context);
        return instance;
    }
    
	private class AlarmInfoLayout extends AbsoluteLayout {
		/**
		 * p holds positions and s holds sizes, both indexed by the same slot number as text. Slots
		 * 2, 4 and 6 are the text boxes, slots 3, 5 and 7 the cancel buttons next to them, and
		 * slots 0 and 1 the icon and close buttons.
		 */
		final Point[] p = { new Point(0,0), new Point(360,0), new Point(  0,100), new Point(330,100), new Point(  0,260), new Point(330,260), new Point(  0,420), new Point(330,420) };
		final Point[] s = { new Point(50,50), new Point(50,50), new Point(320, 150), new Point( 80,150), new Point(320,150), new Point( 80,150), new Point(320,150), new Point( 80,150)};
		final String[]text={ "",  "", "", AppUtil.getStringRes(R.string.booling_service_item12), "", AppUtil.getStringRes(R.string.booling_service_item12), "", AppUtil.getStringRes(R.string.booling_service_item12) };
		/**
		 * Normal (n) and pressed (p_) drawables are indexed by button position in sn, not by slot
		 * number.
		 */
		int[] n={R.drawable.help_icon_n, R.drawable.btn_exit_n,  R.drawable.btn_noselector_n, R.drawable.btn_noselector_n, R.drawable.btn_noselector_n}; 
		int[] p_ = {R.drawable.help_icon_p, R.drawable.btn_exit_p, R.drawable.btn_noselector_p, R.drawable.btn_noselector_p, R.drawable.btn_noselector_p};
		/**
		 * cmt[i] is built from slot sc[i], and btn[i] from slot sn[i].
		 */
		final int[] sc = { 2, 4, 6 };
		final int[] sn = { 0, 1, 3, 5, 7 };
		
		Bitmap bmpSnd = null;
		Bitmap bmpSnp = null;
		Bitmap bmpPooln = null;
		Bitmap bmpPoolp = null;
		StateListDrawable imgBtnSelector = null;
		Bitmap normal = null;
		Bitmap pressed = null;
		Bitmap rn = null;
		Bitmap rp = null;
		BitmapDrawable drawableNormal = null;
		BitmapDrawable drawablePressed = null;
		BitmapDrawable poolNDrawable = null;
		BitmapDrawable poolPDrawable = null;

		private Context context = null;

		/**
		 * Builds one text per active state and shows only as many boxes and buttons as there are
		 * active states. When isTimedActive() is false it dismisses the dialog, but still updates
		 * the views afterwards.
		 */
		public void refresh() {
			if (!DragLayout.isTimedActive()) {
				AlarmInfoDialog.this.dismiss();
			}
			String[] str = new String[] { new String(), new String(),	new String() };
			if (DragLayout.delayedActive) {
				str[0] = AppUtil.getStringRes(R.string.booling_service_item03) + "\n";
				// Time left is the configured delay minus the time elapsed since the start. Under
				// a minute it is shown in whole seconds, otherwise in truncated minutes: 45000 ms
				// gives 45 seconds, 119000 ms gives 1 minute.
				long remain = DragLayout.getInstance().delayMillis	- (System.currentTimeMillis() - DragLayout.getInstance().startedAtMillis);
				str[0] += AppUtil.getStringRes(R.string.booling_service_item04)	+ AppUtil.getDateTimeString() + ")\n";
				if (remain < 60L * 1000L) {
					str[0] += AppUtil.getStringRes(R.string.booling_service_item05) + remain / 1000L + " "	+ AppUtil.getStringRes(R.string.second) + "\n";
				} else {
					str[0] += AppUtil.getStringRes(R.string.booling_service_item05) + remain / 60000L + " "	+ AppUtil.getStringRes(R.string.minute) + "\n";
				}
			}
			if (DragLayout.intervalActive) {
				str[1] = AppUtil.getStringRes(R.string.booling_service_item06) + "\n";
				str[1] += AppUtil.getStringRes(R.string.booling_service_item07) + AppUtil.getDateTimeString() + ")\n";
				// Period and end values are shown in whole minutes by integer division, so 90000
				// ms reads as 1.
				str[1] += AppUtil.getStringRes(R.string.booling_service_item08)
						+ DragLayout.getInstance().remainingCount + "\n"
						+ AppUtil.getStringRes(R.string.booling_service_item09)
						+ DragLayout.getInstance().periodMillis / 60000L + " "
						+ AppUtil.getStringRes(R.string.minute) + "\n"
						+ AppUtil.getStringRes(R.string.booling_service_item10)
						+ DragLayout.getInstance().endAfterMillis / 60000L + " "
						+ AppUtil.getStringRes(R.string.minute) + "\n";
			}

			if (DragLayout.timerActive) {
				str[2] = AppUtil.getStringRes(R.string.temp_title)	+ "\n";
				Calendar calS = Calendar.getInstance();
				Calendar calSd= Calendar.getInstance();
				Date dt = calSd.getTime();

				// calSd stays at now, while calS is set to now plus remainingMillis.
				dt.setTime(dt.getTime() + DragLayout.getInstance().remainingMillis );
				calS.setTime(dt);
				
				// Subtracts day-of-month; when the target is in a later month the result is
				// negative and the current month's actual length is added.
				int diffDay = (calS.get(Calendar.DAY_OF_MONTH) - calSd
						.get(Calendar.DAY_OF_MONTH));
				// Example: today is the 30th of a 31-day month and the target is the 2nd, giving 2
				// - 30 + 31 = 3.
				if (diffDay < 0)
					diffDay = calS.get(Calendar.DAY_OF_MONTH)
							- calSd.get(Calendar.DAY_OF_MONTH) + calSd.getActualMaximum(Calendar.DAY_OF_MONTH);

				// Hour and minute are read from the target time itself, not computed as a
				// difference from now.
				int diffHour = calS.get(Calendar.HOUR_OF_DAY);
				int diffMinute = calS.get(Calendar.MINUTE);
				
				str[2] += AppUtil.getStringRes(R.string.temp_reamin) + " : "
						+ AppUtil.getDayOfMonthOffset(diffDay)
						+ AppUtil.getStringRes(R.string.day)
						+ diffHour
						+ AppUtil.getStringRes(R.string.hour1)
						+ diffMinute
						+ AppUtil.getStringRes(R.string.minute) + "\n";
				
				// dialogX and dialogY are printed between the temp_obove and temp_below labels.
				str[2] += AppUtil.getStringRes(R.string.temp_set_temp) + DragLayout.getInstance().dialogX
				
						+ AppUtil.getStringRes(R.string.temp_obove) + "/"+ DragLayout.getInstance().dialogY
						+ AppUtil.getStringRes(R.string.temp_below) + "\n";
			}

			// active entries are packed into the first slots
			int cnt = 0;
			// Each pass hides slot i. This never hides a slot shown earlier, because cnt never
			// exceeds i. The shown button gets id i + 2 so the click switch cancels the matching
			// state. Example: with only interval and timer active, slot 0 gets id 3, slot 1 gets
			// id 4, and slot 2 stays hidden.
			for (int i = 0; i < 3; i++) {
				AlarmInfoDialog.this.btn[i + 2].setVisibility(View.INVISIBLE);
				AlarmInfoDialog.this.cmt[i].setVisibility(View.INVISIBLE);

				if (str[i].length() > 0) {
					AlarmInfoDialog.this.cmt[cnt].setText(str[i]);
					AlarmInfoDialog.this.btn[cnt + 2].setId(i + 2);
					AlarmInfoDialog.this.btn[cnt + 2].setVisibility(Button.VISIBLE);
					AlarmInfoDialog.this.cmt[cnt].setVisibility(View.VISIBLE);
					cnt++;
				}
			}
		}

		/**
		 * Assigns the outer dialog's cmt and btn arrays, which refresh and the click handling rely
		 * on.
		 */
		AlarmInfoLayout(Context context) {
			super(context);
			this.context = context;
			this.setBackgroundColor(0xFF646464);
			this.setPadding(AppUtil.scaleX(10), AppUtil.scaleY(10),AppUtil.scaleX(10), AppUtil.scaleY(10));
			
			cmt = new TextView[sc.length];

			for (int i = 0; i < sc.length; i++) {
				int no = sc[i];
				cmt[i] = new TextView(this.context);
				cmt[i].setText(text[no]);
				cmt[i].setGravity(Gravity.TOP|Gravity.LEFT);
				cmt[i].setTextColor(0xFFeeeeee);
				cmt[i].setBackgroundColor(0xFF444444);
				cmt[i].setPadding(0, 0,0, 0);
				cmt[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(20));
				addView(cmt[i], new PositionLayoutParams(s[no].x, s[no].y,p[no].x, p[no].y));
			}

			btn = new Button[sn.length];
			for (int i = 0; i < sn.length; i++) {
				int no = sn[i];
				btn[i] = new Button(this.context);
			    btn[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(20));
				btn[i].setText(text[no]);
				// The initial id equals the button index, which already matches click cases 1 to 4
				// before any refresh. Id 0 falls through the switch with no effect.
				btn[i].setId(i);
				btn[i].setGravity(Gravity.CENTER);

				imgBtnSelector = new StateListDrawable();
				// Sources are decoded at resource size, passed to createRoundedBitmap at the slot
				// size, then recycled once both sized bitmaps exist.
				bmpSnd = BitmapFactory.decodeResource(this.context.getResources(), n[i]);
				bmpSnp = BitmapFactory.decodeResource(this.context.getResources(), p_[i]);

				normal = AppUtil.createRoundedBitmap(bmpSnd,s[no].x,s[no].y, 0,0);
				pressed = AppUtil.createRoundedBitmap(bmpSnp,s[no].x,s[no].y, 0,0);

				bmpSnd.recycle();
				bmpSnp.recycle();


				drawableNormal = new BitmapDrawable(normal);
				drawablePressed = new BitmapDrawable(pressed);


				imgBtnSelector.addState(new int[] { android.R.attr.state_pressed },drawablePressed);
				imgBtnSelector.addState(new int[] { android.R.attr.state_focused },drawablePressed);
				imgBtnSelector.addState(new int[] { android.R.attr.state_selected },drawablePressed);
				// StateListDrawable uses the first entry that matches. The empty state set
				// therefore goes last; otherwise it would match every state and the pressed look
				// would never appear.
				imgBtnSelector.addState(new int[] { }, drawableNormal);

				btn[i].setBackgroundDrawable(imgBtnSelector);
				addView(btn[i], new PositionLayoutParams(s[no].x, s[no].y,p[no].x, p[no].y));

				btn[i].setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Ids 2 and 3 pass their own number to DragLayout.stop. If there is no
						// DragLayout instance, the click does nothing.
						switch (v.getId()) {
						case 1: // close
		
							AlarmInfoDialog.this.dismiss();
							break; 
						case 2: // cancel 
							if(DragLayout.getInstance()==null) break; 
		
							DragLayout.getInstance().stop(AlarmInfoLayout.this.context, 2); 
							break;
						case 3: // cancel 
							if(DragLayout.getInstance()==null) break; 
							
							DragLayout.getInstance().stop(AlarmInfoLayout.this.context, 3); 
							break;
						case 4: // cancel
							// Clears reserved on the shared temporary reservation, creating one if
							// absent, then sends animation data. The timer is stopped only when it
							// is active.
							if (AppUtil.tempReservation == null) {
								AppUtil.tempReservation = new ChannelInfo(); 
							}
						    AppUtil.tempReservation.reserved=0;
						    MyRemoconActivity.instance.sendAnimationData();
						    if (DragLayout.timerActive) {
						    	DragLayout.getInstance().stop(AlarmInfoLayout.this.context, 4);
						    }
	 				    	break;

						}
					}
				});
			}
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registering here makes getInstance return this dialog even when it was built with new.
		instance=this;
		layout = new AlarmInfoLayout(getContext());
		setContentView(layout);
		setTitle(AppUtil.getStringRes(R.string.alarm_info_dialog));
		
		// The title view is looked up after setTitle so the styling lands on the shown title.
		TextView tv = (TextView) findViewById(android.R.id.title);
		tv.setTextColor(0xfff5f5f5);
		tv.setBackgroundColor(0xFF161616);
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(22));
		
	}
};
