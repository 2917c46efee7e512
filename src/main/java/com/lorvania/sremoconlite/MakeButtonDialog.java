/*
 * Dialog that asks for a name for a new button. It holds one label, one single-line text field and
 * two image buttons, all placed from shared static position and size tables. Confirming with
 * non-blank text passes the trimmed name to a callback. The callback sends a message built by
 * AppUtil.createMessage with code 1 to the handler given at construction, then dismisses. The
 * second button calls the callback with null, which dismisses without a message. currentInstance
 * points at the newest dialog from construction until the callback runs.
 */
package com.lorvania.sremoconlite;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class MakeButtonDialog extends Dialog {

	public Context context;
	Handler handler;

	/**
	 * Set in the constructor and cleared only by the callback; dismissing with back leaves it set.
	 */
	static MakeButtonDialog currentInstance;

	/**
	 * Indexed by element number (0 label, 1 input, 2 and 3 buttons); x and y go in as the third
	 * and fourth PositionLayoutParams arguments.
	 */
	static final Point[] buttonSizes = {
		new Point(0, 0), 
		new Point(100, 0), 
		new Point(50, 100), 
		new Point(250, 100)
	};
	/**
	 * Same element numbering; x and y are the first two PositionLayoutParams arguments and also
	 * the target size passed to createRoundedBitmap.
	 */
	static final Point[] buttonPositions = {
		new Point(100, 60), 
		new Point(260, 60), 
		new Point(150, 60), 
		new Point(50, 50)
	};
	/**
	 * These three lists pick the element numbers for each kind of view; they index the tables
	 * above and the labels array.
	 */
	static final int[] labelIndices = { 0 };
	static final int[] inputIndices = { 1 };
	static final int[] buttonIndices = { 2, 3 };

	int selectedIndex = -1;
	ButtonEditLayout layout = null;

	/**
	 * Indexed by the button's loop position (0 or 1), not by its element number.
	 */
	int[] normalImageIds = {
		R.drawable.btn_noselector_n, 
		R.drawable.btn_exit_n
	};
	int[] pressedImageIds = {
		R.drawable.btn_noselector_p, 
		R.drawable.btn_exit_p
	};

	/**
	 * Reset on each click; holds the trimmed field text while confirming.
	 */
	String inputText = "";

	/**
	 * A null name means the user cancelled.
	 */
	public interface NameCallback {
		void onNameEntered(String name);
	}

	public MakeButtonDialog(Context context, Handler handler) {
		super(context);
		this.context = context;
		this.handler = handler;
		currentInstance = MakeButtonDialog.this;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Clears currentInstance and sends a message only for a non-null name, then dismisses in
		// both cases.
		NameCallback callback = new NameCallback() {
			@Override
			public void onNameEntered(String result) {
				currentInstance = null;
				if (result != null) {
					handler.sendMessage(AppUtil.createMessage(1, result, 0, 0));
				}
				MakeButtonDialog.this.dismiss();
			}
		};
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		layout = new ButtonEditLayout(getContext(), callback);
		setContentView(layout);
		setTitle(AppUtil.getStringRes(R.string.make_btn_name));
		// Restyles the default dialog title view that setTitle filled in.
		TextView t = (TextView)findViewById(android.R.id.title);
		t.setTextColor(0xfff5f5f5);
		t.setBackgroundColor(0xff161616);
		t.setGravity(Gravity.CENTER);
		t.setSingleLine(false);
		t.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(20));
	}

	private class ButtonEditLayout extends AbsoluteLayout {
		String[] labels = {
			AppUtil.getStringRes(R.string.button_name), 
			AppUtil.getStringRes(R.string.button_name_input), 
			AppUtil.getStringRes(R.string.btn_add), 
			""
		};
		/**
		 * Sized from the index lists and filled by the three loops in the constructor.
		 */
		TextView[] labelViews = new TextView[labelIndices.length];
		EditText[] inputViews = new EditText[inputIndices.length];
		Button[] buttonViews = new Button[buttonIndices.length];
		Bitmap normalSource = null, pressedSource = null, spareBitmap = null, tempBitmap = null;
		StateListDrawable stateDrawable = null;
		Bitmap normalScaled = null, pressedScaled = null, cachedBitmapA = null, cachedBitmapB = null;
		BitmapDrawable normalDrawable = null, pressedDrawable = null, focusDrawable = null, selectedDrawable = null;

		private NameCallback callback;
		private Context context;

		ButtonEditLayout(Context ctx, NameCallback cb) {
			super(ctx);
			context = ctx;
			callback = cb;
			setBackgroundColor(0xff646464);
			setPadding(
					AppUtil.scaleX(10), 
					AppUtil.scaleY(10), 
					AppUtil.scaleX(10), 
					AppUtil.scaleY(10));
			for (int idx = 0; idx < labelIndices.length; idx++) {
				int elem = labelIndices[idx];
				labelViews[idx] = new TextView(context);
				labelViews[idx].setText(labels[elem]);
				labelViews[idx].setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(20));
				labelViews[idx].setTextColor(0xffeeeeee);
				labelViews[idx].setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
				// This padding is in raw pixels, while the text size is scaled.
				labelViews[idx].setPadding(10, 0, 0, 0);
				addView(labelViews[idx], new PositionLayoutParams(
					buttonPositions[elem].x, 
					buttonPositions[elem].y, 
					buttonSizes[elem].x, 
					buttonSizes[elem].y));
			}
			for (int idx = 0; idx < inputIndices.length; idx++) {
				int elem = inputIndices[idx];
				inputViews[idx] = new EditText(context);
				inputViews[idx].setHint(labels[elem]);
				inputViews[idx].setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
				inputViews[idx].setPadding(10, 0, 0, 0);
				inputViews[idx].setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(20));
				// The DONE key only hides the keyboard and consumes the event; it does not confirm
				// the name.
				inputViews[idx].setImeOptions(EditorInfo.IME_ACTION_DONE);
				inputViews[idx].setSingleLine();
				inputViews[idx].setHintTextColor(0xff616161);
				inputViews[idx].setTextColor(0xff161616);
				inputViews[idx].setBackgroundColor(0xffffffff);
				inputViews[idx].setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
						boolean ret = false;
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow (v.getWindowToken(), 0);
							ret = true;
						}
						return ret;
					}
				});
				addView(inputViews[idx], new PositionLayoutParams(
					buttonPositions[elem].x, 
					buttonPositions[elem].y, 
					buttonSizes[elem].x, 
					buttonSizes[elem].y));
			}
			for (int idx = 0; idx < buttonIndices.length; idx++) {
				int elem = buttonIndices[idx];
				buttonViews[idx] = new Button(context);
				// The tag is the loop position, so the click switch treats 0 as confirm and 1 as
				// cancel.
				buttonViews[idx].setTag(idx);
				buttonViews[idx].setText(labels[elem]);
				buttonViews[idx].setBackgroundColor(0xffeeeeee);
				buttonViews[idx].setTextColor(0xff000000);
				// A new StateListDrawable is made per button so that each keeps its own states
				// even though the field is reused.
				stateDrawable = new StateListDrawable();
				normalSource = BitmapFactory.decodeResource(context.getResources(), normalImageIds[idx]);
				pressedSource = BitmapFactory.decodeResource(context.getResources(), pressedImageIds[idx]);
				normalScaled = AppUtil.createRoundedBitmap(normalSource, buttonPositions[elem].x, buttonPositions[elem].y, 0, 0);
				pressedScaled = AppUtil.createRoundedBitmap(pressedSource, buttonPositions[elem].x, buttonPositions[elem].y, 0, 0);
				// The decoded sources are recycled once the rounded versions exist; only the
				// rounded bitmaps back the drawables.
				normalSource.recycle();
				pressedSource.recycle();
				normalDrawable = new BitmapDrawable(normalScaled);
				pressedDrawable = new BitmapDrawable(pressedScaled);
				// Pressed, focused and selected share one image. The empty state set is added last
				// because a StateListDrawable uses the first matching entry.
				stateDrawable.addState(new int[] {android.R.attr.state_pressed}, pressedDrawable);
				stateDrawable.addState(new int[] {android.R.attr.state_focused}, pressedDrawable);
				stateDrawable.addState(new int[] {android.R.attr.state_selected}, pressedDrawable);
				stateDrawable.addState(new int[] {}, normalDrawable);
				// This replaces the plain background color set above.
				buttonViews[idx].setBackgroundDrawable(stateDrawable);
				addView(buttonViews[idx], new PositionLayoutParams(
					buttonPositions[elem].x, 
					buttonPositions[elem].y, 
					buttonSizes[elem].x, 
					buttonSizes[elem].y));
				buttonViews[idx].setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Integer tag = (Integer)v.getTag();
						inputText = "";
						switch (tag) {
							case 0: {
								inputText = inputViews[0].getText().toString().trim();
								// A blank name leaves the dialog open, focuses the field and shows
								// a notice naming the field without its colon.
								if (inputText.isEmpty()) {
									inputViews[0].setFocusableInTouchMode(true);
									inputViews[0].requestFocus();
									AppUtil.showNotificationDialog(context, 
										"[" + labels[0].replace(":", "") + "]  " + 
										AppUtil.getStringRes(R.string.please_input)
									);
								} else {
									callback.onNameEntered(inputText);
								}
							}
							break;
							case 1: {
								// Cancel sends no message, because the callback skips null.
								callback.onNameEntered(null);
							}
							break;
						}
					}
				});
			}
		}
	}

}
