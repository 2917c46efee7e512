/*
 * Shows a dialog in which the user pans and pinch-zooms a bitmap behind a fixed white frame, then
 * keeps the part of the bitmap inside that frame. The bitmap sits in a static field that both the
 * dialog and its static nested CropView read. CropView fits the bitmap into the image area with a
 * matrix, changes that matrix on touch events, and on Select maps the frame's rectangle back
 * through the matrix into bitmap pixels. Every result goes to the caller's BitmapMatrixCallback
 * through a wrapper that also dismisses the dialog, so Select and Cancel both close it.
 */
package com.lorvania.sremoconlite;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ImageCropDialog extends Dialog {
	private BitmapMatrixCallback callback;
	/**
	 * Static so that the static CropView can read it; each new dialog replaces the bitmap for any
	 * other instance still open.
	 */
	private static Bitmap image;
	/**
	 * Null selects the CropView constructor that fits the image afresh; otherwise it is handed to
	 * CropView as the starting placement.
	 */
	private Matrix initialMatrix;

	public ImageCropDialog(Context context, BitmapMatrixCallback callback, Bitmap image) {
		super(context);
		this.callback = callback;
		ImageCropDialog.image = image;
		this.initialMatrix = null;
	}
	
	public ImageCropDialog(Context context, BitmapMatrixCallback callback, Bitmap image, Matrix initialMatrix) {
		super(context);
		this.callback = callback;
		ImageCropDialog.image = image;
		this.initialMatrix = initialMatrix;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Wraps the caller's callback so that every result, including the null, null sent by
		// Cancel, also closes the dialog.
		BitmapMatrixCallback cb = new BitmapMatrixCallback() {

			@Override
			public void transformBitmap(Bitmap bitmap, Matrix matrix) {
				callback.transformBitmap(bitmap, matrix);
				dismiss();
			}
		};
		View view = null;
		if(this.initialMatrix!=null)
			view = new CropView(getContext(), cb, image, this.initialMatrix);
		else
			view = new CropView(getContext(), cb, image);
		setContentView(view);
		// The title view is looked up after setTitle and styled with colours and a text size
		// scaled by AppUtil.scaleY, like the rest of the layout.
		setTitle(AppUtil.getStringRes(R.string.select_btn_image));
		final TextView titleView = (TextView) findViewById(android.R.id.title);
		titleView.setTextColor(0xfff5f5f5);
		titleView.setBackgroundColor(0xff161616);
		titleView.setGravity(Gravity.CENTER);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(22));
	}
	
	private static class CropView extends LinearLayout implements View.OnTouchListener {
		/**
		 * Base units that AppUtil.scaleX and scaleY turn into pixels; the image view, the overlay
		 * and the fit calculation all use the scaled pair, so they share one coordinate space.
		 */
		final int frameWidth = 480, frameHeight = 550;
		private Paint paint = null;
		private int viewWidth;
		private int viewHeight;
		private int pressCount = 0;
		private BitmapMatrixCallback callback;
		private ImageView imageView = null;
		private Context context = null;
		Matrix matrix = new Matrix();
		Matrix savedMatrix = new Matrix();
		int touchMode = 0; // 0: 대기, 1: 이동, 2: 확대/축소, 3: 정지

		PointF startPoint = new PointF();
		PointF midPoint = new PointF();
		/**
		 * Finger spacing when the second finger lands; during a pinch the zoom factor is the
		 * current spacing divided by this.
		 */
		float oldDistance = 1f;

		/**
		 * The x value scales the width with scaleX and the y value scales the height with scaleY;
		 * center is the point that a tap moves the image to.
		 */
		Point center = new Point(AppUtil.scaleX(frameWidth)/2, AppUtil.scaleY(frameHeight)/2);
		
		/**
		 * Averages the first two pointers to get the pinch pivot, e.g. fingers at (100,200) and
		 * (300,400) give (200,300).
		 */
		private void setMidpoint(PointF point, MotionEventWrapper event) {
			float x = event.getXForPointer(0) + event.getXForPointer(1);
			float y = event.getYForPointer(0) + event.getYForPointer(1);
			point.set(x / 2, y / 2);
		}

		/**
		 * Euclidean distance between the first two pointers, e.g. dx 30 and dy 40 give 50.
		 */
		private double spacing(MotionEventWrapper event) {
			float x = event.getXForPointer(0) - event.getXForPointer(1);
			float y = event.getYForPointer(0) - event.getYForPointer(1);
			return Math.sqrt(x * x + y * y);
		}

		/**
		 * Draws a 2-pixel white border along its own bounds before the ImageView drawing; setImage
		 * only stores the bitmap and requests a redraw.
		 */
		public class CropFrameView extends ImageView {
			Bitmap image = null;
			public CropFrameView(Context context) {
				super(context);
			}
			
			@Override
			protected void onDraw(Canvas canvas) {
				Paint paint = new Paint();
				paint.setARGB(255, 255, 255, 255);
				paint.setStrokeWidth(2);
				Rect rc = new Rect(0, 0, getWidth(), getHeight());
				canvas.drawLine(rc.left, rc.top, rc.right, rc.top, paint); //상
				canvas.drawLine(rc.left, rc.top, rc.left, rc.bottom, paint); //좌
			    canvas.drawLine(rc.right, rc.top, rc.right, rc.bottom, paint); //우
			    canvas.drawLine(rc.left, rc.bottom, rc.right, rc.bottom, paint); //하
			    super.onDraw(canvas);
			}
			
			public void setImage(Bitmap image) {
				this.image = image;
				invalidate();
			}
		}
		
		CropFrameView cropFrame = null;
	
		/**
		 * Inverts the matrix by reading only its scale and translation entries. Example: scale
		 * 0.5, translation (20,10), frame at (120,60) sized 100x100 gives source x
		 * (120-20)/0.5=200, y 100, width and height 200. The frame's left and top are relative to
		 * the overlay, which has the same origin as the image view.
		 */
		public Bitmap getCroppedBitmap() {
			int x = cropFrame.getLeft();
			int y = cropFrame.getTop();
			int w = cropFrame.getWidth();
			int h = cropFrame.getHeight();
			// 크롭 프레임 위치를 원본 이미지 좌표로 변환
			float[]values = new float[9];
			matrix.getValues(values);
			float sx = values[Matrix.MSCALE_X];
			float sy = values[Matrix.MSCALE_Y];
			float tx = x / sx - values[Matrix.MTRANS_X] / sx;
			float ty = y / sy - values[Matrix.MTRANS_Y] / sy;
			int cw = (int)(w / sx);
			int ch = (int)(h / sy);
			
			Bitmap image = ImageCropDialog.image;
			Bitmap cropped = null;
			// Returns null when the frame extends beyond any edge of the image.
			if(tx >= 0 && ty >= 0 && cw > 0 && ch > 0
					&& (int)tx + cw <= image.getWidth() && (int)ty + ch <= image.getHeight())
				cropped = Bitmap.createBitmap(image, (int)tx, (int)ty, cw, ch);
			
			return cropped;
		}
		
		/**
		 * Reads the bitmap from the static field and fits it into the image area so it is fully
		 * visible and centred on the short side.
		 */
		CropView(Context context, BitmapMatrixCallback callback, Bitmap bitmap) {
			super(context);
			this.context = context;
			this.callback = callback;
			this.viewWidth = AppUtil.scaleX(480);
			this.viewHeight = AppUtil.scaleY(800);
			setOrientation(LinearLayout.VERTICAL);
			
			imageView = new ImageView(this.context);
			Bitmap image = ImageCropDialog.image;
			imageView.setImageBitmap(image);
			imageView.setOnTouchListener(this);
			imageView.setScaleType(ScaleType.MATRIX);
			float startX = 0, startY = 0;
			float sizeScale = 0;
			int canvasHeight = AppUtil.scaleY(frameHeight);
			int canvasWidth = AppUtil.scaleX(frameWidth);
			// With no image the scale stays 0, so the matrix shrinks everything to nothing.
			if (image != null) {
				int bmpWidth = image.getWidth();
				int bmpHeight = image.getHeight();
	
				// Compares aspect ratios by cross-multiplying, so no division happens. Example
				// with unit scaling: area 480x550, bitmap 960x600; 960*550 > 600*480, so width
				// fits, scale 0.5, scaled height 300, startY (550-300)/2 = 125.
				if(bmpWidth*canvasHeight > bmpHeight*canvasWidth){// 가로로 긴 이미지: 가로에 맞추고 세로 가운데 정렬
					int scaledHeight = bmpHeight * canvasWidth / bmpWidth;
					sizeScale = ((float)canvasWidth) / image.getWidth();
					startX = 0;
					startY = (canvasHeight - (float)scaledHeight) / 2;
				}
				else{// 세로로 긴 이미지: 세로에 맞추고 가로 가운데 정렬
					int scaledWidth = bmpWidth * canvasHeight / bmpHeight;
					sizeScale = ((float)canvasHeight) / image.getHeight();
					startX = (canvasWidth - (float)scaledWidth) / 2;
					startY = 0;
				}
			}
			// Scaling first and translating afterwards keeps the offsets in view pixels instead of
			// scaling them.
			matrix.preScale(sizeScale, sizeScale);
			matrix.postTranslate(startX, startY);
			imageView.setImageMatrix(matrix);
			
			// The image view and the overlay are stacked in one FrameLayout at the same size, so
			// the crop frame's position lines up with the image view's coordinates used by
			// getCroppedBitmap.
			FrameLayout frame = new FrameLayout(this.context);
			frame.addView(imageView, new LinearLayout.LayoutParams(AppUtil.scaleX(frameWidth), AppUtil.scaleY(frameHeight)));
			AbsoluteLayout overlay = new AbsoluteLayout(this.context);
			cropFrame = new CropFrameView(this.context);
			
			PositionLayoutParams params = new PositionLayoutParams(156, 144, 162, 239);
			
			overlay.addView(cropFrame, params);
			
			frame.addView(overlay, new LinearLayout.LayoutParams(AppUtil.scaleX(frameWidth), AppUtil.scaleY(frameHeight)));
			
			LinearLayout buttons = new LinearLayout(this.context);
			buttons.setOrientation(HORIZONTAL);
			Button button = new Button(this.context);
			button.setText(AppUtil.getStringRes(R.string.select));
			button.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(20));
			// A crop that leaves the image is reported as null, null, the same as Cancel.
			button.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					Bitmap cropped = CropView.this.getCroppedBitmap();
					if(cropped!=null)
						CropView.this.callback.transformBitmap(cropped, CropView.this.matrix);
					else
						CropView.this.callback.transformBitmap(null, null);
				}
			});
			buttons.addView(button);
			buttons.setGravity(Gravity.CENTER);
			button = new Button(this.context);
			button.setText(AppUtil.getStringRes(R.string.btn_cancel));
			button.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(20));
			button.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					CropView.this.callback.transformBitmap(null, null);
				}
			});
			buttons.addView(button);
			this.addView(frame);
			this.addView(buttons, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, AppUtil.scaleY(100)));
		}

		/**
		 * Same layout as the first constructor, but the image must be non-null here because its
		 * size is read without a check.
		 */
		CropView(Context context, BitmapMatrixCallback callback, Bitmap bitmap, Matrix initialMatrix) {
			super(context);
			this.context = context;
			this.callback = callback;
			this.viewWidth = AppUtil.scaleX(480);
			this.viewHeight = AppUtil.scaleY(800);
			setOrientation(LinearLayout.VERTICAL);
			
			imageView = new ImageView(this.context);
			Bitmap image = ImageCropDialog.image;
			imageView.setImageBitmap(image);
			imageView.setOnTouchListener(this);
			imageView.setScaleType(ScaleType.MATRIX);
			float sizeScale = 0;
			float startX = 0, startY = 0;
			int canvasWidth, canvasHeight, bmpWidth, bmpHeight;
			canvasHeight = AppUtil.scaleY(frameHeight);
			canvasWidth = AppUtil.scaleX(frameWidth);
			bmpWidth = image.getWidth();
			bmpHeight = image.getHeight();
			if(bmpWidth * canvasHeight > bmpHeight * canvasWidth){ // 가로로 긴 이미지: 가로에 맞추고 세로 가운데 정렬
				int scaledHeight = bmpHeight * canvasWidth / bmpWidth;
				sizeScale = ((float)canvasWidth) / image.getWidth();
				startX = 0;
				startY = (canvasHeight - (float)scaledHeight) / 2;
			} else { // 세로로 긴 이미지: 세로에 맞추고 가로 가운데 정렬
				int scaledWidth = bmpWidth * canvasHeight / bmpHeight;
				sizeScale = ((float)canvasHeight) / image.getHeight();
				startX = (canvasWidth - (float)scaledWidth) / 2;
				startY = 0;
			}
			if(initialMatrix==null) {
				matrix.preScale(sizeScale, sizeScale);
				matrix.postTranslate(startX, startY);
			}
			// The placement comes from the given matrix, so the matrix that a Select returns can
			// be passed in again to reopen the image where it was.
			matrix.set(initialMatrix);
			imageView.setImageMatrix(matrix);
			
			FrameLayout frame = new FrameLayout(this.context);
			frame.addView(imageView, new LinearLayout.LayoutParams(AppUtil.scaleX(frameWidth), AppUtil.scaleY(frameHeight)));
			AbsoluteLayout overlay = new AbsoluteLayout(this.context);
			cropFrame = new CropFrameView(this.context);
			
			PositionLayoutParams params = new PositionLayoutParams(156, 144, 162, 239);
			
			overlay.addView(cropFrame, params);
			
			frame.addView(overlay, new LinearLayout.LayoutParams(AppUtil.scaleX(frameWidth), AppUtil.scaleY(frameHeight)));
			
			LinearLayout buttons = new LinearLayout(this.context);
			buttons.setOrientation(HORIZONTAL);
			Button button = new Button(this.context);
			button.setText(AppUtil.getStringRes(R.string.select));
			// Unlike the first constructor, this passes the matrix even when the crop is null, and
			// its buttons keep the default text size.
			button.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					Bitmap cropped = CropView.this.getCroppedBitmap();
					CropView.this.callback.transformBitmap(cropped, CropView.this.matrix);
				}
			});
			buttons.addView(button);
			buttons.setGravity(Gravity.CENTER);
			button = new Button(this.context);
			button.setText(AppUtil.getStringRes(R.string.btn_cancel));
			button.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					CropView.this.callback.transformBitmap(null, null);
				}
			});
			buttons.addView(button);
			this.addView(frame);
			this.addView(buttons, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, AppUtil.scaleY(100)));
		}

		/**
		 * Mode 0 waits, mode 1 pans, mode 2 zooms and mode 3 ignores movement once a finger of a
		 * pinch lifts, until every finger is up. Pans and zooms always restart from savedMatrix,
		 * so movement does not add up across events. Returning true keeps the rest of the gesture
		 * coming to this listener.
		 */
		public boolean onTouch(View v, MotionEvent event) {
			MotionEventWrapper wrapperEvent = MotionEventWrapper.create(event);
			ImageView view = (ImageView) v;
			switch (wrapperEvent.getAction() & MotionEvent.ACTION_MASK) {
				
				case MotionEvent.ACTION_POINTER_UP:
					// Keeps the finger left on screen from panning the image after a pinch.
					touchMode = 3; // disabled
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					oldDistance = (float) spacing(wrapperEvent);
					// A second finger closer than 10 pixels does not start a zoom; the mode stays
					// as it was.
					if (oldDistance > 10f) {
						savedMatrix.set(matrix);
						setMidpoint(midPoint, wrapperEvent);
						touchMode = 2;
					}
					break;
				case MotionEvent.ACTION_UP:
					// A tap with no movement brings the touched point to center, e.g. a tap at
					// (100,150) with center (240,275) shifts the image by (140,125).
					if(touchMode == 0)
						matrix.postTranslate(center.x - startPoint.x, center.y - startPoint.y);
					touchMode = 0;
					break;
				case MotionEvent.ACTION_DOWN:
					// Snapshot that every following move restarts from.
					savedMatrix.set(matrix);
					startPoint.set(wrapperEvent.getX(), wrapperEvent.getY());
					float[]values = new float[9];
					matrix.getValues(values);
					float tx = wrapperEvent.getX() - values[Matrix.MTRANS_X];
					float ty = wrapperEvent.getY() - values[Matrix.MTRANS_Y];
					break;
				case MotionEvent.ACTION_MOVE:
					if (touchMode == 1 || touchMode == 0) {
						touchMode = 1;
						matrix.set(savedMatrix);
						// Offset from the touch-down point, not from the previous move.
						matrix.postTranslate(wrapperEvent.getX() - startPoint.x, wrapperEvent.getY() - startPoint.y);
					} else if (touchMode == 2) {
						float newDistance = (float) spacing(wrapperEvent);
						if (newDistance > 10f) {
							matrix.set(savedMatrix);
							// Example: fingers 100 pixels apart at the start and 150 now give 1.5,
							// applied about the start midpoint.
							float scale = (newDistance / oldDistance);
							matrix.postScale(scale, scale, midPoint.x, midPoint.y);
						}
					}
					break;
			}

			// The matrix is applied after every event, even one that did not change it.
			view.setImageMatrix(matrix);

			return true;
		}

	}

	

}
