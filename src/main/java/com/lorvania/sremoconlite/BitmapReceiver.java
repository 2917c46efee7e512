/*
 * Callback that receives a Bitmap once it has been loaded.
 */
package com.lorvania.sremoconlite;

import android.graphics.Bitmap;

public interface BitmapReceiver {
    public void onBitmapLoaded(Bitmap bitmap);
}
