/*
 * Dialog for renaming one remote button. It builds an absolutely positioned panel with a caption,
 * a name label, one text field and four image buttons: voice input, test, exit and apply.
 * Recognized speech comes in through textInputHandler, which forwards it to the panel's
 * textHandler; that handler strips spaces and puts the text in the field. Apply with a non-blank
 * name renames the button, and both apply and exit post message code 3 carrying the button to
 * parentHandler, then dismiss. Call setRemote before the dialog is used, because the result
 * callback and the test button read remote and parentHandler.
 */
package com.lorvania.sremoconlite;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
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
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

public class AssignButtonDialog extends Dialog {

	/**
	 * Loaded once in the constructor from AppUtil.getGroupSettings.
	 */
	GroupData settings = null;
	public Context context = null;
	public ButtonPanelLayout layout = null;
	boolean textSet = false;
	
	/**
	 * Filled by the ButtonPanelLayout constructor in the order of textIndices, buttonIndices and
	 * editIndices, so editors[0] is the single name field.
	 */
	TextView[] labels = null;
	Button[] buttons = null;
	EditText[] editors = null;
	ItemStripView[] items = null;
	ListView[] lists = null;
	private CodeCallback listener;

	
	/**
	 * Points at the showing dialog from onCreate until a result is reported, then goes back to
	 * null.
	 */
	static AssignButtonDialog current = null;

	RemoconButton remote = null;
	/**
	 * True only when MyRemocon.mode is 5 at construction; otherwise the voice button ignores
	 * clicks.
	 */
	boolean isMicEnabled = false;
	Handler parentHandler = null;

	// pattern for digit-only input
	final String digitPattern;
	// forwards recognized text to the layout's input field
	public Handler textInputHandler;
	
	/**
	 * Supplies the button being renamed and the handler that receives the result message; both
	 * must be set before apply, exit or test is pressed.
	 */
	public void setRemote(RemoconButton button, Handler handler) {
		remote = button;
		parentHandler = handler;
	}
	
	
	

