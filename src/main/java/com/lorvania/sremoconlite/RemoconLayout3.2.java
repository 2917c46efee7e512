package com.lorvania.sremoconlite;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.HashMap;

class RemoconLayout3 extends LinearLayout implements
		HandlerHost.KeyCallback {
	public Context context = null;
	public static RemoconLayout3 instance = null;
	WindowManager windowManager;
	WindowManager.LayoutParams layoutParams, overlayParams;
	RemoconCanvas panel;
	int touchX, touchY;
	boolean attached = false;
	boolean dragging = false;

	int channelIndex;
	int columnCount;
	int iconIndex;
	public String[] labels = null;
	RemoconButtonAdapter adapter = null;

	WaveFileWriter settings = new WaveFileWriter();
	ButtonPanel buttonPanel = null;
	InterceptScrollView scrollView = null;
	RemoconLayout remoconData = null;
	int[] colorA;
	int[] colorB;
	int[] airFreshIds;
	int[] colorD;
	int[] autoButtonIds;
	int[] heatButtonIds;
	int[] iconC;
	int[] iconD;
	int[] fanLevelIds;
	int[] fanSpeedIds;
	int[] iconsSwing;
	int[] colOffsets;
	int[] cellSizes;
	View.OnClickListener clickListener;
	Handler handler;
	Handler callbackHandler;

	private class InfoPanel extends AbsoluteLayout {
		int gap = 15;
	    TextView[] textViews;	// 타이틀
	    final Point[] endPoints = {
	    		new Point(10, 5)
	    };
	    final Point[] startPoints = {
	    		new Point(360, 60)
	    };
	    int[] indexes = { 0 };
	    String text = "";
	    int index = 0;
	    String[] texts = {""};
	    private Context context = null;
	    
	    /**
	     * The value argument is ignored and the text is always rebuilt from getRemoconText().
	     * Nothing happens while valueMap is null.
	     */
	    void setInfoText(String value){
	    	if(remoconData.valueMap != null) {
	    		value = getRemoconText();
	    		textViews[0].setText(value);
	    	}
	    }
	    
	    InfoPanel(Context context) {
			super(context);

			this.context = context;
			setBackgroundColor(Color.WHITE);

			// 타이틀 
			textViews = new TextView[indexes.length];
			for (int i = 0; i < indexes.length; i++) {
				textViews[i] = new TextView(this.context);
				textViews[i].setTextColor(Color.BLUE);
				textViews[i].setId(i);
				textViews[i].setGravity(Gravity.CENTER);
				textViews[i].setTextSize(0, RemoteUtils.scaleY(20));
				// InfoPanel has one entry in indexes, so its single title uses startPoints[0] and
				// endPoints[0].
				int j = indexes[i];
				Point position = startPoints[j];
				Point size = endPoints[j];
				addView(textViews[i], new PositionLayoutParams(position.x, position.y,
						size.x, size.y));
			}
			String value = getRemoconText();
			textViews[0].setText(value);
		}

	  	Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					String value = (String)msg.obj;
					if (value != null) {
						setInfoText(value);
					}
					break;
				}
			}
		};
	}
	private class ButtonPanel extends AbsoluteLayout {
		int gap = 15;
		ImageView[] imageViews;	// 아이콘
	    TextView[] textViews;	// 타이틀
	    Button[] buttons;

	    // 리모콘 버튼 
	    final Point[] endPoints = {
	    		new Point(10, 5),
	    		new Point(80, 5),
	    		new Point(10, 73),
	    		new Point(50, 73),
	    		new Point(130, 75),
	    		new Point(10, 100),
	    		new Point(260, 70),
	    		new Point(300, 15),
	    		new Point(130, 75),
	    		new Point(10, 100),
	    		new Point(300, 85)
	    		};
	
	    final Point[] startPoints = {
	    	new Point(60, 50),
	    	new Point(220, 60),
	    	new Point(35, 30),
	    	new Point(35, 30),
	    	new Point(120, 50),
	    	new Point(75, 40),
	    	new Point(25, 70),        
	        new Point(78, 50),
	        new Point(120, 50),
	        new Point(75, 40),
	        new Point(78, 50)
	        };
	    
	    int[] indexes =  {0,2,3,4,5,6,8,9};
	    int[] bIndexes =  {7,10};
	    int[] tIndexes =  {1};
	    int hotIcons[]= { R.drawable.aircon_hot02_n, R.drawable.aircon_hot01_n};
	    int hotPIcons[]= { R.drawable.aircon_hot02_p, R.drawable.aircon_hot01_p};
	    
	    String select = "";
	    int index = 0;
	    String[] bLabels = { RemoteUtils.getStringRes(R.string.temp_hot),
	    		RemoteUtils.getStringRes(R.string.popup_add)};
	    private Context context = null;

		/**
		 * Runs only when remoconData.valueMap is set. Map key 9 picks the main mode icon, and the
		 * other keys each pick one status icon by using the stored value as an index into its icon
		 * array.
		 */
		void refreshButtons() {
			HashMap<Integer,Integer> valueMap = remoconData.valueMap;
			if (valueMap != null) {
				int modeType;
				if (valueMap.containsKey(9)) {
					modeType = ((Integer) remoconData.valueMap.get(9)).intValue();
					switch (modeType) {
					case 0:
				 		imageViews[0].setBackgroundResource(colorA[1]);
						break;
					case 1:
						// For type 103, extraShort 1 or 2 uses the airFreshIds set in mode 1. Any
						// other extraShort value falls back to colorB.
						if(remoconData.extraInt == 103){
							if(remoconData.extraShort == 1 ||
									remoconData.extraShort == 2)
								imageViews[0].setBackgroundResource(airFreshIds[1]);
							else
								imageViews[0].setBackgroundResource(colorB[1]);
						}else{
							imageViews[0].setBackgroundResource(colorB[1]);
						}
						break;
					case 2:
						imageViews[0].setBackgroundResource(colorD[1]);
						break;
					case 3:
						imageViews[0].setBackgroundResource(autoButtonIds[1]);
						break;
					case 4:
						imageViews[0].setBackgroundResource(heatButtonIds[1]);
						break;
					}
				} else {
					// With no mode entry, modeType is treated as 0 for the visibility rules below,
					// while imageViews[0] keeps whatever background it already had.
					modeType = 0;
				}
				textViews[0].setText(getRemoconText());

				// Each status icon is wrapped on its own, so an index past its array's end (or a
				// missing array) leaves only that icon unchanged and the rest still update.
				try{
					if (remoconData.valueMap.containsKey(14)) {
						int val = ((Integer) remoconData.valueMap.get(14)).intValue();
						imageViews[1].setBackgroundResource(iconC[val]);
					}else{
						// A missing key 14 or 13 resets the icon to entry 0. The later keys (12,
						// 102, 109, 20, 52) leave the previous icon in place when absent.
						imageViews[1].setBackgroundResource(iconC[0]);
					}
				}catch(Exception e){}
				try{
					if (remoconData.valueMap.containsKey(13)) {
						int val = ((Integer) remoconData.valueMap.get(13)).intValue();
						imageViews[2].setBackgroundResource(iconD[val]);
					}else{
						imageViews[2].setBackgroundResource(iconD[0]);
					}
				}catch(Exception e){}
				try{
					if (remoconData.valueMap.containsKey(12)) {
						int val = ((Integer) remoconData.valueMap.get(12)).intValue();
						imageViews[3].setBackgroundResource(iconsSwing[val]);
					}
				}catch(Exception e){}
				try{
					if (remoconData.valueMap.containsKey(102)) {
						int val = ((Integer) remoconData.valueMap.get(102)).intValue();
						imageViews[6].setBackgroundResource(colOffsets[val]);
					}
				}catch(Exception e){}
				try{
					if (remoconData.valueMap.containsKey(109)) {
						int val = ((Integer) remoconData.valueMap.get(109)).intValue();
						imageViews[5].setBackgroundResource(cellSizes[val]);
					}
				}catch(Exception e){}
				try{
					if (remoconData.valueMap.containsKey(20)) {
						int val = ((Integer) remoconData.valueMap.get(20)).intValue();
						imageViews[4].setBackgroundResource(fanLevelIds[val]);
					}
				}catch(Exception e){}
				try{
					if (remoconData.valueMap.containsKey(52)) {
						int val = ((Integer) remoconData.valueMap.get(52)).intValue();
						imageViews[7].setBackgroundResource(fanSpeedIds[val]);
					}
				}catch(Exception e){}

				// A timer value above 0 (key 26, or key 103 for type 103) hides the swing icon
				// imageViews[3]. For type 101 it also hides the fan icon imageViews[4].
				int timer = 0;
				int timerHour = 0;
				if (remoconData.valueMap.containsKey(26)) {
					timer = ((Integer) remoconData.valueMap.get(26)).intValue();
				}
				if (remoconData.valueMap.containsKey(103)) {
					timerHour = ((Integer) remoconData.valueMap.get(103)).intValue();
				}
				// which icons are shown depends on the remocon type
				int brand = remoconData.extraInt;
				// Any extraInt other than 100, 101 or 103 leaves every status icon's visibility as
				// it was before this call.
				switch(brand){
				case 101:
					imageViews[6].setVisibility(View.INVISIBLE);
					imageViews[7].setVisibility(View.INVISIBLE);
					imageViews[5].setVisibility(View.INVISIBLE);
					if (timer > 0 || modeType==1 || modeType==2){
						imageViews[3].setVisibility(View.INVISIBLE);
					}else{
						imageViews[3].setVisibility(View.VISIBLE);
					}

					// These checks run after the timer/mode rule, so they override it. For
					// example, mode 2 with extraShort 2 shows the swing icon again even while a
					// timer is set.
					if(modeType == 4 && remoconData.extraShort == 1){
						imageViews[3].setVisibility(View.INVISIBLE);
					}
					if(modeType == 2 && remoconData.extraShort == 2){
						imageViews[3].setVisibility(View.VISIBLE);
					}

					if(timer > 0){
						imageViews[4].setVisibility(View.INVISIBLE);
					}else{
						imageViews[4].setVisibility(View.VISIBLE);
					}
					break;
				case 100:
					imageViews[6].setVisibility(View.INVISIBLE);
					imageViews[7].setVisibility(View.INVISIBLE);
					imageViews[5].setVisibility(View.INVISIBLE);
					imageViews[3].setVisibility(View.VISIBLE);
					imageViews[4].setVisibility(View.VISIBLE);
					if(remoconData.extraShort == 0 || remoconData.extraShort == 1){
						if(modeType==1){
							imageViews[3].setVisibility(View.INVISIBLE);
						}else if(modeType==2){
							
						}else if(modeType==4){
							imageViews[3].setVisibility(View.INVISIBLE);
							imageViews[4].setVisibility(View.INVISIBLE);
						}
					}else if(remoconData.extraShort == 2){
						if(modeType==1){
							imageViews[3].setVisibility(View.INVISIBLE);
						}else if(modeType==2){
							imageViews[3].setVisibility(View.INVISIBLE);
						}else if(modeType==4){
							imageViews[3].setVisibility(View.INVISIBLE);
							imageViews[4].setVisibility(View.INVISIBLE);
						}
					}else if(remoconData.extraShort == 3 || remoconData.extraShort == 3){
						if(modeType==1){
							imageViews[3].setVisibility(View.INVISIBLE);
						}else if(modeType==2){
							imageViews[4].setVisibility(View.INVISIBLE);
						}else if(modeType==4){
							imageViews[3].setVisibility(View.INVISIBLE);
							imageViews[4].setVisibility(View.INVISIBLE);
						}
					}
					// Checked after the extraShort branches, so an active timer hides the swing
					// icon whatever mode is set.
					if (timer > 0){
						imageViews[3].setVisibility(View.INVISIBLE);
					}
					
					break;
				case 103:
					imageViews[6].setVisibility(View.INVISIBLE);
					imageViews[7].setVisibility(View.INVISIBLE);
					imageViews[5].setVisibility(View.INVISIBLE);
					// Only extraShort 1 or 2 reshows imageViews[5], [6] and [7] for type 103.
					// Other extraShort values keep them hidden from the lines above.
					if(remoconData.extraShort == 1 || remoconData.extraShort == 2){
						if(timer > 0 || timerHour > 0){
							imageViews[3].setVisibility(View.INVISIBLE);
							imageViews[6].setVisibility(View.INVISIBLE);
						}else if(modeType == 1){
							imageViews[3].setVisibility(View.INVISIBLE);
							imageViews[6].setVisibility(View.INVISIBLE);
						}else if(modeType == 2){
							imageViews[3].setVisibility(View.INVISIBLE);
							imageViews[6].setVisibility(View.VISIBLE);
						}else{
							imageViews[3].setVisibility(View.VISIBLE);
							imageViews[6].setVisibility(View.INVISIBLE);
						}
						imageViews[1].setVisibility(View.INVISIBLE);
						imageViews[2].setVisibility(View.INVISIBLE);
						imageViews[4].setVisibility(View.INVISIBLE);
						imageViews[7].setVisibility(View.VISIBLE);
						imageViews[5].setVisibility(View.VISIBLE);
					}
					
					break;
				}
				// The clone button is shown only in MyRemocon.mode 5. The add button needs both an
				// instance of this layout and MyRemocon.helper.
				if(MyRemocon.mode == 5){
					buttons[0].setVisibility(View.VISIBLE);
				}else{
					buttons[0].setVisibility(View.INVISIBLE);
				}
				if(instance != null){
					if(MyRemocon.helper !=null){
						buttons[1].setVisibility(View.VISIBLE);
					}else{
						buttons[1].setVisibility(View.INVISIBLE);
					}
				}else{
					buttons[1].setVisibility(View.INVISIBLE);
				}
			}
		}

		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Intent intent = null;
				PendingIntent pIntent = null;
				switch (msg.what) {
				case 0:
					refreshButtons();
					break;
				// Message 1 carries the new name in obj. A null name or an invalid selected button
				// leaves everything unchanged.
				case 1:
					String value = (String)msg.obj;
					RemoconButton rButton = MyRemocon.helper.selectedButton;
					if(value != null && rButton.extra.isValid()){
						rButton.setName(value);
						// The named button goes into the remocon with id 9999. It is also saved as
						// its own single-button entry in the group settings, and only then is the
						// widget told to refresh.
						RemoconLayout remocon = MyRemocon.getRemoconById(9999);
		            	remocon.addItem(rButton);
						MyRemocon.widgetEnabled = true;
	
						RemoteEntryTable rt = RemoteUtils.getGroupSettings();
						ArrayList<RemoconButton> rBtns = new ArrayList<RemoconButton>();
						RemoconSaveData sd = new RemoconSaveData();
						rBtns.add(rButton);
						sd.setData(value, rBtns);
						rt.entries.add(sd);
						RemoteUtils.saveGroupSettings(rt);
	     	 			
	     	 			intent = new Intent(context, RemoconAppWidgetProvider.class);  
	     				intent.setAction("com.lorvania.sremoconlite.REFRESH_WIDGET_ACTION");
	     				intent.putExtra("com.lorvania.sremoconlite.EXTRA_ITEM", 2);
	     				// The action string and EXTRA_ITEM value 2 have to match what
	     				// RemoconAppWidgetProvider checks for, otherwise the broadcast does
	     				// nothing.
	     				pIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);

	     				try {
	     					pIntent.send();
	     				} catch (PendingIntent.CanceledException e) {
	     					e.printStackTrace();
	     				}
					}
					break;
				}
			}
		};

	    Bitmap bitmap1 =null, bitmap2 =null;
	    Bitmap bitmap3 = null, bitmap4 = null;
	    Bitmap bitmap1Scaled = null, bitmap2Scaled = null;
	    Bitmap bitmap3Scaled = null, bitmap4Scaled = null;
	    BitmapDrawable dImg1, dImg2, dImg3, dImg4;
	    StateListDrawable sdBg = null;
	    
		ButtonPanel(Context context) {
			super(context);

			this.context = context;
			setBackgroundResource(R.drawable.aircontitlebg);
			// 리모콘 아이콘 
			imageViews = new ImageView[indexes.length];
			// indexes, tIndexes and bIndexes pick slots in startPoints and endPoints. startPoints
			// supplies x and y, and endPoints is passed in the second pair of PositionLayoutParams
			// arguments. Every index must be below 11.
			for (int i = 0; i < indexes.length; i++) {
				imageViews[i] = new ImageView(this.context);
				imageViews[i].setId(i);
				int j = indexes[i];
				Point position = startPoints[j];
				Point size = endPoints[j];
				addView(imageViews[i], new PositionLayoutParams(position.x, position.y,
						size.x, size.y));
			}
			// imageViews[5] starts hidden. refreshButtons shows it only for type 103 with
			// extraShort 1 or 2.
			imageViews[5].setVisibility(View.INVISIBLE);
			// 타이틀 
			textViews = new TextView[tIndexes.length];
			for (int i = 0; i < tIndexes.length; i++) {
				textViews[i] = new TextView(this.context);
				textViews[i].setTextColor(Color.BLUE);
				textViews[i].setId(i);
				textViews[i].setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				textViews[i].setTextSize(0, RemoteUtils.scaleY(20));
				int j = tIndexes[i];
				Point position = startPoints[j];
				Point size = endPoints[j];
				addView(textViews[i], new PositionLayoutParams(position.x, position.y,
						size.x, size.y));
			}

			buttons = new Button[bIndexes.length];
			for (int i = 0; i < bIndexes.length; i++) {
				buttons[i] = new Button(this.context);
			    int k = bIndexes[i];
			    
				buttons[i].setId(i);
				sdBg = new StateListDrawable();
				// Both panel buttons take their normal and pressed images from hotIcons[i] and
				// hotPIcons[i], so those arrays must have at least as many entries as bIndexes.
				bitmap1 = BitmapFactory.decodeResource(context.getResources(), hotIcons[i]);
				bitmap2 = BitmapFactory.decodeResource(context.getResources(), hotPIcons[i]);

				bitmap1Scaled = RemoteUtils.createRoundedBitmap(bitmap1, 100, 62, 0, 0);
				bitmap2Scaled = RemoteUtils.createRoundedBitmap(bitmap2, 100, 62, 0, 0);

				// The sources are recycled right after scaling, which means only the scaled copies
				// may be drawn. Don't reuse bitmap1 or bitmap2 after this line.
				bitmap1.recycle(); bitmap2.recycle();
				dImg1 = new BitmapDrawable(bitmap1Scaled);
				dImg2 = new BitmapDrawable(bitmap2Scaled);
				sdBg.addState(new int[]{android.R.attr.state_pressed}, dImg2);
				sdBg.addState(new int[]{android.R.attr.state_focused},dImg2);
				sdBg.addState(new int[]{android.R.attr.state_selected},dImg2);
		        // The empty state set matches every state, so it has to be added last. Added
		        // earlier, it would shadow the pressed, focused and selected images.
		        sdBg.addState(new int[]{ }, dImg1);

				buttons[i].setBackgroundDrawable(sdBg);
				buttons[i].setText(bLabels[i]);
				buttons[i].setTextColor(Color.WHITE);
				buttons[i].setGravity(Gravity.CENTER);
				if(i==1)
					buttons[i].setPadding(20, 0, 0, 0);
				else
					buttons[i].setPadding(0, 0, 0, 0);
				buttons[i].setTextSize(0, RemoteUtils.scaleY(16));
				Point position = startPoints[k];
				Point size = endPoints[k];
				addView(buttons[i], new PositionLayoutParams(position.x, position.y,
						size.x, size.y));
				buttons[i].setOnClickListener(new View.OnClickListener() {
					@Override
	 				public void onClick(View v) {
	 					RemoconLayout remocon = null;
	 					int id = v.getId();
	 					RemoconButton button = null, button2 = null;
	 					// The switch is on the view id, which the loop above set to the button's
	 					// index. Case 0 is buttons[0] (the bLabels[0] label) and case 1 is
	 					// buttons[1].
	 					switch(id){
		 					case 0:
		 						remocon = new RemoconLayout();
		 						RemoconLayout source = MyRemocon.cloneRemocon(remoconData);
		 						button = RemoconLayout3.buildStatusFrame(source, 2, 0);
		 						if (button != null) {
		 							// The status frame is placed only when buildStatusFrame
		 							// returned one. The dialog below is still sent button even
		 							// when it is null.
		 							remocon.addToFirstFree(button);
		 						}
		 						if (RemoconLayout3.countOptions(source, 12) > 0) {
		 							button2 = RemoconLayout3.buildStatusFrame(source, 4, 0);
		 							if (button2 != null) {
		 								remocon.addToFirstFree(button2);
		 							}
		 						}
		 						CommandDialog dialog = CommandDialog.getInstance(context);
		 						// When no dialog instance is available, the click does nothing
		 						// further. The layout that was built is simply dropped.
		 						if (dialog == null) {
		 							return;
		 						}
		 						dialog.setCancelable(false);
		 						// button2 goes out first with arg 0 and button second with arg 1.
		 						// button2 stays null when option 12 has no entries, so the dialog
		 						// can get a null for arg 0.
		 						dialog.handler.sendMessage(RemoteUtils.makeMessage(2, button2, 0, 0));
		 						dialog.handler.sendMessage(RemoteUtils.makeMessage(2, button, 1, 0));
		 						dialog.show();
		 						break;
		 					case 1:
		 						if(MyRemocon.helper.selectedButton.extra.isValid()){
		 							new MakeButtonDialog(context,handler).show();
		 						}
		 					}
					}
				});
			}
			// The icons are filled from current data once at construction. After that, message 0
			// to handler refreshes them.
			refreshButtons();
		}
	}
	
}
