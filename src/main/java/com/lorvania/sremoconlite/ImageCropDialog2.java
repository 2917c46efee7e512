/*
 * Lets the user pan and pinch-zoom an image under a fixed frame and cut out the part inside it.
 * Each constructor stores the image in a static field that CropLayout reads, and the chosen row is
 * a static counter that onCreate resets. onCreate wraps the caller's ImageCropListener so that a
 * null bitmap also dismisses the dialog. It then picks a layout: with a given matrix, a
 * select/cancel layout starting from that matrix; without one, a layout with row stepping plus add
 * and close buttons. Touch events edit a Matrix applied to the ImageView, and cropBitmap inverts
 * that matrix to find the source pixels under the frame.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class ImageCropDialog2 extends Dialog {
	/**
	 * Receives the row index, the cropped bitmap (null when closing) and the matrix in use. The
	 * returned flag comes back out through the dialog's wrapper.
	 */
	public static interface ImageCropListener {
		public boolean onCropped(int index, Bitmap b, Matrix m);
	}

	private ImageCropListener listener;
	/**
	 * Static, so constructing another dialog replaces the image that any open CropLayout crops
	 * from.
	 */
	private static Bitmap bitmap;
	private Matrix matrix;
	/**
	 * Zero-based row passed to the listener; the user sees arrow_row + 1.
	 */
	public static int arrow_row = 0;

	public ImageCropDialog2(Context context, ImageCropListener listener,
			Bitmap bitmap) {
		super(context);
		this.listener = listener;
		this.bitmap = bitmap;
		this.matrix = null;
	}

	/**
	 * Passing a matrix makes onCreate choose the select/cancel layout.
	 */
	public ImageCropDialog2(Context context, ImageCropListener listener,
			Bitmap bitmap, Matrix matrix) {
		super(context);
		this.listener = listener;
		this.bitmap = bitmap;
		this.matrix = matrix;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		arrow_row = 0;
		// Returns the caller's result unchanged, and also dismisses when bmp is null. Close,
		// cancel and a failed select all produce a null bitmap.
		ImageCropListener listener = new ImageCropListener() {
			public boolean onCropped(int index, Bitmap bmp, Matrix matrix) {
				boolean result = ImageCropDialog2.this.listener.onCropped(
						index, bmp, matrix);
				if (bmp == null) {
					ImageCropDialog2.this.dismiss();
				}
				return result;
			}
		};
		if (this.matrix != null)
			setContentView(new CropLayout(getContext(), listener, bitmap,
					matrix));
		else
			setContentView(new CropLayout(getContext(), listener, bitmap));

		setTitle(AppUtil.getStringRes(R.string.select_btn_image));
		TextView tv = (TextView) findViewById(android.R.id.title);
		tv.setTextColor(0xfff5f5f5);
		tv.setBackgroundColor(0xFF161616);
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(22));
	}

	/**
	 * Stacks the image area above a row of buttons and acts as the image view's touch listener.
	 */
	private static class CropLayout extends LinearLayout implements
			View.OnTouchListener {
		private int frameWidth;
		private int frameHeight;
		private Paint paint = null;

		public class CropFrameView extends ImageView {
			Bitmap mBitmap = null;

			public CropFrameView(Context context) {
				super(context);
			}

			/**
			 * Draws a 2-pixel white border along the view's own bounds, then runs the normal image
			 * view drawing.
			 */
			protected void onDraw(Canvas canvas) {
				Paint pTemp = new Paint();
				pTemp.setARGB(255, 255, 255, 255);
				pTemp.setStrokeWidth(2f);
				Rect rect = new Rect(0, 0, getWidth(), getHeight());

				canvas.drawLine(rect.left, rect.top, rect.right, rect.top,
						pTemp); // 上
				canvas.drawLine(rect.left, rect.top, rect.left, rect.bottom,
						pTemp); // 左
				canvas.drawLine(rect.right, rect.top, rect.right, rect.bottom,
						pTemp); // 右
				canvas.drawLine(rect.left, rect.bottom, rect.right, rect.bottom,
						pTemp); // 下
				super.onDraw(canvas);
			}

			public void setImage(Bitmap bitmap) {
				mBitmap = bitmap;
				invalidate();
			}
		}

		/**
		 * Distance in pixels between the first two pointers; onTouch calls it only while a second
		 * finger is down.
		 */
		public double spacing(MotionEventWrapper event) {
			float x = event.getXForPointer(0) - event.getXForPointer(1);
			float y = event.getYForPointer(0) - event.getYForPointer(1);
			return Math.sqrt(x * x + y * y);
		}

		private void setMidpoint(PointF f, MotionEventWrapper event) {
			float x = event.getXForPointer(0) + event.getXForPointer(1);
			float y = event.getYForPointer(0) + event.getYForPointer(1);
			f.set(x / 2f, y / 2f);
		}

		private Context context = null;
		private ImageView imageView = null;
		private ImageCropListener listener = null;
		final int width = 480;
		final int height = 550;
		/**
		 * 0 = finger down without movement, 1 = dragging, 2 = pinch zooming, 3 = a second finger
		 * lifted.
		 */
		int touchMode = 0;
		Matrix matrix = new Matrix();
		/**
		 * Snapshot taken at each gesture start. Every move rebuilds matrix from it, so offsets and
		 * scale factors do not pile up from event to event.
		 */
		Matrix savedMatrix = new Matrix();
		PointF startPoint = new PointF();
		PointF midPoint = new PointF();
		float oldDistance = 1f;
		/**
		 * Uses scaleX for the width and scaleY for the height, matching the image area's own
		 * sizing; a tap recenters on this point.
		 */
		Point center = new Point(AppUtil.scaleX(width) / 2, AppUtil.scaleY(550)/2 );
		int pointerCount = 0;

		CropFrameView cropFrame = null;
		TextView row_string = null;

		/**
		 * Maps the frame's rectangle back into source pixels by undoing the matrix: source = (view
		 * - translation) / scale. The frame and the image view fill the same FrameLayout, so they
		 * share an origin. Only scale and translation are read, which are the only transforms
		 * onTouch applies.
		 */
		public Bitmap cropBitmap() {
			int x = cropFrame.getLeft();
			int y = cropFrame.getTop();
			int width = cropFrame.getWidth();
			int height = cropFrame.getHeight();
            
			float[] m = new float[9];
			matrix.getValues(m); // 実際の表示位置を取得

			float scaleX = m[Matrix.MSCALE_X];
			float scaleY = m[Matrix.MSCALE_Y];
			// Example: scale 0.48, translation (0,155), and a frame at (162,239) sized 156x144
			// give a source origin of (337.5,175) and a size of 325x300.
			float fX = x / scaleX - m[Matrix.MTRANS_X] / scaleX;
			float fY = y / scaleY - m[Matrix.MTRANS_Y] / scaleY;
			int iW = (int) (width / scaleX);
			int iH = (int) (height / scaleY);

			Bitmap source = ImageCropDialog2.bitmap;
			// An origin left of or above the image, or a collapsed size, yields null. A region
			// running past the right or bottom edge makes createBitmap throw, which also yields
			// null.
			if ((fX < 0) || (fY < 0) || (iW <= 0) || (iH <= 0))
				return null;
			
			Bitmap result = null;
			try{
			    result = Bitmap.createBitmap(source, (int) fX, (int) fY, iW,iH);
		        
			} catch(Exception e){
				return null;
			}
			return result;
		}

		CropLayout(Context context, ImageCropListener listener, Bitmap bitmap) {
			super(context);
			this.context = context;
			this.listener = listener;
			this.frameWidth = AppUtil.scaleX(480);
			this.frameHeight = AppUtil.scaleY(800);

			setOrientation(LinearLayout.VERTICAL);

			imageView = new ImageView(this.context);
			Bitmap source = ImageCropDialog2.bitmap;
			imageView.setImageBitmap(source);
			imageView.setOnTouchListener(this);
			imageView.setScaleType(ImageView.ScaleType.MATRIX);
			
			int boundHeight = AppUtil.scaleY(height);
			int boundWidth = AppUtil.scaleX(width);
			int srcHeight = source.getHeight();
			int srcWidth = source.getWidth();
			float scaleX = 0;
			// Compares aspect ratios by cross-multiplying. If the area is relatively wider than
			// the image, the image is fitted to the height and centred horizontally; otherwise it
			// is fitted to the width and centred vertically.
			if (boundWidth * srcHeight > srcWidth * boundHeight) {
				scaleX = (float) boundHeight / srcHeight;
				float finalWidth = source.getWidth() * boundHeight / srcHeight;
				float translateX = (boundWidth - finalWidth) / 2;
				matrix.preScale(scaleX, scaleX);
				matrix.postTranslate(translateX, 0);
				imageView.setImageMatrix(matrix);
			} else {
				scaleX = (float) boundWidth / srcWidth;
				// Example: with an area of 480x550 and a 1000x500 image, scale is 0.48, the
				// integer height is 500*480/1000 = 240, and the offset is (550 - 240) / 2 = 155.
				float finalHeight = source.getHeight() * boundWidth / srcWidth;
				float translateY = (boundHeight - finalHeight) / 2;
				matrix.preScale(scaleX, scaleX);
				matrix.postTranslate(0, translateY);
				imageView.setImageMatrix(matrix);
			}

			// The frame layer is added after the image view, so it draws on top and shares the
			// same top-left origin.
			FrameLayout imageLayout = new FrameLayout(this.context);
			imageLayout.addView(imageView, new LinearLayout.LayoutParams(
					AppUtil.scaleX(width), AppUtil.scaleY(height)));

			AbsoluteLayout cropLayout = new AbsoluteLayout(this.context);
			cropLayout
					.addView(
							cropFrame = new CropFrameView(this.context),
							new PositionLayoutParams(156, 144, 162, 239));

			imageLayout.addView(cropLayout, new LinearLayout.LayoutParams(
					AppUtil.scaleX(width), AppUtil.scaleY(height)));

			LinearLayout step = new LinearLayout(this.context);
			step.setOrientation(LinearLayout.HORIZONTAL);
		
			row_string = new TextView(this.context);
			row_string.setText((arrow_row+1) + AppUtil.getStringRes(R.string.row_string));
			row_string.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(20));
			step.addView(row_string);
			
  			Button prev_btn = new Button(this.context);
			prev_btn.setText(AppUtil.getStringRes(R.string.prev));
			prev_btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(20));
       		prev_btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {

				   arrow_row--;

					// Stepping back from the first row leaves the row at 0.
					if (arrow_row <= 0) {
						arrow_row = 0;
					}
					row_string.setText((arrow_row+1) + AppUtil.getStringRes(R.string.row_string));

				}
			});
			step.addView(prev_btn);
			
			Button next_btn = new Button(this.context);
			next_btn.setText(AppUtil.getStringRes(R.string.next));
			next_btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(20));
       		next_btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					arrow_row++;
					// Caps the row at TOTAL_COLUMNS - 1. If TOTAL_COLUMNS is 0 this sets the row to -1.
					if (arrow_row>=RemoconData.TOTAL_COLUMNS) {
	                     arrow_row=RemoconData.TOTAL_COLUMNS-1;
					}
					row_string.setText((arrow_row+1) + AppUtil.getStringRes(R.string.row_string));

					
				}
			});		
			step.addView(next_btn);
			
			Button add_btn = new Button(this.context);
			add_btn.setText(AppUtil.getStringRes(R.string.btn_add));
			add_btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(20));
			step.addView(add_btn);
			add_btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					// Only a successful crop reaches the listener. It is passed with the layout's
					// own Matrix instance, so later touches keep changing that object.
					Bitmap result = cropBitmap();
					if (result != null) {
						listener.onCropped(arrow_row, result, matrix);
						Toast.makeText(context, "Sucess", 10).show();
					} else {
						Toast.makeText(context, "Fail", 10).show();
					}
				}
			});
			step.setGravity(Gravity.CENTER);
			
			Button close_btn = new Button(this.context);
			close_btn.setText(AppUtil.getStringRes(R.string.close));
			close_btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(20));
			step.addView(close_btn);
			close_btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					// A null bitmap makes the dialog's wrapper dismiss.
					listener.onCropped(arrow_row, null, null);
				}
			});

			this.addView(imageLayout);
			this.addView(step, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, AppUtil.scaleY(100)));

		}

		/**
		 * Starts from the given image matrix and offers select / cancel
		 * buttons instead of the row controls.
		 */
		CropLayout(Context context, ImageCropListener listener, Bitmap bitmap,
				Matrix matrix) {
			super(context);
			this.context = context;
			this.listener = listener;
			this.frameWidth = AppUtil.scaleX(480);
			this.frameHeight = AppUtil.scaleY(800);

			setOrientation(LinearLayout.VERTICAL);
			imageView = new ImageView(this.context);
			Bitmap source = ImageCropDialog2.bitmap;
			imageView.setImageBitmap(source);
			imageView.setOnTouchListener(this);
			imageView.setScaleType(ImageView.ScaleType.MATRIX);

			int boundHeight = AppUtil.scaleY(height);
			int boundWidth = AppUtil.scaleX(width);

			int srcHeight = source.getHeight();
			int srcWidth = source.getWidth();
			float scaleX = 0;

			if (boundWidth * srcHeight > srcWidth * boundHeight) {
				scaleX = (float) boundHeight / srcHeight;
				float finalWidth = source.getWidth() * boundHeight / srcHeight;
				float translateX = (boundWidth - finalWidth) / 2;
				if (matrix == null) {
					this.matrix.preScale(scaleX, scaleX);
					this.matrix.postTranslate(translateX, 0);
				}

				// A given matrix's values are copied into this layout's matrix, so the image
				// reopens at the stored pan and zoom.
				this.matrix.set(matrix);
				imageView.setImageMatrix(this.matrix);
			} else {
				scaleX = (float) boundWidth / srcWidth;
				float finalHeight = source.getHeight() * boundWidth / srcWidth;
				float translateY = (boundHeight - finalHeight) / 2;
				if (matrix == null) {
					this.matrix.preScale(scaleX, scaleX);
					this.matrix.postTranslate(0, translateY);
				}

				this.matrix.set(matrix);
				imageView.setImageMatrix(this.matrix);
			}

			FrameLayout imageLayout = new FrameLayout(this.context);
			imageLayout.addView(imageView, new LinearLayout.LayoutParams(
					AppUtil.scaleX(width), AppUtil.scaleY(height)));

			AbsoluteLayout cropLayout = new AbsoluteLayout(this.context);
			cropLayout
					.addView(
							cropFrame = new CropFrameView(this.context),
							new PositionLayoutParams(156, 144, 162, 239));
			imageLayout.addView(cropLayout, new LinearLayout.LayoutParams(
					AppUtil.scaleX(width), AppUtil.scaleY(height)));

			LinearLayout step = new LinearLayout(this.context);
			step.setOrientation(LinearLayout.HORIZONTAL);
		

			
			Button select_btn = new Button(this.context);
			select_btn.setText(AppUtil.getStringRes(R.string.select));
			step.addView(select_btn);
			select_btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					// The crop goes straight to the listener even when null, and a null crop
					// closes the dialog through the wrapper.
					Bitmap result = cropBitmap();
					listener.onCropped(arrow_row, result, CropLayout.this.matrix);
				}
			});
			step.setGravity(Gravity.CENTER);
			
			Button cancel_btn = new Button(this.context);
			cancel_btn.setText(AppUtil.getStringRes(R.string.btn_cancel));
			step.addView(cancel_btn);
			cancel_btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					listener.onCropped(arrow_row, null, null);
				}
			});

			this.addView(imageLayout);
			this.addView(step, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, AppUtil.scaleY(100)));
   	    	}
      

		/**
		 * Moves touchMode through one gesture and applies the resulting matrix after every event.
		 * Returning true keeps the rest of the gesture's events coming to this listener.
		 */
		public boolean onTouch(View view, MotionEvent event) {
			MotionEventWrapper event_wrapper = MotionEventWrapper.create(event);
			ImageView imageView = (ImageView) view;
			
			switch (event_wrapper.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				// Snapshots the matrix and the start point that drags measure from.
				savedMatrix.set(matrix);
				startPoint.set(event_wrapper.getX(), event_wrapper.getY());
				float[] f = new float[9];
				matrix.getValues(f);


				float tx = event_wrapper.getX();
				float ty = event_wrapper.getY();
				break;
			case MotionEvent.ACTION_UP:
				// a tap without dragging moves the touched point to the center
				if (touchMode == 0)
					matrix.postTranslate(center.x - startPoint.x, center.y - startPoint.y);
				touchMode = 0;
				break;
			// A second finger starts zooming only if the fingers are more than 10 pixels apart.
			// The snapshot and the midpoint fix the zoom's base and pivot.
			case MotionEvent.ACTION_POINTER_DOWN:
				oldDistance = (float) spacing(event_wrapper); // 2点間の距離をとり
				if (oldDistance > 10f) { // できれば拡大縮小
					savedMatrix.set(matrix);
					setMidpoint(midPoint, event_wrapper); // 2点間のまんなかを取得して
					touchMode = 2;
				}
			   
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// Mode 3 matches no MOVE case, so after a finger lifts the remaining finger
				// neither pans nor zooms until the next gesture.
				touchMode = 3;
				break;
			case MotionEvent.ACTION_MOVE:
				switch (touchMode) {
				case 1:
				case 0:
					// Any movement turns a pending tap into a drag, which also prevents the
					// recentering on UP.
					touchMode = 1;
					matrix.set(savedMatrix);
					matrix.postTranslate(event_wrapper.getX() - startPoint.x,
							event_wrapper.getY() - startPoint.y);
					
					
					break;
				case 2:
					float newDistancemove = (float) spacing(event_wrapper);
					if (newDistancemove > 10f) {
						matrix.set(savedMatrix);
						// Example: fingers that started 100 px apart and are now 150 px apart
						// scale the snapshot by 1.5 about the starting midpoint. Distances of 10
						// px or less leave the matrix unchanged for that event.
						float scalemove = newDistancemove / oldDistance;
						matrix.postScale(scalemove, scalemove, midPoint.x,
								midPoint.y);
						
					}
				}
				break;
			}
			imageView.setImageMatrix(matrix);
			return true;
		}
	}
};