	public AssignButtonDialog(Context context) {
		super(context);
		digitPattern = "^[0-9]*$";
		// Empty strings are dropped. layout exists only after onCreate, so a message that arrives
		// before the dialog is shown has nowhere to go.
		textInputHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if(msg.what == 0) {
					String text = (String)msg.obj;
					if(text.length() > 0) {
						layout.textHandler.sendMessage(AppUtil.createMessage(0, text, 0, 0));
					}
				}
			}
		};
		this.context = context;
		settings = AppUtil.getGroupSettings();
		
		if(MyRemocon.mode == 5) {
			isMicEnabled = true;
		} else {
			isMicEnabled = false;
		}
		
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set here rather than in the constructor, so only a dialog that has actually been created
		// is recorded.
		current = this;
		CodeCallback listener = new CodeCallback() {
			@Override
			public void onResult(int code) {
				// Cleared before the result is posted, so the parent never sees a dialog that is
				// about to close as current.
				current = null;
				
				// Code 1 comes only from the apply button, code 0 from exit. The message's second
				// numeric argument is 0 after apply and 1 otherwise.
				if(code == 1) {
					
					parentHandler.sendMessage(
							AppUtil.createMessage(
									3,
									remote, 0, 0));
					
				} else {
					parentHandler.sendMessage(
							AppUtil.createMessage(
									3,
										remote, 1, 0));
				}
				
				dismiss();

			}
		};
		
		// layout is assigned inside this call, and textInputHandler depends on it from now on.
		setContentView(layout = new ButtonPanelLayout(getContext() ,listener));
		this.setTitle(AppUtil.getStringRes(R.string.assign_btn_name));
		// Styles the dialog's built-in title view so it matches the panel's dark colors.
		TextView title = (TextView)this.findViewById(android.R.id.title);
		title.setTextColor(0xfff5f5f5);
		title.setBackgroundColor(0xff161616);
		title.setGravity(Gravity.CENTER);
		
		// The title size is in pixels scaled by AppUtil.scaleY, matching the scaled fonts used
		// in the panel.
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(22));
		
	}
	
	private class ButtonPanelLayout extends AbsoluteLayout {
		/**
		 * Entry n of positions, sizes and captions describes the same view. For example, button
		 * i=1 uses n=4: size 80x50 at (260, 80) with the btn_test caption.
		 */
		final Point[] positions = {
				new Point(10, 5), 
				new Point(10, 80), 
				new Point(80, 80), 
				new Point(200, 80), 
				new Point(260, 80), 
				new Point(360, 80), 
				new Point(10, 142), 
				new Point(360, 142),
				new Point(10, 204)
		};

		final Point[] sizes = { 
				new Point(400, 75),
				new Point(70, 50), //버튼명
				new Point(110, 50), //버튼명 텍스트 에디션
				new Point(50, 50),
				new Point(80, 50),
				new Point(50, 50),
				new Point(340, 50),
				new Point(50, 50),
				new Point(340, 50)
			};
		final String[] captions = {
				AppUtil.getStringRes(R.string.assign_btn_name_comment),
				AppUtil.getStringRes(R.string.button_name), //버튼명
				"", //텍스트 입력창
				"",
				AppUtil.getStringRes(R.string.btn_test),  //테스트
				"",
				AppUtil.getStringRes(R.string.apply),   //적용
				"",
				"",
				};
		
		/**
		 * These arrays choose which shared entries become labels, the text field and buttons;
		 * entry 7 gives a label with an empty caption.
		 */
		final int[] textIndices = { 0, 1, 7 };
		final int[] editIndices = { 2 };
		final int[] buttonIndices = { 3, 4, 5, 6};

		Bitmap normalIcon = null, pressedIcon = null, selectedIcon = null, disabledIcon = null;
		StateListDrawable stateDrawable = null;
		public Handler textHandler = null;
		Bitmap focusedIcon = null, hoverIcon = null;
		Bitmap checkedIcon = null, activatedIcon = null;
		BitmapDrawable normalDrawable = null;
		BitmapDrawable pressedDrawable = null, selectedDrawable = null, disabledDrawable = null;

		private Context context = null;

		ButtonPanelLayout(Context context, final CodeCallback listener) {
			super(context);
			// Trims the text and removes every space, so " TV power " becomes "TVpower", and then
			// replaces the field's contents.
			textHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if(msg.what == 0) {
						String text = (String)msg.obj;
						if(text.length() > 0) {
							text = text.trim();
							text = text.replace(" ", "");
							editors[0].setText(text);
						}
					}
					
				}
			};
			
			
			this.context = context;
			AssignButtonDialog.this.listener = listener;
			this.setBackgroundColor(0xff646464);
			this.setPadding(AppUtil.scaleX(10), AppUtil.scaleY(10),
					AppUtil.scaleX(10), AppUtil.scaleY(10));
			labels = new TextView[textIndices.length];
			for (int i = 0; i < textIndices.length; i++) {
				int n = textIndices[i];
				labels[i] = new TextView(this.context);
				labels[i].setText(captions[n]);
				labels[i].setTextColor(0xffeeeeee);
				labels[i].setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				labels[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(18));

				addView(labels[i], new PositionLayoutParams(sizes[n].x, sizes[n].y, positions[n].x, positions[n].y));
			}

			buttons = new Button[buttonIndices.length];
			// inScaled=false decodes each icon at the resource's own pixel size with no density
			// scaling, and inSampleSize=1 keeps full resolution.
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inSampleSize = 1;
			opts.inScaled = false;
			
			for (int i = 0; i < buttonIndices.length; i++) {
				int n = buttonIndices[i];
				buttons[i] = new Button(this.context);
				
				buttons[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(18));
				buttons[i].setText(captions[n]);
				
				// The tag is the loop index i, not the layout index n, and onClick switches on
				// this value.
				buttons[i].setTag(new Integer(i));
				buttons[i].setGravity(Gravity.CENTER);
				// This plain color is replaced below when the state drawable is set as the
				// background.
				buttons[i].setBackgroundColor(0xffeeeeee);
				
				buttons[i].setTextColor(0xff000000);
				
					buttons[i].setPadding(0, 0, 0, 0);
					// Each button gets its own StateListDrawable. The shared icon and drawable
					// fields are overwritten on every pass, so afterwards they hold the last
					// button's images.
					stateDrawable = new StateListDrawable();
					Resources res = this.context.getResources();
					// Index 0 gets the microphone icons and index 2 the exit icons; every other
					// button gets the plain selector images.
					if (i == 0) {
						normalIcon = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.menu_mic_on_n, opts);//음성등록
						pressedIcon = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.menu_mic_on_p, opts);
					} else {
						if(i == 2) {
							normalIcon = BitmapFactory.decodeResource(res, R.drawable.btn_exit_n, opts);
							pressedIcon = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.btn_exit_p, opts);
						} else {
							if(i == 4) {
								normalIcon = BitmapFactory.decodeResource(res,
										R.drawable.help_icon_n, opts);
								pressedIcon = BitmapFactory.decodeResource(this.context.getResources(),
										R.drawable.help_icon_p, opts);
							} else {
								normalIcon = BitmapFactory.decodeResource(res,
										R.drawable.btn_noselector_n, opts);
								pressedIcon = BitmapFactory.decodeResource(this.context.getResources(),
										R.drawable.btn_noselector_p, opts);
							}
						}
					}
					
					normalDrawable = new BitmapDrawable(normalIcon);
					pressedDrawable = new BitmapDrawable(pressedIcon);
					// Pressed and selected come before the empty state set because
					// StateListDrawable uses the first matching entry, and an empty set matches
					// any state.
					stateDrawable.addState(new int[] { android.R.attr.state_pressed }, pressedDrawable);
					stateDrawable.addState(new int[] { android.R.attr.state_selected }, pressedDrawable);
					stateDrawable.addState(new int[] {}, normalDrawable);
					buttons[i].setBackgroundDrawable(stateDrawable);
					
				addView(buttons[i], new PositionLayoutParams(sizes[n].x, sizes[n].y, positions[n].x, positions[n].y));
				buttons[i].setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {
						int i = (Integer)view.getTag();
						switch(i) {
						case 0:
							if(isMicEnabled) {
								// If recording permission is missing, message 4 goes to the
								// activity's permission handler and recognition is not started.
								if(ContextCompat.checkSelfPermission(MyRemoconActivity.instance, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
		
									MyRemoconActivity.instance.permissionHandler.sendEmptyMessage(4);
		
								} else {
		
									MakeNewRemoconActivity.instance.startVoiceRecognition(0);
		
								}
							}
						break;
						case 1:
							// Test sends the button's extra data through the activity only if it
							// exists and has data.
							if(remote != null) {
								if(remote.extra != null) {
									if(remote.extra.hasData()) {
										MyRemoconActivity.outputSwingRemoconData(remote.extra);
									}
								}
							}
							break;
						case 3:
							// A blank name leaves the dialog open with no result. Otherwise the
							// trimmed name is stored and code 1 is reported.
							String bcode = editors[0].getText().toString().trim();
							if(bcode.length() > 0) {
								remote.setName(bcode.trim());
								listener.onResult(1);
							}
							break;
						// Exit reports code 0, so the parent receives the button unchanged.
						case 2:
						case 4:
							listener.onResult(0);
						break;
						default:
						break;
						}
					}
					
				});
			}

			editors = new EditText[editIndices.length];
			for (int i = 0; i < editIndices.length; i++) {
				int n = editIndices[i];
				
				editors[i] = new EditText(this.context);
				
				editors[i].setTag(i);
				editors[i].setImeOptions(EditorInfo.IME_ACTION_DONE);
				editors[i].setSingleLine();
				editors[i].setHintTextColor(0xff616161);
				editors[i].setTextColor(0xff161616);
				editors[i].setBackgroundColor(0xffffffff);
				editors[i].setOnEditorActionListener(new TextView.OnEditorActionListener() {
					
					@Override
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
						// Done hides the soft keyboard and consumes the action; any other action
						// returns false so default handling still runs.
						if(actionId == EditorInfo.IME_ACTION_DONE) {
							InputMethodManager mgr = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
							mgr.hideSoftInputFromWindow(v.getWindowToken(), 0);
							return true;
						} else {
							return false;
						}
					}
				});
				addView(editors[i], new PositionLayoutParams(sizes[n].x, sizes[n].y, positions[n].x, positions[n].y));
					

			}

		}

	}

}
