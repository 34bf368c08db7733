/*
 * Handles callbacks from the Alibaba Cloud push SDK's MessageReceiver. Plain messages, clicks with
 * no action and removals are only logged. A notification sets the unread-message flag in the user
 * preferences and asks MainActivity and Fragment3Message to refresh. Opening a notification sends
 * the user to the message tab through MainActivity, either directly or through the pending fields
 * in AppState.
 */
package com.bratera.site.hhjs.activity.message.push.component;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.bratera.site.hhjs.common.AppState;
import com.bratera.site.hhjs.activity.Fragment3Message;
import com.bratera.site.hhjs.activity.MainActivity;
import com.bratera.site.util.DialogUtils;
import com.bratera.site.util.UserPrefs;

import java.util.Map;

public class MyMessageReceiver extends MessageReceiver {

    @Override
    public void onMessage(Context context, CPushMessage pushMessage) {
        // Any exception here, such as one from a null pushMessage, is logged rather than thrown
        // out of the callback.
        try {
            String message = "收到一条推送消息 :" + pushMessage.getTitle();
            Log.i("receiver", message);
        } catch (Exception e) {
            Log.i("receiver", e.toString());
        }

    }

    @Override
    public void onNotification(Context context, String title, String content, Map<String, String> extraMap) {
        System.out.print(2);
        if (extraMap != null) {
            // Each custom key/value pair is logged. A value of "loginout" under any key also shows
            // a toast saying the device was signed in somewhere else.
            for (Map.Entry<String, String> entry : extraMap.entrySet()) {
                if (entry.getValue().equals("loginout")) {
                    DialogUtils.showToast(context, "您的设备在别的地方登录,请检查是否密码泄露...");
                }
                Log.i("receiver", "@Get diy param : Key=" + entry.getKey() + " , Value=" + entry.getValue());
            }

        } else {
            Log.i("receiver", "@收到通知 && 自定义消息为空");
        }
        String message = "收到一条推送通知 ： " + title;
        Log.i("receiver", message);
        // The flag is set for every notification, whatever its extras. commit() writes
        // synchronously, so the flag is already stored when the two refresh calls below run.
        SharedPreferences.Editor editor = UserPrefs.getEditor(context);
        editor.putBoolean("has_no_read_msg", true);
        editor.commit();

        MainActivity.getInstance().updateMessageIcon();
        Fragment3Message.getInstance().loadMessages();
    }

    @Override
    protected void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap) {
        String message = "onNotificationClickedWithNoAction \uFF1A  : " + title + " : " + summary + " : " + extraMap;
        Log.i("receiver", message);
    }

    @Override
    public void onNotificationOpened(Context context, String title, String summary, String extraMap) {
        PushServiceFactory.getCloudPushService();

        String message = "onNotificationOpened \uFF1A  : " + title + " : " + summary + " : " + extraMap;
        Log.i("receiver", message);
        // In the foreground, the running MainActivity is reused. Otherwise AppState records the
        // request for the message tab and MainActivity is started.
        if (MainActivity.resumed) {
            // 应用位于前台
            MainActivity.getInstance().btnOnClick(null);
        } else {
            // 应用位于后台
            AppState.pendingSwitch = true;
            // The index stored as the pending target is the message tab's; pendingSwitch marks
            // that a switch was requested.
            AppState.pendingIndex = AppState.messageIndex;
            Intent intent = new Intent(context, MainActivity.class);//要跳转的页面
            // A receiver's context is no activity, so the screen needs a task of its own.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    public void onNotificationRemoved(Context context, String messageId) {
        String message = "onNotificationRemoved \uFF1A " + messageId;
        Log.i("receiver", message);
    }
}
