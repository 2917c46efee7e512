/*
 * Loads the image file named by the launching intent, shows it in an upper pane where the user
 * drags and pinch-zooms it under a fixed crop frame, and shows a RemoconEditor in the lower pane.
 * Touch gestures edit one Matrix that both draws the image and maps the crop frame back to source
 * pixels in cropBitmap. The buttons and the back key all go through the single BitmapTransform
 * callback built in onCreate. A row index adds a cropped thumbnail as a new button, -1 stores a
 * thumbnail of the whole image and finishes with RESULT_OK, and -2 cancels. onCreate must set
 * bitmap and callback before constructing CropLayout, which reads both.
 */
package com.lorvania.sremoconlite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BitmapCutAndDisplayActivity extends Activity {
	/**
	 * Decoded source image; CropLayout crops from it and the -1 path of the callback scales it
	 * into a thumbnail.
	 */
	private Bitmap bitmap;
	CropLayout cropView = null;
	private RemoconEditor rowPanel;
	private BitmapTransform callback;
	Context context = null;
	/**
	 * Target row for the next added button, changed by the up and down buttons and shown on the
	 * row label.
	 */
	public int row = 0;
	private class PanelLayout extends AbsoluteLayout {

		public PanelLayout(Context context) {
			super(context);
		}

	}
	/**
	 * Upper pane: it owns the gesture state and the crop frame, and sends results to the callback
	 * with the current row and matrix.
	 */
	private class CropLayout extends AbsoluteLayout implements
			View.OnTouchListener, BitmapReceiver {
		private Paint paint = null;
		private int mode = 0;
		private ImageView imageView = null;
		private int viewWidth;
		private int viewHeight;
		private Context context = null;
		final int designWidth = 480;
		final int designHeight = 400;
		Button buttons[] = new Button[6];

		/**
		 * Translucent red rectangle with a white outer border and a black border inset by 3
		 * pixels, marking the area that cropBitmap cuts out.
		 */
		public class CropOverlay extends ImageView {
			Bitmap image = null;

			@Override
			protected void onDraw(Canvas canvas) {
				Paint paint = new Paint();
				Rect rc = new Rect(0, 0, getWidth(), getHeight());
				canvas.drawARGB(64, 255, 0, 0);
				paint.setARGB(255, 255, 255, 255);
				paint.setStrokeWidth(3);
				canvas.drawLine(rc.left, rc.top, rc.right, rc.top, paint);
				canvas.drawLine(rc.left, rc.top, rc.left, rc.bottom, paint);
				canvas.drawLine(rc.right, rc.top, rc.right, rc.bottom, paint);
				canvas.drawLine(rc.left, rc.bottom, rc.right, rc.bottom, paint);
				paint.setARGB(255, 0, 0, 0);
				canvas.drawLine(rc.left + 3, rc.top + 3, rc.right - 3,
						rc.top + 3, paint);
				canvas.drawLine(rc.left + 3, rc.top + 3, rc.left + 3,
						rc.bottom - 3, paint);
				canvas.drawLine(rc.right - 3, rc.top + 3, rc.right - 3,
						rc.bottom - 3, paint);
				canvas.drawLine(rc.left + 3, rc.bottom - 3, rc.right - 3,
						rc.bottom - 3, paint);

				super.onDraw(canvas);
			}

			public void setImage(Bitmap image) {
				this.image = image;
				invalidate();
			}

			public CropOverlay(Context context) {
				super(context);
			}
		}

		/**
		 * Halfway point between the first two pointers, used as the pivot for pinch zoom.
		 */
		private void computeMidpoint(PointF point, MotionEventWrapper event) {
			float x = event.getXForPointer(0) + event.getXForPointer(1);
			float y = event.getYForPointer(0) + event.getYForPointer(1);
			point.set(x / 2, y / 2);
		}

		/**
		 * Euclidean distance between the first two pointers; for example, fingers at (0,0) and
		 * (30,40) give 50.
		 */
		private double computeSpacing(MotionEventWrapper event) {
			float x = event.getXForPointer(0) - event.getXForPointer(1);
			float y = event.getYForPointer(0) - event.getYForPointer(1);
			return Math.sqrt(x * x + y * y);
		}

		@Override
		public void onBitmapLoaded(Bitmap bitmap) {
			if (bitmap != null)
				callback.transform(row, bitmap, matrix);

		}

		/**
		 * Inverts the matrix, which holds only scale and translation here, to turn the frame's
		 * view rectangle into bitmap pixels. For example, with scale 0.5 and translateX 20, a
		 * frame left of 120 maps to (120-20)/0.5 = 200. The method returns null when the frame
		 * starts left of or above the image, or when createBitmap rejects a region that runs past
		 * the bitmap's edges.
		 */
		public Bitmap cropBitmap() {

			int x1 = cropFrame.getLeft();
			int y1 = cropFrame.getTop();
			int width = cropFrame.getWidth();
			int height = cropFrame.getHeight();

			float values[] = new float[9];
			matrix.getValues(values);
			float left = (float) x1 / values[0] - values[2] / values[0];
			float top = (float) y1 / values[4] - values[5] / values[4];
			width = (int) (((float) width) / values[0]);
			height = (int) (((float) height) / values[4]);
			Bitmap b = CropLayout.this.getActivity().bitmap;

			if (left >= 0 && top >= 0 && width > 0 && height > 0) {
				try {
					Bitmap bmp = Bitmap.createBitmap(b, (int) left, (int) top,
							width, height);
					return bmp;
				} catch (Exception e) {
					return null;
				}
			}
			return null;

		}

		/**
		 * Current image matrix; savedMatrix is the copy taken at gesture start, which each move
		 * rebuilds from so that offsets don't accumulate.
		 */
		Matrix matrix = new Matrix();
		Matrix savedMatrix = new Matrix();
		// Remember some things for zooming
		PointF startPoint = new PointF();
		PointF midPoint = new PointF();
		float startDistance = 1f;
		/**
		 * 0 means pressed with no move yet, 1 dragging, 2 pinching, and 3 a finger lifted after a
		 * pinch, which ignores moves until the final up.
		 */
		int touchState = 0;
		/**
		 * Middle of the upper pane; a tap with no move shifts the tapped point here.
		 */
		Point center = new Point(AppUtil.scaleX(designWidth) / 2,
				AppUtil.scaleY(designHeight) / 2);
		private BitmapTransform callback;
		CropOverlay cropFrame = null;
		TextView rowLabel = null;

		CropLayout(Context context, BitmapTransform callback, Bitmap bitmap) {
			super(context);

			this.context = context;
			this.callback = callback;

			// Fit-to-pane: the image is scaled to fill the limiting dimension and centred in the
			// other. For a 1000x500 image in a 480x400 pane, 400*1000 > 480*500, so the scale is
			// 0.48, fitted is 240 and dy is (400-240)/2 = 80. fitted uses integer division.
			viewWidth = AppUtil.scaleX(designWidth);
			viewHeight = AppUtil.scaleY(designHeight * 2);
			imageView = new ImageView(this.context);
			Bitmap b = CropLayout.this.getActivity().bitmap;

			imageView.setImageBitmap(b);
			imageView.setOnTouchListener(this);
			// Without MATRIX scale type the ImageView would ignore setImageMatrix and the gestures
			// would have no visible effect.
			imageView.setScaleType(ImageView.ScaleType.MATRIX); // required
			int bh = b.getHeight();
			int bw = b.getWidth();

			// fit to screen

			float scale;
			float fitted;
			float dx = 0, dy = 0;
			int vh = AppUtil.scaleY(400);
			int vw = AppUtil.scaleX(480);
			if (vh * bw > vw * bh) {
				fitted = bh * vw / bw;
				scale = (float) vw / (float) bw;
				dx = 0;
				dy = (vh - fitted) / 2;
			} else {
				fitted = bw * vh / bh;
				scale = (float) vh / (float) bh;
				dy = 0;
				dx = (vw - fitted) / 2;

			}

			matrix.preScale(scale, scale);
			matrix.postTranslate(dx, dy);
			imageView.setImageMatrix(matrix);
			FrameLayout layout = new FrameLayout(this.context);
			layout.addView(imageView,
					new LinearLayout.LayoutParams(AppUtil.scaleX(designWidth),
							AppUtil.scaleY(designHeight * 1)));
			AbsoluteLayout l = new AbsoluteLayout(this.context);
			cropFrame = new CropOverlay(this.context);

			// The crop frame sits at a fixed place over the image, with arguments in the
			// size-then-position order used for the buttons below.
			l.addView(cropFrame, new PositionLayoutParams(
					101, 93, 189, 164));
			layout
					.addView(l, new LinearLayout.LayoutParams(
							AppUtil.scaleX(designWidth), AppUtil
									.scaleY(designHeight * 1)));
			addView(layout);

			// Index i of these arrays is also the button id that the click switch below dispatches
			// on: 0 row label, 1 up, 2 down, 3 add, 4 favorites dialog, 5 done.
			Point buttonPoss[] = { new Point(0, 0), // row label
					new Point(105, 0),// up
					new Point(150, 0),// down
					new Point(200, 0), // add
					new Point(295, 0), new Point(400, 0) };
			Point buttonSizes[] = { new Point(120, 50),
					new Point(50, 50), new Point(50, 50),
					new Point(90, 50), new Point(100, 50),
					new Point(50, 50) };
			String buttonNames[] = { "", "", "",
					AppUtil.getStringRes(R.string.add_button),
					AppUtil.getStringRes(R.string.add_user_button), "" };
			int icons[] = { R.drawable.btn_yellow, R.drawable.btn_up, R.drawable.btn_down,
					R.drawable.btn_noselector_n,
					R.drawable.btn_noselector_n,
					R.drawable.btn_ok,
			};
			Bitmap bmp;
			for (int i = 0; i < buttons.length; i++) {
				buttons[i] = new Button(context);

				bmp = BitmapFactory.decodeResource(getResources(),
						icons[i]);
				Bitmap up = AppUtil.drawLabeledBitmap(bmp, 78, 72, 0, 0, 0, "",
						Color.BLACK, 0);
				Bitmap pressed = AppUtil.drawLabeledBitmap(bmp, 78, 72, 4, 4, 0,
						"", Color.BLACK, 0);
				bmp.recycle();
				BitmapDrawable bup = new BitmapDrawable(up);

				BitmapDrawable bp = new BitmapDrawable(pressed);

				// The pressed state must be added before the empty default state, because
				// StateListDrawable uses the first set that matches.
				StateListDrawable stlButton = new StateListDrawable();
				stlButton.addState(new int[] { android.R.attr.state_pressed }, bp);
				stlButton.addState(new int[] {}, bup);
				buttons[i].setBackgroundDrawable(stlButton);
				buttons[i].setText(buttonNames[i]);
				buttons[i].setId(i);
				buttons[i].setPadding(0, 0, 0, 0);
				buttons[i].setGravity(Gravity.CENTER);
				if (i == 0 || i == 2) {
					buttons[i].setTextSize(TypedValue.COMPLEX_UNIT_PX,
							AppUtil.scaleY(18));
				} else {
					buttons[i].setTextSize(TypedValue.COMPLEX_UNIT_PX,
							AppUtil.scaleY(16));
				}
				// Each button gets its own listener instance, so the lazily created dialog exists
				// only in the listener of button 4.
				buttons[i].setOnClickListener(new View.OnClickListener() {
					private FavoriteDialog dialog;

					@Override
					public void onClick(View v) {
						Bitmap bitmap;
						switch (v.getId()) {
						case 0:
							break;
						case 1:
							// Decrements and clamps at 0; pressing up on row 0 leaves it at 0.
							if (--(CropLayout.this.getActivity().row) <= 0)
								CropLayout.this.getActivity().row = 0;
							buttons[0].setText("" + (row + 1)
									+ AppUtil.getStringRes(R.string.row_string));
							break;
						case 2:
							// Keeps row below RemoconData.TOTAL_COLUMNS.
							if (++(CropLayout.this.getActivity().row) >= RemoconData.TOTAL_COLUMNS)
								CropLayout.this.getActivity().row = RemoconData.TOTAL_COLUMNS - 1;
							buttons[0].setText("" + (row + 1)
									+ AppUtil.getStringRes(R.string.row_string));
							break;
						case 3:
							// Crops the framed area and passes it to the callback with the chosen
							// row; nothing happens when cropping returns null.
							bitmap = CropLayout.this.cropBitmap();
							if (bitmap != null) {
								callback.transform(
										CropLayout.this.getActivity().row,
										bitmap, matrix);
							}

							break;
						case 4:
							if (dialog == null)
								dialog = new FavoriteDialog(CropLayout.this.context,
										BitmapCutAndDisplayActivity.this.cropView);
							dialog.show();
							break;
						case 5:
							// -1 makes the callback save the whole-image thumbnail and finish with
							// RESULT_OK.
							callback.transform(-1, null, null);
							break;

						}

					}

				});
				addView(buttons[i], new PositionLayoutParams(
						buttonSizes[i].x, buttonSizes[i].y, buttonPoss[i].x,
						buttonPoss[i].y));
			}

			buttons[0].setText(row+1+AppUtil.getStringRes(R.string.row_string));

		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			MotionEventWrapper mew = MotionEventWrapper.create(event);
			ImageView view = (ImageView) v;

			// Handle touch events here...
			switch (mew.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:

				savedMatrix.set(matrix);
				startPoint.set(mew.getX(), mew.getY());

				float[] values = new float[9];
				matrix.getValues(values);
				float x = mew.getX() - values[2];
				float y = mew.getY() - values[5];
				break;

			case MotionEvent.ACTION_POINTER_DOWN:
				// Zoom starts only when the fingers are over 10 px apart; a tinier start distance
				// would make the scale ratio jump.
				startDistance = (float) computeSpacing(mew);
				if (startDistance > 10f) {
					savedMatrix.set(matrix);
					computeMidpoint(midPoint, mew);
					touchState = 2;
				}
				break;

			case MotionEvent.ACTION_MOVE:

				// The first move turns a press into a drag, and later moves then rule out the
				// tap-to-centre step on release.
				if (touchState == 1 || touchState == 0) {
					touchState = 1;
					matrix.set(savedMatrix);
					matrix.postTranslate(mew.getX() - startPoint.x ,
							mew.getY() - startPoint.y );
				} else if (touchState == 2) {
					float sd = (float) computeSpacing(mew);
					if (sd > 10f) {
						matrix.set(savedMatrix);
						// The ratio of current spacing to start spacing, applied around the start
						// midpoint; spreading from 100 to 150 px gives 1.5x.
						float scale = sd / startDistance;
						matrix.postScale(scale,
								scale, midPoint.x, midPoint.y);
					}
				}

				break;
			case MotionEvent.ACTION_POINTER_UP:
				touchState = 3;
				break;
			case MotionEvent.ACTION_UP:
				// A press with no move between down and up counts as a tap, and the tapped point
				// is moved to the pane centre.
				if (touchState == 0) {
					matrix.postTranslate(center.x - startPoint.x, center.y
							- startPoint.y);
				}
				touchState = 0;

				break;
			}

			view.setImageMatrix(matrix);

			// Indicate event was handled
			return true;
		}

		BitmapCutAndDisplayActivity getActivity() {
			return BitmapCutAndDisplayActivity.this;
		}

	}

	/**
	 * Returns the editor's scroll offset, or 0 when instance or its editor views are not set up
	 * and the lookup throws.
	 */
	public int currentScrollY() {
		try {
			return instance.rowPanel.scrollView.getScrollY();
		} catch (Exception ex) {

		}
		return 0;
	}

	@Override
	public void onBackPressed() {
		// Back sends the same -1 as the done button, so it saves the thumbnail and returns
		// RESULT_OK rather than cancelling.
		callback.transform(-1, null, null);
		super.onBackPressed();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		if(AppUtil.isRotateType()){
			orientation = android.provider.Settings.System.getInt(
					getContentResolver(),
					Settings.System.ACCELEROMETER_ROTATION, 0);
			if (orientation == 0)
				android.provider.Settings.System.getInt(getContentResolver(),
						Settings.System.ACCELEROMETER_ROTATION, 1);
		// On rotate-type devices the activity is locked to reverse portrait.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
		}
		Bundle extras = getIntent().getExtras();
		String path = extras.getString("path");
		if (path != null) {
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();

				options.inSampleSize = AppUtil.calcSampleCountX(path, 960,
						1600);

				bitmap = BitmapFactory.decodeFile(path, options);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// A missing path or a failed decode leaves bitmap null; the activity then cancels before
		// any view or callback is built.
		if (bitmap == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		context = this;
		row = 0;
		instance = this;
		callback = new BitmapTransform() {

			@Override
			public boolean transform(int row, Bitmap bitmap, Matrix m) {
				AppUtil.commandSent = 1;
				AppUtil.retryCount = 0;
				if (row == -1) {
					// The whole-image thumbnail keeps the aspect ratio, then is quartered. For a
					// 1000x500 image with smallHeight 200, the height is 500*200/1000 = 100 and
					// the result is 50x25.
					int width1 = MyRemocon.smallHeight;
					int height1 = BitmapCutAndDisplayActivity.this.bitmap
							.getHeight()
							* MyRemocon.smallHeight
							/ BitmapCutAndDisplayActivity.this.bitmap
									.getWidth();

					Bitmap thumb = Bitmap.createScaledBitmap(
							BitmapCutAndDisplayActivity.this.bitmap,
							width1 / 4, height1 / 4, true);
					rowPanel.layoutData.imageData = AppUtil
							.compressBitmap(thumb, CompressFormat.PNG, 100);
					if (thumb != null) {
						thumb.recycle();
					}
					rowPanel.removeOverlays();

					Intent intent = new Intent();
					setResult(RESULT_OK, intent);

				} else if (row == -2) {
					rowPanel.removeOverlays();
					Intent intent = new Intent();
					setResult(RESULT_CANCELED, intent);
					if (BitmapCutAndDisplayActivity.this.bitmap != null) {
						BitmapCutAndDisplayActivity.this.bitmap
								.recycle();
						BitmapCutAndDisplayActivity.this.bitmap = null;
					}
				} else {
					if (bitmap != null) {
						// A cropped image becomes a 78x72 thumbnail stored as PNG bytes on a new
						// button.
						Bitmap thumb = Bitmap.createScaledBitmap(bitmap, 78,
								72, true);

						if (thumb != null) {
							RemoconButton button = new RemoconButton();
							// place the button in the first group that still has room
							for (; row < RemoconData.TOTAL_COLUMNS; row++) {
								if (rowPanel.layoutData.groupSize(row) < RemoconData.IROW_MAX) {
									rowPanel.layoutData.addToGroup(row, button);
									break;
								}
							}
							
							// When the new button's scaled top is at or above the current scroll
							// offset, or its bottom is at or below the lower edge of the 400-unit
							// window, the editor's scroll position is set to bring it into view.
							if (AppUtil.scaleY(button.y) <= currentScrollY()
									|| AppUtil.scaleY(button.y + button.height) >= currentScrollY()
											+ AppUtil.scaleY(400)) {
								MyRemocon.busy=true;
								rowPanel.layoutData.scrollY=AppUtil.scaleY(button.y
										- button.height);
							}
							instance.rowPanel.rebuildHandler.sendEmptyMessage(1);
							MyRemoconActivity.instance
									.vibrate2(MyRemoconActivity.keyVibrateMs);
							button.data = AppUtil.compressBitmap(thumb,
									CompressFormat.PNG, 100);
							thumb.recycle();
						}
					}
					// adding a button keeps the activity open
					return true;

				}
				finish();
				return true;

			}

		};
		// Cleared again in onDestroy.
		MyRemocon.active=true;
		AbsoluteLayout mainLayout = new AbsoluteLayout(context);
		// Upper pane for cropping at the top, editor pane directly below it at y 400, both 480x400
		// in design units.
		mainLayout.addView(cropView = new CropLayout(this, callback, bitmap),
				new PositionLayoutParams(
						480, 400, 0, 0));

		PanelLayout panel = new PanelLayout(context);
		PositionLayoutParams pea = new PositionLayoutParams(480, 400, 0, 400);
		rowPanel = new RemoconEditor(context);
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
				AppUtil.scaleX(480), AppUtil.scaleY(400));
		rowPanel.setBackgroundColor(0xfff8f8f8);
		rowPanel.setPadding(0, 0, 0, 0);
		panel.addView(rowPanel, params1);
		mainLayout.addView(panel, pea);
		setContentView(mainLayout);


	}
    /**
     * Set in onCreate; currentScrollY and the add path reach the editor through it.
     */
    static public BitmapCutAndDisplayActivity instance=null;
	
	


	int orientation = 0;
	@Override
	protected void onDestroy() {
		MyRemocon.active=false;
		if (orientation == 0&&AppUtil.isRotateType()) {

			android.provider.Settings.System.getInt(
					getContentResolver(),
					Settings.System.ACCELEROMETER_ROTATION, 0);
		}
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

}
