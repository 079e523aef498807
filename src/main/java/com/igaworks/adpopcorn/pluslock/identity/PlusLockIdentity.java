/*
 * Keeps one shared set of identity values: an app key and a hash key from manifest meta-data, an
 * advertising ID with its opt-out flag, a usn derived from them, and SHA-1 hashed account names.
 * The constructor loads stored values, then starts an AdIdThread that asks DeviceIDManger for the
 * advertising ID; its callback saves the result through PlusLockManager and recomputes usn.
 * buildIdentityString joins an installed-app check, emulator package and file probes and
 * DeviceCheck.isSuspicious into a flag string stamped with the time. The getters reload a field
 * only while it is empty.
 */
package com.igaworks.adpopcorn.pluslock.identity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.igaworks.adpopcorn.pluslock.core.PlusLockManager;
import com.igaworks.core.AdvertisingIdClient;
import com.igaworks.core.DeviceIDManger;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class PlusLockIdentity {
	private final String logTag = "PlusLockIdentityUtils";

	/**
	 * isEmulatorInstalled checks every package name from here down to noxServicePackage; any one
	 * of them being installed counts as an emulator.
	 */
	private final String androVmPackage = "com.androVM.vmconfig";
	private final String cyanogenFileManagerPackage = "com.cyanogenmod.filemanager";
	private final String genymotionLauncherPackage = "com.google.android.launcher.layouts.genymotion";
	private final String onemobilePackage = "me.onemobile.android";
	private final String popStorePackage = "com.pop.store";

	private final String bluestacksSetupPackage = "com.bluestacks.setup";
	private final String bluestacksFolderPackage = "com.bluestacks.bstfolder";
	private final String bluestacksCommandPackage = "com.bluestacks.BstCommandProcessor";
	private final String andyPackage = "org.greatfruit.andy";
	private final String andyImePackage = "org.greatfruit.andy.ime";
	private final String andyAppMonitorPackage = "org.greatfruit.andy.appmonitor";
	private final String noxServicePackage = "com.bignox.app.noxservice";

	/**
	 * These paths are checked only after none of the packages above is found, and a path matches
	 * only if it exists as a regular file.
	 */
	private final String bstFolderApkPath = "/system/app/BstFolder.apk";
	private final String bstFolderPrivApkPath = "/system/priv-app/BstFolder.apk";
	private final String bstCommandApkPath = "/system/app/BstCommandProcessor.apk";
	private final String bstCommandPrivApkPath = "/system/priv-app/BstCommandProcessor.apk";
	private final String imeApkPath = "/system/app/ime.apk";
	private final String appMonitorApkPath = "/system/app/appmonitor.apk";
	private final String clickSyncApkPath = "/system/app/1clicksync.apk";
	private final String noxServiceApkPath = "/system/app/NoxService.apk";

	/**
	 * Created by the first getInstance call; later calls reuse it and ignore the Context they
	 * pass.
	 */
	private static PlusLockIdentity instance;

	/**
	 * Set only by loadUsn: either the stored "adpopcorn_sdk_usn" preference or, when that is
	 * empty, the current adId.
	 */
	private String usn = "";
	// adId and optOut are also written by the ad-id lookup thread.
	private volatile String adId = "";
	private String appKey = "";
	private volatile boolean optOut = false;

	/**
	 * Holds the '|'-joined SHA-1 hex of the account names; while it is empty the list is rebuilt
	 * on every call.
	 */
	private String googleAccounts = "";
	
	/**
	 * Reset and recomputed by each isStoreInstalled call, so it reflects only the latest check.
	 */
	private boolean storeInstalled = false;
	
	private String oneStoreAccounts = "";
	
	/**
	 * Stays empty until the meta-data supplies igaworks_hash_key.
	 */
	private String hashKey = "";

	public static PlusLockIdentity getInstance(Context context) {
		if (instance == null) {
			instance = new PlusLockIdentity(context);
		}
		return instance;
	}

	/**
	 * Returns the SHA-1 of the UTF-8 bytes as lowercase hex; the 20 digest bytes become 40
	 * characters.
	 */
	private String sha1Hex(String message) {
		MessageDigest md;
		byte[] byteData = null;
		try {
			md = MessageDigest.getInstance("SHA-1");
			md.reset();
			byteData = md.digest(message.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return bytesToHex(byteData);
	}

	private String bytesToHex(byte[] bytes) {
		StringBuffer hexStringBuffer = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			hexStringBuffer.append(byteToHex(bytes[i]));
		}
		return hexStringBuffer.toString();
	}

	private String byteToHex(byte b) {
		char[] hexDigit = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
		// The shift is masked because a negative byte sign-extends: for b = -1 (0xff), (b >> 4) &
		// 0x0f is 15, so the result is "ff".
		char[] array = { hexDigit[(b >> 4) & 0x0f], hexDigit[b & 0x0f] };
		return new String(array);
	}

	/**
	 * Produces the same lowercase hex as bytesToHex, but appends every byte into one buffer
	 * through byte2hex; hmacMd5 uses it.
	 */
	private String toHexString(byte[] block) {
		StringBuffer buf = new StringBuffer();

		int len = block.length;

		for (int i = 0; i < len; i++) {
			byte2hex(block[i], buf);
		}
		return buf.toString();
	}

	private void byte2hex(byte b, StringBuffer buf) {

		char[] hexChars = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

		// Masking before the shift keeps high within 0 to 15 even for negative bytes: 0xa3 gives
		// 0xa0 >> 4 = 10, which is 'a'.
		int high = ((b & 0xf0) >> 4);

		int low = (b & 0x0f);

		buf.append(hexChars[high]);

		buf.append(hexChars[low]);

	}

	/**
	 * getApplicationInfo throws for an unknown package, so any exception is read as not installed.
	 */
	private boolean isPackageInstalled(PackageManager packageManager, String targetPackage) {
		try {
			packageManager.getApplicationInfo(targetPackage, 0);
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * Returns true at the first listed package that is installed, then at the first listed path
	 * that is an existing regular file. It returns false otherwise, including when a check throws
	 * and the catch swallows it.
	 */
	private boolean isEmulatorInstalled(Context context) {
		PackageManager packageManager = context.getPackageManager();

		try {
			if (isPackageInstalled(packageManager, androVmPackage))
				return true;

			if (isPackageInstalled(packageManager, cyanogenFileManagerPackage))
				return true;

			if (isPackageInstalled(packageManager, genymotionLauncherPackage))
				return true;

			if (isPackageInstalled(packageManager, onemobilePackage))
				return true;

			if (isPackageInstalled(packageManager, popStorePackage))
				return true;

			if (isPackageInstalled(packageManager, bluestacksSetupPackage))
				return true;

			if (isPackageInstalled(packageManager, bluestacksFolderPackage))
				return true;

			if (isPackageInstalled(packageManager, bluestacksCommandPackage))
				return true;

			if (isPackageInstalled(packageManager, andyPackage))
				return true;

			if (isPackageInstalled(packageManager, andyImePackage))
				return true;

			if (isPackageInstalled(packageManager, andyAppMonitorPackage))
				return true;

			if (isPackageInstalled(packageManager, noxServicePackage))
				return true;

			File[] files = { new File(bstFolderApkPath),
					new File(bstFolderPrivApkPath),
					new File(bstCommandApkPath),
					new File(bstCommandPrivApkPath),
					new File(imeApkPath),
					new File(appMonitorApkPath),
					new File(clickSyncApkPath),
					new File(noxServiceApkPath) };

			for (File file : files) {

				if (file != null) {

					if (file.exists()) {

						if (file.isFile()) {
							return true;
						}
					}
				}
			}

		} catch (SecurityException e) {

		} catch (Exception e) {

		}

		return false;
	}

	/**
	 * The stored values are loaded before any lookup thread starts, so the lookup result, when it
	 * arrives, overwrites whatever was loaded from storage.
	 */
	public PlusLockIdentity(Context context) {
		initIdentity(context);
		new AdIdThread(context).start();
	}

	private void initIdentity(Context context) {
		loadAppKey(context);
		loadOptOut(context);
		loadAdId(context);
	}

	/**
	 * The key and data bytes use the platform default charset, and the 16-byte MAC comes back as
	 * 32 lowercase hex characters. It throws if the key is rejected or the algorithm is
	 * unavailable.
	 */
	public String hmacMd5(String key, String data) throws InvalidKeyException, NoSuchAlgorithmException {
		SecretKeySpec sk;
		sk = new SecretKeySpec(key.getBytes(), "HmacMD5");
		Mac mac = Mac.getInstance("HmacMD5");
		mac.init(sk);
		byte[] result = mac.doFinal(data.getBytes());
		return toHexString(result);
	}

	public String buildIdentityString(Context context, String packageName) {
		// Stays true if DeviceUtil.isAppInstalled throws, because the empty catch leaves the
		// initial value in place; a null or empty packageName gives false without a lookup.
		boolean isInstalledApp = true;
		try {
			if (packageName != null && packageName.length() > 0) {
				isInstalledApp = DeviceUtil.isAppInstalled(context, packageName);
			} else {
				isInstalledApp = false;
			}
		} catch (Exception e) {
		}
		
		String identity = "";
		// The result has the form "A|B|C-seconds": A means the target app is installed, B means no
		// emulator was detected, and C means DeviceCheck did not flag the device.
		identity += DeviceUtil.toFlag(isInstalledApp);
		identity += "|";
		identity += DeviceUtil.toFlag(!isEmulatorInstalled(context));
		identity += "|";
		identity += DeviceUtil.toFlag(!com.igaworks.adpopcorn.pluslock.identity.DeviceCheck.isSuspicious(context));
		identity += "-";
		// Integer division drops the milliseconds, leaving whole seconds since the epoch.
		identity += System.currentTimeMillis() / 1000;

		return identity;
	}

	public boolean isOptOut() {
		return optOut;
	}

	/**
	 * A non-empty stored usn wins; otherwise usn copies adId, which may still be empty until the
	 * lookup thread reports.
	 */
	public void loadUsn(Context context) {
		String generatedUsn = context.getSharedPreferences("adpopcorn_parameter", Context.MODE_PRIVATE).getString("adpopcorn_sdk_usn",
				"");
		if (generatedUsn != null && generatedUsn.length() > 0) {
			usn = generatedUsn;
		} else {
			usn = adId;
		}
	}

	/**
	 * Tries the cached field first, then the PlusLockManager key "pluslock_adid", then the
	 * "google_ad_id" preference, and the first non-empty value also refreshes usn. Only when all
	 * three are empty does it start another AdIdThread, so the caller can return with adId still
	 * empty.
	 */
	public void loadAdId(Context context) {
		if (adId != null && adId.length() > 0) {

			loadUsn(context);

			return;
		}

		try {
			adId = PlusLockManager.getInstance(context).loadString(context, "pluslock_adid", "");

			if (adId == null || adId.length() <= 0) {
				adId = context.getSharedPreferences("adpopcorn_parameter", Context.MODE_PRIVATE).getString("google_ad_id", "");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		if (adId != null && adId.length() > 0) {

			loadUsn(context);

			return;
		}

		new AdIdThread(context).start();
	}

	/**
	 * Runs the advertising ID lookup away from the caller's thread. It does nothing if adId has
	 * become non-empty by the time run executes.
	 */
	class AdIdThread extends Thread {
		private Context context;

		public AdIdThread(Context context) {
			this.context = context;
		}

		@Override
		public void run() {
			super.run();

			try {
				if (adId == null || adId.length() <= 0) {

					DeviceIDManger.getInstance(context).getAndroidADID(context, new AdvertisingIdClient.ADIDCallbackListener() {
						@Override
						public void onResult(AdvertisingIdClient.AdInfo adInfo) {
							// A non-null result replaces adId and optOut and saves both, so a
							// later start finds them in storage. A null result reloads the saved
							// values instead, which leaves adId empty if nothing was saved before.
							if (adInfo != null) {
								adId = adInfo.getId();
								optOut = adInfo.isLimitAdTrackingEnabled();

								PlusLockManager.getInstance(AdIdThread.this.context).saveString(AdIdThread.this.context, "pluslock_adid",
										adId);
								PlusLockManager.getInstance(AdIdThread.this.context).saveBoolean(AdIdThread.this.context,
										"pluslock_optout_enabled", optOut);

								// usn is recomputed here because it may have copied the earlier,
								// empty adId.
								loadUsn(context);

								Log.d(logTag, "ADIDThread onResult success");
								Log.d(logTag, "ADIDThread adid : " + adId);
								Log.d(logTag, "ADIDThread optOutEnabled : " + optOut);
							} else {
								try {
									adId = PlusLockManager.getInstance(context).loadString(AdIdThread.this.context, "pluslock_adid", "");
									optOut = PlusLockManager.getInstance(context).loadBoolean(AdIdThread.this.context,
											"pluslock_optout_enabled", false);

									loadUsn(context);

									Log.d(logTag, "ADIDThread onResult failed");
									Log.d(logTag, "ADIDThread adid : " + adId);
									Log.d(logTag, "ADIDThread optOutEnabled : " + optOut);

								} catch (Exception e) {
									e.printStackTrace();
								}

							}
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Defaults to false when no value has been saved under "pluslock_optout_enabled".
	 */
	public void loadOptOut(Context context) {
		try {
			optOut = PlusLockManager.getInstance(context).loadBoolean(context, "pluslock_optout_enabled", false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void loadAppKey(Context context) {

		try {
			PackageManager pm = context.getPackageManager();
			ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

			// igaworks_app_key takes precedence over adPOPcorn_media_key, and "" + turns a numeric
			// meta-data value into text. If the lookup throws, the empty catch leaves appKey
			// unchanged.
			if (appInfo.metaData.containsKey("igaworks_app_key")) {
				appKey = "" + appInfo.metaData.get("igaworks_app_key");
			} else {
				if (appInfo.metaData.containsKey("adPOPcorn_media_key")) {
					appKey = "" + appInfo.metaData.get("adPOPcorn_media_key");
				}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Reloads only while usn is empty, so it can still return an empty string if neither the
	 * preference nor adId has a value yet.
	 */
	public String getUsn(Context context) {
		if (usn == null || usn.length() <= 0) {
			loadUsn(context);
		}

		return usn;
	}

	/**
	 * An empty adId triggers loadAdId, which may only start a background lookup, so this can still
	 * return an empty string.
	 */
	public String getAdId(Context context) {
		if (adId == null || adId.length() <= 0) {
			loadAdId(context);
		}

		return adId;
	}

	public String getAppKey(Context context) {
		if (appKey == null || appKey.length() <= 0) {
			loadAppKey(context);
		}

		return appKey;
	}

	/**
	 * Reads the hash key from the application meta-data.
	 */
	public String getHashKey(Context context) {
		if (hashKey == null || hashKey.length() <= 0) {
			try {
				PackageManager pm = context.getPackageManager();
				ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

				if (appInfo.metaData.containsKey("igaworks_hash_key")) {
					hashKey = "" + appInfo.metaData.get("igaworks_hash_key");
				}
			} catch (Exception e) {
			}
		}

		return hashKey;
	}

	/**
	 * Accounts are read only when GET_ACCOUNTS is granted (0 is the granted value); otherwise the
	 * result is empty. Each name is hashed with sha1Hex and joined with '|', so two accounts give
	 * 40 + 1 + 40 = 81 characters. A non-empty result is returned from the cache on later calls.
	 */
	public String getGoogleAccounts(Context context) {
		try {

			if (googleAccounts != null && googleAccounts.length() > 0) {
				return googleAccounts;
			}
			
			googleAccounts = "";

			int permissionCheck;

			// From API 23 the runtime permission check on the context is used; earlier versions
			// ask the PackageManager about the manifest grant.
			if (Build.VERSION.SDK_INT >= 23)
				permissionCheck = context.checkSelfPermission(android.Manifest.permission.GET_ACCOUNTS);
			else
				permissionCheck = context.getPackageManager().checkPermission(android.Manifest.permission.GET_ACCOUNTS, context.getPackageName());

			if (permissionCheck == 0) {

				Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");

				int loadCount = accounts.length;

				for (int i = 0; i < loadCount; i++) {
					if (i > 0) {
						googleAccounts += "|";
					}
					googleAccounts += sha1Hex(accounts[i].name);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return googleAccounts;
	}
	
	
	/**
	 * Follows the same steps as getGoogleAccounts for accounts of type "com.one.onestore.android",
	 * with its own cache field.
	 */
	public String getOneStoreAccounts(Context context) {
		try {

			if (oneStoreAccounts != null && oneStoreAccounts.length() > 0) {
				return oneStoreAccounts;
			}
			
			oneStoreAccounts = "";
			
			int permissionCheck;

			if (Build.VERSION.SDK_INT >= 23)
				permissionCheck = context.checkSelfPermission(android.Manifest.permission.GET_ACCOUNTS);
			else
				permissionCheck = context.getPackageManager().checkPermission(android.Manifest.permission.GET_ACCOUNTS, context.getPackageName());

			if (permissionCheck == 0) {

				Account[] accounts = AccountManager.get(context).getAccountsByType("com.one.onestore.android");

				int loadCount = accounts.length;

				for (int i = 0; i < loadCount; i++) {
					if (i > 0) {
						oneStoreAccounts += "|";
					}
					oneStoreAccounts += sha1Hex(accounts[i].name);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return oneStoreAccounts;
	}
	
	/**
	 * Probes five store package names in order; each later probe runs only while storeInstalled is
	 * still false, so the first installed one ends the search.
	 */
	public boolean isStoreInstalled(Context context) {

		storeInstalled = false;

		PackageManager packageManager = context.getPackageManager();

		try {

			packageManager.getApplicationInfo("com.skt.skaf.A000Z00040", 0);

			storeInstalled = true;

		} catch (Exception e) {

			storeInstalled = false;

		}

		if (storeInstalled == false) {

			try {

				packageManager.getApplicationInfo("com.kt.olleh.storefront", 0);

				storeInstalled = true;

			} catch (Exception e) {

				storeInstalled = false;

			}

		}

		if (storeInstalled == false) {

			try {

				packageManager.getApplicationInfo("com.kt.olleh.istore", 0);

				storeInstalled = true;

			} catch (Exception e) {

				storeInstalled = false;

			}

		}

		if (storeInstalled == false) {

			try {

				packageManager.getApplicationInfo("com.lguplus.appstore", 0);

				storeInstalled = true;

			} catch (Exception e) {

				storeInstalled = false;

			}

		}

		if (storeInstalled == false) {

			try {

				packageManager.getApplicationInfo("android.lgt.appstore", 0);

				storeInstalled = true;

			} catch (Exception e) {

				storeInstalled = false;

			}

		}

		return storeInstalled;

	}
}
