/*
 * Edits one stored remocon's name, manufacturer, type, model, color and images in a dialog laid
 * out by fixed row coordinates. The constructor loads the remocon by id and registers the instance
 * in the static currentEditor, which the pickers, the shared color picker and messageHandler call
 * back into. Picked images arrive through onBitmapSelected, onBitmapLoaded or messageHandler.
 * These use the static pickTarget to choose front, side or background, then scale, PNG-encode and
 * preview the image into a pending byte field. OK copies the edit texts, color and any pending
 * bytes into the RemoconData, and OK, cancel and delete all leave through the callback built in
 * onCreate, which clears the static state and dismisses.
 */
package com.lorvania.sremoconlite;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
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
import android.widget.TextView;

public class RemoconEditDialog extends Dialog implements ColorPickerDialog.OnColorPickListener, RemoconPicker.BitmapCallback, BitmapReceiver
{
	/**
	 * Each index is one layout row; a view spans startPoints[i] to endPoints[i] through
	 * PositionLayoutParams, so both arrays must keep the same length and order.
	 */
	static final Point[] endPoints = new Point[] 
	    {
	            new Point( 0, 0),
	            new Point( 110, 0),
	            new Point( 315, 10),
	            new Point( 0, 40),
	            new Point( 110, 40),
	            new Point( 315, 70),
	            new Point( 0, 80),
	            new Point( 110, 80),
	            new Point( 315, 130),
	            new Point( 0, 120),
	            new Point( 110, 120),
	            new Point( 0, 160),
	            new Point( 110, 160),
	            new Point( 60, 220),
	            new Point( 200, 220),
	            new Point( 110, 260),
	            new Point( 230, 260),
	    };

	/**
	 * Each startPoints entry is also used as the pixel width and height when picked images are
	 * scaled and rounded, so row 15 (90 by 200) fixes the front image size. The four row arrays
	 * below together use each index from 0 to 16 exactly once, matching the 17 entries here.
	 */
	static final Point[] startPoints = new Point[] 
	    {
	            new Point( 110, 36),
	            new Point( 200, 36),
	            new Point( 100, 50),
	            new Point( 110, 36),
	            new Point( 200, 36),
	            new Point( 100, 50),
	            new Point( 110, 36),
	            new Point( 200, 36),
	            new Point( 100, 50),
	            new Point( 110, 36),
	            new Point( 200, 36),
	            new Point( 110, 36),
	            new Point( 200, 36),
	            new Point( 120, 36),
	            new Point( 120, 36),
	            new Point( 90, 200),
	            new Point( 90, 200),
	    };

	static final int[] labelRows=new int[] { 0, 3, 6, 9, 11, 13, 14 };//name, manufacturer, type, model, text color, picture, background image
	static final int[] editRows=new int[] { 1, 4, 7, 10 }; //name, manufacturer, type, model
    static final int[] buttonRows=new int[] { 2, 5, 8, 12}; //ok, cancel, delete, color

	static final int[] pictureRows=new int[] { 15, 16};		//front image, side image
	
	/**
	 * One picker slot per pickTarget value (0 front, 1 side, 2 background, in the order of
	 * messageHandler's directory list). The storage menu items replace a slot, while
	 * messageHandler fills it only when it is empty.
	 */
	static RemoconPicker[] imageLoaders =  { null, null, null };
	/**
	 * Static so the value survives until the asynchronous result arrives: click handlers set it
	 * before opening a picker, and onBitmapSelected and messageHandler read it to decide which
	 * image the bitmap replaces.
	 */
	static int pickTarget = 0;
	/**
	 * Keeps a reference to the last default-image dialog opened from the side image menu.
	 */
	static BgImageDialog pendingGallery = null;


