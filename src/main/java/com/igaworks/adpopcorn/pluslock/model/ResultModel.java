/*
 * Mutable holder for a generic server answer. result is a separate flag from resultCode, and
 * nothing here ties them together. The message is null and the other fields are 0 or false until
 * set.
 */
package com.igaworks.adpopcorn.pluslock.model;

/**
 * The common answer of the ad server.
 */
public class ResultModel {
	private boolean test;
	private boolean result;
	private int resultCode;
	private String resultMsg;
	private int gauge;

	public boolean isTest() {
		return test;
	}

	public void setTest(boolean test) {
		this.test = test;
	}

	public boolean isResult() {
		return result;
	}

	public void setResult(boolean result) {
		this.result = result;
	}

	public int getResultCode() {
		return resultCode;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public String getResultMsg() {
		return resultMsg;
	}

	public void setResultMsg(String resultMsg) {
		this.resultMsg = resultMsg;
	}

	public int getGauge() {
		return gauge;
	}

	public void setGauge(int gauge) {
		this.gauge = gauge;
	}
}
