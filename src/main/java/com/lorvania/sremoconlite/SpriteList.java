/*
 * Keeps key regions in insertion order; callers can remove a region found by a hit test or get
 * back a copy of a bitmap with every region drawn on it.
 */
package com.lorvania.sremoconlite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;

// 키 영역 목록을 관리하고, 비트맵 위에 노란색으로 겹쳐 그립니다.

public class SpriteList {
	ArrayList items = null;
	
	public SpriteList(){
		this.items = new ArrayList();
	}
	
	/**
	 * Returns and removes the first region, in insertion order, whose contains2 accepts the point;
	 * returns null when none does.
	 */
	public KeyRegion takeItemAt(float x, float y){
		for(int i = 0; i < items.size(); i++){
			if(((KeyRegion) items.get(i)).contains2(x, y))
			{
				return (KeyRegion) items.remove(i);
			}
		}
		return null;
		
	}
	
	public void addItem(KeyRegion keyRegion){
		items.add(keyRegion);
	}
	
	/**
	 * Draws onto a mutable ARGB_8888 copy, so the caller's bitmap stays unchanged; each region's
	 * yellow render is placed at its own left and top.
	 */
	public Bitmap drawItems(Bitmap bitmap){
		Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		Paint paint = new Paint();
		Canvas canvas = new Canvas(copy);
		
		for(int i = 0; i < items.size(); i++)
		{
			KeyRegion keyRegion = (KeyRegion) items.get(i);
			Bitmap spriteBitmap = keyRegion.renderBitmap(Color.YELLOW);
			paint.setAntiAlias(true);
			canvas.drawBitmap(spriteBitmap, keyRegion.getLeft(), keyRegion.getTop(), paint);
		}
		
		return copy;
	}
	
}
