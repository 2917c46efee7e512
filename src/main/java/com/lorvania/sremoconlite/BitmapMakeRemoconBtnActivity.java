/*
 * Lets the user mark rectangular button regions on a picture whose file path arrives in the
 * launching intent, then saves those regions as a new remote-control layout. The activity scales
 * the picture to a 440-unit design width and hosts a ButtonImageEditorView. That view shows the
 * picture in a scroll view with a same-sized overlay image on top. A tap on the overlay either
 * takes an existing region from a SpriteList or starts a new one. The selected region is drawn in
 * red on the overlay, then moved, edge-resized or pinch-scaled through currentMatrix, and written
 * back to the list before another is picked. Saving groups regions into rows, stores them with a
 * thumbnail in a RemoconData, and reports 1 or 0 through an IntCallback that sets the activity
 * result and finishes.
 */
package com.lorvania.sremoconlite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

public class BitmapMakeRemoconBtnActivity extends Activity {
	Context context = null;
	/**
	 * The picture scaled in onCreate; it stays null when the intent carries no "path". The editor
	 * view reads this outer field through BitmapMakeRemoconBtnActivity.this for redrawing,
	 * cropping and the thumbnail.
	 */
	private Bitmap scaledBitmap = null;
	/**
	 * System accelerometer-rotation value read in onCreate, only when AppUtil.isRotateType() is
	 * true; otherwise it keeps its initial 0, which onDestroy also checks together with
	 * isRotateType.
	 */
	int rotationSetting = 0;
	int lockedOrientation = 0;
	public int position = 0;
	ButtonImageEditorView remoconView = null;
	
	public static BitmapMakeRemoconBtnActivity instance;
	private IntCallback resultCallback;
	
	/**
	 * Read only by EditorScrollView; while false, both scroll views keep the plain ScrollView
	 * interception behaviour.
	 */
	boolean interceptEnabled = false;
	
