/*
 * Static helpers for the user's profile and addresses. saveSex and saveBirthday each run a
 * three-step AsyncTask: show a progress dialog, send the field to the server, then dismiss the
 * dialog and toast the server's message. Only a result code of 0 writes the value to UserPrefs and
 * updates the passed TextView. The address helpers join an AddrEntity's parts into one display
 * string, which the address adapters reuse. The picked province, city and district ids and names
 * are static fields, so every screen reads and writes one shared copy.
 */
package com.bratera.site.hhjs.activity.my.process;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.TextView;

import com.bratera.site.rest.command.CommandManagerMy;
import com.bratera.site.rest.core.ExecuteResult;
import com.bratera.site.rest.entity.AddrEntity;
import com.bratera.site.util.DialogUtils;
import com.bratera.site.util.UserPrefs;

public class AddrInfoHelper {

    /**
     * Static, so the value lives for the whole process and stays as set until some caller
     * reassigns it.
     */
    public static boolean areaPicked = false;

    public static String pickedProvinceId = "";
    public static String pickedProvinceName = "";

    public static String pickedCityId = "";
    public static String pickedCityName = "";

    public static String pickedDistrictId = "";
    public static String pickedDistrictName = "";

    public static int pickMode = -1;

    // sex保存
    public static void saveSex(final Activity activity, final int sex, final TextView sexText) {
        // A negative sex stops here with a toast, and no request is sent; 0 and above go on to the
        // server.
        if (sex < 0) {
            DialogUtils.showToast(activity, "数据错误,请检查网络或稍后再试");
            return;
        }
        // onPreExecute and onPostExecute run on the UI thread and doInBackground runs off it, so
        // the progress dialog always opens before the request and closes after it.
        new AsyncTask<String, Void, ExecuteResult<?>>() {
            @Override
            protected void onPostExecute(ExecuteResult<?> result) {
                super.onPostExecute(result);
                DialogUtils.dismissProgress();
                DialogUtils.showToast(activity, result.getMsg());
                // On any code other than 0, both the stored preference and the label keep their
                // old values.
                if (result.getCode() == 0) {
                    SharedPreferences.Editor editor = UserPrefs.getEditor(activity);
                    editor.putInt("sex", sex);
                    editor.commit();
                    // 1 shows 男; any other accepted value, such as 0 or 2, shows 女.
                    sexText.setText(1 == sex ? "男" : "女");
                }
            }

            @Override
            protected ExecuteResult<?> doInBackground(String... params) {
                // The int goes out as text in parallel key and value arrays, so 1 is sent as "1"
                // under the key "sex".
                return CommandManagerMy.saveUsersInfo(new String[]{"sex"}, new String[]{"" + sex});
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                DialogUtils.showProgressWithMessage(activity, "正在保存数据");
            }
        }.execute();
    }

    // Birthday保存
    public static void saveBirthday(final Activity activity, final String birthday, final TextView birthdayText) {
        // An empty birthday is rejected with a toast before any request or preference write.
        if (birthday.isEmpty()) {
            DialogUtils.showToast(activity, "数据错误,请检查网络或稍后再试");
            return;
        }
        new AsyncTask<String, Void, ExecuteResult<?>>() {
            @Override
            protected void onPostExecute(ExecuteResult<?> result) {
                super.onPostExecute(result);
                DialogUtils.dismissProgress();
                DialogUtils.showToast(activity, result.getMsg());
                if (result.getCode() == 0) {
                    SharedPreferences.Editor editor = UserPrefs.getEditor(activity);
                    editor.putString("birthday", birthday);
                    editor.commit();
                    birthdayText.setText(birthday);
                }
            }

            @Override
            protected ExecuteResult<?> doInBackground(String... params) {
                return CommandManagerMy.saveUsersInfo(new String[]{"birthday"}, new String[]{birthday});
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                DialogUtils.showProgressWithMessage(activity, "正在保存数据");
            }
        }.execute();
    }

    /**
     * commit writes synchronously. This is the same "default_addr" key that MyInfoAddrAdapter
     * updates after a default change and that UserCenterHelper.saveUserInfo fills.
     */
    public static void saveDefaultAddr(Context context, String addrStr) {
        SharedPreferences.Editor editor = UserPrefs.getEditor(context);
        editor.putString("default_addr", addrStr);
        editor.commit();
    }

    /**
     * Null parts are skipped and no separator is added, so province "A", city null and district
     * "C" give "AC". A null entity gives "".
     */
    public static String getFullAddressSafe(AddrEntity entity) {
        String fullAddr = "";
        if (entity != null) {
            fullAddr += entity.getProvince_name() == null ? "" : entity.getProvince_name();
            fullAddr += entity.getCity_name() == null ? "" : entity.getCity_name();
            fullAddr += entity.getDistrict_name() == null ? "" : entity.getDistrict_name();
        }
        return fullAddr;
    }

    /**
     * getFullAddressSafe followed by the street, skipping a null street; a null entity gives "".
     */
    public static String getFullAddress(AddrEntity entity) {
        String fullAddr = getFullAddressSafe(entity);
        if (entity != null && entity.getAddress() != null) {
            fullAddr += entity.getAddress();
        }
        return fullAddr;
    }
}
