package com.lorvania.sremoconlite;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

public abstract class PermissionHelper
{
	/**
	 *	checks if the Manifest.permission.RECORD_AUDIO permission has been granted
	 * <br>or
	 *	this is running on a device below the Android Marshmallow level
	 *
	 * @param caller the calling activity
	 * @param requestCode the kind of permission to check; only 1 (audio recording) is handled
	 * @return true if the permission is already granted, false if not or
	 * if an unknown request code is provided
	 */
	public static boolean hasAudioPermission(Activity caller, int requestCode)
	{
		// Before Marshmallow, permissions were granted at install time, so no runtime check is
		// needed.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
			return true;

		switch (requestCode)
		{
			case 1:
				int permissionCheck = androidx.core.content.ContextCompat.checkSelfPermission(caller, Manifest.permission.RECORD_AUDIO);
				// Only an exact PERMISSION_GRANTED result counts as granted.
				return permissionCheck == PackageManager.PERMISSION_GRANTED ? true : false;
		}
		// Any request code other than 1 is reported as not granted.
		return false;
	}
}
