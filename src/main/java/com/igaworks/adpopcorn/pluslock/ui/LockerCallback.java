/*
 * Bridges LockerLayout's gestures to the lock screen through one static instance. Subclasses
 * implement all five actions, and callers reach whichever subclass last assigned instance.
 */
package com.igaworks.adpopcorn.pluslock.ui;

/**
 * What the lock screen does for LockerLayout's gestures; the running lock screen sets instance.
 */
public abstract class LockerCallback {
	/**
	 * Null until a lock screen assigns it, and nothing here clears it, so callers must check for
	 * null first.
	 */
	public static LockerCallback instance;

	/** A side button (layout modes 0 and 2) is touched: the left one or the right one. */
	public abstract void onSideButtonTouch(boolean isLeft);

	/**
	 * Called when the content panel is opened; onContentClosed is its counterpart.
	 */
	public abstract void onContentOpened();

	public abstract void onContentClosed();

	/** Slid to the left: open the item shown. */
	public abstract void onUnlockLeft();

	/** Slid to the right: unlock. */
	public abstract void onUnlockRight();
}
