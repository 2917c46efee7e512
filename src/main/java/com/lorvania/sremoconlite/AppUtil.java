/*
 * Static helpers shared across the app: preference reads and writes through the default
 * SharedPreferences, bitmap building for remote buttons, per-model tuning values for signal
 * output, IR timing checks, analytics logging, small file and network I/O, and lazy caches for
 * saved reservation and button-group settings. Most helpers reach the running activity through
 * MyRemoconActivity.instance for a Context, resources and analytics, so they need that activity to
 * exist; getIntPrefOrDefault, logEvent and logAnalyticsEvent fall back when it is null.
 * Model-dependent answers branch on substrings of Build.MODEL and on MyRemocon.mode, and where
 * several tests could match, the first in source order wins. A get method loads its cache file
 * once into a static field, and the matching save method copies the given object through its byte
 * form into that cache and rewrites the file. The network and command-sending helpers block, so
 * they belong on a background thread, as the dongle-page helpers arrange.
 */
package com.lorvania.sremoconlite;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpEntity;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpProtocolParams;

public abstract class AppUtil
{
	public static boolean isEnabled = true; 
	
	public static boolean isSettingsLoaded = false;

	public static boolean isRegistered = false;
	
	/**
	 * Cache filled lazily by getDelayedSettings and updated in place by saveDelayedReservation;
	 * null until first use.
	 */
	public static RemoconFileV1 delayedReservation = null;

	/**
	 * Cache filled lazily by getPeriodSettings and updated in place by savePeriodReservation; null
	 * until first use.
	 */
	public static RemoconFile periodReservation = null;

	/**
	 * Cache filled lazily by getTempSettings and updated in place by saveTempReservation; null
	 * until first use.
	 */
	public static ChannelInfo tempReservation = null;
	
	/**
	 * Context last passed to showNotificationDialog or showDongleDialog; the dongle dialog's
	 * button listener reads it back when tapped.
	 */
	public static Context appContext;
	
	/**
	 * Cache filled by getGroupSettings or ensureGroupSettings and replaced in content by
	 * saveGroupSettings.
	 */
	public static GroupData groupButtonSettings = null;
	
	public static boolean isAdShown = false;

	public static boolean isRunning = false;
	
    /////////////////////////////////////////////////////////////////////////////////////////
    // General Functions
    /////////////////////////////////////////////////////////////////////////////////////////

