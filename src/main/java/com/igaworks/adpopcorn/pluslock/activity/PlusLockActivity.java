/*
 * Builds the lock screen once in onCreate from the response IgawPlusLockService saved, parsed into
 * rewardList. It hands its LockerCallback out through the static LockerCallback.instance, so
 * LockerLayout can report slides, side-button holds and content opening. All timing runs on one
 * main-looper handler: the side-button countdown and the video ring ticks are posted to it, and
 * onDestroy clears it together with the static references. Video state is split three ways:
 * unwatchedVideo checks the watched list in PlusLockManager, videoDownload prefetches the file,
 * and videoView is set only while a video plays.
 */
package com.igaworks.adpopcorn.pluslock.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import com.igaworks.adpopcorn.pluslock.cache.DownloaderThread;
import com.igaworks.adpopcorn.pluslock.cache.ImageCache;
import com.igaworks.adpopcorn.pluslock.converter.PlusLockJsonConverter;
import com.igaworks.adpopcorn.pluslock.core.PlusLockManager;
import com.igaworks.adpopcorn.pluslock.identity.PlusLockIdentity;
import com.igaworks.adpopcorn.pluslock.model.ContentItemModel;
import com.igaworks.adpopcorn.pluslock.model.ContentsModel;
import com.igaworks.adpopcorn.pluslock.model.VideoInfoModel;
import com.igaworks.adpopcorn.pluslock.net.ApiRequester;
import com.igaworks.adpopcorn.pluslock.ui.LockerCallback;
import com.igaworks.adpopcorn.pluslock.ui.LockerLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The lock screen: LockerLayout over the image of the item shown, from the contents
 * IgawPlusLockService keeps, full screen and above the keyguard. Slide right (or hold the left side
 * button) unlocks; slide left (or hold the right side button) opens the item shown, or first plays
 * its video over the image while that video has not been watched to its end.
 */
public class PlusLockActivity extends Activity {
	/** How long a side button's countdown runs before it acts, in ms. */
	static final int SIDE_BUTTON_MILLIS = 1000;
	/**
	 * Step for both the countdown and the video ring. With 1000 ms the countdown runs 11 times, at
	 * elapsed 0, 100, ... 1000.
	 */
	private static final int TICK_MILLIS = 100;
	/**
	 * PlusLockManager list of video ids watched to the end; playVideo appends to it and
	 * unwatchedVideo checks it.
	 */
	private static final String COMPLETE_VIDEO_LIST = "pluslock_already_complete_video_list";

	/**
	 * Set in onCreate and cleared in onDestroy only while it still points at this instance, so an
	 * older activity's destroy cannot clear a newer one.
	 */
	public static PlusLockActivity plusLockActivity;

	/**
	 * ContentItemModel entries from parseContentList. It stays empty without contents, and then
	 * getContents returns null.
	 */
	private ArrayList rewardList = new ArrayList();
	private ContentsModel contents;
	private LockerLayout lockerLayout;
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Blocks a second side-button countdown while one is running; reset when the countdown acts.
	 */
	private boolean countingDown;
	private boolean contentOpen;
	/**
	 * Started only when the video file is missing; playVideo trusts the file only once this thread
	 * has ended.
	 */
	private DownloaderThread videoDownload;
	/**
	 * Set only while a video plays; playVideo will not start a second one while it is set.
	 */
	private VideoView videoView;

	/** The ring counts down the video's time left. */
	private final Runnable videoTick = new Runnable() {
		@Override
		public void run() {
			// Polls the playing view's duration and position every 100 ms until completion removes
			// this task.
			lockerLayout.setProgressState(1, videoView.getDuration(), videoView.getCurrentPosition());
			handler.postDelayed(this, TICK_MILLIS);
		}
	};

