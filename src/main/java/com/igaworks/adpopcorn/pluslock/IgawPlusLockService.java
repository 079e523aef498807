/*
 * Keeps one broadcast receiver registered from onCreate to onDestroy and handles three actions
 * through it. Screen off starts the lock screen only while PlusLockManager reports it activated.
 * The update action saves the raw ad server response under pluslock_all_info_model, which
 * PlusLockActivity parses when it is created. User present opens the pluslock_search_url value and
 * clears it. START_STICKY asks the system to recreate the service after it is killed, which brings
 * the receiver back.
 */
package com.igaworks.adpopcorn.pluslock;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.IBinder;

import com.igaworks.adpopcorn.pluslock.activity.PlusLockActivity;
import com.igaworks.adpopcorn.pluslock.converter.PlusLockJsonConverter;
import com.igaworks.adpopcorn.pluslock.core.PlusLockActions;
import com.igaworks.adpopcorn.pluslock.core.PlusLockManager;
import com.igaworks.adpopcorn.pluslock.identity.PlusLockIdentity;
import com.igaworks.adpopcorn.pluslock.model.ContentsModel;
import com.igaworks.adpopcorn.pluslock.net.ApiCallback;
import com.igaworks.adpopcorn.pluslock.net.ApiRequester;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs while the lock screen is on: when the screen goes off and the lock screen is activated it
 * shows PlusLockActivity; on PlusLockActions.ACTION_UPDATE it fetches the contents from the ad
 * server and keeps them where the lock screen reads them; when the user unlocks it opens the search
 * the lock screen saved.
 */
public class IgawPlusLockService extends Service {

	/**
	 * Screen off is delivered only to receivers registered in code, which is why this receiver
	 * lives in a running service.
	 */
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
				if (PlusLockManager.getInstance(context).isActivated(context)) {
					// The start comes from a service context, which requires
					// FLAG_ACTIVITY_NEW_TASK.
					startActivity(new Intent(context, PlusLockActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				}
			} else if (PlusLockActions.ACTION_UPDATE.equals(intent.getAction())) {
				updateContents();
			} else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
				// A search made while the keyguard was locked opens once the user unlocks.
				PlusLockManager manager = PlusLockManager.getInstance(context);
				// An empty value means nothing was saved. The value is cleared before it is
				// opened, so a later unlock does not open it again.
				String searchUrl = manager.loadString(context, "pluslock_search_url", "");
				if (searchUrl.length() > 0) {
					manager.saveString(context, "pluslock_search_url", "");
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(searchUrl)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				}
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		filter.addAction(PlusLockActions.ACTION_UPDATE);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		registerReceiver(receiver, filter);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Sticky: after the system kills the service it is recreated, and onCreate registers the
		// receiver again.
		return START_STICKY;
	}

	/** Asks the ad server for the contents; a usable answer replaces the kept one. */
	void updateContents() {
		final Context context = getApplicationContext();
		PlusLockIdentity identity = PlusLockIdentity.getInstance(context);
		Map<String, String> params = new HashMap<String, String>();
		params.put("media_key", identity.getAppKey(context));
		params.put("usn", identity.getUsn(context));
		params.put("google_ad_id", identity.getAdId(context));
		// The raw response is saved, not the parsed model. A response that fails to parse or has
		// no content list leaves the previously saved one in place.
		new ApiRequester(context).request(ApiRequester.COMMAND_CONTENTS, params, true, new ApiCallback() {
			@Override
			public void onResponse(int command, String response, long delay) {
				ContentsModel contents = PlusLockJsonConverter.parseContents(response);
				if (contents != null && contents.getContents() != null) {
					PlusLockManager.getInstance(context).saveCampaign(context, "pluslock_all_info_model", response);
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		// Matches the registration in onCreate.
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
