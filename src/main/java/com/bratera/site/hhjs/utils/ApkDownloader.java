/*
 * Downloads an update package with OkHttp and streams it to external storage, posting a percentage
 * to a static Handler after each chunk. It then starts the package installer, but only if the
 * archive has this app's package name and the same signatures. downloadApk opens the progress
 * dialog before the request starts, and both the failure and response paths dismiss it. A failed
 * request, write or signature check each becomes a what=2 message, which shows a toast in the
 * supplied context. A what=1 message carries the percentage in arg1 and updates
 * DialogUtils.progressDialog.
 */
package com.bratera.site.hhjs.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.bratera.site.util.DialogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ApkDownloader {

    /**
     * Handler() binds to the looper of the thread that creates it, which is the thread that first
     * uses this class. The OkHttp callback thread only posts messages to it.
     */
    private static Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    int progress = msg.arg1;
                    DialogUtils.progressDialog.setProgress(progress);
                    break;
                // obj carries the context to show the failure in.
                case 2:
                    DialogUtils.showToast((Context) msg.obj, "更新下载失败");
                    break;
            }
        }

    };

    /**
     * Returns true only when the archive parses, has at least one signature and declares this
     * app's package name, and its signatures equal the installed app's. The signatures are
     * compared as sets, so order and duplicates do not matter. Any exception, such as an
     * unreadable file, gives false.
     */
    private static boolean isSignedLikeApp(Context context, File apk) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || installed.signatures == null || !context.getPackageName().equals(archive.packageName)) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        } catch (Exception e) {
            return false;
        }
    }

    public static void downloadApk(final Context context, String apk_url) {
        DialogUtils.showProgress(context);

        OkHttpClient client = new OkHttpClient();
        final Request request = new Request.Builder()
                .url(apk_url)
                .build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                DialogUtils.dismissProgress();
                // A network failure and a write or signature failure both end in the same what=2
                // toast.
                progressHandler.obtainMessage(2, context).sendToTarget();
            }

            @Override
            public void onResponse(Call call, Response response) {

                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                // Prefers the app-specific Downloads directory and falls back to the external
                // storage root when that directory is null.
                File appDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                String path = appDir != null ? appDir.getAbsolutePath() : Environment.getExternalStorageDirectory().getAbsolutePath();

                try {
                    is = response.body().byteStream();
                    long total = response.body().contentLength();
                    System.out.println("total = " + total);
                    // The name is fixed, so each download overwrites the previous edm.apk.
                    File file = new File(path, "edm.apk");
                    fos = new FileOutputStream(file);
                    long sum = 0;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        System.out.println("sum = " + sum);
                        // Percentage of bytes received so far: for example, 1024 of 4096 bytes
                        // gives 1024/4096*100 = 25.
                        int progress = (int) (sum * 1.0f / total * 100);
                        System.out.println("进度数据：" + progress);
                        Message msg = progressHandler.obtainMessage();
                        msg.what = 1;
                        msg.arg1 = progress;
                        progressHandler.sendMessage(msg);
                    }
                    fos.flush();
                    fos.close();
                    // Closing before the check means the archive is complete on disk when it is
                    // parsed. Setting fos to null stops the finally block from closing it a second
                    // time.
                    fos = null;
                    // On a mismatch the file is deleted and an exception is thrown. The catch
                    // below turns that into the failure toast, so the installer is never launched.
                    if (!isSignedLikeApp(context, file)) {
                        file.delete();
                        throw new IOException("apk signature mismatch");
                    }
                    // 下载完成
                    System.out.println("进度数据：文件下载成功");
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // Needed because context may not be an Activity, and starting an activity from
                    // a non-Activity context requires a new task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Uri uri = Uri.fromFile(file);
                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                    context.startActivity(intent);


                } catch (Exception e) {
                    System.out.println("进度数据：文件下载失败");
                    progressHandler.obtainMessage(2, context).sendToTarget();
                } finally {
                    // Runs on success and failure alike, so the dialog closes whether or not the
                    // installer was started.
                    DialogUtils.dismissProgress();
                    try {
                        if (is != null) {

                            is.close();
                        }
                    } catch (IOException e) {

                    }
                    try {
                        if (fos != null) {
                            fos.close();
                        }
                    } catch (IOException e) {

                    }
                }

            }

        });


    }
}
