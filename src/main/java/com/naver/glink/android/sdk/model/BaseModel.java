package com.naver.glink.android.sdk.model;

/** Base of the SDK's plain data classes. */
public class BaseModel {
}
