/*
 * One callback per request; the command number tells callers which request answered.
 */
package com.igaworks.adpopcorn.pluslock.net;

/**
 * The ad server's answer to one command: its body, or null when the request failed, and how long
 * it took in milliseconds. Called on the main thread.
 */
public interface ApiCallback {
	void onResponse(int command, String response, long delay);
}
