/*
 * Checks the server for a newer app version off the main thread. If the reported version number is
 * higher than the installed version code, it stores that number in user preferences and shows a
 * two-button dialog whose left button starts an APK download. The network call runs in
 * doInBackground, and all dialog and preference work happens in onPostExecute on the main thread,
 * so context must still be able to host a dialog when the result arrives.
 */
package com.bratera.site.hhjs.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.View;

import com.bratera.site.hhjs.utils.dialog.DialogFactory;
import com.bratera.site.hhjs.utils.dialog.IosDialog;
import com.bratera.site.rest.command.CommandManagerMy;
import com.bratera.site.rest.core.ExecuteResult;
import com.bratera.site.rest.entity.VersionEntity;
import com.bratera.site.util.UserPrefs;

public class VersionUpdater {
    public static void checkUpdate(final Context context) {
        new AsyncTask<String, Void, ExecuteResult<VersionEntity>>() {

            @Override
            protected ExecuteResult<VersionEntity> doInBackground(String... args) {
                return CommandManagerMy.getVersion();
            }

            @Override
            protected void onPostExecute(ExecuteResult<VersionEntity> response) {
                super.onPostExecute(response);
                // Only a zero code with a non-null payload counts as success; any other result is
                // dropped without a message.
                if (response.getCode() == 0 && response.getRes() != null) {
                    final VersionEntity versionEntity = response.getRes();
                    try {
                        // The version string must parse as a whole integer. For example, "12"
                        // against an installed code of 11 triggers the prompt, while "1.2" throws
                        // and lands in the catch below, so nothing is stored or shown.
                        int version = Integer.parseInt(versionEntity.getVersion());
                        // a newer server version is remembered and offered for download
                        if (version > DeviceUtils.getVersionCode(context)) {
                            SharedPreferences.Editor editor = UserPrefs.getEditor(context);
                            editor.putInt("version_code", version);
                            editor.commit();
                            IosDialog dialog = DialogFactory.createIosDialog(context);
                            dialog.showDialog("提示", "发现最新版本是否升级", "升级", "取消");
                            dialog.setLeftListener(new IosDialog.OnLeftClickListener() {
                                @Override
                                public void onClickDialog(View view) {
                                    ApkDownloader.downloadApk(context, versionEntity.getDownlink());
                                }
                            });
                        }
                    } catch (Exception e) {
                        System.out.println("错误：" + e.getMessage());
                    }

                }
            }
        }.execute();
    }
}
