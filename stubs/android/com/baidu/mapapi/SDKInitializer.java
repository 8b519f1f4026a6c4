// Stand-in for the Baidu Map SDK's initializer (not served by any registry): the map stand-ins need no set-up.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    public static void initialize(Context context) {
    }
}
