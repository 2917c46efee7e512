/*
 * Lets the user pick a region of an image file and saves it as the new remote-control image.
 * onCreate decodes the file named by the "path" extra, caps its longer side at 2048 pixels and
 * hands it to BitmapCutView. That view fits the image into a 480x720 design area with baseMatrix
 * and lays a red crop frame over it, which touches move and resize through touchMatrix. The OK
 * button calls cropSelection, which inverts baseMatrix to find the frame in bitmap pixels and
 * renders it at maxWidth x maxHeight. The result listener writes that bitmap as PNG, returns its
 * path in the result intent and finishes. The activity owns sourceBitmap and workBitmap and frees
 * them in onDestroy.
 */
package com.lorvania.sremoconlite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

public class BitmapCutRemoconActivity extends Activity {

    /**
     * Set in onCreate to the most recently created instance of this activity.
     */
    public static BitmapCutRemoconActivity activeInstance = null;

    Context context = null;
    /**
     * The decoded image, with its longer side at most 2048 pixels; rotations are always rebuilt
     * from it.
     */
    private Bitmap sourceBitmap = null;
    /**
     * Either the same object as sourceBitmap or a rotated copy of it; every recycle site checks
     * for that sharing so one bitmap is not recycled twice.
     */
    private Bitmap workBitmap = null;

    private BitmapResultListener resultListener;

    /**
     * savedRotation keeps the accelerometer-rotation setting read at start; rotation counts
     * quarter turns applied to sourceBitmap and stays in 0..3.
     */
    int savedRotation = 0;
    int rotation = 0;

    /**
     * Bound the decode sample size and also fix the output size of cropSelection, so every saved
     * image is 960x1600.
     */
    int maxWidth = 960;
    int maxHeight = 1600;
    public int mode = 0;

    BitmapCutView cutView = null;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Decodes the image before building the view, because BitmapCutView reads sourceBitmap in its
     * constructor.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (AppUtil.isRotateType()) {
            savedRotation = android.provider.Settings.System.getInt(
                    getContentResolver(),
                    Settings.System.ACCELEROMETER_ROTATION, 0);
            if (savedRotation == 0) {
                android.provider.Settings.System.getInt(getContentResolver(),
                        android.provider.Settings.System.ACCELEROMETER_ROTATION,
                        1);
            }
            // While AppUtil.isRotateType() holds, the screen stays in reverse portrait for the
            // whole cropping session.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        }

        // The launching intent must carry extras with a "path" string naming an image file.
        Bundle ext = this.getIntent().getExtras();
        String sPath = ext.getString("path");
        if (sPath != null) {
            try {
                // Source 이미지 읽기
                BitmapFactory.Options options = new BitmapFactory.Options();
                this.maxWidth = 960;
                this.maxHeight = 1600;

                // AppUtil.calcSampleCountX picks the decode sample size against the 960x1600
                // bounds, so large files are decoded at reduced size.
                options.inSampleSize = AppUtil.calcSampleCountX(sPath,
                        maxWidth, maxHeight);
                Bitmap bitmap = BitmapFactory.decodeFile(sPath, options);
                double w = (double) bitmap.getWidth();
                double h = (double) bitmap.getHeight();

                // 이미지 사이즈가 작은 경우 아래로 내려감
                if (bitmap.getWidth() >= 2048 || bitmap.getHeight() >= 2048) {
                    // Divides both sides by the same ratio so the longer side becomes 2048: a
                    // 3000x2000 decode gives ratio 3000/2048 and a 2048x1365 bitmap. A side of
                    // exactly 2048 also enters here with ratio 1.0, producing a same-size copy.
                    double ratio1 = 1.0;
                    if (w > h) {
                        ratio1 = w / 2048.0;

                    } else {
                        ratio1 = h / 2048.0;
                    }

                    int ww = (int) ((double) bitmap.getWidth() / ratio1);
                    int hh = (int) ((double) bitmap.getHeight() / ratio1);
                    try {
                        sourceBitmap = Bitmap.createScaledBitmap(bitmap, ww, hh,
                                true);
                        // The unscaled decode is freed only after the scaled copy exists.
                        bitmap.recycle();

                    } catch (Exception e) {
                        e.printStackTrace();
                        onDestroy();
                    }

                } else {
                    sourceBitmap = bitmap;
                }

            } catch (Exception e) {
                e.printStackTrace();
                onDestroy();
                finish();
                return;
            }
        }

        context = this;
        BitmapCutRemoconActivity.activeInstance = this;

        // Receives the cropped bitmap from cropSelection, or null from the exit button. A bitmap
        // is compressed to PNG, written to the remocon image path, and its path is returned with
        // RESULT_OK only if the write succeeded. If compression yields null, no result is set
        // before finishing. Every call ends the activity.
        this.resultListener = new BitmapResultListener() {

            @Override
            public void onBitmapResult(Bitmap b) {
                if (b != null) {
                    Intent data = new Intent();
                    byte[] bb = AppUtil.compressBitmap(b,
                            Bitmap.CompressFormat.PNG, 100);
                    // The listener takes ownership of b and recycles it, so callers must not touch
                    // it afterward.
                    b.recycle();
                    if (bb != null) {
                        String path = MyRemocon
                                .getRemoconPath("RemoconImage.png");
                        boolean result = MyRemocon.writeBytes(path, bb);
                        data.putExtra("path", path);
                        setResult(result ? Activity.RESULT_OK
                                : Activity.RESULT_CANCELED, data);
                    }

                } else {
                    Intent data = new Intent();
                    setResult(Activity.RESULT_CANCELED, data);
                }
                finish();
            }
        };

        AbsoluteLayout root = new AbsoluteLayout(context);
        // The root is laid out on a 480x800 design grid; PositionLayoutParams takes unscaled
        // values here, while inner sizes go through AppUtil.scaleX/scaleY.
        PositionLayoutParams p = new PositionLayoutParams(
                480, 800, 0, 0);
        // BitmapCutView reads this.sourceBitmap, so the decode above must have finished first.
        cutView = new BitmapCutView(this, resultListener, this.sourceBitmap);
        root.addView(cutView, p);

        setContentView(root);
    }

