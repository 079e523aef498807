/*
 * A mutable bean for one lock screen item, filled through its setters and read through its getters
 * with no checks, conversion or defaults beyond Java's own. LockerView reads it to build each row:
 * the image URL, then the app name with the campaign name as a fallback. The video campaign data
 * hangs off videoInfo.
 */
package com.igaworks.adpopcorn.pluslock.model;

/**
 * One item of the lock screen contents.
 */
public class ContentItemModel {
	/**
	 * The int codes are stored exactly as given; nothing here checks their range or whether they
	 * go together.
	 */
	private int contentsType;
	private int inHouseType;
	private int viewType;
	private int campaignType;
	private int inhouseEventNo;
	/**
	 * The reward count and the validity ticks are longs, so any value a caller passes fits without
	 * overflow.
	 */
	private long rewardQuantity;
	private long validDateTimeTicks;
	/**
	 * The three flags are false until their setters run.
	 */
	private boolean hasReward;
	private boolean cpmCount;
	private boolean alwaysImp;
	/**
	 * All string fields are null until set, and callers such as LockerView check for null
	 * themselves.
	 */
	private String imageUrl;
	private String impressionUrl;
	private String inHouseDeepLink;
	private String inHouseAuth;
	private String redirectUrl;
	private String contentsKey;
	private String clickReportUrl;
	private String iconImageUrl;
	private String participationStep;
	private String rewardCondition;
	private String packageName;
	private String auth;
	private String campaignName;
	private String pushDescription;
	private String pushTitle;
	private String appName;
	/**
	 * Holds the reference it was given, so changes made to that VideoInfoModel show through this
	 * item.
	 */
	private VideoInfoModel videoInfo;

	public int getContentsType() {
		return contentsType;
	}

	public void setContentsType(int contentsType) {
		this.contentsType = contentsType;
	}

	public int getInHouseType() {
		return inHouseType;
	}

	public void setInHouseType(int inHouseType) {
		this.inHouseType = inHouseType;
	}

	public int getViewType() {
		return viewType;
	}

	public void setViewType(int viewType) {
		this.viewType = viewType;
	}

	public int getCampaignType() {
		return campaignType;
	}

	public void setCampaignType(int campaignType) {
		this.campaignType = campaignType;
	}

	public int getInhouseEventNo() {
		return inhouseEventNo;
	}

	public void setInhouseEventNo(int inhouseEventNo) {
		this.inhouseEventNo = inhouseEventNo;
	}

	public long getRewardQuantity() {
		return rewardQuantity;
	}

	public void setRewardQuantity(long rewardQuantity) {
		this.rewardQuantity = rewardQuantity;
	}

	public long getValidDateTimeTicks() {
		return validDateTimeTicks;
	}

	public void setValidDateTimeTicks(long validDateTimeTicks) {
		this.validDateTimeTicks = validDateTimeTicks;
	}

	/**
	 * The getter keeps the is + field name form, so it reads isHasReward.
	 */
	public boolean isHasReward() {
		return hasReward;
	}

	public void setHasReward(boolean hasReward) {
		this.hasReward = hasReward;
	}

	public boolean isCpmCount() {
		return cpmCount;
	}

	public void setCpmCount(boolean cpmCount) {
		this.cpmCount = cpmCount;
	}

	public boolean isAlwaysImp() {
		return alwaysImp;
	}

	public void setAlwaysImp(boolean alwaysImp) {
		this.alwaysImp = alwaysImp;
	}

	/**
	 * LockerView starts an image load only when this is non-null; with null the row's image stays
	 * empty.
	 */
	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getImpressionUrl() {
		return impressionUrl;
	}

	public void setImpressionUrl(String impressionUrl) {
		this.impressionUrl = impressionUrl;
	}

	public String getInHouseDeepLink() {
		return inHouseDeepLink;
	}

	public void setInHouseDeepLink(String inHouseDeepLink) {
		this.inHouseDeepLink = inHouseDeepLink;
	}

	public String getInHouseAuth() {
		return inHouseAuth;
	}

	public void setInHouseAuth(String inHouseAuth) {
		this.inHouseAuth = inHouseAuth;
	}

	public String getRedirectUrl() {
		return redirectUrl;
	}

	public void setRedirectUrl(String redirectUrl) {
		this.redirectUrl = redirectUrl;
	}

	public String getContentsKey() {
		return contentsKey;
	}

	public void setContentsKey(String contentsKey) {
		this.contentsKey = contentsKey;
	}

	public String getClickReportUrl() {
		return clickReportUrl;
	}

	public void setClickReportUrl(String clickReportUrl) {
		this.clickReportUrl = clickReportUrl;
	}

	public String getIconImageUrl() {
		return iconImageUrl;
	}

	public void setIconImageUrl(String iconImageUrl) {
		this.iconImageUrl = iconImageUrl;
	}

	public String getParticipationStep() {
		return participationStep;
	}

	public void setParticipationStep(String participationStep) {
		this.participationStep = participationStep;
	}

	public String getRewardCondition() {
		return rewardCondition;
	}

	public void setRewardCondition(String rewardCondition) {
		this.rewardCondition = rewardCondition;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getAuth() {
		return auth;
	}

	public void setAuth(String auth) {
		this.auth = auth;
	}

	public String getCampaignName() {
		return campaignName;
	}

	public void setCampaignName(String campaignName) {
		this.campaignName = campaignName;
	}

	public String getPushDescription() {
		return pushDescription;
	}

	public void setPushDescription(String pushDescription) {
		this.pushDescription = pushDescription;
	}

	public String getPushTitle() {
		return pushTitle;
	}

	public void setPushTitle(String pushTitle) {
		this.pushTitle = pushTitle;
	}

	/**
	 * LockerView shows this name as the row label and falls back to getCampaignName when it is
	 * null.
	 */
	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	/**
	 * Null for items that were never given video data, so callers must check it before use.
	 */
	public VideoInfoModel getVideoInfo() {
		return videoInfo;
	}

	/**
	 * Overwrites any earlier video; passing null clears it.
	 */
	public void setVideoInfo(VideoInfoModel videoInfo) {
		this.videoInfo = videoInfo;
	}
}
