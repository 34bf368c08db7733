/*
 * Reads the display size from the resources' DisplayMetrics and this app's version name and code
 * from its PackageInfo. saveBitmap writes a bitmap as PNG to a fixed file on external storage.
 * Both version getters go through getPackageInfo, which logs any lookup error and returns null.
 */
package com.bratera.site.hhjs.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class DeviceUtils {
    /**
     * 获取手机的屏幕的宽度像素
     */
    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static boolean saveBitmap(Bitmap bitmap) {
        // Always writes the same test.png at the external storage root, deleting any earlier copy
        // first. Returns whether the image was written.
        File f = new File(Environment.getExternalStorageDirectory() + "/test.png");
        if (f.exists()) {
            f.delete();
        }
        FileOutputStream fOut = null;
        try {
            f.createNewFile();
            fOut = new FileOutputStream(f);
            // PNG is lossless, so the quality argument of 100 has no effect; the return value
            // reports whether encoding succeeded.
            boolean saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.flush();
            return saved;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Closing in finally releases the stream whether compress succeeds or an IOException
            // is thrown.
            if (fOut != null) {
                try {
                    fOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 获取手机的屏幕的高度像素
     */
    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    /**
     * 获取版本名称
     */
    public static String getVersionName(Context context) {
        PackageInfo packageInfo = getPackageInfo(context);
        // getPackageInfo returns null when the lookup throws, and this dereference then throws
        // NullPointerException.
        return packageInfo.versionName;
    }

    /**
     * 获取版本号
     */
    public static int getVersionCode(Context context) {
        PackageInfo packageInfo = getPackageInfo(context);
        return packageInfo.versionCode;
    }

    private static PackageInfo getPackageInfo(Context context) {
        PackageInfo packageInfo = null;
        try {
            // versionName and versionCode are filled in whatever flags are passed;
            // GET_CONFIGURATIONS only adds configuration data that these callers do not read.
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packageInfo;
    }

}
