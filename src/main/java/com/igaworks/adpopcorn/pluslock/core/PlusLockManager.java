package com.igaworks.adpopcorn.pluslock.core;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import com.igaworks.adpopcorn.pluslock.IgawPlusLockService;
import com.igaworks.adpopcorn.pluslock.config.ConfigStore;
import com.igaworks.adpopcorn.pluslock.dialog.permission.PermissionDialog;
import com.igaworks.adpopcorn.pluslock.identity.DebugLog;
import com.igaworks.adpopcorn.pluslock.identity.PlusLockIdentity;
import com.igaworks.adpopcorn.pluslock.identity.ResourceStrings;
import com.igaworks.adpopcorn.pluslock.converter.PlusLockJsonConverter;
import com.igaworks.adpopcorn.pluslock.model.ResultModel;
import com.igaworks.adpopcorn.pluslock.net.ApiCallback;
import com.igaworks.adpopcorn.pluslock.net.ApiRequester;
import com.igaworks.adpopcorn.pluslock.net.IPlusLockResultCallback;
import com.igaworks.adpopcorn.pluslock.net.IPlusLockRewardHistoryCallback;
import com.igaworks.adpopcorn.pluslock.net.IPlusLockRewardInfoCallback;
import com.igaworks.impl.CommonFrameworkFactory;
import com.igaworks.impl.CommonFrameworkImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * Singleton that stores PlusLock settings and handles lock screen activation.
 */
public class PlusLockManager {

	private static PlusLockManager instance;

	private CommonFrameworkImpl commonFramework;

	private IPlusLockRewardInfoCallback rewardInfoCallback;

	private IPlusLockResultCallback resultCallback;

	private boolean migrationDone = false;

	private PermissionDialog permissionDialog;

	public static PlusLockManager getInstance(Context context) {
		if (instance == null)
			instance = new PlusLockManager();

		return instance;
	}

	public void sendUpdateBroadcast(Context context) {
		Intent broadcastIntent = new Intent(PlusLockActions.ACTION_UPDATE);
		context.sendBroadcast(broadcastIntent);
	}

