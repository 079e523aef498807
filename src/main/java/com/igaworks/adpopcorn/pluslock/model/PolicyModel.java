/*
 * Two policy values from the server, stored with no checks or defaults beyond 0.
 */
package com.igaworks.adpopcorn.pluslock.model;

/**
 * The ad server's impression policy.
 */
public class PolicyModel {
	private int cph;
	private long rpl;

	public int getCph() {
		return cph;
	}

	public void setCph(int cph) {
		this.cph = cph;
	}

	public long getRpl() {
		return rpl;
	}

	public void setRpl(long rpl) {
		this.rpl = rpl;
	}
}
