/*
 * Stand-in for the maker's core SDK analytics (custom events), which send to an analytics server
 * that is not rebuilt here: each event is logged (tag "CommonFramework") as "group event param".
 */
package com.igaworks.impl;

import android.util.Log;

public class CommonFrameworkImpl {
    public void custom(String group, String event, String param) {
        Log.i("CommonFramework", group + " " + event + " " + param);
    }
}
