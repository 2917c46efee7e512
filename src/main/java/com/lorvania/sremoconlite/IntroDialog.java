/*
 * Shows a three-page picture tour in a dialog that the back key cannot close. A tap on the picture
 * or on next advances a page, and previous goes back one. Advancing past the last page reports 1
 * to the caller's listener and dismisses the dialog. While attached, the dialog and its page view
 * sit in static fields so other code can reach the one on screen; both are cleared on selection or
 * detach.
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
import android.widget.ImageView;
import android.widget.TextView;

public class IntroDialog extends Dialog {
	static IntroDialog currentDialog = null;
	static IntroPageView currentPage = null;
	private ProductRegisterDialog.ProductSelectListener listener = null;
	/**
	 * Slot 0 places the picture, slots 1 and 2 the previous and next buttons; a slot's startPoints
	 * entry fills the first two PositionLayoutParams arguments, the ones RemoconEditor fills with
	 * width and height, and its endPoints entry fills the last two.
	 */
	static final Point[] endPoints = {
			new Point(0, 0)
			, new Point(60, 550)
			, new Point(260, 550)
	} ;
	static final int[] imageIndexes = {
		0
	} ;
	/**
	 * After the int casts, slot 0 is 420 by 532 and each button slot 130 by 50; the button sizes
	 * also size their rounded background bitmaps.
	 */
	static final Point[] startPoints = {
		new Point((int)(50 * 8.4), 532)
		, new Point((int)(50 * 2.6), 50)
		,  new Point((int)(50 * 2.6), 50)
	} ;
	static final int[] buttonIndexes = 		{
		1
		, 2
	} ;

	public IntroDialog(Context context, ProductRegisterDialog.ProductSelectListener listener){
		super(context);
		currentDialog = this;
		this.listener = listener;
	}

	/**
	 * Left empty so the back key does nothing; the dialog leaves only through the selection
	 * wrapper built in onCreate.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		currentDialog = this;
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Only the registered dialog clears the statics, so detaching an older instance does not
		// wipe a newer one's references.
		if(currentDialog == this){
			currentDialog = null;
			currentPage = null;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Wraps the caller's listener so the static references are dropped before it runs, then
		// dismisses the dialog itself.
		ProductRegisterDialog.ProductSelectListener wrapper = new ProductRegisterDialog.ProductSelectListener(){
			public void onSelected(int index) {
				if(currentPage != null ) {
					currentPage = null;
				}
				currentDialog = null;
				listener.onSelected(index);
				dismiss();
			}
		};
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		currentPage = new IntroPageView(getContext(), wrapper);
		setContentView(currentPage);
		setTitle(AppUtil.getStringRes(R.string.intortitle));
		TextView title = (TextView)findViewById(android.R.id.title);
		title.setTextColor(0xfff5f5f5);
		title.setBackgroundColor(0xff161616);
		title.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(22));
	}

	private static class IntroPageView extends AbsoluteLayout {
		private Context context = null;
		private ProductRegisterDialog.ProductSelectListener listener = null;
		int pageIndex = 0;
		/**
		 * Index 0 is blank; 1 and 2 label the two buttons through buttonIndexes, and 3 replaces
		 * the next label on the last page.
		 */
		String[] labels = {
			""
			,AppUtil.getStringRes(R.string.prev)
			,AppUtil.getStringRes(R.string.next)
			,AppUtil.getStringRes(R.string.close)
		};

		int[] imageIdsKr = { R.drawable.intorpage0_kr, R.drawable.intorpage1_kr, R.drawable.intorpage2_kr};
		int[] imageIdsJp = { R.drawable.intorpage0_jp, R.drawable.intorpage1_jp, R.drawable.intorpage2_jp};
		int[] imageIdsEn = { R.drawable.intorpage0_en, R.drawable.intorpage1_en, R.drawable.intorpage2_en};
		/**
		 * Picks the Korean, then Japanese, then English image; page must be 0 to 2.
		 */
		int getImageId(int page){
			if(AppUtil.isKorean()){
				return imageIdsKr[page];
			}
			if(AppUtil.isJapanese()){
				return imageIdsJp[page];
			}
			return imageIdsEn[page];
		}

		/**
		 * Sized for all three pages, but only slot 0 is created; paging swaps its background
		 * instead of swapping views.
		 */
		ImageView[] pageViews = new ImageView[imageIdsKr.length];
		IntroPageView(Context context, ProductRegisterDialog.ProductSelectListener listener) {
			super(context);
			this.context = context;
			this.listener = listener;
			setBackgroundColor(0xff646464);
			setPadding(AppUtil.scaleX(10), AppUtil.scaleY(10), AppUtil.scaleX(10), AppUtil.scaleY(10));
			for(int i = 0; i < imageIndexes.length; i++){
				int index = imageIndexes[i];
				pageViews[i] = new ImageView(context);
				pageViews[i].setBackgroundResource(getImageId(pageIndex));
				addView(pageViews[i], new PositionLayoutParams(startPoints[index].x, startPoints[index].y, endPoints[index].x, endPoints[index].y));
				pageViews[i].setOnClickListener(new View.OnClickListener(){
					public void onClick(View v) {
						// Same steps as the next button: past page 2 the listener receives 1,
						// otherwise the picture changes. E.g. from page 1 a tap moves to page 2,
						// shows previous and relabels next as close.
						pageIndex++;
						if(pageIndex >= imageIdsKr.length){
							IntroPageView.this.listener.onSelected(1);
						}else {
							pageViews[0].setBackgroundResource(getImageId(pageIndex));
						}
						if(pageIndex == 1){
							navButtons[0].setVisibility(View.VISIBLE);
							navButtons[1].setText(labels[2]);
						}else if(pageIndex == 2){
							navButtons[0].setVisibility(View.VISIBLE);
							navButtons[1].setText(labels[3]);
						}
					}
				});
			}
			// Set here, before any tap can run the listeners that read it.
			navButtons = new Button[buttonIndexes.length];

			for(int i = 0; i < buttonIndexes.length; i++){
				int index = buttonIndexes[i];
				navButtons[i] = new Button(context);
				navButtons[i].setText(labels[index]);
				// The id 0 or 1 is what the shared click handler switches on to tell previous from
				// next.
				navButtons[i].setId(i);
				navButtons[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(22));
				buttonBackground = new StateListDrawable();
				normalBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.btn_noselector_n);
				pressedBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.btn_noselector_p);

				normalScaled = AppUtil.createRoundedBitmap(normalBitmap, startPoints[index].x, startPoints[index].y, 0, 0);
				pressedScaled = AppUtil.createRoundedBitmap(pressedBitmap, startPoints[index].x, startPoints[index].y, 0, 0);
				// The decoded resources are recycled once the rounded bitmaps exist; only the
				// rounded ones back the drawables.
				normalBitmap.recycle();
				pressedBitmap.recycle();
				normalDrawable = new BitmapDrawable(normalScaled);
				pressedDrawable = new BitmapDrawable(pressedScaled);
				buttonBackground.addState(new int[] {android.R.attr.state_pressed}, pressedDrawable);
				buttonBackground.addState(new int[] {android.R.attr.state_focused}, pressedDrawable);
				buttonBackground.addState(new int[] {android.R.attr.state_selected}, pressedDrawable);
				// The empty state set matches every state, so it must come after the pressed,
				// focused and selected entries that share the pressed image.
				buttonBackground.addState(new int[] {}, normalDrawable);
				navButtons[i].setBackgroundDrawable(buttonBackground);

				addView(navButtons[i], new PositionLayoutParams(startPoints[index].x, startPoints[index].y, endPoints[index].x, endPoints[index].y));
				navButtons[i].setOnClickListener(new View.OnClickListener(){
					public void onClick(View v) {
						switch(v.getId()){
						case 0:
							// Clamps at page 0, where previous hides again; on page 1 it stays
							// visible and next keeps its label.
							if(--pageIndex <= 0){
								pageIndex = 0;
							}
							pageViews[0].setBackgroundResource(getImageId(pageIndex));
							if(pageIndex == 0){
								navButtons[0].setVisibility(View.INVISIBLE);
								navButtons[1].setText(labels[2]);
							}else if(pageIndex == 1){
								navButtons[0].setVisibility(View.VISIBLE);
								navButtons[1].setText(labels[2]);
							}
							break;
						case 1:
							pageIndex++;
							if(pageIndex >= imageIdsKr.length){
								IntroPageView.this.listener.onSelected(1);
							}else {
								pageViews[0].setBackgroundResource(getImageId(pageIndex));
							}
							if(pageIndex == 1){
								navButtons[0].setVisibility(View.VISIBLE);
								navButtons[1].setText(labels[2]);
							}else if(pageIndex == 2){
								navButtons[0].setVisibility(View.VISIBLE);
								navButtons[1].setText(labels[3]);
							}
							break;
						}
					}
				});
			}
			// Hidden at first because the tour starts on page 0.
			navButtons[0].setVisibility(View.INVISIBLE);
		}
		Button[] navButtons = null;
		Bitmap normalBitmap = null;
		Bitmap pressedBitmap = null;
		Bitmap spareBitmap1 = null;
		Bitmap spareBitmap2 = null;
		StateListDrawable buttonBackground = null;
		Bitmap normalScaled = null;
		Bitmap pressedScaled = null;
		Bitmap spareBitmap3 = null;
		Bitmap spareBitmap4 = null;
		BitmapDrawable normalDrawable = null;
		BitmapDrawable pressedDrawable = null;
		BitmapDrawable spareDrawable1 = null;
		BitmapDrawable spareDrawable2 = null;
	}
}
