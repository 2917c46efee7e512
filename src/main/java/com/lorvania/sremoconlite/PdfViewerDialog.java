/*
 * Shows a web page in a dialog with back, forward and exit buttons, and downloads the bytes behind
 * certain links on it. After each page loads, injected JavaScript passes the page HTML to
 * HtmlReceiver, and LinkCollector parses it with HtmlCleaner into urlMap (href to link text) for
 * anchors of class "bubble". When a tapped URL is found in urlMap and its text contains
 * ".myk.pdf", a background thread downloads it and posts the result to a Handler, which hands the
 * bytes to the listener; the listener forwards them to the DownloadCallback and dismisses the
 * dialog. The static url and title are set by the constructor and read later, when onCreate builds
 * the layout and loads the page.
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
import java.util.HashMap;
import java.util.Map;
import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;

public class PdfViewerDialog extends Dialog {
	/**
	 * Static, so it is shared by every instance and each new dialog overwrites it before its
	 * layout loads it.
	 */
	static String url = "";
	static String title = "";
	
	PdfViewerDialog dialog = this;
	/**
	 * Written by the download thread: the fetched bytes on success, null on a failed or refused
	 * download.
	 */
	static byte[] pdfData;
	
	RemoconDownloadDialog.DownloadCallback callback;
	/**
	 * Top-left corners in layout pixels, indexed webView, prev, next, exit, and paired by index
	 * with viewSizes; prev sits at y 622, just below the 620-pixel-tall webView.
	 */
	static final Point [] viewOrigins = {
		new Point (0, 0),						// webView
		new Point (10, 622),					// prev
		new Point (100, 622),					// next
		new Point (340, 622),					// exit
	};
	/**
	 * Widths in x and heights in y, in the same index order as viewOrigins.
	 */
	static final Point [] viewSizes = {
		new Point (460, 620), 				// webView
		new Point (78, 60), 				// prev
		new Point (78, 60), 				// next
		new Point (50, 50), 				// exit
	};


	private class WebPageLayout extends AbsoluteLayout {
		/**
		 * Written on the JavaScript bridge thread by collectLinks and read on the UI thread in
		 * shouldOverrideUrlLoading, so both sides lock on this map.
		 */
		Map<String, String> urlMap = new HashMap<String, String>();
		Button prevButton = null;
		Button nextButton = null;
		Button exitButton = null;
		WebView webView = null;
		private Context context;
		private ByteArrayCallback listener;
		String pendingUrl = null;
		String pendingTitle = null;
		/**
		 * Built on the thread that constructs the layout (the dialog's onCreate), so handleMessage
		 * runs there; what 0 carries the bytes under "pdf", what 1 means failure, and obj holds
		 * the link title in both.
		 */
		Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what) {
				case 0:
					Toast.makeText(context, "Download complete! [" + (String)msg.obj + "]", Toast.LENGTH_LONG).show();
					listener.onBytes(msg.getData().getByteArray("pdf"));
					break;
				case 1:
					// A failure only shows a toast and leaves the dialog open.
					Toast.makeText(context, "Download Fail[" + (String)msg.obj + "]", Toast.LENGTH_LONG).show();
					break;
					
				}
			}
		};

	    /**
	     * Registered under the name HTMLOUT, which the script injected in onPageFinished calls.
	     */
	    class HtmlReceiver {
	        @JavascriptInterface
	        public void processHTML(String html) {
	        	try {
					LinkCollector collector = new LinkCollector(html);
					// A parse IOException is printed and leaves urlMap as it was.
					collector.collectLinks("bubble");
				} catch (IOException e) {
					e.printStackTrace();
				}
	        }
	    }
		/**
		 * 웹소스에서 다운로드 할 수 있는 링크들을 모은다 
		 */
		public class LinkCollector {
			TagNode document;
			
			/**
			 * The map is cleared first, so it only holds links from the latest page; the class
			 * must equal className as a whole, so "bubble big" is skipped. Each value is the
			 * anchor's first child node as a string.
			 */
			void collectLinks(String className) {
				synchronized (urlMap) {
				urlMap.clear();
				TagNode [] aElems = document.getElementsByName("a", true);
						
				for (int i = 0;  aElems != null && i < aElems.length; i++ ) {
					String clsName = aElems[i].getAttributeByName("class");
					if (clsName == null) {
						continue;
					}
					if (clsName.equals(className)) {
						String string = aElems[i].getAllChildren().get(0).toString();
						// Hrefs are unescaped from "&amp;" so the keys match the URL WebView
						// passes to shouldOverrideUrlLoading.
						String url = aElems[i].getAttributeByName("href").replaceAll("&amp;", "&");
						urlMap.put(url, string);
					}
				}
				}
			}
			/**
			 * The whole HTML is parsed once here; collectLinks then queries the tree.
			 */
			public LinkCollector(String html) throws IOException {
				HtmlCleaner parser = new HtmlCleaner();
				document = parser.clean(html);
			}
		}
		WebPageLayout(Context context, final ByteArrayCallback listener) {
			super(context);
			this.context = context;
			this.listener = listener;
			setBackgroundColor(0xff646464);
			
			webView = new WebView(context);
			webView.setHorizontalScrollBarEnabled(false);
			webView.setVerticalScrollBarEnabled(false);
			webView.setScrollbarFadingEnabled(true);
			WebSettings webSettings = webView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webView.addJavascriptInterface(new HtmlReceiver(), "HTMLOUT");
			WebSettings webSettings2 = webView.getSettings();
			webSettings2.setSupportZoom(true);
			webSettings2.setBuiltInZoomControls(true);
			
			webView.setWebViewClient(new WebViewClient(){
				@Override
				public void onPageFinished(WebView view, String url) {
					// Runs after every page load, wrapping the html element's inner HTML back in
					// html tags so the Java side parses a full document.
					webView.loadUrl("javascript:window.HTMLOUT.processHTML('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
					super.onPageFinished(view, url);
				}

				@Override
				public void onReceivedSslError(WebView view,
						SslErrorHandler handler, SslError error) {
					// Unlisted error codes keep the generic invalid-certificate message.
					int errorId = error.getPrimaryError();
					int sid = R.string.ssl_cert_error_cert_invalid;
					switch(errorId) {
					case SslError.SSL_DATE_INVALID:
						sid = R.string.ssl_cert_error_date_invalid;
						break;
					case SslError.SSL_EXPIRED:
						sid = R.string.ssl_cert_error_expired;
						break;
					case SslError.SSL_IDMISMATCH:
						sid = R.string.ssl_cert_error_idmismatch;
						break;
					case SslError.SSL_INVALID:
						sid = R.string.ssl_cert_error_invalid;
						break;
					case SslError.SSL_NOTYETVALID:
						sid = R.string.ssl_cert_error_not_yet_valid;
						break;
					case SslError.SSL_UNTRUSTED:
						sid = R.string.ssl_cert_error_untrusted;
						break;
					default:
						break;
					}
					AppUtil.showNotificationDialog(MyRemoconActivity.instance, AppUtil.getStringRes(sid));
					// Aborts the load once the notice is shown.
					handler.cancel();
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, 	String url) {
					// Returning true stops the WebView from navigating; only URLs present in
					// urlMap are consumed, so a bubble link whose text lacks ".myk.pdf" does
					// nothing when tapped.
					boolean result = false;
					String pageTitle;
					synchronized (urlMap) {
						pageTitle = urlMap.get(url);
					}
					// The URL is rewritten to https after the lookup, so a tapped http link matches
					// its stored href and the download uses the https form.
					if (url.contains("http:")) {
						url = url.replaceFirst("http:", "https:");
					}
					if (pageTitle != null) {
						
						// The marker may appear anywhere in the link text, not only at its end.
						if (pageTitle.contains(".myk.pdf")) {
							pendingUrl = url;
							pendingTitle = pageTitle;
							final String dlUrl = url;
							final String dlTitle = pageTitle;
							new Thread(new Runnable(){

								@Override
								public void run() {
									try {
										byte [] bytes = AppUtil.downloadText(dlUrl);
										Message msg = new Message();
										msg.obj = dlTitle;
										
										// Success also needs the store below maxCount; for example
										// count 10 with maxCount 10 reports failure even though
										// bytes were fetched.
										if (bytes != null && MyRemocon.remoconStore.getCount() < MyRemocon.maxCount) {
											// The bytes travel with the Message, so case 0 of the
											// Handler delivers this download's own data.
											PdfViewerDialog.pdfData = bytes;
											Bundle data = new Bundle();
											data.putByteArray("pdf", bytes);
											msg.setData(data);
											msg.what = 0;
											handler.sendMessage(msg);
										} else {
											PdfViewerDialog.pdfData = null;
											msg.what = 1;
											handler.sendMessage(msg);
										}
									} catch (Exception e) {
										e.printStackTrace();
										// Same what and obj as the failure branch above.
										handler.sendMessage(handler.obtainMessage(1, dlTitle));
									}
								}}).start();
						}
						result = true;
					}
					return result;
				}
			});
			// Passing true also removes cached files on disk, so the first page is fetched fresh.
			webView.clearCache(true);
			addView(webView, new PositionLayoutParams(viewSizes[0].x, viewSizes[0].y, viewOrigins[0].x, viewOrigins[0].y));
			
			prevButton = new Button(context);
			prevButton.setText(AppUtil.getStringRes(R.string.prev));
			addView(prevButton, new PositionLayoutParams(viewSizes[1].x, viewSizes[1].y, viewOrigins[1].x, viewOrigins[1].y));
			prevButton.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View arg0) {
					webView.goBack();
				}});
			
			nextButton = new Button(context);
			nextButton.setText(AppUtil.getStringRes(R.string.next));
			addView(nextButton, new PositionLayoutParams(viewSizes[2].x, viewSizes[2].y, viewOrigins[2].x, viewOrigins[2].y));
			nextButton.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View arg0) {
					webView.goForward();
				}});
			
			exitButton = new Button(context);
			exitButton.setGravity(Gravity.CENTER);
			exitButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(20));
			StateListDrawable states = new StateListDrawable();
			
			Bitmap origI = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.btn_exit_n);
			Bitmap pressI = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.btn_exit_p);
			
			Bitmap roundI = AppUtil.createRoundedBitmap(origI, 60, 60, 0, 0);
			Bitmap roundPI = AppUtil.createRoundedBitmap(pressI, 60, 60, 0, 0);
			// Only the rounded copies are used from here on, so the decoded originals are
			// released.
			origI.recycle();
			pressI.recycle();
	
			BitmapDrawable nDraw = new BitmapDrawable(roundI);
			BitmapDrawable pDraw = new BitmapDrawable(roundPI);
			// StateListDrawable uses the first entry that matches, so the empty state set, which
			// matches everything, has to come last.
			states.addState(new int [] {android.R.attr.state_pressed} , pDraw);
			states.addState(new int [] {android.R.attr.state_focused} , pDraw);
			states.addState(new int [] {android.R.attr.state_selected} , pDraw);
			states.addState(new int [] { } , nDraw);
			
			exitButton.setBackgroundDrawable(states);
			addView(exitButton, new PositionLayoutParams(viewSizes[3].x, viewSizes[3].y, viewOrigins[3].x, viewOrigins[3].y));
	
			exitButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Null closes the dialog without calling the download callback.
					listener.onBytes(null);
				}
			});
			webView.loadUrl(url);
		}
		
	}




	/**
	 * Only stores the arguments; the view is built and the URL loaded in onCreate.
	 */
	public PdfViewerDialog(Context context, String url, String title, RemoconDownloadDialog.DownloadCallback callback) {
		super(context);
		PdfViewerDialog.url = url;
		PdfViewerDialog.title = title;
		this.callback = callback; 
	}


	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ByteArrayCallback listener = new ByteArrayCallback(){
			@Override
			public void onBytes(byte[] bytes) {
				// Null, sent by the exit button, skips the callback; either way the dialog is
				// dismissed.
				if (bytes != null) {
					callback.onDataReceived(bytes);
				}
				
				dialog = null;
				dismiss();
			}
		};
		setContentView(new WebPageLayout(getContext(), listener));
		setTitle(title);
		// This local shadows the static title, which setTitle has already used on the line above.
		TextView title = (TextView)findViewById(android.R.id.title);
		title.setTextColor(0xfff5f5f5);
		title.setBackgroundColor(0xff161616);
		title.setGravity(Gravity.CENTER);
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(22));
	}

	@Override
	public void onBackPressed() {
		dialog = null;
		dismiss();
		super.onBackPressed();
	}

	
}
