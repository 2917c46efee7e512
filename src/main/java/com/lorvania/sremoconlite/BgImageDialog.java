/*
 * Shows a dialog with a grid of the bitmaps decoded from the "bgimage" asset folder and hands the
 * tapped bitmap to the caller's listener. The constructor builds the adapter, and the adapter
 * decodes every image through the main activity's asset manager at that point, before the dialog
 * is shown. onCreate inflates the layout, styles the window title and wires up grid clicks. A
 * click fetches the bitmap by its position and passes it through an inner receiver, which forwards
 * it to the caller and dismisses the dialog.
 */
package com.lorvania.sremoconlite;

import android.app.Dialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class BgImageDialog extends Dialog {

	private Context context;
	private BitmapReceiver listener;

	private CheckBox checkBox = null;
	private GridView gridView = null;
	private BgImageAdapter adapter = null;
	private String label = "";
	
	/**
	 * Creating the adapter here means the asset decoding runs during construction, on the thread
	 * that builds the dialog.
	 */
	public BgImageDialog(Context context, BitmapReceiver listener) {
		super(context);
		this.context = context;
		this.listener = listener;
		adapter = new BgImageAdapter(context);
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Wraps the caller's listener so that delivering a bitmap also closes the dialog.
		final BitmapReceiver receiver = new BitmapReceiver() {
			@Override
			public void onBitmapLoaded(Bitmap imgBmp) {
				listener.onBitmapLoaded(imgBmp);
				BgImageDialog.this.dismiss();
			} 
		};

		setContentView(R.layout.bg_image_list);
		TextView tv = (TextView) this.findViewById(android.R.id.title);
		tv.setTextColor(0xfff5f5f5);
		tv.setBackgroundColor(0xff161616);
		tv.setGravity(Gravity.CENTER);
		// The size is set in raw pixels from AppUtil.scaleY rather than in scaled text units.
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(22));

		gridView = (GridView) this.findViewById(R.id.imgGridView);
		setTitle(AppUtil.getStringRes(R.string.select_bg_image));
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

				// The position indexes the adapter's image list directly, so the item is the
				// decoded Bitmap itself, which is null when BitmapFactory could not decode that
				// asset.
				Bitmap imgBmp = (Bitmap) adapter.getItem(position);
				receiver.onBitmapLoaded(imgBmp);
				
				adapter = null;
				BgImageDialog.this.dismiss();
			}

		});
	}

	public class BgImageAdapter extends BaseAdapter {
		private ArrayList images = new ArrayList();
		private File[] files = null;

		/**
		 * Decodes the assets in listing order. An asset whose open throws is logged and skipped,
		 * so grid positions follow the files that opened, not the raw listing.
		 */
		BgImageAdapter(Context c) {
			BgImageDialog.this.context = c;
			
			AssetManager am = MyRemoconActivity.instance.getAssets();
			String[] names = null;
			try {
				names = am.list("bgimage");
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			for( int i = 0 ; i < names.length; i++) {
				try {
					InputStream is = am.open( "bgimage/"+ names[i]);
					images.add(BitmapFactory.decodeStream(is));
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		public int getCount() {
			return images.size();
		}

		public Object getItem(int position) {
			return images.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imgView = null;
			// A recycled view is reused as it is, and only a newly created view gets the fixed
			// 95x95 pixel cell, centred scaling and 2-pixel padding.
			if (convertView == null) {
				imgView = new ImageView(context);
				imgView.setLayoutParams(new AbsListView.LayoutParams(95, 95));
				imgView.setAdjustViewBounds(false);
				imgView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				imgView.setPadding(2, 2, 2, 2);
			} else {
				imgView = (ImageView) convertView;
			}
			imgView.setImageBitmap((Bitmap) images.get(position));
			return imgView;
		}
	}

}
