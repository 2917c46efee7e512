/*
 * Absolute-layout parameters whose width, height and position pass through AppUtil.scaleX or
 * scaleY before use.
 */
package com.lorvania.sremoconlite;

import android.widget.AbsoluteLayout;

public class  PositionLayoutParams extends AbsoluteLayout.LayoutParams  {

    public PositionLayoutParams(int width, int height, int x,int y)
    {
        super(AppUtil.scaleX(width), AppUtil.scaleY(height), AppUtil.scaleX(x),AppUtil.scaleY(y));
    }
}