	//////////////////////////////////////////////////////////////////////////////
	// fields
	//////////////////////////////////////////////////////////////////////////////
	private RemoconData remoconData = null;
	/**
	 * Backup taken when messageHandler gets code 1. OK passes it with remoconData to
	 * MyRemocon.copyRemocon before setting the form fields, and every exit through the onCreate
	 * callback drops it.
	 */
	private RemoconData pendingData = null; 
	WaveFileWriter draft = new WaveFileWriter();

	public Context context;
	byte[] pictureBytes = null;
	/**
	 * Opaque black in ARGB; the constructor replaces it with the stored color, and onColorPicked
	 * updates it.
	 */
	int bgColor = -0x1000000;
	EditorLayout contentView = null;
	/**
	 * Keeps the color button from configuring and showing the shared color picker again while it
	 * is open; onColorPicked clears it.
	 */
	boolean colorDialogOpen = false;
	/**
	 * Pending image bytes are seeded from the stored remocon in onCreate (front and side) or reset
	 * in EditorLayout (background). Picks replace them, and OK writes each one only when it is
	 * non-null.
	 */
	byte[] frontImageBytes = null;
	byte[] sideImageBytes = null;
	String tempFileName = "temp.jpg";
	
	RemoconButton2 frontImageView = null;
	RemoconButton2 sideImageView = null;
	RemoconButton2 backgroundImageView = null;
	private RemoconCallback listener;
	private RemoconListAdapter remoconRepository;
	private int remoconId;
	/**
	 * Static handle to the dialog being edited, passed to pickers and the color picker as their
	 * callback target; messageHandler dereferences it, so it must stay set while a pick is
	 * pending.
	 */
	static RemoconEditDialog currentEditor = null;

    //////////////////////////////////////////////////////////////////////////////////////
    // Listeners 
    //////////////////////////////////////////////////////////////////////////////////////
	@Override
	public void onColorPicked(String title, int pickedColor) 
	{
		// Cleared first so the color button can reopen the picker even when no color is applied.
		colorDialogOpen = false;
		
		// Zero (fully transparent) counts as no choice and keeps the previous color and button
		// background.
		if (pickedColor!= 0)
		{
			this.bgColor = pickedColor;
			contentView.colorButton.setBackgroundColor(pickedColor);
		}
	}
		
	/**
	 * Receives the outcome of an edit: the saved or deleted RemoconData, or null on cancel and
	 * back.
	 */
	public interface RemoconCallback {
		void onRemoconChosen(RemoconData config);
	}
	
