/*
 * Keeps one shared set of fixed English UI texts in public fields that callers read directly.
 * getInstance creates the set on first use and fills it at once, so no field is null after it
 * returns. The fields are public and can be reassigned, but each later init call writes every one
 * of them back to the defaults below. Nothing guards the lazy creation against two threads calling
 * getInstance at once.
 */
package com.igaworks.adpopcorn.pluslock.identity;

import android.content.Context;

/**
 * The lock screen's texts. getInstance fills them, so they can be read at once; init fills them
 * again.
 */
public class ResourceStrings {
	/**
	 * Stays null until the first getInstance call and is never cleared afterwards.
	 */
	private static ResourceStrings instance;

	public String noticeTitle;
	public String permissionDescription;
	public String settingsButtonText;
	public String closeButtonText;
	public String emptyKeywordMessage;
	public String webLabel;
	public String signLabel;
	public String downloadLabel;
	public String movieLabel;
	public String unlockLabel;
	public String unlockGuide;
	public String webGuide;
	public String signGuide;
	public String downloadGuide;
	public String movieGuide;
	public String naverLabel;
	public String daumLabel;
	public String googleLabel;

	public static ResourceStrings getInstance(Context context) {
		if (instance == null) {
			instance = new ResourceStrings();
			instance.init();
		}
		return instance;
	}

	/**
	 * Sets all eighteen fields every time it is called, so texts changed by callers are
	 * overwritten.
	 */
	public void init() {
		noticeTitle = "Notice";
		permissionDescription = "The lock screen needs the accounts and storage permissions. Allow them in the app's settings.";
		settingsButtonText = "Settings";
		closeButtonText = "Close";
		emptyKeywordMessage = "Enter a keyword";
		webLabel = "Web";
		signLabel = "Sign up";
		downloadLabel = "Install";
		movieLabel = "Watch video";
		unlockLabel = "Unlock";
		unlockGuide = "Slide to unlock";
		webGuide = "Slide left to visit";
		signGuide = "Slide left to sign up";
		downloadGuide = "Slide left to install";
		movieGuide = "Slide left to watch";
		naverLabel = "Naver";
		daumLabel = "Daum";
		googleLabel = "Google";
	}
}
