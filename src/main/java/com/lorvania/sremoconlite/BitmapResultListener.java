/*
 * Callback interface through which a Bitmap result is handed to its implementer.
 */
package com.lorvania.sremoconlite;

import android.graphics.Bitmap;

public interface BitmapResultListener {
    public void onBitmapResult(Bitmap bitmap);
}