	private final LockerCallback lockerCallback = new LockerCallback() {
		@Override
		public void onUnlockRight() {
			finish();
		}

		@Override
		public void onUnlockLeft() {
			// The first slide plays the video. Once the video is listed as watched, unwatchedVideo
			// returns null and the slide opens the item. A slide during playback returns true and
			// opens nothing.
			if (!playVideo()) {
				openContent(getContents(1));
			}
		}

		@Override
		public void onSideButtonTouch(final boolean isLeft) {
			if (countingDown) {
				return;
			}
			countingDown = true;
			// Scale against a 720 px wide reference. At 720 px the scale is 1, so the circle grows
			// 90*100/1000 = 9 px per tick up to 90 px.
			final double widthScale = getResources().getDisplayMetrics().widthPixels / 720.0;
			// The hold grows the button's bonus circle; the ring is the video's alone.
			handler.post(new Runnable() {
				int elapsed = 0;

				@Override
				public void run() {
					lockerLayout.setRewardState(isLeft, true, true, (float) (90 * widthScale * elapsed / SIDE_BUTTON_MILLIS), -1, null);
					if (elapsed < SIDE_BUTTON_MILLIS) {
						elapsed += TICK_MILLIS;
						handler.postDelayed(this, TICK_MILLIS);
						return;
					}
					// Clears the circle and the guard before acting, so a new hold can start even
					// if acting fails.
					lockerLayout.setRewardState(isLeft, false, false, 0, -1, null);
					countingDown = false;
					// The left side button unlocks, the right one leads to the item.
					if (isLeft) {
						// Reuses the slide handlers, so a hold and a slide share finish and the
						// play-or-open choice.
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
		// SHOW_WHEN_LOCKED puts the window over the keyguard, and DISMISS_KEYGUARD dismisses a
		// keyguard that is not secure.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				| WindowManager.LayoutParams.FLAG_FULLSCREEN);

		PlusLockManager manager = PlusLockManager.getInstance(this);
		// When nothing parses, contents stays null and rewardList keeps its empty list.
		contents = PlusLockJsonConverter.parseContents(manager.loadCampaign(this, "pluslock_all_info_model", ""));
		if (contents != null) {
			rewardList = PlusLockJsonConverter.parseContentList(this, contents.getContents(), false);
		}
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Stored as a long; 3 when never saved.
		int layoutMode = (int) manager.loadLong(this, "pluslock_lockscreen_ux_type", 3);
		ContentItemModel shown = getContents(1);
		// Cleared in onDestroy only while it is still this activity's callback.
		LockerCallback.instance = lockerCallback;
		// Campaign type 0 stands in when there is no item. Both scales are against 720x1280; a
		// 720x1280 px screen gives 1.0 and 1.0.
		lockerLayout = new LockerLayout(this, shown != null ? shown.getCampaignType() : 0, metrics.widthPixels,
				metrics.widthPixels / 720.0, metrics.heightPixels / 1280.0, rewardList, layoutMode);
		showItemLabels();
		ImageView itemImage = new ImageView(this);
		// Index 0 keeps the item image under every other child; playVideo later inserts the video
		// at index 1, just above it.
		lockerLayout.addView(itemImage, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		if (shown != null && shown.getImageUrl() != null) {
			ImageCache.loadImage(this, shown.getImageUrl(), itemImage, metrics.widthPixels, metrics.heightPixels);
		}
		VideoInfoModel video = unwatchedVideo();
		// The download starts only when no file exists yet, so a file from an earlier run is
		// reused.
		if (video != null && !ImageCache.videoFile(video.getVideoUrl()).exists()) {
			videoDownload = new DownloaderThread(this, video.getVideoUrl());
			videoDownload.start();
		}
		// The guide, and the ring as the item calls for: hidden without a video, ready for one not
		// watched yet, completed for one watched.
		lockerLayout.setRewardState(true, false, false, 0, -1, null);
		// Not type 16 (or no item) gives 4; type 16 with an unwatched video gives 5; type 16
		// already watched, or without a usable video, gives 3.
		lockerLayout.setProgressState(shown == null || shown.getCampaignType() != 16 ? 4 : video != null ? 5 : 3, 0, 0);
		setContentView(lockerLayout);
	}

	/** LockerLayout's icons and labels for the item shown, as its state now calls for. */
	private void showItemLabels() {
		ContentItemModel shown = getContents(1);
		// The unit is passed twice; it is empty when there are no contents.
		String unit = contents != null ? contents.getRewardUnit() : "";
		lockerLayout.setLockMode(shown != null ? shown.getCampaignType() : 0);
		lockerLayout.updateRewardText(0, unit, shown != null ? shown.getRewardQuantity() : 0, unit, false);
	}

	/** The video of the item shown (campaign type 16) while it has not been watched to its end. */
	private VideoInfoModel unwatchedVideo() {
		// Null for an item that is not type 16, lacks video info or a url, or whose id is already
		// in the watched list.
		ContentItemModel shown = getContents(1);
		if (shown == null || shown.getCampaignType() != 16 || shown.getVideoInfo() == null
				|| shown.getVideoInfo().getVideoUrl() == null) {
			return null;
		}
		VideoInfoModel video = shown.getVideoInfo();
		return PlusLockManager.getInstance(this).isExistData(this, COMPLETE_VIDEO_LIST, video.getVideoId()) ? null : video;
	}

	/**
	 * Plays the unwatched video over the item's image, from the file DownloaderThread saved once it
	 * is whole, else from its address. At its end it is listed as watched and the labels follow its
	 * action type. False when there is no such video.
	 */
	private boolean playVideo() {
		final VideoInfoModel video = unwatchedVideo();
		if (video == null || videoView != null) {
			return video != null;
		}
		File file = ImageCache.videoFile(video.getVideoUrl());
		// The file counts as whole only when no download of this activity is still writing it.
		// With videoDownload null, a file left by an earlier run is used as it is.
		boolean saved = file.exists() && (videoDownload == null || !videoDownload.isAlive());
		videoView = new VideoView(this);
		lockerLayout.addView(videoView, 1, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer player) {
				handler.post(videoTick);
			}
		});
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer player) {
				// The ticks stop before the view is dropped, so videoTick never reads a null
				// videoView.
				handler.removeCallbacks(videoTick);
				lockerLayout.removeView(videoView);
				videoView = null;
				// Once the id is listed, unwatchedVideo returns null, and the next slide left
				// opens the item.
				PlusLockManager.getInstance(PlusLockActivity.this).appendListData(PlusLockActivity.this,
						COMPLETE_VIDEO_LIST, video.getVideoId());
				lockerLayout.setProgressState(3, 0, 0);
				showItemLabels();
			}
		});
		// The saved file when it is whole, otherwise streamed from the url.
		videoView.setVideoPath(saved ? file.getPath() : video.getVideoUrl());
		videoView.start();
		// The centre layout's ring is in its unlock button, which a slide left hides.
		lockerLayout.showUnlockButton();
		return true;
	}

	/** The n-th item from the one shown; 1 is the item shown. Null without contents. */
	public ContentItemModel getContents(int n) {
		if (rewardList == null || rewardList.isEmpty()) {
			return null;
		}
		// Wraps with (n - 1) modulo size: with three items, n = 4 gives index 0, the item shown. n
		// must be 1 or more.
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
		// No callback: the answer is not used.
		new ApiRequester(this).request(ApiRequester.COMMAND_KEYWORD_COLLECT, params, false, null);
	}

	/** Opens the item as a slide left opens the item shown, and leaves the lock screen. */
	public void openContent(ContentItemModel item) {
		// finish follows even when openItem starts nothing.
		openItem(item);
		finish();
	}

	/** An install item (or a video leading to an install) opens its store page, any other its landing address. */
	private void openItem(ContentItemModel item) {
		if (item == null) {
			return;
		}
		String target = item.getRedirectUrl();
		// Types 6 and 7, or a video whose action type is 1, count as installs.
		boolean install = item.getCampaignType() == 6 || item.getCampaignType() == 7
				|| (item.getVideoInfo() != null && item.getVideoInfo().getActionType() == 1);
		if (install && item.getPackageName() != null) {
			target = "market://details?id=" + item.getPackageName();
		} else if (target == null && item.getVideoInfo() != null) {
			target = item.getVideoInfo().getRedirectUrl();
		}
		if (target == null) {
			return;
		}
		try {
			// With no app able to open the uri, the error is only printed, and openContent still
			// finishes.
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
		// Drops pending countdown and ring ticks, so none of them run on a destroyed activity.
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
