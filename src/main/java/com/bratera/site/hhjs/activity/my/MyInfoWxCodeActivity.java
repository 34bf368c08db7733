/*
 * Lets the user replace the WeChat QR image. Tapping the image opens an action sheet for gallery
 * or camera, and either result comes back through onActivityResult as a file path. That path goes
 * to ClipImageActivity together with the key "wxqr". onResume reads the "wxqr" preference and
 * loads that URL, so the image is redrawn every time the screen returns to the front, including
 * after cropping.
 */
package com.bratera.site.hhjs.activity.my;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratera.site.hhjs.R;
import com.bratera.site.hhjs.activity.my.icon.ClipImageActivity;
import com.bratera.site.hhjs.base.BaseActivity;
import com.bratera.site.hhjs.utils.FileUtils;
import com.bratera.site.hhjs.utils.ImageUtils;
import com.bratera.site.util.UserPrefs;

import java.io.File;

import zhangphil.iosdialog.widget.ActionSheetDialog;

public class MyInfoWxCodeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The three request codes tell the results apart in onActivityResult. The crop result, with
     * REQUEST_CROP_IMAGE, reaches only the default branch, so the new image shows through onResume
     * instead.
     */
    private final int REQUEST_PICK_IMAGE = 1;
    private final int REQUEST_CAPTURE_IMAGE = 2;
    private final int REQUEST_CROP_IMAGE = 3;
    private ImageView ivWxCode;

    private void cropImage(String path) {
        ClipImageActivity.start(this, path, REQUEST_CROP_IMAGE, "wxqr");
    }

    /**
     * 初始化视图元素
     */
    private void initViews() {
        ((TextView) findViewById(R.id.tvViewTitle)).setText("微信二维码");
        findViewById(R.id.llBack).setOnClickListener(this);
        ivWxCode = (ImageView) findViewById(R.id.ivWxCode);
        ivWxCode.setOnClickListener(this);
    }
    /**
     * 显示图片获取途径
     */
    private void showImageSourceDialog() {
        new ActionSheetDialog(this)
                .builder()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .addSheetItem("从相册选择", ActionSheetDialog.SheetItemColor.Green,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                try {
                                    // If no app can handle this pick intent, the catch retries
                                    // with an intent built with null data and then given the same
                                    // URI and image type; a failure there is only printed.
                                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                                    MyInfoWxCodeActivity.this.startActivityForResult(intent, REQUEST_PICK_IMAGE);

                                } catch (ActivityNotFoundException e) {
                                    e.printStackTrace();
                                    try {
                                        Intent intent = new Intent(Intent.ACTION_PICK, null);
                                        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                                        MyInfoWxCodeActivity.this.startActivityForResult(intent, REQUEST_PICK_IMAGE);
                                    } catch (Exception e2) {
                                        e2.printStackTrace();
                                    }
                                }
                            }
                        })
                .addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Green,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                // The camera writes its full-size picture to this file through
                                // EXTRA_OUTPUT instead of returning it in the Intent.
                                // onActivityResult rebuilds the same path for
                                // REQUEST_CAPTURE_IMAGE, so the directory and file name must match
                                // in both places.
                                File temp = new File(Environment.getExternalStorageDirectory(), "clip_temp.bmp");
                                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(temp));
                                MyInfoWxCodeActivity.this.startActivityForResult(cameraIntent, REQUEST_CAPTURE_IMAGE);
                            }
                        }
                ).show();
    }
    /**
     * 拍照、选择结果处理
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed picks and captures are ignored, and data is read only for a
        // successful gallery pick.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CAPTURE_IMAGE:
                    cropImage(Environment.getExternalStorageDirectory() + "/" + "clip_temp.bmp");
                    break;
                case REQUEST_PICK_IMAGE:
                    // The gallery returns a content Uri, which FileUtils turns into a file path
                    // for the crop screen.
                    cropImage(FileUtils.getPathFromUri(this, data.getData()));
                    break;

                default:
                    break;
            }
        }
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
            case R.id.ivWxCode:
                showImageSourceDialog();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_info_wxcode);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();

        SharedPreferences preference = UserPrefs.getPreferences(this);
        // An empty string is the default when nothing is stored, and then the image view keeps
        // what the layout gives it.
        String url = preference.getString("wxqr", "");
        if( !"".equals(url) ) {
            ImageUtils.loadImage(this, ivWxCode, url);
        }
    }
}
