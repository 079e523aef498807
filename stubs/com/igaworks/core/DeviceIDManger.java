/*
 * Stand-in for the maker's core SDK class of this name (sic), which asks the device's
 * advertising-id service. That service is a host and not rebuilt: the stand-in answers with the
 * ad id the device has been given by setAdInfo, or null when it has none, as the real service does
 * when it can't be reached.
 */
package com.igaworks.core;

import android.content.Context;

public class DeviceIDManger {
    private static final DeviceIDManger instance = new DeviceIDManger();
    private static AdvertisingIdClient.AdInfo deviceAdInfo;

    public static DeviceIDManger getInstance(Context context) {
        return instance;
    }

    /** The device's ad id, as its advertising-id service would report it. */
    public static void setAdInfo(AdvertisingIdClient.AdInfo adInfo) {
        deviceAdInfo = adInfo;
    }

    public void getAndroidADID(Context context, AdvertisingIdClient.ADIDCallbackListener listener) {
        listener.onResult(deviceAdInfo);
    }
}
