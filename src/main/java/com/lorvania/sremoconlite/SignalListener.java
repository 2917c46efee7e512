/*
 * Abstract base for IR signal handlers, holding a context, a text view and a state that starts at
 * 0. Subclasses supply support checks, event handling and refresh.
 */
package com.lorvania.sremoconlite;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.TextView;

import java.util.List;

/**
* Base of the IR transmitter implementations; picks the HTC module on old devices
* that have it installed.
*/

public abstract class SignalListener
{
	protected Context context;
	protected TextView textView;
	protected int state = 0;

	public abstract boolean isSupported();
	public abstract void handleEvent(int event_value1, int[] parts);
	public abstract void refresh();

	public static SignalListener create(Context context) 
	{
		// On SDK 19 or lower without that package, and on every newer SDK, ConsumerIrWrapper is
		// returned.
		if(Build.VERSION.SDK_INT <= 19) 
		{
			if (isPackageInstalled ("com.htc.cirmodule", context)) 
			{
				return new HtcViewHelper(context);
			}
		}
		
		return new ConsumerIrWrapper(context);
	}

	/**
	 * Fetches the full installed-application list on each call and compares package names exactly.
	 * Cost grows with the number of installed apps.
	 */
	public static boolean isPackageInstalled(String packagename, Context context) 
	{
		PackageManager pm = context.getPackageManager();
		List<ApplicationInfo> apps = pm.getInstalledApplications(0);
		for (ApplicationInfo app : apps) 
		{
			if(app.packageName.equals(packagename)) 
			{
				return true;
			}
		}
		return false;
	}

	public SignalListener(Context context) 
	{
		this.context = context;
	}
}
