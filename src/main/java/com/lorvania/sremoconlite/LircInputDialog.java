/*
 * Shows a dialog where the user types LIRC-style remote parameters, turns them into an infrared
 * timing sequence through the shared RemoteConfigParser instance, and hands the result to the
 * caller's DataCallback. The dialog builds a LircFormLayout whose labels, hex or decimal fields,
 * checkboxes and buttons sit at fixed cells. The static index arrays pick each cell's place out of
 * cellOrigins and cellSizes. Picking a mode checkbox fills in or clears the fields, and OK copies
 * the fields and encoding flags into the parser, checks the required timings and builds the
 * signal. Both results and cancellation go through a wrapper callback that forwards to the
 * listener and then dismisses the dialog.
 */
package com.lorvania.sremoconlite;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

public class LircInputDialog extends Dialog {
	/**
	 * Each constructor call sets this, so it refers to the most recently constructed dialog.
	 */
	public static LircInputDialog current = null;
	WaveFileWriter converter = new WaveFileWriter();
	byte[] data = null;

	public LircInputDialog(Context context, DataCallback listener) {
		super(context);
		this.context = context;
		this.current = this;
		this.listener = listener;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Wraps the caller's listener so that every result, including the null sent by Cancel, is
		// forwarded first and the dialog is dismissed afterwards. The form receives this wrapper
		// rather than the raw listener.
		DataCallback packetCb = new DataCallback() {
			@Override
			public void onPacket(RemoteCommand rc) {
				listener.onPacket(rc);
				dismiss();
			}
		};


		// While the dialog has focus, the hardware volume keys adjust the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		layout = new LircFormLayout(getContext(), packetCb);
		setContentView(layout);
		setTitle(layout.getResources().getString(R.string.input_lirc_data));
		// Styles the platform title view of the dialog; its text size goes through AppUtil.scaleY
		// like the form's other sizes.
		TextView textView = (TextView) findViewById(android.R.id.title);
		textView.setTextColor(0xFFF5F5F5);
		textView.setBackgroundColor(0xFF161616);
		textView.setGravity(Gravity.CENTER);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(22));
	}

	/**
	 * Passed to RegexInputFilter for the hex fields (key code, pre-data, post-data); the decimal
	 * pattern serves every other field.
	 */
	final String hexPattern = "^[a-fA-F0-9]*$";
	final String decimalPattern = "^[0-9]*$";

	/**
	 * Absolute layout holding the whole form. Each kind of widget is created in its own loop, and
	 * widget k of a group is placed at the cell named by entry k of that group's index array.
	 */
	private class LircFormLayout extends AbsoluteLayout {
		public LircFormLayout(Context context, DataCallback dataCallback) {
			super(context);
			this.context = context;
			this.callback = dataCallback;
			setBackgroundColor(0xFF646464);
			data=null;
			// Fifteen labels go into cells 0, 4, 7 and so on. The header, zero, one and repeat
			// labels each precede two value fields, which is why there are 17 fields but only 15
			// labels.
			for (int i = 0; i < labelIndices.length; ++i) {
				int n = labelIndices[i];

				labelViews[i] = new TextView(this.context);
				labelViews[i].setText(labels[i]);
				labelViews[i].setTextColor(0xFFFFFF00);
				labelViews[i].setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
				labelViews[i].setPadding(0, 0, 0, 0);
				labelViews[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(16));
				addView(labelViews[i], new PositionLayoutParams(
						cellSizes[n].x,
						cellSizes[n].y,
						cellOrigins[n].x,
						cellOrigins[n].y
				));
			}

			for (int i = 0; i < fieldIndices.length; ++i) {
				int n = fieldIndices[i];

				valueFields[i] = new EditText(this.context);
				valueFields[i].setGravity(Gravity.CENTER);
				valueFields[i].setPadding(0, 0, 0, 0);
				valueFields[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(20));

				// Fields 1, 10 and 12 hold the key code, pre-data and post-data, which OK parses
				// as base 16; every other field parses as base 10. A limit of six characters keeps
				// decimal values below 1,000,000 and hex values at or below FFFFFF (16777215), so
				// both stay inside int range.
				if (i == 1 || i == 10 || i == 12){
					valueFields[i].setFilters(new InputFilter[] {new RegexInputFilter(hexPattern),new InputFilter.LengthFilter(6)});
				}
				else{
					valueFields[i].setFilters(new InputFilter[] {new RegexInputFilter(decimalPattern),new InputFilter.LengthFilter(6)});
				}
				addView(valueFields[i], new PositionLayoutParams(
						cellSizes[n].x,
						cellSizes[n].y,
						cellOrigins[n].x,
						cellOrigins[n].y
				));
			}

			// Mode boxes get ids 0 to 2 in modeLabels order: 0 user, 1 LG NEC, 2 Samsung NEC. The
			// listener uses getId() to tell them apart.
			for (int i = 0; i < modeLabels.length; ++i) {
				int n = modeCheckIndices[i];

				modeChecks[i] = new CheckBox(this.context);
				modeChecks[i].setId(i);
				modeChecks[i].setText(modeLabels[i]);
				modeChecks[i].setGravity(Gravity.CENTER);
				modeChecks[i].setPadding(0, 0, 0, 0);
				modeChecks[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(16));

				addView(modeChecks[i], new PositionLayoutParams(
						cellSizes[n].x,
						cellSizes[n].y,
						cellOrigins[n].x,
						cellOrigins[n].y
				));

				modeChecks[i].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// Unchecking the other boxes below calls this listener again with false;
						// returning here keeps those calls from running the preset code again.
						if (isChecked == false)return;

						for (int i = 0; i < modeLabels.length; ++i) {
							if (i != buttonView.getId()) {
								modeChecks[i].setChecked(false);
							}
						}
						// This listener reads checkBoxes, which are only created in the next loop.
						// It works because no mode box is checked during construction, so the
						// listener first runs after the whole form exists.
						if(buttonView.getId()==1){
							//LG NEC
							valueFields[0].setText("16");
							// The presets leave the key code and pre-data empty, so the user must
							// still enter a code before pressing OK. An empty code makes the hex
							// parse throw, which shows the format error.
							valueFields[1].setText("");
							valueFields[2].setText("9000");
							valueFields[3].setText("4500");
							valueFields[4].setText("600");
							valueFields[5].setText("520");
							valueFields[6].setText("600");
							valueFields[7].setText("1640");
							valueFields[8].setText("600");
							valueFields[9].setText("16");
							valueFields[10].setText("");
							valueFields[11].setText("0");
							valueFields[12].setText("0");
							valueFields[13].setText("108000");
							// The LG preset uses a minimum repeat of 0 with a repeat pair of
							// 9000/2225; the Samsung preset uses a minimum repeat of 1 and no
							// repeat pair.
							valueFields[14].setText("0");
							valueFields[15].setText("9000");
							valueFields[16].setText("2225");

							// Both presets need space encoding and constant length, which gives
							// SPACE_ENC|CONST_LENGTH when OK is pressed.
							checkBoxes[0].setChecked(true);
							checkBoxes[1].setChecked(true);
						}
						else if (buttonView.getId()==2){
							//samsung NEC
							valueFields[0].setText("16");
							valueFields[1].setText("");
							// This preset differs from LG only in its 4500 header pulse and its
							// repeat settings; the bit count, the one and zero timings and the
							// 108000 gap are the same.
							valueFields[2].setText("4500");
							valueFields[3].setText("4500");
							valueFields[4].setText("600");
							valueFields[5].setText("520");
							valueFields[6].setText("600");
							valueFields[7].setText("1640");
							valueFields[8].setText("600");
							valueFields[9].setText("16");
							valueFields[10].setText("");
							valueFields[11].setText("0");
							valueFields[12].setText("0");
							valueFields[13].setText("108000");
							valueFields[14].setText("1");
							valueFields[15].setText("");
							valueFields[16].setText("");
							checkBoxes[0].setChecked(true);
							checkBoxes[1].setChecked(true);
						}
						else{
							//user
							valueFields[0].setText("");
							valueFields[1].setText("");
							valueFields[2].setText("");
							valueFields[3].setText("");
							valueFields[4].setText("");
							valueFields[5].setText("");
							valueFields[6].setText("");
							valueFields[7].setText("");
							valueFields[8].setText("");
							valueFields[9].setText("");
							valueFields[10].setText("");
							valueFields[11].setText("");
							valueFields[12].setText("");
							valueFields[13].setText("");
							valueFields[14].setText("");
							valueFields[15].setText("");
							valueFields[16].setText("");
						}
					}
				});
			}

			// These are the two encoding boxes: index 0 is space encoding and index 1 is constant
			// length.
			for (int i = 0; i < spaceCheckLabels.length; ++i) {
				int n = spaceCheckIndices[i];

				checkBoxes[i] = new CheckBox(this.context);
				checkBoxes[i].setId(i);
				checkBoxes[i].setText(spaceCheckLabels[i]);
				checkBoxes[i].setGravity(Gravity.CENTER);
				checkBoxes[i].setPadding(0, 0, 0, 0);
				checkBoxes[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(16));

				addView(checkBoxes[i], new PositionLayoutParams(
						cellSizes[n].x,
						cellSizes[n].y,
						cellOrigins[n].x,
						cellOrigins[n].y
				));

				checkBoxes[i].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// Any change to either box re-checks box 0, so space encoding can't stay
						// off and only constant length really toggles. Calling setChecked(true) on
						// a box that is already checked reports no change, so this doesn't loop.
						checkBoxes[0].setChecked(true);
					}
				});
			}
			// Both encodings start on, the same state the NEC presets set.
			checkBoxes[0].setChecked(true);
			checkBoxes[1].setChecked(true);



			for (int i = 0; i < buttonLabels.length; ++i) {
				int n = buttonIndices[i];

				buttons[i] = new Button(this.context);
				buttons[i].setId(i);
				buttons[i].setText(buttonLabels[i]);
				buttons[i].setGravity(Gravity.CENTER);
				buttons[i].setPadding(0, 0, 0, 0);
				buttons[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(20));

				addView(buttons[i], new PositionLayoutParams(
						cellSizes[n].x,
						cellSizes[n].y,
						cellOrigins[n].x,
						cellOrigins[n].y
				));
			}

			// Help opens the LIRC sample page bundled in the app's assets.
			buttons[0].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					WebDownloadDialog dlg = new WebDownloadDialog(getContext(), "file:///android_asset/info/lirc_sample.htm", AppUtil.getStringRes(R.string.title_manual), null);
					dlg.show();
				}
			});

			buttons[1].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Both boxes checked give SPACE_ENC|CONST_LENGTH, otherwise SPACE_ENC only. The
					// parser reads these values.
					if(checkBoxes[0].isChecked() && checkBoxes[1].isChecked()== true){
						RemoteConfigParser.INSTANCE.flags = RemoteConfigParser.INSTANCE.spaceEncFlag | RemoteConfigParser.INSTANCE.constLengthFlag;
					}
					else{
						RemoteConfigParser.INSTANCE.flags = RemoteConfigParser.INSTANCE.spaceEncFlag;
					}

					try {
						// Fields left empty are skipped below, so for those the parser keeps
						// whatever value it holds after reset().
						RemoteConfigParser.INSTANCE.reset();

						int keyIndex;

						if (valueFields[0].getText().toString().length() > 0)
							RemoteConfigParser.INSTANCE.bitCount = Integer.parseInt(valueFields[0].getText().toString());

						// The key code has no emptiness check. Every "0x" is removed, the field is
						// updated, and the rest is parsed as hex, so "0x20DF" becomes 8415, while
						// an empty field throws NumberFormatException into the catch below.
						valueFields[1].setText(valueFields[1].getText().toString().toString().replace("0x",""));
						keyIndex = Integer.parseInt(valueFields[1].getText().toString(), 16);

						if (valueFields[2].getText().toString().length() > 0)
							RemoteConfigParser.INSTANCE.header[0] = Integer.parseInt(valueFields[2].getText().toString());

						if (valueFields[3].getText().toString().length() > 0)
							RemoteConfigParser.INSTANCE.header[1] = Integer.parseInt(valueFields[3].getText().toString());

						if (valueFields[4].getText().toString().length() > 0)
							RemoteConfigParser.INSTANCE.zeroBit[0] = Integer.parseInt(valueFields[4].getText().toString());

						if (valueFields[5].getText().toString().length() > 0)
							RemoteConfigParser.INSTANCE.zeroBit[1] = Integer.parseInt(valueFields[5].getText().toString());

						if (valueFields[6].getText().toString().length() > 0)
							RemoteConfigParser.INSTANCE.oneBit[0] = Integer.parseInt(valueFields[6].getText().toString());

						if (valueFields[7].getText().toString().length() > 0)
							RemoteConfigParser.INSTANCE.oneBit[1] = Integer.parseInt(valueFields[7].getText().toString());

						if (valueFields[8].getText().toString().length() > 0)
							RemoteConfigParser.INSTANCE.trailerPulse = Integer.parseInt(valueFields[8].getText().toString());

						if (valueFields[9].getText().toString().length() > 0)
							RemoteConfigParser.INSTANCE.preDataBits = Integer.parseInt(valueFields[9].getText().toString());

						// Pre-data and post-data are optional: "0x" is stripped the same way, and
						// only non-empty text is parsed as hex.
						valueFields[10].setText(valueFields[10].getText().toString().replace("0x", ""));
						if (valueFields[10].getText().toString().length() > 0)
							RemoteConfigParser.INSTANCE.preData = Integer.parseInt(valueFields[10].getText().toString(), 16);

						if (valueFields[11].getText().toString().length() > 0)
							RemoteConfigParser.INSTANCE.postDataBits = Integer.parseInt(valueFields[11].getText().toString());

						valueFields[12].setText(valueFields[12].getText().toString().replace("0x", ""));
						if (valueFields[12].getText().toString().length() > 0)
							RemoteConfigParser.INSTANCE.postData = Integer.parseInt(valueFields[12].getText().toString(), 16);

						if (valueFields[13].getText().toString().length() > 0)
							RemoteConfigParser.INSTANCE.gap = Integer.parseInt(valueFields[13].getText().toString());

						if (valueFields[14].getText().toString().length() > 0)
							RemoteConfigParser.INSTANCE.minRepeat = Integer.parseInt(valueFields[14].getText().toString());

						if (valueFields[15].getText().toString().length() > 0)
							RemoteConfigParser.INSTANCE.repeat[0] = Integer.parseInt(valueFields[15].getText().toString());

						if (valueFields[16].getText().toString().length() > 0)
							RemoteConfigParser.INSTANCE.repeat[1] = Integer.parseInt(valueFields[16].getText().toString());

						// The labeled block lets a valid entry skip the error dialog by using
						// break check.
						RemoteConfigParser lircInfo = RemoteConfigParser.INSTANCE;
						check:
						{
							// The bit count, both header values, both one and zero timings and the
							// gap must all be positive. The trailer, pre/post data and repeat
							// values may stay zero.
							if (lircInfo.bitCount > 0
									&& lircInfo.header[0] > 0
									&& lircInfo.header[1] > 0
									&& lircInfo.oneBit[0] > 0
									&& lircInfo.oneBit[1] > 0
									&& lircInfo.zeroBit[0] > 0
									&& lircInfo.zeroBit[1] > 0
									&& lircInfo.gap > 0
									) {
								RemoconButton retval = new RemoconButton();
								RemoteCommand rc = new RemoteCommand();
								// buildSignal receives the parsed key code and returns the timing
								// array, which becomes the command's IrTimingData with its full
								// length. Sending the command through the wrapper callback also
								// dismisses the dialog.
								int[] timings = RemoteConfigParser.INSTANCE.buildSignal(true, keyIndex);
								rc.setTimingData(new IrTimingData(timings, timings.length));
								retval.setExtra(rc);
								dataCallback.onPacket(rc);
								break check;
							}
							// Invalid timings show an error whose OK does nothing, which leaves
							// the form open for correction.
							AlertDialog dlg = (new AlertDialog.Builder(context)).create();
							dlg.setTitle(AppUtil.getStringRes(R.string.lirc_format_error));
							dlg.setMessage(AppUtil.getStringRes(R.string.lirc_format_error_comments));
							dlg.setButton(AppUtil.getStringRes(R.string.btn_ok), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface descriptor, int button) {
								}
							});
							dlg.show();
						}
						return;
					} catch (NumberFormatException e) {
						// Any field that fails to parse lands here. The exception's message is
						// added after a line break so the user sees which text failed.
						AlertDialog dlg = (new AlertDialog.Builder(context)).create();
						dlg.setTitle(AppUtil.getStringRes(R.string.lirc_format_error));
						dlg.setMessage(AppUtil.getStringRes(R.string.lirc_format_error_comments)+"\r\n"+e.getMessage());
						dlg.setButton(AppUtil.getStringRes(R.string.btn_ok), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface descriptor, int button) {
							}
						});
						dlg.show();
					}
				}
			});

			buttons[2].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Cancel reports null; the wrapper forwards it to the listener and then
					// dismisses the dialog.
					dataCallback.onPacket(null);
				}
			});


			setPadding(AppUtil.scaleX(10),AppUtil.scaleY(10),AppUtil.scaleX(10),AppUtil.scaleY(10));

		}

		/**
		 * These arrays are instance initializers, which Java runs before the constructor body
		 * wherever they appear, so the loops above find them filled. This array's order must match
		 * labelIndices one to one.
		 */
		String[] labels = new String[] {
				AppUtil.getStringRes(R.string.lirc_type),
				AppUtil.getStringRes(R.string.lirc_flag),
				AppUtil.getStringRes(R.string.lirc_bits),
				AppUtil.getStringRes(R.string.lirc_code),
				AppUtil.getStringRes(R.string.lirc_header),
				AppUtil.getStringRes(R.string.lirc_zero),
				AppUtil.getStringRes(R.string.lirc_one),
				AppUtil.getStringRes(R.string.lirc_ptrail),
				AppUtil.getStringRes(R.string.lirc_pre_data_bits),
				AppUtil.getStringRes(R.string.lirc_pre_data),
				AppUtil.getStringRes(R.string.lirc_post_data_bits),
				AppUtil.getStringRes(R.string.lirc_post_data),
				AppUtil.getStringRes(R.string.lirc_gap),
				AppUtil.getStringRes(R.string.lirc_min_repeat),
				AppUtil.getStringRes(R.string.lirc_repeat)
		};

		String[] buttonLabels = new String[] {
				AppUtil.getStringRes(R.string.btn_help),
				AppUtil.getStringRes(R.string.btn_ok),
				AppUtil.getStringRes(R.string.btn_cancel),
		};
		String[] modeLabels = new String[] {
				AppUtil.getStringRes(R.string.lirc_user),
				AppUtil.getStringRes(R.string.lirc_nec_lg),
				AppUtil.getStringRes(R.string.lirc_nec_samsung)
		};

		String[] spaceCheckLabels = new String[] {
				AppUtil.getStringRes(R.string.lirc_space_enc),
				AppUtil.getStringRes(R.string.lirc_const_length)
		};



		private Context context;
		/**
		 * Widget arrays are sized from the static index arrays, so adding a widget means extending
		 * both its index array and the cell tables.
		 */
		TextView[] labelViews = new TextView[labelIndices.length];
		EditText[] valueFields = new EditText[fieldIndices.length];
		Button[] buttons = new Button[buttonLabels.length];
		CheckBox[] modeChecks = new CheckBox[modeLabels.length];
		CheckBox[] checkBoxes = new CheckBox[spaceCheckLabels.length];
		private DataCallback callback;
	}

	/**
	 * Receives the built RemoteCommand, or null when the user cancels.
	 */
	public static interface DataCallback {
		void onPacket(RemoteCommand rc);
	}

	DataCallback listener;
	LircFormLayout layout = null;
	int hintIndex = 0;
	int pageIndex = 0;
	boolean dirty = false;
	boolean busy = false;
	String lastText = "";
	EditText[] inputFields = null;


	/**
	 * Cell origins in layout units, in rows 42 apart. Each entry pairs by position with cellSizes,
	 * so the two arrays must keep the same 40 entries. Cells 37 to 39 hold the three buttons.
	 */
	static final Point[] cellOrigins = new Point[] {
			new Point(0,0),
			new Point(60,0),

			new Point(180,0),
			new Point(280,0),
			new Point(0,42),

			new Point(60,42),
			new Point(200,42),

			new Point(0,84),
			new Point(120,84),
			new Point(220,84),
			new Point(330,84),

			new Point(0,126),
			new Point(120,126),
			new Point(220,126),

			new Point(0,168),
			new Point(120,168),
			new Point(220,168),

			new Point(0,210),
			new Point(120,210),
			new Point(220,210),

			new Point(0,252),
			new Point(120,252),

			new Point(0,294),
			new Point(120,294),
			new Point(220,294),
			new Point(330,294),

			new Point(0,336),
			new Point(120,336),
			new Point(220,336),
			new Point(330,336),

			new Point(0,378),
			new Point(120,378),
			new Point(220,378),
			new Point(330,378),

			new Point(0,420),
			new Point(120,420),
			new Point(220,420),

			new Point(50,462),
			new Point(160,462),
			new Point(270,462)

	};

	/**
	 * Cell widths and heights. Most cells are 40 high, which leaves a 2-unit gap before the next
	 * row, while the three button cells at the bottom are 80 high.
	 */
	static final Point[] cellSizes = new Point[] {
			new Point(60,40),
			new Point(120,40),

			new Point(100,40),
			new Point(140,40),
			new Point(60,40),

			new Point(140,40),
			new Point(220,40),

			new Point(120,40),
			new Point(100,40),
			new Point(110,40),
			new Point(110,40),

			new Point(120,40),
			new Point(100,40),
			new Point(110,40),

			new Point(120,40),
			new Point(100,40),
			new Point(110,40),

			new Point(120,40),
			new Point(100,40),
			new Point(110,40),

			new Point(120,40),
			new Point(100,40),

			new Point(120,40),
			new Point(100,40),
			new Point(110,40),
			new Point(110,40),

			new Point(120,40),
			new Point(100,40),
			new Point(110,40),
			new Point(110,40),

			new Point(120,40),
			new Point(100,40),
			new Point(110,40),
			new Point(110,40),

			new Point(120,40),
			new Point(100,40),
			new Point(110,40),


			new Point(110,80),
			new Point(110,80),
			new Point(110,80)
	};

	// indices into cellOrigins and cellSizes
	static final int labelIndices[] = new int[] {0,4,7,9,11,14,17,20,22,24,26,28,30,32,34};
	/**
	 * Field k is drawn at cell fieldIndices[k], next to its label, while OK always maps field k to
	 * the same parser value, so this order ties each visible box to its meaning.
	 */
	static final int fieldIndices[] = new int[] {8,10,12,13,15,16,18,19,21,23,25,27,29,31,33,35,36};
	static final int buttonIndices[] = new int[] {37,38,39}; // help, OK, cancel
	static final int modeCheckIndices[] = new int[] {1,2,3};
	/**
	 * Cells 5 and 6 sit to the right of the flag label in cell 4.
	 */
	static final int spaceCheckIndices[] = new int[] {5,6};
	public Context context;

}
