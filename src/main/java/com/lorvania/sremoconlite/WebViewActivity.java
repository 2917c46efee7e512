/*
 * Shows the web page named by the "path" extra in a WebView, with back, forward and exit buttons
 * drawn at fixed positions. On pages whose URL contains "RemoconDownload", a JavaScript bridge
 * passes each finished page's HTML to HtmlLinkParser, which fills linkMap with links whose anchor
 * class is "bubble". When such a link is tapped and its text contains ".myk.pdf", a worker thread
 * downloads it, appends it as a remocon record and selects it. downloadHandler then shows a toast,
 * and on success the activity finishes through the ProgressListener. onCreate must store the
 * static url before it builds the layout, because the layout's constructor loads that url.
 */
package com.lorvania.sremoconlite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.Toast;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;

public class WebViewActivity extends Activity {
	public interface ProgressListener {
		void onProgress(int p);
	}

	/**
	 * Nulled by the first onProgress call, so later calls return at once and the activity finishes
	 * only once.
	 */
	WebViewActivity activityRef = null;

	/**
	 * Static, so WebViewLayout's constructor can read it; onCreate assigns it before constructing
	 * the layout.
	 */
	static String url = "";
	static String pageTitle = "";
	static boolean cancelled = false;
	/**
	 * Set before a download thread starts and cleared on failure; while it is true,
	 * shouldOverrideUrlLoading starts no second download.
	 */
	boolean downloading = false;
	/**
	 * Taken from the "app_exit" extra; when true, back and exit both return RESULT_OK.
	 */
	boolean finishOnExit = false;
	OnIndexSelectedListener progressListener = null;
	Handler timeoutHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: {
				timeoutThread = null;
				break;
			}
			}
		}
	};
	/**
	 * Sleeps in 100 ms steps up to 50 times, about five seconds, or stops early once cancelled is
	 * true. It then posts message 0, which clears this field.
	 */
	Thread timeoutThread = new Thread(new Runnable() {
		@Override
		public void run() {
			try {
				for (int i = 0; !cancelled && i < 50 ; i++) {
					Thread.sleep(100);
				}
				timeoutHandler.sendEmptyMessage(0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	});

	@Override
	public void onBackPressed() {
		cancelled = false;
		AppUtil.commandSent = 1;
		AppUtil.retryCount = 0;
		if(finishOnExit) {
			setResult(RESULT_OK, new Intent());
		}
		super.onBackPressed();
	}

	private class WebViewLayout extends AbsoluteLayout {
		 class HtmlBridge {
	        @JavascriptInterface
	        public void processHTML(String html) {
				new HtmlLinkParser(html).parseLinks("bubble");
	        }
	    }
 
	    public class HtmlLinkParser {
	        TagNode document;
	         
	        public HtmlLinkParser(String html) 
	        {
	            HtmlCleaner parser = new HtmlCleaner();
	            document = parser.clean(html);
	        }
	         
	        /**
	         * Keeps anchors whose class equals prefix, mapping href, with &amp; turned into &, to
	         * the text of the first child. linkMap is cleared first, so only the last parsed page
	         * counts.
	         */
	        void parseLinks(String prefix)
	        {
	        	// synchronizedMap locks on the map object itself, so holding that lock keeps
	        	// lookups from the UI thread out until the clear-and-refill is done.
	        	synchronized (linkMap) {
	        	linkMap.clear();

	            String strTagName="a";
		        TagNode[] elements =  document.getElementsByName(strTagName, true);
		        for(int i=0;elements!=null && i <elements.length; i++)
		        {
		        	String strValue = elements[i].getAttributeByName("class");
		        	if(strValue != null && strValue.equals(prefix)) 
		        	{
		        		String strText = elements[i].getAllChildren().get(0).toString();
		        		String link = elements[i].getAttributeByName("href").replaceAll("&amp;", "&");
		        		linkMap.put(link, strText);
		        	}
		        }
	        	}
	        }
	    }

		int [] navIds = { 1, 2, 3 };
		int [] navNormalImages = {
				R.drawable.left_web_n,
				R.drawable.right_web_n,
				R.drawable.btn_exit_n,
		};
		int [] navPressedImages = {
				R.drawable.left_web_p,
				R.drawable.right_web_p,
				R.drawable.btn_exit_p,
		};
		Button [] navButtons = null;
		/**
		 * Keys are link URLs as the page wrote them; shouldOverrideUrlLoading looks them up before
		 * its http to https rewrite.
		 */
		Map linkMap = Collections.synchronizedMap(new HashMap());

		WebView webView = null;
		String pendingUrl = null;
		String pendingTitle = null;
		private Context context;
		private ProgressListener listener = null;

		/**
		 * Case 0 reports success and calls listener.onProgress(100), which finishes the activity.
		 * Case 1 reports failure and clears downloading so the link can be tried again. msg.obj
		 * carries the link text in both cases.
		 */
		Handler downloadHandler = new Handler() {
		    @Override
		    public void handleMessage(Message msg) {
		    	switch (msg.what) {
		    	case 0: {
					Toast.makeText(context, "Download complete! [" + (String)msg.obj + "]", Toast.LENGTH_LONG).show();
					listener.onProgress(100);
		    		break;
		    	}
		    	case 1: {
					Toast.makeText(context, "Download Fail[" + (String)msg.obj + "]", Toast.LENGTH_LONG).show();
		    		downloading = false;
		    		break;
		    	}
		    	default:
		    		break;
		    	}
		    }
		};

		WebViewLayout(Context context, ProgressListener listener) {
			super(context);
			this.context = context;
			this.listener = listener;
			
			setBackgroundColor(0xFF646464);
			
			webView = new WebView(this.context);
			WebSettings settings = webView.getSettings();
			settings.setJavaScriptEnabled(true);
			settings.setLoadWithOverviewMode(true);
			settings.setUseWideViewPort(true);
			settings.setSupportZoom(true);
			settings.setBuiltInZoomControls(true);
			settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

			settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
			settings.setDomStorageEnabled(true);
			webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

			webView.setScrollbarFadingEnabled(true);
			webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
 
		    // Each finished page has its HTML pushed into the bridge, so linkMap reflects the page
		    // most recently parsed.
		    webView.setWebViewClient(new WebViewClient() {
		    	@Override
		    	public void onPageFinished(WebView view, String url) {
		            // This call inject JavaScript into the page which just finished loading. 
		            webView.loadUrl("javascript:window.HTMLOUT.processHTML('<html>'"
		                    + "+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
		            // The bridge named HTMLOUT, which the script above calls, is registered before
		            // the first load of a "RemoconDownload" URL and again on each such page.
		            if(url.contains("RemoconDownload")) {
		                webView.addJavascriptInterface(new HtmlBridge(), "HTMLOUT");            	
		            }
		            super.onPageFinished(view, url);
		        }
		    	@Override
		    	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		    		String message = "SSL Certificate error";
		            switch (error.getPrimaryError()) {
		                case SslError.SSL_UNTRUSTED:
		                    message = AppUtil.getStringRes(R.string.ssl_cert_error_untrusted);
		                    break;
		                case SslError.SSL_EXPIRED:
		                    message = AppUtil.getStringRes(R.string.ssl_cert_error_expired);
		                    break;
		                case SslError.SSL_IDMISMATCH:
		                    message = AppUtil.getStringRes(R.string.ssl_cert_error_idmismatch);
		                    break;
		                case SslError.SSL_NOTYETVALID:
		                    message = AppUtil.getStringRes(R.string.ssl_cert_error_not_yet_valid);
		                    break;
		                case SslError.SSL_DATE_INVALID:
		                    message = AppUtil.getStringRes(R.string.ssl_cert_error_date_invalid);
		                    break;
		                case SslError.SSL_INVALID:
		                    message = AppUtil.getStringRes(R.string.ssl_cert_error_invalid);
		                    break;
		                default:
		                    message = AppUtil.getStringRes(R.string.ssl_cert_error_cert_invalid);
		                    break;
		            }
		    		// The message is chosen by the primary error, with an invalid-certificate text
		    		// as the fallback. It is shown on MyRemoconActivity's instance, not on this
		    		// activity.
		    		AppUtil.showNotificationDialog(MyRemoconActivity.instance, message);

		    		// Do not load the page when the certificate is not valid.
			        handler.cancel();
		        }
		    	@Override
		        public boolean shouldOverrideUrlLoading(WebView view, String url) {
		        	String strTitle = (String) linkMap.get(url);
		        	// replaceFirst changes only the first "http:", turning an http link into its
		        	// https form.
		        	if(url.contains("http:")) {
		        		// Runs after the lookup, so a page link matches its stored href and the
		        		// download uses the https form.
		        		url = url.replaceFirst("http:", "https:");
		        	}
		        	if(strTitle != null) {
		        		if(strTitle.contains(".myk.pdf") && downloading!=true) 
		        		{
		        			// install remocon file to store

		        			AppUtil.logSelectContent("Web Download Remocon", strTitle);

		        			// getActivity() reaches the outer activity's downloading field, the
		        			// same one the check above reads.
		        			getActivity().downloading = true;
		        			// Stored in fields so the worker thread can read them. A second tap
		        			// while downloading is true does not overwrite them.
		        			pendingUrl = url;
		        			pendingTitle = strTitle;
		        			Thread thread = new Thread(new Runnable() {
		        				@Override
		        				public void run() {
		        					try {
		        						byte[] buffer = AppUtil.downloadText(pendingUrl);
		        						Message msg = new Message();
		        						msg.obj = pendingTitle;
		        						// Success needs three things: a non-null buffer, a store
		        						// count below maxCount, and appendRecord returning true.
		        						// Any other case posts failure message 1.
		        						if(buffer != null && MyRemocon.remoconStore.getCount() < MyRemocon.maxCount) {
	        								if(RemoconPanel2.instance.adapter.model.appendRecord(buffer)) {
	        									Message m = new Message();
	        									// The new record is the last one, so count - 1
	        									// selects it. RemoconPanel2 then gets message 100
	        									// with the selected id before the success toast.
	        									MyRemocon.selectRemocon(MyRemocon.getRemoconCount() - 1);

	        									m.what = 100;
	        									m.arg1 = MyRemocon.currentRemoconId;
	        									RemoconPanel2.instance.handler.sendMessage(m);

	        		        					msg.what = 0;
	        		        					downloadHandler.sendMessage(msg);
	        								} else {
	        		        					msg.what = 1;
	        		        					downloadHandler.sendMessage(msg);
	        								}
		        						} else {
		        							msg.what = 1;
		        							downloadHandler.sendMessage(msg);
		        						}
		        					} catch (Exception e) 
		        					{
		        						e.printStackTrace();
		        						// obtainMessage(1, pendingTitle) builds the same failure
		        						// message as the other branches, so an exception also
		        						// shows the failure toast and clears downloading.
		        						downloadHandler.sendMessage(downloadHandler.obtainMessage(1, pendingTitle));
		        					}
		        				}
		        			});

		        			thread.start();
		        		}
		        		return true;
		        	}
		            return false;
				}
		    });

			webView.clearCache(true);
			// Row 0 of the two tables places the web view at (5,5) with a size of 470x745.
			addView(webView, new PositionLayoutParams(navButtonStarts[0].x, navButtonStarts[0].y, navButtonEnds[0].x, navButtonEnds[0].y));

			navButtons = new Button[navIds.length];
			for(int i=0; i<navIds.length; i++) {
				// Rows 1 to 3 of the position tables belong to the buttons, because row 0 is the
				// web view. For example, i = 2 uses row 3: a 50x50 button at (420,750).
				int index = navIds[i];
				navButtons[i] = new Button(this.context);

				navButtons[i].setGravity(Gravity.CENTER);
				navButtons[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(20));
				StateListDrawable bgDrawable = new StateListDrawable();
			
				Bitmap normalSource = BitmapFactory.decodeResource(this.context.getResources(), navNormalImages[i]);
				Bitmap pressedSource = BitmapFactory.decodeResource(this.context.getResources(), navPressedImages[i]);
				// Both images are scaled to the button's 50x50 size. The focused and selected
				// states reuse the pressed image.
				Bitmap normal = AppUtil.createRoundedBitmap(normalSource, navButtonStarts[index].x, navButtonStarts[index].y, 0, 0);
				Bitmap pressed = AppUtil.createRoundedBitmap(pressedSource, navButtonStarts[index].x, navButtonStarts[index].y, 0, 0);
				normalSource.recycle();
				pressedSource.recycle();
				BitmapDrawable normalDrawable = new BitmapDrawable(normal);
				BitmapDrawable pressedDrawable = new BitmapDrawable(pressed);
				bgDrawable.addState(new int[] {android.R.attr.state_pressed}, pressedDrawable);
				bgDrawable.addState(new int[] {android.R.attr.state_focused}, pressedDrawable);
				bgDrawable.addState(new int[] {android.R.attr.state_selected}, pressedDrawable);
				bgDrawable.addState(new int[] {}, normalDrawable);

				navButtons[i].setBackgroundDrawable(bgDrawable);
				// The id is the loop index, not the table row, so the switch below reads 0 as
				// back, 1 as forward and 2 as exit.
				navButtons[i].setId(i);
	
				addView(navButtons[i], new PositionLayoutParams(navButtonStarts[index].x, navButtonStarts[index].y, navButtonEnds[index].x, navButtonEnds[index].y));
			
				navButtons[i].setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						int cmd = (Integer) arg0.getId();

						switch (cmd) {
						case 0:
							webView.goBack();
							break;
						case 1:
							webView.goForward();
							break;
						case 2:
							// 101 is not 100, so the listener skips the download callback and just
							// finishes the activity.
							listener.onProgress(101);
							break;
						default:
							break;
						}
					}
				});
			}
			// This checks the activity's static url, so the bridge is already there when the first
			// page finishes loading.
			if(url.contains("RemoconDownload")) {
				webView.addJavascriptInterface(new HtmlBridge(), "HTMLOUT");
			}
			webView.loadUrl(url);
		}

		final WebViewActivity getActivity() {
			return WebViewActivity.this;
		}
	}
	
	// x, y positions of the web view and the navigation buttons
	static final Point [] navButtonEnds = {
			new Point(5, 5),
			new Point(5, 750),
			new Point(75, 750),
			new Point(420, 750),
		};
	// widths and heights of the web view and the navigation buttons
	static final Point [] navButtonStarts = {
		new Point(470, 745),
		new Point(50, 50),
		new Point(50, 50),
		new Point(50, 50),
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityRef = this;

		String strUrl = getIntent().getStringExtra("path");
		String strTitle = getIntent().getStringExtra("title");
		Boolean exitApp = getIntent().getBooleanExtra("app_exit", false);

		url = strUrl;
		pageTitle = strTitle;
		finishOnExit = exitApp;
		downloading = false;
		WebViewLayout webLayout = new WebViewLayout(this, new ProgressListener() {
			@Override
			public void onProgress(int progress) {
				// The first call sets activityRef to null, so any later call does nothing.
				if(activityRef == null) {
					return;
				}

				// Only a completed download (100) is forwarded to progressListener, when one is
				// set. Every progress value still finishes the activity.
				if(progress == 100) {
					if(progressListener != null) {
						progressListener.onIndexSelected(progress);
					}
				}
				if(finishOnExit) {
					Intent intent = new Intent();
					setResult(RESULT_OK, intent);
				}
				activityRef = null;
				cancelled = false;

				finish();
			}
		});

		setContentView(webLayout);
		this.setTitle(pageTitle);
	}
}
