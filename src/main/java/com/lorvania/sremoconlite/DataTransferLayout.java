/*
 * Builds the data-transfer screen as a fixed-position layout: labels for the device model, Wi-Fi
 * SSID and IP, a connection status indicator, a spinner of discovered phones, refresh and connect
 * buttons, and two transfer panels. The buttons queue RemoteMessages on NetworkHub: a broadcast
 * discovery from refresh, and a request to the chosen phone from connect. messageHandler handles
 * what 0 (discovered phone list), what 1 (incoming request, answered through a confirm dialog) and
 * what 2 (connection outcome). It updates phones, phoneAddrs and phoneNames, the status label and
 * NetworkHub.targetDevice and finished, and signals both panels with message 10. setParentHandler
 * forwards a parent handler to both panels.
 */
package com.lorvania.sremoconlite;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;

public class DataTransferLayout extends AbsoluteLayout {

    final String TAG = "MainLayout";

	/**
	 * Top-left (x, y) of each of the ten slots. A widget's slot number indexes both this table and
	 * points02. PositionLayoutParams receives width, height, x and y in that order.
	 */
	final int points01[][] = {
			{ 0, 0 },
			{ 130, 0 },
			{ 330, 0 },
			{ 390, 0 },
			{ 0, 60 },
			{ 350, 60 },
			{ 0, 120 },
			{ 350, 120 },
			{ 5, 180 },
			{ 245, 180 },
	};

	
	/**
	 * Width and height of each slot, in the same index order as points01. The two panel slots are
	 * 230 wide and run from y=180 to 60 short of largeWidth (the design height the two panels also
	 * use), so a largeWidth of 720 gives a height
	 * of 480.
	 */
	final int points02[][] = {
			{ 120, 60 },
			{ 190, 60 },
			{ 60, 60 },
			{ 80, 60 },
			{ 340, 50 },
			{ 110, 50 },
			{ 340, 50 },
			{ 110, 50 },
			{ 230, (MyRemocon.largeWidth-180-60) },
			{ 230, (MyRemocon.largeWidth-180-60) },
	};


	/**
	 * Slots of the five labels: label i sits at slot aIndex[i] and starts with
	 * aStrings[aIndex[i]]. The constructor then overwrites the text of labels 0 to 3.
	 */
	final static int aIndex[] = {
		0,
		1,
		2,
		3,
		4,
	};
	
	/**
	 * Slots of the two buttons. A button's index in this array becomes its view tag, which the
	 * click listener uses to tell refresh (0) from connect (1).
	 */
	final static int bIndex[] = {
		5,//refresh btn
		7,//connect btn
	};
	
	final static int cIndex[] = {
		6,//selector
	};
	
	/**
	 * Slots 8 and 9 hold the two panels side by side, at x 5 and x 245, both 230 wide.
	 */
	final static int eIndex[] = {
		8,//panel
		9,//panel
	};

	DataTransferView dtv1;

	DataTransferPanel dtv2;

	LinearLayout countLayout;

	/**
	 * Initial text per slot, indexed by slot number rather than widget number. Empty entries are
	 * slots whose text is set later or that show none.
	 */
	String aStrings[] = {
			"",
			"",
			"",
			AppUtil.getStringRes(R.string.data_transter_connect_wait),
			AppUtil.getStringRes(R.string.data_transter_phone_list),
			AppUtil.getStringRes(R.string.data_transter_refresh),
			AppUtil.getStringRes(R.string.data_transfer_comment),
			AppUtil.getStringRes(R.string.data_transter_connect),
			"",
			"",
	};




	/**
	 * Button backgrounds indexed by button number, matching bIndex order and paired entry for
	 * entry with pressedIds.
	 */
	int normalIds[] = {
			R.drawable.btn_noselector_n,
			R.drawable.btn_noselector_n,
			};

	int pressedIds[] = {
			R.drawable.btn_noselector_p,
			R.drawable.btn_noselector_p,
			};
	
    Button bBtnViews[] = null;

