/*
 * Shows a modal exit prompt made of five image buttons placed at fixed base coordinates: three
 * promotional tiles, whose pictures come from stored ad data or from bundled drawables, followed
 * by an exit button and a cancel button. onCreate builds an ExitButtonLayout and passes it a
 * listener. The layout reports the tapped button's index to that listener, which acts on the
 * choice and dismisses the dialog. The static instance is set when the dialog is constructed and
 * is cleared as soon as any index is selected.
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
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

public class ExitDialog extends Dialog {
	static ExitDialog instance = null;
	static ExitButtonLayout layout; 
	/**
	 * Top-left corner of each button in base units, passed unscaled to PositionLayoutParams; e.g.
	 * button 2 at (217, 378) sits beside button 1 at (0, 378), which is 203 wide, leaving a
	 * 14-unit gap.
	 */
	static final Point[] buttonPoints = {new Point(0, 0), new Point(0, 378), new Point(217, 378), new Point(0, 506), new Point(217, 506)};
	/**
	 * Width and height of each button. These values are scaled through scaleX/scaleY to size the
	 * bitmaps, and are also passed unscaled as the first two layout arguments.
	 */
	static final Point[] imagePoints = {new Point(420, 350), new Point(203, 100), new Point(203, 100), new Point(203, 60), new Point(203,60)};
	
	/**
	 * Identity mapping, so the loop position, the view id and the table index are the same number
	 * for every button.
	 */
	static final int[] buttonIndexes = {0, 1, 2, 3, 4};
	
	private static class ExitButtonLayout extends AbsoluteLayout {
		private Context context;
		private OnIndexSelectedListener listener;
		
		/**
		 * Only the exit and cancel buttons get text; the three tiles show only their bitmaps.
		 */
		String labels[] = {"", "", "", AppUtil.getStringRes(R.string.theother_exit), AppUtil.getStringRes(R.string.btn_cancel)};
		int normalImages[] = {R.drawable.intro_dochebi, R.drawable.dochebi_item, R.drawable.myremocon_item, R.drawable.btn_noselector_n, R.drawable.btn_noselector_n};
		int pressedImages[] = {R.drawable.intro_dochebi, R.drawable.dochebi_item_p, R.drawable.myremocon_item_p, R.drawable.btn_noselector_p, R.drawable.btn_noselector_p};
		/**
		 * Only entries 3 and 4 of these English tables are read, in the non-Korean branch; tiles 0
		 * to 2 always take normalImages/pressedImages.
		 */
		int normalImagesEn[] = {R.drawable.s_logo, R.drawable.dochebi_item_en, R.drawable.myremocon_item_en, R.drawable.btn_noselector_n, R.drawable.btn_noselector_n};
		int pressedImagesEn[] = {R.drawable.s_logo, R.drawable.dochebi_item_en_p, R.drawable.myremocon_item_en_p, R.drawable.btn_noselector_p, R.drawable.btn_noselector_p};
		Button buttons[] = null;
		Button btnAdd = null;
		Bitmap image = null, imageP = null, spareImage = null, spareImageP = null;
		StateListDrawable bg = null;
		Bitmap scaledImage = null;
		Bitmap scaledImageP = null;
		Bitmap spareScaledImage = null;
		Bitmap spareScaledImageP = null;
		BitmapDrawable bitmapDrawable = null;
		BitmapDrawable bitmapDrawableP = null;
		BitmapDrawable spareDrawable = null;
        BitmapDrawable spareDrawableP = null;
		ArrayList spareList = new ArrayList();
		ArrayList spareListP = new ArrayList();
		
		ExitButtonLayout(Context context, OnIndexSelectedListener listener) {
			super(context);
			this.context = context;
			this.listener = listener;
			
			this.setBackgroundColor(0xff646464);
			
			setPadding(AppUtil.scaleX(10), AppUtil.scaleY(10), AppUtil.scaleX(10), AppUtil.scaleY(10));
			
			buttons = new Button[buttonIndexes.length];
			for (int i = 0; i < buttonIndexes.length; i++) {
				final int buttonIndex = buttonIndexes[i];
				buttons[i] = new Button(this.context);
				buttons[i].setText(labels[buttonIndex]);
				buttons[i].setId(i);
				buttons[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(22));
				
				// A new StateListDrawable for each button, because the field is reused on every
				// pass and each button must keep its own states.
				bg = new StateListDrawable();
				
				// Tiles 0 to 2 try stored ad bytes first. When those bytes decode, one bitmap
				// serves both the normal and pressed states, and the matching MyRemocon flag is
				// set to true. Empty or undecodable data falls back to the bundled drawables and
				// clears the flag. For tiles 1 and 2, the flag later decides which page a tap
				// opens.
				if (i == 0) {
					byte[] data = MyRemocon.readAdImage();
					
					if(data != null && data.length > 0) {
						image = AppUtil.decodeBitmap(data);
						
						if(image != null) {
							imageP = image;
							
							MyRemocon.hasAdImage = true;
						} else {
							image = BitmapFactory.decodeResource(context.getResources(), normalImages[buttonIndex]);
							imageP = BitmapFactory.decodeResource(context.getResources(), pressedImages[buttonIndex]);
							
							MyRemocon.hasAdImage = false;
						}
					} else {
						image = BitmapFactory.decodeResource(context.getResources(), normalImages[buttonIndex]);
						imageP = BitmapFactory.decodeResource(context.getResources(), pressedImages[buttonIndex]);
						
						MyRemocon.hasAdImage = false;
					}
					
					// Scales to the imagePoints size; e.g. tile 0's base size of 420 by 350
					// becomes scaleX(420) by scaleY(350).
					scaledImage = AppUtil.createRoundedBitmap(image, AppUtil.scaleX(imagePoints[buttonIndex].x), AppUtil.scaleY(imagePoints[buttonIndex].y), 0, 0);
					scaledImageP = AppUtil.createRoundedBitmap(imageP, AppUtil.scaleX(imagePoints[buttonIndex].x), AppUtil.scaleY(imagePoints[buttonIndex].y), 0, 0);
				} else if(i == 1) {
					byte[] data = MyRemocon.readAdImage0();
					
					if(data != null && data.length > 0) {
						image = AppUtil.decodeBitmap(data);
						
						if(image != null) {
							imageP = image;
							
							MyRemocon.hasAdImage0 = true;
						} else {
							image = BitmapFactory.decodeResource(context.getResources(), normalImages[buttonIndex]);
							imageP = BitmapFactory.decodeResource(context.getResources(), pressedImages[buttonIndex]);
							
							MyRemocon.hasAdImage0 = false;
						}
					} else {
						image = BitmapFactory.decodeResource(context.getResources(), normalImages[buttonIndex]);
						imageP = BitmapFactory.decodeResource(context.getResources(), pressedImages[buttonIndex]);
						
						MyRemocon.hasAdImage0 = false;
					}
					
					scaledImage = AppUtil.createRoundedBitmap(image, AppUtil.scaleX(imagePoints[buttonIndex].x), AppUtil.scaleY(imagePoints[buttonIndex].y), 0, 0);
					scaledImageP = AppUtil.createRoundedBitmap(imageP, AppUtil.scaleX(imagePoints[buttonIndex].x), AppUtil.scaleY(imagePoints[buttonIndex].y), 0, 0);
				} else if(i == 2) {
					byte[] data = MyRemocon.readAdImage1();
					
					if(data != null && data.length > 0) {
						image = AppUtil.decodeBitmap(data);
						
						if(image != null) {
							imageP = image;
							
							MyRemocon.hasAdImage1 = true;
						} else {
							image = BitmapFactory.decodeResource(context.getResources(), normalImages[buttonIndex]);
							imageP = BitmapFactory.decodeResource(context.getResources(), pressedImages[buttonIndex]);
							
							MyRemocon.hasAdImage1 = false;
						}
					} else {
						image = BitmapFactory.decodeResource(context.getResources(), normalImages[buttonIndex]);
						imageP = BitmapFactory.decodeResource(context.getResources(), pressedImages[buttonIndex]);
						
						MyRemocon.hasAdImage1 = false;
					}
					
					scaledImage = AppUtil.createRoundedBitmap(image, AppUtil.scaleX(imagePoints[buttonIndex].x), AppUtil.scaleY(imagePoints[buttonIndex].y), 0, 0);
					scaledImageP = AppUtil.createRoundedBitmap(imageP, AppUtil.scaleX(imagePoints[buttonIndex].x), AppUtil.scaleY(imagePoints[buttonIndex].y), 0, 0);
				} else {					
					if(AppUtil.isKorean()) {
						image = BitmapFactory.decodeResource(context.getResources(), normalImages[buttonIndex]);
						imageP = BitmapFactory.decodeResource(context.getResources(), pressedImages[buttonIndex]);
					} else {
						image = BitmapFactory.decodeResource(context.getResources(), normalImagesEn[buttonIndex]);
						imageP = BitmapFactory.decodeResource(context.getResources(), pressedImagesEn[buttonIndex]);
					}
					
					scaledImage = AppUtil.createRoundedBitmap(image, AppUtil.scaleX(imagePoints[buttonIndex].x), AppUtil.scaleY(imagePoints[buttonIndex].y), 0, 0);
					scaledImageP = AppUtil.createRoundedBitmap(imageP, AppUtil.scaleX(imagePoints[buttonIndex].x), AppUtil.scaleY(imagePoints[buttonIndex].y), 0, 0);
				}
				
				// The unscaled sources are recycled once the scaled copies exist; imageP is
				// skipped when it is the same object as image, which happens in the ad case.
				image.recycle();
				if(image != imageP) imageP.recycle();
				
				bitmapDrawable = new BitmapDrawable(scaledImage);
				bitmapDrawableP = new BitmapDrawable(scaledImageP);
				
				// StateListDrawable uses the first state that matches. The empty catch-all state
				// must therefore come last, or it would hide the pressed image.
				bg.addState(new int[] {android.R.attr.state_pressed}, bitmapDrawableP);
				bg.addState(new int[] {android.R.attr.state_focused}, bitmapDrawableP);
				bg.addState(new int[] {android.R.attr.state_selected}, bitmapDrawableP);
				bg.addState(new int[] {}, bitmapDrawable);
				
				buttons[i].setBackgroundDrawable(bg);
				
				addView(buttons[i], new PositionLayoutParams(imagePoints[buttonIndex].x, imagePoints[buttonIndex].y, buttonPoints[buttonIndex].x, buttonPoints[buttonIndex].y));
				
				// The view id was set to i above; the switch forwards ids 0 to 4 and ignores any
				// other id.
				buttons[i].setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						switch (v.getId()) {
						case 0:
							listener.onIndexSelected(0);
							break;
						case 1:
							listener.onIndexSelected(1);
							break;
						case 2:
							listener.onIndexSelected(2);
							break;
						case 3:
							listener.onIndexSelected(3);
							break;
						case 4:
							listener.onIndexSelected(4);
							break;
						}
					}
				});
			}
		}
	}
	
	public ExitDialog(final Context context) {
		super(context);
		instance = this;
	}

	/**
	 * Empty override, so the back key does not close the dialog.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		OnIndexSelectedListener listener = new OnIndexSelectedListener() {
			public void onIndexSelected(int index) {
			
				// Cleared before any branch runs, so ExitDialog.instance is null whatever was
				// chosen.
				instance = null;
				
				// Each tile sets commandSent to 1 and sends message 8 before opening a page. Tiles
				// 1 and 2 open the ad link only when their ad image decoded; otherwise they open
				// the matching order page.
				switch (index) {
				case 0:
					AppUtil.commandSent = 1;
					
					MyRemoconActivity.instance.permissionHandler.sendEmptyMessage(8);
					
					AppUtil.openPopupLink(MyRemoconActivity.instance);
					
					break;
				case 1:
					AppUtil.commandSent = 1;
					
					MyRemoconActivity.instance.permissionHandler.sendEmptyMessage(8);
					
					if(MyRemocon.hasAdImage0) {
						AppUtil.openPopupLink1(MyRemoconActivity.instance);
					} else {
						AppUtil.openDongleOrderPage(MyRemoconActivity.instance);
					}
					
					break;
				case 2:
					AppUtil.commandSent = 1;
				
					MyRemoconActivity.instance.permissionHandler.sendEmptyMessage(8);
				
					if(MyRemocon.hasAdImage1) {
						AppUtil.openPopupLink2(MyRemoconActivity.instance);
					} else {
						AppUtil.openXDongleOrderPage(MyRemoconActivity.instance);
					}
					
					break;
				case 3:
					// The adRequested guard makes the backup and the ScreenIsFull save run only on
					// the first exit request. ScreenIsFull stores 1 when largeLayout is set and 0
					// otherwise.
					if(!MyRemoconActivity.instance.adRequested) {
						MyRemocon.backupRemocon(MyRemocon.backupFileName);
												
						if(MyRemocon.largeLayout) {
							AppUtil.saveIntPref("ScreenIsFull", 1);
						} else {
							AppUtil.saveIntPref("ScreenIsFull", 0);
						}
												
						MyRemoconActivity.instance.adRequested = true;
					}
					
					MyRemoconActivity.instance.finishRequested = true;
					
					// MyRemocon.ready is set only for a Korean locale in mode 4.
					if(AppUtil.isKorean() && MyRemocon.mode == 4) {
						MyRemocon.ready = true;
					}
					
					MyRemoconActivity.instance.permissionHandler.sendEmptyMessage(8);
					
					break;
				// Cancel does nothing except dismiss.
				case 4:
					break;
				// The layout only ever reports 0 to 4; any other index returns here without
				// dismissing the dialog.
				default:
					return;
				}
				
				ExitDialog.this.dismiss();
			}
		};
		
		// While the dialog is showing, the volume keys adjust the media stream.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// The buttons and their bitmaps are built here, when the dialog is created; the static
		// layout keeps the most recent one.
		this.setContentView(layout = new ExitButtonLayout(getContext(), listener));
		this.setTitle(AppUtil.getStringRes(R.string.isExit));
		
		// Looks up the platform's dialog title view by android.R.id.title and restyles it to match
		// the button text size.
		TextView tv = (TextView) this.findViewById(android.R.id.title);
		tv.setTextColor(0xfff5f5f5);
		tv.setBackgroundColor(0xff161616);
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(22));
	}
}
