/*
 * onCreate decodes and crops the picked file once and keeps the square in clipBitmap, which the
 * view shows and saveImage later uploads. The save runs in an AsyncTask. The upload and the
 * profile request both happen in doInBackground, one after the other. onPostExecute, on the main
 * thread, then handles the dialog, the toasts, the preferences and the result. If decoding fails,
 * the screen closes at once, before any layout is set.
 */
package com.bratera.site.hhjs.activity.my.icon;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratera.site.hhjs.R;
import com.bratera.site.hhjs.base.BaseActivity;
import com.bratera.site.hhjs.utils.ImageUploadUtils;
import com.bratera.site.rest.command.CommandManagerMy;
import com.bratera.site.rest.core.ExecuteResult;
import com.bratera.site.util.DialogUtils;
import com.bratera.site.util.UserPrefs;

import java.io.IOException;

/**
 * Cuts the image at the given path to its centred square and shows it. Saving uploads the square,
 * stores the returned URL as the profile field named by type ("logo" or "wxqr") on the server and,
 * once the server accepts it, under the same key in UserPrefs, where the calling screen reads it
 * in onResume. The result is RESULT_OK with the URL as the "url" extra; leaving by the back
 * button gives RESULT_CANCELED.
 */
public class ClipImageActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Extra keys: start writes path and type, onCreate reads them, and the caller reads the URL
     * back from its result under EXTRA_URL.
     */
    private static final String EXTRA_PATH = "path";
    private static final String EXTRA_TYPE = "type";
    public static final String EXTRA_URL = "url";

    /**
     * The largest side the uploads use (a 640x640 logo), so the image is decoded no larger than
     * needed for it.
     */
    private static final int MAX_SIDE = 640;

    /**
     * The upload type, which is also the profile field and the preference key; null if the caller
     * left the extra out.
     */
    private String type;
    /**
     * The cropped square, set in onCreate before the layout and read by both initViews and the
     * upload task.
     */
    private Bitmap clipBitmap;

    /**
     * requestCode comes back to the caller's onActivityResult; path should name an image file the
     * app can read.
     */
    public static void start(Activity activity, String path, int requestCode, String type) {
        Intent intent = new Intent(activity, ClipImageActivity.class);
        intent.putExtra(EXTRA_PATH, path);
        intent.putExtra(EXTRA_TYPE, type);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 初始化视图元素
     */
    private void initViews() {
        ((TextView) findViewById(R.id.tvViewTitle)).setText("裁剪图片");
        findViewById(R.id.llBack).setOnClickListener(this);
        findViewById(R.id.btnClipSave).setOnClickListener(this);
        ((ImageView) findViewById(R.id.ivClip)).setImageBitmap(clipBitmap);
    }

    /**
     * Decodes the file scaled down by a power of two while its shorter side stays at least
     * MAX_SIDE, turned upright by its EXIF orientation. Null when the file can't be decoded.
     */
    private static Bitmap decodeImage(String path) {
        // With no path, no decode is tried, and onCreate closes the screen.
        if (path == null || path.isEmpty()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass reads only the size and allocates no pixels. If the file can't be read,
        // outWidth and outHeight stay -1, the loop below doesn't run and the second decode returns
        // null.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int shorter = Math.min(options.outWidth, options.outHeight);
        int sampleSize = 1;
        // Doubles the sample size while the shorter side would still be at least MAX_SIDE after
        // halving again. E.g. for 4000x3000, 3000/2 = 1500 and 3000/4 = 750 pass but 3000/8 = 375
        // doesn't, so sampleSize is 4 and the decode is about 1000x750. Any shorter side under
        // 1280 keeps sampleSize 1.
        while (shorter / (sampleSize * 2) >= MAX_SIDE) {
            sampleSize *= 2;
        }
        // Fresh options, so inJustDecodeBounds is off and this pass decodes the pixels.
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        // Rotation comes after sampling, so it turns the smaller bitmap.
        return ImageUploadUtils.rotateBitmap(bitmap, ImageUploadUtils.getExifRotation(path));
    }

    /**
     * The centred square of the bitmap, as wide as its shorter side. E.g. 800x600 gives the
     * 600x600 square starting at x = 100.
     */
    private static Bitmap clipSquare(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int size = Math.min(width, height);
        return Bitmap.createBitmap(bitmap, (width - size) / 2, (height - size) / 2, size, size);
    }

    private void saveImage() {
        new AsyncTask<String, Void, ExecuteResult<?>>() {
            // Stays empty if uploadBitmap throws, which the check below turns into a null result.
            private String url = "";

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                DialogUtils.showProgressWithMessage(ClipImageActivity.this, "正在上传图片");
            }

            @Override
            protected ExecuteResult<?> doInBackground(String... params) {
                try {
                    // The upload recycles the bitmap it is given, so it gets a copy and the shown
                    // one stays drawable.
                    url = ImageUploadUtils.uploadBitmap(clipBitmap.copy(Bitmap.Config.ARGB_8888, false), type, "png");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (url == null || url.isEmpty()) {
                    return null;
                }
                // Runs on the task's worker thread, and only after a non-empty URL came back; its
                // result is handed to onPostExecute.
                return CommandManagerMy.saveUsersInfo(new String[]{type}, new String[]{url});
            }

            @Override
            protected void onPostExecute(ExecuteResult<?> result) {
                super.onPostExecute(result);
                DialogUtils.dismissProgress();
                // A null result, as the upload step returns when it fails, gets a fixed message
                // instead of the server's.
                if (result == null) {
                    DialogUtils.showToast(ClipImageActivity.this, "图片上传失败");
                    return;
                }
                DialogUtils.showToast(ClipImageActivity.this, result.getMsg());
                // The stored URL changes only after the server accepts it. On failure the screen
                // stays open for a retry.
                if (result.getCode() == 0) {
                    SharedPreferences.Editor editor = UserPrefs.getEditor(ClipImageActivity.this);
                    editor.putString(type, url);
                    editor.commit();
                    Intent data = new Intent();
                    data.putExtra(EXTRA_URL, url);
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        }.execute();
    }

    /**
     * 界面控件点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llBack:
                finish();
                break;
            case R.id.btnClipSave:
                saveImage();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getIntent().getStringExtra(EXTRA_TYPE);
        Bitmap bitmap = decodeImage(getIntent().getStringExtra(EXTRA_PATH));
        // Closing before setContentView leaves the caller with RESULT_CANCELED, the default when
        // no result was set.
        if (bitmap == null) {
            DialogUtils.showToast(this, "图片读取失败");
            finish();
            return;
        }
        // Cropped once here; every save uploads this same square.
        clipBitmap = clipSquare(bitmap);
        setContentView(R.layout.activity_clip_image);
        initViews();
    }
}
