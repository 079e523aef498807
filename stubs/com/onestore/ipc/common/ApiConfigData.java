/*
 * Replacement for the store's IPC library class of the same name, which is not served: the
 * caller's package name and the kind of API ("IAP"), sent to the store's billing service in the
 * handshake. Written from its callers.
 */
package com.onestore.ipc.common;

import android.os.Parcel;
import android.os.Parcelable;

public class ApiConfigData implements Parcelable {
    public final String packageName;
    public final String kind;

    public ApiConfigData(String packageName, String kind) {
        this.packageName = packageName;
        this.kind = kind;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeString(kind);
    }

    public static final Creator<ApiConfigData> CREATOR = new Creator<ApiConfigData>() {
        @Override
        public ApiConfigData createFromParcel(Parcel source) {
            return new ApiConfigData(source.readString(), source.readString());
        }

        @Override
        public ApiConfigData[] newArray(int size) {
            return new ApiConfigData[size];
        }
    };
}
