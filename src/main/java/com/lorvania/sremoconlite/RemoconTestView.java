/*
 * Builds a remote-control learning and test screen from three areas: a top control strip, a step
 * and status view, and a scrollable layout of the saved buttons. Pressing the detect button queues
 * a start request on ConnectionManager2. Each captured signal reaches panelHandler and is stored
 * in signals until buttonCount captures exist. messageHandler then compares them according to mode
 * and sends the chosen command to mainHandler, which opens AssignButtonDialog. mainHandler message
 * 3, carrying a RemoconButton, adds that button to remoconData and shows its timings in the step
 * view. Dragging a button shows a window-level image and reorders adapter.profile on drop. The
 * static mode must be set before construction, and setupOverlay's window views persist until
 * removeOverlays runs.
 */
package com.lorvania.sremoconlite;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;

// Test page
class RemoconTestView extends AbsoluteLayout implements ButtonEditDialog.ResultListener {
	/**
	 * Set by both the constructor and setup, and used later by the handlers and by setupOverlay to
	 * create dialogs and window views.
	 */
	public static Context appContext = null;
	/**
	 * Assigned only at the end of the constructor, after setup has built every child view.
	 */
	public static RemoconTestView instance = null;
	/**
	 * Read by the constructor to pick buttonCount (0 gives 2, 1 gives 3, 2 gives 1; any other
	 * value leaves the initial 1) and again in messageHandler case 2 to pick how the captures are
	 * compared.
	 */
	public static int mode = 0;
	
	WindowManager windowManager;
	WindowManager.LayoutParams topParams;
	/**
	 * Child index in touchLayout under the last ACTION_DOWN, or -1 when the press hit no button.
	 */
	int dragIndex;   
	/**
	 * Y of the press, compared against touchSlop in ACTION_MOVE to decide when a drag starts.
	 */
	int touchStartY;
	/**
	 * Becomes true once a press has moved vertically past touchSlop. ScrollHost and StepScrollView
	 * read it to hold back their own interception, and it is reset only on the next ACTION_DOWN.
	 */
	boolean dragging;
	ImageView topMarker = null;
	ImageView dragView = null;
	/**
	 * System distance a finger must move before the gesture counts as a drag.
	 */
	int touchSlop;
	/**
	 * Window parameters of dragView, copied from topParams. Their x and y are rewritten on every
	 * drag move.
	 */
	WindowManager.LayoutParams overlayParams;
	/**
	 * Offsets from the finger to the drag image's corner, taken from the touched child: half its
	 * height and four fifths of its width.
	 */
	int offsetY;
	int offsetX;
	RemoconButtonAdapter4 adapter = null;
	
	WaveFileWriter recorder = new WaveFileWriter();
	StepView stepView = null;
	
	// UI components
	ScrollHost scrollHost = null;
	TouchLayout touchLayout;
	ButtonPanel buttonPanel = null;
	RemoconButton selectedButton = null;
	MyRemocon remocon = null;
	RemoconData remoconData = null;
	
	/**
	 * Next free slot in signals, which is also the number of captures taken so far. It is reset to
	 * 0 on stop and after evaluation.
	 */
	int currentIndex = 0;
	/**
	 * Number of captures needed before messageHandler case 2 compares them.
	 */
	int buttonCount = 1;
	/**
	 * Three slots because mode 1 needs three captures. Modes 0 and 2 use only the first two or the
	 * first one.
	 */
	RemoteCommand []signals = new RemoteCommand[3];
	
	final String digitsPattern = "^[0-9]*$";
	
	int sizeLimit = 180;
	
