/*
 * Stand-in for the maker's core SDK class of this name (the advertising-id service, which is a
 * host and not rebuilt here): only the types the lock screen uses, the ad id with its opt-out
 * flag and the listener that receives it.
 */
package com.igaworks.core;

public class AdvertisingIdClient {

    public interface ADIDCallbackListener {
        void onResult(AdInfo adInfo);
    }

    public static final class AdInfo {
        private final String id;
        private final boolean limitAdTrackingEnabled;

        public AdInfo(String id, boolean limitAdTrackingEnabled) {
            this.id = id;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTrackingEnabled;
        }
    }
}