    @Override
	public void onBackPressed() {
		super.onBackPressed();
	}    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    // Only rotate-type configurations read the rotation setting and lock the screen to reverse
	    // portrait.
	    if (AppUtil.isRotateType()) {		   
		   rotationSetting = android.provider.Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
		   if (rotationSetting == 0)  Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
	    
		   setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);		
	   }
	   
	    // The intent must carry an extras bundle, since getExtras() is dereferenced outside the
	    // try; a missing "path" skips loading and leaves scaledBitmap null.
	    String path = getIntent().getExtras().getString("path");
	    if (path != null) {
		    try {
		    	BitmapFactory.Options options = new BitmapFactory.Options();
		    	Point imgSize = AppUtil.getImageSize(path);
		    	int imgWidth = imgSize.x;
		    	int imgHeight = imgSize.y;
			    // keep the aspect ratio at a width of 440
			    int scaledHeight = (int)(440.0 * (double)imgHeight / imgWidth);
			    scaledBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(path), AppUtil.scaleX(440), AppUtil.scaleY(scaledHeight), false);
		    } catch (Exception e) {
		    	e.printStackTrace();
		    	finish();
		    	return;
		    }
	    }
	    
	    context = this;
	    // The static instance points at the most recently created activity until it is destroyed.
	    instance = this;
	    // Code 1 reports RESULT_OK and logs the device country; every other code reports
	    // RESULT_CANCELED. Both paths finish the activity, so each save, cancel or rejected save
	    // closes this screen.
	    resultCallback = new IntCallback() { 
			@Override
			public void onCode(int code) {
		  		if (code == 1) // add new clicker
		  		{
		  			Intent i = new Intent();
		  			setResult(RESULT_OK, i);
		  			AppUtil.logSelectContent("BitmapMakeRemoconBtnActivity", Locale.getDefault().getDisplayCountry());
		  		}
		  		else {
		  			Intent i = new Intent();
		  			setResult(RESULT_CANCELED, i);
		  		}
		  		finish();
			}
	    };
	    
	    AbsoluteLayout layout = new AbsoluteLayout(context);
	    // The same argument order as the later calls, where the first two values come from the
	    // sizes table and the last two from the positions table.
	    PositionLayoutParams params = new PositionLayoutParams(480, 800, 0, 0);
	    remoconView = new ButtonImageEditorView(this, resultCallback, scaledBitmap);
	    layout.addView(remoconView, params);

		setContentView(layout);
	}

	@Override
	protected void onDestroy() {
	    if (rotationSetting == 0 && AppUtil.isRotateType()) {
		    android.provider.Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
	    }

		// Clear the static reference only when it still points here, so a newer instance created
		// before this one is destroyed keeps its reference.
		if (instance == this) instance = null;
		super.onDestroy();
	}	

	@Override
	protected void onStop() {
		super.onStop();
	}
	    
	/**
	 * parentView must be set before touches arrive; the editor view's constructor assigns it right
	 * after creating each scroll view.
	 */
	public class EditorScrollView extends ScrollView {
	    ButtonImageEditorView parentView = null;
		public EditorScrollView(Context context) {
			super(context);
		}
		
		@Override
		public boolean onInterceptTouchEvent(MotionEvent ev) {
			// With interception enabled, the scroll view declines to intercept whenever the editor
			// view's onInterceptTouchEvent returns false; in every other case it falls back to
			// normal ScrollView interception.
			if (interceptEnabled && !parentView.onInterceptTouchEvent(ev)) return false;
			return super.onInterceptTouchEvent(ev);
		}
    };
    /**
     * Lays out a title label, a help message, four toolbar buttons, the picture frame at y 90 and
     * a scroll-bar strip to its right. It also acts as the touch listener for both the overlay and
     * the strip.
     */
    private class ButtonImageEditorView extends AbsoluteLayout implements View.OnTouchListener {
		private Paint paint = null;
		private int counter = 0;
	    private ImageView scrollImage = null;
	    private Bitmap scaledBitmap = null;
	    private EditorScrollView scrollView = null;
	    private EditorScrollView secondScrollView = null;
	    private Bitmap cachedBitmap = null;
	    /**
	     * Regions not currently being edited. The selection is kept apart in selectedButton and is
	     * added back here each time it is committed.
	     */
	    private SpriteList buttonList = new SpriteList();
	    /**
	     * Region currently shown in red on the overlay, or null when nothing is selected.
	     */
	    private KeyRegion selectedButton = null;
	    
	    Matrix imageMatrix = new Matrix();
	    
	    private ImageView overlayImage = null;
	    private ImageView scrollBar = null;
	    private TextView[] labels = null;
	    private Context viewContext = null;
	    final int designWidth = 440;
	    final int scrollBarWidth = 35;
	    final int designHeight = 710;
	    /**
	     * Size in design units, converted with AppUtil.scaleX/scaleY when used. It is updated from
	     * the last taken or committed region, so new regions copy that size.
	     */
	    int buttonWidth = 90, buttonHeight = 83; // Clicker Button size
	    int defaultButtonWidth = 90, defaultButtonHeight = 83; // Clicker Button size
	    private IntCallback listener;
	    private int viewWidth, viewHeight;
	    Button [] buttons = new Button[4];
		 
	    // shared variables
	    Matrix currentMatrix = new Matrix();
	    Matrix savedMatrix = new Matrix();
	    /**
	     * Mode 4 matches neither the tap branch nor the move handling, so once a pinch finger
	     * lifts, the rest of that gesture does nothing until the next first-finger down.
	     */
	    int touchMode = 0; // 0: NONE, 1: DOWN, 2: DRAG, 3: ZOOM, 4: POINTER UP
	    int dragMode = 0; // 0: MOVE, 1: TOP, 2: BOTTOM, 3: LEFT, 4: RIGHT
		PointF startPoint = new PointF();
		PointF scrollStartPoint = new PointF();
		PointF midPoint = new PointF();
		/**
		 * originX/originY are the selection's top-left in view coordinates at finger down, and
		 * endX/endY its bottom-right; they serve as the fixed pivots for edge resizing.
		 */
		float endX, endY, originX, originY;
		float initialSpacing = 1f;
		/**
		 * Centre of the scaled design area; it is used only by the touchMode 0 branch of
		 * ACTION_UP.
		 */
		Point centerPoint = new Point(AppUtil.scaleX(designWidth)/ 2, AppUtil.scaleY(designHeight)/ 2);
		
		// if a touched point is at the border, return not 0. (0: MOVE)
		private int hitTestHandle(float x, float y, Matrix mtx, ImageView imageView) {
			float left, top, btmW, btmH;
		    int handleTolerance = AppUtil.scaleX(20);
		    int handleToleranceH = AppUtil.scaleY(20);
			float[] values = new float[9];
			mtx.getValues(values);

			left = values[Matrix.MTRANS_X];
			top = values[Matrix.MTRANS_Y];
			
			btmW = values[Matrix.MSCALE_X] * AppUtil.scaleX(buttonWidth);
			btmH = values[Matrix.MSCALE_Y] * AppUtil.scaleY(buttonHeight);

			Log.i("Log value", "\nImage Details: " + "(" + x + "," + y + ")" + "  xPos: " + left + " yPos: " + top + " width: " + btmW
					+ " height: " + btmH);

			// top border
			RectF tTop = new RectF(left - handleTolerance, top - handleToleranceH,
					left + btmW + handleTolerance, top + handleToleranceH);
			RectF tBottom = new RectF(left - handleTolerance, top + btmH - handleToleranceH,
					left + btmW + handleTolerance, top + btmH + handleToleranceH);
			RectF tLeft = new RectF(left - handleTolerance, top - handleToleranceH, left
					+ handleTolerance, top + btmH + handleToleranceH);
			RectF tRight = new RectF(left + btmW - handleTolerance, top - handleToleranceH,
					left + btmW + handleTolerance, top + btmH + handleToleranceH);

			if (tTop.contains(x, y))
				return 1;
			else if(tBottom.contains(x, y))
				return 2;
			else if(tLeft.contains(x, y))
				return 3;
			else if(tRight.contains(x, y))
				return 4;
			else
				return 0;
		}

		/**
		 * The average of the first two pointers; it is used as the pinch pivot, so it must only
		 * run with two pointers down.
		 */
		private void midpoint(PointF point, MotionEventWrapper event) {
			float x = event.getXForPointer(0) + event.getXForPointer(1);
			float y = event.getYForPointer(0) + event.getYForPointer(1);
			point.set(x / 2, y / 2);
		}

		/** Determine the space between the first two fingers */
		private double spacing(MotionEventWrapper event) {
			float x = event.getXForPointer(0) - event.getXForPointer(1);
			float y = event.getYForPointer(0) - event.getYForPointer(1);
			return Math.sqrt(x * x + y * y);
		}
	
		/**
		 * Writes the overlay transform back into the selection. The width and height become the
		 * matrix scale times the region's stored size, and the position passed is the centre of
		 * the scaled rectangle. Requires a non-null selectedButton; every caller checks this
		 * first.
		 */
		public void syncSelectedBounds() {
			float btmW, btmH, left, top;
			float[] values = new float[9];
			currentMatrix.getValues(values);

			// For example, a scale of 1.2, a width of 90 and a translation of 100 give btmW 108
			// and a first position argument of 154.
			btmW = values[Matrix.MSCALE_X] * (float)selectedButton.getWidth();
			btmH = values[Matrix.MSCALE_Y] * (float)selectedButton.getHeight();

			left = values[Matrix.MTRANS_X] + btmW / 2;
			// The overlay sits outside the scroll view, so adding scrollY turns the visible
			// position into a position in the scrolled content.
			top = values[Matrix.MTRANS_Y] + btmH / 2 + scrollView.getScrollY();

			selectedButton.setBounds(left, top, btmW, btmH);
		}

		@Override
		public boolean onTouch(View v, MotionEvent motionEvent) {
	    	MotionEventWrapper ev = MotionEventWrapper.create(motionEvent);
			ImageView imageView = (ImageView) v;
			
			// handle scroll bar
			if (scrollBar.equals(v)) { // process scroll request
				int action = ((ev.getAction()) & MotionEvent.ACTION_MASK);
				
				switch(action) {
				case MotionEvent.ACTION_DOWN:
					scrollStartPoint.set(ev.getX(), ev.getY());
					// The selection is committed before scrolling because syncSelectedBounds adds
					// the current scrollY; doing it after the scroll would shift the region by the
					// scrolled distance.
					if (selectedButton != null) // serialize editing button
					{
						syncSelectedBounds();
						buttonList.addItem(selectedButton);
						// since all buttons have the identical size, if one of them
						// moves, then change the size of the button default to the
						// size of the selected button 
						buttonWidth = AppUtil.unscaleX(selectedButton.getWidth());
						buttonHeight = AppUtil.unscaleY(selectedButton.getHeight());
						// Repaint the committed regions onto the picture and empty the overlay,
						// since nothing is selected any more.
						Bitmap newBitmap = buttonList.drawItems(BitmapMakeRemoconBtnActivity.this.scaledBitmap);
						scrollImage.setImageBitmap(newBitmap);
						selectedButton = null;
						overlayImage.setImageBitmap(null);
					}
					break;
				case MotionEvent.ACTION_MOVE:
					// The finger's vertical delta since the last event; for example, moving from y
					// 300 to 280 gives dy 20 and scrolls the content 20 pixels further down.
					int dy = (int)(scrollStartPoint.y - ev.getYForPointer(0));
					scrollView.scrollBy(0, dy);
					// Resetting the start point on each move keeps dy incremental rather than
					// cumulative.
					scrollStartPoint.set(ev.getX(), ev.getY());
				    break;
				}
				
				return true;
			}
			
			// process pinching and other action
			switch (ev.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN: // first finger down only
				// Snapshot the transform so the move and edge cases can restart from it on every
				// event.
				savedMatrix.set(currentMatrix);
				startPoint.set(ev.getX(), ev.getY());
				touchMode = 1; // touched

				float[] values = new float[9]; 
				currentMatrix.getValues(values);
				
				// The grab zone is fixed at finger down and decides, for the whole drag, whether
				// the region moves or one edge resizes.
				dragMode = hitTestHandle(ev.getX(), ev.getY(), 
						currentMatrix, overlayImage);
				originX = values[Matrix.MTRANS_X];
				originY = values[Matrix.MTRANS_Y];

				// The far corner uses buttonWidth/buttonHeight, which match the selection because
				// they are synced whenever a region is taken or committed.
				endX = originX + (values[Matrix.MSCALE_X] * AppUtil.scaleX(buttonWidth));
				endY = originY + (values[Matrix.MSCALE_Y] * AppUtil.scaleY(buttonHeight));
				break;
			case MotionEvent.ACTION_UP: // last finger up
				// touchMode is still 1 only if the finger never moved 10 design units, so the
				// gesture counts as a tap.
				if(touchMode == 1) // tap without dragging
				{
					float touchX = ev.getX();
					float touchY = ev.getY();
					// The tap point is shifted by scrollY so it is tested against content
					// coordinates, the same space that syncSelectedBounds stores.
					KeyRegion takenItem = buttonList.takeItemAt(touchX, touchY + scrollView.getScrollY());
					if (takenItem != null)
					{
						// Commit the old selection first so it is not lost when the new one
						// replaces it.
						if (selectedButton != null) // process a previously selected button
						{
							syncSelectedBounds();
							buttonList.addItem(selectedButton);
						}
						// The red bitmap already has the region's size, so the matrix only needs a
						// translation to the region's top-left minus the scroll; for example, a
						// top of 500 with scrollY 300 places it at y 200.
						currentMatrix.reset();
						selectedButton = takenItem;
						Bitmap btmap = selectedButton.renderBitmap(Color.RED);
						overlayImage.setImageBitmap(btmap);                               
						overlayImage.setScaleType(ImageView.ScaleType.MATRIX);
						   
						// Matrix will draw the movement of original image onto the New image 
						currentMatrix.preScale(1f, 1f);
						int x = selectedButton.getLeft();
						int y = selectedButton.getTop() - scrollView.getScrollY();
						currentMatrix.postTranslate(x, y);
						overlayImage.setImageMatrix(currentMatrix);
						
						// synchronize width and height with the taken item
						buttonWidth = AppUtil.unscaleX(selectedButton.getWidth());
						buttonHeight = AppUtil.unscaleY(selectedButton.getHeight());
					}
					else { // click the background of the scroll view
						if (selectedButton != null) // process a previously selected button
						{
							syncSelectedBounds();
							buttonList.addItem(selectedButton);
							// since all buttons have the identical size, if one of them
							// moves, then change the size of the button default to the
							// size of the selected button 
							buttonWidth = AppUtil.unscaleX(selectedButton.getWidth());
							buttonHeight = AppUtil.unscaleY(selectedButton.getHeight());
						}
						currentMatrix.reset();
						selectedButton = new KeyRegion(0, ev.getX(), 
								ev.getY() + scrollView.getScrollY(),
								AppUtil.scaleX(buttonWidth),
								AppUtil.scaleY(buttonHeight));
						Bitmap btmap = selectedButton.renderBitmap(Color.RED);
						overlayImage.setImageBitmap(btmap);                               
						overlayImage.setScaleType(ImageView.ScaleType.MATRIX);
						   
						// Matrix will draw the movement of original image onto the New image 
						currentMatrix.preScale(1f, 1f);
						int x = selectedButton.getLeft();
						int y = selectedButton.getTop() - scrollView.getScrollY();
						
						// Only the overlay offset is clamped to the view; the region keeps its
						// bounds until syncSelectedBounds rewrites them from the matrix on commit.
						if (x < 0) x = 0;
						if (y < 0) y = 0;
						currentMatrix.postTranslate(x, y);
						overlayImage.setImageMatrix(currentMatrix);
					}
									   
					// Show the Result on the ImageView
					overlayImage.setVisibility(View.VISIBLE);
					// Runs after both branches, so the picture is repainted on every tap, with or
					// without a hit.
					Bitmap newBitmap = buttonList.drawItems(BitmapMakeRemoconBtnActivity.this.scaledBitmap);
					scrollImage.setImageBitmap(newBitmap);
				}
				else if(touchMode == 0) { // focus change mode
					currentMatrix.postTranslate(centerPoint.x - startPoint.x, centerPoint.y - startPoint.y);
				}
				// Drags, pinches and lifted pinches end here without a commit; the selection stays
				// on the overlay with its changed matrix until the next tap, scroll or save.
				touchMode = 0;
				dragMode = 0;
				
				break;

			case MotionEvent.ACTION_POINTER_DOWN: // second finger down
				// Pinch mode starts only when the fingers are more than 10 pixels apart; closer
				// fingers leave the mode unchanged.
				initialSpacing = (float) spacing(ev);
				if ((initialSpacing) > 10f) {
					savedMatrix.set(currentMatrix);
					midpoint(midPoint, ev);
					touchMode = 3;
				}
				
				break;

			case MotionEvent.ACTION_MOVE:
				if (touchMode == 2 || touchMode == 1) { // dragging mode
					// Each squared pixel delta is unscaled to design units before the root. For
					// example, deltas of 6 and 8 with unit scaling give 36 + 64 = 100, a distance
					// of 10, which switches to drag mode.
					float distance = (float) Math.sqrt((float)AppUtil.unscaleX((int)((startPoint.x - ev.getX()) * (startPoint.x - ev.getX()))) + 
													   (AppUtil.unscaleY((int)((startPoint.y - ev.getY()) * (startPoint.y - ev.getY())))));
					if (distance >= 10) // for not pushing click or long-click event
						touchMode = 2;
					
					// 이전 상태로 되돌리기
					currentMatrix.set(savedMatrix);
					switch(dragMode)
					{
					case 0: // MOVE
						currentMatrix.postTranslate(ev.getX() - startPoint.x, ev.getY() - startPoint.y);
						break;
					case 1: // TOP
						// Height scales by the start y over the current y about the bottom edge,
						// so moving up grows the region; for example, a start of 200 and a current
						// y of 180 give about 1.11.
						currentMatrix.postScale(1f, startPoint.y / ev.getY(),
								endX, endY); // 고정점 기준으로 크기조절
						break;
					case 2: // BOTTOM
						// Scales about the top edge; for example, a start of 300 and a current y
						// of 330 give 1.1, moving only the bottom edge.
						currentMatrix.postScale(1f, ev.getY() / startPoint.y, originX, originY);
						break;
					case 3: // LEFT
						// Scales width about the right edge, with the factor being start x over
						// current x, mirroring the top-edge case.
						currentMatrix.postScale(startPoint.x/ ev.getX(), 1f, endX, originY);
						break;
					case 4: // RIGHT
						currentMatrix.postScale(ev.getX() / startPoint.x, 1f, originX, originY);
						break;
					}
				} else if (touchMode == 3) { // pinch zooming
					// Scale is the current spread over the starting spread about the first
					// midpoint; for example, 100 growing to 150 gives 1.5.
					float newDist = (float) spacing(ev);
					if (newDist > 10f) {
						currentMatrix.set(savedMatrix);
						float scale = (newDist / initialSpacing);
						currentMatrix.postScale(scale, scale, midPoint.x,
								midPoint.y);
					}
				}
				break;

			case MotionEvent.ACTION_POINTER_UP:
				touchMode = 4; // leave pinch mode after a pointer goes up
				break;
			}

			// Applies to whichever view was touched; for overlay touches this is overlayImage, so
			// the selection follows currentMatrix on every event.
			imageView.setImageMatrix(currentMatrix);

			return true;
		}
	    
		ButtonImageEditorView(Context context, IntCallback listener, Bitmap bitmap)
		{
			super(context);
		    viewContext = context;
		    this.listener = listener;
		    viewWidth = AppUtil.scaleX(designWidth);
		    viewHeight = AppUtil.scaleY(designHeight);
		   
		    // The picture scrolls inside scrollView, while the overlay is a sibling in the same
		    // FrameLayout rather than scrolled content; this is why overlay positions need scrollY
		    // added or removed.
		    scrollImage = new ImageView(viewContext);
		    scrollImage.setImageBitmap(BitmapMakeRemoconBtnActivity.this.scaledBitmap);
		    
		    // scrollview1 relate to drawing area
		    scrollView = new EditorScrollView(viewContext);
		    secondScrollView = new EditorScrollView(viewContext);
		    scrollView.parentView = this;
		    secondScrollView.parentView = this;
		    
		    scrollView.setScrollbarFadingEnabled(true);
		    scrollView.setVerticalScrollBarEnabled(true);
		    scrollView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		    
		    secondScrollView.setScrollbarFadingEnabled(false);
		    secondScrollView.setVerticalScrollBarEnabled(true);
		    secondScrollView.setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);
		    
			int heightConstant = AppUtil.scaleY(designHeight);
			int widthConstant = AppUtil.scaleX(designWidth);

		    FrameLayout fl = new FrameLayout(viewContext);
		    // The frame sits 90 units down, below the title row and the help message.
		    PositionLayoutParams lp = new PositionLayoutParams(designWidth, designHeight, 0, 90);
		    
		    scrollView.addView(scrollImage);
		    
		    fl.addView(scrollView, new LinearLayout.LayoutParams(widthConstant, heightConstant));

		    AbsoluteLayout layoutContainer = new AbsoluteLayout(viewContext); 

		    overlayImage = new ImageView(viewContext);
		    // Added after the scroll view with the same size, the overlay lies on top and takes
		    // the editing touches; the picture itself is scrolled through the strip on the right.
		    overlayImage.setOnTouchListener(this);
		    fl.addView(overlayImage, new LinearLayout.LayoutParams(widthConstant, heightConstant));
		    
		    overlayImage.setVisibility(VISIBLE);	
			addView(fl, lp);
					
		    // The scroll strip is 35 units wide, placed at x 440, just right of the frame.
		    PositionLayoutParams lp2 = new PositionLayoutParams(scrollBarWidth, designHeight, designWidth, 90);
		    scrollBar = new ImageView(viewContext);
		    scrollBar.setBackgroundResource(R.drawable.scroll_p);
			addView(scrollBar, lp2);
			scrollBar.setOnTouchListener(this);
			
		    labels = new TextView[2];

		     // position, size, and order
		    Point[] positions = { new Point(0, 0), new Point(240, 5), new Point(300, 5),
		    						new Point(360, 0), new Point(420, 5),
		    						// message label
		    						new Point(0, 60) };

		    Point[] sizes = { new Point(240, 60), new Point(50, 50), new Point(60, 50),
		    				    new Point(60, 60), new Point(50, 50), 
		    				    // message label
		    					new Point(480, 30) };
		    
		    String[] titles = {AppUtil.getStringRes(R.string.make_remocon_skin), "", "", "", "",
		    		           AppUtil.getStringRes(R.string.make_remocon_skin_help) };

		    // Indexed by the loop counter i rather than the type number, so resource order must
		    // match button ids 0 to 3.
		    int[] imageResources = { R.drawable.trash_del_n, R.drawable.btn_ok,
                                   R.drawable.btn_exit_n, R.drawable.help_n };

		    int[] widgetTypes = { 1, 2, 3, 4 };
			int[] labelTypes = {0, 5};
		    
		    // add title label
		    for (int i = 0; i < 2; i++) {
		    	int type_number = labelTypes[i];
		    	labels[i] = new TextView(viewContext);
		    	labels[i].setText(titles[type_number]);
		    	labels[i].setId(i);
		    	labels[i].setGravity(Gravity.CENTER);
		    	
		    	if (i == 0) {
		    		labels[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY((24)));
		    		labels[i].setTextColor(Color.WHITE);
		    		
		    	} else if (i == 1) {
		    		labels[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, 
		    				AppUtil.scaleY(AppUtil.isKorean() ? 18 : 14));
		    		labels[i].setTextColor(Color.YELLOW);
		    	} 		    	
				addView(labels[i],
					new PositionLayoutParams(sizes[type_number].x, sizes[type_number].y,
							positions[type_number].x, positions[type_number].y));
		    }
		    
		    // add buttons
			for (int i = 0; i < 4; i++) {
				buttons[i] = new Button(viewContext);
				int type_number = widgetTypes[i];
				
				Bitmap image = BitmapFactory.decodeResource(getResources(), imageResources[i]);
				// All four states come from one image at 78 by 72, differing only in offset: 0 for
				// normal, 2 for focused and 4 for pressed and selected. The source image is
				// recycled once all four exist.
				Bitmap normalBitmap = AppUtil.drawLabeledBitmap(image, 78, 72, 0, 0, 0, "", Color.BLACK, 0);
				Bitmap pressedBitmap = AppUtil.drawLabeledBitmap(image, 78, 72, 4, 4, 0, "", Color.BLACK, 0);
				Bitmap focusedBitmap = AppUtil.drawLabeledBitmap(image, 78, 72, 2, 2, 0, "", Color.BLACK, 0);
				Bitmap selectedBitmap = AppUtil.drawLabeledBitmap(image, 78, 72, 4, 4, 0, "", Color.BLACK, 0);
				image.recycle();
				
				BitmapDrawable drawableNormal = new BitmapDrawable(normalBitmap);
				BitmapDrawable drawablePressed = new BitmapDrawable(pressedBitmap);
				BitmapDrawable drawableFocused = new BitmapDrawable(focusedBitmap);
				BitmapDrawable drawableSelected = new BitmapDrawable(selectedBitmap);
				StateListDrawable drawable = new StateListDrawable();
				drawable.addState(new int [] { android.R.attr.state_pressed }, drawablePressed);
				drawable.addState(new int [] { android.R.attr.state_focused }, drawableFocused);
				drawable.addState(new int [] { android.R.attr.state_selected }, drawableSelected);
				// StateListDrawable uses the first matching state set, so the empty set must come
				// last as the fallback.
				drawable.addState(new int [] {}, drawableNormal);

				buttons[i].setBackgroundDrawable(drawable);
				buttons[i].setText(titles[type_number]);
				// The click handler switches on this id: 0 clears the selection, 1 saves, 2
				// cancels, 3 shows help.
				buttons[i].setId(i);
				buttons[i].setGravity(Gravity.CENTER);
				buttons[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY((20)));
				buttons[i].setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						int id = view.getId();
						switch (id) {
						case 0: // 선택한 버튼 편집모드 해제(원상태)
							// The selection is dropped without being added back to buttonList, so
							// it is left out of what gets saved.
							selectedButton = null;
							overlayImage.setImageBitmap(null);
							break;
						case 1: // save
							// Saving first asks for a name; all the work happens in the dialog's
							// positive button.
							LinearLayout inflater = (LinearLayout) View.inflate(getContext(), R.layout.popup_layout, null);
							final EditText dirname = (EditText) inflater.findViewById(R.id.dirname);
					                    
					        AlertDialog.Builder ad = new AlertDialog.Builder(getContext());
							ad.setTitle(getResources().getString(R.string.remocon_name_input));
							ad.setView(inflater);
							ad.setPositiveButton(getResources().getString(R.string.btn_ok),
					        	new DialogInterface.OnClickListener() {
							 		@Override
							 		public void onClick(DialogInterface dialog, int which) {
							 			String name = ((EditText)inflater.findViewById(R.id.dirname)).getText().toString().trim();
										RemoconData newRemoconData = new RemoconData();

										// A blank or whitespace-only name keeps whatever default
										// name RemoconData has.
										if (name.length() > 0) {
								 			newRemoconData.setName(name);
								 		}
										
										// process all layout
										if (selectedButton != null) // process a previously selected button
										{
											syncSelectedBounds();
											buttonList.addItem(selectedButton);
											
											if (buttonList.items.size() == 0) return;
											
											// average height of all buttons
											int totalHeight = 0;
											
											for (int i = 0; i < buttonList.items.size(); i++) {
												
												totalHeight += ((KeyRegion) buttonList.items.get(i)).getHeight();
											}
											// Integer average; for example, heights 80 and 86 give
											// 83, and buttonHeight then becomes the row pitch used
											// to bucket regions below.
											defaultButtonHeight = totalHeight / buttonList.items.size();
											buttonWidth = AppUtil.scaleX(defaultButtonWidth);
											buttonHeight = defaultButtonHeight;
										}
										// aggregate items into actual lines 
										ArrayList<ArrayList<KeyRegion>> hMatrix = new ArrayList<ArrayList<KeyRegion>>();
										
										for (int i = 0; i < RemoconData.TOTAL_COLUMNS; i++) {
											hMatrix.add(new ArrayList<KeyRegion>()); // for one row
										}
										
										// determining the column order of an item in every line by using the relative position
										// the heights of object should be integral multiple
										for (int i = 0; i < buttonList.items.size(); i++) {
											KeyRegion item = (KeyRegion) buttonList.items.get(i);											
											// The row bucket is the item's vertical center divided
											// by the button height. For example, centerY 250 with
											// buttonHeight 83 lands in row 3. Rows at or past
											// TOTAL_COLUMNS are dropped by the bound check below.
											int lineNo = item.getCenterY() / buttonHeight;
											
											if (lineNo < RemoconData.TOTAL_COLUMNS) { // bound check
												boolean inserted = false;
												ArrayList<KeyRegion> line = hMatrix.get(lineNo);
												int lineSize = line.size();
												
												for (int j = 0; j < lineSize; j++) {
													// Insertion keeps each row sorted by centre x, and
													// an item placed before an equal one lands first;
													// for example, centres 100 and 300 followed by 200
													// give 100, 200, 300.
													if (line.get(j).getCenterX() >= item.getCenterX()) {
														line.add(j, item);
														inserted = true;
														break;
													}
												}
												if (!inserted) line.add(item);
											}
										}
									   
										int rowOffset = 0;
										
										for (int i = 0; i < hMatrix.size(); i++) {
											ArrayList<KeyRegion> row = hMatrix.get(i);
											int len = row.size();

											if (len > 0) // process only non-empty row
											{
												int stride = RemoconData.IROW_MAX;
												// rowCount is a ceiling division, so a row wider
												// than IROW_MAX spills into extra stored rows.
												// For example, 5 items with a stride of 4 give
												// rowCount 2.
												int rowCount = len / stride;
												
												if (len % stride > 0) rowCount++;
												
												for (int j = 0; j < len; j++) {
													KeyRegion item = row.get(j);
													RemoconButton newRemoconButton = new RemoconButton();
															
													newRemoconButton.setData(item.cropToPng(78, 
																						72,
																						BitmapMakeRemoconBtnActivity.this.scaledBitmap));
													// Items past IROW_MAX wrap into the next stored row;
													// for example, with IROW_MAX 4, item 5 goes to row
													// rowOffset + 1, slot 1.
													int columnNo = j / RemoconData.IROW_MAX;
												
													newRemoconData.insertAt(columnNo + rowOffset,
												    						j % RemoconData.IROW_MAX, 
												    						newRemoconButton);
												}
												// Empty buckets never advance rowOffset, so gaps
												// between visual rows close up in the stored layout.
												rowOffset += rowCount;
											    
												// Once TOTAL_COLUMNS stored rows are filled, the
												// remaining lines are ignored.
												if (rowOffset >= RemoconData.TOTAL_COLUMNS)
													break;
											}
										}

						    			   	// process thumbnail image
						    	            int hv = MyRemocon.smallHeight; 
						    	            // The thumbnail keeps the picture's aspect ratio at
						    	            // width smallHeight and is then halved; for example, a
						    	            // 440 by 660 picture with smallHeight 100 gives 100 by
						    	            // 150, then 50 by 75. This step needs a loaded
						    	            // picture.
						    	            int vv = BitmapMakeRemoconBtnActivity.this.scaledBitmap.getHeight() * MyRemocon.smallHeight / BitmapMakeRemoconBtnActivity.this.scaledBitmap.getWidth();

											int bmWidth = hv / 2, bmHeight = vv / 2;
			    		                   	Bitmap thumbImage = Bitmap.createScaledBitmap(BitmapMakeRemoconBtnActivity.this.scaledBitmap, bmWidth, bmHeight, true);	                 
			    		                   	newRemoconData.imageData = AppUtil.compressBitmap(thumbImage, Bitmap.CompressFormat.PNG, 80);
			    		                   	
			    		                   	// The thumbnail bitmap is released once its compressed
			    		                   	// bytes are stored.
			    		                   	if (thumbImage != null) {thumbImage.recycle();}
			    		                   	
			    		                   	// release them
											selectedButton = null;
											overlayImage.setImageBitmap(null);
											
										    // The layout is stored only when it holds at least one
										    // entry and the store is below maxCount; it then
										    // becomes the selected remote. Otherwise the activity
										    // ends with a cancel result.
										    if (newRemoconData.countEntries() > 0 && MyRemocon.remoconStore.getCount() < MyRemocon.maxCount)
										    {
										    	MyRemocon.remoconStore.append(newRemoconData);
												MyRemocon.selectRemocon(MyRemocon.getRemoconCount() - 1);
							 				    listener.onCode(1); // notify the main activity of finishing this activity
										    } 
										    else listener.onCode(0); // notify cancel
							 		}
								});
							 		
					        // Cancelling only closes the dialog, so editing continues with the
					        // selection untouched.
					        ad.setNegativeButton(getResources().getString(R.string.btn_cancel), 
								 new DialogInterface.OnClickListener() {
									 @Override
									 public void onClick(DialogInterface dialog, int which) {
							 		} // intentional empty
								});
							   
					        AlertDialog dialog = ad.create();
					 		dialog.show();							
							break;
						case 2: // cancel
							// Ends the activity through the callback with RESULT_CANCELED, and
							// nothing is stored.
							listener.onCode(0);
						    break;
						case 3: // help
						    // Korean-language devices get one manual page and all others another;
						    // AppUtil's commandSent and retryCount are set before the dialog
						    // opens.
						    String language = Locale.getDefault().getLanguage();
						    
						    AppUtil.commandSent = 1;
						    AppUtil.retryCount = 0;
						    
						    if (language.contains("ko"))
			                    new WebDownloadDialog(getContext(), 
			                                            "https://manual.example/kmanual/kmanual1.html#title_7",
			                                            AppUtil.getStringRes(R.string.title_manual), null).show();
						    else 
			                    new WebDownloadDialog(getContext(), 
			                                            "https://manual.example/manual/manual.html#title_7",
			                                            AppUtil.getStringRes(R.string.title_manual), null).show();
						    break;
						}
					}
				});
					
				// the new layout uses the already calculated width and height.
				addView(buttons[i],
					new PositionLayoutParams(sizes[type_number].x, sizes[type_number].y,
							positions[type_number].x, positions[type_number].y));
			}
		}
    }
}
