/*
 * Supplies a RemoconButton2 view for each entry of a GroupData and lays out each entry's
 * RemoconButton bounds in a three-column grid. getView reuses a passed-in view when there is one,
 * sets the entry name as text and the position as tag, and builds a four-state background from one
 * drawable sized to that entry's RemoconButton. Clicks are not handled here: each one sends
 * message 0 with the position in arg1 to the handler given at construction. Entries are cast to
 * RemoconSaveData, so every entry must be one.
 */
package com.lorvania.sremoconlite;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class RemoconButtonAdapter9 extends BaseAdapter {
    int spacingX = 78, spacingY = 24;
    public GroupData remoconModel;
    private Context context;
    public Handler handler;

    /**
     * Column x is 130 times the column plus 10, a new row starts every third entry 60 apart, and
     * 120 and 50 go as the last two setBounds arguments. For example, entry 4 is column 1 of row
     * 1, so x is 140 and y is 70; index records the entry's position.
     */
    public void layoutButtons() {
        int[] widths = {130, 130, 130};
        int extraRows = 0;
        // three buttons per row
        for (int i = 0; i < remoconModel.entries.size(); i++) {
        	int pos = i % 3;
        	if (pos == 0 && i != 0)
        		extraRows++;
        	int x = widths[pos] * pos + 10;
            RemoconButton btn = ((RemoconSaveData) remoconModel.entries.get(i)).currentButton;
            btn.setBounds(x , 10 + extraRows * 60, 120, 50);
            btn.index = i;
        }    
    }
    
    public RemoconButtonAdapter9(Context context, GroupData remoconModel, Handler handler) {
        this.remoconModel = remoconModel;
        this.context = context;
        this.handler = handler;
    }

    public int getCount() {
        return this.remoconModel.entries.size();
    }

    public Object getItem(int position) {
        return this.remoconModel.entries.get(position);
    }

    /**
     * Every item reports id 0.
     */
    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        RemoconButton2 button;
        
        // Reuses convertView when given, and the cast assumes any recycled view came from this
        // adapter.
        if (convertView == null) {
        	button = new RemoconButton2(this.context);
        } else {
        	button = (RemoconButton2) convertView;
        }
        
        String buttonText = ((RemoconSaveData) this.remoconModel.entries.get(position)).name;
        button.setTextColor(Color.BLACK);
        button.setText(buttonText);        
        // The tag carries the position for the click listener.
        button.setTag(position);
        RemoconButton btn = ((RemoconSaveData) this.remoconModel.entries.get(position)).currentButton;

		// One decoded source feeds all four state bitmaps and is recycled only after all four have
		// been drawn.
		Bitmap tmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.btn_e1);
        // The states differ only in the two offset arguments: 0 for normal, 2 for focused, and 4
        // for pressed and highlighted. Width and height come from the entry's RemoconButton.
        Bitmap normal = AppUtil.drawLabeledBitmap(tmp, btn.getWidth(), btn.getHeight(), 0, 0, 0, "", Color.BLACK, 0);
        Bitmap pressed = AppUtil.drawLabeledBitmap(tmp, btn.getWidth(), btn.getHeight(), 4, 4, 0, "", Color.BLACK, 0);
        Bitmap focused = AppUtil.drawLabeledBitmap(tmp, btn.getWidth(), btn.getHeight(), 2, 2, 0, "", Color.BLACK, 0);
        Bitmap highlighted = AppUtil.drawLabeledBitmap(tmp, btn.getWidth(), btn.getHeight(), 4, 4, 0, "", Color.BLACK, 0);
		tmp.recycle();
		
        BitmapDrawable normalDrawable = new BitmapDrawable(normal);
        BitmapDrawable pressedDrawable = new BitmapDrawable(pressed);
        BitmapDrawable focusedDrawable = new BitmapDrawable(focused);
        BitmapDrawable highlightedDrawable = new BitmapDrawable(highlighted);
        
        StateListDrawable listDrawable = new StateListDrawable();
        // The first matching state wins, so the empty default set must stay last.
        listDrawable.addState(new int[] { android.R.attr.state_pressed }, pressedDrawable);
        listDrawable.addState(new int[] { android.R.attr.state_focused }, focusedDrawable);
        listDrawable.addState(new int[] { android.R.attr.state_selected }, highlightedDrawable);
        listDrawable.addState(new int[] { /* default */ }, normalDrawable);
        
        button.setBackgroundDrawable(listDrawable);
        // The view's own height and width come from RemoconButton's static values, not from the
        // per-entry size used for the bitmaps.
        button.setHeight(RemoconButton.percentMax);
        button.setWidth(RemoconButton.defaultWidth);        	
        
        // A new listener is set on every getView call, and it reads the tag at click time, so a
        // recycled view reports its current position.
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	Message msg = new Message();
            	msg.what = 0;
            	msg.arg1 = (Integer)v.getTag();
            	handler.sendMessage(msg);
            }
        });
        return button;
    }
}
