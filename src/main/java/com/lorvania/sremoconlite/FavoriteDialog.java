/*
 * Shows a grid of built-in button images in a dialog and returns the chosen one as a decoded
 * Bitmap. The constructor creates the ImageAdapter, and onCreate inflates the layout, styles the
 * title bar, attaches the adapter to the GridView and installs the click handler. A click takes
 * the drawable resource ID that the adapter holds at that position, decodes it, hands the Bitmap
 * to the caller's BitmapReceiver through a local receiver, and closes the dialog. The adapter
 * picks one of two resource-ID arrays on every call by asking AppUtil.isKorean().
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

public class FavoriteDialog extends Dialog {

    private Context  context;
	/**
	 * Caller-supplied sink for the selected image; it gets exactly the Bitmap decoded on a click,
	 * and must be non-null because it is called without a check.
	 */
	private BitmapReceiver listener;
	
	private GridView gridView = null; 
	/**
	 * Built in the constructor rather than in onCreate, so it already exists when onCreate hands
	 * it to the GridView.
	 */
	private ImageAdapter adapter = null;
	
	public FavoriteDialog(Context context, BitmapReceiver listener) {
		super(context);
		
		this.context = context;
		this.listener = listener;
		
		// The adapter's constructor also writes this dialog's context field, with the same value
		// stored just above.
		adapter = new ImageAdapter(context);		
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        
    	// Wraps the caller's listener so that delivering a Bitmap and dismissing the dialog happen
    	// together. Any path that reports a selection through it closes the dialog right after the
    	// caller has the image.
    	final BitmapReceiver receiver = new BitmapReceiver() {
 		
 			@Override
 			public void onBitmapLoaded(Bitmap bitmap) {
                
    			// bitmap 전달 
    			listener.onBitmapLoaded(bitmap);
        		
        		// dialog close
    			FavoriteDialog.this.dismiss();
 			}
    		
    	};
    	
    	// dialog설정 
        setContentView(R.layout.icon_image_list);
        // setContentView and setTitle come before the title lookup below, so the framework title
        // view holds this text when findViewById returns it.
        setTitle(R.string.select_btn_image);
        
        // title bar설정  
        TextView title = (TextView)findViewById(android.R.id.title);
		// The colours are literal ARGB values with full alpha, and the text size is scaled through
		// AppUtil.scaleY so it follows the same screen scaling as the column width.
		title.setTextColor(0xFFF5F5F5);
        title.setBackgroundColor(0xFF161616);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(22));
            
        // R.id.imgGridView must exist in R.layout.icon_image_list; otherwise findViewById returns
        // null and the next line throws.
        gridView = (GridView) findViewById(R.id.imgGridView);
        gridView.setAdapter(adapter);
        // set column width 80
        gridView.setColumnWidth(AppUtil.scaleX(80));
        // The position passed here is the adapter position, so the click maps straight back to the
        // array that getView drew from, as long as AppUtil.isKorean() gives the same answer
        // between drawing and clicking.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
                @Override 
                public void onItemClick(AdapterView parent, View v, int position, long id) { 
                    // getItem returns an Integer resource ID, which is unboxed for decodeResource.
                    // decodeResource returns null when the resource cannot be decoded, and that
                    // null is passed on to the listener unchanged.
                    Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), (Integer) adapter.getItem(position));
                    
    					// bitmap 전달 
                    	receiver.onBitmapLoaded(bitmap);
                
                		// dialog close
            			FavoriteDialog.this.dismiss();
    			} 
            }
        );
    }
	
    /**
     * Serves resource IDs from one of two arrays: primaryImages when AppUtil.isKorean() is true,
     * and secondaryImages otherwise. getCount, getItem and getView each ask isKorean() again, so
     * all three stay consistent only while that answer does not change. Entries are read by plain
     * array index, so a position at or beyond the chosen array's length throws
     * ArrayIndexOutOfBoundsException. Both arrays hold only R.drawable IDs, and FavoriteDialog
     * decodes whichever one is clicked straight into the returned Bitmap.
     */
    public class ImageAdapter extends BaseAdapter {
        
        /**
         * Stores the context on the enclosing dialog rather than on the adapter, and getView later
         * reads it from there to create image views.
         */
        ImageAdapter(Context context){
        	FavoriteDialog.this.context = context;
        }
        
        // 이미지 파일 아이디를 갖는 배열선언(한국 ver)
        private Integer[] primaryImages =
            {
        		R.drawable.btn_01, R.drawable.btn_02, R.drawable.btn_03, 
        		R.drawable.btn_04, R.drawable.btn_05, R.drawable.btn_06, 
        		R.drawable.btn_07, R.drawable.btn_08, R.drawable.btn_09,
        		R.drawable.btn_10, R.drawable.btn_11, R.drawable.btn_12, 
        		R.drawable.btn_13, R.drawable.btn_14, R.drawable.btn_15,
        		R.drawable.btn_16, R.drawable.btn_17, R.drawable.btn_18, 
        		R.drawable.btn_19, R.drawable.btn_20, R.drawable.btn_21,
        		R.drawable.btn_22, R.drawable.btn_23, R.drawable.btn_24, 
        		R.drawable.btn_25, R.drawable.btn_26, R.drawable.btn_27,
        		R.drawable.btn_28, R.drawable.btn_29, R.drawable.btn_30,
        		R.drawable.btn_31, R.drawable.btn_32, R.drawable.btn_33,
        		R.drawable.btn_34, R.drawable.btn_35, R.drawable.btn_36,
        		R.drawable.btn_37, R.drawable.btn_38, R.drawable.btn_39, 
        		R.drawable.btn_40, R.drawable.btn_40, R.drawable.btn_41, 
        		R.drawable.btn_42, R.drawable.btn_43, R.drawable.btn_44,
        		R.drawable.btn_45, R.drawable.btn_46, R.drawable.btn_47, 
        		R.drawable.btn_48, R.drawable.btn_49, R.drawable.btn_50,
        		R.drawable.btn_51, R.drawable.btn_52, R.drawable.btn_53,
        		R.drawable.btn_54, R.drawable.btn_55, R.drawable.btn_56, 
        		R.drawable.btn_57, R.drawable.btn_58, R.drawable.btn_59,
        		R.drawable.btn_60, R.drawable.btn_61, R.drawable.btn_62,
        		R.drawable.btn_63, R.drawable.btn_64, R.drawable.btn_65,
        		R.drawable.btn_66, R.drawable.btn_67, R.drawable.btn_68,
        		R.drawable.btn_69, R.drawable.btn_70, R.drawable.btn_71, 
        		R.drawable.btn_72, R.drawable.btn_73, R.drawable.btn_74,
        		R.drawable.btn_75, R.drawable.btn_76, R.drawable.btn_77, 
        		R.drawable.btn_78, R.drawable.btn_79, R.drawable.btn_80,
        		R.drawable.btn_81, R.drawable.btn_82, R.drawable.btn_83, 
        		R.drawable.btn_84, R.drawable.btn_85, R.drawable.btn_86,
        		R.drawable.btn_87, R.drawable.btn_88, R.drawable.btn_89, 
        		R.drawable.btn_90, R.drawable.btn_91, R.drawable.btn_92,
        		R.drawable.btn_93, R.drawable.btn_94, R.drawable.btn_95, 
        		R.drawable.btn_96, R.drawable.btn_97, R.drawable.btn_98,
        		R.drawable.btn_99, R.drawable.btn_100, R.drawable.btn_101, 
        		R.drawable.btn_102, R.drawable.btn_103, R.drawable.btn_104,
        		R.drawable.btn_105, R.drawable.btn_106, R.drawable.btn_107, 
        		R.drawable.btn_108, R.drawable.btn_109, R.drawable.btn_110,
        		R.drawable.btn_111, R.drawable.btn_112, R.drawable.btn_113, 
        		R.drawable.btn_114, R.drawable.btn_115, R.drawable.btn_116,
        		R.drawable.btn_117, R.drawable.btn_118, R.drawable.btn_119, 
        		R.drawable.btn_120, R.drawable.btn_121, R.drawable.btn_122,
        		R.drawable.btn_123, R.drawable.btn_124, R.drawable.btn_125, 
        		R.drawable.btn_126, R.drawable.btn_127, R.drawable.btn_128,
        		R.drawable.btn_129, R.drawable.btn_130, R.drawable.btn_131, 
        		R.drawable.btn_132, R.drawable.btn_133, R.drawable.btn_134,
        		R.drawable.btn_135, R.drawable.btn_136, R.drawable.btn_137, 
        		R.drawable.btn_138, R.drawable.btn_139, R.drawable.btn_140,
        		R.drawable.btn_141, R.drawable.btn_142, R.drawable.btn_143, 
        		R.drawable.btn_144, R.drawable.btn_145, R.drawable.btn_146};
     
        // 이미지 파일 아이디를 갖는 배열선언(영문 ver)
        private Integer[] secondaryImages = {
    			R.drawable.btn_e1, R.drawable.btn_e2, R.drawable.btn_e3, 
    			R.drawable.btn_e4, R.drawable.btn_e5, R.drawable.btn_e6, 
    			R.drawable.btn_e7, R.drawable.btn_e8, R.drawable.btn_e9,
    			R.drawable.btn_e10, R.drawable.btn_e11, R.drawable.btn_e12, 
    			R.drawable.btn_e13, R.drawable.btn_e14, R.drawable.btn_e15,
    			R.drawable.btn_e16, R.drawable.btn_e17, R.drawable.btn_e18, 
    			R.drawable.btn_e19, R.drawable.btn_e20, R.drawable.btn_e21,
    			R.drawable.btn_e22, R.drawable.btn_e23, R.drawable.btn_e24, 
    			R.drawable.btn_e25, R.drawable.btn_e26, R.drawable.btn_e27,
    			R.drawable.btn_e28, R.drawable.btn_e29, R.drawable.btn_e30,
    			R.drawable.btn_e31, R.drawable.btn_e32, R.drawable.btn_e33,
    			R.drawable.btn_e34, R.drawable.btn_e35, R.drawable.btn_e36,
    			R.drawable.btn_e37, R.drawable.btn_e38, R.drawable.btn_e39, 
    			R.drawable.btn_e40, R.drawable.btn_e41, R.drawable.btn_e42, 
    			R.drawable.btn_e43, R.drawable.btn_e44, R.drawable.btn_e45,
    			R.drawable.btn_e46, R.drawable.btn_e47, R.drawable.btn_e48, 
    			R.drawable.btn_e49, R.drawable.btn_e50, R.drawable.btn_e51,
    			R.drawable.btn_e52, R.drawable.btn_e53, R.drawable.btn_e54,
    			R.drawable.btn_e55, R.drawable.btn_e56, R.drawable.btn_e57, 
    			R.drawable.btn_e58, R.drawable.btn_e59, R.drawable.btn_e60,
    			R.drawable.btn_e61, R.drawable.btn_e62, R.drawable.btn_e63,
    			R.drawable.btn_e64, R.drawable.btn_e65, R.drawable.btn_e66,
    			R.drawable.btn_e67, R.drawable.btn_e68, R.drawable.btn_e69,
    			R.drawable.btn_e70, R.drawable.btn_e71, R.drawable.btn_e72, 
    			R.drawable.btn_e73, R.drawable.btn_e74, R.drawable.btn_e75,
    			R.drawable.btn_e76, R.drawable.btn_e77, R.drawable.btn_e78, 
    			R.drawable.btn_e79, R.drawable.btn_e80, R.drawable.btn_e81,
    			R.drawable.btn_e82, R.drawable.btn_e83, R.drawable.btn_e84, 
    			R.drawable.btn_e85, R.drawable.btn_e86, R.drawable.btn_e87,
    			R.drawable.btn_e88, R.drawable.btn_e89, R.drawable.btn_e91, 
    			R.drawable.btn_e92, R.drawable.btn_e93, R.drawable.btn_e94,
    			R.drawable.btn_e95, R.drawable.btn_e96, R.drawable.btn_e97, 
    			R.drawable.btn_e98, R.drawable.btn_e99, R.drawable.btn_e100,
    			R.drawable.btn_e101, R.drawable.btn_e102, R.drawable.btn_e103, 
    			R.drawable.btn_e104, R.drawable.btn_e105, R.drawable.btn_e106,
    			R.drawable.btn_e107, R.drawable.btn_e108, R.drawable.btn_e109, 
    			R.drawable.btn_e110, R.drawable.btn_e111, R.drawable.btn_e112,
    			R.drawable.btn_e113, R.drawable.btn_e114, R.drawable.btn_e115, 
    			R.drawable.btn_e116, R.drawable.btn_e117, R.drawable.btn_e118,
    			R.drawable.btn_e119, R.drawable.btn_e120, R.drawable.btn_e121, 
    			R.drawable.btn_e122, R.drawable.btn_e123, R.drawable.btn_e124,
    			R.drawable.btn_e125, R.drawable.btn_e126, R.drawable.btn_e127, 
    			R.drawable.btn_e128, R.drawable.btn_e129, R.drawable.btn_e130,
    			R.drawable.btn_e131, R.drawable.btn_e132, R.drawable.btn_e133, 
    			R.drawable.btn_e134, R.drawable.btn_e135, R.drawable.btn_e136,
    			R.drawable.btn_e137, R.drawable.btn_e138, R.drawable.btn_e139, 
    			R.drawable.btn_e140, R.drawable.btn_e141, R.drawable.btn_e142,
    			R.drawable.btn_e143, R.drawable.btn_e144, R.drawable.btn_e145, 
    			R.drawable.btn_e146, R.drawable.btn_e147, R.drawable.btn_e148,
    			R.drawable.btn_e149, R.drawable.btn_e150, R.drawable.btn_e151, 
    			R.drawable.btn_e152, R.drawable.btn_e153, R.drawable.btn_e154,
    			R.drawable.btn_e155, R.drawable.btn_e156, R.drawable.btn_e157, 
    			R.drawable.btn_e158, R.drawable.btn_e159, R.drawable.btn_e160,
    			R.drawable.btn_e161, R.drawable.btn_e162, R.drawable.btn_e163, 
    			R.drawable.btn_e164, R.drawable.btn_e165, R.drawable.btn_e166,
    			R.drawable.btn_e167, R.drawable.btn_e168, R.drawable.btn_e169, 
    			R.drawable.btn_e170, R.drawable.btn_e171, R.drawable.btn_e172,
    			R.drawable.btn_e173, R.drawable.btn_e174, R.drawable.btn_e175, 
    			R.drawable.btn_e176, R.drawable.btn_e177, R.drawable.btn_e178,
    			R.drawable.btn_e179, R.drawable.btn_e180, R.drawable.btn_e181, 
    			R.drawable.btn_e182, R.drawable.btn_e183, R.drawable.btn_e184,
    			R.drawable.btn_e185, R.drawable.btn_e186, R.drawable.btn_e187, 
    			R.drawable.btn_e188, R.drawable.btn_e189, R.drawable.btn_e191,
    			R.drawable.btn_e192, R.drawable.btn_e193, R.drawable.btn_e194, 
    			R.drawable.btn_e195, R.drawable.btn_e196, R.drawable.btn_e197,
    			R.drawable.btn_e198, R.drawable.btn_e199, R.drawable.btn_e200, 
    			R.drawable.btn_e201, R.drawable.btn_e202, R.drawable.btn_e203,
    			R.drawable.btn_e204, R.drawable.btn_e205, R.drawable.btn_e206, 
    			R.drawable.btn_e207, R.drawable.btn_e208, R.drawable.btn_e209,
    			R.drawable.btn_e210, R.drawable.btn_e211, R.drawable.btn_e212
        };
            
        /**
         * The count sets how many positions the GridView asks for, so it must match the array that
         * getItem and getView index with the same isKorean() check.
         */
        @Override
        public int getCount() {
        	if (AppUtil.isKorean())
        		return primaryImages.length;
        	
            return secondaryImages.length;
        }

        /**
         * Returns a boxed resource ID, not a Bitmap or view; the click handler relies on this and
         * casts the result to Integer.
         */
        @Override
        public Object getItem(int position) {
        	if (AppUtil.isKorean())        	
        		return primaryImages[position];
        	
        	return secondaryImages[position];
        }

        /**
         * No stable IDs are kept, so the position itself serves as the ID.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }
        
        // convertView is a previously used view, can be null.
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Reuses the GridView's recycled view when one is given, and builds and configures a
            // new ImageView otherwise.
            ImageView imageView;

            if (convertView == null) 
            {  // if it's not recycled, initialize some attributes
                imageView = new ImageView(context);
                // The cell size is fixed at 95 by 95 raw pixels and is not passed through AppUtil
                // scaling, unlike the column width of AppUtil.scaleX(80) that the dialog sets.
                imageView.setLayoutParams(new AbsListView.LayoutParams(95, 95));
                imageView.setAdjustViewBounds(false);
                // CENTER_INSIDE shrinks a larger image uniformly to fit and never enlarges a
                // smaller one. With the 2-pixel padding on each side, an image fits a 91 by 91
                // area inside the 95-pixel cell.
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                imageView.setPadding(2, 2, 2, 2);
            } 
            else 
            {
                // A recycled view already has its size, scale type and padding, so only its image
                // has to change.
                imageView = (ImageView) convertView;
            }

            // The image is set outside the if/else so that recycled views also show the image for
            // the current position; setting it only for new views would leave stale images when
            // the grid scrolls.
            if (AppUtil.isKorean())
            	imageView.setImageResource(primaryImages[position]);
	        else
	        	imageView.setImageResource(secondaryImages[position]);
            
            return imageView;
        }
    }	
}