	@Override
	public void onBitmapLoaded(Bitmap bitmap)
	{
		int iw = MyRemocon.smallWidth;
		// The height keeps the aspect ratio at smallWidth width, then both sides are halved with
		// integer division. If smallWidth were 200, a 400 by 300 bitmap gives ih 150 and a 100 by
		// 75 image.
		int ih = bitmap.getHeight() * MyRemocon.smallWidth / bitmap.getWidth(); 
		Bitmap smallImage = Bitmap.createScaledBitmap(bitmap, iw/2, ih/2, true);
		sideImageBytes = AppUtil.compressBitmap(smallImage, Bitmap.CompressFormat.PNG, 100);
		
		// If PNG encoding fails, the preview is not changed and the scaled copy is not recycled.
		if (sideImageBytes != null)
		{
			sideImageView.setBackgroundDrawable(new BitmapDrawable(AppUtil.createRoundedBitmap(AppUtil.decodeBitmap(sideImageBytes), 
					startPoints[pictureRows[1]].x, startPoints[pictureRows[1]].y, 5, 5)));
			smallImage.recycle();
		}
	}
	@Override
	public void onBitmapSelected(Bitmap bitmap)
	{
		Bitmap smallImage;

		if (bitmap != null)
		{
	    	// pickTarget must still hold the value set by the click that opened the picker.
	    	switch (pickTarget)
	    	{
	    	case 0:
	        	int sw = MyRemocon.screenWidth;
	        	int sh = bitmap.getHeight() * MyRemocon.smallWidth / bitmap.getWidth();
	        	// The front image is scaled straight to row 15's 90 by 200 size, without keeping
	        	// the aspect ratio.
	        	smallImage = Bitmap.createScaledBitmap(bitmap, startPoints[pictureRows[0]].x, startPoints[pictureRows[0]].y, true);
	        	frontImageBytes = AppUtil.compressBitmap(smallImage, Bitmap.CompressFormat.PNG, 100);
	    		if (frontImageBytes != null)
	    		{
	    			frontImageView.setBackgroundDrawable(new BitmapDrawable(AppUtil.createRoundedBitmap(
	    					AppUtil.decodeBitmap(frontImageBytes), startPoints[pictureRows[0]].x, startPoints[pictureRows[0]].y, 5, 5)));
	    			// Both bitmaps are recycled only after encoding succeeds; the preview is
	    			// rebuilt from the encoded bytes, so neither is needed afterwards.
	    			bitmap.recycle();
	    			smallImage.recycle();
	    		}
	    		break;
	    	case 1:
		    	int iw = MyRemocon.smallWidth;
		    	int ih = bitmap.getHeight() * MyRemocon.smallWidth / bitmap.getWidth(); 
		    	// Same halved, aspect-preserving size as onBitmapLoaded.
		    	smallImage = Bitmap.createScaledBitmap(bitmap, iw/2, ih/2, true);
		    	sideImageBytes = AppUtil.compressBitmap(smallImage, Bitmap.CompressFormat.PNG, 100);
		    	if (sideImageBytes != null)
		    	{
		    		sideImageView.setBackgroundDrawable(new BitmapDrawable(AppUtil.createRoundedBitmap(AppUtil.decodeBitmap(sideImageBytes), 
		    				startPoints[pictureRows[1]].x, startPoints[pictureRows[1]].y, 5, 5)));
		    		bitmap.recycle();
		    		smallImage.recycle();
		    	}
	    		break;
	    	case 2:
	    		    	    	
	        	// Only images wider than smallWidth are shrunk, keeping the aspect ratio; narrower
	        	// ones are encoded at their own size.
	        	if (bitmap.getWidth() > MyRemocon.smallWidth)
	        	{
	        		// 물리적으로 사이즈를 줄입니다.
	        		Bitmap scaledImage = Bitmap.createScaledBitmap(bitmap, MyRemocon.smallWidth, bitmap.getHeight()*MyRemocon.smallWidth/bitmap.getWidth(), true);
	        		bitmap.recycle();
	        		// The original is recycled, so the scaled copy takes its place for encoding
	        		// and for the later recycle.
	        		bitmap = scaledImage;
	        	}

	        	pictureBytes = AppUtil.compressBitmap(bitmap, Bitmap.CompressFormat.PNG, 100);
	    		
	    		if (pictureBytes != null)
	    		{
	    			backgroundImageView.setBackgroundDrawable(new BitmapDrawable(AppUtil.createRoundedBitmap(
	    					AppUtil.decodeBitmap(pictureBytes), startPoints[pictureRows[2]].x, startPoints[pictureRows[2]].y, 5, 5)));
	    			bitmap.recycle();
	    		}

	    		break;
	    	}
		}
	}
	

    
    /**
     * Built with no Looper argument, so it handles messages on the thread that creates the dialog.
     */
    public Handler messageHandler = new Handler()
    {
		public void handleMessage(Message msg) 
    	{
    		Bitmap bitmap = null;

    		// Code 0 carries a Bitmap in obj. Code 1 backs up the selected remocon into
    		// pendingData and falls through to code 2, which clears the selection.
    		switch (msg.what)
    		{    	
    		case 0:
    			// 이미지 처리
    			bitmap = (Bitmap) msg.obj;
    			if (bitmap != null)
    			{
	    	    	int iw, ih;
    		    	switch (pickTarget)
    		    	{
    		    	case 0:
    		    		iw = MyRemocon.smallWidth;
    		    		ih = bitmap.getHeight() * MyRemocon.smallWidth / bitmap.getWidth();
    		    		// Here the front image is a quarter of the smallWidth-scaled size and
    		    		// keeps the aspect ratio, unlike in onBitmapSelected.
    		    		Bitmap smallImage = Bitmap.createScaledBitmap(bitmap, iw/4, ih/4, true);
    		        	frontImageBytes = AppUtil.compressBitmap(smallImage, Bitmap.CompressFormat.PNG, 100);
    		    		if (frontImageBytes != null)
    		    		{
    		    			frontImageView.setBackgroundDrawable(new BitmapDrawable(AppUtil.createRoundedBitmap(
    		    					AppUtil.decodeBitmap(frontImageBytes), startPoints[pictureRows[0]].x, startPoints[pictureRows[0]].y, 5, 5)));
    		    			bitmap.recycle();
    		    			smallImage.recycle();
    		    		}
    		    		break;
    		    	case 1:
    			    	iw = MyRemocon.smallWidth;
    			    	ih = bitmap.getHeight() * MyRemocon.smallWidth / bitmap.getWidth(); 
    			    	smallImage = Bitmap.createScaledBitmap(bitmap, iw/2, ih/2, true);
    			    	sideImageBytes = AppUtil.compressBitmap(smallImage, Bitmap.CompressFormat.PNG, 100);
    			    	if (sideImageBytes != null)
    			    	{
    			    		sideImageView.setBackgroundDrawable(new BitmapDrawable(AppUtil.createRoundedBitmap(AppUtil.decodeBitmap(sideImageBytes), 
    			    				startPoints[pictureRows[1]].x, startPoints[pictureRows[1]].y, 5, 5)));
    			    		bitmap.recycle();
    			    		smallImage.recycle();
    			    	}
    		    		break;
    		    	case 2:
    		    		    	    	
	    	        	if (bitmap.getWidth() > MyRemocon.smallWidth)
	    	        	{
	    	        		// 물리적으로 사이즈를 줄입니다.
	    	        		Bitmap scaledImage = Bitmap.createScaledBitmap(bitmap, MyRemocon.smallWidth, bitmap.getHeight()*MyRemocon.smallWidth/bitmap.getWidth(), true);
	    	        		bitmap.recycle();
	    	        		bitmap = scaledImage;
	    	        	}
	
	    	        	pictureBytes = AppUtil.compressBitmap(bitmap, Bitmap.CompressFormat.PNG, 100);
	    	    		
	    	    		if (pictureBytes != null)
	    	    		{
	    	    			backgroundImageView.setBackgroundDrawable(new BitmapDrawable(AppUtil.createRoundedBitmap(
	    	    					AppUtil.decodeBitmap(pictureBytes), startPoints[pictureRows[2]].x, startPoints[pictureRows[2]].y, 5, 5)));
	    	    			bitmap.recycle();
	    	    		}
    		    		break;
    		    	}
    			}

                // Directory per pickTarget. The picker for the current target is created when its
                // slot is empty, even when obj was null, and an existing one is reused.
                String[] path = new String[] { MyRemocon.getImageDir(), MyRemocon.getBgDir(), MyRemocon.getBgButtonDir() };
            	if (imageLoaders[pickTarget] == null)
            		imageLoaders[pickTarget] =  new RemoconPicker(currentEditor.context, RemoconEditDialog.currentEditor, path[pickTarget]);
            	
    			break;
    		case 1:
    			// 컨픽 백업    		
    			pendingData = MyRemocon.getOrCreateRemocon();
    			// falls through
    		case 2:
    			// 원래대로 돌려놔
    			MyRemocon.setSelectedRemocon(null);
    			break;
    		
    		}
    	}    	
    };

		
	