	public void saveCampaign(Context context, String key, String value) {
		try {
			SharedPreferences prefs;
			// This file is the same legacy store that migrateLegacyData reads. Values written here
			// go to SharedPreferences only, not to ConfigStore.
			if (Build.VERSION.SDK_INT >= 11)
				prefs = context.getSharedPreferences(
						"com.igaworks.adpopcorn.pluslock",
						Context.MODE_MULTI_PROCESS);
			else
				prefs = context.getSharedPreferences(
						"com.igaworks.adpopcorn.pluslock", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(key, value);
			editor.commit();
			DebugLog.log(context, "PlusLockSDK", "saveCampaignData : key : "
					+ key + ", value : " + value, 3);
		} catch (Exception e) {
		}
	}

	public void clearCustomData(Context context, String spName) {
		try {
			SharedPreferences prefs = context.getSharedPreferences(spName,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.clear();
			editor.commit();
			DebugLog.log(context, "PlusLockSDK",
					"clearCustomData : spName : " + spName, 3);
		} catch (Exception e) {
		}
	}

	public void saveCustomInt(Context context, String spName, String key,
			int value) {
		try {
			SharedPreferences prefs = context.getSharedPreferences(spName,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt(key, value);
			editor.commit();
			DebugLog.log(context, "PlusLockSDK",
					"saveCustomIntData : key : " + key + ", value : " + value,
					3);
		} catch (Exception e) {
		}
	}

	public int loadCustomInt(Context context, String spName, String key,
			int defaultValue) {
		int dataValue = defaultValue;

		// A null context returns the default without touching storage. Unlike the save methods,
		// exceptions here are not caught.
		if (context != null) {
			SharedPreferences prefs = context.getSharedPreferences(spName,
					Context.MODE_PRIVATE);
			dataValue = prefs.getInt(key, dataValue);
			DebugLog.log(context, "PlusLockSDK",
					"loadCustomIntData : key : " + key + ", value : "
							+ dataValue, 3);
		}

		return dataValue;
	}

	public void saveInHousePush(Context context, String key, String value) {
		try {
			SharedPreferences prefs;
			// MODE_MULTI_PROCESS is used only from API 11; older versions fall back to
			// MODE_PRIVATE.
			if (Build.VERSION.SDK_INT >= 11)
				prefs = context.getSharedPreferences(
						"pluslock_impress_inhouse_push_key",
						Context.MODE_MULTI_PROCESS);
			else
				prefs = context
						.getSharedPreferences(
								"pluslock_impress_inhouse_push_key",
								Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(key, value);
			editor.commit();
			DebugLog.log(context, "PlusLockSDK",
					"saveInHousePushData : key : " + key + ", value : " + value,
					3);
		} catch (Exception e) {
		}
	}

	public String loadInHousePush(Context context, String key, String defaultValue) {
		String dataValue = defaultValue;
		if (context != null) {
			SharedPreferences prefs;
			if (Build.VERSION.SDK_INT >= 11)
				prefs = context.getSharedPreferences(
						"pluslock_impress_inhouse_push_key",
						Context.MODE_MULTI_PROCESS);
			else
				prefs = context
						.getSharedPreferences(
								"pluslock_impress_inhouse_push_key",
								Context.MODE_PRIVATE);
			dataValue = prefs.getString(key, dataValue);
			DebugLog.log(context, "PlusLockSDK",
					"loadInHousePushData : key : " + key + ", value : "
							+ dataValue, 3);
		}

		return dataValue;
	}

	public String loadCampaign(Context context, String key, String defaultValue) {
		String dataValue = defaultValue;
		if (context != null) {
			SharedPreferences prefs;
			if (Build.VERSION.SDK_INT >= 11)
				prefs = context.getSharedPreferences(
						"com.igaworks.adpopcorn.pluslock",
						Context.MODE_MULTI_PROCESS);
			else
				prefs = context.getSharedPreferences(
						"com.igaworks.adpopcorn.pluslock", Context.MODE_PRIVATE);
			dataValue = prefs.getString(key, dataValue);
			DebugLog.log(context, "PlusLockSDK", "loadCampaignData : key : "
					+ key + ", value : " + dataValue, 3);
		}

		return dataValue;
	}

	public void clearInHousePushData(Context context) {
		try {
			SharedPreferences prefs;
			if (Build.VERSION.SDK_INT >= 11)
				prefs = context.getSharedPreferences(
						"pluslock_impress_inhouse_push_key",
						Context.MODE_MULTI_PROCESS);
			else
				prefs = context
						.getSharedPreferences(
								"pluslock_impress_inhouse_push_key",
								Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.clear();
			editor.commit();
			DebugLog.log(context, "PlusLockSDK", "clearInHousePushData", 3);
		} catch (Exception e) {
		}
	}

	public void saveLong(Context context, String key, long value) {
		try {
			// Migrating before the write keeps a later first migration from copying an older
			// legacy value over this one.
			migrateLegacyData(context);
			ConfigStore.putLong(context, key, value);
			DebugLog.log(context, "PlusLockSDK", "saveLongData : key : " + key
					+ ", value : " + value, 3);
		} catch (Exception e) {
		}
	}

	public long loadLong(Context context, String key, long defaultValue) {
		long dataValue = defaultValue;
		// A null context or any exception returns the default value unchanged.
		if (context != null) {
			try {
				migrateLegacyData(context);
				dataValue = ConfigStore.getLong(context, key, dataValue);
				DebugLog.log(context, "PlusLockSDK", "loadLongData : key : "
						+ key + ", value : " + dataValue, 3);
			} catch (Exception e) {
			}
		}

		return dataValue;
	}

	public void saveBoolean(Context context, String key, boolean value) {
		try {
			migrateLegacyData(context);
			ConfigStore.putBoolean(context, key, value);
			DebugLog.log(context, "PlusLockSDK", "saveBooleanData : key : "
					+ key + ", value : " + value, 3);
		} catch (Exception e) {
		}
	}

	public boolean loadBoolean(Context context, String key, boolean defaultValue) {
		boolean dataValue = defaultValue;
		if (context != null) {
			try {
				migrateLegacyData(context);
				dataValue = ConfigStore.getBoolean(context, key, dataValue);
				DebugLog.log(context, "PlusLockSDK", "loadBooleanData : key : "
						+ key + ", value : " + dataValue, 3);
			} catch (Exception e) {
			}
		}

		return dataValue;
	}

	public void saveString(Context context, String key, String value) {
		try {
			migrateLegacyData(context);
			ConfigStore.putString(context, key, value);
			DebugLog.log(context, "PlusLockSDK", "saveStringData : key : "
					+ key + ", value : " + value, 3);
		} catch (Exception e) {
		}
	}

	public String loadString(Context context, String key, String defaultValue) {
		String dataValue = defaultValue;

		if (context != null) {
			try {
				migrateLegacyData(context);
				dataValue = ConfigStore.getString(context, key, dataValue);
				DebugLog.log(context, "PlusLockSDK", "loadStringData : key : "
						+ key + ", value : " + dataValue, 3);
			} catch (Exception e) {
			}
		}

		return dataValue;
	}

	public void clearListData(Context context, String key) {
		try {
			// The key is kept with an empty string, which appendListData and isExistData both
			// treat as an empty list.
			ConfigStore.putString(context, key, "");
			DebugLog.log(context, "PlusLockSDK", "clearListData : key : " + key, 3);
		} catch (Exception e) {
		}
	}

	/**
	 * Appends a value to a "/"-separated list unless the list already contains it.
	 */
	public void appendListData(Context context, String key, String value) {
		try {
			String savedListData = ConfigStore.getString(context, key, "");
			// A null or empty stored list is replaced by the value alone, with no leading
			// separator.
			if (savedListData == null || savedListData.length() <= 0) {
				savedListData = value;
				ConfigStore.putString(context, key, value);
			} else {
				// The new value is compared with each "/"-separated item, as isExistData does. For
				// example, stored "a/b" plus "c" becomes "a/b/c".
				if (!isExistData(context, key, value)) {
					savedListData = savedListData + "/" + value;
					ConfigStore.putString(context, key, savedListData);
				}
			}

			DebugLog.log(context, "PlusLockSDK",
					"saveListData : key : " + key + ", savedListData : "
							+ savedListData, 3);

		} catch (Exception e) {
		}
	}

	public boolean isExistData(Context context, String key, String targetData) {
		try {
			String savedListData = ConfigStore.getString(context, key, "");
			if (savedListData != null && savedListData.length() > 0) {
				DebugLog.log(context, "PlusLockSDK",
						"isExistData : savedListData : " + savedListData, 3);
				// Each "/"-separated item must equal the target exactly, ignoring case. An empty
				// or missing list never matches.
				String[] arr = savedListData.split("/");
				for (int i = 0; i < arr.length; i++) {
					if (arr[i].equalsIgnoreCase(targetData))
						return true;
				}
			}

			return false;
		} catch (Exception e) {
			return false;
		}
	}

	public boolean checkPermission2(Context context, String targetPermission) {
		boolean retValue = false;
		try {
			// The check uses this app's own package name. Any exception is reported as not
			// granted.
			int permissionCheck = context.getPackageManager().checkPermission(
					targetPermission, context.getPackageName());
			DebugLog.log(context, "PlusLockSDK", "checkPermission : "
					+ targetPermission, 2);
			if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
				DebugLog.log(context, "PlusLockSDK",
						"checkPermission : PERMISSION_GRANTED", 2);
				retValue = true;
			} else
				DebugLog.log(context, "PlusLockSDK",
						"checkPermission : PERMISSION_DENIED", 2);
		} catch (Exception e) {
		}

		return retValue;
	}

	/**
	 * Activates or deactivates the lock screen. Activation first asks for the
	 * account and storage permissions when they are missing.
	 */
	public void requestActivation(final Context context,
			final boolean is_activate, final IPlusLockResultCallback callback) {
		try {
			// Only one result callback is kept, so each call replaces the one set by the previous
			// call.
			this.resultCallback = callback;

			if (is_activate) {
				boolean accountPermission = checkPermission2(context,
						"android.permission.GET_ACCOUNTS");
				boolean storagePermission = checkPermission2(context,
						"android.permission.WRITE_EXTERNAL_STORAGE");

				if (accountPermission == false || storagePermission == false) {

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						final ResourceStrings resourceStrings = ResourceStrings
								.getInstance(context);

						// A dialog left from an earlier call is dismissed first, so at most one
						// dialog is held in the field.
						if (permissionDialog != null) {
							permissionDialog.dismiss();
							permissionDialog = null;
						}

						// On Android M and later, the first missing-permission attempt asks the
						// system directly; every later attempt shows the settings dialog instead.
						// The flag is saved before asking, so a denied request still counts as the
						// first attempt.
						if (PlusLockManager.getInstance(context).loadBoolean(
								context,
								"pluslock_show_permission_desc_popup",
								false) == false) {
							PlusLockManager.getInstance(context).saveBoolean(
									context,
									"pluslock_show_permission_desc_popup",
									true);

							String[] requestPermission = {
									"android.permission.GET_ACCOUNTS",
									"android.permission.WRITE_EXTERNAL_STORAGE" };
							// This path needs an Activity; any other Context throws here, and the
							// outer catch swallows the exception with no callback.
							Activity ac = (Activity) context;
							ac.requestPermissions(requestPermission, 0);
						} else {
							permissionDialog = new PermissionDialog(
									context,
									0.7f,
									true,
									PermissionDialog.getDialogStyle(context),
									true,
									resourceStrings.noticeTitle,
									resourceStrings.permissionDescription,
									resourceStrings.settingsButtonText,
									new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											try {
												// If dismissing the dialog throws, the settings
												// screen is not opened.
												if (permissionDialog != null)
													permissionDialog.dismiss();
											} catch (Exception e) {
												return;
											}

											try {

												// The app details screen needs
												// FLAG_ACTIVITY_NEW_TASK when started from a
												// non-Activity context. If it cannot be opened, a
												// help page is shown instead.
												Intent i = new Intent(
														Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
														Uri.fromParts(
																"package",
																context.getPackageName(),
																null));
												i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
												context.startActivity(i);
											} catch (ActivityNotFoundException e) {
												try {
													Intent intent = new Intent(
															Intent.ACTION_VIEW);
													intent.setData(Uri
															.parse("http://help.plussdk.example/FAQ.html"));
													context.startActivity(intent);
												} catch (Exception e2) {
												}
											} catch (Exception e) {
												try {
													Intent intent = new Intent(
															Intent.ACTION_VIEW);
													intent.setData(Uri
															.parse("http://help.plussdk.example/FAQ.html"));
													context.startActivity(intent);
												} catch (Exception e2) {
												}
											}
										}
									}, resourceStrings.closeButtonText,
									new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											if (permissionDialog != null)
												permissionDialog.dismiss();
										}
									}, false);
							permissionDialog.show();
						}

						// Activation stops here while a permission is missing. The result arrives
						// later through handlePermissionResult, which reports to the callback
						// stored above. Below M the call returns without calling the callback.
						return;
					} else
						return;
				}
			}

			activate(context, is_activate, callback);
		} catch (Exception e) {
		}
	}

	public void handlePermissionResult(final Context context, int requestCode,
			String[] permissions, int[] grantResults) {
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				boolean granted = true;
				// Only the two permissions requested above are checked, and requestCode is not. An
				// empty permissions array leaves granted true, so activation proceeds.
				for (int i = 0; i < permissions.length; i++) {
					if (permissions[i].equals("android.permission.GET_ACCOUNTS")
							|| permissions[i]
									.equals("android.permission.WRITE_EXTERNAL_STORAGE")) {
						DebugLog.log(context, "PlusLockSDK",
								"onRequestPermissionResult >> "
										+ permissions[i] + " : "
										+ grantResults[i], 2);

						if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
							granted = false;
							break;
						}
					}
				}

				// This sends the same request as activate(context, true, ...), with is_activate
				// fixed to "true".
				if (granted) {
					ApiRequester api = new ApiRequester(context);
					PlusLockIdentity identity = new PlusLockIdentity(context);
					Map<String, String> params = new HashMap<String, String>();
					params.put("media_key",
							identity.getAppKey(context));
					params.put("google_ad_id",
							identity.getAdId(context));
					params.put("usn",
							identity.getUsn(context));
					params.put("is_activate",
							"true");
					params.put("use_acnt", "true");
					params.put("acnt",
							identity.getGoogleAccounts(context));
					params.put(
							"has_one_store",
							identity.isStoreInstalled(context) + "");
					params.put("one_store_acnt",
							identity.getOneStoreAccounts(context));
					api.request(0, params, true, new ApiCallback() {

						@Override
						public void onResponse(int command, String response,
								long delay) {
							if (command == 0) {
								try {
									ResultModel model = PlusLockJsonConverter
											.parseResult(response);
									if (model != null)
										saveBoolean(
												context,
												"pluslock_test_mode",
												model.isTest());

									if (model != null && model.isResult()) {
										saveBoolean(
												context,
												"activate_lockcreen",
												true);
										saveString(
												context,
												"activate_package_name",
												context.getPackageName());
									}
									if (resultCallback != null) {
										resultCallback.onResult(model);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

						}
					});
				} else {
					// A denial is reported as result false with code -1 and no server request.
					ResultModel model = new ResultModel();
					model.setResult(false);
					model.setResultCode(-1);
					model.setResultMsg("No Permissions");
					if (resultCallback != null) {
						resultCallback.onResult(model);
					}
				}
			}
		} catch (Exception e) {
		}
	}

	public void setRewardInfoCallback(Context context,
			IPlusLockRewardInfoCallback callback) {
		this.rewardInfoCallback = callback;
	}

	public void requestRewardHistory(Context context,
			final IPlusLockRewardHistoryCallback callback) {
		ApiRequester api = new ApiRequester(context);
		PlusLockIdentity identity = PlusLockIdentity.getInstance(context);
		Map<String, String> params = new HashMap<String, String>();
		params.put("media_key",
				identity.getAppKey(context));
		params.put("usn", identity.getUsn(context));
		params.put("google_ad_id",
				identity.getAdId(context));
		api.request(6, params, true, new ApiCallback() {

			@Override
			public void onResponse(int command, String response, long delay) {
				// The response is parsed as a generic result only to validate it. Without a response
				// the callback receives null instead of a history.
				ResultModel model = response == null ? null : PlusLockJsonConverter.parseResult(response);
				if (model != null) {
					if (callback != null) {
						callback.onResult(PlusLockJsonConverter
								.parseRewardHistory(response));
					}
				} else {
					if (callback != null) {
						callback.onResult(null);
					}
				}
			}
		});
	}

	public void doNothing(Context context) {
	}

	public void activate(final Context context, final boolean isActivate,
			final IPlusLockResultCallback callback) {
		this.resultCallback = callback;

		ApiRequester api = new ApiRequester(context);
		PlusLockIdentity identity = new PlusLockIdentity(context);
		Map<String, String> params = new HashMap<String, String>();
		params.put("media_key",
				identity.getAppKey(context));
		params.put("google_ad_id",
				identity.getAdId(context));
		params.put("usn", identity.getUsn(context));
		params.put("is_activate",
				isActivate + "");
		params.put("use_acnt", "true");
		params.put("acnt",
				identity.getGoogleAccounts(context));
		params.put(
				"has_one_store",
				identity.isStoreInstalled(context) + "");
		params.put("one_store_acnt",
				identity.getOneStoreAccounts(context));

		if (isActivate) {
			api.request(0, params, true,
					new ApiCallback() {

						@Override
						public void onResponse(int command, String response,
								long delay) {
							if (command == 0) {
								try {
									ResultModel model = PlusLockJsonConverter
											.parseResult(response);
									if (model != null)
										saveBoolean(
												context,
												"pluslock_test_mode",
												model.isTest());

									// The lock screen state is stored only when the server reports
									// success. Test mode is stored whenever the response parses,
									// even when the result is false.
									if (model != null && model.isResult()) {
										saveBoolean(
												context,
												"activate_lockcreen",
												isActivate);

										if (isActivate)
											saveString(
													context,
													"activate_package_name",
													context.getPackageName());
										else
											saveString(
													context,
													"activate_package_name",
													"");
									}
									// The result is delivered even when the model is null, so the
									// callback must handle null.
									if (resultCallback != null) {
										resultCallback.onResult(model);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

						}
					});
		} else {
			// Deactivation clears the local state and reports success before the server request is
			// made, so the caller gets its result even if the request fails.
			saveBoolean(context, "activate_lockcreen", isActivate);
			saveString(context, "activate_package_name", "");
			ResultModel model = new ResultModel();
			model.setResult(true);
			if (resultCallback != null) {
				resultCallback.onResult(model);
			}
			api.request(0, params, false, null);
		}
	}

	public void deactivate(Context context) {
		saveBoolean(context, "activate_lockcreen", false);
		saveString(context, "activate_package_name", "");
	}

	public void logout(Context context) {
		try {
			DebugLog.log(context, "PlusLockSDK", "logout", 3);

			saveBoolean(context, "activate_lockcreen", false);
			saveString(context, "activate_package_name", "");
			// Campaign data lives in the legacy SharedPreferences file and push data in its own
			// file, so logout clears ConfigStore, both files and the in-house push store.
			saveCampaign(context, "pluslock_all_info_model", "");
			saveString(context, "pluslock_non_reward_info_model", "");
			saveString(context, "pluslock_config_gauge", "");
			saveString(context,
					"pluslock_impression_contents_key_list", "");
			saveString(context, "pluslock_cph", "");
			saveString(context, "pluslock_rpl", "");
			saveString(context, "pluslock_current_cph", "");
			saveString(context, "pluslock_adid", "");
			saveLong(context, "pluslock_validate_time_millis", 0);
			// The UX type is reset to 3 rather than to 0.
			saveLong(context, "pluslock_lockscreen_ux_type", 3);

			clearInHousePushData(context);
		} catch (Exception e) {
		}
	}

	public void notifyChanged() {
		try {
			if (rewardInfoCallback != null)
				rewardInfoCallback.OnChanged();
		} catch (Exception e) {
		}
	}

	public boolean isActivated(Context context) {
		boolean isActivate = false;

		isActivate = loadBoolean(context, "activate_lockcreen",
				false);

		Log.d("PlusLockSDK", "is_activate : " + isActivate);
		if (isActivate) {
			String servicePackageName = loadString(context,
					"activate_package_name", "");
			Log.d("PlusLockSDK", "servicePackageName : " + servicePackageName);
			Log.d("PlusLockSDK",
					"context.getPackageName() : " + context.getPackageName());
			// A stored true flag counts only when the stored package name equals this app's
			// package name. If the name does not match, the method reports not activated.
			if (!servicePackageName.equals(context.getPackageName()))
				return false;
		}
		return isActivate;
	}

	public void startLockScreenService(Context context) {
		DebugLog.log(
				context,
				"PlusLockSDK",
				"startLockScreenService version_ "
						+ PlusLockUpdateLog.SDK_VERSION + "_thirdParty", 2);
		// The service is targeted through the application context, so the caller's Context only
		// starts it.
		Intent intent = new Intent(context.getApplicationContext(),
				IgawPlusLockService.class);
		context.startService(intent);
	}

	public void sendCustomLog(String eventName, String parameter) {
		try {
			// The framework is looked up on first use and cached; while lookup yields null, no log
			// is sent.
			if (commonFramework == null) {
				commonFramework = (CommonFrameworkImpl) CommonFrameworkFactory
						.getCommonFramework();
			}

			String sdkVersion = PlusLockUpdateLog.SDK_VERSION;
			// A non-empty parameter is appended with "_"; for example, event "open" with parameter
			// "x" is sent as "open_x".
			if (parameter != null && parameter.length() > 0)
				eventName = eventName + "_" + parameter;

			if (commonFramework != null)
				commonFramework.custom("pluslock", eventName, sdkVersion);
		} catch (Exception e) {
		}
	}

	/**
	 * Copies values from the legacy shared preferences into ConfigStore once.
	 */
	public void migrateLegacyData(Context context) {
		if (migrationDone == false) {
			try {
				migrationDone = ConfigStore.getBoolean(context,
						"pluslock_sp_migration", false);
				if (migrationDone == false) {
					DebugLog.log(context, "PlusLockSDK", "migrationData...", 3);

					// The flag is set in memory and in ConfigStore before any copying, because the
					// saveBoolean, saveString and saveLong calls below call back into this method;
					// with the flag still false they would start the migration again.
					migrationDone = true;
					ConfigStore.putBoolean(context,
							"pluslock_sp_migration", true);

					SharedPreferences prefs;
					if (Build.VERSION.SDK_INT >= 11)
						prefs = context.getSharedPreferences(
								"com.igaworks.adpopcorn.pluslock",
								Context.MODE_MULTI_PROCESS);
					else
						prefs = context.getSharedPreferences(
								"com.igaworks.adpopcorn.pluslock",
								Context.MODE_PRIVATE);

					boolean dataValue = prefs.getBoolean(
							"activate_lockcreen", false);
					// Only values that differ from their defaults are copied, so an empty or
					// default legacy value never overwrites ConfigStore.
					if (dataValue)
						saveBoolean(context,
								"activate_lockcreen", dataValue);

					String sdataValue = prefs.getString(
							"activate_package_name", "");
					if (sdataValue != null && sdataValue.length() > 0)
						saveString(context,
								"activate_package_name",
								sdataValue);

					sdataValue = prefs.getString(
							"pluslock_adid", "");
					if (sdataValue != null && sdataValue.length() > 0)
						saveString(context, "pluslock_adid",
								sdataValue);

					sdataValue = prefs.getString(
							"pluslock_favorite_app_info_list", "");
					if (sdataValue != null && sdataValue.length() > 0)
						saveString(context,
								"pluslock_favorite_app_info_list",
								sdataValue);

					dataValue = prefs.getBoolean(
							"pluslock_auto_play_onoff", true);
					if (dataValue != true)
						saveBoolean(context,
								"pluslock_auto_play_onoff",
								dataValue);

					long lDataValue = prefs
							.getLong("pluslock_auto_download_options",
									0);
					// This value is copied even when it is 0, unlike the other keys.
					saveLong(context,
							"pluslock_auto_download_options",
							lDataValue);

					sdataValue = prefs.getString(
							"pluslock_config_gauge", "");
					if (sdataValue != null && sdataValue.length() > 0)
						saveString(context,
								"pluslock_config_gauge", sdataValue);
				}
			} catch (Exception e) {
				// A failed migration is still marked done, so the copy runs at most once and is
				// never retried on later reads or writes.
				ConfigStore.putBoolean(context,
						"pluslock_sp_migration", true);
				migrationDone = true;
			}
		}
	}
}
