/*
 * A button that can also be pressed or selected by messages. Its Handler is created in the
 * constructor, so it is bound to the constructing thread's Looper, and getHandler returns it. The
 * Handler maps what values 0 to 3 to setPressed true, setPressed false, setSelected true and
 * setSelected false, and ignores any other value. setRemoconBtn stores the RemoconButton this view
 * belongs to, and the remaining overrides defer to Button.
 */
package com.lorvania.sremoconlite;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.Button;

public class RemoconButton2 extends Button {
	public boolean ready;
	RemoconButton remoconButton;
	Handler handler;

	public RemoconButton2(Context context) {
		super(context);
		handler = new Handler(){
			public void handleMessage(Message msg){
				switch( msg.what ){
				case 0: setPressed( true ); break;
				case 1: setPressed( false );break;
				case 2: setSelected( true );break;
				case 3: setSelected( false );	break;
				default:;
				}						
			}
		};
		// ready starts true, and nothing in this class changes it.
		this.ready = true;		
		setTextSize( TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY( 20 ) );
	}

	@Override
	public void setTextColor(int color) {
		super.setTextColor(color);
	}	

	@Override 
    protected void drawableStateChanged () {
		super.drawableStateChanged();            		
	}
	
	@Override 
    protected void onDraw (Canvas canvas) {
		if(remoconButton != null)
		{
			byte[] bytes = remoconButton.data;
			
		}
		super.onDraw(canvas);
	}



	@Override
	public Handler getHandler() {		
		return handler;
	}

	@Override
	public void setTextSize(int unit, float size) {
		super.setTextSize(unit, size);
	}




	public void setRemoconBtn(RemoconButton remoconButton) {
		this.remoconButton = remoconButton;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return super.onTouchEvent(ev);
		
	}
	
}
