// Stand-in for com.my.target.common.MyTargetUtils of the maker's myTarget ad SDK (never the real
// package): the SDK's device fingerprint for ad requests. Nothing is collected: the map is empty.
package com.my.target.common;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MyTargetUtils {

    public static Map<String, String> collectInfo(Context context) {
        return new HashMap<>();
    }

    private MyTargetUtils() {
    }
}
