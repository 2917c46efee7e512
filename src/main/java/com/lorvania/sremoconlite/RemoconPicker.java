/*
 * Dialog that shows 95×95 thumbnails of the jpg, png and bmp files in one folder in a four-column
 * grid. The adapter decodes every thumbnail eagerly while the dialog is being constructed. A tap
 * either loads a scaled bitmap, hands it to the caller's callback and dismisses the dialog, or,
 * when the delete box is ticked, deletes the file and drops its entry. A folder with no usable
 * images shows a message naming the folder instead of the grid.
 */
package com.lorvania.sremoconlite;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

public class RemoconPicker extends Dialog
{
	 public interface BitmapCallback
	 {
	 		void onBitmapSelected(Bitmap bitmap);
	 }
	 
	 /**
	  * Thumbnails are decoded here, so construction takes as long as decoding the whole folder.
	  */
	 public RemoconPicker(Context context, BitmapCallback callback, String string)
	 {
		super(context);
		this.context = context;
		this.callback = callback;
		folderPath = string;
		adapter = new ImageGridAdapter(context, folderPath);
	}
	 
	 /**
	  * Same as the other constructor, but also sets the title. The three-argument form leaves the
	  * title as "".
	  */
	 public RemoconPicker(Context context, BitmapCallback callback, String string1,
			 String string2)
	 {
		super(context);
		this.context = context;
		this.callback = callback;
		folderPath = string1;
		adapter = new ImageGridAdapter(context, folderPath);
		title = string2;
	}
	
	public class ImageGridAdapter extends BaseAdapter 
	{
        private File baseDir;
        /**
         * paths and thumbnails are parallel lists. Index i of each refers to the same file, and
         * loadImages and removeItem change both together.
         */
        private ArrayList paths;
        private ArrayList thumbnails;
        private File[] files;

        /**
         * Appends to the lists without clearing them. The constructor calls it once.
         */
        public void loadImages(){
        	if(files == null)
        		return;
        	
        	for(int i=0;i<files.length;i++)
        	{
        		try
        		{
	            	String extName = AppUtil.getFileExtension(files[i].getName());
	            	
	            	// Files without an extension are skipped.
	            	if(extName == null)
	            		continue;
	            	
	            	// The case-insensitive match accepts "PNG" or "Jpg" as well. Any other
	            	// extension is skipped.
	            	if((extName.compareToIgnoreCase("jpg") == 0) ||
	            		(extName.compareToIgnoreCase("png") == 0) ||
	            		(extName.compareToIgnoreCase("bmp") == 0)){
	            		
	            		BitmapFactory.Options options = new BitmapFactory.Options();
	            		// Decodes subsampled toward 95×95, then scales to exactly 95×95, so the
	            		// aspect ratio is not kept.
	            		options.inSampleSize = AppUtil.calcSampleCountX(files[i].getAbsolutePath(), 95, 95);
	            		Bitmap bitmap = AppUtil.decodeBitmapFile(files[i].getAbsolutePath(), options);
	            		
	            		if(bitmap != null){
	            			Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, 95, 95, true);
	            			paths.add(files[i].getAbsolutePath());
	            			thumbnails.add(thumbBmp);
	            			// The scaled copy is kept and the decoded source is recycled to free
	            			// its memory, unless scaling returned the source itself.
	            			if(thumbBmp != bitmap)
	            				bitmap.recycle();
	            		}
	            	}
        		}catch(OutOfMemoryError e)
        		{
        			e.printStackTrace();
        			// Running out of memory stops the scan but keeps the thumbnails already
        			// loaded. Any other exception skips only the current file.
        			break;
        		}catch(Exception e)
        		{
        			e.printStackTrace();
        		}
            }
        }
        
        /**
         * Removes the same index from both lists and always returns true. An index out of range
         * throws IndexOutOfBoundsException.
         */
        public boolean removeItem(int index){
        	paths.remove(index);
        	thumbnails.remove(index);
        	return true;
        }
        
        public Object getItemPath(int i) {
            return paths.get(i);
        }

