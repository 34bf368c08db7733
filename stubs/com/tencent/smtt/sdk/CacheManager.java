// Stand-in for the X5 browser SDK's CacheManager: the X5 web cache folder, kept under the temp dir (the app's cache dir on Android).
package com.tencent.smtt.sdk;

import java.io.File;

public class CacheManager {

    public static File getCacheFileBaseDir() {
        // The browser keeps this folder once it has run.
        File dir = new File(System.getProperty("java.io.tmpdir"), "x5_webview_cache");
        dir.mkdirs();
        return dir;
    }
}
