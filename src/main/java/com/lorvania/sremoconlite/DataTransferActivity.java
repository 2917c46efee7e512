/*
 * Builds a screen at runtime on an absolute layout: a centred title, three image buttons whose
 * backgrounds change while pressed, and a DataTransferLayout panel that reports to this activity's
 * local handler. onCreate places each view by pairing one entry of coord with the entry at the
 * same index in metrics. It then starts NetworkHub's services and registers with ActivityTracker,
 * and onDestroy undoes those two steps in reverse order. Back presses and button clicks go to
 * handler and listener objects that are given this activity, and a static field exposes the latest
 * instance.
 */
package com.lorvania.sremoconlite;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.TextView;

public class DataTransferActivity extends Activity {
	/**
	 * Indexed 0 to 2 in creation order, and each button's view id is set to this same index.
	 */
	Button[] buttons = new	Button[3];
    Context context     = null;
    DataTransferLayout remoconView    = null;
    int rotationSetting = 0;
    TextView titleView  = null;

    /**
     * Assigned on every onCreate, so it points to the most recently created activity, and
     * onDestroy does not clear it.
     */
    public static DataTransferActivity instance = null;
    
    @Override
    public void onBackPressed() {
    	// The default finish is replaced by sending message 1 to the local handler, so that
    	// handler decides what Back does.
    	localHandler.sendEmptyMessage(1);
    }
    
    Handler localHandler = new DataTransferLocalHandler(this);
    
    public Handler externalHandler = new DataTransferExternalHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        
        // On rotate-type devices, the system auto-rotate value is saved in rotationSetting, and
        // onDestroy checks it under the same condition.
        if (AppUtil.isRotateType()) { 
            rotationSetting = 
                    Settings.System.getInt(getContentResolver(), 
                                           Settings.System.ACCELEROMETER_ROTATION, 0); 

            if (rotationSetting == 0) { 
                Settings.System.getInt(getContentResolver(), 
                                       Settings.System.ACCELEROMETER_ROTATION, 1); 
            } 
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        }
        
        // Layout slots 0 to 4: slot 2 holds the title, slots 0, 1 and 3 hold the buttons, and slot
        // 4 holds the panel.
        Point[] metrics = {
                new Point(  0,  0),	//0
                new Point( 55,  0),	//1
                new Point(110,  0),	//2 Title
                new Point(420,  0),	//3
                new Point(  0, 50)  //4
        };
        
        // Slot 4 depends on MyRemocon.screenHeight, so a height of 800 gives it 740 as its second
        // value.
        Point[] coord = {
                new Point( 50, 50),	//도움말		//0
                new Point( 50, 50),	//1
                new Point(300, 50),	//타이틀		//2
                new Point( 50, 50),	//3
                new Point(480, MyRemocon.screenHeight - 60)	//4
        };

        int[] titleViews = {2};
        // Button i uses image i but slot buttonViews[i], so the exit button (i = 2) lands in slot
        // 3 and skips the title's slot 2.
        int[] buttonViews = {0, 1, 3};
        int[] handlerViews = {4};

        int[] normalImages = {
                R.drawable.help_icon_n,
                R.drawable.video_n,
                R.drawable.btn_exit_n
            };

        int[] pressedImages = {
                R.drawable.help_icon_p,
                R.drawable.video_p,
                R.drawable.btn_exit_p
            };	
    	
        context = this;
        instance = this;
    	MyRemocon.remoconActive = false;
        AbsoluteLayout an = new AbsoluteLayout(context);
        
        int id = 0;
            
        id = titleViews[0];
        
        titleView = new TextView(context);
        
        
        titleView.setText(AppUtil.getStringRes(R.string.data_transfer_title));
        titleView.setTextColor(Color.WHITE);
        titleView.setGravity(Gravity.CENTER);
        // The size is in raw pixels, scaled by AppUtil.scaleY instead of using sp units.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(20));
        an.addView(titleView, new PositionLayoutParams(coord[id].x, coord[id].y, metrics[id].x, metrics[id].y));
        
    	BitmapFactory.Options options = new BitmapFactory.Options();
                // With inScaled false, bitmaps keep their resource pixel size instead of being
                // scaled to screen density, and a sample size of 1 means no downsampling.
                options.inSampleSize = 1;
        		options.inScaled = false;
        for (int i = 0; i < buttonViews.length; i++) {
                        	
            id = buttonViews[i];
            
            Bitmap nb = BitmapFactory.decodeResource(getResources(), normalImages[i], options);
            Bitmap pb = BitmapFactory.decodeResource(getResources(), pressedImages[i], options);
            
            StateListDrawable bg = new StateListDrawable();
            BitmapDrawable nd = new BitmapDrawable(nb);
            BitmapDrawable pd = new BitmapDrawable(pb);
            // The pressed state is added before the empty state set because StateListDrawable uses
            // the first match, and the empty set matches every state.
            bg.addState(new int[] {android.R.attr.state_pressed}, pd);
            bg.addState(new int[] {}, nd);

            buttons[i] = new Button(context);
            buttons[i].setBackgroundDrawable(bg);
            buttons[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(22));
            buttons[i].setId(i);
            buttons[i].setOnClickListener(new DataTransferClickListener(this));
            an.addView(buttons[i], new PositionLayoutParams(coord[id].x, coord[id].y, metrics[id].x, metrics[id].y));
        
        }
        	
        id = handlerViews[0];
        PositionLayoutParams params = new PositionLayoutParams(coord[id].x, coord[id].y, metrics[id].x, metrics[id].y);
        remoconView = new DataTransferLayout(context);
        // Messages from the panel go to the same handler that receives the Back press.
        remoconView.setParentHandler(localHandler);
        
        an.addView(remoconView, params);
        
        setContentView(an);
        // Services start only after the content view is set.
        NetworkHub.startServices(this);
        ActivityTracker.add(this);
    } 

	@Override
	protected void onDestroy() {
	    if (rotationSetting == 0 && AppUtil.isRotateType()) { 
            Settings.System.getInt(getContentResolver(), 
                                   Settings.System.ACCELEROMETER_ROTATION, 0); 
	    }
		ActivityTracker.remove(this);
		NetworkHub.stopServices(this);
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
