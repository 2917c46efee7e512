/*
 * Adapter that shows each FlaggedLabel in a shared list as a row with a check button and a label
 * button. Tapping either button flips that item's enabled flag and refreshes the list. Both image
 * pairs are decoded once when the adapter is built. Recycled rows reuse their two children, and
 * the ids are rebound to the position on each call so the click handlers toggle the right item.
 */
package com.lorvania.sremoconlite;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.BaseAdapter;
import android.widget.Button;

import java.util.ArrayList;

public class ButtonGridAdapter 
  extends BaseAdapter 
{  
	/**
	 * The caller's list reference, kept without copying; the count and items are read from it
	 * directly.
	 */
	private ArrayList items;
  Context context = null;

  /**
   * Set to this in the constructor; the click listeners reach toggleItem through it.
   */
  ButtonGridAdapter adapter;  
  AdapterCallback callback;
  
  Bitmap[] normalImages = null;
  Bitmap[] pressedImages = null;
  
  /**
   * Index 0 holds the check images and index 1 the label background, each in a normal and a
   * pressed form.
   */
  void loadImages() {
	  int[] normalIds = {
		R.drawable.check_n,
		R.drawable.menu_trans_n,
	  };
	  
	  int[] pressedIds = {
		R.drawable.check_p,
		R.drawable.menu_btn_press_02,
	  };

	  normalImages = new Bitmap[2];
	  pressedImages = new Bitmap[2];
	  
	  for (int i = 0; i < 2; ++i) {
	    BitmapFactory.Options opt = new BitmapFactory.Options();
	    opt.inSampleSize = 1;
	    opt.inScaled = false;	// Prevent scaling of graphics of any kind.
	
	    normalImages[i] = BitmapFactory.decodeResource(context.getResources(), normalIds[i], opt);
	    pressedImages[i] = BitmapFactory.decodeResource(context.getResources(), pressedIds[i], opt);
	  }
  }
  
  /**
   * The id is the row position stored on the clicked view. A null entry is skipped, and a position
   * outside the list makes get throw.
   */
  public void toggleItem(int id) {
  	
	FlaggedLabel floot = (FlaggedLabel) items.get(id);
	
	if (floot != null) {
	  floot.setEnabled(!floot.getEnabled());
	  refresh();
	}
  }
  
  public void refresh() {	
	adapter.notifyDataSetChanged();
  }
  
  /**
   * A new row gets a 50x50 check button at (3,3) and a 160x50 label button at (60,3). A recycled
   * row gets its buttons back by child index 0 and 1, in the order they were added.
   */
  public View buildView(final int i, View convertView, ViewGroup parent)
  {
	View v = null;
	Button b1 = null;
	Button b2 = null;
	boolean enabled = ((FlaggedLabel) items.get(i)).getEnabled();
	String label = ((FlaggedLabel) items.get(i)).getLabel();
		
	if (convertView == null) {	  
	  b1 = new Button(context);
	  b2 = new Button(context);
	  v = new AbsoluteLayout(context);
	  
	  StateListDrawable stateListDrawable1 = new StateListDrawable();
	  Bitmap normalButton = getNormalImage(0);
	  Bitmap pressedButton = getPressedImage(0);
	  BitmapDrawable bdNormalButton = new BitmapDrawable(normalButton); 
	  BitmapDrawable bdPressedButton = new BitmapDrawable(pressedButton); 

	  // The first matching state wins, so the stateless default must be added last. The selected
	  // state uses the pressed image, so enabled items look pressed.
	  stateListDrawable1.addState(new int[] { android.R.attr.state_pressed }, bdPressedButton);
	  stateListDrawable1.addState(new int[] { android.R.attr.state_checked }, bdPressedButton);
	  stateListDrawable1.addState(new int[] { android.R.attr.state_selected }, bdPressedButton);
	  stateListDrawable1.addState(new int[] {}, bdNormalButton);
	  b1.setBackgroundDrawable(stateListDrawable1);
	  
	  ((AbsoluteLayout) v).addView(b1, new PositionLayoutParams(
		50, 50, 3, 3));
	  b1.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			ButtonGridAdapter.this.adapter.toggleItem(id);
		}
	  });

	  StateListDrawable stateListDrawable2 = new StateListDrawable();
	  Bitmap normalButton2 = getNormalImage(1);
	  Bitmap pressedButton2 = getPressedImage(1);
	  BitmapDrawable bdNormalButton2 = new BitmapDrawable(normalButton2); 
	  BitmapDrawable bdPressedButton2 = new BitmapDrawable(pressedButton2); 

	  stateListDrawable2.addState(new int[] { android.R.attr.state_pressed }, bdPressedButton2);
	  stateListDrawable2.addState(new int[] { android.R.attr.state_selected }, bdPressedButton2);
	  stateListDrawable2.addState(new int[] {}, bdNormalButton2);
	  
	  b2.setBackgroundDrawable(stateListDrawable2);
	  b2.setTextColor(0xFFFFFFFF);
	  b2.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(18));
	  b2.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View  v) {
			int id = v.getId();
			ButtonGridAdapter.this.adapter.toggleItem(id);
		}
	  });
	  ((AbsoluteLayout) v).addView(b2, new PositionLayoutParams(
		160, 50, 60, 3));
	} else {
	  v = convertView;
	  b1 = (Button) ((AbsoluteLayout) v).getChildAt(0);
	  b2 = (Button) ((AbsoluteLayout) v).getChildAt(1);
	}

	// Bind the item's state, label and position.
	//
	b1.setSelected(enabled);
	b2.setSelected(enabled);
	b2.setText(label);
	// Ids are set on every bind because a recycled row may have shown another position.
	b1.setId(i);
	b2.setId(i);
	v.setId(i);

	return (v);
  }
  
  Bitmap getNormalImage(int index) { return (normalImages[index]); }
  Bitmap getPressedImage(int index) { return (pressedImages[index]); }
  
  public ButtonGridAdapter(Context context, ArrayList list, AdapterCallback callback) 
  { 
    items = list;
	this.context = context;
    this.callback = callback;
	adapter = this;
    loadImages();
  }
	
  @Override
  public int getCount() { return (items.size()); }    
  @Override
  public Object getItem(int i) { return (items.get(i)); }    
  @Override
  public long getItemId(int i) { return (i); }

  @Override
  public View getView(int i, View convertView, ViewGroup parent) {
	return buildView(i, convertView, parent);
  }
}
