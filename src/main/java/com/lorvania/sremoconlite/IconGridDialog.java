/*
 * Dialog that shows one text button per image entry stored in a group under the key given by the
 * requesting button's flags byte. Each entry's title bytes are decoded as UTF-8 when the dialog is
 * built. Tapping a cell sends message 5 to the extra-key panel's handler, carrying the requesting
 * button and the cell's position, then closes the dialog. onCreate only binds the prepared adapter
 * to the layout's grid and wires the close button.
 */
package com.lorvania.sremoconlite;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class IconGridDialog extends Dialog
{
	private Context context = null;
	private GridView gridView = null;
	private TextListAdapter adapter = null;
	private String title = "";
	private Button closeButton = null;
	
	private RemoconData group = null;
	private RemoconButton request = null;
	
	public IconGridDialog(Context context, RemoconData item, RemoconButton request)
	{
		super(context);
		this.context = context;
		group = item;
		this.request = request;
		// The flags byte, widened to int, selects which image list of the group is shown; the list
		// must already exist in imageMap.
		byte gid = this.request.flags;
		String[] labelList = new String[item.imageMap.get((int)gid).length];
		title = this.request.getName();
		for( int i=0; i<item.imageMap.get((int)gid).length; i++ ) {
			labelList[i] = new String(item.imageMap.get((int)gid)[i].title, StandardCharsets.UTF_8);
		}
		adapter = new TextListAdapter(this.context, gid, labelList);
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aircon_icon_image_list);
		setTitle(title);
		TextView titleView = (TextView)findViewById(android.R.id.title);
		// Styles the dialog's own title view, found by the platform title id.
		titleView.setTextColor(0xfff5f5f5);
		titleView.setBackgroundColor(0xff161616);
		titleView.setGravity(Gravity.CENTER);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(22));
		gridView = (GridView)findViewById(R.id.imgGridView);
		gridView.setAdapter(adapter);

		closeButton = (Button)findViewById(R.id.btnClose);
		closeButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				dismiss();
			}
		});
	}
	
	/**
	 * Adapter over the decoded titles; positions follow imageMap order, so a cell's position is
	 * the index sent back to the extra-key panel.
	 */
	public class TextListAdapter extends BaseAdapter
	{
		private ArrayList labels = null;

		TextListAdapter(Context context, int menuID, String[] labelList)
		{
			IconGridDialog.this.context = context;
			this.labels = new ArrayList();
			for( int i=0; i<labelList.length; i++ ) {
				this.labels.add(String.format("%s", labelList[i]));
			}
		}

		public int getCount() { return(this.labels.size()); }
		public Object getItem(int position) { return this.labels.get(position); }
		public long getItemId(int position) { return position; }

		/**
		 * Reuses a recycled button when one is offered; the state background is built only for a
		 * new button and stays with it through reuse.
		 */
		public View getView(int position, View convertView, ViewGroup parent)
		{
			RemoconButton2 button;
			if( convertView == null ) {
				button = new RemoconButton2(context);
			}
			else
				button = (RemoconButton2)convertView;			
			
			// A reused cell gets the label of its new position too.
			button.setText(((String)labels.get(position)).trim());
			if( convertView == null )
			{
				button.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(20));
				button.setGravity(Gravity.CENTER);
				
				Bitmap	bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.btn_e8);
				StateListDrawable stateListDrawable = new StateListDrawable();
				
				// The normal and pressed images come from the same source drawn at size 95 by 95
				// scaled, with offsets 0,0 and 4,4; the source is recycled once both are made.
				Bitmap nbitmap = AppUtil.drawLabeledBitmap(bitmap, AppUtil.scaleX(95), AppUtil.scaleY(95), 0, 0, 10, "", Color.BLACK, 0);
				Bitmap pbitmap = AppUtil.drawLabeledBitmap(bitmap, AppUtil.scaleX(95), AppUtil.scaleY(95), 4, 4, 10, "", Color.BLACK, 0);
				bitmap.recycle();
				BitmapDrawable normalDrawable = new BitmapDrawable(nbitmap);
				BitmapDrawable pressedDrawable = new BitmapDrawable(pbitmap);
				stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
				stateListDrawable.addState(new int[]{android.R.attr.state_focused}, pressedDrawable);
				stateListDrawable.addState(new int[]{android.R.attr.state_selected}, pressedDrawable);
				stateListDrawable.addState(new int[]{}, normalDrawable);
				button.setBackgroundDrawable(stateListDrawable);
			}
			// The id is reset to the current position on every bind, so the shared click handler
			// reads the right index from a reused cell.
			button.setId(position);
			button.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
			    	// Message 5 carries the requesting button in obj and the chosen position in
			    	// arg1.
			    	Message newMessage = new Message();
			    	newMessage.what = 5;
			    	newMessage.obj = request;
			    	newMessage.arg1 = v.getId();
					ExtraKeyPanel.instance.handler.sendMessage(newMessage);
					dismiss();
				}
			});
			return(button);
		}
	}
}