	int baseOffset = 0;
	/**
	 * Design-unit bottom of the content area, used below to size the step view and the button
	 * area.
	 */
	int contentBottom = MyRemocon.largeWidth - 50;
	/**
	 * Each slot is passed to PositionLayoutParams as endPoints (width, height) followed by
	 * startPoints (x, y). This is the same order refreshButtons uses, which passes size first and
	 * position second. So slot 0 is the 480x60 strip at (0,0), slot 1 is 240 wide at (0,60), and
	 * slot 2 is 240 wide at (240,60).
	 */
	final Point[] startPoints = {new Point(0, 0), new Point(0, 60), new Point(240, 60)};
	final Point[] endPoints = {new Point(480, 60), new Point(240, contentBottom - 70), new Point(240, contentBottom - 70)};
	/**
	 * Maps the control strip, the step view and the scroll host, in that order, to slots of the
	 * two arrays above.
	 */
	int[] slotOrder = {0, 1, 2};
	
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
		}
	};
	
	/**
	 * Message 0 marks a selected button. Message 1 only refreshes, and is sent after a delete.
	 * Message 2 carries a finished RemoteCommand. Message 3 carries a RemoconButton to keep. Cases
	 * 0, 1 and an accepted 3 reach refreshButtons at the end, while case 2 and a cancelled 3
	 * return before it.
	 */
	public Handler mainHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// msg.obj must be a RemoconButton2, the type adapter.getView returns. The step view
			// then gets message 3 with the button's extra, which prints its timings.
			case 0: { // a button was selected
				RemoconButton2 child = (RemoconButton2) msg.obj;
				selectedButton = child.remoconButton;
				buttonPanel.labelViews[0].setText(selectedButton.getName());
				buttonPanel.labelViews[0].setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(20));
				stepView.stepHandler.sendMessage(AppUtil.createMessage(3, child.remoconButton.getExtra(), 0, 0));
			}
				break;
			case 1:
				break;
			// The learned command is wrapped in a fresh RemoconButton for the dialog. Step message
			// 4 shows the waiting label while the dialog is open.
			case 2: { // a learned signal is ready to be saved as a button
				RemoteCommand command = (RemoteCommand) msg.obj;
				RemoconButton button = new RemoconButton();
				button.setExtra(command);
				AssignButtonDialog dialog = new AssignButtonDialog(appContext);
				dialog.setRemote(button, RemoconTestView.this.mainHandler);
				dialog.setCancelable(false);
				dialog.show();
				stepView.stepHandler.sendMessage(AppUtil.createMessage(4, null, 0, 0));
			}
				return;
			case 3:
				// A nonzero arg1 means the dialog gave no button. Step message 1 resets the label
				// and progress, and nothing is added or refreshed.
				if (msg.arg1 != 0) {
					stepView.stepHandler.sendMessage(AppUtil.createMessage(1, null, 0, 0));
					return;
				}
				selectedButton = (RemoconButton) msg.obj;
				remoconData.addItem(selectedButton);
				// Step message 2 with arg1 0 shows the success label and then reposts as message 3
				// to print the codes. If the continuous-learn box is checked, it also starts the
				// next detection.
				stepView.stepHandler.sendMessage(AppUtil.createMessage(2, selectedButton.getExtra(), 0, 0));
				break;
			default:
				return;
			}
			refreshButtons();
		}
	};
	
	RemoconTestView(Context context) {
		super(context);
		appContext = context;
		currentIndex = 0;
		// buttonCount is fixed here for the life of the view, so changing mode later changes only
		// the comparison in messageHandler and not how many captures are collected.
		switch (mode) {
		case 0:
			buttonCount = 2;
			break;
		case 1:
			buttonCount = 3;
			break;
		case 2:
			buttonCount = 1;
			break;
		default:
			break;
		}
		setup(context);
		instance = this;
	}
	
	/**
	 * Order matters here. adapter and touchLayout must exist before refreshButtons, and
	 * buttonPanel must exist before it too, because refreshButtons writes the selected name into
	 * buttonPanel.labelViews. ButtonPanel's constructor also calls MyRemoconActivity.instance, so
	 * that activity must already be set.
	 */
	public void setup(Context context) {
		appContext = context;
		remoconData = MyRemocon.getOrCreateRemocon();
		// add buttonPanel
		buttonPanel = new ButtonPanel(context, this);		
		int index = slotOrder[0];
		addView(buttonPanel, new PositionLayoutParams(endPoints[index].x, endPoints[index].y, startPoints[index].x, startPoints[index].y));
		// create and add stepView
		stepView = new StepView(context);
		index = slotOrder[1];
		addView(stepView, new PositionLayoutParams(endPoints[index].x, endPoints[index].y, startPoints[index].x, startPoints[index].y));
		// create and add scrollHost
		scrollHost = new ScrollHost(context);
		scrollHost.owner = this;
		index = slotOrder[2];
		touchLayout = new TouchLayout(context);
		touchLayout.owner = this;
		// The adapter receives mainHandler. mainHandler case 0 expects a RemoconButton2 in
		// msg.obj, the same type this adapter's getView returns.
		adapter = new RemoconButtonAdapter4(context, remoconData, mainHandler);
		if (remoconData != null) {
			if (remoconData.thumbData != null) {
				Bitmap bitmap = AppUtil.decodeBitmap(remoconData.thumbData);
				touchLayout.setBackgroundDrawable(new BitmapDrawable(bitmap));
				// Keeps the thumbnail's aspect ratio at the slot width: scaled height times slot
				// width over scaled width. With identity scaling, a 200x400 bitmap and slot width
				// 240 give 400*240/200 = 480, which uses integer division.
				int minHeight = AppUtil.scaleY(bitmap.getHeight()) * endPoints[index].x / AppUtil.scaleX(bitmap.getWidth());
				int height = AppUtil.scaleY(endPoints[index].y);
				// The larger of the aspect height and the scaled slot height becomes the minimum.
				// Example: 480 wins over a slot height of 400.
				if (height <= minHeight) {
					touchLayout.setMinimumHeight(minHeight);
				} else {
					touchLayout.setMinimumHeight(height);
				}
			} else {
				int height = AppUtil.scaleY(endPoints[index].y);
				touchLayout.setBackgroundResource(R.drawable.btn_layout_bg);
				touchLayout.setMinimumHeight(height);
			}
		} else {
			touchLayout.setBackgroundResource(R.drawable.btn_layout_bg);
		}
		refreshButtons();
		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		// touchLayout fills scrollHost, and scrollHost then takes slot 2, so a tall thumbnail
		// makes that area scroll.
		scrollHost.addView(touchLayout, lParams);
		addView(scrollHost, new PositionLayoutParams(endPoints[index].x, endPoints[index].y, startPoints[index].x, startPoints[index].y));
		setupOverlay();
	}
	
	/**
	 * Creates two hidden window-level views: a 6-pixel red marker and the image that follows the
	 * finger during a drag. FLAG_NOT_TOUCHABLE and FLAG_NOT_FOCUSABLE let touches and keys go to
	 * the layout underneath, so the drag keeps being driven by touchLayout.
	 */
	void setupOverlay() {
		touchSlop = ViewConfiguration.get(appContext).getScaledTouchSlop();
		topParams = new WindowManager.LayoutParams();
        topParams.gravity = Gravity.LEFT | Gravity.TOP;    
        topParams.x = 0;
        topParams.y = 0; 
        topParams.height = 5+1;
        topParams.width = WindowManager.LayoutParams.WRAP_CONTENT;  
        topParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
								        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
								        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
								        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		topParams.format = PixelFormat.TRANSLUCENT;
	    topParams.windowAnimations = 0;
	    if (topMarker != null) {
	    	topMarker.destroyDrawingCache();
	    	topMarker = null;
	    }
	    topMarker = new ImageView(appContext); 
	    int color = Color.parseColor("red");
	    topMarker.setBackgroundColor(color);
	    topMarker.setVisibility(ImageView.GONE);
	    windowManager = (WindowManager)appContext.getSystemService(Context.WINDOW_SERVICE);
	    windowManager.addView(topMarker, topParams);
	    if (dragView != null) {
	    	dragView.destroyDrawingCache();
	    	dragView = null;
	    }
	    overlayParams = new WindowManager.LayoutParams();
	    // The drag image inherits gravity, flags and format from the marker. Only its height,
	    // which becomes WRAP_CONTENT, and its half transparency differ.
	    overlayParams.copyFrom(topParams);
	    overlayParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
	    overlayParams.alpha = 0.5f;  
	    dragView = new ImageView(appContext); 
	    dragView.setVisibility(ImageView.GONE);
	    windowManager.addView(dragView, overlayParams);
	}
	
	
	/**
	 * Rebuilds every child from the adapter on each call. Child i gets id i and sits at index i of
	 * touchLayout, and findChildIndex, placeAt and moveAt pass that child index on to
	 * adapter.profile.
	 */
	public void refreshButtons() {
		touchLayout.removeAllViews();
		adapter.refreshLayout();
		for (int i = 0; i < adapter.getCount(); i++) {
			RemoconButton2 child = (RemoconButton2) adapter.getView(i, null, touchLayout);
			RemoconButton button = child.remoconButton;
			child.setId(i);
			// Stored button geometry is scaled by 0.5 horizontally and 0.6 vertically. Example: a
			// 100x50 button at (200,100) becomes 50x30 at (100,60).
			int left = (int) (button.getWidth()*0.5);
			int top = (int) (button.getHeight()*0.6);
			int x = (int) (button.getX()*0.5);
			int y = (int) (button.getY()*0.6);
			LayoutParams absParams = new PositionLayoutParams(left, top, x, y);
			Log.v("cord", "x,y,w,h = ("+absParams.x+","+absParams.y+","+absParams.width+","+absParams.height+")" + "\n");
			touchLayout.addView(child, absParams);
			
			// Selection is matched with equals. When no button is selected, children keep whatever
			// selected state getView gave them.
			if (selectedButton != null) {
				if (button.equals(selectedButton)) {
					child.setSelected(true);
					buttonPanel.labelViews[0].setText(selectedButton.getName());
					buttonPanel.labelViews[0].setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(20));
				} else {
					child.setSelected(false);
				}
			}
		}
	}
	
	@Override
	public void onResult(RemoconButton button) {		
	}
	
	/**
	 * Views added through WindowManager stay on screen until removeView, independent of this
	 * layout, so they are taken down here. Afterwards windowManager and dragView are null, so
	 * setupOverlay must run again before any drag, because handleTouch uses both.
	 */
	public void removeOverlays() {
		if (dragView != null) {
			windowManager.removeView(dragView);
			dragView.destroyDrawingCache();
			dragView = null;
		}	
		if (topMarker != null) {
			windowManager.removeView(topMarker);
			topMarker.destroyDrawingCache();
			topMarker = null;
		}
		windowManager = null;
	}
	
	/**
	 * Top strip holding a label for the selected button's name, a detect/stop button, a delete
	 * button and a continuous-learn checkbox. The index arrays choose which entries of labels and
	 * of the two point arrays each widget uses. Here startPoints holds the sizes and endPoints the
	 * positions: the label, for example, is 120x50 at (10,5).
	 */
	private class ButtonPanel extends AbsoluteLayout {
		private Context context;
		private ButtonEditDialog.ResultListener listener;
		final Point[] startPoints = {new Point(120, 50), new Point(90, 50), new Point(90, 50), new Point(130, 50) };
		final Point[] endPoints = { new Point(10, 5), new Point(140, 5), new Point(240, 5), new Point(340, 5) };	
		int[] firstIndices = { 0 };
		int[] buttonIndices = { 1, 2 };
		int[] checkIndices = { 3 };
		String emptyText = "";
		/**
		 * Indexed by the same numbers as the point arrays: 0 is the label, 1 is detect, 2 is
		 * delete and 3 is the checkbox.
		 */
		String[] labels = { "", AppUtil.getStringRes(R.string.detect_start), AppUtil.getStringRes(R.string.btn_delete), AppUtil.getStringRes(R.string.continuous_learn), "", "" };
		Button[] mainButtons = new Button[buttonIndices.length];
		TextView[] labelViews = new TextView[firstIndices.length];
		CheckBox[] checkBoxes = new CheckBox[checkIndices.length];
		
		ButtonPanel(Context context, ButtonEditDialog.ResultListener listener) {
			super(context);
			this.context = context;
			this.listener = listener;
			setBackgroundColor(0xff646464);
			// Capture results from recorder are routed to panelHandler, and the activity is given
			// recorder.messageHandler.
			recorder.setUiHandler(panelHandler);
			MyRemoconActivity.instance.setMessageHandler(recorder.messageHandler);
			for (int i = 0; i < firstIndices.length;i++) {
				int index = firstIndices[i];
				labelViews[i] = new TextView(context);
				labelViews[i].setText(labels[index]);
				labelViews[i].setTextColor(0xffeeeeee);
				labelViews[i].setGravity(Gravity.CENTER);
				labelViews[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(18));
				LayoutParams params = new PositionLayoutParams(startPoints[index].x, startPoints[index].y, endPoints[index].x, endPoints[index].y);
				addView(labelViews[i], params);
			}
			for (int i = 0; i < checkIndices.length; i++) {
				int index = checkIndices[i];
				checkBoxes[i] = new CheckBox(context);
				checkBoxes[i].setText(labels[index]);
				checkBoxes[i].setId(i);
				int offset = checkIndices[i];
				checkBoxes[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(18));
				LayoutParams params = new PositionLayoutParams(startPoints[offset].x, startPoints[offset].y, endPoints[offset].x, endPoints[offset].y);
				addView(checkBoxes[i], params);
				checkBoxes[i].setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						v.getId();
					}
				});
			}
			// Checked by default, so each successful learn starts the next detection automatically
			// through StepView message 2.
			checkBoxes[0].setChecked(true);
			for(int i = 0; i < buttonIndices.length; i++) {
				int offset = buttonIndices[i];
				mainButtons[i] = new Button(context);
				mainButtons[i].setText(labels[offset]);
				// Ids 0 and 1 are the mainButtons indexes, and the click switch below depends on
				// them: 0 is detect/stop and 1 is delete.
				mainButtons[i].setId(i);
				mainButtons[i].setGravity(Gravity.CENTER);
				mainButtons[i].setBackgroundColor(0xffeeeeee);
				mainButtons[i].setTextColor(0xff000000);
				mainButtons[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(16));
				LayoutParams params = new PositionLayoutParams(startPoints[offset].x, startPoints[offset].y, endPoints[offset].x, endPoints[offset].y);
				addView(mainButtons[i], params);
				mainButtons[i].setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Handler handler = null;
						switch(v.getId()) {
						case 0:
							// When not detecting, a press starts detection, but only if connected.
							// When paused, the same press is sent on as message 1, which stops
							// detection.
							if (!recorder.detecting) {
								if (ConnectionManager2.connectRequested && ConnectionManager2.wifiApFlag) {
									messageHandler.sendEmptyMessage(0);
								}						
							} else {						
								handler = messageHandler;
							}
							break;
						case 1:
							// Linear search for the selected button. The first match is removed,
							// the selection and label are cleared, and mainHandler message 1
							// rebuilds the views. When nothing matches, no message is sent.
							for (int i = 0; i < remoconData.countItems(); i ++) {
								if (remoconData.getAt(i).equals(selectedButton)) {
									remoconData.removeAt(i);
									selectedButton = null;
									labelViews[0].setText("");
									handler = mainHandler;
									break;
								}
							}
							break;
						}
						if (handler != null) {
							handler.sendEmptyMessage(1);
						}
					}
				});
			}
		}
	
		/**
		 * Message 0 starts a capture, 1 stops it, and 2 evaluates the collected captures. Cases 0
		 * and 1 forward a copy to stepHandler, and case 2 sends its result to mainHandler. Copies
		 * are needed because the Message being handled is still owned by the Looper and cannot be
		 * sent again.
		 */
		Handler messageHandler = new Handler() {
			public void handleMessage(Message msg) {
				Handler handler = null;
				switch(msg.what) {
				case 0: {	// start detection
						{        				
	        				// detecting marks a capture already in progress, so a second start is
	        				// ignored.
	        				if (recorder.detecting) {
	        					return;
	        				}
	        				if (!ConnectionManager2.connectRequested) {
	        					AppUtil.showNotificationDialog(context, AppUtil.getStringRes(R.string.comment_wifiremocon25));
	        					return;
	        				}
	        				if (!ConnectionManager2.wifiApFlag) {
	        					return;
	        				}
	        				// Setting detecting before the request goes out makes a repeated start
	        				// return early at the check above.
	        				recorder.detecting = true;
	        				recorder.capturedCommand = null;
	        				recorder.detecting = true;
	        				WaveFileWriter.saveEnabled  = false;
	    					// Request payload is one length byte followed by the bytes of savedId.
	    					// Example: an id of "abc" gives 3, 'a', 'b', 'c'.
	    					ArrayByte arrayByte = new ArrayByte();
	    					arrayByte.writeByte(ConnectionManager2.savedId.length());
	    					arrayByte.write(ConnectionManager2.savedId.getBytes());
	    					
	        				// request to the server
	        				RemoteMessage requestMessage = new RemoteMessage((byte)4, (byte)0, arrayByte.getData());
	        				try {
	        					// Protocol version 0 broadcasts the request, while other versions
	        					// send it to the fixed access-point address. Both use
	        					// udpReplyPort.
	        					if (ConnectionManager2.protocolVersion == 0) {
	        						requestMessage.setTarget(ConnectionManager2.getBroadcastAddress(), ConnectionManager2.udpReplyPort);
	        					} else {
	        						requestMessage.setTarget(InetAddress.getByAddress(ConnectionManager2.defaultApAddress), ConnectionManager2.udpReplyPort);
	        					}
	        				} catch (UnknownHostException e) {	 
	        					e.printStackTrace();
	        				} catch (IOException e) {
	        					e.printStackTrace();
	    					}
	        				// While detecting, the activity hands its messages to panelHandler.
	        				// Stop sets the activity's handler back to null.
	        				MyRemoconActivity.instance.setMessageHandler(panelHandler);
	        				ConnectionManager2.sendQueue.add(requestMessage);
	        				ConnectionManager2.sendThread.interrupt();
	        				// change the label of detect button
	        				mainButtons[0].setText(R.string.stop);
	        				
	        				Message m = new Message();
	        				m.copyFrom(msg);
	        				msg = m;
	        				// Forwarding what 0 makes the step view show the label for the capture
	        				// now expected.
	        				handler = stepView.stepHandler;
	        		}
				}
					break;
				case 1:{	// stop detection
					{
						// The stop request is sent only while connected, but the counter, button
						// label and step reset below happen in every case.
						if (ConnectionManager2.connectRequested && ConnectionManager2.wifiApFlag) {
							recorder.detecting = false;
							ArrayByte arrayByte = new ArrayByte();
							arrayByte.writeByte(ConnectionManager2.savedId.length());
	    					arrayByte.write(ConnectionManager2.savedId.getBytes());
							// request to the server
							RemoteMessage requestMessage = new RemoteMessage((byte)4, (byte)1, arrayByte.getData());
							try {
	        					if (ConnectionManager2.protocolVersion == 0) {
	        						requestMessage.setTarget(ConnectionManager2.getBroadcastAddress(), ConnectionManager2.udpReplyPort);
	        					} else {
	        						requestMessage.setTarget(InetAddress.getByAddress(ConnectionManager2.defaultApAddress), ConnectionManager2.udpReplyPort);
	        					}
	        				} catch (UnknownHostException e) {	 
	        					e.printStackTrace();
	        				} catch (IOException e) {
	        					e.printStackTrace();
	    					}
							MyRemoconActivity.instance.setMessageHandler(null);
							ConnectionManager2.sendQueue.add(requestMessage);
							ConnectionManager2.sendThread.interrupt();
						}
						
						// Restarting at slot 0 means the next run overwrites any earlier captures.
						currentIndex = 0;
						// change the label of detect button
						mainButtons[0].setText(R.string.detect_start);
						Message m = new Message();
	    				m.copyFrom(msg);
	    				msg = m;
	    				handler = stepView.stepHandler;
					} 
				}
					break;
				case 2: {	// all signals captured
						{
								// Runs once currentIndex reaches buttonCount, and picks the final
								// command according to mode.
								currentIndex = 0;
								// change the label of detect button
								mainButtons[0].setText(R.string.detect_start);
								RemoteCommand finalCommand = null;
								switch (mode) {
								case 0:
								{		
									// Mode 0 needs both captures to compare as 0. Otherwise step
									// message 2 with arg1 1 shows the failure label, a toast
									// appears, and nothing is forwarded.
									int kind = AppUtil.compareTwoPackets(signals[0].getTimingCode(), signals[1].getTimingCode());
									if (kind != 0) {
										mainButtons[0].setText(R.string.detect_start);
										stepView.stepHandler.sendMessage(AppUtil.createMessage(msg.what, null, 1, 0));
										Toast.makeText(context, AppUtil.getStringRes(R.string.test_fail), Toast.LENGTH_LONG).show();
										return;
									} else {
										// Keeps the capture with the longer payload. On a tie,
										// signals[1] wins.
										finalCommand = signals[0].getTimingCode().payloadLength() > signals[1].getTimingCode().payloadLength() ? signals[0] : signals[1];
									}
									handler = mainHandler;
								}
									break;
								case 1:
								{
									// Mode 1 compares all three pairs. A result of 2 between
									// capture 0 and either other capture abandons the evaluation
									// with no message.
									int k0 = AppUtil.compareTwoPackets(signals[0].getTimingCode(), signals[2].getTimingCode());
									int k1 = AppUtil.compareTwoPackets(signals[0].getTimingCode(), signals[1].getTimingCode());
									int k2 = AppUtil.compareTwoPackets(signals[1].getTimingCode(), signals[2].getTimingCode());
									if (k0 == 2 || k1 == 2) {
										return;
									}
									// A sum of 2 arises as (0,1,1), (1,0,1), (1,1,0) or (0,0,2).
									// Only when all three captures are Philips codes is that case
									// kept, as a two-frame pattern. Any other nonzero sum fails
									// the same way as mode 0.
									int kind1 = k0 + k1 + k2;
									if (kind1 != 0) {
										if (kind1 == 2) {
											if (AppUtil.isPhilipsCode(signals[0].getTimingCode()) && AppUtil.isPhilipsCode(signals[1].getTimingCode()) && AppUtil.isPhilipsCode(signals[2].getTimingCode())) {
												// store Philips code frames
												new RemoconButton();
												IrPattern voiceIrFrame = new IrPattern();
												// Capture 0 is always the first frame. It is paired
												// with capture 1 when 0 and 2 match, and with
												// capture 2 when 0 and 1 match. Example: k0=0, k1=1
												// uses signals[0] and signals[1].
												if (k0 == 0) {
													voiceIrFrame.set(signals[0].timingCode.carrierFrequency, signals[0].timingCode.timings, signals[1].timingCode.timings);
												} else if (k1 == 0) {
													voiceIrFrame.set(signals[0].timingCode.carrierFrequency, signals[0].timingCode.timings, signals[2].timingCode.timings);
												} else {
													voiceIrFrame.set(signals[0].timingCode.carrierFrequency, signals[0].timingCode.timings, signals[1].timingCode.timings);
												}
												finalCommand = new RemoteCommand();
												finalCommand.setVoiceCode(voiceIrFrame);
												handler = mainHandler;
												
												// Leaves switch(mode) and continues to the message
												// built after it, carrying the Philips-code result.
												break;
											}
										}
										mainButtons[0].setText(R.string.detect_start);
										Toast.makeText(context, AppUtil.getStringRes(R.string.test_fail), Toast.LENGTH_LONG).show();
										stepView.stepHandler.sendMessage(AppUtil.createMessage(msg.what, null, 1, 0));
										return;
									} else {
										// When all three pairs match, the longer of the first two
										// captures is kept, the same rule as mode 0.
										finalCommand = signals[0].getTimingCode().payloadLength() > signals[1].getTimingCode().payloadLength() ? signals[0] : signals[1];
										handler = mainHandler;
									}
								}
									break;
								case 2: 
								{
									// Mode 2 takes its single capture unchanged.
									finalCommand = signals[0];
									handler = mainHandler;									
								}
									break;
								default:
									return;
								}
								// The result goes to mainHandler as message 2 with the command as
								// obj, which opens the assign dialog.
								msg = AppUtil.createMessage(msg.what, finalCommand, 0, 0);
							}
						}
					break;
				}
				if (handler != null) {
					handler.sendMessage(msg);
				}
			}
		};
		/**
		 * Receives each capture as what 1. recorder.messageHandler gets message 0 on every
		 * capture. A capture is stored only when arg1 is 0 and obj is non-null. Example with
		 * buttonCount 3: after captures one and two, message 0 asks for the next one; after the
		 * third, currentIndex is 3 and message 2 evaluates them.
		 */
		Handler panelHandler = new Handler() {
			public void handleMessage(Message msg) {
		    	switch (msg.what) {
		    	case 1: // detection of a signal
	    			recorder.messageHandler.sendEmptyMessage(0);
	    			if (msg.arg1 == 0) {
	    				if (msg.obj != null) {
	    					signals[currentIndex] = (RemoteCommand)msg.obj;
	    				} else {
	    					break;
	    				}
		    			currentIndex = currentIndex + 1;	    			
		    			if (currentIndex >= buttonCount) {
		    				messageHandler.sendMessage(AppUtil.createMessage(2, null, 0, 0));
		    			} else {
		    				messageHandler.sendMessage(AppUtil.createMessage(0, null, 0, 0));
		    			}
	    			}
		    		break;
		    	}
			}
		};
	}
	
	
	/**
	 * While a drag is under way, this scroll view intercepts only if the step view's own check
	 * would, so it does not take the gesture over for scrolling.
	 */
	public class StepScrollView extends ScrollView {
		StepView stepView;
	    public StepScrollView(Context context) { super(context); }
	    @Override public boolean onInterceptTouchEvent(MotionEvent ev){
			if (dragging && !stepView.onInterceptTouchEvent(ev)) {
				return false;
			}
			return super.onInterceptTouchEvent(ev);
	    }
	}

	/**
	 * Left panel holding a progress circle, a step label and a scrolling black text area that
	 * lists learned timings. viewPositions gives each part's size and labelPositions its position,
	 * chosen through the index arrays.
	 */
	private class StepView extends AbsoluteLayout {	
		private Context context;
		StepScrollView[] scrollViews = null;
		TextView stepText = null;
		CircularProgressView[] progressViews = null;
		String[] stepLabels = { AppUtil.getStringRes(R.string.test_step1), AppUtil.getStringRes(R.string.test_step2), AppUtil.getStringRes(R.string.test_step3), AppUtil.getStringRes(R.string.test_complete), AppUtil.getStringRes(R.string.test_fail), AppUtil.getStringRes(R.string.test_waiting), AppUtil.getStringRes(R.string.test_comment), AppUtil.getStringRes(R.string.test_step4) };
		final Point[] labelPositions = { new Point(20, 10), new Point(40, 10), new Point(5, 220) };
		final Point[] viewPositions = { new Point(200, 200), new Point(160, 200), new Point(230, contentBottom - 60 - 240) };
		int[] progressIndices = { 0 };
		int[] labelIndices = { 1 };
		int[] stepIndices = { 2 };
		String lastText = "";
		TextView[] labelViews = new TextView[labelIndices.length];
		
		StepView(Context context) {
			super(context);
			this.context = context;
			setBackgroundColor(0xff646464);
			scrollViews = new StepScrollView[1];
			setBackgroundColor(0xffcccccc);	
			progressViews = new CircularProgressView[progressIndices.length];
			LayoutParams params;
			for(int i = 0; i < progressIndices.length; i++) {
				int index = progressIndices[i];
				progressViews[i] = new CircularProgressView(context, null);
				progressViews[i].setPadding(0, 0, 0, 0);
				params = new PositionLayoutParams(viewPositions[index].x, viewPositions[index].y, labelPositions[index].x, labelPositions[index].y);
				addView(progressViews[i], params);
			}
			for (int i = 0; i < labelIndices.length;i++) {
				int index = labelIndices[i];
				labelViews[i] = new TextView(context);
				// Starts on stepLabels[6], the same text shown after a reset (message 1) and
				// appended after a success.
				labelViews[i].setText(stepLabels[6]);
				labelViews[i].setTextColor(Color.BLUE);
				labelViews[i].setGravity(Gravity.CENTER);
				labelViews[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(18));
				params = new PositionLayoutParams(viewPositions[index].x, viewPositions[index].y, labelPositions[index].x, labelPositions[index].y);
				addView(labelViews[i], params);
			}
			{
				// add step result view
				scrollViews[0] = new StepScrollView(context);
				scrollViews[0].stepView = this;
				stepText = new TextView(context);
				int i = stepIndices[0];
				stepText.setBackgroundColor(0xff000000);
				stepText.setTextColor(0xffcccccc);
				// Minimum height equal to the scaled area height, so the text fills its scroll
				// view even when short.
				stepText.setMinimumHeight(AppUtil.scaleY(viewPositions[i].y));
				stepText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(14));		
				LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(AppUtil.scaleX(viewPositions[i].x), AppUtil.scaleY(viewPositions[i].y));
				scrollViews[0].addView(stepText, lParams);
				params = new PositionLayoutParams(viewPositions[i].x, viewPositions[i].y, labelPositions[i].x, labelPositions[i].y);
				addView(scrollViews[0], params);
			}
		}

		/**
		 * Message 0 shows the step, 1 resets, 2 reports a completed run, 3 prints a command's
		 * timings and 4 shows the waiting label. Cases that reach the end clear stepText. Message
		 * 3 returns early once it has printed, so it clears only when there is nothing to print.
		 */
		Handler stepHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// show the current step
				case 0:
					if (!ConnectionManager2.connectRequested || !ConnectionManager2.wifiApFlag) {
						return;
					}
					// Label choice by capture count. With buttonCount 3, captures 0, 1 and 2 show
					// stepLabels 0, 1 and 2. With buttonCount 2, they show 0 and 2. With
					// buttonCount 1, stepLabels[7] is shown.
					labelViews[0].setText(currentIndex == buttonCount - 1 ? (buttonCount == 1 ? stepLabels[7] : stepLabels[2]) : stepLabels[currentIndex]);
					progressViews[0].setIndeterminate(true);
					break;
				case 1:
					labelViews[0].setText(stepLabels[6]);
					progressViews[0].setIndeterminate(false);
					progressViews[0].setProgress(0);
					return;
				case 2:// detection complete
					if (msg.arg1 != 0) {	// failure
						labelViews[0].setText(stepLabels[4]);
					} else {	// succeeded
						// The repost as message 3 is queued, so the clearing of stepText at the
						// end of this case runs first and the printed codes then replace it.
						labelViews[0].setText(stepLabels[3]+'\n'+stepLabels[6]);
						Message m = new Message();
						m.copyFrom(msg);
						m.what = 3;
						StepView.this.stepHandler.sendMessage(m);
						// Continuous learning: if the checkbox is checked, a new start request is
						// sent right after a success.
						if (buttonPanel != null && buttonPanel.messageHandler != null && buttonPanel.checkBoxes[0].isChecked()) {
							buttonPanel.messageHandler.sendMessage(AppUtil.createMessage(0, null, 0, 0));
						}
					}
					progressViews[0].setIndeterminate(false);
					progressViews[0].setProgress(0);
					break;
				case 3:// print learned codes
					{
						RemoteCommand finalCommand = (RemoteCommand)msg.obj;
						if (finalCommand != null) {
							// The result list is read as an Integer carrier value at index 0 and a
							// short[] of timings at index 1.
							ArrayList<Object> result = IrTransmitter.buildSignalPlain(finalCommand, false);
							String s = "";
							if (result != null) {
								Integer freq = (Integer) result.get(0);
								short [] timings = (short[]) result.get(1);
								long[] codes = {0,0,0,0};
								if (timings != null) {
									for (int i = 0; i < timings.length; i++) {									
										double temp = (double)timings[i];
										// Each timing is divided by freq and scaled by a million.
										// Example: 21 with a freq of 38000 prints 552.
										temp = temp * 1000000f / freq;
										// Even entries begin a pair and are prefixed with the pair
										// number: index 0 gives "  1, " and index 2 gives "  2, ".
										if (i%2 == 0) {
											s += String.format("%3s", String.format("%d", (i+2)/2));
											s += ", ";
											// For pairs from index 2 up to index 129, a 1 bit is
											// shifted in when one element of the pair exceeds
											// twice the other. Example: (560,1690) gives 1 and
											// (560,560) gives 0. Each long collects the bits of 16
											// pairs.
											if (i > 1 && i < 65*2) {
												if (i+1 < timings.length) {
													int diff = timings[i+1] - timings[i];
													int j = (diff > 0 ? diff > timings[i] : diff * -1 > timings[i+1]) ? 1 : 0;
													codes[(i-2)/32] = codes[(i-2)/32] << 1;
													if (j == 1) {
														codes[(i-2)/32] |= 1;
													}
												}
											}
										}
										s += String.format("%4s", String.format("%d", (int)temp));
										s += ", ";
										// Four values, that is two pairs, go on each printed line.
										if (i%4 == 3) {
											s += "\n";
										}
									}
									// The first line holds the number of pairs.
									s = timings.length/2 + "\n" + s;
									// Counts the header line plus the full rows, plus one more for
									// a partial row. Example: 10 timings give 10/4 + 2 = 4 lines.
									int count = timings.length%4 > 0 ? (timings.length/4 + 2) : timings.length/4+1;
									stepText.setLines(count);
									stepText.setText(s);
									return;
								}
							}
						}
					}
					break;
				case 4:
					// Returns so the text printed for the command stays visible while the dialog
					// is open.
					labelViews[0].setText(stepLabels[5]);
					return;
				default:
					return;
				}
				stepText.setText("");
			}
		};
	}

	/**
	 * During a drag, this scroll view intercepts only if its owning view would, so the drag is not
	 * taken over for scrolling.
	 */
	public class ScrollHost extends ScrollView {
		RemoconTestView owner;
	    public ScrollHost(Context context) { super(context); }
	    @Override public boolean onInterceptTouchEvent(MotionEvent ev){
			if (dragging && !owner.onInterceptTouchEvent(ev)) {
				return false;
			}
			return super.onInterceptTouchEvent(ev);
	    }
	}
	
	/**
	 * Holds the button views and drives dragging. When handleTouch returns false, the layout never
	 * intercepts, so events keep reaching the child buttons.
	 */
	public class TouchLayout extends AbsoluteLayout {
	    RemoconTestView owner;
	    PointF lastPoint = new PointF();
	    public TouchLayout(Context context) {
	        super(context);
	    }
	    
	    /**
	     * Screen position of the layout, used to turn touch coordinates into window coordinates
	     * for the drag image.
	     */
	    int getScrollViewLeft() {
        	int[] coords = new int[2];
        	touchLayout.getLocationOnScreen(coords);
        	return coords[0];
	    }
	    
	    int getScrollViewTop() {
        	int[] coords = new int[2];
        	touchLayout.getLocationOnScreen(coords);
        	return coords[1];
	    }
	    
	    /**
	     * handleTouch's result decides only whether the default interception check runs at all.
	     */
	    @Override public boolean onInterceptTouchEvent(MotionEvent ev){
	    	if (!handleTouch(ev)) {
	    		return false;
	    	} 
		    return super.onInterceptTouchEvent(ev);
	    }

		/**
		 * Returns false where the gesture belongs to a drag or to its setup. Otherwise it returns
		 * true and leaves the default handling in place.
		 */
		public boolean handleTouch(MotionEvent event) {
			int x = (int) event.getX();
			int y = (int) event.getY();
			
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				// Each press starts with no dragged child and no drag in progress.
				dragIndex = -1;
				dragging = false;
		        if (touchLayout.getChildCount() == 0) {
		        	return true;
		        }
				lastPoint.set(event.getX(), event.getY());				
		        dragIndex = findChildIndex(x, y);				
				if (dragIndex < 0) {
					return true;
				}
				// When MyRemocon.useMode is set, no drag is prepared.
				if (MyRemocon.useMode) {
					return true;
				}
				touchStartY = y;
				View child = touchLayout.getChildAt(dragIndex);
				child.setDrawingCacheEnabled(true);
				// A copy of the child's drawing cache becomes the image that follows the finger.
				Bitmap ddd = Bitmap.createBitmap(child.getDrawingCache());
				dragView.setImageBitmap(ddd);
				offsetY = child.getHeight()/2;					            			            
				// Example: a 100x40 child gives offsets of 80 and 20, so the finger sits near the
				// image's right side, vertically centred.
				offsetX = child.getWidth()*4/5;
				return false;				
			case MotionEvent.ACTION_UP:
				if (dragging) {
					if (dragView != null) {
						dragView.setVisibility(ImageView.GONE);
					}
					// Drop result: -2 means empty layout space and calls placeAt. -1 means outside
					// the layout and cancels without a refresh. Another child calls moveAt, and
					// dropping on the dragged child itself does nothing. A refresh afterwards
					// rebuilds the views from the new order.
					int index = findChildIndex(x, y);
					if (index == -2) {
						placeAt(x, y, dragIndex);
					} else if (index == -1) {						
						return false;
					} else {
						if (index == dragIndex || index == -2) {
							return false;
						}
						moveAt(x, y, dragIndex, index);
					}
					refreshButtons();
					return false;
				}
				return true;
			case MotionEvent.ACTION_MOVE:
				// Only vertical movement past touchSlop starts a drag. Horizontal movement alone
				// never does.
				if (!dragging && dragIndex >= 0 && !MyRemocon.useMode && Math.abs(y - touchStartY) > touchSlop) {
					dragging = true;
				}
				if (dragging) {
					dragView.setVisibility(ImageView.VISIBLE);
					overlayParams.y = (getScrollViewTop() + y) - offsetY;
					overlayParams.x = (x + getScrollViewLeft()) - offsetX;
					windowManager.updateViewLayout(dragView, overlayParams);
					// relY is the touch position within the visible viewport. Inside the top 50
					// scaled pixels the view scrolls up by how far the finger is into that zone,
					// capped at 100, or jumps to the top when the content itself is that close.
					// Example: relY 20 with a zone of 50 scrolls up 30.
					int relY = y - scrollHost.getScrollY();
					if (relY < AppUtil.scaleY(50)) { // scroll up						
						if (y < AppUtil.scaleY(50)) {
							scrollHost.scrollTo(0, 0);
							return false;
						}						
						int deltaY = Math.min((AppUtil.scaleY(50) - relY)*6/6, 100);
						scrollHost.scrollBy(0, -deltaY);
					} else if (scrollHost.getHeight() - relY < AppUtil.scaleY(100)) { // scroll down
						if (touchLayout.getHeight() - y < AppUtil.scaleY(100)) {
							scrollHost.scrollTo(0, touchLayout.getHeight() - scrollHost.getHeight());
							return false;
						}
						int deltaY = Math.min(((relY - (scrollHost.getHeight() - AppUtil.scaleY(100)))*6/6), 100);
						scrollHost.scrollBy(0, deltaY);
					}
					return false;
				}	
				return true;
			default:
				return true;
			}
		}
		
		/**
		 * A y of -1 from pointAt means no slot fits the drop point. Otherwise the button is
		 * removed from its index and reinserted, with the point's y passed first and its x second.
		 */
		void placeAt(int x, int y, int index) {		        		
			// remove the touched button and insert it at the appropriate position
			if (index >= 0) {
				Point position = adapter.profile.pointAt(x, y);
				if (position.y != -1) {
					RemoconButton button = adapter.profile.removeAt(index);
					if (button != null) {
						adapter.profile.insertAt(position.y, position.x, button);
					}
				}
			}
		}
		
		/**
		 * Same move as placeAt, except that when both indexes are in the same group, pointForEmpty
		 * supplies the target instead of pointAt.
		 */
		void moveAt(int x, int y, int current, int target) {
			if (current < 0 || target == -1) return;
			if (current >= 0) {
				Point neditorPosition;
				if (adapter.profile.sameGroup(current, target)) {
					neditorPosition = adapter.profile.pointForEmpty(x, y);
				} else {
					neditorPosition = adapter.profile.pointAt(x, y);
				}
				if (neditorPosition.y != -1) {
					RemoconButton button = adapter.profile.removeAt(current);
					if (button != null) {
						adapter.profile.insertAt(neditorPosition.y, neditorPosition.x, button);
					}
				}
			}
		}				
		
		/**
		 * Hit test in child order, where the first child containing the point wins. Returns that
		 * child's index, -2 for a point inside the layout that is on no child, and -1 for a point
		 * outside it.
		 */
		int findChildIndex(int x, int y) {
            final int count = touchLayout.getChildCount();
            Rect rect = new Rect();
            
            for (int index = 0; index < count; index++) {
            	View child = touchLayout.getChildAt(index);
            	int top = child.getTop() - touchLayout.getScrollY();
            	int bottom = child.getBottom() - touchLayout.getScrollY();
            	rect.set(child.getLeft(), top, child.getRight(), bottom);
                if (rect.contains(x, y)) {
                    return index;
                }
            }
            rect.set(0, 0, touchLayout.getWidth(), touchLayout.getHeight());
            if (rect.contains(x, y)) {
            	return -2;
        	}
        	return -1;
        }
	}
}
