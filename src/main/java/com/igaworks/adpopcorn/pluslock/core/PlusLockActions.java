package com.igaworks.adpopcorn.pluslock.core;

/**
 * Broadcast actions of the lock screen.
 */
public class PlusLockActions {
	/** Asks IgawPlusLockService to fetch the contents again. */
	public static final String ACTION_UPDATE = "com.igaworks.adpopcorn.pluslock.ACTION_UPDATE";
}
