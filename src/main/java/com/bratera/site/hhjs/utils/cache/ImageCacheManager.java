/*
 * Works on two caches: Glide's own disk and memory caches, cleared through Glide, and a folder
 * named image_cache under the external cache directory, deleted file by file. clearAllCache clears
 * all three. getFolderSize and formatSize give a readable size for a folder, and getImagePath
 * fetches an image through Glide's cache to get its local file.
 */
package com.bratera.site.hhjs.utils.cache;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.bratera.site.hhjs.base.BaseApplication;

import java.io.File;
import java.math.BigDecimal;

public class ImageCacheManager {

    private String cachePath = "";
    private Context context;

    public ImageCacheManager(Context context) {
        this.context = context;
        cachePath = context.getExternalCacheDir() + "/image_cache";
    }

    public static String getImagePath(String url) {
        // get() waits for the file, so calling it blocks the thread; any exception, including a
        // failed download, leaves the returned path empty.
        FutureTarget<File> futureTarget = Glide.with(BaseApplication.appContext).load(url).downloadOnly(100, 100);
        String path = "";
        try {
            path = futureTarget.get().getAbsolutePath();
        } catch (Exception e) {
        }
        return path;
    }

    public long getFolderSize(File path) {
        long size = 0;
        if (path != null) {
            try {
                // listFiles returns null for a plain file or an unreadable folder. The loop then
                // throws, the catch ends it and the size so far is returned, which is 0 for a
                // plain file.
                for (File child : path.listFiles()) {
                    if (child.isDirectory()) {
                        size += getFolderSize(child);
                    } else {
                        size += child.length();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return size;
    }


    /**
     * target is in bytes, and each step divides by 1024, rounding half up to two places. E.g. 1536
     * gives 1.5 KB, shown as 1.50KB; 5242880 gives 5.00MB; anything under 1024 bytes gives 0KB.
     */
    public String formatSize(double target) {
        double size = target / 1024;
        String result = "";

        if (size < 1) {
            result = "0KB";
        } else {
            if ((size / 1024) < 1) {
                BigDecimal bigDecimal = new BigDecimal(Double.toString(size));
                result = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
            } else {
                size /= 1024;
                if ((size / 1024) < 1) {
                    BigDecimal bigDecimal = new BigDecimal(Double.toString(size));
                    result = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
                } else {
                    size /= 1024;
                    if ((size / 1024) < 1) {
                        BigDecimal bigDecimal = new BigDecimal(Double.toString(size));
                        result = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
                    } else {
                        BigDecimal bigDecimal = new BigDecimal(size / 1024);
                        result = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB";
                    }
                }
            }
        }

        return result;
    }

    public void clearDiskCache() {
        try {
            // the disk cache may not be cleared on the main thread
            if (Looper.myLooper() == Looper.getMainLooper()) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Glide.get(context).clearDiskCache();
                    }
                }).start();
            } else {
                Glide.get(context).clearDiskCache();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteFiles(String path, boolean deleteSelf) {
        if (!TextUtils.isEmpty(path)) {
            try {
                File file = new File(path);
                if (file.isDirectory()) {
                    File[] files = file.listFiles();
                    for (File item : files) {
                        deleteFiles(item.getAbsolutePath(), true);
                    }
                }
                // Children are deleted first, so a folder is removed only if it ended up empty;
                // with deleteSelf false, the folder itself is always kept.
                if (deleteSelf) {
                    if (!file.isDirectory()) {
                        file.delete();
                    } else {
                        if (file.listFiles().length == 0) {
                            file.delete();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public void clearMemoryCache() {
        try {
            // the memory cache can only be cleared on the main thread
            if (Looper.myLooper() == Looper.getMainLooper()) {
                Glide.get(context).clearMemory();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clearAllCache() {
        clearDiskCache();
        clearMemoryCache();
        // Files under cachePath go last; the disk clearing may still be running on its own thread
        // at that point.
        deleteFiles(cachePath, true);
    }
}