        ImageGridAdapter(Context context, String filePath) 
        {
            // Writes the enclosing dialog's context field with the value its constructor has
            // already stored.
            RemoconPicker.this.context = context;
            paths        = new ArrayList();
            thumbnails   = new ArrayList();
            baseDir      = new File(filePath);
            
            // If the path is not an existing directory, or listFiles returns null, both lists stay
            // empty and the dialog shows the empty message.
            if (baseDir.isDirectory() && baseDir.exists()) 
            {
                 files = baseDir.listFiles();
                 
                 if(files != null)
                 {
                	 loadImages();
                 }
             }
        }
        
        
        public int getCount() 
        {
        	return paths.size();
        }
        
        
        public Object getItem(int i) {
            return thumbnails.get(i);
        }

        
        public long getItemId(int i) {
            return i;
        }

        
        /**
         * A view passed in for reuse is used again. A new ImageView is made only when cv is null,
         * with a 95-pixel cell, center crop and 2-pixel padding.
         */
        public View getView(int i, View cv, ViewGroup vg) 
        {
        		ImageView view = null;
        		if (cv == null) {
                 view = new ImageView(context);
                 view.setLayoutParams(new GridView.LayoutParams(95, 95));
                 view.setAdjustViewBounds(false);
                 view.setScaleType(ScaleType.CENTER_CROP);
                 view.setPadding(2, 2, 2, 2);
             } 
             else 
             {
                 view = (ImageView) cv;
             }
             view.setImageBitmap((Bitmap) thumbnails.get(i));
             return view;
        }
	 }
	

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// Wraps the caller's callback so that a selection also dismisses the dialog.
		BitmapCallback bmpCallback = new BitmapCallback()
		{
			@Override
			public void onBitmapSelected(Bitmap bitmap) 
			{
				callback.onBitmapSelected(bitmap);
				dismiss();
			}
	    };
	    
		LinearLayout contentView = new LinearLayout(context);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		contentView.setOrientation(LinearLayout.VERTICAL);
		setContentView(contentView, layoutParams);
		
		setTitle(title);
		
		// The title TextView is found by android.R.id.title and styled with light text on a dark
		// background, sized through AppUtil.scaleY.
		TextView textView = (TextView)findViewById(android.R.id.title);
		textView.setTextColor(0xfff5f5f5);
		textView.setBackgroundColor(0xff161616);
		textView.setGravity(Gravity.CENTER);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(22));
		
		// The checkbox and grid are built only when at least one thumbnail loaded. The count is
		// read once, when the dialog is created.
		if(adapter.getCount() > 0)
		{
			deleteCheckBox = new CheckBox(context);
			deleteCheckBox.setChecked(false);
			deleteCheckBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(20));
			deleteCheckBox.setText(AppUtil.getStringRes(R.string.file_delete));
			
			LinearLayout.LayoutParams cbParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			contentView.addView(deleteCheckBox, cbParams);
			
			gridView = new GridView(context);
			gridView.setAdapter(adapter);
			gridView.setNumColumns(4);
			gridView.setColumnWidth(GridView.AUTO_FIT);
			
			// The grid reuses cbParams: full width and wrap-content height.
			contentView.addView(gridView, cbParams);
			
			gridView.setOnItemClickListener(new GridView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView parent, View view, int index, long id) 
				{
					// The grid position matches the adapter's lists because paths and thumbnails
					// are kept in step.
					String path = (String)adapter.getItemPath(index);
					
					if(deleteCheckBox.isChecked())
					{
						File target = new File(path);
						// The entry is removed from the adapter whatever delete returns.
						target.delete();
						adapter.removeItem(index);
						// 그리드뷰 새로고침 해야함
						gridView.setAdapter(adapter);
					}
					else
					{
						Bitmap bitmap = null;
						
						try{
							// If loading throws, the callback is not called.
							bitmap = AppUtil.loadScaledBitmap(path);
							bmpCallback.onBitmapSelected(bitmap);
						}catch(OutOfMemoryError e)
						{
							e.printStackTrace();
						}catch(Exception e)
						{
							e.printStackTrace();
						}
						
						// The dialog closes even when loading failed, leaving the caller without a
						// bitmap.
						dismiss();
					}
				}
			});
		}
		else
		{
			// With no thumbnails, a padded text view names the folder to use.
			emptyView = new TextView(context);
			emptyView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			emptyView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(20));
			
			LinearLayout.LayoutParams txtParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			contentView.addView(emptyView, txtParams);
			
			// The folder path is placed between the two message strings; only the message strings
			// are passed through String.format, so a % sign in the path is kept as it is.
			String comment = String.format(AppUtil.getStringRes(R.string.imagelist_use_comment01))
					+ folderPath + String.format(AppUtil.getStringRes(R.string.imagelist_use_comment02));
			emptyView.setText(comment);
			emptyView.setPadding(20, 30, 20, 30);
		}
	}
 
	private String title = "";
	private BitmapCallback callback;
	private CheckBox deleteCheckBox = null; 
	private TextView emptyView = null;
	private GridView gridView = null;
	private String folderPath;
	/**
	 * Set in both constructors, so it is non-null before onCreate runs.
	 */
	private ImageGridAdapter adapter = null;
	private Context context;
}
