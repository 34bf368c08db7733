/*
 * Shows the signed-in user's profile (id, nickname, mobile, avatar, sex, birthday, area), read
 * from the user preferences on every onResume. Rows open child screens for the nickname, the QR
 * code, the addresses and the area. Sex and birthday are picked in dialogs and saved through
 * AddrInfoHelper, which also receives the label view for that field. The avatar comes from the
 * gallery or the camera, and either result goes to ClipImageActivity for cropping under
 * cropRequestCode.
 */
package com.bratera.site.hhjs.activity.my;

import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratera.site.hhjs.R;
import com.bratera.site.hhjs.activity.my.icon.ClipImageActivity;
import com.bratera.site.hhjs.activity.my.process.AddrInfoHelper;
import com.bratera.site.hhjs.base.BaseActivity;
import com.bratera.site.hhjs.utils.FileUtils;
import com.bratera.site.hhjs.utils.ImageUtils;
import com.bratera.site.util.DialogUtils;
import com.bratera.site.util.UserPrefs;

import java.io.File;
import java.util.Calendar;

import zhangphil.iosdialog.widget.ActionSheetDialog;

public class MyInfoActivity extends BaseActivity implements View.OnClickListener {

    private TextView uidView;
    private TextView nickNameView;
    private TextView mobileView;
    private ImageView logoView;
    private TextView birthdayView;
    private TextView ereaView;
    private TextView sexView;
    private Calendar calendar;
    private DatePickerDialog datePickerDialog;

    /**
     * Sex code as stored under "sex": 1 is shown as 男 (male), 2 as 女 (female), and anything else,
     * including the default 0, as 未知 (unknown).
     */
    private int sex = 0;

