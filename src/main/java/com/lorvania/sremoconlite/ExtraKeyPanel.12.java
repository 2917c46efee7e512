package com.lorvania.sremoconlite;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

class ExtraKeyPanel extends LinearLayout implements HotkeyDialog.Listener
{
	public static ExtraKeyPanel instance = null;
	
	RemoconCanvas panel;
	WindowManager windowManager;
	WindowManager.LayoutParams layoutParams;
	WindowManager.LayoutParams overlayParams;
	
	public Context context = null;
	ImageView bottomImage = null;
	boolean dragging;
	public String[] labels = null;
	RemoconButtonAdapter adapter = null;
	WaveFileWriter settings = new WaveFileWriter();	
	ButtonPanel buttonPanel = null;
	
	int touchX, touchY, iconIndex, columnCount;
	boolean attached;
	
	PageButtonPanel bottomPanel = null;
	InterceptScrollView scrollView = null;
	RemoconData remoconData = null;
	
	public class RemoconCanvas extends AbsoluteLayout
	{
		PointF touchPoint = new PointF();
		
		public RemoconCanvas(Context context) {
			super(context);
		}
			
		Handler moveHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg) 
			{	
				if( msg.what == 0)
				{
					Message msg3 = new Message();
			        msg3.what = 0;
			        msg3.arg1 = msg.arg1;
			        adapter.messageHandler.sendMessage( msg3);
				}
			};
		};
	
		public boolean handleTouch(MotionEvent event)
		{
			int x = (int)event.getX();
			int y = (int)event.getY();
			
			switch (event.getAction() & MotionEvent.ACTION_MASK) 
				{
				case MotionEvent.ACTION_DOWN:
					touchX = -1;
					dragging = false;
			        
					if(MyRemocon.firstRun)
						return true;
			        
					int count = panel.getChildCount();
					if( count == 0)
						return true;
			        
					touchPoint.set( event.getX(), event.getY());
					
					// touchX holds the child index under the finger here, not an x coordinate. It
					// is -1 when no child is hit and -2 when the hit is inside the panel but on
					// empty space.
					touchX = indexAt(x, y);
					if( touchX < 0)
						return true;
					
					// touchY holds the raw y of the press and is not read again in this handler.
					touchY = y;
					View child = panel.getChildAt( touchX);
			       
					if( child == null)
						return true;
					
					child.setDrawingCacheEnabled(true);
						
					Bitmap bitmap = null;
					
					// The drag image is copied from the child's drawing cache. If that copy fails,
					// the gesture is left to the default handling and no drag image is shown.
					try { bitmap = Bitmap.createBitmap(child.getDrawingCache());
						bottomImage.setImageBitmap( bitmap);
					}
					catch( Exception e) { return true; }
						
					// These two fields hold the grab offset inside the touched child (y offset in
					// columnCount, x offset in iconIndex), not a column count or an icon index.
					columnCount = y - child.getTop();
					iconIndex = x - child.getLeft();
					// Returning false makes onInterceptTouchEvent refuse the event, so the press
					// still reaches the child button.
					return false;
				case MotionEvent.ACTION_MOVE:
					
					// dragging is only reset to false here, so MOVE and UP do nothing until
					// something outside this handler sets it.
					if( dragging == false)
						break;
					
					bottomImage.setVisibility( View.VISIBLE);
					
					// The overlay window is placed in screen coordinates, so the panel's screen
					// origin is added to the touch point minus the grab offset stored on
					// ACTION_DOWN.
					overlayParams.y = getScrollViewTop() + y - columnCount ;
					overlayParams.x = getScrollViewLeft() + x - iconIndex ;
					
					windowManager.updateViewLayout(bottomImage, overlayParams);
					
					// diff is the finger's distance from the top of the visible scroll area. For
					// example, y = 900 with scrollY = 870 gives diff = 30.
					int diff = y - scrollView.getScrollY();
					
					// Auto-scroll while the dragged item is near the top or bottom edge
					if( diff < AppUtil.scaleY(50))
					{
						if(  y < AppUtil.scaleY(50))
							scrollView.scrollTo( 0, 0);
						else
						{
							// The step grows as the finger nears the edge and is capped at 100 px.
							// The "* 6 / 6" leaves the value unchanged. For example, with a 50 px
							// margin and diff = 30, the view scrolls up 20 px.
							int scrollAmount = Math.min( (AppUtil.scaleY(50) - diff) * 6 / 6, 100);
							scrollView.scrollBy( 0, -scrollAmount);
						}
					}
					else if( scrollView.getHeight() - diff < AppUtil.scaleY(100))
					{	
						// Near the end of the content, the view jumps straight to the last scroll
						// position instead of stepping past it.
						if( panel.getHeight() - y < AppUtil.scaleY(100))
							scrollView.scrollTo( 0, panel.getHeight() - scrollView.getHeight());
						else
						{
							int scrollAmount = Math.min( (diff - (scrollView.getHeight() - AppUtil.scaleY(100))) * 6 / 6, 100);
							scrollView.scrollBy( 0, scrollAmount);
						}
					}
					
					return false;
				case MotionEvent.ACTION_UP:

					if( dragging == false)
						break;
					
                    remoconData = MyRemocon.getCurrentRemocon();
                    
                    // Only this layout mode places a dropped button freely by coordinates; every
                    // other mode reorders it through the adapter model.
                    if( remoconData.layoutMode == 16)
                    {
                    	overlayParams.y = getScrollViewTop() + y - columnCount ;
    					overlayParams.x = getScrollViewLeft() + x - iconIndex;
    					
                    	int dropx = x;
    					int dropy = y;
    	             
                    	if( bottomImage != null)
    						bottomImage.setVisibility( View.GONE);
                    	
                    	RemoconButton2 btn_to = (RemoconButton2)panel.getChildAt(touchX);
                    		
                    	final RemoconButton tmp = btn_to.remoconButton;
                    	if( tmp == null)
                    		return false;
                    	
                    	final double scale = adapter.scale;
                    	// left is converted with toDp while top is divided by the adapter scale
                    	// and converted with toPx, so the two axes end up in different units.
                    	int left = AppUtil.toDp( x - iconIndex);
                    	int top = AppUtil.toPx( (int)((y - columnCount)/scale));
                    	            	
        				// A negative left means the drop fell left of the panel, so the button
        				// goes back to the point where the drag started.
        				if(  left < 0)
        				{
        					left = AppUtil.toDp( (int)(touchPoint.x - iconIndex));
        					top = AppUtil.toPx( (int)((touchPoint.y - columnCount)/scale) );
        					tmp.setBounds(left, top, tmp.getWidth(), tmp.getHeight());
        				}
        				else
        				{
        					tmp.setBounds(left, top, tmp.getWidth(), tmp.getHeight());
        					
        					// The drop target is found by overlap with the dragged button's full
        					// rectangle at its drop spot, not by the finger point alone.
        					int drop = indexIntersecting(new Rect( dropx - iconIndex, dropy - columnCount, dropx - iconIndex + btn_to.getWidth(), dropy - columnCount + btn_to.getHeight()) );
                        	// -1 means the rectangle left the panel and -2 means it landed on
                        	// empty panel space; neither triggers a swap. Only a later index is
                        	// swapped.
                        	if( drop != -2 && drop != -1)
        					{
                        		if( drop > touchX)
                        			remoconData.swap(touchX, drop);
        					}
        				}
                    }
                    else
                    {
                    	if( bottomImage != null)
                    		bottomImage.setVisibility( View.GONE);
                    	
                    	RemoconButton2 btn_to = (RemoconButton2)panel.getChildAt(touchX);
                    	
                    	int drop = indexAt( x, y);
                    	
                    	// A release on the same button it started on counts as a tap, and the
                    	// button's action is sent to the adapter handler.
                    	if( drop == touchX)
                    	{
                    		Message msg = new Message();
	                    	msg.what = 0;
	                    	msg.arg1 = touchX;
	                    	adapter.messageHandler.sendMessage( msg);
	                    	MyRemoconActivity.instance.vibrate2(MyRemoconActivity.defaultVolume);
	                    	return false;
                    	}
                    	// A drop outside the panel cancels the move; a drop on empty space (-2)
                    	// still reaches moveItem.
                    	if( drop == -1)
                    		return false;
                    	
                    	moveItem( x, y, touchX);
                    }
                    
                    refreshButtons();
					return false;
					
		        default:
		        	break;
				}
			
			return true;
		}
		
		int getScrollViewLeft()
		{
			int[] parentLocation = new int[2];
			panel.getLocationOnScreen(parentLocation);
			int scrollViewX = parentLocation[0];
			
			return scrollViewX;
		}
		
		int getScrollViewTop()
		{
			int[] parentLocation = new int[2];
			panel.getLocationOnScreen(parentLocation);
			int scrollViewY = parentLocation[1];
				
			return scrollViewY;
		}
		
		@Override
		public boolean onInterceptTouchEvent(MotionEvent event) 
		{
			// A false from handleTouch passes the event on to the children without interception.
			if( handleTouch( event) == false)
				return false;
            
	        // Continue the default events
	        return super.onInterceptTouchEvent(event);
	    }
		
		void moveItem(int x, int y, int from)
		{
			if( from < 0)
				return;
			
			RemoconButton item = null;
			
			// Within the same row group the item is always moved. Into another group it moves only
			// if the target has room, and the check runs before removal so nothing is lost when
			// the move is refused.
			if( adapter.model.rowAt(x, y) == adapter.model.groupOf(from))
			{
				item = adapter.model.removeAt(from);
				if( item == null)
					return;
			}
			else
			{
				if( adapter.model.hasRoom(x, y) == false)
					return;
					
				item = adapter.model.removeAt(from);
				if( item == null)
					return;
			}
			
			adapter.model.insertByPosition(x, y, item);
		}
		
		int indexAt(int x, int y)
		{
			int from = -1;
			
			int n = panel.getChildCount();
			Rect rect = new Rect();
			// Children are scanned from last to first, so the view drawn on top wins where views
			// overlap.
			for(int i = n-1; i >= 0; --i)
			{
				View child = panel.getChildAt(i);
				// Child tops are shifted by the panel's own scroll so they compare with the event
				// coordinates.
				int top = child.getTop() - panel.getScrollY();
				int bottom = child.getBottom() - panel.getScrollY();
				rect.set(child.getLeft(), top, child.getRight(), bottom);
				if(rect.contains(x, y))
				{
					from = i;
					break;
				}
			}
			
			if( from == -1)
			{
				rect.set(0, 0, panel.getWidth(), panel.getHeight());
				if( rect.contains(x, y))
					from = -2;
			}
			
			return from;
		}
		
		int indexIntersecting(Rect r)
		{
			int from = -1;
			
			int n = panel.getChildCount();
			Rect rect = new Rect();
			
			for(int i = n-1; i >= 0; --i)
			{
				View child = panel.getChildAt(i);
				int top = child.getTop() - panel.getScrollY();
				int bottom = child.getBottom() - panel.getScrollY();
				rect.set(child.getLeft(), top, child.getRight(), bottom);
				// Rect.intersect modifies rect, but it is reset on every pass and only the index
				// is kept.
				if(rect.intersect(r))	
				{
					from = i;
					break;
				}
			}
			
			if( from == -1)
			{
				rect.set(0, 0, panel.getWidth(), panel.getHeight());
				// -2 requires the whole rectangle to lie inside the panel; if it sticks out
				// partly, the result stays -1.
				if( rect.contains(r))
					from = -2;
			}
			
			return from;
		}
		
		ExtraKeyPanel owner;
	}
	
	public class InterceptScrollView extends ScrollView
	{
		public InterceptScrollView( Context context)
		{
			super( context);
		}
		
		@Override
		public boolean onInterceptTouchEvent(MotionEvent ev) {
			
			// During a drag, the scroll view offers each event to the owner first so that vertical
			// moves do not start a scroll.
			if( dragging)
			{
				if( owner.onInterceptTouchEvent( ev) == false)
					return false;
			}
			
            return super.onInterceptTouchEvent(ev);
		}
		
		ExtraKeyPanel owner;
	}
	
	private class PageButtonPanel extends AbsoluteLayout
	{
		private Context context;
		int[] buttonIds = new int[] { 1, 2, 3, 4 };
		int[] panelIds = new int[] { 0 };
		
		final Point[] positions = new Point[] {
				new Point( 5, 5), new Point( 62, 10), new Point( 127, 10), new Point( 192, 10), new Point( 257, 10), new Point( 315, 5)};
		final Point[] sizes = new Point[] {
				new Point( 50, 50), new Point( 50, 40), new Point( 50, 40), new Point( 50, 40), new Point( 50, 40), new Point( 50, 50)};
		
		String[] labels = new String[] {"", "", "", ""};
		
		RemoconButton2[] buttons = new RemoconButton2[ buttonIds.length];
		RemoconButton2[] hotkeyButtons = new RemoconButton2[ panelIds.length];
		
	  
		void refreshButtons()
		{   
			for( int i=0; i<this.buttonIds.length; i++)
			{
				RemoconButton2 button = this.buttons[i];
				if( button != null)
					removeView(button);
				
				// With four buttons, col is always 0 and row runs from 0 to 3, so the slots read
				// are (28, 0) to (28, 3).
				int col = i / 4;
				int row = i % 4;
				
				RemoconButton remoconBtn = ExtraKeyPanel.this.remoconData.getOrCreate(28 + col, row);
				remoconBtn.reserved = 1;
				
				// A slot that is missing from the remocon or has no command is drawn as a dim
				// placeholder.
				if( ExtraKeyPanel.this.remoconData.indexOf( remoconBtn) == -1 || remoconBtn.getExtra().hasData() == false)
				{
					this.buttons[i] = new RemoconButton2( this.context);
					this.buttons[i].setText( this.labels[i]);
					
					this.buttons[i].setBackgroundColor( Color.BLACK);
	                this.buttons[i].setTextColor( Color.DKGRAY);
				}
				else
				{
					if( this.buttons[i] == null)
						this.buttons[i] = new RemoconButton2( this.context);
					
					Bitmap nb = null;
					if( remoconBtn.data != null)
					{
						nb = AppUtil.decodeBitmap(remoconBtn.data);
					}
					else
					{
						this.buttons[i].setBackgroundColor( Color.BLACK);
						
						if( !remoconBtn.getName().isEmpty())
						{	
							BitmapFactory.Options options = new BitmapFactory.Options();
							options.inSampleSize = 1;
				        	options.inScaled = false;
				        	nb = BitmapFactory.decodeResource( this.context.getResources(), R.drawable.menu_btn_normal, options);
						}
						else
						{
							BitmapFactory.Options options = new BitmapFactory.Options();
							options.inSampleSize = 1;
				        	options.inScaled = false;
				        	nb = BitmapFactory.decodeResource( this.context.getResources(), R.drawable.button_normal, options);
						}
						
	                    this.buttons[i].setTextColor( Color.WHITE);
					}
										
					StateListDrawable d = new StateListDrawable();
	                Bitmap btn_n = AppUtil.drawScaledTextBitmap(nb, remoconBtn.width, remoconBtn.height, 0, 0, 0, "", remoconBtn.code, 0);
	                Bitmap btn_p = AppUtil.drawScaledTextBitmap(nb, remoconBtn.width, remoconBtn.height, 4, 4, 0, "", remoconBtn.code, 0);
	                // nb is recycled once both scaled copies are drawn. If decodeBitmap returns
	                // null here, this call fails.
	                nb.recycle();
	                
	                BitmapDrawable bd = new BitmapDrawable(btn_n);
	                BitmapDrawable bpd = new BitmapDrawable(btn_p);
	                
	                d.addState(new int[] {android.R.attr.state_pressed}, bpd);
	                d.addState(new int[] {}, bd);
	                
	                this.buttons[i].setBackground(d);
	                
	                this.buttons[i].setText( remoconBtn.getName());
					this.buttons[i].setRemoconBtn( remoconBtn);
					
					this.buttons[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(18));
				}
				
				this.buttons[i].setId( i);
				this.buttons[i].setGravity(Gravity.CENTER);
				
				int index = this.buttonIds[i];
				this.buttons[i].setPadding(0, 0, 0, 0);
				// buttonIds offsets each button by one into positions and sizes, because index 0
				// belongs to the hotkey button.
				addView( this.buttons[i], new AbsolutePositionParams( (int)this.sizes[index].x, (int)this.sizes[index].y, (int)this.positions[index].x, (int)this.positions[index].y ) );
		        this.buttons[i].setOnClickListener(new View.OnClickListener()
		        {
		        	@Override
		        	public void onClick(View v) 
		        	{
		        		RemoconButton2 button = (RemoconButton2)v;
		        		if(button.remoconButton == null)
		        			return;
		        		
		        		Command cmd = button.remoconButton.getExtra();
		        		if( cmd == null)
		        			return;
		        		
		        		if( cmd.type == -1)
		        		{
		        			MyRemoconActivity.instance.vibrate2(MyRemoconActivity.defaultVolume);
		        			return;
		        		}
		        		
		        		// In these modes output goes through the IR transmitter queue; otherwise a
		        		// device with no IR blaster gets the dongle dialog. A press is dropped
		        		// while the relevant queue still holds data.
		        		if( MyRemocon.mode == 4 || MyRemocon.mode == 5 || MyRemocon.mode == 6)
					    {
					    	if( IrTransmitter.queue.isEmpty() == false)
					    		return;
					    }
		        		else
		        		{
		        			
		        			if( Build.MODEL.contains( "SM-G720") )
		    			    {
		    			    	MyRemoconActivity.hasIrBlaster = true;
		    			    	MyRemocon.useDefault = true;
		    			    }
		        			
		    		    	if( MyRemoconActivity.hasIrBlaster == false)
		    		    	{
		    		    		AppUtil.showDongleDialog(PageButtonPanel.this.context);
		    		    		return;
		    		    	}
		        			
		        			if( SignalPlayer.sampleQueue.isEmpty() == false)
		        			{
		        				return;
		        			}
		        		}
		        		
		        		MyRemoconActivity.outputSwingRemoconData(cmd);
		        		MyRemoconActivity.instance.vibrate2(MyRemoconActivity.defaultVolume);
		        	}
		        });
		        // The enabled state is set again on every refresh, so a slot whose command is
		        // cleared turns inactive.
		        if( remoconBtn.getExtra().hasData())
	        		this.buttons[i].setEnabled(true);
	        	else
	        		this.buttons[i].setEnabled(false);
			}
		}
		
		int page = 0;
		PageButtonPanel( Context context)
		{
			super( context);
			this.context = context;
			
			this.setBackgroundColor( Color.BLACK);
			for( int i=0; i<this.panelIds.length; i++)
			{
				hotkeyButtons[i] = new RemoconButton2( this.context);
				StateListDrawable d = new StateListDrawable();
				Bitmap btn_n = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.hotkeyplus);
				Bitmap btn_p = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.hotkeyplus_press);
				
				int index = this.panelIds[i];
				BitmapDrawable bd = new BitmapDrawable(btn_n);
                BitmapDrawable bpd = new BitmapDrawable(btn_p);
                
                d.addState(new int[] {android.R.attr.state_pressed}, bpd);
                d.addState(new int[] {}, bd);
                hotkeyButtons[i].setBackgroundDrawable(d);
                hotkeyButtons[i].setOnClickListener(new View.OnClickListener()
                {
					@Override
					public void onClick(View v) 
					{
						// The dialog is given the current bottom-row buttons through a static
						// field before it opens.
						HotkeyDialog.savedButtons = bottomPanel.buttons;
						HotkeyDialog hkDialog = new HotkeyDialog( PageButtonPanel.this.context, ExtraKeyPanel.instance);
						hkDialog.show();
					}
                });
		        addView(hotkeyButtons[i], new AbsolutePositionParams( (int)this.sizes[index].x, (int)this.sizes[index].y, (int)this.positions[index].x, (int)this.positions[index].y ) );
			}
		}
		
		
		Handler refreshHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if( msg.what == 0)
					refreshButtons();
			}
		};
	}
	
	Handler uiHandler;
  
    Handler handler;
	
	int[] autoButtonIds;
	int[] airFreshIds;
	int[] extraButtonIds;
	
}
