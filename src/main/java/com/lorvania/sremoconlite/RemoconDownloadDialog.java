/*
 * Shows a grid of remote-control entries read from the supplied cursor and lets the user preview,
 * auto-step through, or download one of them. Cursor columns used are 1 (download name), 2
 * (display name), 3 (thumbnail blob), 4 to 6 (manufacturer, type, model), 7 (command blob) and 9
 * (language code). A grid click runs selectItem, which fills the info text, plays the row's
 * command through applyRemoconData and enables the download button. Auto test runs a worker thread
 * that posts one position per second to autoTestHandler, which calls previewItem. Download runs a
 * worker that fetches the selected name and passes the bytes to the caller's callback. The
 * adapter, selectItem, previewItem and applyRemoconData all move the same cursor, so
 * applyRemoconData reads whichever row was positioned last.
 */
package com.lorvania.sremoconlite;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.StaleDataException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

public class RemoconDownloadDialog extends Dialog {
	/**
	 * Also reassigned by the ThumbnailAdapter constructor, which writes this outer field.
	 */
	private Context context;
	private Button btnClose = null;
	private Button btnSearchWeb = null;
	private Button btnDownload = null;	
	private Button btnAutoTest = null;
	private TextView infoText = null;
	private GridView gridView = null;
	/**
	 * These defaults are replaced with scaled values as soon as the adapter is constructed.
	 */
	private int thumbWidth = 110, thumbHeight = 190;
	private DownloadCallback listener;
	private String remoconName = "";
	/**
	 * Grid position of the last clicked item; auto test starts from here, and only selectItem sets
	 * it.
	 */
	private long selectedId = 0;
	/**
	 * Set on the first accepted download click and cleared only if starting the worker fails, so
	 * later clicks are ignored.
	 */
	private boolean downloading = false;
	private ThumbnailAdapter thumbAdapter = null;
	private Cursor cursor = null;
	private boolean started = false;
	private int initialPosition = 0;
	/**
	 * Cleared by the stop button, close, back, item clicks and the finish message; the auto-test
	 * worker polls it each step.
	 */
	private boolean autoTesting = false;
	/**
	 * Each auto-test start increments this and the worker keeps its own copy, so an older worker
	 * stops once a newer run begins.
	 */
	private volatile int autoTestRun = 0;
	private ImageView selectedImage = null;
	private String searchKeyword = null;
	public interface DownloadCallback {
	    void onDataReceived(byte[] data);
	}
	/**
	 * Handed to the web search dialog. It stops auto test, dismisses this dialog and then forwards
	 * the bytes to the caller's listener.
	 */
	public DownloadCallback downloadCallback = null;
	