    /**
     * aTextViews[3] is the connection status indicator: white on black while waiting, yellow while
     * connecting, green once connected.
     */
    TextView aTextViews[] = null;

    Spinner cSpinners[] = null;

    Bitmap normalBitmap = null;
    Bitmap pressedBitmap = null;
    Bitmap normalBitmap2 = null;
    Bitmap pressedBitmap2 = null;
    StateListDrawable stateDrawable = null;
    Bitmap normalBitmap3 = null;
    Bitmap pressedBitmap3 = null;
    Bitmap normalBitmap4 = null;
    Bitmap pressedBitmap4 = null;
    BitmapDrawable normalDrawable = null;
    BitmapDrawable pressedDrawable = null;
    BitmapDrawable normalDrawable2 = null;
    BitmapDrawable pressedDrawable2 = null;

    /**
     * Spinner entries. Position 0 is a placeholder prompt and each later entry reads "address
     * (name)" for phones.get(position-1).
     */
    ArrayList<String> phoneNames = new ArrayList<String>();
    /**
     * Host address strings of the phones in phones, used to skip duplicate discovery replies.
     */
    ArrayList<String> phoneAddrs = new ArrayList<String>();
    ArrayList<PhoneInfo> phones = new ArrayList<PhoneInfo>();

    /**
     * Set only by setParentHandler and passed on to both panels.
     */
    Handler mainHandler = null;

    public Context context = null;