    @Override
    protected void onDestroy() {
        if (savedRotation == 0 && AppUtil.isRotateType()) {
            android.provider.Settings.System.getInt(getContentResolver(),
                    android.provider.Settings.System.ACCELEROMETER_ROTATION, 0);
        }
        // When workBitmap is the same bitmap as sourceBitmap, it is cleared first so that object
        // is recycled only once, through sourceBitmap.
        if (sourceBitmap != null) {
            if (sourceBitmap.equals(workBitmap)) {
                workBitmap = null;
            }

            if (sourceBitmap != null) {
                sourceBitmap.recycle();
                sourceBitmap = null;
            }

            if (workBitmap != null) {
                workBitmap.recycle();
                workBitmap = null;
            }

        } else {
            if (workBitmap != null) {
                workBitmap.recycle();
                workBitmap = null;
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Holds a FrameLayout with two stacked ImageViews, the image drawn through baseMatrix and the
     * crop frame drawn through touchMatrix, plus a top row of five buttons. It also listens to
     * touches on the frame view and performs the crop.
     */
    private class BitmapCutView extends AbsoluteLayout implements
            View.OnTouchListener {

        private Paint paint = null;
        private int pendingFlags = 0;
        private ImageView bitmapView = null;
        /**
         * Maps workBitmap pixels to view pixels of the image area; rotation rebuilds it and
         * cropSelection inverts it.
         */
        Matrix baseMatrix = new Matrix();
        private ImageView cropView = null;
        private Context context = null;
        private int scaledWidth = 0;
        private int scaledHeight = 0;
        private BitmapResultListener resultListener;

        /**
         * Design units passed through AppUtil.scaleX/scaleY: a 480x720 image area placed at y=80
         * under the 80-high button row, and a 200x400 starting crop frame.
         */
        final int baseWidth = 480;
        final int baseHeight = 720;
        final int cropWidth = 200;
        final int cropHeight = 400;

        /**
         * Each button's id is its array index and selects its case in the click switch: 0 and 1
         * rotate, 2 crops, 3 cancels, 4 is a disabled text label.
         */
        Button[] buttons = new Button[5];

        BitmapCutView(Context context, BitmapResultListener l, Bitmap source) {
            super(context);

            this.context = context;
            this.resultListener = l;

            this.scaledWidth = AppUtil.scaleX(baseWidth);
            this.scaledHeight = AppUtil.scaleY(baseHeight);

            this.setBackgroundColor(0xFF646464);

            // Bitmap View 설정..
            bitmapView = new ImageView(this.context);
            // The work bitmap starts as the source itself, not a copy.
            workBitmap = sourceBitmap;
            bitmapView.setImageBitmap(workBitmap);
            bitmapView.setScaleType(ImageView.ScaleType.MATRIX);

            // Compares aspect ratios by cross-multiplying: true when the bitmap is relatively
            // wider than the area, so width is fitted and the image centered vertically. At scale
            // 1, a 2048x1365 bitmap gives 2048*720 > 1365*480, scale 480/2048, hh = 319 by integer
            // division and ty = (720-319)/2 = 200.5.
            boolean whRatio = (workBitmap.getWidth() * scaledHeight) > (workBitmap
                    .getHeight() * scaledWidth);
            float ww = 1;
            float hh = 1;
            float tx = 0;
            float ty = 0;
            float scaleFactor = 1;

            if (whRatio) {
                ww = scaledWidth;
                hh = workBitmap.getHeight() * scaledWidth / workBitmap.getWidth();
                scaleFactor = (float) scaledWidth / workBitmap.getWidth();
                ty = (scaledHeight - hh) / 2;

            } else {
                ww = workBitmap.getWidth() * scaledHeight
                        / workBitmap.getHeight();
                hh = scaledHeight;
                scaleFactor = (float) scaledHeight / workBitmap.getHeight();
                tx = (scaledWidth - ww) / 2;

            }

            // Bitmap이 가운데 배치
            baseMatrix.preScale(scaleFactor, scaleFactor);
            baseMatrix.postTranslate(tx, ty);
            bitmapView.setImageMatrix(baseMatrix);

            FrameLayout bflayout = new FrameLayout(this.context);
            PositionLayoutParams bp = new PositionLayoutParams(
                    baseWidth, baseHeight, 0, 80);
            bflayout.addView(bitmapView, new LinearLayout.LayoutParams(
                    AppUtil.scaleX(baseWidth), AppUtil.scaleY(baseHeight)));
            this.addView(bflayout, bp);

            // 자를 부분 표시 설정
            AbsoluteLayout abslayout = new AbsoluteLayout(this.context);

            // The frame image is created once at its design size; any later resize happens only
            // through the scale in touchMatrix, so its on-screen size is this bitmap size times
            // MSCALE.
            Bitmap cropBitmap = AppUtil.createBorderedBitmap(
                    AppUtil.scaleX(cropWidth), AppUtil.scaleY(cropHeight),
                    2, Color.RED, 32);
            cropView = new ImageView(this.context);
            cropView.setImageBitmap(cropBitmap);
            cropView.setOnTouchListener(this);
            cropView.setScaleType(ImageView.ScaleType.MATRIX);

            // touchMatrix is a field declared below; instance initializers run before this
            // constructor body, so it already exists. It starts as a pure translation that centers
            // the frame, e.g. (480-200)/2 = 140 and (720-400)/2 = 160 at scale 1.
            touchMatrix.preScale(1, 1);
            float dx = (this.scaledWidth - AppUtil.scaleX(200)) / 2;
            float dy = (this.scaledHeight - AppUtil.scaleY(400)) / 2;
            touchMatrix.postTranslate(dx, dy);
            cropView.setImageMatrix(touchMatrix);

            // Added after bitmapView, so it draws on top and receives touches first; it spans the
            // whole image area, so any touch there reaches onTouch.
            bflayout.addView(cropView, new LinearLayout.LayoutParams(
                    AppUtil.scaleX(baseWidth), AppUtil.scaleY(baseHeight)));

            int x = 50;
            int y = 50;
            // 버튼 설정
            Point[] pp = new Point[] { new Point(200, 0),
                    new Point(270, 0),
                    new Point(340, 0),
                    new Point(410, 0), new Point(0, 0) };

            Point[] pp_size = new Point[] { new Point(x, y), new Point(x, y),
                    new Point(x, y), new Point(x, y), new Point(x * 4, 80) };

            String[] texts = new String[] { "", "", "", "",
                    AppUtil.getStringRes(R.string.cur_remocon_image) };

            int[] icons = new int[] { R.drawable.rotation_right,
                    R.drawable.rotation_left, R.drawable.btn_ok,
                    R.drawable.btn_exit_n, R.drawable.btn_trans_noselector_n, };

            for (int i = 0; i < buttons.length; i++) {
                buttons[i] = new Button(this.context);
                buttons[i].setBackgroundColor(0xFF646464);
                buttons[i].setTextColor(0xFFEEEEEE);
                buttons[i].setText(texts[i]);
                buttons[i].setId(i);
                buttons[i].setGravity(Gravity.CENTER);
                buttons[i].setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        AppUtil.scaleY(20));
                // Each icon button gets four state images drawn from its icon by
                // AppUtil.drawLabeledBitmap with different offset arguments; the pressed and
                // selected images use the same arguments.
                if (i != 4) {
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                            icons[i]);
                    Bitmap unpressed = AppUtil.drawLabeledBitmap(bitmap,
                            78, 72, 0,
                            0, 0, "", Color.BLACK, 0);
                    Bitmap clicked = AppUtil.drawLabeledBitmap(bitmap,
                            78, 72, 4,
                            4, 0, "", Color.BLACK, 0);
                    Bitmap hovered = AppUtil.drawLabeledBitmap(bitmap,
                            78, 72, 2,
                            2, 0, "", Color.BLACK, 0);
                    Bitmap selected = AppUtil.drawLabeledBitmap(bitmap,
                            78, 72, 4,
                            4, 0, "", Color.BLACK, 0);
                    // The decoded icon is freed once the four state images have been drawn from
                    // it.
                    bitmap.recycle();

                    BitmapDrawable nd = new BitmapDrawable(unpressed);
                    BitmapDrawable pd = new BitmapDrawable(clicked);
                    BitmapDrawable hd = new BitmapDrawable(hovered);
                    BitmapDrawable sd = new BitmapDrawable(selected);

                    // A StateListDrawable uses the first state that matches, so the empty default
                    // state has to be added last.
                    StateListDrawable sld = new StateListDrawable();
                    sld.addState(new int[] { android.R.attr.state_pressed }, pd);
                    sld.addState(new int[] { android.R.attr.state_focused }, hd);
                    sld.addState(new int[] { android.R.attr.state_selected }, sd);
                    sld.addState(new int[] {}, nd);
                    buttons[i].setBackgroundDrawable(sld);
                }

                // The label button only shows text and takes no clicks.
                if (i == 4)
                    buttons[i].setEnabled(false);

                buttons[i].setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        switch (view.getId()) {
                        case 0: {
                            // Adds a quarter turn, giving 0, 90, 180 or 270 degrees. The rotation
                            // is always rebuilt from sourceBitmap, so repeated turns never
                            // resample an already rotated copy. The previous copy is freed unless
                            // it is the source itself, which createBitmap can return for a
                            // 0-degree turn.
                            rotation = (rotation + 1) % 4;
                            int d = rotation * 90;
                            if (workBitmap != null
                                    && !workBitmap.equals(sourceBitmap)) {
                                workBitmap.recycle();
                                workBitmap = null;
                            }
                            workBitmap = rotateBitmap(sourceBitmap, d);
                            bitmapView.setImageBitmap(workBitmap);

                            // Refits the rotated bitmap the same way as the constructor and resets
                            // baseMatrix, so cropSelection maps against the new bitmap. A
                            // 2048x1365 source turned 90 degrees becomes 1365x2048; since 1365*720
                            // is not greater than 2048*480, the height is fitted and x =
                            // (480-479)/2 = 0.5. The crop frame is not moved.
                            int hh = AppUtil.scaleY(baseHeight);
                            int ww = AppUtil.scaleX(baseWidth);
                            float x = 0;
                            float y = 0;
                            float scaleFactor = 1;
                            if ((workBitmap.getWidth() * hh) > (workBitmap
                                    .getHeight() * ww)) {
                                float h = workBitmap.getHeight() * ww
                                        / workBitmap.getWidth();
                                scaleFactor = (float) ww / workBitmap.getWidth();
                                y = (hh - h) / 2;

                            } else {
                                float w = workBitmap.getWidth() * hh
                                        / workBitmap.getHeight();
                                scaleFactor = (float) hh / workBitmap.getHeight();
                                x = (ww - w) / 2;
                            }

                            baseMatrix.reset();
                            baseMatrix.preScale(scaleFactor, scaleFactor);
                            baseMatrix.postTranslate(x, y);
                            bitmapView.setImageMatrix(baseMatrix);
                            break;
                        }
                        case 1: {
                            // Adding 3 modulo 4 removes a quarter turn without going negative:
                            // rotation 0 becomes 3, i.e. 270 degrees.
                            rotation = (rotation + 3) % 4;
                            int d = rotation * 90;
                            if (workBitmap != null
                                    && !workBitmap.equals(sourceBitmap)) {
                                workBitmap.recycle();
                                workBitmap = null;
                            }
                            workBitmap = rotateBitmap(sourceBitmap, d);
                            bitmapView.setImageBitmap(workBitmap);

                            int hh = AppUtil.scaleY(baseHeight);
                            int ww = AppUtil.scaleX(baseWidth);
                            float x = 0;
                            float y = 0;
                            float scaleFactor = 1;
                            if ((workBitmap.getWidth() * hh) > (workBitmap
                                    .getHeight() * ww)) {
                                float h = workBitmap.getHeight() * ww
                                        / workBitmap.getWidth();
                                scaleFactor = (float) ww / workBitmap.getWidth();
                                y = (hh - h) / 2;

                            } else {
                                float w = workBitmap.getWidth() * hh
                                        / workBitmap.getHeight();
                                scaleFactor = (float) hh / workBitmap.getHeight();
                                x = (ww - w) / 2;
                            }

                            baseMatrix.reset();
                            baseMatrix.preScale(scaleFactor, scaleFactor);
                            baseMatrix.postTranslate(x, y);
                            bitmapView.setImageMatrix(baseMatrix);
                            break;
                        }
                        case 2: {
                            // On success the listener saves the image and finishes the activity;
                            // on failure only a toast is shown and cropping can continue.
                            Bitmap bitmap = BitmapCutView.this.cropSelection();
                            if (bitmap != null) {
                                resultListener.onBitmapResult(bitmap);
                            }
                            Toast.makeText(context, bitmap != null ? "Sucess"
                                    : "Fail", 1).show();
                            break;
                        }
                        case 3:
                            // A null result makes the listener return RESULT_CANCELED and finish.
                            resultListener.onBitmapResult(null);
                            break;

                        default:
                            break;
                        }

                    }

                });

                // PositionLayoutParams takes width, height, x and y in design units, as for the
                // root layout.
                this.addView(buttons[i], new PositionLayoutParams(pp_size[i].x, pp_size[i].y, pp[i].x, pp[i].y));
            }
        };

        /**
         * touchMatrix places the frame in view pixels. savedMatrix is a snapshot taken when a
         * gesture starts; each move rebuilds touchMatrix from that snapshot plus the total change,
         * so per-event errors do not accumulate.
         */
        Matrix touchMatrix = new Matrix();
        Matrix savedMatrix = new Matrix();

        // Touch states
        static final int NONE = 0;
        static final int DRAG = 1;
        static final int ZOOM = 2;
        // Set when a second finger is lifted; no drag or zoom until the next touch
        static final int PINCH_END = 3;
        /**
         * Stays NONE until a one-finger move passes the threshold or a second finger starts a
         * zoom.
         */
        int mode = NONE;

        // Edge of the crop frame hit by the touch
        static final int FDRAG_NONE = 0;
        static final int FDRAG_T = 1;
        static final int FDRAG_B = 2;
        static final int FDRAG_L = 3;
        static final int FDRAG_R = 4;
        /**
         * Set on ACTION_DOWN by hitTestRegion and cleared on ACTION_UP; selects how a DRAG changes
         * the frame.
         */
        int fhit = 0;

        PointF downPoint = new PointF();
        PointF midPoint = new PointF();
        float oldDist = 1f;

        /**
         * Reads only translation and scale from m, so it assumes the frame matrix has no rotation
         * or skew. It builds a band 20 design units to each side of each frame edge and tests them
         * in top, bottom, left, right order, so at a corner top or bottom wins. At scale 1 with
         * the frame at (140,160) and size 200x400, the top band spans x 120..360 and y 140..180,
         * so (150,170) gives FDRAG_T and (130,300) gives FDRAG_L.
         */
        private int hitTestRegion(float x, float y, Matrix m, ImageView imageView) {
            int pdx = AppUtil.scaleX(20);
            int pdy = AppUtil.scaleY(20);

            float[] mValues = new float[9];
            m.getValues(mValues);
            float xPos = mValues[Matrix.MTRANS_X];
            float yPos = mValues[Matrix.MTRANS_Y];
            float mWidth = mValues[Matrix.MSCALE_X] * AppUtil.scaleX(cropWidth);
            float mHeight = mValues[Matrix.MSCALE_Y] * AppUtil.scaleY(cropHeight);
            Log.i("Log value", "\nImage Details: (" + x + "," + y + ")  xPos: "
                    + xPos + " yPos: " + yPos + " width: " + mWidth
                    + " height: " + mHeight);

            RectF t = new RectF(xPos - pdx, yPos - pdy, xPos + mWidth + pdx,
                    yPos + pdy);
            RectF b = new RectF(xPos - pdx, yPos + mHeight - pdy, xPos + mWidth
                    + pdx, yPos + mHeight + pdy);
            RectF l = new RectF(xPos - pdx, yPos - pdy, xPos + pdx, yPos
                    + mHeight + pdy);
            RectF r = new RectF(xPos + mWidth - pdx, yPos - pdy, xPos + mWidth
                    + pdx, yPos + mHeight + pdy);

            if (t.contains(x, y)) {
                return FDRAG_T;
            } else if (b.contains(x, y)) {
                return FDRAG_B;
            } else if (l.contains(x, y)) {
                return FDRAG_L;
            } else if (r.contains(x, y)) {
                return FDRAG_R;
            }

            return FDRAG_NONE;
        }

        /**
         * Uses only the first two pointers, so it needs at least two fingers down.
         */
        private void computeMidpoint(PointF point, MotionEventWrapper event) {
            float x = event.getXForPointer(0) + event.getXForPointer(1);
            float y = event.getYForPointer(0) + event.getYForPointer(1);
            point.set(x / 2, y / 2);
        }

        private double computeSpacing(MotionEventWrapper event) {
            float x = event.getXForPointer(0) - event.getXForPointer(1);
            float y = event.getYForPointer(0) - event.getYForPointer(1);
            return Math.sqrt(x * x + y * y);
        }

        /**
         * Center of the image area in view pixels; a tap without movement shifts the frame by the
         * offset from the tap point to this center.
         */
        Point centerPoint = new Point(AppUtil.scaleX(baseWidth)
                / 2, AppUtil.scaleY(baseHeight)
                / 2);

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            float x = 0, y = 0;

            MotionEventWrapper wapper = MotionEventWrapper.create(event);
            ImageView cropView = (ImageView) view;

            // Handle touch events here...
            switch (wapper.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Snapshots the matrix and down point, hit-tests the frame edges, and records the
                // frame's current corners in sx, sy, ex, ey for use as scale pivots. The x and y
                // computed here are only logged.
                savedMatrix.set(touchMatrix);
                downPoint.set(wapper.getX(), wapper.getY());
                float m[] = new float[9];
                touchMatrix.getValues(m);
                x = (wapper.getX() / m[Matrix.MSCALE_X])
                        - (m[Matrix.MTRANS_X] / m[Matrix.MSCALE_X]);
                y = (wapper.getY() / m[Matrix.MSCALE_Y])
                        - (m[Matrix.MTRANS_Y] / m[Matrix.MSCALE_Y]);
                Log.d("BitmapCutView", "mode=NONE  x=" + x + " y=" + y);
                fhit = hitTestRegion(wapper.getX(), wapper.getY(), touchMatrix,
                        this.cropView);

                sx = m[Matrix.MTRANS_X];
                sy = m[Matrix.MTRANS_Y];
                ex = m[Matrix.MTRANS_X] + AppUtil.scaleX(cropWidth)
                        * m[Matrix.MSCALE_X];
                ey = m[Matrix.MTRANS_Y] + AppUtil.scaleY(cropHeight)
                        * m[Matrix.MSCALE_Y];

                break;
            case MotionEvent.ACTION_UP:
                // Only a touch that never became a drag or zoom counts as a tap; after a pinch the
                // mode is PINCH_END, so lifting the last finger does not move the frame.
                if (mode == NONE) {
                    touchMatrix.postTranslate(centerPoint.x - downPoint.x,
                            centerPoint.y - downPoint.y);
                }
                mode = NONE;
                fhit = 0;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Ends the zoom; no drag or zoom resumes until the next ACTION_DOWN.
                mode = PINCH_END;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Zoom starts only when the fingers are more than 10 pixels apart, which keeps the
                // later newDist / oldDist divisor away from zero.
                oldDist = (float) computeSpacing(wapper);
                if (oldDist > 10f) {
                    savedMatrix.set(touchMatrix);
                    computeMidpoint(midPoint, wapper);
                    mode = ZOOM;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == NONE) {
                    float dx = downPoint.x - wapper.getX();
                    float dy = downPoint.y - wapper.getY();
                    // The squared distances go through AppUtil.unscaleX/unscaleY before the
                    // 10-unit threshold is checked, so the threshold is in converted units, not
                    // raw pixels.
                    float dist = (float) Math.sqrt((float) AppUtil.unscaleX((int) (dx * dx))
                            + AppUtil.unscaleY((int) (dy * dy)));
                    if (dist >= 10) {
                        mode = DRAG;
                    }
                }
                if (mode == DRAG) {
                    touchMatrix.set(savedMatrix);
                    // Without an edge hit the whole frame moves by the total finger displacement.
                    // An edge drag scales by the ratio of current to down coordinates around the
                    // opposite corner: a top drag pivots on (ex,ey), so with the bottom at 560 and
                    // the top at 160, moving from y=170 to y=85 doubles the height and puts the
                    // top at 560-400*2 = -240. A right drag pivots on the left edge: from x=340 to
                    // 425 the width grows by 1.25, 200 to 250.
                    switch (fhit) {
                    case FDRAG_NONE: {
                        float dx = wapper.getX() - downPoint.x;
                        float dy = wapper.getY() - downPoint.y;
                        touchMatrix.postTranslate(dx, dy);
                        break;
                    }
                    case FDRAG_T:
                        float dy = downPoint.y / wapper.getY();
                        touchMatrix.postScale(1, dy, ex, ey);
                        break;
                    case FDRAG_L:
                        float dx = downPoint.x / wapper.getX();
                        touchMatrix.postScale(dx, 1, ex, sy);
                        break;
                    case FDRAG_R:
                        dx = wapper.getX() / downPoint.x;
                        touchMatrix.postScale(dx, 1, sx, sy);
                        break;
                    case FDRAG_B:
                        dy = wapper.getY() / downPoint.y;
                        touchMatrix.postScale(1, dy, sx, sy);
                        break;
                    default:
                        break;
                    }

                } else if (mode == ZOOM) {
                    // Uniform scale about the midpoint saved when the second finger went down;
                    // going from 100 to 150 pixels apart scales the saved frame by 1.5.
                    float newDist = (float) computeSpacing(wapper);
                    if (newDist > 10f) {
                        touchMatrix.set(savedMatrix);
                        float scale = newDist / oldDist;
                        touchMatrix.postScale(scale, scale, midPoint.x,
                                midPoint.y);
                    }
                }
                break;
            }

            // The matrix is reapplied after every event, and returning true keeps the rest of the
            // gesture coming to this listener.
            cropView.setImageMatrix(touchMatrix);

            return true; // indicate event was handled
        }

        /**
         * Rotates with bilinear filtering; a positive angle turns clockwise on screen. For a
         * 0-degree angle the returned bitmap can be the source object itself.
         */
        public Bitmap rotateBitmap(Bitmap source, float angle) {
            Matrix matrix = new Matrix();
            matrix.postRotate(angle);
            Bitmap b = Bitmap.createBitmap(source, 0, 0, source.getWidth(),
                    source.getHeight(), matrix, true);
            return b;
        }

        /**
         * Frame corners in view pixels captured at ACTION_DOWN: start (left, top) and end (right,
         * bottom).
         */
        float sx = 0;
        float sy = 0;
        float ex = 0;
        float ey = 0;

        /**
         * Crops the region under the selection frame from the work bitmap.
         * 
         * @return Cropped portion scaled to maxWidth x maxHeight, or null
         */
        public Bitmap cropSelection() {

            // Get image matrix values and place them in an array
            float[] f = new float[9];
            touchMatrix.getValues(f);

            // Selection frame bounds in view coordinates
            float nsx = f[Matrix.MTRANS_X];
            float nsy = f[Matrix.MTRANS_Y];
            float nex = f[Matrix.MTRANS_X]
                    + AppUtil.scaleX(cropWidth) * f[Matrix.MSCALE_X];
            float ney = f[Matrix.MTRANS_Y]
                    + AppUtil.scaleY(cropHeight) * f[Matrix.MSCALE_Y];
            float nw = AppUtil.scaleX(cropWidth);
            float nh = AppUtil.scaleY(cropHeight);

            // Inverts baseMatrix by subtracting its translation and dividing by its scale, turning
            // view pixels into workBitmap pixels. With scale 0.25 and translation (0,110), the
            // frame (140,160)-(340,560) maps to (560,200)-(1360,1800), an 800x1600 region.
            baseMatrix.getValues(f);

            nsx = nsx / f[Matrix.MSCALE_X] - f[Matrix.MTRANS_X]
                    / f[Matrix.MSCALE_X];
            nsy = nsy / f[Matrix.MSCALE_Y] - f[Matrix.MTRANS_Y]
                    / f[Matrix.MSCALE_Y];
            nex = nex / f[Matrix.MSCALE_X] - f[Matrix.MTRANS_X]
                    / f[Matrix.MSCALE_X];
            ney = ney / f[Matrix.MSCALE_Y] - f[Matrix.MTRANS_Y]
                    / f[Matrix.MSCALE_Y];

            float cropStartX = nsx;
            float cropStartY = nsy;

            int width = (int) Math.abs(nex - nsx);
            int height = (int) Math.abs(ney - nsy);
            // The unclamped frame size fixes the scale from bitmap pixels to output pixels, so
            // parts of the frame outside the image keep their place in the output.
            int frameWidth = width;
            int frameHeight = height;

            // A new ARGB_8888 bitmap starts fully transparent, so areas the frame covers outside
            // the image stay transparent.
            Bitmap newBitmap = Bitmap.createBitmap(maxWidth, maxHeight,
                    Bitmap.Config.ARGB_8888);

            // Clamp the end point to the work bitmap
            if (nex > workBitmap.getWidth()) {
                nex = workBitmap.getWidth();
            }
            if (ney > workBitmap.getHeight()) {
                ney = workBitmap.getHeight();
            }
            int gap = 0;
            int dgap = 0;
            // A frame starting left of or above the image starts its crop at 0, and the overhang
            // is kept in gap or dgap. If the top in the example above sits at bitmap y = -200,
            // dgap is 200 and the image is drawn 200 output rows down.
            if (nsx < 0) {
                gap = (int) Math.abs(nsx);
                cropStartX = 0;
            } else {
                cropStartX = (int) cropStartX;
            }
            width = (int) (nex - cropStartX);

            if (nsy < 0) {
                dgap = (int) Math.abs(nsy);
                cropStartY = 0;
            }
            height = (int) (ney - cropStartY);

            // Null when the frame does not overlap the image at all.
            if (width <= 0 || height <= 0) {
                return null;
            }

            try {
                // When a rotated copy is in use, the source is freed here, so this must be the
                // last use of sourceBitmap; the OK handler then finishes the activity. Any
                // exception, such as a crop rectangle that does not fit inside workBitmap, makes
                // this method return null.
                if (!workBitmap.equals(sourceBitmap)) {
                    if (sourceBitmap != null) {
                        sourceBitmap.recycle();
                        sourceBitmap = null;
                    }
                }

                Bitmap nb = Bitmap.createBitmap(workBitmap,
                        (int) cropStartX, (int) cropStartY, width, height);
                // Scaled so the whole frame maps to the full output size whatever the frame
                // aspect, so the crop is stretched rather than letterboxed.
                Bitmap nb2 = Bitmap.createScaledBitmap(nb, width * maxWidth / frameWidth,
                        height * maxHeight / frameHeight, false);

                if (nb != null) {
                    nb.recycle();
                }

                Canvas canvas = new Canvas(newBitmap);
                canvas.drawARGB(0, 255, 255, 255);
                // Offsets use the same scale as the crop, so an 800x1600 frame with dgap 200
                // places the image 200 of 1600 output rows down.
                canvas.drawBitmap(nb2, gap * maxWidth / frameWidth,
                        dgap * maxHeight / frameHeight, new Paint());
                if (nb2 != null) {
                    nb2.recycle();
                }
            } catch (Exception ex) {
                return null;
            }

            // Create a new Bitmap based on the cropped rectangle
            return newBitmap;

        }
    }
}