    /**
     * Request codes passed to startActivityForResult and ClipImageActivity; onActivityResult uses
     * them to tell the results apart.
     */
    private final int pickRequestCode = 1;
    private final int captureRequestCode = 2;
    private final int cropRequestCode = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_info);
        initViews();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored, so cropping never starts without a picked or
        // captured photo.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case pickRequestCode:
                    // The gallery returns a content Uri. FileUtils turns it into a file path
                    // because the crop screen takes a path string.
                    cropImage(FileUtils.getPathFromUri(this, data.getData()));
                    break;

                case captureRequestCode:
                    // The camera wrote its full image to the file named in EXTRA_OUTPUT by
                    // showAvatarPicker, so this branch reads that same path back and does not use
                    // data.
                    cropImage(Environment.getExternalStorageDirectory() + "/clip_temp.bmp");
                    break;

                // Crop results (cropRequestCode) and any other codes reach this branch and are not
                // handled in this method.
                default:
                    break;
            }

        }
    }

    private void cropImage(String tempBitmapPath) {
        // The "logo" tag and cropRequestCode are passed on to ClipImageActivity; its result comes
        // back to this activity's onActivityResult.
        ClipImageActivity.start(this, tempBitmapPath, cropRequestCode, "logo");
    }

    private void initViews() {
        ((TextView) findViewById(R.id.tvViewTitle)).setText("个人信息");
        findViewById(R.id.llBack).setOnClickListener(this);

        findViewById(R.id.llNickName).setOnClickListener(this);
        findViewById(R.id.llDefaultAddr).setOnClickListener(this);
        findViewById(R.id.llErea).setOnClickListener(this);
        findViewById(R.id.llErWeiMa).setOnClickListener(this);
        findViewById(R.id.llBirthday).setOnClickListener(this);
        findViewById(R.id.llSex).setOnClickListener(this);

        nickNameView = (TextView) findViewById(R.id.tvNickName);
        mobileView = (TextView) findViewById(R.id.tvMobile);
        sexView = (TextView) findViewById(R.id.tvSex);
        birthdayView = (TextView) findViewById(R.id.tvBirthday);
        ereaView = (TextView) findViewById(R.id.tvErea);
        uidView = (TextView) findViewById(R.id.tvUid);

        logoView = (ImageView) findViewById(R.id.ivUserLogo);
        logoView.setOnClickListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading on every resume, not only in onCreate, means preference values written while a
        // child screen was on top are shown on return.
        loadUserInfo();
    }

    private void loadUserInfo() {
        SharedPreferences pref = UserPrefs.getPreferences(this);
        // Each string read falls back to an empty string, and sex falls back to 0, when the key
        // was never stored.
        uidView.setText(pref.getString("uid", ""));
        nickNameView.setText(pref.getString("nickname", ""));
        mobileView.setText(pref.getString("Mobile", ""));
        sex = pref.getInt("sex", 0);

        String logo = pref.getString("logo", "");

        ImageUtils.loadAvatar(this, logoView, logo);
        String sexStr = "未知";
        if (sex == 1) {
            sexStr = "男";
        } else if (sex == 2) {
            sexStr = "女";
        }
        sexView.setText(sexStr);
        birthdayView.setText(pref.getString("birthday", ""));
        // Province and city are joined with no separator: province "A" and city "B" show as "AB",
        // and with neither stored the label is empty.
        ereaView.setText(pref.getString("province", "") + pref.getString("city", ""));
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llBack:
                finish();
                break;
            case R.id.ivUserLogo:
                showAvatarPicker();
                break;
            // 昵称
            case R.id.llNickName:
                DialogUtils.openActivity(this, MyInfoNicknameActivity.class);
                break;
            // 微信二维码
            case R.id.llErWeiMa:
                DialogUtils.openActivity(this, MyInfoWxCodeActivity.class);
                break;
            // 地址管理
            case R.id.llDefaultAddr:
                DialogUtils.openActivity(this, MyInfoAddrsActivity.class);
                break;
            // 性别
            case R.id.llSex:
                // Picking an item saves straight away with code 1 or 2. AddrInfoHelper also
                // receives sexView along with the code.
                new ActionSheetDialog(this).builder().setCancelable(true).setCanceledOnTouchOutside(true).addSheetItem("男", ActionSheetDialog.SheetItemColor.Green, new ActionSheetDialog.OnSheetItemClickListener() {

                    @Override
                    public void onClick(int which) {
                        // 选择后直接保存
                        AddrInfoHelper.saveSex(MyInfoActivity.this, 1, sexView);
                    }
                }).addSheetItem("女", ActionSheetDialog.SheetItemColor.Green, new ActionSheetDialog.OnSheetItemClickListener() {

                    @Override
                    public void onClick(int which) {
                        AddrInfoHelper.saveSex(MyInfoActivity.this, 2, sexView);
                    }

                }).show();

                break;
            // 生日
            case R.id.llBirthday:
                calendar = Calendar.getInstance();
                // The picker opens on today's date. The OnDateSetListener is empty because the
                // positive-button handler below reads the chosen date from the picker.
                datePickerDialog = new DatePickerDialog(MyInfoActivity.this, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

					/* 点确定获取选中的pickerView的年月日 */
                        int y = datePickerDialog.getDatePicker().getYear();
                        // DatePicker months run from 0 to 11, hence the +1. Picking 7 March 1990
                        // gives y=1990, m=3, d=7 and the string "1990-3-7", with no zero padding.
                        int m = datePickerDialog.getDatePicker().getMonth() + 1;
                        int d = datePickerDialog.getDatePicker().getDayOfMonth();
                        String birthday = y + "-" + m + "-" + d;

                        AddrInfoHelper.saveBirthday(MyInfoActivity.this, birthday, birthdayView);
                    }
                });
                datePickerDialog.show();

                break;
            case R.id.llErea:
                DialogUtils.openActivity(this, MyInfoAreaProvinceActivity.class);
                // pickMode is set after the launch call, but the new screen is created later on
                // the main thread, so the value is already in place by then.
                AddrInfoHelper.pickMode = 0;
                break;

            default:
                break;
        }

    }

    private void showAvatarPicker() {
        new ActionSheetDialog(this).builder().setCancelable(true).setCanceledOnTouchOutside(true).addSheetItem("从相册选择", ActionSheetDialog.SheetItemColor.Green, new ActionSheetDialog.OnSheetItemClickListener() {

            @Override
            public void onClick(int which) {
                try {
                    // The first attempt uses ACTION_PICK on the external images collection. If no
                    // app handles it, the catch retries with an ACTION_PICK built with null data
                    // and then limited to images.
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    startActivityForResult(intent, pickRequestCode);
                } catch (ActivityNotFoundException e) {
                    try {
                        Intent wrapperIntent = new Intent(Intent.ACTION_PICK, null);
                        wrapperIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                        startActivityForResult(wrapperIntent, pickRequestCode);
                    } catch (Exception e1) {
                        e.printStackTrace();
                    }
                }

            }
        }).addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Green, new ActionSheetDialog.OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera is told to write to clip_temp.bmp in external storage, the same path
                // that onActivityResult passes to the crop screen for captureRequestCode.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "clip_temp.bmp")));
                startActivityForResult(intent, captureRequestCode);
            }
        }).show();

    }


}
