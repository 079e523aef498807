/*
 * Writes messages to the Android log only when a marker package is installed on the device.
 * getDebugLevel probes for that package once and caches 2 (found) or 1 (absent) in a static field.
 * log then maps a level number from 0 to 4 onto the error, warning, info, debug or verbose call.
 */
package com.igaworks.adpopcorn.pluslock.identity;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class DebugLog {
	public static ApplicationInfo appInfo;
	/**
	 * 0 means not yet probed; once the field is above zero, getDebugLevel returns it without
	 * asking the PackageManager again.
	 */
	public static int debugLevel = 0;
	public static int getDebugLevel(Context context) {
		try {
			if (debugLevel > 0)
				return debugLevel;

			// getApplicationInfo throws for a package that is not installed, which sends control
			// to the catch and sets level 1.
			context.getPackageManager().getApplicationInfo("com.igaworks.adpopcorn.debug", 0 );

			debugLevel = 2;
		} catch (Exception e) {
			debugLevel = 1;
		}

		return debugLevel;
	}

	public static void log(Context context, String tag, String message, int logLevel) {
		try {
			appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

			// Messages are dropped unless the marker package was found; level numbers outside 0 to
			// 4 also reach the default branch and print nothing.
			if (getDebugLevel(context) < 2)
				return;

			switch (logLevel) {
				//Error
				case 0:
					Log.e(tag, message);
					break;
				//Warning
				case 1:
					Log.w(tag, message);
					break;
				//Info
				case 2:
					Log.i(tag, message);
					break;
				//Debug
				case 3:
					Log.d(tag, message);
					break;
				//Verbose
				case 4:
					Log.v(tag, message);
					break;
				default:
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
