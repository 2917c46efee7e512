/*
 * Describes a rectangular key area by its center and size and tests points against it. It can also
 * draw a generated bitmap of that size, or cut the matching area from a larger bitmap and encode
 * it as PNG. Left and top are center minus half the size, truncated to int for cropping.
 */
package com.lorvania.sremoconlite;

import android.graphics.Bitmap;
import android.graphics.RectF;

public class KeyRegion {
    final int TYPE_FIRST = 0;
    final int TYPE_SECOND = 1;
    int typeCode;

    float centerX;
    float centerY;
    float width;
    float height;

    public void setBounds(float cx, float cy, float w, float h) {
        this.centerX = cx;
        this.centerY = cy;
        this.width = w;
        this.height = h;
    }

    /**
     * RectF.contains counts the left and top edges as inside but not the right and bottom, and an
     * empty rectangle contains nothing.
     */
    boolean contains2( float x, float y) {
        RectF rect = new RectF(this.centerX - this.width / 2.0f, this.centerY - this.height / 2.0f, this.centerX + this.width / 2.0f, this.centerY + this.height / 2.0f);
        return rect.contains(x, y);
    }

    /**
     * Type 0 yields a bitmap with a 2-pixel border and type 1 a solid one, both passing 64 to
     * AppUtil; any other type returns null.
     */
    Bitmap renderBitmap(int color) {
        Bitmap b = null;
        int i = this.typeCode;
        if (i == 0) {
            b = AppUtil.createBorderedBitmap((int) this.width, (int) this.height, 2, color, 64);
        } else if (i == 1) {
            b = AppUtil.createColorBitmap((int) this.width, (int) this.height, color, 64);
        }
        return b;
    }

    public int getCenterX() {
        return (int) this.centerX;
    }

    public int getCenterY() {
        return (int) this.centerY;
    }

    public int getHeight() {
        return (int) this.height;
    }

    /**
     * Cuts the area at getLeft and getTop with the truncated size, scales it to width by height,
     * and encodes it as PNG at quality 100. If the cut throws, for example when the area extends
     * past source, it returns null. Both intermediate bitmaps are recycled after encoding.
     */
    public byte[] cropToPng(int width, int height, Bitmap source) {
        Bitmap cropped = null;
        try {
            cropped = Bitmap.createBitmap(source, getLeft(), getTop(), (int) this.width, (int) this.height);
        } catch (Exception e) {
            return null;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(cropped, width, height, true);
        byte[] result = AppUtil.compressBitmap(scaled, Bitmap.CompressFormat.PNG, 100);
        if (cropped != null) {
            cropped.recycle();
        }
        if (scaled != null) {
            scaled.recycle();
        }
        return result;
    }

    public int getWidth() {
        return (int) this.width;
    }

    /**
     * Truncates toward zero: center 10.5 with width 3 gives 9.
     */
    public int getLeft() {
        return (int) (this.centerX - (this.width / 2.0f));
    }

    public int getTop() {
        return (int) (this.centerY - (this.height / 2.0f));
    }

    KeyRegion(int type, float cx, float cy, float w, float h) {
        this.typeCode = type;
        this.centerX = cx;
        this.centerY = cy;
        this.width = w;
        this.height = h;
    }
}
