/*
 * Mutable holder for a video campaign's playback and store details, stored as given with no
 * checks. Two getters give other names to existing fields: getVideoId returns contentsKey, and
 * getActionType returns adType. Setting contentsKey or adType therefore changes those results as
 * well. The rating is a double, while the download count stays text.
 */
package com.igaworks.adpopcorn.pluslock.model;

/**
 * The video of a video campaign (campaign type 16).
 */
public class VideoInfoModel {
	private int adType;
	private int playType;
	/**
	 * A double with no range check; whatever the setter is given is returned unchanged.
	 */
	private double averageRating;
	private boolean autoRedirect;
	private String clickAction;
	private String description;
	private String iconImageUrl;
	private String landscapeImageUrl;
	private String name;
	/**
	 * Kept as text, so values that are not numbers pass through.
	 */
	private String numberOfDownloads;
	private String redirectUrl;
	private String videoUrl;
	/**
	 * Also read through getVideoId; there is no separate id field.
	 */
	private String contentsKey;
	private String auth;

	public int getAdType() {
		return adType;
	}

	public void setAdType(int adType) {
		this.adType = adType;
	}

	public int getPlayType() {
		return playType;
	}

	public void setPlayType(int playType) {
		this.playType = playType;
	}

	public double getAverageRating() {
		return averageRating;
	}

	public void setAverageRating(double averageRating) {
		this.averageRating = averageRating;
	}

	public boolean isAutoRedirect() {
		return autoRedirect;
	}

	public void setAutoRedirect(boolean autoRedirect) {
		this.autoRedirect = autoRedirect;
	}

	public String getClickAction() {
		return clickAction;
	}

	public void setClickAction(String clickAction) {
		this.clickAction = clickAction;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getIconImageUrl() {
		return iconImageUrl;
	}

	public void setIconImageUrl(String iconImageUrl) {
		this.iconImageUrl = iconImageUrl;
	}

	public String getLandscapeImageUrl() {
		return landscapeImageUrl;
	}

	public void setLandscapeImageUrl(String landscapeImageUrl) {
		this.landscapeImageUrl = landscapeImageUrl;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNumberOfDownloads() {
		return numberOfDownloads;
	}

	public void setNumberOfDownloads(String numberOfDownloads) {
		this.numberOfDownloads = numberOfDownloads;
	}

	public String getRedirectUrl() {
		return redirectUrl;
	}

	public void setRedirectUrl(String redirectUrl) {
		this.redirectUrl = redirectUrl;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public String getContentsKey() {
		return contentsKey;
	}

	public void setContentsKey(String contentsKey) {
		this.contentsKey = contentsKey;
	}

	public String getAuth() {
		return auth;
	}

	public void setAuth(String auth) {
		this.auth = auth;
	}

	/** The video is known by its item's contents key. */
	public String getVideoId() {
		// Reads the same field as getContentsKey, so the two always return the same value.
		return contentsKey;
	}

	/** What the video leads to: its ad type, 1 for an install. */
	public int getActionType() {
		// Reads the same field as getAdType, so setAdType changes this result too.
		return adType;
	}
}
