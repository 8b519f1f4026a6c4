// Stand-in for the Baidu map SDK (not served by any registry): only declared, never used, by the app.
package com.baidu.mapapi.map;

public final class MarkerOptions {
}
