// Stand-in for Tencent MTA analytics (not served by any registry): a no-op.
package com.tencent.stat;

public class StatConfig {
    public static void setDebugEnable(boolean debug) {
    }
}
