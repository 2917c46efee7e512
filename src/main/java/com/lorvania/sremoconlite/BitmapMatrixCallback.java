/*
 * Declares a single callback method that receives a bitmap together with a matrix.
 */
package com.lorvania.sremoconlite;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public interface BitmapMatrixCallback {
	public void transformBitmap(Bitmap bitmap, Matrix matrix);
}
