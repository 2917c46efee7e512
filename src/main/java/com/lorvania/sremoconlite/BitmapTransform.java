/*
 * Declares a callback taking a pass number, bitmap and matrix, returning a boolean.
 */
package com.lorvania.sremoconlite;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public interface BitmapTransform {
	public boolean transform(int pass, Bitmap bitmap, Matrix matrix);
}
