/*
 * Small stateless helpers that read the package manager and system resources. Lookups that fail
 * end in a safe default: not installed, or a height of 0.
 */
package com.igaworks.adpopcorn.pluslock.identity;

import android.content.Context;
import android.content.res.Resources;

public class DeviceUtil {
	/** Any exception, not only a missing package, counts as not installed. */
	public static boolean isAppInstalled(Context context, String packageName) {
		try {
			// Flags 0 asks for no extra info; the call is made only for its failure.
			context.getPackageManager().getApplicationInfo(packageName, 0);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** "1" for true, "0" for false, as the identity string writes flags. */
	public static String toFlag(boolean value) {
		return value ? "1" : "0";
	}

	/** The system navigation bar's height in px, 0 when the system has none. */
	public static int getNavigationBarHeight(Context context) {
		Resources resources = context.getResources();
		// The system dimension is found by name, and getIdentifier returns 0 when it is absent,
		// which selects the 0 branch.
		int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
		return id > 0 ? resources.getDimensionPixelSize(id) : 0;
	}
}
