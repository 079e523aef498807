package com.igaworks.adpopcorn.pluslock.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import com.igaworks.adpopcorn.pluslock.converter.PlusLockJsonConverter;
import com.igaworks.adpopcorn.pluslock.core.PlusLockManager;
import com.igaworks.adpopcorn.pluslock.identity.PlusLockIdentity;
import com.igaworks.adpopcorn.pluslock.model.ContentItemModel;
import com.igaworks.adpopcorn.pluslock.model.ContentsModel;
import com.igaworks.adpopcorn.pluslock.net.ApiRequester;
import com.igaworks.adpopcorn.pluslock.ui.LockerCallback;
import com.igaworks.adpopcorn.pluslock.ui.LockerLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The lock screen: LockerLayout over the contents IgawPlusLockService keeps, full screen and
 * above the keyguard. Slide right (or hold the left side button) unlocks; slide left (or hold the
 * right side button) opens the item shown.
 */
public class PlusLockActivity extends Activity {
	/** How long a side button's countdown runs before it acts, in ms. */
	static final int SIDE_BUTTON_MILLIS = 1000;
	private static final int TICK_MILLIS = 100;

	public static PlusLockActivity plusLockActivity;

	private ArrayList rewardList = new ArrayList();
	private ContentsModel contents;
	private LockerLayout lockerLayout;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean countingDown;
	private boolean contentOpen;

	private final LockerCallback lockerCallback = new LockerCallback() {
		@Override
		public void onUnlockRight() {
			finish();
		}

		@Override
		public void onUnlockLeft() {
			openItem(getContents(1));
			finish();
		}

		@Override
		public void onSideButtonTouch(final boolean isLeft) {
			if (countingDown) {
				return;
			}
			countingDown = true;
			final double widthScale = getResources().getDisplayMetrics().widthPixels / 720.0;
			lockerLayout.setProgressState(0, SIDE_BUTTON_MILLIS, 0);
			handler.post(new Runnable() {
				int elapsed = 0;

				@Override
				public void run() {
					lockerLayout.setRewardState(isLeft, true, true, (float) (90 * widthScale * elapsed / SIDE_BUTTON_MILLIS), -1, null);
					lockerLayout.setProgressState(1, SIDE_BUTTON_MILLIS, elapsed);
					if (elapsed < SIDE_BUTTON_MILLIS) {
						elapsed += TICK_MILLIS;
						handler.postDelayed(this, TICK_MILLIS);
						return;
					}
					lockerLayout.setProgressState(3, SIDE_BUTTON_MILLIS, SIDE_BUTTON_MILLIS);
					countingDown = false;
					// The left side button unlocks, the right one leads to the item.
					if (isLeft) {
						onUnlockRight();
					} else {
						onUnlockLeft();
					}
				}
			});
		}

		@Override
		public void onContentOpened() {
			contentOpen = true;
		}

		@Override
		public void onContentClosed() {
			contentOpen = false;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		plusLockActivity = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				| WindowManager.LayoutParams.FLAG_FULLSCREEN);

		PlusLockManager manager = PlusLockManager.getInstance(this);
		contents = PlusLockJsonConverter.parseContents(manager.loadCampaign(this, "pluslock_all_info_model", ""));
		if (contents != null) {
			rewardList = PlusLockJsonConverter.parseContentList(this, contents.getContents(), false);
		}
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int layoutMode = (int) manager.loadLong(this, "pluslock_lockscreen_ux_type", 3);
		ContentItemModel shown = getContents(1);
		LockerCallback.instance = lockerCallback;
		lockerLayout = new LockerLayout(this, shown != null ? shown.getCampaignType() : 0, metrics.widthPixels,
				metrics.widthPixels / 720.0, metrics.heightPixels / 1280.0, rewardList, layoutMode);
		String unit = contents != null ? contents.getRewardUnit() : "";
		lockerLayout.updateRewardText(0, unit, shown != null ? shown.getRewardQuantity() : 0, unit, false);
		setContentView(lockerLayout);
	}

	/** The n-th item from the one shown; 1 is the item shown. Null without contents. */
	public ContentItemModel getContents(int n) {
		if (rewardList == null || rewardList.isEmpty()) {
			return null;
		}
		return (ContentItemModel) rewardList.get((n - 1) % rewardList.size());
	}

	public boolean isContentOpen() {
		return contentOpen;
	}

	/** Tells the ad server the keyword the user searched for. */
	public void requestKeywordCollect(String keyword) {
		PlusLockIdentity identity = PlusLockIdentity.getInstance(this);
		Map<String, String> params = new HashMap<String, String>();
		params.put("media_key", identity.getAppKey(this));
		params.put("usn", identity.getUsn(this));
		params.put("keyword", keyword);
		new ApiRequester(this).request(ApiRequester.COMMAND_KEYWORD_COLLECT, params, false, null);
	}

	/** An install item opens its store page, any other its landing address. */
	private void openItem(ContentItemModel item) {
		if (item == null) {
			return;
		}
		String target = item.getRedirectUrl();
		if ((item.getCampaignType() == 6 || item.getCampaignType() == 7) && item.getPackageName() != null) {
			target = "market://details?id=" + item.getPackageName();
		} else if (target == null && item.getVideoInfo() != null) {
			target = item.getVideoInfo().getRedirectUrl();
		}
		if (target == null) {
			return;
		}
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(target)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** The lock screen is left by sliding, not by Back. */
	@Override
	public void onBackPressed() {
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		if (plusLockActivity == this) {
			plusLockActivity = null;
		}
		if (LockerCallback.instance == lockerCallback) {
			LockerCallback.instance = null;
		}
		super.onDestroy();
	}
}