	/**
	 * The worker posts here instead of touching views itself. what 0 carries a grid position in
	 * arg1 to scroll to and preview; what 1 marks auto test finished and restores the button
	 * label.
	 */
	Handler autoTestHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				scrollToPosition(gridView, msg.arg1, 0, 100);
				previewItem(msg.arg1);
				break;
			case 1:
				autoTesting = false;
				btnAutoTest.setText(AppUtil.getStringRes(R.string.auto_test));
				break;				
			}
		}
	};
	
	/**
	 * The guard rejects null, closed or out-of-range positions, but applyRemoconData runs either
	 * way, using the cursor's current row and vibrating because selected is true. remoconName set
	 * here is the key the download button uses.
	 */
	public void selectItem(long position) {
		if (cursor != null && !cursor.isClosed() && cursor.getCount() > position) {
			selectedId = position;
			cursor.moveToPosition((int) position);
			String[] titles = {AppUtil.getStringRes(R.string.remocon_name),								
								"\n" + AppUtil.getStringRes(R.string.manufacturer), 
								"\n" + AppUtil.getStringRes(R.string.remocon_type), 
								"\n" + AppUtil.getStringRes(R.string.remocon_model), 
								"\n" + AppUtil.getStringRes(R.string.remocon_language)
									};
	
			// Column 2 is the display name, 4 the manufacturer, 5 the type and 6 the model.
			String text = titles[0] + cursor.getString(2);			
			text += titles[1] + cursor.getString(4);
			text += titles[2] + cursor.getString(5);
			text += titles[3] + cursor.getString(6);			
			// Column 9 is trimmed and compared case-insensitively: " KR" gives Korean, "jp" gives
			// Japanese, and any other value, including empty, gives English.
			if (cursor.getString(9).trim().equalsIgnoreCase("kr"))
				text += titles[4] + "Korean";
			else if (cursor.getString(9).trim().equalsIgnoreCase("jp"))
				text += titles[4] + "Japanese";
			else 
				text += titles[4] + "English";
			text += "\n";
			this.remoconName = cursor.getString(1);
			infoText.setText(text);
			infoText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(18));
			// getItemAtPosition reaches the adapter's getItem, which builds a new bitmap and moves
			// the cursor back to this same row.
			selectedImage.setImageBitmap((Bitmap) gridView.getItemAtPosition((int) position));
		}
		applyRemoconData(true);
	}	
	
	/**
	 * Scrolls smoothly, then scrolls once more when scrolling next becomes idle, so the item still
	 * lands at the offset if the first scroll stops short. The temporary listener removes itself,
	 * and any later call replaces it.
	 */
	void scrollToPosition(AbsListView listView, final int position,
		    final int positionMargin, final int duration) {
		    listView.smoothScrollToPositionFromTop(position, positionMargin, duration);
		    listView.setOnScrollListener(new AbsListView.OnScrollListener() {
		        @Override
		        public void onScrollStateChanged(AbsListView view, int scrollState) {
		            if (scrollState == SCROLL_STATE_IDLE) {
		                listView.setOnScrollListener(null);
		                listView.smoothScrollToPositionFromTop(position, positionMargin, duration);
		            }
		        }
		        @Override
		        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
		    });
		}	
	
	/**
	 * The adapter is built here before onCreate but reads the cursor only when the grid asks for
	 * items.
	 */
	public RemoconDownloadDialog(Context context, DownloadCallback callback, Cursor cursor, String keyword) {
		super(context);
		this.context = context;
		this.listener = callback;
		this.cursor = cursor;
		this.thumbAdapter = new ThumbnailAdapter(context);
		this.searchKeyword = keyword;
	}
	
	public class ThumbnailAdapter extends BaseAdapter {
		public void release() {
		}					
		
		/**
		 * Writes the outer dialog's thumbWidth, thumbHeight and context, which getView and
		 * createThumbnail then use.
		 */
		ThumbnailAdapter(Context _ctx) {
			thumbWidth = AppUtil.scaleX(100);
			thumbHeight = AppUtil.scaleY(180);					
			context = _ctx;
		}

		/**
		 * Relies on the cursor being non-null, unlike createThumbnail, which checks.
		 */
		public int getCount() {
			return cursor.getCount();
		}

		/**
		 * Builds a new bitmap on every call; nothing is cached.
		 */
		public Object getItem(int position) {
			return createThumbnail(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * A non-empty column 3 blob is decoded and labelled with the trimmed name; if that fails
		 * the result is null, with no fallback icon. Otherwise the icon comes from the first match
		 * in column 5, uppercased: "Smart TV box" gives tv, and "Fan heater" gives fan because FAN
		 * is tested before HEATER. A null type or no match gives noimage. A StaleDataException
		 * also yields null.
		 */
		public Bitmap createThumbnail(int position) {
			try {
				if (cursor == null || cursor.getCount() <= position)
					return null;
				cursor.moveToPosition(position);					
				byte[] thumb = cursor.getBlob(3);
				String str = cursor.getString(2).trim();
				int textLeft = AppUtil.scaleX(10); 
				int textTop = AppUtil.scaleY(10);
				Bitmap bitmap = null;					
				if (thumb != null && thumb.length > 0) {
					try {
							Bitmap source = AppUtil.decodeBitmap(thumb);						
							bitmap = AppUtil.drawTextBitmap(source, thumbWidth, thumbHeight, textLeft,
												textTop, Gravity.CENTER_VERTICAL, str,-1, 0);
							source.recycle();
					} catch (OutOfMemoryError | Exception e) {
							e.printStackTrace();
						}				
					if (bitmap != null)
						return bitmap;
					return null;
				}
						
				String remoconType = cursor.getString(5);						
				if (remoconType != null) {
					if (remoconType.toUpperCase().contains("TV")) {
						bitmap = BitmapFactory.decodeResource(context.getResources(),
							R.drawable.tv);									
					} else if (remoconType.toUpperCase().contains("FAN")) {
						bitmap = BitmapFactory.decodeResource(context.getResources(),
							R.drawable.fan);
					} else if (remoconType.toUpperCase().contains("LAMP")) {
						bitmap = BitmapFactory.decodeResource(context.getResources(),
							R.drawable.lamp);
					} else if (remoconType.toUpperCase().contains("AIRCONDITIONER")) {
						bitmap = BitmapFactory.decodeResource(context.getResources(),
							R.drawable.cooler);
					} else if (remoconType.toUpperCase().contains("HEATER")) {
							bitmap = BitmapFactory.decodeResource(context.getResources(),
								R.drawable.heater);
					} else {
						bitmap = BitmapFactory.decodeResource(context.getResources(),
								R.drawable.noimage);
					}
				} else {
					bitmap = BitmapFactory.decodeResource(context.getResources(),
							R.drawable.noimage);
				}
				bitmap = AppUtil.drawTextBitmap(bitmap, thumbWidth, thumbHeight, textLeft,
							textTop, Gravity.CENTER_VERTICAL, str,-1, 0);
				if (bitmap != null)
					return bitmap;
				return null;
			} catch (StaleDataException e) {
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * Recycled views keep their size and scale settings. When no bitmap is produced, the view
		 * keeps whatever image it already held.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView;
			if (convertView == null) {
				imageView = new ImageView(context);
				imageView.setLayoutParams(new GridView.LayoutParams(thumbWidth, thumbHeight));
				imageView.setAdjustViewBounds(false);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);            
				imageView.setPadding(2, 2, 2, 2);
			} else {
				imageView = (ImageView) convertView;
			}
					
			Bitmap bitmap = null;					
			try {
				bitmap = createThumbnail(position);
			} catch (IllegalStateException e) {
				e.printStackTrace();
				bitmap = null;
			}
			
			if (bitmap != null)
				imageView.setImageBitmap(bitmap);
			return imageView;   	        	  
		 }
	}	
	
	/**
	 * Drops the adapter reference and stops any auto test before the normal back handling.
	 */
	@Override
	public void onBackPressed() {
		if (thumbAdapter != null) {
			thumbAdapter.release();
			thumbAdapter = null;
		}
		autoTesting = false;
		RemoconDownloadDialog.this.dismiss();
		autoTesting = false;
		super.onBackPressed();		
	}			
	
	/**
	 * Reads the column 7 blob at the cursor's current row, bit-inverts it and parses it into a
	 * RemoteCommand. It returns without output when the blob is empty, when
	 * SignalPlayer.sampleQueue still holds entries, or when MyRemocon.useDefault is false. A
	 * TYPE_NO_COMMAND command is not sent. Vibration happens only for a user selection, not for
	 * previews. Any exception is printed and swallowed.
	 */
	public void applyRemoconData(boolean selected) {
		byte[] data = null;
		RemoteCommand code;
		try {
			data = cursor.getBlob(7);		
			if (data != null && data.length > 0) {
				code = new RemoteCommand();
				code.readFrom(RemoteCommand.invertBits(data));
			} else {
				code = null;
			}
			if (code == null) {
				return;
			}		
			if (!SignalPlayer.sampleQueue.isEmpty())
				return;
			if (MyRemocon.useDefault == false)
				return;
			
			if (code.type != RemoteCommand.TYPE_NO_COMMAND)
				MyRemoconActivity.outputSwingRemoconData(code);
			if (selected)
				MyRemoconActivity.instance.vibrate2(MyRemoconActivity.keyVibrateMs);
		} catch (Exception e) {			
			e.printStackTrace();
		} 			
	}
	
	/**
	 * Same info display as selectItem, but selectedId is left unchanged and no vibration follows.
	 * Auto test uses this so the starting point stays put.
	 */
	public void previewItem(long position) {
		if (cursor != null && !cursor.isClosed() && cursor.getCount() > position) {			
			cursor.moveToPosition((int) position);
			String[] titles = {AppUtil.getStringRes(R.string.remocon_name),								
								"\n" + AppUtil.getStringRes(R.string.manufacturer), 
								"\n" + AppUtil.getStringRes(R.string.remocon_type), 
								"\n" + AppUtil.getStringRes(R.string.remocon_model), 
								"\n" + AppUtil.getStringRes(R.string.remocon_language)
									};
	
			String text = titles[0] + cursor.getString(2);			
			text += titles[1] + cursor.getString(4);
			text += titles[2] + cursor.getString(5);
			text += titles[3] + cursor.getString(6);			
			if (cursor.getString(9).trim().equalsIgnoreCase("kr"))
				text += titles[4] + "Korean";
			else if (cursor.getString(9).trim().equalsIgnoreCase("jp"))
				text += titles[4] + "Japanese";
			else
				text += titles[4] + "English";
			text += "\n";
			this.remoconName = cursor.getString(1);
			infoText.setText(text);
			infoText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(18));
			selectedImage.setImageBitmap((Bitmap) gridView.getItemAtPosition((int) position));
		}
		applyRemoconData(false);
	}	
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Built before the views so the search button listener can pass it on.
        this.downloadCallback = new DownloadCallback() {
            @Override
            public void onDataReceived(byte[] data) {
               	autoTesting = false;
               	if (thumbAdapter != null)
               		thumbAdapter.release();
            	dismiss();
               	listener.onDataReceived(data);
            }
         };        
                
        this.setContentView(R.layout.search_remocon_list);        
        // The title shows the row count, for example "... [42]" for 42 rows.
        this.setTitle(AppUtil.getStringRes(R.string.download_remocon) + " " +
        		AppUtil.getStringRes(R.string.Items) + "[" + cursor.getCount() + "]");        
        
        final TextView title = (TextView)findViewById(android.R.id.title);
        title.setTextColor(0xFFF5F5F5);
        title.setBackgroundColor(0xFF161616);
        title.setGravity(Gravity.CENTER);			        
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(22));
                
        selectedImage = (ImageView)findViewById(R.id.selectedImageView);
        btnAutoTest = (Button) findViewById(R.id.btn_auto_test);
        btnAutoTest.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(20));
        btnAutoTest.setText(AppUtil.getStringRes(R.string.auto_test));
        // Toggles auto test. Starting disables download, and only a later grid click enables it
        // again.
        btnAutoTest.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
            	if (autoTesting) {
            		autoTesting = false;
            		btnAutoTest.setText(AppUtil.getStringRes(R.string.auto_test));
            	} else {            
	            	btnDownload.setEnabled(false);			            	
	            	btnAutoTest.setText(AppUtil.getStringRes(R.string.stop_test));
	            	autoTesting = true;
	            	// Captured so this worker can tell whether it is still the current run.
	            	final int run = ++autoTestRun;
	            	new Thread(new Runnable() {
						public void run() {
							// With no selection yet, selectedId is 0 and the test starts from the
							// first row.
							int selStart = (int) selectedId;
							if (selStart < 0)
								selStart = 0;
							int i = selStart;
							for (i = selStart; i < cursor.getCount(); i++) {
								// A stop is noticed here at the next step, up to one second after
								// the click.
								if (autoTesting == false || run != autoTestRun)
									break;
								Message msg = new Message();
								msg.arg1 = i;
								msg.what = 0;
								autoTestHandler.sendMessage(msg);
								try {
								Thread.sleep(1 * 1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
							// The finish message is sent only when the loop ran to the end for the
							// current run. For example, with 5 rows and a start of 3, positions 3
							// and 4 are posted, then i reaches 5 and message 1 follows. A break
							// leaves i below the count, so no message is sent.
							if (i >= cursor.getCount() && run == autoTestRun) {
								autoTestHandler.sendEmptyMessage(1);
							}
						}
					}).start();
            	}
            }
          });    	                
        btnDownload = (Button) findViewById(R.id.btn_download_remocon);
        btnDownload.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(20));
        btnDownload.setText(AppUtil.getStringRes(R.string.download));
        btnDownload.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
            	if (autoTesting)
            		return;
            	// An empty remoconName means no item has been selected yet.
            	if (downloading || remoconName.length() == 0)
            		return;
            	autoTesting = false;
            	downloading = true;
            	Thread thread = new Thread(new Runnable() {	    				
    				// Posts progress to the activity's downloadHandler under the "total" key with
    				// what 0.
    				private void sendProgress(float value) {
					 	Message msg =  new Message();
					 	Bundle b = new Bundle();
					 	b.putInt("total", (int) value);
					 	msg.setData(b);
					 	msg.what = 0;
					 	MyRemoconActivity.instance.downloadHandler.sendMessage(msg);
	    			}
    				
    				public void run() {
    					try {
	    					// The activity's code database is stopped and activeFlag cleared
	    					// before the network fetch; failures here don't block the download.
	    					MyRemoconActivity.codeDatabase.stop();
	    					MyRemoconActivity.activeFlag = false;
    					} catch (Exception e) {
    						e.printStackTrace();
    					}
    					ArrayByte array;
						// Tries the first location and falls back to the second only when the
						// first returns null.
						byte[] data = AppUtil.downloadText("https://app-host.example/xe/remocon/version2/" + remoconName + ".myk.pdf");
	    				if (data != null) {
	    					array = new ArrayByte(data);
	    					sendProgress(1 * 1000);
	    				} else {
	    					data = AppUtil.downloadText("https://app-host.example/Remocon/version2/" + remoconName + ".myk.pdf");
		    				if (data != null) {
		    					array = new ArrayByte(data);
		    					sendProgress(1 * 1000);
		    				} else {
		    					array = null;
		    				}		    						    				
	    				}
	    				// -1 follows every attempt, after the 1000 sent on success.
	    				sendProgress(-1);
	        			// The listener gets null when both fetches fail. Downloaded but empty data
	        			// calls no listener at all.
	        			if (array != null) {
	        				data = array.getData();
	        				if (data != null && data.length > 0) {
	        					listener.onDataReceived(data);	        					
	        				}
	        			} else {
	        				listener.onDataReceived(null);
	        			}
		               	if (thumbAdapter != null)
		               		thumbAdapter.release();
	                	dismiss();		                	
	    	        }
	    		});	    		
	    		try {
	    			started = false;
	    			thread.start();
	    			// The activity's dialog 1 is shown right after the worker starts.
	    			MyRemoconActivity.instance.showDialog(1);
	    		} catch (Exception e) {
	    			downloading = false;
	    			e.printStackTrace();
	    		}
            }
          });
        // Stays disabled until a grid item is clicked.
        btnDownload.setEnabled(false);
        
        btnSearchWeb = (Button) findViewById(R.id.search_by_web);
        btnSearchWeb.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(20));
        btnSearchWeb.setText(AppUtil.getStringRes(R.string.search_by_web1));
        btnSearchWeb.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
            	// Opens a web search with the keyword URL-encoded, keeping '+' as is; a null
            	// keyword searches with an empty string. Results come back through
            	// downloadCallback.
            	new PdfViewerDialog(RemoconDownloadDialog.this.getContext(),
            				"https://www.app-host.example/?_filter=search&act=&vid=&mid=RemoconDownload&category=&search_target=title_content&search_keyword=" +
            				(searchKeyword == null ? "" : Uri.encode(searchKeyword, "+")), AppUtil.getStringRes(R.string.search_remocon), downloadCallback).show();	            	
            }
          });     
        
        btnClose = (Button) findViewById(R.id.button_close);
        btnClose.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(20));
        btnClose.setText(AppUtil.getStringRes(R.string.btn_cancel));
        btnClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
               	autoTesting = false;
               	if (thumbAdapter != null)
               		thumbAdapter.release();
            	dismiss();
            }
          }); 
        
        infoText = (TextView) findViewById(R.id.text_remocon_info);
        String str = AppUtil.getStringRes(R.string.remocon_download_comments);
        infoText.setText(str);
        infoText.setTextColor(0xffffff00);
        infoText.setPadding(AppUtil.scaleX(5), AppUtil.scaleY(5), AppUtil.scaleX(5), AppUtil.scaleY(5));
        infoText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(17));
        
        gridView = (GridView) this.findViewById(R.id.remoconGridView);
        // Columns are scaled from 110 while thumbnails use a scaled 100, which leaves a margin
        // around each image.
        gridView.setColumnWidth(AppUtil.scaleX(110));
        gridView.setPadding(AppUtil.scaleX(5), AppUtil.scaleY(5), AppUtil.scaleX(5), AppUtil.scaleY(5));
        gridView.setAdapter(thumbAdapter);
        gridView.setOnItemClickListener(new GridView.OnItemClickListener() {
                public void onItemClick(AdapterView parent, View v, int position, long id) {
                	if (autoTesting) {
                		autoTesting = false;
                		btnAutoTest.setText(AppUtil.getStringRes(R.string.auto_test));
                	}
                	// id equals the position here because getItemId returns the position.
                	selectItem(id);
                	btnDownload.setEnabled(true);
                }                                
        });
    }   
}
