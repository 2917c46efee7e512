/*
 * Runs a capture test in a dialog: it asks a connected device to capture the same remote signal
 * three times, compares the three captures to pick a remote kind, and then opens the make-new
 * screen or closes. `TestLayout` builds the views and sends handler message 0. That message sends
 * a start request through the ConnectionManager2 send queue and routes replies to `resultHandler`.
 * `resultHandler` stores each capture in `signals[step]`, advances `step`, and asks for the next
 * capture (message 0) or the evaluation (message 2) once `count_` captures are in. The result and
 * the Retry, Next and Cancel buttons end in `TestCallback.onFinished`, which stops detection and
 * dismisses the dialog.
 */
package com.lorvania.sremoconlite;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.TextView;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;

public class RemoconTestDialog extends Dialog {
	
	/**
	 * Each index into positionsA and positionsB is one view slot, and both points for that index
	 * go to the same PositionLayoutParams; slot 0 is the progress view, slot 1 the step text and
	 * slots 2 to 4 the buttons.
	 */
	final static Point[] positionsA = {
		new Point(60, 10), new Point(70, 10), new Point(20, 310), new Point(140, 310), new Point(260, 310)};
	
	final static Point[] positionsB = {
		new Point(260, 260), new Point(240, 260), new Point(110, 60), new Point(110, 60), new Point(110, 60)};
	
	/**
	 * For example, the button at array index 0 uses slot buttonIndices[0] = 2, which gives it the
	 * label buttonLabels[2] (retry) and the points at index 2.
	 */
	final static int[]	textIndices 	 = {1}; 
	final static int[]	progressIndices  = {0};
	final static int[]	buttonIndices = {2, 3, 4}; 
	
	public Context context;
	
	/**
	 * Static handle to the live dialog; cleared when the test finishes or the dialog stops.
	 */
	static RemoconTestDialog instance;
	
	/**
	 * Assigned inside the `setContentView` call in `onCreate`; the callback reads `layout.handler`
	 * only later, when a test finishes.
	 */
	TestLayout layout=null;
	
	private RemoconData remocon;
	
	/**
	 * Passed to the callback when Next is pressed; if it is still null then, the make-new screen
	 * is not started.
	 */
	public void setRemocon(RemoconData r) {
		remocon = r;
	}
	
	public RemoconTestDialog(Context context) {
		super(context);
		this.context = context;
		instance = this;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		instance = this;
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		instance = null;
	}
	
	/**
	 * A null `rlay` means cancel; otherwise `result` is the kind index 0 to 2 from evaluation.
	 */
	public interface TestCallback {
		public void onFinished(RemoconData rlay, int result);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TestCallback callback = new TestCallback() {
			
			@Override
			public void onFinished(RemoconData rlay, int result) {
				instance = null;
				// Message 1 stops detection before the reply handler is detached and the dialog is
				// dismissed.
				layout.handler.sendEmptyMessage(1);
				MyRemoconActivity.instance.setMessageHandler(null);
				
				if(rlay != null) {
					Intent intent = new Intent(context, MakeNewRemoconActivity.class);
					
					MyRemocon.setSelectedRemocon(rlay);
					
					// Resets the shared send counters before the make-new screen opens with the
					// chosen kind as "remocon_type".
					AppUtil.commandSent = 1;
					AppUtil.retryCount = 0;
					intent.putExtra("remocon_type", result);
					MyRemoconActivity.instance.startActivityForResult(intent, MyRemoconActivity.REQUEST_MAKE_NEW);
				}
				
				// Runs on both the cancel and the continue paths.
				RemoconTestDialog.this.dismiss();
			}
		};
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// The callback must exist before TestLayout is built, because the constructor stores it
		// and starts the first capture at once.
		setContentView(layout = new TestLayout(getContext(), callback));
		setTitle(AppUtil.getStringRes(R.string.remocon_kind_test));
		
