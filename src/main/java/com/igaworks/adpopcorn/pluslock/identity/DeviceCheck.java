/*
 * Decides root or emulator from three checks in order, build tags, build fingerprint and known su
 * paths, and returns at the first hit. Any exception ends in false, so an error counts as a clean
 * device.
 */
package com.igaworks.adpopcorn.pluslock.identity;

import android.content.Context;
import android.os.Build;

import java.io.File;

public class DeviceCheck {
	/**
	 * Checking only tests whether each path exists, and one hit is enough.
	 */
	private static final String[] SU_PATHS = { "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk" };

	/** Plain signs of a rooted device or an emulator; false when they can't be read. */
	public static boolean isSuspicious(Context context) {
		try {
			if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
				return true;
			}
			if (Build.FINGERPRINT != null && Build.FINGERPRINT.startsWith("generic")) {
				return true;
			}
			for (String path : SU_PATHS) {
				if (new File(path).exists()) {
					return true;
				}
			}
			return false;
		} catch (Exception e) {
			return false;
		}
	}
}