    public static void showToast(final String toastmsg) 
    {
        // Posting to the main looper lets any thread call this; the toast is built on the UI
        // thread with MyRemoconActivity.instance as its context, so that activity must still exist
        // when the runnable runs.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() 
            {
            	Toast.makeText(MyRemoconActivity.instance, toastmsg, Toast.LENGTH_LONG).show();
            }
        });
    } 
    
    public static void showNotificationDialog(Context context, String msg)
	{
		// Overwrites the shared appContext field, so a later helper that reads appContext sees
		// this context instead of the previous one.
		appContext = context;
		
    	new AlertDialog.Builder(appContext)
        .setIcon(R.drawable.icon)
        .setTitle(getStringRes(R.string.notification))
        .setMessage(msg)
        .setPositiveButton(getStringRes(R.string.close), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	dialog.dismiss();
            }
        	})
        .show();
	}
    
	public static void acquireWakeLock(Context context)
    {
		// At most one wake lock is held through this class: a second acquire while one exists is
		// ignored and no count is kept, so one releaseWakeLock undoes any number of acquire calls.
		if(wakeLock != null)
			return;

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// A partial wake lock keeps the CPU running while the screen may turn off; acquire()
		// without a timeout holds it until releaseWakeLock is called.
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, ":AlarmLib");
		wakeLock.acquire();
    }
    
	public static void releaseWakeLock ()
    {
       if(wakeLock != null)
        {
            // isHeld guards the release, since releasing a reference-counted lock that is not held
            // throws; the field is cleared either way so the next acquireWakeLock builds a fresh
            // lock.
            if(wakeLock.isHeld()) 
            {
                wakeLock.release();
            }            	
            wakeLock = null;
        }
    }
    
    public static String sanitizeSqlInput(String str) {     
        
        // The punctuation class is removed first, then the four keywords in any letter case from
        // what remains. Worked example: "a-b select c" loses the hyphen to give "ab select c",
        // then the keyword to give "ab  c" with two spaces. The keyword test on the untouched
        // input only decides whether a level-5 debug line is written, and appendLog keeps that
        // line in its buffer only when logLevel is 5 or more.
        Pattern pattern1       = Pattern.compile("[‘\"\\-#()@;=*/+]");
        Pattern pattern2       = Pattern.compile("(union|select|from|where)", Pattern.CASE_INSENSITIVE);

        Matcher matcher2 = pattern2.matcher(str); 
        Matcher resMatcher1 = pattern1.matcher(str);
        String result = pattern2.matcher(resMatcher1.replaceAll("")).replaceAll("");
        
        if(matcher2.find()) 
          {
              AppUtil.logDebug(5, "No SQL-Injection" + str + "\n");                    	                
          }
            
           return result;
    }
    
	static final byte[] compressBitmap (Bitmap b, Bitmap.CompressFormat format, int quality)
	{
		// compress writes the encoded image into the in-memory stream, and the returned array is
		// whatever it wrote there.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		b.compress (format, quality, bos);
		
		return bos.toByteArray();
	}	

	public static byte[] cropBitmapToPng(Bitmap bitmap, int x, int y, int width, int height)
	{
		// The region must fit inside the source, otherwise null comes back. Worked example: on a
		// 100-wide bitmap, x 60 with width 50 needs 110 columns, so the result is null. PNG is
		// lossless, so the quality of 80 has no effect on the bytes.
		if(bitmap.getWidth() >= x + width && bitmap.getHeight() >= y + height)
			return compressBitmap(Bitmap.createBitmap(bitmap, x, y, width, height), Bitmap.CompressFormat.PNG, 80);
		
		return null;
	}

	public static int getButtonImageA ()
	{
		// Each getButtonImage helper picks the first drawable for a Korean locale, as isKorean
		// reports it, and the second for any other locale.
		int[]	bitmaps = {R.drawable.btn_37, R.drawable.btn_e20};
		
		if( AppUtil.isKorean() )
			return bitmaps[0];
		else
			return bitmaps[1];
	}
	
	public static int getButtonImageB ()
	{
		int[]	bitmaps = {R.drawable.btn_01, R.drawable.btn_e23};
		
		if( AppUtil.isKorean() )
			return bitmaps[0];
		else
			return bitmaps[1];
	}
	
	public static int getButtonImageC()
	{
		int[]	bitmaps = {R.drawable.btn_19,R.drawable.btn_e43};
		
		if( AppUtil.isKorean() )
			return bitmaps[0];
		else
			return bitmaps[1];		
	}
	
	public static int getButtonImageD ()
	{
		int[]	bitmaps = {R.drawable.btn_18, R.drawable.btn_e44};
		
		if( AppUtil.isKorean() )
			return bitmaps[0];
		else
			return bitmaps[1];
	}
	
	public static int getCarrierFrequency()
	{
		// Mode 4 always reports 38000 and ignores carrierFrequency; every other mode returns that
		// static field, which starts at 38000 and can be changed at run time.
		if(MyRemocon.mode == 4)
			return 38000;
		
		return carrierFrequency;
	}
	
	public static String getDataDirPath(Context c) throws NameNotFoundException
	{
		// getPackageInfo throws NameNotFoundException, which this method passes on to its caller.
		PackageInfo info = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
		
		String path = info.applicationInfo.dataDir;
		
		return path;		 
	}
	
	/**
	 * Adds an overlay window back when it is not attached (shown true), or takes it down when it is
	 * (shown false); a null view is left alone.
	 */
	public static void showOverlay(WindowManager windowManager, View view, WindowManager.LayoutParams params, boolean shown) {
		// The comparison is true when the view's attached state already equals the wanted state,
		// so addView is only reached for a detached view and removeViewImmediate only for an
		// attached one.
		if (view == null || (view.getParent() != null) == shown) return;
		if (shown) windowManager.addView(view, params);
		else windowManager.removeViewImmediate(view);
	}

	public static final int unscaleX(int pxSize)
	{
		// Inverse of scaleX in int arithmetic: pxSize * 480 is divided by displayWidth with
		// truncation before Math.round sees it, so rounding changes nothing. Worked example:
		// displayWidth 1080 maps 225 back to 100, and 226 also to 100. displayWidth must be
		// nonzero, since int division by zero throws.
		return Math.round (pxSize * 480 / MyRemoconActivity.displayWidth);
	}

	public static final int unscaleY(int dpSize)
	{
    	// Same int arithmetic as unscaleX, against the 800 + extraDesignHeight base of scaleY.
    	return Math.round (dpSize * (800 + extraDesignHeight) / MyRemoconActivity.displayHeight);
	}
	
	/**
	 * Returns a timing offset for sending; its size and sign come from fixed tables keyed by
	 * MyRemocon.mode and by substrings of Build.MODEL, plus an optional user step.
	 */
	public static int getSendingOffset(byte prefix) 
	{
		int offset = 0;
		int lastSize = 0;
		
		// Mode 4 uses its own short model list: a match returns 50, anything else 0, and neither
		// the per-model table below nor the user adjustment applies.
		if( MyRemocon.mode == 4 )
		{
			if( android.os.Build.MODEL.contains("AS986") || 
			    android.os.Build.MODEL.contains("LG-AS811") || android.os.Build.MODEL.contains("LG-H810") || 
			    android.os.Build.MODEL.contains("LG-H811") || android.os.Build.MODEL.contains("LG-H812") || 
			    android.os.Build.MODEL.contains("LG-H815") || android.os.Build.MODEL.contains("LG-H818") || 
			    android.os.Build.MODEL.contains("LG-H819") || android.os.Build.MODEL.contains("LGLS991") || 
			    android.os.Build.MODEL.contains("LGUS991") || android.os.Build.MODEL.contains("VS986") || android.os.Build.MODEL.contains("LG-F500") 
			  )
				return 50;
			
			else
				return 0;
		}		
		else if( MyRemocon.mode == 6 || MyRemocon.mode == 5 )
		{
			// Modes 1, 2, 5 and 6 return 0 outright, so only mode 0 and modes outside 1, 2, 4, 5
			// and 6 reach the model table and the user setting.
			return 0;
		}
		else if( MyRemocon.mode == 2 || MyRemocon.mode == 1 )
		{
			return 0;
		}

		// The base shift is -100 for mode 0 and -180 for every other mode that gets this far; it
		// is added to the model offset at the end.
		if( MyRemocon.mode == 0 )
			lastSize -= 100;
		else
			lastSize -= 180;
		
		// The chain is first match wins and matching is by substring, so a code with a letter
		// suffix is tested before its shorter prefix, and a specific name before a broad one that
		// it contains; moving a branch below a shorter prefix would make it unreachable. Branches
		// that subtract 0 still stop the search and keep those models at the base shift.
		if( android.os.Build.MODEL.contains("SHV-E210") || android.os.Build.MODEL.contains("SHW-M440") )  
		{ 
			offset += 50;
		}
		else if (android.os.Build.MODEL.contains("SHV-E250"))
		{
			offset += 40;
		}
		else if( android.os.Build.MODEL.contains("SM-G930") ||  
			android.os.Build.MODEL.contains("SM-N920") || android.os.Build.MODEL.contains("SM-G935"))
		{
			offset -= 100;
		}
		else if( android.os.Build.MODEL.contains("SM-C105")) 
		{
			offset -= 0;
		}
		else if( android.os.Build.MODEL.contains("SM-G928") )
		{
			offset -= 70;
		}
		else if( android.os.Build.MODEL.contains("SM-G900") || android.os.Build.MODEL.contains("SM-G906") )
		{
			offset -= 50;
		}		
		else if(android.os.Build.MODEL.contains("SM-N910"))   
		{
			offset -= 100;
		}
		else if(android.os.Build.MODEL.contains("SM-A500") || android.os.Build.MODEL.contains("SM-A700") || android.os.Build.MODEL.contains("SM-A800"))
		{
			offset -= 40;
		}
		else if( android.os.Build.MODEL.contains("SM-G720")) 
		{
			offset -= 50;
		}
		else if( android.os.Build.MODEL.contains("SM-G710K"))
		{
			offset -= 0;
		}
		else if( android.os.Build.MODEL.contains("SM-G710")) 
		{
			offset -= 30;
		}
		else if( android.os.Build.MODEL.contains("SHV-E300K") )
		{
			offset -= 60;
		}
		else if( android.os.Build.MODEL.contains("SHV-E300"))   
		{
			offset -= 0;
		}
		else if ((android.os.Build.MODEL.contains("SHV-E330")) || (android.os.Build.MODEL.contains("SHV-E370")) || (android.os.Build.MODEL.contains("SM-N900")) || (android.os.Build.MODEL.contains("SM-G910"))	)
		{
			offset -= 60;
		}
		else if (android.os.Build.MODEL.contains("SM-G850"))		
		{
			offset -= 80;
		}		
		else if (android.os.Build.MODEL.contains("SHV-E120"))
		{
			offset -= 40;
		}
		else if (android.os.Build.MODEL.contains("SHV-E160"))
		{
			offset -= 140;
		}		
		else if (android.os.Build.MODEL.contains("SHW-M420"))
		{
			offset -= 80;
		}
		else if( android.os.Build.MODEL.contains("SHW-M190"))
		{
			offset -= 50;
		}
		else if (android.os.Build.MODEL.contains("SHW-M340"))
		{
			offset -= 100;
		}
		else if (android.os.Build.MODEL.contains("SHW-M240"))
		{
			offset -= 170;
		}
		else if (android.os.Build.MODEL.contains("SHW-M220"))
		{
			offset -= 50;
		}
		else if (android.os.Build.MODEL.contains("SHV-E110"))
		{
			offset -= 150;
		}
		else if (android.os.Build.MODEL.contains("SHV-E270K"))
		{
			offset += 80;
		}
		else if( android.os.Build.MODEL.contains("SHV-E270"))
		{
			offset += 30;
		}
		else if( android.os.Build.MODEL.contains("SHV-E275"))
		{
			offset += 50;
		}
		else if (android.os.Build.MODEL.contains("SHV-E170"))
		{
			offset -= 100;
		}	
		else if (android.os.Build.MODEL.contains("SHV-E220"))
		{
			offset += 50;
		}
		else if (android.os.Build.MODEL.contains("SHW-M200"))
		{
			offset -= 0;
		}	
		else if (android.os.Build.MODEL.contains("SHW-M130"))
		{
			offset -= 80;
		}	
		else if (android.os.Build.MODEL.contains("SHV-E140") || android.os.Build.MODEL.contains("SHV-E150"))
		{
			offset -= 50;
		}	
		else if (android.os.Build.MODEL.contains("SHV-E230"))
		{
			offset += 100;
		}		
		else if (android.os.Build.MODEL.contains("SHW-M180") || android.os.Build.MODEL.contains("SHW-M183") || 
				 android.os.Build.MODEL.contains("SHW-M380") || android.os.Build.MODEL.contains("SHW-M480") )
		{
			offset -= 50;
		}	
		else if (android.os.Build.MODEL.contains("LG-D821"))
		{
			offset -= 60;
		}
		else if( android.os.Build.MODEL.contains("LG-F260"))   
		{
			offset -= 70;
		}	
		else if( android.os.Build.MODEL.contains("LG-F300"))   
		{
			offset -= 0;
		}			
		else if( android.os.Build.MODEL.contains("LG-F160K"))   
		{
			offset -= 100;
		}		
		else if( android.os.Build.MODEL.contains("LG-F160"))    
		{
			offset -= 60;
		}	
		else if( android.os.Build.MODEL.contains("LG-LU6500")) 
		{
			offset += 50;
		}	
		else if( android.os.Build.MODEL.contains("LG-F350")) 
		{
			offset -= 50;
		}	
		else if( android.os.Build.MODEL.contains("LG-F320") || android.os.Build.MODEL.contains("LG-F340") ) 
		{
			offset -= 30;
		}			
		else if( android.os.Build.MODEL.contains("LG-F310")) 
		{
			offset -= 150;
		}	
		else if (android.os.Build.MODEL.contains("LG-F200"))   
		{
			offset -= 0;
		}
		else if( android.os.Build.MODEL.contains("LG-F180"))
		{
			offset -= 100;
		}			
		else if (android.os.Build.MODEL.contains("LG-F240K"))  
		{
			offset -= 0;
		}	
		else if( android.os.Build.MODEL.contains("LG-F240"))
		{
			offset -= 50;
		}	
		else if (android.os.Build.MODEL.contains("LG-F220"))
		{
			offset -= 80;
		}
		else if (android.os.Build.MODEL.contains("LG-F100"))
		{
			offset -= 0;
		}	
		else if (android.os.Build.MODEL.contains("LG-F120K"))
		{
			offset += 30;
		}	
		else if (android.os.Build.MODEL.contains("LG-F120"))
		{
			offset -= 0;
		}	
		else if( android.os.Build.MODEL.contains("LG-SU880"))
		{
			offset -= 80;
		}
		else if (android.os.Build.MODEL.contains("LG-SU660"))    
		{
			offset -= 80;
		}
		else if( android.os.Build.MODEL.contains("LG-SU870"))
		{
			offset -= 150;
		}
		else if( android.os.Build.MODEL.contains("LG-SU540"))
		{
			offset -= 100;
		}
		else if( android.os.Build.MODEL.contains("LG-SU640"))
		{
			offset -= 70;
		}
		else if( android.os.Build.MODEL.contains("LG-SU370"))
		{
			offset -= 0;
		}
		else if( android.os.Build.MODEL.contains("LG-SU760"))
		{
			offset -= 70;
		}			
		else if( android.os.Build.MODEL.contains("LG-KU8800"))    
		{
			// Subtracting -100 adds 100, so this model ends above the base shift rather than below
			// it.
			offset -= -100;
		}
		else if( android.os.Build.MODEL.contains("LG-KU3700"))
		{
			offset -= 50;
		}		
		else if (android.os.Build.MODEL.contains("LG-KU660"))    
		{
			offset -= 80;
		}		
		else if( android.os.Build.MODEL.contains("LG-KU870"))   
		{
			offset -= 150;
		}
		else if( android.os.Build.MODEL.contains("LG-KU540"))
		{
			offset -= 50;
		}
		else if( android.os.Build.MODEL.contains("LG-KU640") || android.os.Build.MODEL.contains("LG-KU760"))
		{
			offset -= 70;
		}
		else if (android.os.Build.MODEL.contains("LG-LU6200"))
		{
			offset -= 30;
		}
		else if (android.os.Build.MODEL.contains("LG-LU6800"))
		{
			offset -= 0;
		}	
		else if( android.os.Build.MODEL.contains("LG-F460")) 
		{
			offset -= 100;
		}	
		else if (android.os.Build.MODEL.contains("LG-F400"))   
		{
			offset -= 60;
		}
		else if (android.os.Build.MODEL.contains("LG-F470"))   
		{
			offset -= 0;
		}
		else if( android.os.Build.MODEL.contains("IM-A910") ) 
		{
			offset -= 50;
		}		
		else if( android.os.Build.MODEL.contains("IM-A890") ) 
		{
			offset -= 30;
		}	
		else if (android.os.Build.MODEL.contains("IM-A880"))   
		{
			// The only entry in the table whose offset also depends on the mode: -100 for mode 0
			// and -120 for the others that reach here.
			if(MyRemocon.mode == 0)
				offset -= 100;
			else
				offset -= 120;
		}	
		else if (android.os.Build.MODEL.contains("IM-A870K"))   
		{
			offset -= 30;
		}	
		else if (android.os.Build.MODEL.contains("IM-A870"))   
		{
			offset -= 50;
		}	
		else if (android.os.Build.MODEL.contains("IM-A860K"))   
		{
			offset -= 30;
		}	
		else if( android.os.Build.MODEL.contains("IM-A860"))      
		{
			offset -= 60;
		}
		else if (android.os.Build.MODEL.contains("IM-A850K"))    
		{
			offset -= 80;
		}	
		else if( android.os.Build.MODEL.contains("IM-A850")|| android.os.Build.MODEL.contains("IM-A840"))    
		{
			offset -= 130;
		}	
		else if (android.os.Build.MODEL.contains("IM-A830"))    
		{
			offset -= 30;
		}			
		else if (android.os.Build.MODEL.contains("IM-A810"))   
		{
			offset -= 0;
		}	
		else if (android.os.Build.MODEL.contains("IM-A800"))   
		{
			offset -= 40;
		}		
		else if (android.os.Build.MODEL.contains("IM-A760") || android.os.Build.MODEL.contains("IM-A740"))  
		{
			offset -= 0;
		}	
		else if( android.os.Build.MODEL.contains("IM-T100") ) 
		{
			offset -= -100;
		}			
		else if(android.os.Build.MODEL.contains("IM-A720") || android.os.Build.MODEL.contains("IM-A725") )  
		{
			offset -= -120;
		}		
		else if( android.os.Build.MODEL.contains("IM-A820") ) 
		{
			offset -= 10;
		}			
		else if (android.os.Build.MODEL.contains("HTC Sensation") || android.os.Build.MODEL.contains("HTC Raider"))
		{
			offset -= 100;
		}		
		else if (android.os.Build.MODEL.contains("HTC-X315"))
		{
			offset -= 130;
		}			
		else if (android.os.Build.MODEL.contains("HTC") || android.os.Build.MODEL.contains("MB860"))
		{
			offset -= 100;
		}
		else if (android.os.Build.MODEL.contains("KM-S220") || android.os.Build.MODEL.contains("KM-S200"))
		{
			offset -= 50;
		}
		else if (android.os.Build.MODEL.contains("KM-E100"))
		{
			offset -= 300;
		}
		else if (android.os.Build.MODEL.contains("KM-S330"))
		{
			offset -= 60;
		}
		else if (android.os.Build.MODEL.contains("KM-S300"))
		{
			offset -= 100;
		}
		else if (android.os.Build.MODEL.contains("KM-"))
		{
			offset -= 50;
		}
		else if (android.os.Build.MODEL.contains("D5833"))
		{
			offset -= 80;
		}
		
		// Worked example: mode 0 on a model that hits a -100 branch gives -100 + -100 = -200; a
		// model in no branch keeps just the base shift.
		offset = offset + lastSize;		
		
		// A user step applies only when SendingOffsetType is 1; SendingOffsetVal then picks one of
		// five entries, and a missing (-1) or out-of-range index adds nothing. Worked example:
		// -200 from above with index 3 becomes -130.
		int offsetType = AppUtil.getIntPrefOrDefault("SendingOffsetType", 0);
		
		if(offsetType == 1)
		{
			int offsetVal[] =  {-200, -100, -50, 70, 200};  
		
			int index = AppUtil.getIntPrefOrDefault("SendingOffsetVal", -1);

			if(index >= 0 && index < 5)
				offset += offsetVal[index];
		}
		
		return offset;
	}
	
	public static long getMinutesUntil(ChannelInfo ci)
	{
		Date date = new Date();
		
		long time = System.currentTimeMillis();
		date = new Date(time);

		Calendar calTarget = Calendar.getInstance();
		
		// The target is today's midnight plus ci.mode days, ci.type hours and ci.option minutes,
		// the same fields buildReservationTime fills. This set() overload changes only year,
		// month, day, hour and minute, so the current seconds and milliseconds stay in calTarget.
		calTarget.set(calTarget.get(Calendar.YEAR), calTarget.get(Calendar.MONTH), calTarget.get(Calendar.DAY_OF_MONTH), 0, 0);
		calTarget.add (Calendar.DATE, ci.mode);
		calTarget.add (Calendar.HOUR_OF_DAY, ci.type);
		calTarget.add (Calendar.MINUTE, ci.option);
		
		Date dateTarget = calTarget.getTime();						
		// Integer division drops any partial minute, and a target already past gives a negative
		// count. Worked example: at 10:30 with mode 1, type 8 and option 0, the target is 08:00
		// the next day and the result is 1290.
		long minutes = (dateTarget.getTime() - time) / 60000;
		
		return minutes;
	}
	
	public static int getModelOffset()
	{
		// Independent of getSendingOffset: a fixed value for three model substrings, tested in
		// order, and 0 for all others.
		if( android.os.Build.MODEL.contains("SHV-E210") ) 
		{
			return -30;
		}
		else if( android.os.Build.MODEL.contains("SHV-E160") )
		{		
			return -50;
		}
		else if( android.os.Build.MODEL.contains("LG-F180") )
		{		
			return -150;				
		}
		
		return 0;
	}
	
	public static int getAudioOutputMode()
	{
		// Only mode 1 can yield 1; every other mode returns 0 before the model is read.
		if(MyRemocon.mode != 1)
			return 0;
		
		String model = android.os.Build.MODEL;
		
		// The exact names in the first list, compared ignoring case, force 0 before any preference
		// is consulted. Otherwise two exact names or a nonzero stored audio output method select
		// 1; getIntPrefDefault returns -1 for a missing key, and -1 is nonzero, so with no stored
		// choice a mode-1 device outside the first list also gets 1.
		if(     model.compareToIgnoreCase("SHV-E210S") == 0 || model.compareToIgnoreCase("SHV-E210K") == 0 ||
				model.compareToIgnoreCase("SHV-E210L") == 0 || model.compareToIgnoreCase("SHW-M440S") == 0 || 
				model.compareToIgnoreCase("SHV-E250S") == 0 || model.compareToIgnoreCase("SHV-E250K") == 0 ||
				model.compareToIgnoreCase("SHV-E250L") == 0 || model.compareToIgnoreCase("SHW-M480W") == 0 || 
				model.compareToIgnoreCase("SHW-M480S") == 0 || model.compareToIgnoreCase("SHW-M480K") == 0 ||
				model.compareToIgnoreCase("SHV-E120S") == 0 || model.compareToIgnoreCase("SHV-E120K") == 0 ||
				model.compareToIgnoreCase("SHV-E120L") == 0 || model.compareToIgnoreCase("SHV-E160S") == 0 ||
				model.compareToIgnoreCase("SHV-E160K") == 0 || model.compareToIgnoreCase("SHV-E160L") == 0     
		  )
			return 0;

		else	if(     model.compareToIgnoreCase("LG-KU5400") == 0 || model.compareToIgnoreCase("IM-T100K") == 0 || 
				getIntPrefDefault(AppUtil.getStringRes(R.string.audio_output_method)) != 0
		  )
			return 1;
		
		return 0;
	}
	
	public static boolean isModelSupported()
	{
		// False only when the model name contains that one code.
		return !android.os.Build.MODEL.contains("SHV-E250L");
	}
	
	public static int getIntPref (Context c, String key, int defVal)
    {
    	// Helpers that take a Context use it; the others use MyRemoconActivity.instance and so
    	// need that activity to exist. All of them read the app's default preference file.
    	SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(c); 
        return pref.getInt(key, defVal);
    }

	public static boolean getBooleanPref (String key, boolean defVal)
	{
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MyRemoconActivity.instance);
		return (pref.getBoolean(key, defVal));
	}
    public static long getLongPref (String key, long defVal)
    {
    	SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MyRemoconActivity.instance); 
        return pref.getLong(key, defVal);
    }
    
    public static int getIntPrefDefault (String key)
    {
    	SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MyRemoconActivity.instance); 
        // A missing key reads as -1, which callers such as getAudioOutputMode treat as a real
        // stored value.
        return pref.getInt(key, -1);
    }
    
    public static int getIntPrefOrDefault (String key, int defVal)
    {
    	// The only read helper that tolerates a missing activity: it returns defVal instead of
    	// touching preferences, which lets offset, rotation and effect checks run before the
    	// activity exists.
    	if(MyRemoconActivity.instance == null)
    		return defVal;
    	
    	SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MyRemoconActivity.instance);
    	if(pref == null)
    		return defVal;
    	
        return pref.getInt(key, defVal);
    }
    
    public static String getStringPref (Context c, String key, String defVal)
    {
    	SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(c); 
        return pref.getString(key, defVal);
    }
    
    public static String getStringPrefDefault (String key, String defVal)
    {
    	SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MyRemoconActivity.instance); 
        return pref.getString(key, defVal);
    }
    
	public static String getStringRes(int resID)
	{
		// Resolves text through MyRemoconActivity.instance; the dialog helpers get their titles,
		// messages and button labels here.
		return MyRemoconActivity.instance.getResources().getString(resID);
	}   
	    
    public static void saveIntPrefFromActivity (Activity a, String key, int data)
	{
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MyRemoconActivity.instance); 

		final SharedPreferences.Editor edit = pref.edit();
		
		edit.putInt( key, data );
		// commit() writes synchronously on the calling thread; its success result is not used by
		// any of these save helpers.
		edit.commit();	
	}

	public static void saveIntPref (String key, int data)
	{
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MyRemoconActivity.instance); 

		final SharedPreferences.Editor edit = pref.edit();
		
		edit.putInt( key, data );
		edit.commit();	
	}
	public static void saveBooleanPref (String key, boolean data)
	{
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MyRemoconActivity.instance); 

		final SharedPreferences.Editor edit = pref.edit();
		
		edit.putBoolean( key, data );
		edit.commit();	
	}
	
	public static void saveIntPrefWithContext (Context c, String key, int data)
	{
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(c); 

		final SharedPreferences.Editor edit = pref.edit();
		
		edit.putInt( key, data );
		edit.commit();	
	}
	   
    public static void saveLongPref (String key, long data)
	{
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MyRemoconActivity.instance); 

		final SharedPreferences.Editor edit = pref.edit();
		
		edit.putLong( key, data );
		edit.commit();	
	}
    
	public static void saveStringPref (String key, String data)
	{
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MyRemoconActivity.instance); 

		final SharedPreferences.Editor edit = pref.edit();
		
		edit.putString( key, data );
		edit.commit();	
	}

	public static void saveStringPrefWithContext (Context c, String key, String data)
	{
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(c); 
		final SharedPreferences.Editor edit = pref.edit();
		
		edit.putString( key, data );
		edit.commit();	
	}
    
    public static boolean isBackupDue(long sourceMinutes) {
        
		SharedPreferences pref	= PreferenceManager.getDefaultSharedPreferences(MyRemoconActivity.instance); 
		long currentTime = System.currentTimeMillis();
        long lastTime = 0;

        lastTime = pref.getLong("BackupTime", 0);
        
        // With no BackupTime stored, this writes InstallTime and BackupTime and measures from now. The first call
        // therefore reports not due for any non-negative period.
        if(lastTime == 0)
		{
			saveInstallTime();
			lastTime = saveBackupTime();			
		}
        
        long distance = currentTime - lastTime;
        // Each unit is 86,400,000 ms, so the argument is read as days: 7 means due once more than
        // a week has passed since BackupTime. The gap must be strictly greater, so exactly seven
        // days is not yet due.
        long specifiedTime = sourceMinutes * 24 * 60 * 60 * 1000;
       
        if(distance > specifiedTime)            
        	return true;
        else 
        	return false;         
    }
    
	/**
	 * Stores the current time as BackupTime and returns that same value, which isBackupDue uses as
	 * its new starting point.
	 */
	public static long	saveBackupTime()
	{		
		long currentTime = System.currentTimeMillis();
		
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MyRemoconActivity.instance); 
		final SharedPreferences.Editor edit = pref.edit();
		edit.putLong( "BackupTime", currentTime );
		edit.commit();
		
		return currentTime;
	}
    
	public static boolean isInstallExpired(long sourceMinutes) {
        
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MyRemoconActivity.instance); 

		long currentTime = System.currentTimeMillis();
		long lastTime = 0;

		// With no InstallTime yet, the current time is saved and used, so the first call reports
		// not expired for any non-negative period. The period is scaled by a day in milliseconds,
		// as in isBackupDue.
		lastTime = pref.getLong("InstallTime", 0);
		
		if(lastTime == 0)
		{
			lastTime = saveInstallTime();			
		}

		long distance = currentTime - lastTime;
		long specifiedTime = sourceMinutes * 24 * 60 * 60 * 1000;
		
		if(distance > specifiedTime)            
			return true;
		else 
			return false;         
	}
	
	public static long	saveInstallTime()
	{		
		long currentTime = System.currentTimeMillis();
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MyRemoconActivity.instance); 
		final SharedPreferences.Editor edit = pref.edit();
		edit.putLong( "InstallTime", currentTime );
		edit.commit();
		
		return currentTime;
	}	
	
	public static boolean isAdLinkExpired(long sourceMinutes) {
        
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MyRemoconActivity.instance); 

		long currentTime = System.currentTimeMillis();
		long lastTime = 0;

		lastTime = pref.getLong("MmAdLinkRefreshTime", 0);

		long distance = currentTime - lastTime;
        // Unlike the two checks above, the period is not scaled: it is compared straight against
        // the millisecond gap, so callers pass milliseconds, and 3,600,000 means one hour. A
        // missing MmAdLinkRefreshTime counts as expired until saveMmAdLinkRefreshTime writes it.
        long specifiedTime = sourceMinutes;
        
        if(lastTime == 0)
        {
            return true;
        }

		if(distance > specifiedTime)            
			return true;
		else 
			return false;         
	}
	
	public static void	saveAdLinkRefreshTime()
	{		
		long currentTime = System.currentTimeMillis();
		
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MyRemoconActivity.instance); 
		final SharedPreferences.Editor edit = pref.edit();
		// Writes AdLinkRefreshTime, the key read by isAdLinkExpiredDefault, not the
		// MmAdLinkRefreshTime key read by isAdLinkExpired.
		edit.putLong( "AdLinkRefreshTime", currentTime );
		edit.commit();
	}

	public static boolean isAdLinkExpiredDefault(long sourceMinutes) {
        
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MyRemoconActivity.instance); 

		long currentTime = System.currentTimeMillis();
		long lastTime = 0;

		// Same rule as isAdLinkExpired with the AdLinkRefreshTime key: a missing value means
		// expired, and the period is in milliseconds.
		lastTime = pref.getLong("AdLinkRefreshTime", 0);

		long distance = currentTime - lastTime;
        long specifiedTime = sourceMinutes;
        
        if(lastTime == 0)
        {
            return true;
        }

		if(distance > specifiedTime)            
			return true;
		else 
			return false;         
	}
	
	public static boolean isAdRefreshExpired()
	{
		// A missing AdRefreshTime reads 0, so this reports expired until that key has been
		// written.
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MyRemoconActivity.instance); 
		
		// one hour
		return System.currentTimeMillis() - pref.getLong("AdRefreshTime", 0) > 3600000;
	}
	
	public static void saveMmAdLinkRefreshTime()
	{
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MyRemoconActivity.instance); 

		final SharedPreferences.Editor edit = pref.edit();

		edit.putLong("MmAdLinkRefreshTime", System.currentTimeMillis());
		edit.commit();
	}
	
	public static void logUserProperty(String target, String data)
	{
		// Needs MyRemoconActivity.instance to be non-null; only the analytics object itself is
		// checked here.
		FirebaseAnalytics analytics = MyRemoconActivity.instance.getFirebaseAnalytics();
		
		if(analytics != null)
			analytics.setUserProperty(target, data);
	}
	
	public static void logEvent(String msg)
	{
		MyRemoconActivity mainInstance = MyRemoconActivity.instance;
				
		// Sets the analytics user ID to msg rather than logging an event; with no activity or no
		// analytics object nothing happens.
		if(mainInstance != null)
		{
			FirebaseAnalytics analytics = mainInstance.getFirebaseAnalytics();

			if(analytics != null)
				analytics.setUserId(msg);
		}
	}
	
	public static void logSearchEvent(String searchTerm, String origin, String destination)
	{
		// Logs the standard search event with the term plus two custom parameters; like
		// logUserProperty it reads MyRemoconActivity.instance without a null check.
		Bundle params = new Bundle();
		params.putString(FirebaseAnalytics.Param.SEARCH_TERM, searchTerm);
		params.putString("origin", origin);
		params.putString("destination", destination);
		FirebaseAnalytics analytics = MyRemoconActivity.instance.getFirebaseAnalytics();
		
		if(analytics != null)
			analytics.logEvent(FirebaseAnalytics.Event.SEARCH, params);			
	}
	
	public static void logAnalyticsEvent(String name, Bundle b)
	{
		MyRemoconActivity mainInstance = MyRemoconActivity.instance;
		
		if(mainInstance != null)
		{
			FirebaseAnalytics analytics = mainInstance.getFirebaseAnalytics();
		
			if(analytics != null)
				analytics.logEvent(name, b);
		}
	}
	
	public static void logSelectContent(String id, String contentType)
	{
		// Logs the standard select-content event with the item ID and content type; it also needs
		// the activity to exist.
		Bundle params = new Bundle();
		params.putString(FirebaseAnalytics.Param.ITEM_ID, id);
		params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, contentType);
		FirebaseAnalytics analytics = MyRemoconActivity.instance.getFirebaseAnalytics();
		
		if(analytics != null)
			analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);		
	}
	
	public static void saveUniqueIdAndProductNumber(String uniqueID, String productNo)
	{
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MyRemoconActivity.instance); 

		final SharedPreferences.Editor edit = pref.edit();

		// Both strings go through one editor, so they are committed together in a single write.
		edit.putString("UniqueID", uniqueID);
		edit.putString("ProductNumber", productNo);		
		edit.commit();
	}

	public static String getNationDescription(boolean isKor)
	{
		// The default locale's country code, such as KR, is quoted into the phrase; isKor only
		// chooses between the two wordings.
		String country = Locale.getDefault().getCountry();
		
		if(isKor)
		{
			return " and nation is '" + country + "'";
		}
		
		return "and nation is not '" + country + "'";
	}

	public static void sendLoginEvent(int mode)
	{
		// ProductType indexes productID and the mode argument indexes stateDesc, so mode must be 0
		// or 1. Worked example: ProductType 5 with a live connection and mode 0 gives "WIFI - Reg
		// OK - Start"; a missing or too large type gives "EMPTY - Start".
		String[] productID = {"X", "W" , "0", "X2", "IR", "WIFI", "USB"};
		String[] stateDesc = {"Start", "--Restart"};
		
		String typeName = "EMPTY";
		
		Bundle params = new Bundle();
		
		int type = AppUtil.getIntPrefOrDefault("ProductType", -1);
		
		if(type == -1 || type >= productID.length)
		{
			params.putString("method", typeName + " - " + stateDesc[mode]);
		}
		else
		{
			typeName = productID[type];
			
			// WIFI product
			if(type == 5)
			{
				if( ConnectionManager2.connectedFlag )
					typeName += " - Reg OK";
				else
					typeName += " - No";					
			}

			params.putString("method", typeName + " - " + stateDesc[mode]);
		}
		
		MyRemoconActivity mainInstance = MyRemoconActivity.instance;
		
		if(mainInstance != null)
		{
			FirebaseAnalytics analytics = mainInstance.getFirebaseAnalytics();
			
			if(analytics != null)
				analytics.logEvent("login", params);
		}
	}
	
    public static boolean isAndroidLollipopOrLater ()
    {
    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
    		return true;
    	
    	return false;
    }
    
	public static boolean isStoragePermissionGranted(Activity a) 
	{
		boolean isAllowPermissionApi28 = false;
		
        // Below API 29 only the write permission is checked; from API 29 to 32 both read and write
        // must be granted; from API 33 on the method returns true without checking.
        // isAllowPermissionApi28 only feeds the log lines.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) 
        {
            if (ContextCompat.checkSelfPermission(a,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) 
            {
            	isAllowPermissionApi28 = true;

                Log.i("general_em","isGrantedPermissionWRITE_EXTERNAL_STORAGE() - isAllowPermissionApi28: " + isAllowPermissionApi28);
                return true;
            } 
            else 
            {
            	isAllowPermissionApi28 = false;
            	
                Log.i("general_em","isGrantedPermissionWRITE_EXTERNAL_STORAGE() - isAllowPermissionApi28: " + isAllowPermissionApi28);
                return false;
            }
        } 
        else 
        {
        	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        		return true;
        	
            if ((ContextCompat.checkSelfPermission(a, Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED)
                    && (ContextCompat.checkSelfPermission(a, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED)) 
            {
            	isAllowPermissionApi28 = true;

                Log.i("general_em","isGrantedPermissionWRITE_EXTERNAL_STORAGE() - isAllowPermissionApi28: " + isAllowPermissionApi28);
                return true;
            } 
            else 
            {
            	isAllowPermissionApi28 = false;

                Log.i("general_em","isGrantedPermissionWRITE_EXTERNAL_STORAGE() - isAllowPermissionApi28: " + isAllowPermissionApi28);
                return false;
            }
        }
  
	}    

	public static void logDebug(int level, String s)
	{
		// Routes to appendLog without clearing; the line reaches the in-memory buffer only when
		// logLevel is at least level, and always reaches logcat.
		appendLog(level, s, false);
	}
	
	public static void logInfo(String s)
	{
		// Uses level 0, which passes the buffer check at the default logLevel of 0.
		appendLog(0, s, false);
	}
	
	public static String getLogBuffer()
	{
		return logBuffer;
	}
	
	static final Bitmap decodeBitmap(byte[] array)
	{
		Bitmap b = null;
		
		try 
		{
			// Null or empty input yields a blank 10 by 10 bitmap rather than null. decodeByteArray
			// returns null for data it cannot decode, and calling copy on that null throws the
			// NullPointerException caught below, so undecodable data ends as null. The copy is
			// mutable and in ARGB_8888.
			if(array == null || array.length == 0)
				b = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
			else
				b = BitmapFactory.decodeByteArray(array, 0, array.length).copy(Bitmap.Config.ARGB_8888, true);
		}
		catch(NullPointerException ex)
		{
			b = null;
			ex.printStackTrace();
		}
		catch(OutOfMemoryError ex)
		{
			// On OutOfMemoryError the method returns null and requests a collection instead of
			// letting the error reach the caller.
			b = null;
			ex.printStackTrace();
			System.gc();
		}
		
		return b;		
	}
	
	static final Bitmap decodeBitmapFile(String path, BitmapFactory.Options options)
	{
		// Changes the caller's options object to force ARGB_8888; other fields the caller set,
		// such as a sample size, are kept.
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		return BitmapFactory.decodeFile(path, options);
	}
	
	static final Bitmap loadScaledBitmap(String path)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		// The sample size is the image width over the screen width, rounded up. Worked example: a
		// 4000-pixel-wide file on a 1080 display gives ceil(3.70) = 4. If the width cannot be
		// read, getImageWidth gives 0 or -1, and the decoder treats sizes of 1 or less as 1.
		options.inSampleSize = (int)Math.ceil(getImageWidth(path) * 1.0 / MyRemoconActivity.displayWidth);
		options.inJustDecodeBounds = false;
		
		return BitmapFactory.decodeFile(path, options);
	}
	
	public static short[] getDefaultLevels ()
	{
		// A new array per call, so a caller may change its copy without affecting other callers.
		short[] values = {-1500, -1500, -1500, -1500, 1500};
		
		return values;
	}
	
	public static boolean isLgModel() 
	{
		String[] lgTable = {"LGAS995", "LG-F510", "LG-H950", "LG-H955", "G-H959", "LGLS996", "LGUS995", "LG-D800", "LG-D801", "LG-D802", "LG-D802T", "LG-D802TR", "LG-D805", "LG-F320", 
				"LG-LS980", "AS985", "LG-AS990", "LG-D850", "LG-D851",	"LG-D852", "LG-D855", "LG-F400", "LGUS990", "VS985", "LG-F460", "LG-F410", "LG-F490", "LG-D838", 
				"LG-F350", "AS986", "LG-AS811", "LG-AS991", "LG-H810", "LG-H811", "LG-H812", "LG-H815", "LG-H818", "LG-H819", "LGLS991", "LGUS991", 
				"VS986", "LG-F500", "LG-F600", "LG-H900", "LG-H901", " LG-H960", "LG-H961", "LG-H962", "LG-H968", "RS987", "VS990"};
		
		String curModel = Build.MODEL;
		
		// Substring search, so an entry matches any model name that contains it; the loop stops at
		// the first hit.
		for(int inx=0; inx<lgTable.length; inx++)
		{
			if(curModel.contains(lgTable[inx]))
				return true;				 		
		}

		return false;
	}
	
	/**
	 * Checks that every timing is in the range of a Philips code.
	 */
	public static boolean isPhilipsCode(IrSignal3 packet)
	{
		if(packet == null)
		{
			Log.v("rcv data -isPhilipsCode", "empty value\n");
			return false;
		}
		
		int[] timings = packet.timings;
		
		// Null timings or five or fewer entries skip every check, so such packets are reported as
		// matching.
		if(timings != null && timings.length > 5)
		{
			for(int inx=0; inx<timings.length; inx++)
			{
				int value = timings[inx];
				
				// A value passes when it lies between 700 and 11000 inclusive or between 1600 and
				// 2000; otherwise only an odd index holding 10000 or more is let through. Worked
				// example: 12000 at index 3 passes, 12000 at index 2 fails, and 500 fails
				// anywhere.
				if((value < 700 || value > 11000) && (value < 1600 || value > 2000))
				{
					// a long gap is allowed at odd positions
					if(inx % 2 == 1 && value >= 10000)
						continue;
					
					Log.v("rcv data -isPhilipsCode", "diff value = " + value);
					return false;
				}
			}
		}
		
		return true;
	}
	
	public static void hideKeyboard(Activity a)
	{
	    InputMethodManager imm = (InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE); 
	   
	    // When nothing has focus, a new View built on the activity gives the call a view to ask
	    // for a window token.
	    View focusedView = a.getCurrentFocus(); 
	    
	    if( focusedView == null ) 
	    	focusedView = new View( a );
	    
	    imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);		
	}
	
	public static int getPhilipsOffset()
	{
		String curModel = android.os.Build.MODEL;
		
		// Starts from PHILIPS_RAW_VALUE and switches to the alternative constant only for model
		// names containing that one code.
		int value = PHILIPS_RAW_VALUE;
		
		if(curModel.contains("LG-F160"))
			value = PHILIPS_RAW_VALUE_ALTERNATIVE;

		return value;
	}
	
	public static int getDayOfMonthOffset(int offset)
	{
		Calendar cal = Calendar.getInstance();
		
		// add() rolls across month ends, so the returned day of month wraps. Worked example: on
		// the 30th of a 31-day month, an offset of 3 gives 2.
		cal.add(Calendar.DATE, offset);		
		return cal.get(Calendar.DATE);
	}
	
	public static int netmaskBytes(final int cidrNotation)
	{
		// Prefixes below 0, and 31 or above, give an all-zero mask.
		if(cidrNotation < 0 || cidrNotation >= 31) 
		{
		    return 0x00000000;
		}
		
		int val = 0;
		int remains = cidrNotation;
		
		// The low cidrNotation bits are set first, and the remaining passes of the 32 shift them
		// left, leaving the prefix in the high bits. Worked example: 24 sets bits 0 to 23, then
		// eight shifts give 0xFFFFFF00.
		for(int i=0; i<32; i++) 
		{
		    if(remains > 0) 
		    {
		      val = val | (1 << i);
		    } 
		    else {
		      val = (val << 1);
		    }
		    remains--;
		}
		  
		return (val >> 8 & 0xff) << 16 | (val >> 24 & 0xff) | (val >> 16 & 0xff) << 8 | (val & 0xff)<<24;		
	}
	
	public static String formatIpBinary(int ip)
	{
		// Octets are taken from the low byte up, so the low byte prints first.
		int[] octets = {ip & 0xff, ip >> 8 & 0xff, ip >> 16 & 0xff, ip >> 24 & 0xff};
		
		// Adding 256 forces a ninth leading bit and substring(1) drops it, leaving exactly eight
		// zero-padded digits. Worked example: 5 becomes 261, binary 100000101, printed as
		// 00000101(5).
		return String.format("%8s(%d).%8s(%d).%8s(%d).%8s(%d)",
				Integer.toBinaryString((octets[0] & 0xff) + 256).substring(1), octets[0],
				Integer.toBinaryString((octets[1] & 0xff) + 256).substring(1), octets[1],
				Integer.toBinaryString((octets[2] & 0xff) + 256).substring(1), octets[2],
				Integer.toBinaryString((octets[3] & 0xff) + 256).substring(1), octets[3]);
	}
	
	public static boolean isRotateType()
	{
		int prefRotateType = getIntPrefOrDefault("RotateType", -1);
		String model = android.os.Build.MODEL;
		
		// Modes 4 and 5 never rotate. Otherwise RotateType -1, meaning no stored choice, falls
		// back to a model list; 1 forces rotation; any other stored value turns it off.
		if(MyRemocon.mode == 5 || MyRemocon.mode == 4)
			return false;
		
		
		if(prefRotateType == -1)
		{
			if(		model.contains("YP-") || model.contains("SHW-M420") || model.contains("SM-G930") ||
					model.contains("SM-G935") )
				return true;
		}
		else if(prefRotateType == 1)
			return true;
		
		return false;
	}
	
	public static boolean is3DEffectEnabled()
	{
		// Mode 1 never gets the effect. A stored Effect3DType other than -1 and 0 decides alone:
		// the effect is on only when the type is 1 and Effect3DTypeVal is also 1. With -1 or 0
		// stored, the model list below decides.
		if(MyRemocon.mode == 1)
			return false;
		
		int effectType = getIntPrefOrDefault("Effect3DType", -1);
		
		if(effectType != -1 && effectType != 0)
		{
			return effectType == 1 && getIntPrefOrDefault("Effect3DTypeVal", 0) == 1;
		}
		
		String model = android.os.Build.MODEL;
		
		// Substring tests: a short entry in this list matches every model name that contains it,
		// so broad entries switch the effect on for a whole family of names.
		if(		model.contains("SHW-M200") || model.contains("SHV-E120") || model.contains("SHV-E160") || model.contains("LG-F320") ||
				model.contains("LG-F260") || model.contains("LG-F160") || model.contains("LG-F180") ||
				model.contains("LG-F100") || model.contains("LG-F120") || model.contains("LG-SU880") ||
				model.contains("LG-SU660") || model.contains("LG-SU870") || model.contains("LG-SU540") ||
				model.contains("LG-SU640") || model.contains("LG-SU660") || model.contains("LG-SU370") ||
				model.contains("LG-LU6200") || model.contains("LG-LU6500") || model.contains("LG-LU6800") ||
				model.contains("IM-A860") || model.contains("IM-A850") || model.contains("IM-A800") ||
				model.contains("IM-A780") || model.contains("IM-A770") || model.contains("IM-A760") ||
				model.contains("IM-A740") || model.contains("HTC Sensation") || model.contains("HTC Raider") ||
				model.contains("HTC") || model.contains("MB860") || model.contains("KM-E100") )
			return true;
		
		// these models keep the effect off as well
		if(		!model.contains("SHV-E220") && !model.contains("SHV-E210") && !model.contains("SHW-M440") &&
				!model.contains("SHV-E300") && !model.contains("SHV-E250") && !model.contains("LG-F240") &&
				!model.contains("LG-F310") && !model.contains("IM-A870") && !model.contains("IM-A840") &&
				!model.contains("IM-A810") && !model.contains("IM-A725") && !model.contains("IM-A720") &&
				!model.contains("IM-T100") )
		{
			model.contains("IM-");
		}
		
		return false;
	}
	
	public static boolean isOutputChangeRequired()
	{
		// Two model substrings force the change regardless of preference; for other models only
		// ChangeOutputType 1 does.
		int changeType = getIntPrefOrDefault("ChangeOutputType", -1);
		String model = android.os.Build.MODEL;
		
		return model.contains("SM-G930") || model.contains("SM-G935") || changeType == 1;
	}
	
	public static ChannelInfo buildReservationTime(long minutes)
	{
		// Worked example: called at 23:58 on the 31st with 5 minutes, the new time is 00:03 on the
		// 1st. The day difference is 1 - 31 = -30. Adding getActualMaximum(DATE), which is 31 for that month, gives 1.
		long time = System.currentTimeMillis() + minutes * 60 * 1000;
		
		Date newDate = null; 
		newDate = new Date(time);

		Calendar curDateTime = Calendar.getInstance();
		Calendar newTime = Calendar.getInstance();
		
		newTime.setTime(newDate);

		// Hour and minute are narrowed to bytes, which hold 0 to 23 and 0 to 59 without loss.
		byte hour = (byte)newTime.get(Calendar.HOUR_OF_DAY);
		byte minutePart = (byte)newTime.get(Calendar.MINUTE);
		byte days = (byte)0;
		byte dayOffsets = 0;		
		
		// Only the day-of-month numbers are compared; a negative difference means the month rolled
		// over, and adding the current month's length turns it back into a forward count.
		dayOffsets = (byte)(newTime.get(Calendar.DATE) - curDateTime.get(Calendar.DATE));
		
		if (dayOffsets < 0)
			days = (byte)(dayOffsets + curDateTime.getActualMaximum(Calendar.DATE));
		else
			days = dayOffsets;		
	
		// getMinutesUntil reads these same three fields back to rebuild the delay from today's
		// midnight.
		ChannelInfo channelInfo = new ChannelInfo();
		
		channelInfo.option = minutePart;
		// The day offset is stored as mode.
		channelInfo.mode = days;
		channelInfo.type = hour;
		
		return channelInfo;		
	}
	
	public static int applyAlphaToColor(int fillColor, float alpha)
	{
		int red = Color.red(fillColor);
		int green = Color.green(fillColor);
		int blue = Color.blue(fillColor);
		// Scales the color's own alpha rather than replacing it. Worked example: an original alpha
		// of 128 with alpha 0.5 becomes 64, and the RGB channels are kept.
		int newAlpha = Math.round(alpha * Color.alpha(fillColor));
		
		return Color.argb(newAlpha, red, green, blue);
	}
	
	public static String getDateTimeString()
	{
		// Purely numeric pattern with a fixed Korean locale, rendered in the device's default time
		// zone.
		SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd HH:mm",
		        Locale.KOREA);
	
		return f.format(new Date());
	}	

	public static String getDateTimeSecString()
	{
		SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss",
		        Locale.KOREA);
	
		return f.format(new Date());
	}	
   
	public static byte[] readFileBytes(String pathTarget)
	{
		ArrayByte ab;
		FileInputStream fis = null;
		
		try
		{
			File file = new File(pathTarget);
			
			// A missing file returns null, as does any IOException; otherwise the bytes are
			// gathered into an ArrayByte that starts at size 0.
			if (! file.exists())
				return null;
			
                fis = new FileInputStream(pathTarget);
                
                ab = new ArrayByte(0);
                ab.setPosition (0);
                
                int sizeofBuffer = 1024 * 64;
                byte[] buffer = new byte[sizeofBuffer];
                int emptyCount = 0;

                while (true)
                {
                	// Each pass reads at most the 64 KiB buffer, limited further to what
                	// available() reports.
                	int count = fis.available() < sizeofBuffer ? fis.available() : sizeofBuffer;
                	
                	// At end of file available() stays 0: the first 19 empty polls skip the read,
                	// the 20th reads zero bytes, and the 21st leaves through the emptyCount > 20
                	// test below, because a zero-length read returns 0 rather than -1.
                	if(fis.available() == 0)
                	{
                		// retry a few times while nothing is available
                		if(++emptyCount < 20)
                			continue;
                	}
                	else
                		emptyCount = 0;
                	
					int len = fis.read(buffer, 0, count);
					
					// A -1 from read also ends the loop; the stream is closed here on the normal
					// path and in the catch on an IOException.
					if(len == -1 || emptyCount > 20)
					{
						fis.close();
						break;
					}
					
					ab.write(buffer, 0, len);
				} 
		}
		catch(IOException e)
		{
			e.printStackTrace();
			if(fis != null)
				try { fis.close(); } catch(IOException ignored) { }
			return null;
		}
			
		return ab.getData();
	}
	
	public static boolean writeFile(String path, byte[] data) throws IOException 
	{

		File dataFile = new File(path);
		// createNewFile returns false when the file already exists; the file is then deleted and
		// made again, and the FileOutputStream below starts it empty in either case.
		boolean isOK = dataFile.createNewFile();
		FileOutputStream streamWrite;

		if (!isOK) 
		{
		    dataFile.delete();
		    dataFile.createNewFile();               	    	    	
		}

		streamWrite = new FileOutputStream(path);

		BufferedOutputStream bos = new BufferedOutputStream(streamWrite);

		int len = data.length;

		bos.write (data, 0, len);
		// Closing the buffered stream flushes it and closes streamWrite as well. The method
		// returns true or throws; it never returns false.
		bos.close();
		streamWrite.close();

		return true;
	}
	
	public static byte[] randomBytes(int block)
	{
	    // A negative block throws NegativeArraySizeException; zero gives an empty array.
	    SecureRandom random = new SecureRandom();
	    byte[] bytes = new byte[block];
	    random.nextBytes (bytes);
	    
	    return bytes;
	}
	
	public static void writeLogFile(String msg, boolean erase)
	{
		try
		{
			// The file name is dirName plus log.txt with nothing added between them, so getLogDir
			// must return a path that ends in a separator.
			String dirName = MyRemocon.getLogDir();
			
			String fileName = dirName + "log.txt";
			
			File f = new File(fileName);
			boolean isOk = f.createNewFile();
			
			// erase matters only when the file already existed: it is deleted and recreated empty,
			// so the append below writes the first line. Without erase the message is appended to
			// the old content. Any exception is swallowed, so logging never interrupts the caller.
			if(!isOk && erase)
			{
				f.delete();
				f.createNewFile();
			}
			
			FileOutputStream fos = new FileOutputStream(fileName, true);		
			OutputStreamWriter writer = new OutputStreamWriter(fos);
			
			writer.write(msg + "\n");
			writer.close();			
			fos.close();
		}
		catch(Exception ex) {} 
	}
	
	public static ArrayList extractCommands(ArrayList buttons)
	{
		ArrayList 	 result = new ArrayList();
		RemoconButton  rs = null;
		
		// A null list gives an empty result; each element is cast to RemoconButton and passed
		// through copy(), and the copies, not the originals, fill the new list.
		for(int inx=0; buttons != null && inx<buttons.size(); inx++)
		{
			rs = (RemoconButton)buttons.get(inx);
			RemoconButton rnew = rs.copy();

			result.add (rnew);
		}

		return result;
	}
	
	public static void appendLog(int level, String s, boolean erase)
	{
		// erase empties the whole buffer before the new line; without it the buffer keeps growing.
		// Every line goes to logcat regardless of level.
		if(erase)
			logBuffer = "";
		
		if( logLevel >= level )
			logBuffer = logBuffer + s + "\n";
		
		Log.v("debug", s);
	}

	public static final int scaleX(int pixelValue)
	{
		double leftVal = pixelValue;
		
		// Scales from a 480-wide reference to the current width. Worked example: displayWidth 1080
		// turns 100 into 225.
		leftVal = leftVal * MyRemoconActivity.displayWidth;
		leftVal = leftVal / 480.0;
		
		// The float cast before Math.round rounds half up. Worked example: 101 on a 1080 display
		// gives 227.25, which becomes 227.
		int result = Math.round((float)leftVal);
		
		return result;
	}
	
	public static final int scaleY(int pixelValue)
	{
		double leftVal = (float)pixelValue;
		
		leftVal = leftVal * MyRemoconActivity.displayHeight;
		// The vertical reference is 800 plus extraDesignHeight. Worked example: displayHeight 1920 with
		// extraDesignHeight 0 turns 100 into 240.
		leftVal = leftVal / (double)(800 + AppUtil.extraDesignHeight);
		
		int result = Math.round((float)leftVal);
		
		return result;
	}
	
	public static final Bitmap createColorBitmap(int cx, int cy, int color, int alpha)
	{
		Bitmap b = Bitmap.createBitmap(cx, cy, Bitmap.Config.ARGB_8888);
		
		Canvas	c = new Canvas(b);
		Paint p = new Paint();
		Rect tempRect = null;
		
		// Only the RGB channels of color are used; its own alpha is replaced by the alpha
		// argument. The default Paint style fills, so the whole bitmap takes the color.
		p.setARGB(alpha, Color.red(color), Color.green(color), Color.blue(color));

		tempRect = new Rect(0, 0, cx, cy);
		c.drawRect(tempRect, p);
				
		return b;
	}
	
	public static final Bitmap createBorderedBitmap (int cx, int cy, int borderSize, int color, int alpha)
	{
		Bitmap b = Bitmap.createBitmap( cx, cy, Bitmap.Config.ARGB_8888);
		
		Canvas	c = new Canvas(b);
		Paint p = new Paint();
		Rect tempRect = null;
		
		// Stroke width affects only the lines drawn later; drawRect with the default fill style
		// paints the full background.
		p.setStrokeWidth(borderSize);		
		p.setARGB(alpha, Color.red(color), Color.green(color), Color.blue(color));

		tempRect = new Rect(0, 0, cx, cy);
		c.drawRect (tempRect, p);				

		p.setColor(Color.DKGRAY);

		// The dark outline runs from borderSize to cx minus twice borderSize. Worked example: cx
		// 100 with borderSize 2 spans x 2 to 96, and the white outline below spans 4 to 92.
		tempRect = new Rect(borderSize, borderSize, cx - borderSize * 2, cy - borderSize * 2);
		c.drawLine (tempRect.left, tempRect.top, tempRect.right, tempRect.top, p);
		c.drawLine (tempRect.left, tempRect.top, tempRect.left, tempRect.bottom, p);
		c.drawLine (tempRect.right, tempRect.top, tempRect.right, tempRect.bottom, p);
		c.drawLine (tempRect.left, tempRect.bottom, tempRect.right, tempRect.bottom, p);

		p.setColor(Color.WHITE);

		tempRect = new Rect(borderSize * 2, borderSize * 2, cx - borderSize * 4, cy - borderSize * 4);
		c.drawLine (tempRect.left, tempRect.top, tempRect.right, tempRect.top, p);
		c.drawLine (tempRect.left, tempRect.top, tempRect.left, tempRect.bottom, p);
		c.drawLine (tempRect.right, tempRect.top, tempRect.right, tempRect.bottom, p);
		c.drawLine (tempRect.left, tempRect.bottom, tempRect.right, tempRect.bottom, p);
		
		return b;
	}
	
	public static final Bitmap createRoundedBitmap (Bitmap srcBitmap, int cx, int cy, int marginX, int marginY)
	{
		Bitmap resultBitmap = null;		
		// The output is larger than the image by a margin on each side. Worked example: cx 100
		// with marginX 5 gives a width of 110, and the image sits at x 5 to 105.
		int cxNew = marginX * 2 + cx;
		int cyNew = marginY * 2 + cy;		
		
		try
		{
			resultBitmap = Bitmap.createBitmap(cxNew, cyNew, Bitmap.Config.ARGB_8888);
			
			Canvas	c = new Canvas(resultBitmap);
			Bitmap	scaledBitmap = Bitmap.createScaledBitmap(srcBitmap, cx, cy, true);
			Paint p = new Paint();
			Rect src = null;
			Rect dst = null;
			int color = 0xFF424242;
			RectF rectF = null;			
			
			src = new Rect(0, 0, cx, cy);
			dst = new Rect(marginX, marginY, marginX + cx, marginY + cy);
			rectF = new RectF(dst);
			RectF rect = new RectF(dst);
			int radius = 8;
					
			p.setAntiAlias(true);
			c.drawARGB(0, 0, 0, 0);
			p.setColor(color);
			// The rounded rectangle is drawn first in an opaque color; SRC_IN then keeps the
			// scaled image only where that shape has pixels, which clips the image corners to
			// radius 8.
			c.drawRoundRect(rect, radius, radius, p);
			p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			
			c.drawBitmap(scaledBitmap, src, dst, p);

			// The scaled copy is recycled once it has been drawn into the result.
			scaledBitmap.recycle();
		}
		catch(OutOfMemoryError ex)
		{
			resultBitmap = null;
			ex.printStackTrace();
			System.gc();
		}
		
		return resultBitmap;
	}

	public static final Bitmap drawScaledTextBitmap (Bitmap srcBitmap, int cx, int cy, int borderX, int borderY, int textSize, String name, int letterColor, int option)
	{		
		Bitmap resultBitmap = null;
		Canvas	c = null;
		Bitmap	scaledBitmap = null;
		
		try
		{
			resultBitmap = Bitmap.createBitmap(cx, cy, Bitmap.Config.ARGB_8888);
			
			c = new Canvas(resultBitmap);
			scaledBitmap = Bitmap.createScaledBitmap(srcBitmap, cx, cy, true);
			Paint p = new Paint();
			Rect src = null;
			Rect dst = null;

			src = new Rect(0, 0, cx, cy);
			dst = new Rect(borderX, borderY, cx - borderX, cy - borderY);
			
			switch(option)
			{
		   // BUTTON_TRANSPARENT sets the paint alpha to 0, so the image is drawn invisibly and the
		   // text step is skipped; every other option draws opaque.
		   case BUTTON_TRANSPARENT:
			   p.setAlpha(0);
		        break;
		   default:
			   p.setAlpha(255);
			   break;
			}
			
			// BUTTON_HORZ_LINED lays a translucent gray fill under the image.
			if(option == BUTTON_HORZ_LINED)
				c.drawARGB(64, 128, 128, 128);

			c.drawBitmap(scaledBitmap, src, dst, p);
				
			if(option != BUTTON_TRANSPARENT)
			{
				// Shift binds before & and & before |, so this is (letterColor & alpha << 24) |
				// (letterColor & 0xFFFFFF); with the paint alpha at 255 it equals letterColor.
				int textColor = letterColor & p.getAlpha() << 24 | letterColor & 0x00FFFFFF;
				
				if(name != null)
				{				
					p.setColor(textColor);
					
					if(name.length() > 0)
					{
						p.setTextSize(textSize);					
						
						float size = p.measureText(name);
						// Text too wide for the bitmap is resized to cx * textSize / measured
						// width and drawn from the left edge. Worked example: cx 100, textSize 20
						// and a measured width of 125 give size 16.
						float result = cx  * textSize / size;
						float cc;
											
						if(size < resultBitmap.getWidth() )
						{
							cc = (float)((resultBitmap.getWidth() - size) / 2.0);						
						}
						else
						{
							textSize = (int)result;
							p.setTextSize(textSize);
							
							cc = 0;
						}

						// The baseline sits at (textSize + cy) / 2 in int arithmetic, using the
						// possibly shrunk size. Worked example: textSize 16 and cy 60 give 38.
						c.drawText(name, cc + 1, (textSize + cy) / 2, p);
					}
				}
			}
			
			scaledBitmap.recycle();
		}
		catch(OutOfMemoryError ex)
		{
			resultBitmap = null;
			ex.printStackTrace();
			System.gc();
		}
		
		return resultBitmap;
	}	
	
	public static final Bitmap drawLabeledBitmap (Bitmap srcBitmap, int cx, int cy, int border, int borderY, int textSize, String name, int letterColor, int option)
	{		
		// The output adds border and borderY once to the size, while the image is scaled to cx by
		// cy minus textSize, leaving a strip at the bottom for the label.
		int cxNew = cx + border;
		int cyNew = cy + borderY;
		
		Bitmap resultBitmap = Bitmap.createBitmap(cxNew, cyNew, Bitmap.Config.ARGB_8888);
		Canvas	c = new Canvas(resultBitmap);
		
		Bitmap	scaledBitmap = Bitmap.createScaledBitmap(srcBitmap, cx, cy - textSize, true);
		Paint p = new Paint();
		Rect src = null;
		Rect dst = null;

		src = new Rect(0, 0, cx, cy - textSize);
		dst = new Rect(border, borderY, cx - border, cy - borderY - textSize);
		
		switch(option)
		{
	   case BUTTON_TRANSPARENT:
		   p.setAlpha(0);
	        break;
	   default:
		   p.setAlpha(255);
		   break;
		}

		c.drawBitmap(scaledBitmap, src, dst, p);
		
		switch(option)
		{
	   case BUTTON_HORZ_LINED:
		   c.drawARGB(64, 128, 128, 128);
     		
		   // setARGB here also sets the paint alpha to 128, which the label color computed below
		   // picks up.
		   p.setARGB(128, 0, 0, 255);				   
		   
		   // The frame rectangles go through scaleX and scaleY so the one- and two-unit lines
		   // follow the screen size.
		   float yy = scaleY(1);

		   c.drawRect(0, 0, cx, yy, p);
		   c.drawRect(0, cy - textSize - scaleY(1), cx, cy - textSize, p);				
		   c.drawRect(0, 0, scaleX(1), cy - textSize, p);
		   c.drawRect(cx - scaleX(1), 0, cx, cy - textSize, p);		

		   p.setARGB(128, 255, 255, 255);				   					
		   c.drawRect(scaleX(1), scaleX(1), cx - scaleX(1), scaleY(2), p);
		   c.drawRect(scaleX(1), cy - textSize - scaleY(2), cx - scaleX(1), cy - textSize - scaleY(1), p);
		   c.drawRect(scaleX(1), scaleY(1), scaleX(2), cy - textSize - scaleY(1), p);
		   c.drawRect(cx - scaleX(2), scaleY(1), cx - scaleX(1), cy - textSize - scaleY(1), p);
		   break;
	   case BUTTON_SOLID:
		   c.drawARGB(100, 200, 0, 0);
		   break;
	   default:
		   c.drawARGB(0, 0, 0, 0);
		   break;
		}
			
		if(option != BUTTON_TRANSPARENT)
		{
			if(name != null && textSize > 0)
			{
				// The label keeps letterColor's RGB, and its alpha is letterColor's alpha
				// bitwise-and the paint alpha. Worked example: under BUTTON_HORZ_LINED the paint
				// alpha is 128, so 0xFFFFFFFF becomes 0x80FFFFFF; other non-transparent options
				// leave the paint alpha at 255.
				p.setColor(letterColor & (p.getAlpha() << 24 | 0x00FFFFFF));
				
				int ix = 1;
				
				if(name.length() > 0)
				{
					// Labels are cut to their first ten characters, and a text size below 6 is
					// replaced by 20 before measuring.
					if(name.length() > 10)
						name = name.substring(0, 10);
					
					if(textSize < 6)
						textSize = 20;
					
					p.setTextSize(textSize);				 
					
					// The loop below sets the size, measures, then decrements, so on exit textSize
					// is one below the size last measured, and it stops once textSize falls below
					// 6. If the text still does not fit, the else branch applies that decremented
					// size and starts at x 0.
					float length = p.measureText(name);
					
					// shrink the text until it fits the bitmap width
					while(length >= resultBitmap.getWidth() && textSize >= 6)
					{
						p.setTextSize(textSize);
						
						length = p.measureText(name);
						
						textSize--;		
					}
					
					float cc = 0;
					
					if(length < resultBitmap.getWidth())
					{
						cc = (float)((resultBitmap.getWidth() - length) / 2.0);
					}
					else
					{
						cc = 0;
						p.setTextSize(textSize);
					}
					
					// The label baseline is fixed 4 pixels above cy.
					c.drawText(name, cc + ix, cy - 4, p);				
				}
			}
		}
	
		// Recycling is skipped on models that isSpecialDevice lists; elsewhere the scaled copy is
		// freed after drawing.
		if(!isSpecialDevice())
			scaledBitmap.recycle();
		
		return resultBitmap;
	}
	
	public static final Bitmap drawCheckedBitmap (Bitmap srcBitmap, int cx, int cy, int cxCheck, int cyCheck, int marginLeft, int marginTop, int option, int checkStateValue)
	{
		int cxNew = cx + cxCheck;
		int cyNew = cy + cyCheck;
		
		Bitmap resultBitmap = Bitmap.createBitmap(cxNew, cyNew, Bitmap.Config.ARGB_8888);
		Canvas	c = new Canvas(resultBitmap);
		
		Bitmap	scaledBitmap = Bitmap.createScaledBitmap(srcBitmap, cx, cy, true);
		Paint p = new Paint();
		Rect src = null;
		Rect dst = null;
		
		src = new Rect(0, 0, cx, cy);
		// The image area is inset by cxCheck and cyCheck inside a bitmap enlarged by the same
		// amounts.
		dst = new Rect(cxCheck, cyCheck, cx - cxCheck, cy - cyCheck);
		
		Bitmap	checkBitmap = null;
		
		switch(option)
		{
	   case BUTTON_TRANSPARENT:
		   p.setAlpha(0);
	        break;
	   default:
		   p.setAlpha(255);
		   break;
		}
		
		c.drawBitmap(scaledBitmap, src, dst, p);
		
		// Only states 0 to 3 load an icon, and the drawing below reads that icon's size.
		if(checkStateValue == 0)
			checkBitmap = BitmapFactory.decodeResource(MyRemoconActivity.instance.getResources(), R.drawable.check_small_n1);
		else if(checkStateValue == 1)
			checkBitmap = BitmapFactory.decodeResource(MyRemoconActivity.instance.getResources(), R.drawable.check_small_p1);
		else if(checkStateValue == 2)
			checkBitmap = BitmapFactory.decodeResource(MyRemoconActivity.instance.getResources(), R.drawable.check_small_n2);
		else if(checkStateValue == 3)
			checkBitmap = BitmapFactory.decodeResource(MyRemoconActivity.instance.getResources(), R.drawable.check_small_n3);
		
		// The icon is scaled into a square at the top-left corner whose side is half of cx minus
		// cxCheck. Worked example: cx 100 and cxCheck 10 give a 45-pixel square.
		int checkSize = (cx - cxCheck) / 2;
		
		src.set(0, 0, checkBitmap.getWidth(), checkBitmap.getHeight());
		dst.set(0, 0, checkSize, checkSize);
		
		c.drawBitmap(checkBitmap, src, dst, p);
		
		// As in drawLabeledBitmap, both temporary bitmaps are freed except on models
		// isSpecialDevice lists.
		if(!isSpecialDevice())
		{
			scaledBitmap.recycle();
			checkBitmap.recycle();
		}
		
		return resultBitmap;
	}
	
	public static boolean isSpecialDevice()
	{
		// cachedDeviceFlag keeps the answer for the process: -1 means not yet computed, 0 not
		// listed, 1 listed. It is set to 0 before testing so a miss is remembered too.
		if(cachedDeviceFlag == -1)
		{
			cachedDeviceFlag = 0;

			String modelName = android.os.Build.MODEL;

			// Every test is a substring of Build.MODEL except one, which looks at Build.DEVICE.
			if( modelName.contains("SHV-E230") || modelName.contains("SHV-E150") || modelName.contains("SHV-E140") ||
					modelName.contains("SHW-M380") ||
					modelName.contains("SHW-M480") ||
					modelName.contains("SHW-M183") ||
					android.os.Build.DEVICE.contains("GT-P6201") ||
					modelName.contains("espressovzw") ||
					modelName.contains("santos10lte") ||
					modelName.contains("p4notewifiktt") ||
					modelName.contains("p4notelte") ||
					modelName.contains("GT-P6211") ||
					modelName.contains("p4notelteskt") ||
					modelName.contains("SHW-M380W") ||
					modelName.contains("p4notelteusc") ||
					modelName.contains("lt033g") ||
					modelName.contains("SC-01E") ||
					modelName.contains("GT-P7500D") ||
					modelName.contains("lt03ltektt") ||
					modelName.contains("GT-P7300") ||
					modelName.contains("espresso10rf") ||
					modelName.contains("p4noterf") ||
					modelName.contains("espresso10vzw") ||
					modelName.contains("lt023g") ||
					modelName.contains("GT-P6200") ||
					modelName.contains("SC-02D") ||
					modelName.contains("espresso10wifi") ||
					modelName.contains("lt02wifilgt") ||
					modelName.contains("lt01lte") ||
					modelName.contains("lt02ltespr") ||
					modelName.contains("SHW-M380S") ||
					modelName.contains("lt013g") ||
					modelName.contains("konalteatt") ||
					modelName.contains("lt01wifi") ||
					modelName.contains("GT-P7511") ||
					modelName.contains("SHW-M380K") ||
					modelName.contains("SHW-M430W") ||
					modelName.contains("konawifi") ||
					modelName.contains("p4notewifi43241any") ||
					modelName.contains("lt02wifi") ||
					modelName.contains("konalte") ||
					modelName.contains("konaltecan") ||
					modelName.contains("kona3g") ||
					modelName.contains("p4notewifiany") ||
					modelName.contains("p4noteltelgt") ||
					modelName.contains("p4noteltevzw") ||
					modelName.contains("SHW-M300W") ||
					modelName.contains("SGH-T869") ||
					modelName.contains("SGH-I957") ||
					modelName.contains("SGH-I957M") ||
					modelName.contains("p4notewifiww") ||
					modelName.contains("lt02lteatt") ||
					modelName.contains("lt03wifiue") ||
					modelName.contains("p4noteltektt") ||
					modelName.contains("lt02lte") ||
					modelName.contains("GT-P7310") ||
					modelName.contains("lt02lduwifi") ||
					modelName.contains("GT-P7500") ||
					modelName.contains("SHV-E140L") ||
					modelName.contains("santos103g") ||
					modelName.contains("lt03wifikx") ||
					modelName.contains("GT-P7501") ||
					modelName.contains("SGH-I957R") ||
					modelName.contains("SHV-E140S") ||
					modelName.contains("espresso10att") ||
					modelName.contains("espressorf") ||
					modelName.contains("p4notewifi") ||
					modelName.contains("SGH-I957D") ||
					modelName.contains("SCH-I905") ||
					modelName.contains("lt03lteskt") ||
					modelName.contains("espresso10spr") ||
					modelName.contains("SHV-E140K") ||
					modelName.contains("espresso10tmo") ||
					modelName.contains("lt03wifi") ||
					modelName.contains("santos10wifi") ||
					modelName.contains("lt01wifikx") ||
					modelName.contains("SC-01D") ||
					modelName.contains("SHW-M305W") ||
					modelName.contains("konawifiany") ||
					modelName.contains("GT-P7320") ||
					modelName.contains("espressowifi") ||
					modelName.contains("lt03ltelgt")
					)    
				cachedDeviceFlag = 1;
		}
		
		if(cachedDeviceFlag == 1)
			return true;
		else
			return false;
	}
	
	/**
	 * Compares the timings of two packets.
	 * Returns 0 when they match within 30% (or are too short to compare), 1 when a timing differs,
	 * 2 when a packet or its timings are missing.
	 */
	public static int compareTwoPackets(IrSignal3 packetReceived, IrSignal3 packetDB)
	{		
		int result = 2;
		
		if( packetReceived != null && packetDB != null && packetReceived.timings != null && packetDB.timings != null )
		{
			result = 0;
			
			// Packets with five or fewer timings are treated as matching without any comparison.
			if(packetReceived.timings.length <= 5 || packetDB.timings.length <= 5)
				return 0;

			// Only the shorter length is compared; extra timings in the longer packet are ignored.
			int loopCount = packetReceived.timings.length > packetDB.timings.length ? packetDB.timings.length : packetReceived.timings.length;
			
			for(int inx=0; inx<loopCount; inx++) 
			{
				int target = packetReceived.timings[inx];
				int compared = packetDB.timings[inx];
				
				// The mean is taken in int arithmetic before the 30% tolerance is applied. Worked
				// example: 1000 and 1200 give a tolerance of 330 against a difference of 200, a
				// match; 1000 and 1500 give 375 against 500, so the result is 1.
				double baseVal = (target + compared) / 2;  
				
				if(Math.abs(target - compared) > (int)(baseVal * 0.3))
				{
					Log.v ("rcv data-isEquelTwoPacket", "diff value = [" + inx + "]" + packetReceived.timings[inx] + ":" + packetDB.timings[inx]);
					result = 1;
					break;
				}
			}
			
			return result;
		}
		
		Log.v ("rcv data-isEquelTwoPacket", "empty value\n");
		return result;
	}    
	
	public static boolean isUrlReachable(String urlPath)
	{
		boolean isFound = false;
		
		try	
		{			
			int responseCode = 200;
			
			// Any URL containing the text https anywhere takes this branch, and the cast there
			// requires the URL to open an HttpsURLConnection; a failed cast ends in the catch and
			// returns false.
			if(urlPath.contains("https"))
			{
				// setFollowRedirects is static and affects every HttpURLConnection in the process;
				// with it off, a redirect comes back as its own response code.
				HttpURLConnection.setFollowRedirects(false);
				
				// MAY THROW EXCEPTION
				HttpsURLConnection con = (HttpsURLConnection) new URL(urlPath).openConnection();
				con.setRequestMethod("HEAD");
				responseCode = con.getResponseCode();
			}
			else
			{
				HttpURLConnection.setFollowRedirects(false);
				
				// MAY THROW EXCEPTION
				HttpURLConnection con = (HttpURLConnection) new URL(urlPath).openConnection();
				con.setRequestMethod("HEAD");
				responseCode = con.getResponseCode();				
			}
			
			// Only 200 counts as reachable; redirects, other codes and any exception give false.
			if (responseCode == HttpURLConnection.HTTP_OK)
				isFound = true;
			
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return isFound;
	}
	
	public static byte[] downloadText(String urlPath)
	{
		// Each download costs a HEAD request first and then a GET; a URL that fails the HEAD check
		// or does not parse returns null.
		if( !AppUtil.isUrlReachable(urlPath) )
			return null;
		
	    try 
	    {
	        new URL(urlPath);
	        
	    } catch (MalformedURLException e) {
	        e.printStackTrace();
	        return null;
	    }
	    
	    
	    ArrayByte baf = null;
	    int current = 0;
	    ThreadSafeClientConnManager cm = null;
	    InputStream is = null;
	    
	    try 
	    {
        	BasicHttpParams httpParams = new BasicHttpParams(); 
        	
        	HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1 ); 
        	HttpProtocolParams.setContentCharset(httpParams, "UTF-8"); 
        	
        	SchemeRegistry schemeRegistry = new SchemeRegistry(); 
        	// Only the https scheme is registered with the connection manager, on port 443.
        	schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443)); 
        	cm = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
        	
        	DefaultHttpClient httpClient = new DefaultHttpClient(cm, httpParams); 
        	HttpGet request = new HttpGet(urlPath); 
        	
        	HttpEntity entity = httpClient.execute(request).getEntity();
	    	
        	is = entity.getContent();
	    	long length = entity.getContentLength();
			
	        // A missing or zero Content-Length returns null, since the buffer is sized from it;
	        // the finally block still closes the stream and shuts the manager down.
	        if(length <= 0)
	            return null;
	        
	        baf = new ArrayByte((int) length);
	        baf.setPosition(0);
	        
	        byte[] tw = new byte[1024*64];
	        
	        // Reads up to 64 KiB per call until read returns -1, appending each chunk to the
	        // buffer.
	        while( (current = is.read(tw, 0, 1024*64)) != -1)
	        {
	            baf.write(tw, 0, current);
	        }
	        
	        is.close();
            
        } 
	    catch (IOException e) 
	    {
	        e.printStackTrace();
	        return null;
	    }
	    finally
	    {
	        if(is != null)
	            try { is.close(); } catch (IOException ignored) { }
	        if(cm != null)
	            cm.shutdown();
	    }
	    	    
	    return baf.getData();
	}   	
	
	public static boolean isJapanese ()
	{
		Locale loc = Locale.getDefault();
		String displayLanguage = loc.getDisplayLanguage();
		String language = loc.getLanguage();
		
	    // Either the language code or the language's own name for itself marks the locale.
	    if (displayLanguage.equalsIgnoreCase("日本語") || language.equalsIgnoreCase("ja"))
	    {
	        return true;
	    }

	    return false;		
	}
	
	public static boolean isKorean ()
    {
        Locale loc = Locale.getDefault();
        String displayLanguage = loc.getDisplayLanguage();
        String language = loc.getLanguage();

        if (displayLanguage.equalsIgnoreCase("한국어") || language.equalsIgnoreCase("ko"))
        {
            return true;
        }

        return false;
    }
	
	public static void showDongleDialog(Context c)
    {
    	// appContext is kept so the anonymous listener below can hand it to openDongleOrderPage.
    	appContext = c;
    	
    	new AlertDialog.Builder(appContext)
        .setIcon(R.drawable.icon)
        .setTitle(AppUtil.getStringRes(R.string.insert_audio_jack))
        .setMessage(AppUtil.getStringRes(R.string.insert_audio_jack_contents))
        .setPositiveButton(AppUtil.getStringRes(R.string.close), (dialog, whichButton) -> {
        	AppUtil.dismissDialog(dialog, whichButton);
        })
        .setNegativeButton(AppUtil.getStringRes(R.string.dongle), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	
            	openDongleOrderPage(appContext);           	
            }
        	})
        .show();
    }    
	
	private static void dismissDialog(DialogInterface dialog, int whichButton) 
	{
		dialog.dismiss();
	}
    
	public static void openPopupLink(Context c)
	{					
		// The default URL is used when the matching ad flag is off; when it is on, the stored link
		// replaces it, and an empty or non-http link ends the call. Non-Korean locales open
		// nothing.
		String url = "https://vendor.example";
		
		if(isKorean())
		{		
			if(MyRemocon.adPopupLinkEnabled)
				url = getStringPrefDefault("sAdPopupLink", "");					

			if(url == null || url.length() <= 0 || !(url.contains("http:") || url.contains("https:")))					
				return;

			Intent popupBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			MyRemoconActivity.instance.startActivity (popupBrowser);	
		}
	}
	
	public static void openPopupLink1(Context c)
	{					
		// Same flow as openPopupLink, with adPopupLink0Enabled and the sAdPopupLink_0 key.
		String url = "https://vendor.example";
		
		if(isKorean())
		{		
			if(MyRemocon.adPopupLink0Enabled)
				url = getStringPrefDefault("sAdPopupLink_0", "");					

			if(url == null || url.length() <= 0 || !(url.contains("http:") || url.contains("https:")))					
				return;

			Intent popupBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			MyRemoconActivity.instance.startActivity (popupBrowser);	
		}
	}
	
	public static void openPopupLink2(Context c)
	{					
		// Same flow as openPopupLink, with adPopupLink1Enabled and the sAdPopupLink_1 key.
		String url = "https://vendor.example";
		
		if(isKorean())
		{		
			if(MyRemocon.adPopupLink1Enabled)
				url = getStringPrefDefault("sAdPopupLink_1", "");					

			if(url == null || url.length() <= 0 || !(url.contains("http:") || url.contains("https:")))					
				return;

			Intent popupBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			MyRemoconActivity.instance.startActivity (popupBrowser);	
		}
	}
	
	public static void openDongleOrderPage(Context c)
	{
		String country = Locale.getDefault().getCountry();
		
		// The order page address is not fixed in code: a text file chosen by locale is downloaded
		// on a new thread and its whole content is used as the URL. The thread is needed because
		// downloadText makes blocking network calls, which Android does not allow on the main
		// thread.
		if(AppUtil.isKorean())
		{
			new Thread( new Runnable() 
			{
				public void run() 
				{					
					String msg;
					String url = "https://vendor.example/korea/order_dongle_kr.txt";
					
					byte[] data = AppUtil.downloadText(url);

					if(data != null)
					{
						msg = new String(data);

						if(msg.contains("http:") || msg.contains("https:"))
						{
							// startActivity runs on the worker thread against the running activity
							// instance.
							Intent popupBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(msg));
							MyRemoconActivity.instance.startActivity (popupBrowser);							
						}
					}
				}
			}).start();
		}
		else if(AppUtil.isJapanese())
		{
			new Thread( new Runnable() {

				@Override
				public void run() {
					
					String url = "https://vendor.example/korea/order_dongle_jp.txt";
					String msg = null;					
					
					byte[] data = AppUtil.downloadText(url);

					if(data != null)
					{
						msg = new String(data);		
						
						if(msg.contains("http:") || msg.contains("https:"))
						{
							Intent popupBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(msg));
							MyRemoconActivity.instance.startActivity (popupBrowser);							
						}
					}					
				}
			}).start();			
		}
		else
		{
			new Thread( new Runnable() {
				public void run() 
				{					
					String url = "https://vendor.example/korea/order_dongle_en.txt";
					String msg = null;
					
					byte[] data = AppUtil.downloadText(url);

					if(data != null)
					{
						msg = new String(data);		
						
						// For this locale the downloaded text is accepted only when it contains
						// http:.
						if(msg.contains("http:"))
						{
							Intent popupBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(msg));
							MyRemoconActivity.instance.startActivity (popupBrowser);							
						}
					}
				}
			}).start();
		}		
	}

	public static void openXDongleOrderPage(Context c)
	{	
		String country = Locale.getDefault().getCountry();
		
		// Same flow as openDongleOrderPage, with the other set of text files per locale.
		if(AppUtil.isKorean())
		{
			new Thread( new Runnable() {

				@Override
				public void run() {
					
					String msg;
					String url = "https://vendor.example/korea/order_xdongle_kr.txt";
					
					byte[] data = AppUtil.downloadText(url);

					if(data != null)
					{
						msg = new String(data);			
						
						if(msg.contains("http:") || msg.contains("https:"))
						{
							Intent popupBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(msg));
							MyRemoconActivity.instance.startActivity (popupBrowser);							
						}
					}					
				}
			}).start();
		}
		else if(AppUtil.isJapanese())
		{
			new Thread( new Runnable() {

				@Override
				public void run() {
					
					String url = "https://vendor.example/korea/order_xdongle_jp.txt";
					String msg = null;					
					
					byte[] data = AppUtil.downloadText(url);

					if(data != null)
					{
						msg = new String(data);	
						
						if(msg.contains("http:") || msg.contains("https:"))
						{
							Intent popupBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(msg));
							MyRemoconActivity.instance.startActivity (popupBrowser);							
						}
					}					
				}
			}).start();			
		}
		else
		{
			new Thread( new Runnable() {

				public void run() 
				{					
					String url = "https://vendor.example/korea/order_xdongle_en.txt";
					String msg = null;
					
					byte[] data = AppUtil.downloadText(url);

					if(data != null)
					{
						msg = new String(data);		
						
						// For this locale the downloaded text is accepted only when it contains
						// http:.
						if(msg.contains("http:"))
						{
							Intent popupBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(msg));
							MyRemoconActivity.instance.startActivity (popupBrowser);							
						}
					}
				}
			}).start();
		}		
	}
	
	public static GroupData getGroupSettings()
	{
		// The file is read and parsed only while the cache is empty; a missing file leaves an
		// empty GroupData, and a failed parse clears whatever was partly read.
		if(groupButtonSettings == null)
		{
			byte[] fileData = AppUtil.readFileBytes(MyRemocon.getLocalReservedDir() + "/groupBtnListSettings.kkv");
			
			groupButtonSettings = new GroupData();
			
			if(fileData != null)
			{
				if(!groupButtonSettings.parseBytes(fileData))
				{
					groupButtonSettings.clearEntries();
				}				
			}
		}
		
		// Returns a copy, so a caller's changes leave the cache alone until saveGroupSettings;
		// ensureGroupSettings below hands out the cached object itself.
		return groupButtonSettings.copy();
	}
	
	public static GroupData ensureGroupSettings()
	{
		if(groupButtonSettings == null)
		{
			byte[] fileData = AppUtil.readFileBytes(MyRemocon.getLocalReservedDir() + "/groupBtnListSettings.kkv");
			
			groupButtonSettings = new GroupData();
			
			if(fileData != null)
			{
				if(!groupButtonSettings.parseBytes(fileData))
				{
					groupButtonSettings.clearEntries();
				}				
			}
		}
		
		// The shared cached object: edits through it change what getGroupSettings copies, but
		// reach the file only through saveGroupSettings.
		return groupButtonSettings;
	}
	
	public static void saveGroupSettings(GroupData data)
	{
		if(groupButtonSettings != null)
		{
			// The argument is round-tripped through toBytes and parseBytes, so the cache holds its
			// own parsed copy rather than a reference to data, and the file is rewritten from the
			// cache. A write failure is only printed, leaving the cache updated and the file
			// unchanged.
			groupButtonSettings.clearEntries();
			groupButtonSettings.parseBytes(data.toBytes());
			
			byte[] fileData = groupButtonSettings.toBytes();			
			String fileName = MyRemocon.getLocalReservedDir() + "/groupBtnListSettings.kkv";
			
			try
			{
				AppUtil.writeFile(fileName, fileData);
			}
			catch(IOException ex)
			{
				ex.printStackTrace();
			}
		}
		else
		{
			// Same steps for an empty cache, which is created first.
			groupButtonSettings = new GroupData();
			groupButtonSettings.parseBytes(data.toBytes());
			
			byte[] fileData = groupButtonSettings.toBytes();			
			String fileName = MyRemocon.getLocalReservedDir() + "/groupBtnListSettings.kkv";
			
			try
			{
				AppUtil.writeFile(fileName, fileData);
			}
			catch(IOException ex)
			{
				ex.printStackTrace();
			}
		}
	}

	public static RemoconFile getPeriodSettings()
	{
		if(periodReservation == null)
		{
			// A failed parse discards the partly filled object for a fresh one; the cached object
			// itself is returned, not a copy.
			byte[] fileData = AppUtil.readFileBytes(MyRemocon.getLocalReservedDir() + "/periodReservationSettings.kkp");
			
			periodReservation = new RemoconFile();
			
			if(fileData != null)
			{
				if(!periodReservation.parse(fileData))
				{
					periodReservation = new RemoconFile();
				}				
			}
		}
		
		return periodReservation;
	}
	
	public static void savePeriodReservation(RemoconFile settings)
	{
		if(periodReservation != null)
		{
			// Parses the argument's bytes into the existing cached object, which any caller
			// holding it from getPeriodSettings will see change, then rewrites the file.
			periodReservation.parse(settings.toBytes());
		
			byte[] fileData = periodReservation.toBytes();			
			String fileName = MyRemocon.getLocalReservedDir() + "/periodReservationSettings.kkp";
			
			try
			{
				AppUtil.writeFile(fileName, fileData);
			}
			catch(IOException ex)
			{
				ex.printStackTrace();
			}
		}
		else
		{
			periodReservation = new RemoconFile();
			periodReservation.parse(settings.toBytes());
			
			byte[] fileData = periodReservation.toBytes();			
			String fileName = MyRemocon.getLocalReservedDir() + "/periodReservationSettings.kkp";
			
			try
			{
				AppUtil.writeFile(fileName, fileData);
			}
			catch(IOException ex)
			{
				ex.printStackTrace();
			}
		}
	}
	
	public static RemoconFileV1 getDelayedSettings()
	{
		if(delayedReservation == null)
		{
			// Same lazy load as getPeriodSettings, for the delayed reservation file.
			byte[] fileData = AppUtil.readFileBytes(MyRemocon.getLocalReservedDir() + "/delayedReservationSettings.kkd");
			
			delayedReservation = new RemoconFileV1();
			
			if(fileData != null)
			{
				if(!delayedReservation.parse(fileData))
				{
					delayedReservation = new RemoconFileV1();
				}				
			}
		}
		
		return delayedReservation;
	}
	
	public static void saveDelayedReservation(RemoconFileV1 settings)
	{
		if(delayedReservation != null)
		{
			// Same copy-then-write steps as savePeriodReservation; a write failure is only
			// printed.
			delayedReservation.parse(settings.toBytes());
			
			byte[] fileData = delayedReservation.toBytes();			
			String fileName = MyRemocon.getLocalReservedDir() + "/delayedReservationSettings.kkd";
			
			try
			{
				AppUtil.writeFile(fileName, fileData);
			}
			catch(IOException ex)
			{
				ex.printStackTrace();
			}
		}
		else
		{
			delayedReservation = new RemoconFileV1();
			delayedReservation.parse(settings.toBytes());
			
			byte[] fileData = delayedReservation.toBytes();			
			String fileName = MyRemocon.getLocalReservedDir() + "/delayedReservationSettings.kkd";
			
			try
			{
				AppUtil.writeFile(fileName, fileData);
			}
			catch(IOException ex)
			{
				ex.printStackTrace();
			}
		}
	}
	
	public static ChannelInfo getTempSettings()
	{
		if(tempReservation == null)
		{
			// Same lazy load as getPeriodSettings, for the temporary reservation file.
			byte[] fileData = AppUtil.readFileBytes(MyRemocon.getLocalReservedDir() + "/tempReservationSettings.kkt");
			
			tempReservation = new ChannelInfo();
			
			if(fileData != null)
			{
				if(!tempReservation.parse(fileData))
				{
					tempReservation = new ChannelInfo();
				}				
			}
		}
		
		return tempReservation;
	}
	
	public static void saveTempReservation(ChannelInfo settings)
	{
		if(tempReservation != null)
		{
			// Same copy-then-write steps as savePeriodReservation; a write failure is only
			// printed.
			tempReservation.parse(settings.toBytes());
			
			byte[] fileData = tempReservation.toBytes();			
			String fileName = MyRemocon.getLocalReservedDir() + "/tempReservationSettings.kkt";
			
			try
			{
				AppUtil.writeFile(fileName, fileData);
				
			}
			catch(IOException ex)
			{
				ex.printStackTrace();
			}
		}
		else
		{
			tempReservation = new ChannelInfo();
			tempReservation.parse(settings.toBytes());
			
			byte[] fileData = tempReservation.toBytes();			
			String fileName = MyRemocon.getLocalReservedDir() + "/tempReservationSettings.kkt";
			
			try
			{
				AppUtil.writeFile(fileName, fileData);
			}
			catch(IOException ex)
			{
				ex.printStackTrace();
			}
		}
	}
	
	public static void handleMessage(Message msg)
	{
		// With logLevel 3 or more, msg.obj is cast to String and logged, so messages passed at
		// that level must carry a String or null in obj.
		if(logLevel >= 3)
		{
			String str = (String)msg.obj; 
			AppUtil.logInfo(str);
		}

		// The message is dropped when the activity or its key handler is missing.
		if(msg == null || MyRemoconActivity.instance == null || MyRemoconActivity.instance.keyHandler == null)
			return;

		// A Message can be queued only once, so each call needs a fresh one such as createMessage
		// returns.
		MyRemoconActivity.instance.keyHandler.sendMessage (msg);
	}
	
	public static Message createMessage(int type, Object keyIndex, int param1, int param2)
	{
		// Packs the four values into the standard what, obj, arg1 and arg2 fields for
		// handleMessage to forward.
		Message msg = new Message();
		msg.what = type;
		msg.obj = keyIndex;
		msg.arg1 = param1;
		msg.arg2 = param2;
		
		return msg;
	}

	public static String getAppVersionName (Context context) 
	{
		// Returns an empty string when the package cannot be found.
		String version = "";
		
		try 
		{
			PackageInfo i = context.getPackageManager().getPackageInfo( context.getPackageName(), 0 );
			version = i.versionName;
		} 
		catch(NameNotFoundException e) { }
		
		return version;
	}
	
	public static int calcSampleCountX(String targetFile, int maxCompX, int maxCompY)
	{
		Point srcSize = getImageSize(targetFile);
		double xOfSample = 0;
		double yOfSample = 0;
		
		// Compares the image with the target box scaled to the screen and takes the smaller of the
		// two rounded-up ratios, at least 1. Worked example: a 2000 by 1500 image against a box
		// that scales to 500 by 500 gives 4 and 3, so 3.
		xOfSample = Math.ceil( (srcSize.x * 1.0) / (scaleX(maxCompX)));
		yOfSample = Math.ceil( (srcSize.y * 1.0) / (scaleY(maxCompY)));
		
		int newSample = (int)Math.min(xOfSample, yOfSample);
		
		if(newSample <= 0)
			newSample = 1;
		
		return newSample;
	}
	
	public static int getImageWidth(String fileName)
	{
		try
		{
	        BitmapFactory.Options options = new BitmapFactory.Options();
	        // Only the header is decoded; outWidth is -1 when the file cannot be decoded, and the
	        // catch returns 0 on exceptions.
	        options.inJustDecodeBounds = true;
	        BitmapFactory.decodeFile(fileName, options);	        
	        return options.outWidth;
		}
		catch(Exception ex)
		{
			return 0;
		}
	}

	public static Point getImageSize(String fileName)
	{
		Point size = new Point(0, 0);
		
		try
		{
	        BitmapFactory.Options options = new BitmapFactory.Options();
	        // A failed decode leaves -1 in the options fields, which is copied into the point; an
	        // exception leaves 0 by 0.
	        options.inJustDecodeBounds = true;
	        BitmapFactory.decodeFile(fileName, options);
	        
	        size.x = options.outWidth;
	        size.y = options.outHeight;
		}
		catch(Exception ex)
		{
			
		}
		
		return size;
	}	

	public static final Bitmap mergeBitmaps(Bitmap base, Bitmap mergingBitmap, int cx, int cy)
    {
        Bitmap mDestBitmap = Bitmap.createBitmap(cx, cy, Bitmap.Config.ARGB_8888);

        Canvas  c = new Canvas(mDestBitmap);

        Paint  p = new Paint();
        p.setAlpha(255);
        
        Bitmap scaleBase = null;
        Bitmap scaleOver = null;
        
        try
        {
	        // Both inputs are stretched to cx by cy and the overlay is drawn on top at full
	        // opacity; an exception leaves a partly drawn or blank result that is still returned.
	        scaleBase = Bitmap.createScaledBitmap(base, cx, cy, true);
	        scaleOver = Bitmap.createScaledBitmap(mergingBitmap, cx, cy, true);	        
	        
	        c.drawBitmap(scaleBase, 0, 0, p);
	        c.drawBitmap(scaleOver, 0, 0, p);
        } 
        catch(Exception ex)
        {
        }
        
        if(scaleBase != null)
        	scaleBase.recycle();
        
        if(scaleOver != null)
        	scaleOver.recycle();
        
        return mDestBitmap;
    }
	
	public static String getFileExtension(String fileName)
	{
		int position = fileName.lastIndexOf(".");
		String extension = "";
				
		if( position >= 0 )
		{
			// Keeps the text from the last dot and lets MimeTypeMap strip it, so photo.png gives
			// png; with no dot the result is the empty string.
			extension = fileName.substring(position);
			extension = MimeTypeMap.getFileExtensionFromUrl(extension);
		}

		return extension;
	}
	
	public static final Bitmap drawTextBitmap (Bitmap srcBitmap, int cx, int cy, int borderX, int borderY, int textSize, String name, int letterColor, int option)
	{
		Bitmap resultBitmap = null;
		
		// The output is enlarged by borderX and borderY, with the image scaled to cx by cy minus
		// textSize.
		int cxNew = cx + borderX;
		int cyNew = cy + borderY;		
		
		try
		{
			resultBitmap = Bitmap.createBitmap(cxNew, cyNew, Bitmap.Config.ARGB_8888);
			Canvas	c = new Canvas(resultBitmap);
			
			Bitmap	scaledBitmap = Bitmap.createScaledBitmap(srcBitmap, cx, cy - textSize, true);
			Paint p = new Paint();
			Rect src = null;
			Rect dst = null;
			
			src = new Rect(0, 0, cx, cy - textSize);
			dst = new Rect(borderX, borderY, cx - borderX, cy - borderY - textSize);
			
			switch(option)
			{
		   case BUTTON_TRANSPARENT:
			   p.setAlpha(0);
		        break;
		   default:
			   p.setAlpha(255);
			   break;
			}
			
			// Unlike drawScaledTextBitmap, options other than BUTTON_HORZ_LINED get an explicit
			// clear fill.
			if(option == BUTTON_HORZ_LINED)
				c.drawARGB(64, 128, 128, 128);
			else
				c.drawARGB(0, 0, 0, 0);

			c.drawBitmap(scaledBitmap, src, dst, p);
			
			if(option != BUTTON_TRANSPARENT)
			{
				if(name != null)
				{
					p.setColor(letterColor & (p.getAlpha() << 24 | 0x00FFFFFF));
					
					if(name.length() > 0)
					{
						int noOfLetter = resultBitmap.getWidth() - 2;
						noOfLetter = noOfLetter / name.length();
						
						// The text size goes through scaleY, so textSize is in the 800-high design
						// units. When the label is too wide, cx * textSize / measured width mixes
						// the unscaled size with the scaled width, and that result is scaled
						// again.
						p.setTextSize(scaleY(textSize));
						
						float length = p.measureText(name);
						float result = cx * textSize / length;
						float cc;
						
						if(length < resultBitmap.getWidth())
						{
							cc = (resultBitmap.getWidth() - length) / 2;
						}
						else
						{
							p.setTextSize(scaleY((int)result));
							cc = 0;
						}
						
						// The baseline sits half of borderY above cy, with integer halving.
						c.drawText(name, cc + 1, cy - borderY / 2, p);
					}
				}
			}
			
			scaledBitmap.recycle();
		}
		catch(OutOfMemoryError ex)
		{
			resultBitmap = null;
			ex.printStackTrace();
			System.gc();
		}
		
		return resultBitmap;
	}
	
	public static void sendCommandsWithDelay(ArrayList buttons)
	{
		// Sends through the non-WiFi path with the same pauses and gaps as sendCommands.
		sendCommands(buttons, false);
	}
	
	public static void sendCommandsAndMark(ArrayList buttons)
	{
		// Blocks the calling thread for every pause and for 300 ms after each command, so it
		// belongs off the UI thread. Buttons without an extra command are skipped without delay.
		for(int inx=0; inx<buttons.size(); inx++) 
		{
			RemoconButton button = (RemoconButton)buttons.get(inx);			
			RemoteCommand command = button.getExtra();
			
			if( command != null ) 
			{
				// a pause entry only waits
				if (command.type == RemoteCommand.TYPE_PAUSE)
				{
					try {
						Thread.sleep(command.getPause().value);
						
					} catch (InterruptedException e) {
						e.printStackTrace();
					}											
				} 
				else 
				{
					// scanRequested is raised before each command is output.
					ConnectionManager2.scanRequested = true;
					MyRemoconActivity.outputHomescreenRemoconData(command);
					
					try {
						Thread.sleep(300);
						
					} catch (InterruptedException e) {
						e.printStackTrace();
					}					
				}				
			}
		}
	}
	
	public static void sendCommands(ArrayList buttons, Boolean isWifi)
	{
		// Entries run in list order: a pause sleeps for its value in milliseconds, and any other
		// command is sent by WiFi or through the swing output, chosen by isWifi, then followed by
		// a 300 ms gap. Worked example: command, pause of 500, command takes about 1.1 seconds.
		for(int inx=0; inx<buttons.size(); inx++) 
		{
			RemoconButton button = (RemoconButton)buttons.get(inx);			
			RemoteCommand command = button.getExtra();
			
			if( command != null ) 
			{
				// a pause entry only waits
				if (command.type == RemoteCommand.TYPE_PAUSE)
				{
					try {
						Thread.sleep(command.getPause().value);
						
					} catch (InterruptedException e) {
						e.printStackTrace();
					}											
				} 
				else 
				{
					if(isWifi)
					{
						PacketUtil.sendWifiPacketToTarget(command);
					}
					else
						MyRemoconActivity.outputSwingRemoconData(command);
						
					try {
						Thread.sleep(300);
						
					} catch (InterruptedException e) {
						e.printStackTrace();
					}					
				}
			}
		}
	}

	/**
	 * Added to the 800 reference height by scaleY and unscaleY; 0 keeps the reference at 800.
	 */
	public static int extraDesignHeight = 0;
	public static int loadCount = 0;
	public static int bottomOffset = 0;
	

	public static boolean isPrintLog = false;
	
	/**
	 * Threshold for appendLog and handleMessage: a line at level n is buffered only when logLevel
	 * is at least n.
	 */
	protected static int logLevel = 0;
	/**
	 * In-memory copy of buffered log lines, returned by getLogBuffer and emptied only by appendLog
	 * with erase.
	 */
	protected static String logBuffer = "";	

	public static byte rawByte = 0;
	
	/**
	 * The single lock managed by acquireWakeLock and releaseWakeLock; null means none is held
	 * through this class.
	 */
	static private PowerManager.WakeLock wakeLock = null;
	
	/**
	 * Returned by getPhilipsOffset; the alternative below replaces it for one model substring.
	 */
	protected final static int PHILIPS_RAW_VALUE = -4500;						
	protected final static int PHILIPS_RAW_VALUE_ALTERNATIVE = -15000;	//LG-F160

	/**
	 * -1 until isSpecialDevice first runs, then 0 or 1 for the rest of the process.
	 */
	public static int cachedDeviceFlag = -1;
	
	/**
	 * Option values for the bitmap helpers: TRANSPARENT hides image and text, HORZ_LINED adds a
	 * gray fill and in drawLabeledBitmap frame lines, and SOLID adds a translucent red fill in
	 * drawLabeledBitmap.
	 */
	public final static int BUTTON_NORMAL = 0;
	public final static int BUTTON_TRANSPARENT = 1;
	public final static int BUTTON_HORZ_LINED = 2;
	protected static final int BUTTON_SOLID = 3;	
	
	/**
	 * Returned by getCarrierFrequency for every mode except 4.
	 */
	public static int carrierFrequency = 38000;
	
	public static int defaultTimeout = 120;
	
	public static int commandSent = 0;
	
	public static boolean isInitialized = false;
		
	public static int retryCount = 0;
	
	public static int counter = 0;
}