		// Styles the dialog's built-in title view, looked up by the platform id.
		TextView title_view = (TextView) this.findViewById(android.R.id.title);
		title_view.setTextColor(0xfff5f5f5);
		title_view.setBackgroundColor(0xff161616);
        title_view.setGravity(Gravity.CENTER);
        title_view.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(22));
        
	}
	
	private class TestLayout extends AbsoluteLayout {
		
		final RemoconTestDialog getOuter() { return RemoconTestDialog.this; }
		
		String[] stepLabels;
		String[] buttonLabels;
		String[] kindLabels;
		
		private Context context;
		
		/**
		 * TestLayout's field initializers, including the view arrays and both handlers, run before
		 * this body, even though they are written after it.
		 */
		TestLayout(Context context, final TestCallback callback) {
			super(context);
			this.context = context;
			this.callback = callback;
			
			stepLabels = new String[]{
				AppUtil.getStringRes(R.string.test_step1), AppUtil.getStringRes(R.string.test_step2),
				AppUtil.getStringRes(R.string.test_step3), AppUtil.getStringRes(R.string.test_complete),
				AppUtil.getStringRes(R.string.test_fail)
			};
			
			buttonLabels = new String[]{
				"", "", AppUtil.getStringRes(R.string.retry), AppUtil.getStringRes(R.string.next),
				AppUtil.getStringRes(R.string.btn_cancel)
			};
			
			kindLabels = new String[]{
				AppUtil.getStringRes(R.string.remocn_kind1), AppUtil.getStringRes(R.string.remocn_kind2),
				AppUtil.getStringRes(R.string.remocn_kind3)
			};
			
			// Fills every slot with an empty command so that evaluation never reads a null slot.
			for(int i = 0; i < count_; i++) {
				signals[i] = new RemoteCommand();
			}
			
			setBackgroundColor(0xff646464);
			setPadding(AppUtil.scaleX(20), AppUtil.scaleY(10), AppUtil.scaleX(20), AppUtil.scaleY(20));
			
			for(int i = 0; i < progressViews.length; i++) {
				int pos = progressIndices[i];
				progressViews[i] = new CircularProgressView(this.context, null);
				progressViews[i].setPadding(0, 0, 0, 0);
				this.addView(progressViews[i], new PositionLayoutParams(positionsB[pos].x,
					positionsB[pos].y, positionsA[pos].x, positionsA[pos].y));
			}
			
			for(int i = 0; i < stepViews.length; i++) {
				int pos = textIndices[i];
				stepViews[i] = new TextView(this.context);
				stepViews[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(20));
				stepViews[i].setTextColor(0xffeeeeee);
				stepViews[i].setGravity(Gravity.CENTER);
				stepViews[i].setPadding(0, 0, 0, 0);
				this.addView(stepViews[i], new PositionLayoutParams(positionsB[pos].x,
					positionsB[pos].y, positionsA[pos].x, positionsA[pos].y));
			}
			
			// The tag is the button's position in `buttons` (0 retry or stop, 1 next, 2 cancel),
			// which the click switch reads back.
			for(int i = 0; i < buttons.length; i++) {
				int pos = buttonIndices[i];
				buttons[i] = new Button(this.context);
				buttons[i].setTag(i);
				buttons[i].setText(buttonLabels[pos]);
				buttons[i].setBackgroundColor(0xffeeeeee);
				buttons[i].setTextColor(0xff000000);
				this.addView(buttons[i], new PositionLayoutParams(positionsB[pos].x,
					positionsB[pos].y, positionsA[pos].x, positionsA[pos].y));
				buttons[i].setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						int id = (Integer) v.getTag();
						switch(id) {
						// Toggles: while detecting, it stops (message 1) and offers retry;
						// otherwise it restarts from step 0 (message 0) and offers stop. Next
						// stays hidden until a new result exists.
						case 0:
							if(getOuter().session.detecting) {
								progressViews[0].setIndeterminate(false);
								getOuter().step = 0;
								handler.sendEmptyMessage(1);
								buttons[0].setText(R.string.retry);
							} else {
								progressViews[0].setIndeterminate(true);
								getOuter().step = 0;
								handler.sendEmptyMessage(0);
								buttons[0].setText(R.string.stop);
							}
							
							buttons[1].setVisibility(View.INVISIBLE);
							break;
							
						case 1:
							callback.onFinished(remocon, result);
							break;
							
						case 2:
							callback.onFinished(null, 0);
							break;
						}
					}
				});
			}
			
			progressViews[0].setBackgroundProgressBarWidth(getResources().getDimension(R.dimen.dp01) * 10);
			progressViews[0].setProgressBarWidth(getResources().getDimension(R.dimen.dp01) * 9);
			progressViews[0].setColor(highlightColor);
			progressViews[0].setBackgroundColor(AppUtil.applyAlphaToColor(Color.LTGRAY, 0.5f));
			progressViews[0].setIndeterminate(true);
			// Starts the first capture as soon as the layout is built.
			handler.sendEmptyMessage(0);
			
			buttons[0].setText(R.string.stop);
			buttons[1].setVisibility(View.INVISIBLE);
		}
		
		TextView[] stepViews = new TextView[textIndices.length];
		CircularProgressView[] progressViews = new CircularProgressView[progressIndices.length];
		Button[] buttons = new Button[buttonIndices.length];
		
		private TestCallback callback = null;
		
		Handler handler = new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what) {
				// Does nothing while a capture is already running, so a repeated start request
				// sends nothing.
				case 0:
					WaveFileWriter recorder = getOuter().session;
					if(!recorder.detecting) {
						recorder.detecting = true;
						recorder.capturedCommand = null;
						recorder.detecting = true;
						stepViews[0].setText(stepLabels[getOuter().step]);
						WaveFileWriter.saveEnabled = false;
						// Payload: one length byte, then the bytes of savedId.
						ArrayByte buffer = new ArrayByte();
						buffer.writeByte(ConnectionManager2.savedId.length());
						buffer.write(ConnectionManager2.savedId.getBytes());
						RemoteMessage message = new RemoteMessage((byte) 4, (byte) 0,
							buffer.getData());
						// Protocol version 0 broadcasts; later versions send to the default AP
						// address, both on udpReplyPort.
						try {
							if(ConnectionManager2.protocolVersion == 0) {
								message.setTarget(ConnectionManager2.getBroadcastAddress(),
									ConnectionManager2.udpReplyPort);
							} else {
								message.setTarget(InetAddress.getByAddress(ConnectionManager2.defaultApAddress),
									ConnectionManager2.udpReplyPort);
							}
						} catch(UnknownHostException e) {
							e.printStackTrace();
							message = null;
						} catch(IOException e) {
							e.printStackTrace();
							message = null;
						}
						// If no target could be set, the request is dropped and the failure text
						// and retry label are shown.
						if(message == null) {
							recorder.detecting = false;
							progressViews[0].setIndeterminate(false);
							stepViews[0].setText(stepLabels[4]);
							buttons[0].setText(R.string.retry);
							break;
						}
						// Replies reach `resultHandler` only while this handler is registered.
						MyRemoconActivity.instance.setMessageHandler(resultHandler);
						ConnectionManager2.sendQueue.add(message);
						ConnectionManager2.sendThread.interrupt();
					}
					break;
					
				case 1:
					// Stop is only sent when a connection was requested in AP mode; recording is
					// cleared either way.
					getOuter().session.detecting = false;
					// The stop request uses the same payload as start, with second byte 1.
					if(ConnectionManager2.connectRequested && ConnectionManager2.wifiApFlag) {
						ArrayByte buffer = new ArrayByte();
						buffer.writeByte(ConnectionManager2.savedId.length());
						buffer.write(ConnectionManager2.savedId.getBytes());
						RemoteMessage message = new RemoteMessage((byte) 4,
							(byte) 1, buffer.getData());
						
						try {
							if(ConnectionManager2.protocolVersion == 0) {
								message.setTarget(ConnectionManager2.getBroadcastAddress(),
									ConnectionManager2.udpReplyPort);
							} else {
								message.setTarget(InetAddress.getByAddress(ConnectionManager2.defaultApAddress),
									ConnectionManager2.udpReplyPort);
							}
						} catch(UnknownHostException e) {
							e.printStackTrace();
						} catch(IOException e) {
							e.printStackTrace();
						}
						
						MyRemoconActivity.instance.setMessageHandler(null);
						ConnectionManager2.sendQueue.add(message);
						ConnectionManager2.sendThread.interrupt();
						stepViews[0].setText("");
						buttons[0].setVisibility(View.VISIBLE);
					}
					break;
					
				// `arg1` 0 means all captures arrived and are evaluated; any other value shows the
				// failure text.
				case 2:
					getOuter().step = 0;
					
					if(msg.arg1 == 0) {
						int diff13 = AppUtil.compareTwoPackets(getOuter().signals[0].getTimingCode(),
							signals[2].getTimingCode());
						int diff12 = AppUtil.compareTwoPackets(signals[0].getTimingCode(),
							signals[1].getTimingCode());
						int diff23 = AppUtil.compareTwoPackets(signals[1].getTimingCode(),
							signals[2].getTimingCode());
						
						getOuter().result = 0;
						
						// A comparison value of 2 between the first capture and either other one
						// fails the test with no result.
						if(diff13 == 2 || diff12 == 2) {
							
							progressViews[0].setIndeterminate(false);
							progressViews[0].setProgress(0);
							stepViews[0].setText(stepLabels[4]);
							buttons[0].setVisibility(View.VISIBLE);
							return;
						}
						
						// A sum of 0 gives kind 0; a sum of 2 gives kind 1 only if all three
						// captures pass isPhilipsCode, else kind 2; any other sum gives kind 2.
						// For example, diffs 0, 0 and 2 (only diff23) sum to 2 and go to the
						// Philips check.
						int sum = diff13 + diff12 + diff23;
						if(sum == 0) {
							getOuter().result = 0;
						} else if(sum == 2) {
							if(AppUtil.isPhilipsCode(signals[0].getTimingCode()) &&
								AppUtil.isPhilipsCode(signals[1].getTimingCode()) &&
								AppUtil.isPhilipsCode(signals[2].getTimingCode())) {
								getOuter().result = 1;
							} else {
								getOuter().result = 2;
							}
						} else {
							getOuter().result = 2;
						}
						
						progressViews[0].setIndeterminate(false);
						progressViews[0].setProgress(0);
						if(msg.arg1 == 0) {
							stepViews[0].setText(stepLabels[3] + "\n(" + kindLabels[getOuter().result] + ")");
						} else {
							stepViews[0].setText(stepLabels[4]);
						}
						getOuter().step = 0;
						buttons[0].setText(R.string.retry);
						buttons[0].setVisibility(View.VISIBLE);
						buttons[1].setVisibility(View.VISIBLE);
					} else {
						progressViews[0].setIndeterminate(false);
						progressViews[0].setProgress(0);
						stepViews[0].setText(stepLabels[4]);
						buttons[0].setVisibility(View.VISIBLE);
					}
					break;
					
				// Debug dump of the session's captured command: each sample is logged scaled by
				// 1,000,000 / timming, and one bit per pulse pair is packed into up to four hex
				// words.
				case 5:
					String sint = "empty value\n";
					RemoteCommand cmd = session.capturedCommand;
					if(session.capturedCommand != null) {
						// Index 0 of the returned list is the timing divisor and index 1 is the
						// sample array.
						ArrayList buf = IrTransmitter.buildSignalPlain(cmd, false);
						if(buf != null) {
							Integer timming = (Integer) buf.get(0);
							short[] sample = (short[]) buf.get(1);
							long[] codeV = new long[]{0, 0, 0, 0};
							
							if(sample != null) {
								int tabs = sample.length / 2;
								sint = "";
								String val2 = "";
								
								for(int i = 0; i < sample.length; i++) {
									double timev = (double) sample[i];
									// For example, a sample of 38 with timming 38000 logs as 1000.
									timev = timev * 1000 * 1000 / timming;
									
									if(i <= 1) {
										String s1 = String.format("%4s", String.format("%d", (int) timev));
										sint += s1 + ", ";
									}
									
									// Even indices start a pulse pair, numbered (i + 2) / 2 in the
									// log.
									if(i % 2 == 0) {
										String s1 = String.format("%3s", String.format(
											"%d", (i + 2) / 2));
										s1 += ", ";
										val2 += s1;
										
										// pack one bit per pulse pair into codeV, 32 pairs per word
										if(i > 1 && i < 130) {
											int i2 = i + 1;
											if(i2 < sample.length) {
												int emp = sample[i2];
												short half = sample[i];
												// The bit is 1 when one value of the pair is more
												// than twice the other: 10 then 30 gives 20 > 10, so
												// 1; 10 then 15 gives 5, so 0.
												emp -= half;
												if(emp > 0) {
													if(emp > half)
														emp = 1;
													else
														emp = 0;
												} else {
													emp = emp * -1;
													if(emp > sample[i2])
														emp = 1;
													else
														emp = 0;
												}
												
												// Even i from 2 to 32 fill word 0 and i = 34 starts
												// word 1; the largest i, 128, lands in word 3, the
												// last of the four.
												int istart = (i - 2) / 32;
												codeV[istart] <<= 1;
												if(emp == 1) {
													codeV[istart] = codeV[istart] | 0x0001;
												}
											}
										}
									}
									
									String s1 = String.format("%4s", String.format(
										"%d", (int) timev));
									s1 += ", ";
									
									val2 += s1;
									
									if(i % 4 == 3) {
										val2 += "\n";
									}
								}
								
								int inst = sample.length % 4;
								int emp = sample.length / 4;
								// Printing stops at the first word that is zero.
								for(int i = 0; i < 4 && codeV[i] > 0; i++) {
									if(i > 0)
										sint += "_";
									sint += String.format("%04x", codeV[i]);
								}
								sint = sint + "\n";
								Log.v("rcv data", (sample.length / 2) + val2);
							}
						}
					}
					
					Log.v("rcv data", sint);
					break;
				}
			}
			
		};
		
		/**
		 * Handles reply message 1; only `arg1` 0 with a non-null command counts as a capture.
		 */
		Handler resultHandler = new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					getOuter().session.messageHandler.sendEmptyMessage(0);
					if(msg.arg1 == 0) {
						if(msg.obj != null) {
							RemoteCommand cmd = (RemoteCommand) msg.obj;
							// `step` is the outer dialog's field, so captures go into `signals` at
							// indices 0, 1 and 2 in order.
							signals[step] = cmd;
							getOuter().step++;

							// After the third capture `step` is 3, which equals `count_`, so
							// evaluation (message 2) is requested instead of another capture.
							if(getOuter().step >= count_) {
								msg = new Message();
								msg.what = 2;
							} else {
								msg = new Message();
								msg.what = 0;
							}

							msg.arg1 = 0;
							handler.sendMessage(msg);
						}
					}
				}
			}
			
		};
	}
	
	boolean busy=false;
	/**
	 * The number of captures compared; it sizes `signals`.
	 */
	final int count_=3;
	/**
	 * Holds the `detecting` flag and the last captured command that the handlers read and set.
	 */
	WaveFileWriter session = new WaveFileWriter();
	RemoteCommand[] signals = new RemoteCommand[count_];
	
	/**
	 * Index of the next capture; reset to 0 on each restart or evaluation.
	 */
	public int step=0;
	/**
	 * Kind index into kindLabels: 0, 1 or 2.
	 */
	int result=0;
	
	int highlightColor = Color.rgb(255, 128, 255);
}