	//////////////////////////////////////////////////////////////////////////////
	// constructor & overrides
	//////////////////////////////////////////////////////////////////////////////
	public RemoconEditDialog(Context context, RemoconCallback listener, RemoconListAdapter remoconAdapter, int remoconId)
	{
		super(context);
		this.context = context;
		this.listener = listener;
		this.remoconRepository = remoconAdapter;
		
		// Resets these shared AppUtil fields each time an editor is opened.
		AppUtil.commandSent = 2;
		AppUtil.retryCount = 0;
		
		this.remoconId = remoconId;
		// Must return an entry, because its color is read at once and onCreate and EditorLayout
		// read its data and strings.
		this.remoconData = MyRemocon.getRemoconById(remoconId);
		// Registered before onCreate so the callbacks built there can reach this instance.
		currentEditor = this;	
		bgColor = this.remoconData.getColor();
	}
	
	@Override
	public void onBackPressed() 
	{
		// Back skips the onCreate callback, so pendingData and remoconId keep their values; only
		// the static editor and the selection are cleared before the listener gets null.
		currentEditor = null;
		MyRemocon.setSelectedRemocon(null);
		listener.onRemoconChosen(null);
		super.onBackPressed();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// Single exit path for OK, cancel and delete: it forgets the id and the backup, clears the
		// static editor and selection, forwards the result, then dismisses.
		RemoconCallback remoconCallback = new RemoconCallback() {
			@Override
			public void onRemoconChosen(RemoconData remoconData) 
			{
				remoconId = -1;
				currentEditor = null;
	            pendingData = null; // 컨픽 폐기
	            
	            MyRemocon.setSelectedRemocon(null);
				
				listener.onRemoconChosen(remoconData);				
				dismiss();
			}
		}; 

		// Hardware volume keys adjust the music stream while the dialog has focus.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		// Built here because EditorLayout reads remoconData, which the constructor sets, and
		// resets pictureBytes.
		contentView = new EditorLayout(getContext(), remoconCallback);
		setContentView(contentView);
		contentView.colorButton.setBackgroundColor(bgColor);

		// Seeding the pending fields with the stored bytes makes OK write the current images back
		// when nothing new is picked.
		sideImageBytes = remoconData.thumbData;
		frontImageBytes = remoconData.imageData;
		
		// 기기 해상도에 맞게 텍스트 크기 변경
		setTitle(contentView.getResources().getString(R.string.label_remocon_property_edit));
		// The default dialog title view is looked up after setTitle and restyled to match the dark
		// layout.
		final TextView title = (TextView) findViewById(android.R.id.title);		
		title.setTextColor(0xFFF5F5F5);
	    title.setBackgroundColor(0xFF161616);
	    title.setGravity(Gravity.CENTER);
	    title.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(22));
	}

	
	//////////////////////////////////////////////////////////////////////////////
	// inner view class
	//////////////////////////////////////////////////////////////////////////////
	private class EditorLayout extends AbsoluteLayout
	{
		private Context context;
		private RemoconCallback callback;
		
		/**
		 * Must follow the order of labelRows: the i-th string labels row labelRows[i].
		 */
		String[] labelStrings = new String[] { 
				AppUtil.getStringRes(R.string.remocon_name), 
				AppUtil.getStringRes(R.string.manufacturer), 
				AppUtil.getStringRes(R.string.remocon_type),
				AppUtil.getStringRes(R.string.remocon_model), 
				AppUtil.getStringRes(R.string.text_color), 
				AppUtil.getStringRes(R.string.remocon_picture),
				AppUtil.getStringRes(R.string.remocon_bgiamge)};
	
		TextView[] labelViews = new TextView[labelRows.length];
		EditText[] editViews = new EditText[editRows.length];
		Button okButton = null; 
		Button deleteButton = null; 
		Button cancelButton = null;
		Button colorButton = null;

		EditorLayout(Context context, RemoconCallback callback)
		{
			super(context);
			this.context = context;
			this.callback = callback;
			setBackgroundColor(0xFF646464);
			
			// Background bytes start empty, so OK calls applyImages only for a picture chosen in
			// this session.
			pictureBytes = null;
			
			int paddingH = AppUtil.unscaleX(10);
			int paddingV = AppUtil.scaleY(20);
			setPadding(paddingH, paddingV, paddingH, paddingV);

			// add label views
			for (int i=0; i<labelRows.length; i++)
			{
				int idx = labelRows[i];
				
				labelViews[i] = new TextView(context);
				labelViews[i].setText(labelStrings[i]);
				labelViews[i].setTextColor(0xFFEEEEEE);
				labelViews[i].setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
				// Label 1, the manufacturer, uses a smaller text size than the others.
				labelViews[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, (i==1)?AppUtil.scaleY(14):AppUtil.scaleY(20));
				labelViews[i].setPadding(10, 0, 0, 0);
	
				addView(labelViews[i], new PositionLayoutParams(
						startPoints[idx].x, startPoints[idx].y,	endPoints[idx].x, endPoints[idx].y));
			}

			// add edit views
			String[] strings = remoconData.toStrings();
			for (int i=0; i<editRows.length; i++)
			{
				int idx = editRows[i];
				
				editViews[i] = new EditText(context);
				editViews[i].setText(strings[i].trim());
				editViews[i].setTextSize(14);
				editViews[i].setGravity(Gravity.CENTER);
				editViews[i].setPadding(0, 0, 0, 0);
				editViews[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(16));
				editViews[i].setImeOptions(EditorInfo.IME_ACTION_DONE);
				editViews[i].setSingleLine();
				editViews[i].setHintTextColor(0xFF616161);
				editViews[i].setTextColor(0xFF161616);
				editViews[i].setBackgroundColor(Color.WHITE);
	            editViews[i].setOnEditorActionListener(new TextView.OnEditorActionListener()
	            {
	                public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
	                {
	                    boolean handled = false;

	                    // Done hides the keyboard and consumes the action; other actions return
	                    // false so default handling runs.
	                    if (actionId == EditorInfo.IME_ACTION_DONE)
	    	        	{
	                        InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);	     
	                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	                        handled = true;
	                    }

	                    return handled;
	                }
	            });
				
				addView(editViews[i], new PositionLayoutParams(
						startPoints[idx].x, startPoints[idx].y, endPoints[idx].x, endPoints[idx].y));
			}

			// add button views 
			okButton = new Button(context); 
			okButton.setText(getResources().getString(R.string.btn_ok));
			addView(okButton, new PositionLayoutParams(
					startPoints[buttonRows[0]].x, startPoints[buttonRows[0]].y, 
					endPoints[buttonRows[0]].x, endPoints[buttonRows[0]].y));
			okButton.setBackgroundColor(0xFFEEEEEE);
			okButton.setTextColor(Color.BLACK);
			okButton.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
		            // The backup from messageHandler goes to copyRemocon before the fields below
		            // are set, and is then dropped.
		            if (pendingData != null)
		            {
		            	MyRemocon.copyRemocon(remoconData, pendingData);
		                pendingData = null; // 컨픽 폐기
		            }
		            
					// populate data using edit texts
					String[] strings = new String[] {

							editViews[0].getText().toString().trim(),
							editViews[1].getText().toString().trim(),	
							editViews[2].getText().toString().trim(),
							editViews[3].getText().toString().trim(),
							"",
							"0", "0", "0"
							};
					// After the four trimmed edit texts come fixed values, so every save writes
					// the same empty string and three zeros there.
					remoconData.setFromStrings(strings);
					remoconData.setColor(bgColor);
					
					// images
					if (pictureBytes != null)
					{	
						// Pending bytes are cleared once applied, so a later OK does not apply
						// them again.
						remoconData.applyImages(pictureBytes);
						pictureBytes = null;
					}
					
					if (frontImageBytes != null)
					{	
						remoconData.imageData = frontImageBytes;
						frontImageBytes = null;
					}
							
					if (sideImageBytes != null)
					{	
						remoconData.thumbData = sideImageBytes;
						// thumbLength is kept equal to the byte count of the new thumbnail.
						remoconData.thumbLength = sideImageBytes.length;
						frontImageBytes = null;
					}
					
					// offsetX is reset to the default on every save.
					remoconData.offsetX = RemoconData.defaultValue;
					callback.onRemoconChosen(remoconData);
				}
			});
			
			cancelButton = new Button(context); 
			cancelButton.setText(getResources().getString(R.string.btn_cancel));
			cancelButton.setBackgroundColor(0xFFEEEEEE);
			cancelButton.setTextColor(Color.BLACK);
			addView(cancelButton, new PositionLayoutParams(
					startPoints[buttonRows[1]].x, startPoints[buttonRows[1]].y, 
					endPoints[buttonRows[1]].x, endPoints[buttonRows[1]].y));
			cancelButton.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					// Cancel passes null through the same exit path and leaves remoconData
					// unchanged.
					callback.onRemoconChosen(null);
				}
			});

			deleteButton = new Button(context); 
			deleteButton.setText(getResources().getString(R.string.btn_delete));
			deleteButton.setBackgroundColor(0xFFEEEEEE);
			deleteButton.setTextColor(Color.BLACK);
			addView(deleteButton, new PositionLayoutParams(
					startPoints[buttonRows[2]].x, startPoints[buttonRows[2]].y, 
					endPoints[buttonRows[2]].x, endPoints[buttonRows[2]].y));
			// The remocon with id REMOCON_HOT cannot be deleted; INVISIBLE hides its button but
			// keeps its space in the layout.
			if (remoconId == RemoconPanel2.REMOCON_HOT) deleteButton.setVisibility(View.INVISIBLE);
			deleteButton.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					// Delete removes the remocon from the list, then passes the stored config to
					// the same callback as OK, which refreshes the list.
					RemoconData data = remoconRepository.model.getRemocon(remoconId);
					RemoconPanel2.instance.removeRemoconAt(remoconId);
					callback.onRemoconChosen(data);
				}
			});
			
			colorButton = new Button(context); 
			colorButton.setText("");
			addView(colorButton, new PositionLayoutParams(
					startPoints[buttonRows[3]].x, startPoints[buttonRows[3]].y, 
					endPoints[buttonRows[3]].x, endPoints[buttonRows[3]].y));
			colorButton.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					if (colorDialogOpen == false)
					{
						colorDialogOpen  = true;
						// The shared activity color picker is configured with currentEditor as its
						// target and the current bgColor, so the result comes back through
						// onColorPicked.
						MyRemoconActivity.colorPicker.configure(RemoconEditDialog.currentEditor, "", bgColor, Color.BLACK);
						MyRemoconActivity.colorPicker.show();
					}
				}
			});
			
			// add image views
			// front image
			frontImageView = new RemoconButton2(context);			
			// A preview is drawn only when stored image bytes exist; otherwise the button keeps
			// its default background.
			if (remoconData.imageData != null)
				frontImageView.setBackgroundDrawable(new BitmapDrawable(AppUtil.createRoundedBitmap(
						AppUtil.decodeBitmap(remoconData.imageData), startPoints[pictureRows[0]].x, startPoints[pictureRows[0]].y, 5, 5)));
			
			addView(frontImageView, new PositionLayoutParams(
					startPoints[pictureRows[0]].x, startPoints[pictureRows[0]].y, 
					endPoints[pictureRows[0]].x, endPoints[pictureRows[0]].y));
			
			frontImageView.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v) {
					
					// Without storage permission, the activity's permission handler is messaged
					// and this tap opens no menu.
					if(!AppUtil.isStoragePermissionGranted(MyRemoconActivity.instance))
					{
						MyRemoconActivity.instance.permissionHandler.sendEmptyMessage(3);
					}
					else {
						// Set before the menu is shown so the later result goes to the front
						// image.
						pickTarget = 0;
						String[] items = {
								getResources().getString(R.string.label_gallery), 
								getResources().getString(R.string.label_storage)
						};
						
			        	AlertDialog.Builder dlgAlert = new AlertDialog.Builder(context);  
			        	dlgAlert.setTitle("") ;
			        	
			        	dlgAlert.setItems(items,  new DialogInterface.OnClickListener()
		            	{
		            	public void onClick(DialogInterface dialog, int which) 
		            	{	
		            		switch (which)
		            		{
			            	case 0:		
			            		// send activity message for start image gallery
			            		MyRemoconActivity.instance.intentHandler.sendEmptyMessage(11);
			            		break;
			            	case 1:
		    		    		String startDir = MyRemocon.getRemoconStorageDir();
		    		            // A new picker rooted at the remocon storage directory replaces
		    		            // any earlier one in this slot.
		    		            imageLoaders[pickTarget] = new RemoconPicker(context, RemoconEditDialog.currentEditor, startDir, AppUtil.getStringRes(R.string.select_fg_image));
		    		            imageLoaders[pickTarget].show();
		    		            break;
		    		        }
		            	}});  
			        	AlertDialog alert = dlgAlert.create();
			            alert.show();
		            }
				}
			});

			// side image
			sideImageView = new RemoconButton2(context);			
			if (remoconData.thumbData != null)
				sideImageView.setBackgroundDrawable(new BitmapDrawable(AppUtil.createRoundedBitmap(
						AppUtil.decodeBitmap(remoconData.thumbData), startPoints[pictureRows[1]].x, startPoints[pictureRows[1]].y, 5, 5)));
			
			addView(sideImageView, new PositionLayoutParams(
					startPoints[pictureRows[1]].x, startPoints[pictureRows[1]].y, 
					endPoints[pictureRows[1]].x, endPoints[pictureRows[1]].y));
			
			sideImageView.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v) {
					if(!AppUtil.isStoragePermissionGranted(MyRemoconActivity.instance))
					{
						MyRemoconActivity.instance.permissionHandler.sendEmptyMessage(3);
					}
					else {
						// Routes the later result to the side image.
						pickTarget = 1;
						
						String[] items = {
								getResources().getString(R.string.label_gallery), 
								getResources().getString(R.string.label_storage),
								getResources().getString(R.string.label_default_image)
						};
						
			        	AlertDialog.Builder dlgAlert = new AlertDialog.Builder(context);  
			        	dlgAlert.setTitle("") ;
			        	
			        	dlgAlert.setItems(items,  new DialogInterface.OnClickListener()
		            	{
		            	public void onClick(DialogInterface dialog, int which) 
		            	{
		            		// Only the storage and default-image choices produce a dialog to show;
		            		// the gallery choice hands off to the activity.
		            		Dialog pickDlg = null;
		            		
		            		switch (which)
		            		{
			            	case 0:		
			            		// send activity message for start image gallery
			            		MyRemoconActivity.instance.intentHandler.sendEmptyMessage(13);
			            		break;
			            	case 1:
		    		    		String startDir = MyRemocon.getBgDir();
		    		            imageLoaders[pickTarget] = new RemoconPicker(context, RemoconEditDialog.currentEditor, startDir, AppUtil.getStringRes(R.string.select_bg_image));
		    		            pickDlg = imageLoaders[pickTarget];
		    		            break;
			            	case 2:
			            		// The dialog receives currentEditor, and the reference is also
			            		// kept in pendingGallery.
			            		BgImageDialog gallery = new BgImageDialog(context, RemoconEditDialog.currentEditor);
			            		pendingGallery = gallery;
			            		pickDlg = gallery;
			            		break;
		    		        }

		            		if (pickDlg != null) pickDlg.show();
		            	}});  
			        	AlertDialog alert = dlgAlert.create();
			            alert.show();

					}
				}			
			});
			

			
			// 기기 해상도에 맞게 텍스트 크기 변경
			okButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(20));
			// Button text sizes are scaled after creation, like the labels.
			deleteButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(20));
			cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(20));
			colorButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(20));
		}
	}
}
