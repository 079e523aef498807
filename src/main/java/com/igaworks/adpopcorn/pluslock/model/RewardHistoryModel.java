/*
 * Holds a reward history answer: a gauge plus a point amount kept as a string with its unit.
 * hasGauge is a separate flag.
 */
package com.igaworks.adpopcorn.pluslock.model;

/**
 * The user's reward history.
 */
public class RewardHistoryModel {
	private int gauge;
	private String point;
	private String unit;
	private boolean hasGauge;

	public int getGauge() {
		return gauge;
	}

	public void setGauge(int gauge) {
		this.gauge = gauge;
	}

	public String getPoint() {
		return point;
	}

	public void setPoint(String point) {
		this.point = point;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public boolean isHasGauge() {
		return hasGauge;
	}

	public void setHasGauge(boolean hasGauge) {
		this.hasGauge = hasGauge;
	}
}
