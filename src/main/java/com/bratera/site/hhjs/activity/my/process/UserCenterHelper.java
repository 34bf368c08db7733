/*
 * Helpers for the user centre. loadOrderCounts fetches order counts off the UI thread and shows
 * each one as a badge, hiding empty or "0" counts, or toasts the server message when no counts
 * come back. saveUserInfo copies a UsersEntity's profile into UserPrefs in one commit, including
 * the siteinfo fields when present. The keys it writes, such as "sex", "birthday" and
 * "default_addr", are the same ones AddrInfoHelper and MyInfoAddrAdapter update later.
 */
package com.bratera.site.hhjs.activity.my.process;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.bratera.site.rest.command.CommandManagerMy;
import com.bratera.site.rest.core.ExecuteResult;
import com.bratera.site.rest.entity.OrderNumsEntity;
import com.bratera.site.rest.entity.UserEntitySiteinfo;
import com.bratera.site.rest.entity.UsersEntity;
import com.bratera.site.util.DialogUtils;
import com.bratera.site.util.UserPrefs;

public class UserCenterHelper {

    /**
     * 获取订单数目统计
     */
    public static void loadOrderCounts(final Context context, final TextView waitPayText, final TextView unShipText, final TextView shipedText) {
        // The request runs in doInBackground, and the views are touched only in onPostExecute on
        // the UI thread.
        new AsyncTask<String, Void, ExecuteResult<OrderNumsEntity>>() {
            @Override
            protected ExecuteResult<OrderNumsEntity> doInBackground(String... params) {
                return CommandManagerMy.getOrderNums();
            }
            @Override
            protected void onPostExecute(ExecuteResult<OrderNumsEntity> result) {
                super.onPostExecute(result);
                // When the result carries no entity, the three views keep whatever they showed
                // before and only the message is toasted.
                OrderNumsEntity numsEntity = result.getRes();
                if (numsEntity != null) {
                    String waitPayCount = numsEntity.getWaitPayCount();
                    String unShipCount = numsEntity.getUnShipCount();
                    String shipedCount = numsEntity.getShipedCount();
                    setCountText(waitPayText, waitPayCount);
                    setCountText(unShipText, unShipCount);
                    setCountText(shipedText, shipedCount);
                } else {
                    DialogUtils.showToast(context, result.getMsg());
                }
            }
        }.execute();
    }

    private static synchronized void setCountText(TextView view, String count) {
        // A count shows only if it is non-empty by DialogUtils.isEmpty and is not exactly "0". For
        // example, "3" is shown, while "0" and "" are hidden.
        if (!DialogUtils.isEmpty(count) && !"0".equals(count)) {
            view.setVisibility(View.VISIBLE);
            view.setText(count);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    public static void saveUserInfo(Context context, UsersEntity users) {
        SharedPreferences.Editor editor = UserPrefs.getEditor(context);
        editor.putString("Mobile", users.getMobile()); //用户手机号码
        // The uid is stored as text, so 42 becomes "42".
        editor.putString("uid", users.getUid() + "");
        editor.putString("logo", users.getLogo());
        editor.putString("nickname", users.getNickname());
        editor.putString("wxqr", users.getWxqr());
        // Sex and level are stored as ints; "sex" is the same key AddrInfoHelper.saveSex updates.
        editor.putInt("sex", users.getSex());
        editor.putString("birthday", users.getBirthday());

        editor.putString("province", users.getProvince());
        editor.putString("city", users.getCity());
        editor.putString("parent_name", users.getParent_name());
        editor.putInt("level", users.getLevel());
        editor.putString("default_addr", users.getDefault_addr());

        UserEntitySiteinfo siteinfo = users.getSiteinfo();
        // When siteinfo is null, the shopopend, isagent and duetime keys are not written by this
        // call.
        if(siteinfo != null) {
            System.out.println("====" + siteinfo.getShopopend() +  "  "  + siteinfo.getIsagent() +"  " + siteinfo.getDuetime());
            editor.putString("shopopend", siteinfo.getShopopend());
            editor.putString("isagent", siteinfo.getIsagent());
            // 到期时间
            editor.putString("duetime", siteinfo.getDuetime());
        }

        // commit writes synchronously on the calling thread, so all the values above are applied
        // together.
        editor.commit();
    }
}
