/*
 * Shows the jpg, png and bmp images of one folder as a grid of thumbnails and returns the tapped
 * image's absolute path under "imgpath"; with the delete box ticked, taps delete images instead.
 * ImageAdapter scans the folder once when built, keeps the matching paths in a list and decodes a
 * thumbnail per cell in getView. The adapter lives in a static field, so a later launch reuses the
 * earlier folder's list unless the "update" extra asks for a rebuild.
 */
package com.lorvania.sremoconlite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;

public class ImageList extends Activity {
    /**
     * Static, so it outlives the activity: built once from the first path seen and reused by later
     * instances; only an update launch replaces it.
     */
    static ImageAdapter imageAdapter  = null;
    static GridView gridView;

    private Context context = null;
    private CheckBox deleteCheckBox = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.image_list);
        context = this;

        Intent in = getIntent();
        String path = in.getStringExtra("path");
        boolean isUpdate = in.getBooleanExtra("update", false);

        deleteCheckBox = (CheckBox) findViewById(R.id.delete_image);
        deleteCheckBox.setChecked(false);

        gridView = (GridView) findViewById(R.id.imgGridView);
        if(imageAdapter == null) {
            imageAdapter = new ImageAdapter(this, path);
        }
        // An update launch rebuilds the shared adapter from path and closes at once, so the next
        // normal launch shows the refreshed list.
        if(isUpdate)
        {
            imageAdapter = new ImageAdapter(this, path);
            finish();
        }
        gridView.setAdapter(imageAdapter);

        gridView.setOnItemClickListener (
            new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                    String absolutePath = (String)imageAdapter.getItem(position);

                    // With the delete box ticked, a tap removes the file and its grid entry; the
                    // entry stays when the file remains.
                    if(deleteCheckBox.isChecked())
                    {
                        File file = new File(absolutePath);
                        // A file that is already gone also loses its entry; setting the adapter
                        // again redraws the grid from the shortened list.
                        if(file.delete() || !file.exists()) {
                            imageAdapter.removeImage(position);
                            gridView.setAdapter(imageAdapter);
                        }
                    }
                    else
                    {
                        Intent i = new Intent();;
                        i.putExtra("imgpath", absolutePath);
                        setResult(RESULT_OK, i);
                        finish();
                    }
                }
            } );
    }

    public class ImageAdapter extends BaseAdapter {

        private ArrayList imagePaths;
        private File rootDir = null;
        private File[] rootFiles = null;
        /**
         * The extension comparison ignores case, so "A.JPG" is kept; a name without an extension
         * gives an empty string and is skipped. Paths are appended, so each call adds to the list
         * rather than replacing it.
         */
        public void loadImagePaths() {
            if (rootFiles != null) {
                String extension;
                for (int i = 0; i < rootFiles.length; i++) {
                    extension = MimeTypeMap.getFileExtensionFromUrl(rootFiles[i].getName());
                    if(extension.compareToIgnoreCase("jpg") == 0
                            || extension.compareToIgnoreCase("png") == 0
                            || extension.compareToIgnoreCase("bmp") == 0)
                        imagePaths.add(rootFiles[i].getAbsolutePath());
                }
            }
        }
        public boolean removeImage(int position)
        {
            imagePaths.remove(position);
            return true;
        }

        /**
         * Assigns the enclosing activity's context field, which getView uses to create cells. A
         * path that is not a directory, or whose listing fails, leaves an empty grid.
         */
        ImageAdapter(Context c, String path) {
            context = c;
            imagePaths = new ArrayList();
            rootDir = new File(path);
            if (rootDir.isDirectory()) {
                rootFiles = rootDir.listFiles();
                if (rootFiles != null)
                    loadImagePaths();
            }
        }

        public int getCount() {
            return imagePaths.size();
        }

        public Object getItem(int position) {
            return imagePaths.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Cells are 95 by 95 pixels, and recycled cells are reused, but the bitmap is read from
         * disk again on every call; a file that fails to decode leaves the cell blank.
         */
        public View getView(int position, View view, ViewGroup parent) {
            ImageView imgV;
            int imgWidth  = 95;
            int imgHeight = 95;

            if(view == null) {
                imgV = new ImageView(context);
                imgV.setLayoutParams(new AbsListView.LayoutParams(imgWidth,imgHeight));
                imgV.setAdjustViewBounds(false);
                imgV.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imgV.setPadding(2,2,2,2);
            }
            else{
                imgV = (ImageView)view;
            }
            // Each image is decoded with the computed sample size and then scaled down to the
            // cell.
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inSampleSize = AppUtil.calcSampleCountX((String) imagePaths.get(position)
                    , imgWidth, imgHeight);
            Bitmap bmp = BitmapFactory.decodeFile((String) imagePaths.get(position), opt);
            imgV.setImageBitmap(bmp == null ? null
                    : Bitmap.createScaledBitmap(bmp ,imgWidth, imgHeight, true));
            return imgV;
        }
    } //End Class imageAdapter
}
