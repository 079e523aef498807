/*
 * Mutable holder for one contents answer; its fields are stored as given, with no parsing or
 * checks. The item list stays a single undecoded string, and the gauge numbers sit next to it.
 */
package com.igaworks.adpopcorn.pluslock.model;

/**
 * The contents answer of the ad server: the item list (JSON) and the gauge.
 */
public class ContentsModel {
	/**
	 * Kept as raw text; turning it into items is left to whoever reads it.
	 */
	private String contents;
	private String contentsRollingOrder;
	/**
	 * The maximum reward and its unit are strings, so they carry no number checks.
	 */
	private String maxGaugeReward;
	private String rewardUnit;
	private String defaultImg;
	private String commonAuth;
	/**
	 * gauge starts at 0 and hasGauge at false; a gauge of 0 alone does not tell whether the answer
	 * had one.
	 */
	private int gauge;
	private boolean hasGauge;
	private long validDateTimeTicks;
	/**
	 * The same field name as in PolicyModel, but the two are set separately and nothing here ties
	 * them together.
	 */
	private long rpl;

	public String getContents() {
		return contents;
	}

	public void setContents(String contents) {
		this.contents = contents;
	}

	public String getContentsRollingOrder() {
		return contentsRollingOrder;
	}

	public void setContentsRollingOrder(String contentsRollingOrder) {
		this.contentsRollingOrder = contentsRollingOrder;
	}

	public String getMaxGaugeReward() {
		return maxGaugeReward;
	}

	public void setMaxGaugeReward(String maxGaugeReward) {
		this.maxGaugeReward = maxGaugeReward;
	}

	public String getRewardUnit() {
		return rewardUnit;
	}

	public void setRewardUnit(String rewardUnit) {
		this.rewardUnit = rewardUnit;
	}

	public String getDefaultImg() {
		return defaultImg;
	}

	public void setDefaultImg(String defaultImg) {
		this.defaultImg = defaultImg;
	}

	public String getCommonAuth() {
		return commonAuth;
	}

	public void setCommonAuth(String commonAuth) {
		this.commonAuth = commonAuth;
	}

	public int getGauge() {
		return gauge;
	}

	public void setGauge(int gauge) {
		this.gauge = gauge;
	}

	public boolean isHasGauge() {
		return hasGauge;
	}

	public void setHasGauge(boolean hasGauge) {
		this.hasGauge = hasGauge;
	}

	public long getValidDateTimeTicks() {
		return validDateTimeTicks;
	}

	public void setValidDateTimeTicks(long validDateTimeTicks) {
		this.validDateTimeTicks = validDateTimeTicks;
	}

	public long getRpl() {
		return rpl;
	}

	public void setRpl(long rpl) {
		this.rpl = rpl;
	}
}