    public DataTransferLayout(Context context) {
    	super(context);
    	
    	dtv1 = null;
        dtv2 = null;
        countLayout = null;
        mainHandler = null;
        this.context = null;
        
    	this.context = context;
    	
        // The static instance points at the most recently constructed layout.
        instance = this;
        

		setBackgroundColor(0xFF646464);

		int i = 0;
		int j = 0;

		bBtnViews = new Button[bIndex.length];
		aTextViews = new TextView[aIndex.length];

		cSpinners = new Spinner[cIndex.length];

		
		this.setPadding(AppUtil.scaleX(10), AppUtil.scaleY(10), AppUtil.scaleX(10), AppUtil.scaleY(10));
		
		for (i = 0; i < aIndex.length; i++) 
		{
			
			j = aIndex[i];
			
			aTextViews[i] = new TextView(this.context);
			aTextViews[i].setText(aStrings[j]);
			
			aTextViews[i].setTextColor(0xFFEEEEEE);
			aTextViews[i].setPadding(0, 0, 0, 0);

			// Label 4 is the phone-list header, centred on a dark band with larger text. The other
			// labels are left aligned and vertically centred.
			if(i==4)
			{
				aTextViews[i].setTextColor(0xFFFFFFFF);
				aTextViews[i].setGravity(Gravity.CENTER);
				aTextViews[i].setBackgroundColor(0xFF393939);
				aTextViews[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(20));
			}
			else
			{
				aTextViews[i].setGravity(Gravity.LEFT
						| Gravity.CENTER_VERTICAL);
				
				aTextViews[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(18));
			}
			
			
			
		

			addView(aTextViews[i], new PositionLayoutParams(
					points02[j][0], points02[j][1],
					points01[j][0], points01[j][1]));
		}

		// sId must not be null, since replace is called on it directly below.
		String sId = ConnectionManager2.getCurrentSsid(this.context);

    	aTextViews[0].setText(AppUtil.getStringRes(R.string.data_transter_modelname)+"\n"+Build.MODEL);
		aTextViews[1].setText( AppUtil.getStringRes(R.string.wifi_router)+sId.replace("\"", "")+"\n"+ "IP:"+ConnectionManager2.getDeviceIp() );

		aTextViews[2].setText(AppUtil.getStringRes(R.string.data_transter_connect_status));
		aTextViews[3].setText(AppUtil.getStringRes(R.string.data_transter_connect_wait));
		aTextViews[3].setGravity(Gravity.CENTER);
		aTextViews[3].setTextColor(0xFFFFFFFF);
		
		aTextViews[3].setBackgroundColor(0xFF000000);
		
		// inScaled false and inSampleSize 1 decode the button and spinner images at their stored
		// pixel size, with no density scaling or downsampling.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		options.inScaled = false;
		
        for (i = 0; i < bBtnViews.length; i++) {

			j = bIndex[i];
			
			bBtnViews[i] = new Button(this.context);

        	
			bBtnViews[i].setText(aStrings[j]);
			bBtnViews[i].setTag(i);
			bBtnViews[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(20));

			
        	// The pressed state is added before the empty state set. A StateListDrawable uses the
        	// first matching entry, and an empty set matches every state.
        	stateDrawable = new StateListDrawable();
        	        	
            normalBitmap = BitmapFactory.decodeResource(this.context.getResources(), normalIds[i],options);
            pressedBitmap = BitmapFactory.decodeResource(this.context.getResources(), pressedIds[i],options);

            normalDrawable = new BitmapDrawable(normalBitmap);
            pressedDrawable = new BitmapDrawable(pressedBitmap);

            stateDrawable.addState(new int[] {android.R.attr.state_pressed}, pressedDrawable);
            stateDrawable.addState(new int[] {}, normalDrawable); 
            
			bBtnViews[i].setBackgroundDrawable(stateDrawable);

			addView(bBtnViews[i], new PositionLayoutParams(
					points02[j][0], points02[j][1],
					points01[j][0], points01[j][1]));
			

			bBtnViews[i].setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {


					// Refresh forgets the known phones so that discovery replies can repopulate
					// them. It then broadcasts type 0x01, whose payload is one length byte
					// followed by the model name bytes.
					if (( (int) view.getTag()) == 0) {
						
						phoneAddrs.clear();
						phones.clear();
						
						ArrayByte out = new ArrayByte();
						
						byte[] modelStr = Build.MODEL.getBytes();
						out.writeByte(modelStr.length);
						out.write(modelStr);

						RemoteMessage rm01 = new RemoteMessage(
								(byte) 0x01, 
								(byte) 0x00, 
								out.getData());
						// If the broadcast address cannot be obtained, the click ends here and
						// nothing is queued.
						try {
							rm01.setTarget(ConnectionManager2
									.getBroadcastAddress(),
									23558);
						} catch (UnknownHostException e) {
							e.printStackTrace();
							return;
						} catch (IOException e) {
							e.printStackTrace();
							return;
						}
						// The message is only queued here. The send thread is interrupted only
						// while NetworkHub.sending is set and the thread is non-null.
						NetworkHub.sendQueue.add(rm01);
						if (NetworkHub.sending) {
							Thread sendThread = NetworkHub.sendThread;
							if (sendThread != null) {
								sendThread.interrupt();
							}
						}
					} else if (((int) view.getTag()) == 1) {
						
						// Connect treats the selected item id as a list position. Id 0 is the
						// placeholder, so nothing is sent. Id n picks phones.get(n-1): with
						// entries placeholder, A, B, id 2 picks B. The size check returns when the
						// spinner still lists phones that a refresh removed from phones.
						if (cSpinners[0].getSelectedItemId()==0) return;
						int index = (int)cSpinners[0].getSelectedItemId();
						if (index > phones.size()) return;
						PhoneInfo pi01 = phones.get(index-1);
						
						if(pi01!=null){
						
						ArrayByte out = new ArrayByte();
						
						byte[] modelStr = Build.MODEL.getBytes();
						out.writeByte(modelStr.length);
						out.write(modelStr);

						// Connection request type 0x02 carries the same model payload, sent
						// straight to the chosen phone's address and port.
						RemoteMessage rm = new RemoteMessage(
								(byte) 0x02,
								(byte) 0x00, 
								out.getData());
						rm.setTarget(pi01.address,pi01.port);

						NetworkHub.sendQueue.add(rm);

						if (NetworkHub.sending) {
							Thread sendThread = NetworkHub.sendThread;
							if (sendThread != null) {
								sendThread.interrupt();
							}
						}
						
						// Status turns yellow "connecting" and stays so until messageHandler
						// overwrites it.
						aTextViews[3].setText(AppUtil.getStringRes(R.string.data_transter_connecting));
						aTextViews[3].setTextColor(0xFFFFFF00);
	
						aTextViews[3].setBackgroundColor(0xFF000000);

						
						
						}
						
						

					}

				}
			});
		}

		int ai = 0;

		for (i = 0; i < cSpinners.length; i++) {
			ai = cIndex[i];
			cSpinners[i] = new Spinner(this.context);

			 cSpinners[i].setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			 cSpinners[i].setTag(i);

			 cSpinners[i].setPadding(15, 3, 3, 3);

    		// The spinner starts with only the placeholder, shown at position 0.
    		phoneNames.clear();
    		
    		phoneNames.add(AppUtil.getStringRes(R.string.data_transfer_comment));

			ArrayAdapter<String> adapter = new StringSpinnerAdapter(this.context,
					android.R.layout.simple_spinner_item, phoneNames);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			cSpinners[i].setAdapter(adapter);

			stateDrawable = new StateListDrawable();
			
			
            normalBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.btn_selector_n,options);
            pressedBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.btn_selector_p,options);

            normalDrawable = new BitmapDrawable(normalBitmap);
            pressedDrawable = new BitmapDrawable(pressedBitmap);

            stateDrawable.addState(new int[] {android.R.attr.state_pressed}, pressedDrawable);
            stateDrawable.addState(new int[] {}, normalDrawable); 
        	


			
			cSpinners[i].setBackgroundDrawable(stateDrawable);

			addView(cSpinners[i], new PositionLayoutParams(
					points02[ai][0], points02[ai][1],
					points01[ai][0], points01[ai][1]));

			cSpinners[i]
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView parent,
								View view, int position, long id) 
						{
							
							// The spinner's tag picks the case; the only spinner has tag 0.
							int idx = (int) parent.getTag();

							switch(idx)
							{
							
							case 0:
								
								cSpinners[0].setSelection(position);
								
								if (cSpinners[0].getSelectedItemId()==0) return;
								break;
							
							case 1:							
								cSpinners[1].setSelection(position);
								break;
							}

						}

						@Override
						public void onNothingSelected(AdapterView arg0) {

						}

					});
			cSpinners[i].setSelection(0);
		}
		
		
		countLayout = new LinearLayout(this.context);
		countLayout.setOrientation(LinearLayout.HORIZONTAL);

		LinearLayout.LayoutParams cEyeLayoutParams = new LinearLayout.LayoutParams(
				AppUtil.scaleX(points02[ai][0]),
				AppUtil.scaleY(points02[ai][1]));

		
		
		
		dtv1 = new DataTransferView(this.context);
		
		dtv1.setPadding(0, 0, 0, 0);
			
		// Both panels use the tall 230-wide slot size from points02.
		i = eIndex[0];
				
		addView(dtv1, new PositionLayoutParams(
				points02[i][0], points02[i][1],
				points01[i][0], points01[i][1]));
		
		
		dtv2 = new DataTransferPanel(this.context);

		dtv2.setPadding(0, 0, 0, 0);

		i = eIndex[1];

		addView(dtv2, new PositionLayoutParams(points02[i][0],
				points02[i][1], points01[i][0], points01[i][1]));

	
		
	
	}
    
    static DataTransferLayout instance;
    /**
     * The dialog shown for the last incoming request. A new request is shown only when this is
     * null or no longer showing.
     */
    AlertDialog dialog = null;
    /**
     * The requester the open dialog will answer; cleared when the user cancels.
     */
    PhoneInfo pendingPhone = null;
    
    /**
     * Built with the no-argument Handler constructor during field initialisation, so it runs on
     * the looper of the thread constructing the layout. In every case m.obj is a PhoneInfo.
     */
    Handler messageHandler = new Handler()
    {

		@Override
		public void handleMessage(Message m) 
		{
			
			switch(m.what)
			{
			
			case 0:
				
				PhoneInfo phone = (PhoneInfo)m.obj;
				
				int d1 = m.arg1;
				
				switch(d1)
				{
				
				case 0:
					
					// Duplicates are detected by host address string. A repeated reply from the
					// same address keeps the first PhoneInfo and its name.
					if(!phoneAddrs.contains(phone.address.getHostAddress()))
					{
						phoneAddrs.add(phone.address.getHostAddress());
						phones.add(phone);
					}
					
					// The spinner list is rebuilt from phones every time, keeping the placeholder
					// at position 0 so position n maps to phones.get(n-1).
					phoneNames.clear();
					
					phoneNames.add(AppUtil.getStringRes(R.string.data_transfer_comment));
					
					for(int idx=0; idx<phones.size(); idx++)
					{
						
						PhoneInfo pi = phones.get(idx);
						
						phoneNames.add(pi.address.getHostAddress()+" ("+pi.name+")");
					}
					
					

					ArrayAdapter<String> adapter = new StringSpinnerAdapter(context,
							android.R.layout.simple_spinner_item, phoneNames);
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					cSpinners[0].setAdapter(adapter);
					// Selects the last entry. With two phones the size is 3 and position 2 is
					// chosen, the last phone in phones.
					cSpinners[0].setSelection(
							phoneNames.size()-1
							);
					
					
					aTextViews[3].setText(AppUtil.getStringRes(R.string.data_transter_connect_wait));
			    	aTextViews[3].setTextColor(0xFFFFFFFF);

			    	
					aTextViews[3].setBackgroundColor(0xFF000000);
		
					// A list update drops any current target device and shows the waiting status.
					NetworkHub.targetDevice = null;
					
					break;
					
				case 1:
					
					// arg1 1 empties all three lists, leaving only the placeholder, so size-1
					// selects position 0.
					phoneAddrs.clear();
					phones.clear();
					
					
					phoneNames.clear();
					
					phoneNames.add(AppUtil.getStringRes(R.string.data_transfer_comment));

					ArrayAdapter<String> adapter2 = new StringSpinnerAdapter(context,
							android.R.layout.simple_spinner_item, phoneNames);
					adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					cSpinners[0].setAdapter(adapter2);
					cSpinners[0].setSelection(
							phoneNames.size()-1
							);
					
					
					aTextViews[3].setText(AppUtil.getStringRes(R.string.data_transter_connect_wait));
			    	aTextViews[3].setTextColor(0xFFFFFFFF);

			    	
					aTextViews[3].setBackgroundColor(0xFF000000);
		
					NetworkHub.targetDevice = null;
					
					
					break;
					
				default:
					break;
				
				}
				break;
				
			case 1:
				
				PhoneInfo requester = (PhoneInfo)m.obj;			
				
				// A request that arrives while the dialog is showing is ignored, and pendingPhone
				// keeps the earlier requester.
				if (dialog == null || !dialog.isShowing()) 
				{
					
					pendingPhone = requester;

					AlertDialog.Builder builder = new AlertDialog.Builder(
							context)
							.setIcon(R.drawable.icon)
							.setTitle(AppUtil.getStringRes(R.string.notification))
							.setMessage(AppUtil.getStringRes(R.string.data_transter_comment02))
							.setPositiveButton(AppUtil.getStringRes(R.string.btn_ok),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {

											// OK sets targetDevice before the null check, so a
											// null pendingPhone clears the target and sends
											// nothing.
											PhoneInfo pi = pendingPhone;
											
											NetworkHub.targetDevice = pi;
											
											if(pi==null) return;
												
											
											
												ArrayByte out = new ArrayByte();

											byte[] modelStr = Build.MODEL
													.getBytes();
											out.writeByte(modelStr.length);
											out.write(modelStr);

											// Acceptance reply: type 0x12 with second byte 0x00,
											// carrying the same model payload back to the
											// requester.
											RemoteMessage rm01 = new RemoteMessage(
													(byte) 0x12,
													(byte) 0x00, 
													out.getData());
											rm01.setTarget(pi.address, pi.port);
											NetworkHub.sendQueue.add(rm01);
											
											if (NetworkHub.sending) {
												Thread sendThread = NetworkHub.sendThread;
												if (sendThread != null) {
													sendThread.interrupt();
												}
											}
											
											   aTextViews[3].setText(AppUtil.getStringRes(R.string.data_transter_connected));
										    	aTextViews[3].setTextColor(0xFF00FF00);
	
										    	
												aTextViews[3].setBackgroundColor(0xFF000000);
												
												// Both panels get message 10 only after targetDevice
												// and finished have been updated.
												NetworkHub.finished = true;
												
												dtv1.messageHandler.sendEmptyMessage(10);
												dtv2.messageHandler.sendEmptyMessage(10);
												
											dialog.dismiss();

										}
									})
							.setNegativeButton(AppUtil.getStringRes(R.string.btn_cancel),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {

											// Cancel sends the same 0x12 reply with second byte
											// 0x01. It then clears pendingPhone, targetDevice and
											// finished and shows the waiting status.
											PhoneInfo pi = pendingPhone;
											
											if(pi==null) return;
											
											ArrayByte out = new ArrayByte();

											byte[] modelStr = Build.MODEL
													.getBytes();
											out.writeByte(modelStr.length);
											out.write(modelStr);


											RemoteMessage rm01 = new RemoteMessage(
													(byte) 0x12,
													(byte) 0x01, 
													out.getData());
											rm01.setTarget(pi.address, pi.port);
											NetworkHub.sendQueue.add(rm01);
											if (NetworkHub.sending) {
												Thread sendThread = NetworkHub.sendThread;
												if (sendThread != null) {
													sendThread.interrupt();
												}
											}
											
											pendingPhone = null;
											
						aTextViews[3].setText(AppUtil.getStringRes(R.string.data_transter_connect_wait));
						aTextViews[3].setTextColor(0xFFFFFFFF);
										    	
										    	
								aTextViews[3].setBackgroundColor(0xFF000000);
								
								NetworkHub.targetDevice = null;
								NetworkHub.finished = false;
								
								dtv1.messageHandler.sendEmptyMessage(10);
								dtv2.messageHandler.sendEmptyMessage(10);
											dialog.dismiss();

										}
									});

					// Not cancelable, so the back key cannot close the dialog; the user must press
					// one of the two buttons.
					builder.setCancelable(false);
					dialog = builder.show();
					
				}
								
				break;
				
			case 2:
				
				PhoneInfo connected = (PhoneInfo)m.obj;
				
				
				// arg1 0 means success: the sender becomes targetDevice and finished is set. Any
				// other arg1 restores the waiting status and clears finished, but leaves
				// targetDevice unchanged.
				if(m.arg1==0)
				{
			    	aTextViews[3].setText(AppUtil.getStringRes(R.string.data_transter_connected));
			    	aTextViews[3].setTextColor(0xFF00FF00);

			    	
					aTextViews[3].setBackgroundColor(0xFF000000);
					
					NetworkHub.targetDevice = connected;
					NetworkHub.finished = true;
					
				}
				else
				{
					aTextViews[3].setText(AppUtil.getStringRes(R.string.data_transter_connect_wait));
			    	aTextViews[3].setTextColor(0xFFFFFFFF);

			    	
					aTextViews[3].setBackgroundColor(0xFF000000);
					
					NetworkHub.finished = false;
					
				}
				
				
				// Both panels are signalled in either outcome, after finished has been set.
				dtv1.messageHandler.sendEmptyMessage(10);
				dtv2.messageHandler.sendEmptyMessage(10);
				
				break;
				
			default:
				break;
			
			}
			
			
		
		}
    	
    };

    /**
     * Stores the parent handler and hands it to both panels, via setHandler on dtv1 and
     * setCallback on dtv2. Both exist once the constructor has returned.
     */
    void setParentHandler(Handler handler)
    {
    	this.mainHandler = handler;
    	dtv1.setHandler(this.mainHandler);
    	dtv2.setCallback(this.mainHandler);
		
    	
		
    }
}
