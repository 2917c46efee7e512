/*
 * Edits one remote key taken from the adapter's button set. Image and colour changes go to a copy
 * of the key, and the command to send is kept in editState; the original key is written only when
 * OK is pressed. Pictures arrive through the picker, icon, crop and handler callbacks. Each is
 * scaled to 78x72, stored on the copy as PNG bytes, and drawn onto the preview button. The static
 * instance and buttonIndex track the open dialog. Back and Cancel report null to the client
 * listener, OK reports the updated original, and Delete reports the removed key marked typeMax.
 */
package com.lorvania.sremoconlite;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class ButtonEditDialog extends Dialog implements BitmapReceiver, 
	RemoconPicker.BitmapCallback, BitmapMatrixCallback, LircInputDialog.DataCallback {
	
	/**
	 * Static so the Delete branch can still find the key's position; it is reset to -1 on back
	 * press and whenever the wrapped result listener fires.
	 */
	private static int buttonIndex;
	/**
	 * The open dialog, passed as the callback target to the pickers, the crop dialog and the LIRC
	 * dialog; it is cleared to null when the dialog closes.
	 */
	static ButtonEditDialog instance;
	/**
	 * Its capturedCommand starts as the original key's extra. The Test button sends it and OK
	 * stores it.
	 */
	WaveFileWriter editState = new WaveFileWriter();
	Bitmap bitmap = null;
	
	@Override
	public void onPacket(RemoteCommand data) {
		if (data != null)
			editState.capturedCommand = data;	
	}
	
	/**
	 * Receives null for back or cancel, the updated original key for OK, and the removed key for
	 * delete.
	 */
	public static interface ResultListener {
		public void onResult(RemoconButton result);
	}

	// Members
	//
	private ResultListener listener;
	EditLayout contentView = null;
	/**
	 * Set when the colour picker opens and cleared in onColorPicked, so a second tap can't open it
	 * again while it is showing.
	 */
	boolean busy = false;

	private RemoconButtonAdapter2 remoconStore;
	/**
	 * Changed only in the OK branch, so Cancel and back leave the stored key as it was.
	 */
	private RemoconButton originalButton = null;
	private RemoconButton editButton = null;
	
	

	/**
	 * Chooses the picker slot and what happens to the picked image: slot 0 sends it to the crop
	 * dialog, slot 1 stores it directly.
	 */
	int imageSlot = 0;
	/**
	 * Two pickers cached by imageSlot and created lazily on first use.
	 */
	RemoconPicker[] imageDialogs = { null, null };
	FavoriteDialog iconDialog = null;
	LircInputDialog extraDialog = null;

	TextView[] labels = null;
	EditText[] inputs = null;
	/**
	 * Filled by EditLayout. Index 0 is the key preview and index 1 the colour button; the array
	 * index is also the view id used by the click switch.
	 */
	Button[] buttons = null;

	/**
	 * Scales the image to 78x72 and keeps only its PNG bytes (quality 100) on the copy. The scaled
	 * bitmap is recycled once the bytes exist, and the preview is redrawn as a 78x96 labelled
	 * image. If compression gives null, the preview stays unchanged.
	 */
	@Override
	public void onBitmapLoaded(Bitmap result) {
		if (result != null) {
			Bitmap newBitmap = Bitmap.createScaledBitmap(result, 78,
					72, true);

			editButton.data = AppUtil.compressBitmap(newBitmap,
					Bitmap.CompressFormat.PNG, 100);
			if (newBitmap != null)
				newBitmap.recycle();
			if (editButton.data != null) {
				buttons[0].setTextColor(editButton.textColor);
				buttons[0].setText(editButton.getName());
				buttons[0].setBackgroundDrawable(new BitmapDrawable(
						AppUtil.drawLabeledBitmap(AppUtil.decodeBitmap(editButton.data), 78,
								96, 0, 0, 24,
								editButton.getText(), editButton.textColor, 0)));
			}
		}
	}

	/**
	 * With slot 0 the picked bitmap becomes the activity's shared bitmap and goes to cropping;
	 * with slot 1 it is taken as final and stored through onBitmapLoaded.
	 */
	@Override
	public void onBitmapSelected(Bitmap result) {
		if (result != null) {
			bitmap = result;
			if (imageSlot == 0) {
				// The old shared bitmap is recycled before it is replaced, so only the latest one
				// is held; the "recent image" menu entry reopens it later.
				if (MyRemoconActivity.instance.bitmap != null)
					MyRemoconActivity.instance.bitmap.recycle();
				MyRemoconActivity.instance.bitmap = bitmap;

				new ImageCropDialog(getContext(), instance,
						bitmap).show();
			} else {
				onBitmapLoaded(result);
			}

		}
	}

	/**
	 * Result of the crop dialog. The matrix is saved on the activity so showEditedImage can reopen
	 * the crop with the same transform. An exception stops the remaining steps and is only
	 * printed.
	 */
	@Override
	public void transformBitmap(Bitmap result, Matrix matrix) {
		if (result != null) {
			try {
				Bitmap newBitmap = Bitmap.createScaledBitmap(result, 78,
						72, true);

				editButton.data = AppUtil.compressBitmap(newBitmap,
						Bitmap.CompressFormat.PNG, 100);

				if (newBitmap != null)
					newBitmap.recycle();
				if (editButton.data != null) {
					buttons[0].setTextColor(editButton.textColor);
					buttons[0].setText(editButton.getName());
					buttons[0].setBackgroundDrawable(new BitmapDrawable(
							AppUtil.drawLabeledBitmap(AppUtil.decodeBitmap(editButton.data), 78,
									96, 0, 0, 24,
									editButton.getText(), editButton.textColor, 0)));
				}
				MyRemoconActivity.instance.matrix = matrix;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	
	/**
	 * Reopens the crop dialog on the activity's last bitmap and matrix; it does nothing when no
	 * bitmap is held.
	 */
	public void showEditedImage() {
		
		if (MyRemoconActivity.instance.bitmap != null) {
			bitmap = MyRemoconActivity.instance.bitmap;
			new ImageCropDialog(getContext(), instance, bitmap,
					MyRemoconActivity.instance.matrix).show();
		}
	}

	/**
	 * A message with what 0 carries a bitmap in obj, which goes to the crop dialog like a slot-0
	 * pick. It is ignored when no dialog is open, and imageSlot returns to 0 in either case.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (msg.what == 0) {
				if (instance != null) {
					bitmap = (Bitmap) msg.obj;
					if (bitmap != null) {
						if (MyRemoconActivity.instance.bitmap != null)
							MyRemoconActivity.instance.bitmap.recycle();
						MyRemoconActivity.instance.bitmap = bitmap;
						new ImageCropDialog(getContext(), instance, bitmap).show();
						
					}

				}
				imageSlot = 0;
			}

		}
	};

	// Class constructor
	//
	public ButtonEditDialog(Context context, ResultListener listener, RemoconButtonAdapter2 buttonSet,
			int buttonIndex) {
		super(context);
		
		this.listener = listener;
		this.remoconStore = buttonSet;
		ButtonEditDialog.buttonIndex = buttonIndex;
		originalButton = buttonSet.buttonSet.getAt(buttonIndex);
		instance = this;
		// All edits go to this copy so they can be dropped; OK copies the fields back onto
		// originalButton.
		editButton = originalButton.copy();
		editState.capturedCommand = originalButton.extra;
	}

	// Events
	//
	@Override
	public void onBackPressed() {
		// Performs the same cleanup as the wrapped listener in onCreate and reports null.
		buttonIndex = -1;
		instance = null;
		listener.onResult(null);
		super.onBackPressed();
	}

	// Dialog methods
	//
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// Wraps the client listener so the static fields are cleared first, the client is told
		// next, and the dialog is dismissed last.
		ResultListener buttonEditListener = new ResultListener() {
			@Override
			public void onResult(RemoconButton data) {
				// Nullify static storage
				//
				buttonIndex = -1;
				instance = null;
				
				// Invoke the client listener
				//
				listener.onResult(data);
				dismiss();
			}
		};
		AppUtil.commandSent = 2;
		AppUtil.retryCount = 0;
		contentView = new EditLayout(getContext(), buttonEditListener);
		
		setContentView(contentView);
		setTitle(AppUtil.getStringRes(R.string.label_remocon_button_property_edit));
		
		// Alter title view
		//
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// The platform title view is looked up only after setContentView and setTitle, then
		// restyled in place.
		TextView title = (TextView) findViewById(android.R.id.title);
		title.setTextColor(0xFFF5F5F5);
		title.setBackgroundColor(0xFF161616);
		title.setGravity(Gravity.CENTER);
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(22));
	}
	
	/**
	 * Widgets are placed absolutely. A slot number j indexes positions, sizes and labelTexts
	 * together, and labelIndices, inputIndices and buttonIndices say which slots become labels,
	 * the input or buttons.
	 */
	private class EditLayout extends AbsoluteLayout 
		implements ColorPickerDialog.OnColorPickListener 
	{
		private Context context;
		private ResultListener listener;
		/**
		 * Still 0 when the arrays below are built, so adding it to a row does not shift that row.
		 */
		int rowOffset = 0;
		
		/**
		 * Example: slot 6, the LIRC button, sits at (0,160) with size 280x60 from sizes.
		 */
		final Point[] positions = new Point[] {
			new Point(0, 0), new Point(100, 0), new Point(230, 0),
			new Point(0, rowOffset + 80), new Point(140, rowOffset + 80), new Point(280, rowOffset + 80),
			new Point(0, rowOffset + 160), new Point(280, rowOffset + 160),
			new Point(0, rowOffset + 240),
			new Point(140, rowOffset + 240),
			new Point(280, rowOffset + 240)
		};

		final Point[] sizes = new Point[] {
			new Point(72, 72),
			new Point(110, 60),
			new Point(170, 60),
			new Point(140, 60),
			new Point(140, 60),
			new Point(140, 60),
			new Point(280, 60),
			new Point(140, 60),
			new Point(140, 60),
			new Point(140, 60),
			new Point(140, 60)
		};
		
		int[] labelIndices = new int[] { 1 };
		int[] inputIndices = new int[] { 2 };
		/**
		 * Position i here becomes button id i: 0 preview, 1 colour, 2 image, 3 edited image, 4
		 * LIRC, 5 test, 6 OK, 7 cancel, 8 delete. For example, id 6 uses slot 8, placed at
		 * (140,240).
		 */
		int[] buttonIndices = new int[] { 0, 3, 4, 5, 6, 7, 8, 9, 10 };
		/**
		 * Entries 0 and 2 are empty because those slots hold the preview and the text input.
		 */
		String[] labelTexts = new String[] {
			"",
			AppUtil.getStringRes(R.string.button_name),
			"",
			AppUtil.getStringRes(R.string.text_color),
			AppUtil.getStringRes(R.string.btn_image_select),
			AppUtil.getStringRes(R.string.btn_image_edit_select),
			AppUtil.getStringRes(R.string.input_lirc_data),
			AppUtil.getStringRes(R.string.btn_test),
			AppUtil.getStringRes(R.string.btn_ok),
			AppUtil.getStringRes(R.string.btn_cancel),
			AppUtil.getStringRes(R.string.btn_delete)
		};
			
		EditLayout(Context context, ResultListener listener) {
			super(context);
			this.context = context;
			this.listener = listener;
			setBackgroundColor(0xFF646464);
			ButtonEditDialog.this.bitmap = null;
			setPadding(AppUtil.scaleX(10), AppUtil.scaleY(10), 
			AppUtil.scaleX(10), AppUtil.scaleY(10));
			
			labels = new TextView[labelIndices.length];
			for (int i = 0; i < labelIndices.length; ++i) {
				int j = labelIndices[i];
				labels[i] = new TextView(context);
				labels[i].setText(labelTexts[j]);
				labels[i].setTextColor(0xFFFFFF00);
				labels[i].setGravity(Gravity.CENTER);
				labels[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(20));
				addView(labels[i], new PositionLayoutParams(sizes[j].x,
						sizes[j].y, positions[j].x,
						positions[j].y));
			}

			inputs = new EditText[inputIndices.length];
			for (int i = 0; i < inputIndices.length; ++i) {
				int j = inputIndices[i];
				inputs[i] = new EditText(context);
				// The name field starts with the key's name (as in ConnectDialog): OK stores
				// whatever it holds, so a blank start would erase the name of a recoloured key.
				inputs[i].setText(editButton.getName());
				inputs[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(20));
				
				addView(inputs[i], new PositionLayoutParams(sizes[j].x,
						sizes[j].y, positions[j].x,
						positions[j].y));

			}

			buttons = new Button[buttonIndices.length];
			for (int i = 0; i < buttonIndices.length; ++i) {
				int j = buttonIndices[i];
				buttons[i] = new Button(context);
				// Placeholder text; both branches below overwrite it.
				buttons[i].setText(AppUtil.getStringRes(R.string.text_color));
				
				if (i == 0) {
					buttons[i].setTextColor(editButton.textColor);
					buttons[i].setText(editButton.getName());
					buttons[i].setBackgroundDrawable(new BitmapDrawable(
							AppUtil.drawLabeledBitmap(AppUtil.decodeBitmap(editButton.data), 78,
									96, 0, 0, 24,
									editButton.getText(), editButton.textColor, 0)));
				} else {
					// Only the colour button also shows the key's current text colour.
					if (i == 1)
						buttons[i].setTextColor(editButton.textColor);
					buttons[i].setText(labelTexts[j]);
				}
				buttons[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(16));
				// The shared click handler tells the buttons apart by this id.
				buttons[i].setId(i);
				addView(buttons[i], new PositionLayoutParams(
					sizes[j].x,
					sizes[j].y, 
					positions[j].x,
					positions[j].y));
				
				buttons[i].setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final ButtonEditDialog outer = EditLayout.this.getOuter();
						
						switch (v.getId()) {
							// The picker reports back through onColorPicked, which clears busy.
							case 1:
								if (!outer.busy) {
									outer.busy = true;
									MyRemoconActivity.colorPicker.configure(EditLayout.this, "",
										outer.editButton.textColor,
										0xFF000000);
									MyRemoconActivity.colorPicker.show();
								}
								
								break;
							// Offers the icon list or storage. Storage uses slot 1, so the image
							// is stored without cropping.
							case 2:
								String[] items = { 
									AppUtil.getStringRes(R.string.label_icon),
									AppUtil.getStringRes(R.string.label_storage)
								};
								
								new AlertDialog.Builder(context)
									.setTitle("")
									.setItems(items,  
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											Dialog chosenDialog = null;
											
											switch (which) {
												case 0:
													// Created once and reused on later taps.
													if (ButtonEditDialog.this.iconDialog == null)
														ButtonEditDialog.this.iconDialog =
														new FavoriteDialog(context, 
														instance);
													chosenDialog = iconDialog;
													break;
												case 1:
													String folder = MyRemocon.getImageDir();
													imageSlot = 1;
													if (imageDialogs[imageSlot] == null)
														imageDialogs[imageSlot] = 
														new RemoconPicker(context, 
															instance, folder, 
															AppUtil.getStringRes(R.string.select_btn_image));
													chosenDialog = imageDialogs[imageSlot];
													break;
												default:
													return;
											}
											
											chosenDialog.show();
										}
								    })
							    .create()
							    .show();
							    
								break;
							case 3:
								// The third entry is offered only while the activity holds a
								// bitmap, so "which" can be 2 only in that case.
								String[] items2 = {
									AppUtil.getStringRes(R.string.label_gallery),
									AppUtil.getStringRes(R.string.label_storage),
									AppUtil.getStringRes(R.string.label_recent_image)
								};
			
								String[] finalItems =
									(MyRemoconActivity.instance.bitmap != null) ?
									new String[] { items2[0], items2[1],
										items2[2] } :
									new String[] { items2[0], items2[1]  };
								
								new AlertDialog.Builder(context)
									.setTitle("")
									.setItems(finalItems,  
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											switch (which) {
												case 0:
													MyRemoconActivity.instance.intentHandler.sendEmptyMessage(2);
													break;
												case 1:
													String folder = MyRemocon.getImageDir();
													// Slot 0 routes the picked file through the crop
													// dialog.
													imageSlot = 0;
													if (imageDialogs[imageSlot] == null)
														imageDialogs[imageSlot] = 
														new RemoconPicker(context, 
															instance, folder, 
															AppUtil.getStringRes(R.string.select_edit_btn_image));
													imageDialogs[imageSlot].show();
													break;
												case 2:
													instance.showEditedImage();
													break;
											}
										}
								    })
							    .create()
							    .show();
								break;
							case 4:
								// Its result comes back through onPacket.
								if (extraDialog == null)
									extraDialog = new LircInputDialog(context, instance);
								extraDialog.show();
								break;
							case 5:
								// Testing needs MyRemocon.useDefault and a captured command, and
								// it is skipped while the transmitter queue still holds items.
								// Outside modes 4, 5 and 6, without the jack dongle, an alert is
								// shown and the method returns before vibrating. A TYPE_NO_COMMAND
								// entry vibrates without sending.
								if (MyRemocon.useDefault)
									if (editState.capturedCommand != null) {
										if (IrTransmitter.queue.isEmpty() == false)
											break;
										
										RemoteCommand runData = editState.capturedCommand;
										
										if (runData.type != RemoteCommand.TYPE_NO_COMMAND) {
											if ((MyRemocon.mode != 4)
												&& (MyRemocon.mode != 5)
												&& (MyRemocon.mode != 6)
												&& !MyRemoconActivity.jackDonglePlugged) {
												new AlertDialog.Builder(context)
													.setIcon(R.drawable.icon)
													.setTitle(AppUtil.getStringRes(R.string.insert_audio_jack))
													.setMessage(AppUtil.getStringRes(R.string.insert_audio_jack_contents))
													.setPositiveButton("OK", new DialogInterface.OnClickListener() {
														@Override
														public void onClick(DialogInterface dialog, int whichButton) {
															dialog.dismiss();
														}
												})
												.show();
												
												return;
											}
											MyRemoconActivity.outputSwingRemoconData(runData);										
										}
										
										MyRemoconActivity.instance.vibrate2(
										MyRemoconActivity.keyVibrateMs);
									}

								
								break;
							case 6:
								// The name is trimmed before it is stored; for example "  Power "
								// is stored as "Power". Colour, command and image bytes come from
								// the edited copy, and the mode is set to typeTwo.
								String inputString = inputs[0].getText().toString();
								
								originalButton.setName(inputString.trim());
								originalButton.textColor = editButton.textColor;
								originalButton.setExtra(editState.capturedCommand);
								originalButton.mode = RemoconButton.typeTwo;
								originalButton.data = editButton.data;
								listener.onResult(originalButton);
								
								break;
							case 7:
								// Cancel reports null, and the wrapped listener closes the dialog.
								listener.onResult(null);
								break;
							case 8:
								// Removes the key at the static index and marks it typeMax so the
								// client can tell it was deleted.
								RemoconButton result = remoconStore.buttonSet.removeAt(buttonIndex);
								result.mode = RemoconButton.typeMax;
								listener.onResult(result);
								break;
							default:
								break;
						}
					}
				});
			}
		}

		ButtonEditDialog getOuter() {
			return ButtonEditDialog.this;
		}

		@Override
		public void onColorPicked(String data, int selectedColor) {
			busy = false;
			
			if (selectedColor != 0) {
				buttons[1].setTextColor(selectedColor);
				editButton.textColor = selectedColor;

				buttons[0].setTextColor(editButton.textColor);
				buttons[0].setText(editButton.getName());
				
				if (editButton.data != null)
					buttons[0].setBackgroundDrawable(new BitmapDrawable(
						AppUtil.drawLabeledBitmap(AppUtil.decodeBitmap(editButton.data), 78,
							96, 0, 0, 24,
							editButton.getText(), editButton.textColor, 0)));				
			}
		}
	}
}
