/*
 * A dialog that hosts a WebView for browsing to a given url. It turns certain links on each loaded
 * page into remote downloads. After every page load, a JavaScript bridge passes the page's HTML to
 * HtmlCleaner, which fills downloadLinks with each anchor of class "bubble", mapping href to link
 * text. Tapping such a link whose text contains ".myk.pdf" downloads it on a worker thread and
 * appends it as a new remote. resultHandler then reports the outcome and calls the
 * ProgressListener. That listener, and onBackPressed, start dismissThread, which waits up to five
 * seconds before dismissHandler closes the dialog. url, title and cancelled are static, so the
 * latest constructed dialog's values are the ones used.
 */
package com.lorvania.sremoconlite;

import android.app.Dialog;
import android.content.Context;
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
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;

public class WebDownloadDialog extends Dialog {
	static String url = "";
	static String title = "";
	public interface ProgressListener {
		public void onProgress(int percent);
	}
	boolean downloading = false;
	/**
	 * When this is true, the dismiss thread stops waiting early. The code shown here only ever
	 * sets it to false.
	 */
	static boolean cancelled = false;
	OnIndexSelectedListener listener = null;
	/**
	 * A Handler built with no Looper binds to the creating thread's Looper, so dismiss() runs
	 * there rather than on dismissThread.
	 */
	Handler dismissHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 0) {
				dismissThread = null;
				dismiss();
			}
		}
	};
	/**
	 * This checks cancelled before each of 50 sleeps of 100 ms, so it waits 5 s at most, then
	 * posts message 0. A Thread can be started only once, so each caller nulls the field after
	 * start(), and later calls skip it. An exception here prints and skips the dismiss message.
	 */
	Thread dismissThread = new Thread(new Runnable() {
		@Override
		public void run() {
			try {
				for(int i=0;i<50;i++) {
					if(cancelled) break;
					Thread.sleep(100);
				}
				dismissHandler.sendEmptyMessage(0);
			}catch(Exception e) {
				e.printStackTrace();
			}
		}
	});
	
	private class WebLayout extends AbsoluteLayout
	{
		/**
		 * These are indexes into buttonStartPoints and buttonEndPoints, starting at 1 because slot
		 * 0 belongs to the WebView.
		 */
		int[] buttonImageIds = {1, 2, 3};
		int[] normalImageIds = {R.drawable.left_web_n, R.drawable.right_web_n, R.drawable.btn_exit_n};
		int[] pressedImageIds = {R.drawable.left_web_p, R.drawable.right_web_p, R.drawable.btn_exit_p};
		Button[] buttons = null;
		/**
		 * Maps href to link text. It is synchronized because processHTML runs on the WebView's
		 * JavaScript bridge thread, while shouldOverrideUrlLoading reads the map on the UI thread.
		 */
		Map downloadLinks = Collections.synchronizedMap(new HashMap());
		Button backButton = null;
		Button forwardButton = null;
		Button closeButton = null;
		WebView webView = null;
		private Context context;
		private ProgressListener listener;
		WebLayout(Context context, final ProgressListener listener)
		{
			super(context);
			this.context = context;
			this.listener = listener;
			this.setBackgroundColor(0xFF646464);

			webView = new WebView(context);
			webView.setHorizontalScrollBarEnabled(false);
			webView.setVerticalScrollBarEnabled(false);
			webView.setScrollbarFadingEnabled(true);
			webView.getSettings().setJavaScriptEnabled(true);
			// Exposes HtmlBridge to page scripts as window.HTMLOUT.
			webView.addJavascriptInterface(new HtmlBridge(), "HTMLOUT");
			
	        final WebSettings webSettings = webView.getSettings();
	        webSettings.setSupportZoom(true);
	        webSettings.setBuiltInZoomControls(true);
	        webView.setWebViewClient(new WebViewClient(){
	        	@Override
	        	public void onPageFinished(WebView view, String url) {
	        		// Wraps the html element's inner HTML back in <html> tags and hands it to
	        		// processHTML, so downloadLinks is rebuilt for every finished page.
	        		webView.loadUrl("javascript:window.HTMLOUT.processHTML('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
	        		super.onPageFinished(view, url);
	        	}
				@Override
				public void onReceivedSslError(WebView view, SslErrorHandler handler,
                         android.net.http.SslError error) {
					// Maps the primary SSL error to a message, with unknown codes falling back to
					// the generic text. It shows the message and then cancels, so the page does
					// not load.
					int errorCode = error.getPrimaryError();
					int textId;
					switch (errorCode) {
	            	case SslError.SSL_NOTYETVALID:
	                	textId = R.string.ssl_cert_error_not_yet_valid;
	                    break;
	                	case SslError.SSL_EXPIRED:
	                    	textId = R.string.ssl_cert_error_expired;
	                    	break;
	                	case SslError.SSL_IDMISMATCH:
	                    	textId = R.string.ssl_cert_error_idmismatch;
	                    	break;
	                	case SslError.SSL_UNTRUSTED:
	                    	textId = R.string.ssl_cert_error_untrusted;
	                    	break;
	                	case SslError.SSL_DATE_INVALID:
	                    	textId = R.string.ssl_cert_error_date_invalid;
	                    	break;
	                	case SslError.SSL_INVALID:
	                    	textId = R.string.ssl_cert_error_invalid;
	                    	break;
	                	default:
	                    	textId = R.string.ssl_cert_error_cert_invalid;
	                    	break;
					}
					AppUtil.showNotificationDialog(MyRemoconActivity.instance, AppUtil.getStringRes(textId));
					handler.cancel();
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// The lookup uses the url exactly as reported, before rewriting. Links
					// starting with http: are then fetched over https:, and replaceFirst changes
					// only the first occurrence.
					final String name = (String) downloadLinks.get(url);
					if(url.contains("http:")) {
						url = url.replaceFirst("http:", "https:");
					}
					if(name != null)
					{
						// Any mapped link returns true, which keeps the WebView from navigating
						// even when no download starts. Unmapped links return false and load
						// normally.
						if(name.contains(".myk.pdf") && !downloading) {
							AppUtil.logSelectContent("Web Download Remocon", name);
							// Only the failure path in resultHandler resets this flag. After a
							// success it stays true, and the dialog proceeds to dismiss.
							outerDialog().downloading = true;
							// The worker thread reads these fields rather than the locals.
							pendingUrl = url;
							pendingName = name;
							new Thread(new Runnable() {
								@Override
								public void run() {
									try {
										byte[] b = AppUtil.downloadText(pendingUrl);
										Message msg = new Message();
										msg.obj = pendingName;
										// Success requires downloaded bytes, a store count below
										// maxCount and a true result from appendRecord. It then
										// selects index count-1, the record just appended, and
										// sends message 100 with that remote's id to the panel.
										if(b != null && MyRemocon.remoconStore.getCount() < MyRemocon.maxCount) {
											if(RemoconPanel2.instance.adapter.model.appendRecord(b)) {
												Message m = new Message();
												MyRemocon.selectRemocon(MyRemocon.getRemoconCount()-1);
												m.what = 100;
												m.arg1 = MyRemocon.currentRemoconId;
												RemoconPanel2.instance.handler.sendMessage(m);
												msg.what = 0;
												resultHandler.sendMessage(msg);
											}else {
												msg.what = 1;
												resultHandler.sendMessage(msg);
											}
										}else {
											msg.what = 1;
											resultHandler.sendMessage(msg);
										}
									}catch(Exception ex) {
										ex.printStackTrace();
										// Exceptions report the same failure as message 1 carrying
										// the link name.
										resultHandler.sendMessage(resultHandler.obtainMessage(1, pendingName));
									}
								}
							}).start();
						}
						return true;
					}
					return false;
				}
	        });
	        webView.clearCache(true);
	        // The WebView takes slot 0, with the pair (460, 620) followed by (0, 0).
	        addView(webView, new PositionLayoutParams(buttonStartPoints[0].x, buttonStartPoints[0].y, buttonEndPoints[0].x, buttonEndPoints[0].y));
			buttons = new Button[buttonImageIds.length];
			for(int i=0;i<buttonImageIds.length;i++) {
				int index = buttonImageIds[i];
				buttons[i] = new Button(context);
				buttons[i].setGravity(Gravity.CENTER);
				buttons[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(20));
				StateListDrawable states = new StateListDrawable();
				Bitmap bt1 = BitmapFactory.decodeResource(context.getResources(), normalImageIds[i]);
				Bitmap bt2 = BitmapFactory.decodeResource(context.getResources(), pressedImageIds[i]);
				Bitmap bt1Scaled = AppUtil.createRoundedBitmap(bt1, buttonStartPoints[index].x, buttonStartPoints[index].y, 0, 0);
				Bitmap bt2Scaled = AppUtil.createRoundedBitmap(bt2, buttonStartPoints[index].x, buttonStartPoints[index].y, 0, 0);
				bt1.recycle();
				bt2.recycle();
				BitmapDrawable bmp1 = new BitmapDrawable(bt1Scaled);
				BitmapDrawable bmp2 = new BitmapDrawable(bt2Scaled);
				// StateListDrawable uses the first matching state set, so the pressed image covers
				// the pressed, focused and selected states. The empty set, added last, is the
				// fallback normal image.
				states.addState(new int[] { android.R.attr.state_pressed }, bmp2);
				states.addState(new int[] { android.R.attr.state_focused }, bmp2);
				states.addState(new int[] { android.R.attr.state_selected }, bmp2);
		        states.addState(new int[] {}, bmp1);
		        buttons[i].setBackgroundDrawable(states);
		        buttons[i].setId(i);
		        addView(buttons[i], new PositionLayoutParams(buttonStartPoints[index].x, buttonStartPoints[index].y, buttonEndPoints[index].x, buttonEndPoints[index].y));
		        buttons[i].setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						switch(Integer.valueOf(v.getId())) {
						case 0:
							webView.goBack();
							break;
						case 1:
							webView.goForward();
							break;
						case 2:
							// Close reports 101, which is not 100. The outer listener is therefore
							// not notified, but the dialog still dismisses after the wait.
							listener.onProgress(101);
							break;
						}
					}
		        });
			}
	        webView.loadUrl(url);
		}
		/**
		 * Built on the thread that constructs the layout, so toasts and onProgress run there
		 * rather than on the download thread.
		 */
		Handler resultHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what)
				{
				case 0:
					Toast.makeText(context, "Download complete! ["+msg.obj+"]" , Toast.LENGTH_LONG).show();
					listener.onProgress(100);					
					break;
				case 1:
					Toast.makeText(context, "Download Fail["+msg.obj+"]", Toast.LENGTH_LONG).show();
					outerDialog().downloading = false;
					break;
				}
			}
		};
		String pendingUrl = null;
		String pendingName = null;

		class HtmlBridge {
			@JavascriptInterface
			public void processHTML(String html) {
				try {
					LinkCollector c = new LinkCollector(html);
					c.collectLinks("bubble");
				}catch(IOException ex) {
					ex.printStackTrace();
				}
			}
		}
		public class LinkCollector {
			TagNode root;
			public LinkCollector(String html) throws IOException {
				root = new HtmlCleaner().clean(html);
			}
			/**
			 * The map is cleared first, then filled from each <a> whose class attribute equals
			 * className exactly. The key is the href with &amp; turned into &, and the value is
			 * the first child's text.
			 */
			void collectLinks(String className) {
				downloadLinks.clear();
				TagNode[] links = root.getElementsByName("a", true);
				if(links != null) {
					for(int i=0;i<links.length;i++) {
						String c = links[i].getAttributeByName("class");
						if(c != null && c.equals(className)) {
							String name = links[i].getAllChildren().get(0).toString();
							String url = links[i].getAttributeByName("href");
							url = url.replaceAll("&amp;", "&");
							downloadLinks.put(url, name);
						}
					}
				}
			}
		}
		final WebDownloadDialog outerDialog() {
			return WebDownloadDialog.this;
		}
	}
	/**
	 * Slot 0 is the WebView, then back, forward and close at slots 1 to 3. The matching sizes are
	 * in buttonStartPoints.
	 */
	static final Point buttonEndPoints[] = {
		new Point(0, 0),
		new Point(10, 622),
		new Point(100, 622),
		new Point(340, 622)
	};
	static final Point buttonStartPoints[] = {
		new Point(460, 620),
		new Point(78, 60),
		new Point(78, 60),
		new Point(50, 50)
	};
	/**
	 * Set to null on the first onProgress call, so later calls do nothing.
	 */
	WebDownloadDialog activeDialog = this;
	public WebDownloadDialog(Context ctx, String url, String title, OnIndexSelectedListener listener) {
		super(ctx);
		this.url = url;
		this.title = title;
		this.listener = listener;
		downloading = false;
	}
	@Override
	public void onBackPressed() {
		// super.onBackPressed() is not called, so Back only starts the timed dismissal. A second
		// press finds dismissThread null and does nothing.
		cancelled = false;
		if(MyRemocon.smallWidth > 0) {
				
		}
		if(dismissThread != null) { dismissThread.start(); dismissThread = null;}
	}
	@Override
	protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
		ProgressListener l = new WebDownloadDialog.ProgressListener() {
			@Override
			public void onProgress(int percent) {
				// Only a result of 100 notifies the outer listener. Any call starts the dismissal
				// once.
				if(activeDialog != null) {
					if(percent == 100 && listener != null) listener.onIndexSelected(percent);
					activeDialog = null;
					cancelled = false;
					if(MyRemocon.smallWidth > 0) {
							
					}
					if(dismissThread != null) { dismissThread.start(); dismissThread = null;}
				}
			}
		};
		setContentView(new WebLayout(this.getContext(), l));
		this.setTitle(title);
		// The title TextView is looked up by android.R.id.title after setTitle and restyled:
		// centred, light text on a dark background.
		TextView textView = (TextView)findViewById(android.R.id.title);
		textView.setTextColor(0xFFF5F5F5);
		textView.setBackgroundColor(0xFF161616);
		textView.setGravity(Gravity.CENTER);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(22));
	}
}
