/*
 * A constant holder only: nothing here reads, checks or changes the version.
 */
package com.igaworks.adpopcorn.pluslock.core;

/**
 * The lock screen SDK's version, sent with its logs.
 */
public class PlusLockUpdateLog {
	public static final String SDK_VERSION = "1.0.0";
}
