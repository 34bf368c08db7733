// Stand-in for the Alibaba cloud push SDK's CloudPushService: a stable generated device id, the do-not-disturb window it was set, and static helpers that deliver pushes to MessageReceiver as broadcasts.
package com.alibaba.sdk.android.push;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class CloudPushService {

    private static final String PREFS = "cloud_push_stand_in";
    private static final String KEY_DEVICE_ID = "device_id";

    private String deviceId;
    private int[] doNotDisturb;

    /** Called by PushServiceFactory.init: reads the device id kept for this install, making one the first time. */
    public synchronized void init(Context context) {
        if (deviceId != null) {
            return;
        }
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        deviceId = prefs.getString(KEY_DEVICE_ID, null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_DEVICE_ID, deviceId).commit();
        }
    }

    public void register(Context context, CommonCallback callback) {
        init(context);
        if (callback != null) {
            callback.onSuccess(deviceId);
        }
    }

    /** The device id, null before init or register. */
    public synchronized String getDeviceId() {
        return deviceId;
    }

    public void setDoNotDisturb(int startHour, int startMinute, int endHour, int endMinute, CommonCallback callback) {
        synchronized (this) {
            doNotDisturb = new int[]{startHour, startMinute, endHour, endMinute};
        }
        if (callback != null) {
            callback.onSuccess("success");
        }
    }

    /** The last window given to setDoNotDisturb as {startHour, startMinute, endHour, endMinute}, or null. */
    public synchronized int[] getDoNotDisturb() {
        return doNotDisturb == null ? null : doNotDisturb.clone();
    }

    // ---- delivery: what the push channel would send to the app's MessageReceiver ----

    /** A notification arrives: MessageReceiver.onNotification(context, title, summary, extras). */
    public static void deliverNotification(Context context, String title, String summary, Map<String, String> extras) {
        Intent intent = broadcast(context, MessageReceiver.ACTION_RECEIVE, title, summary);
        intent.putExtra(MessageReceiver.EXTRA_TYPE, MessageReceiver.TYPE_NOTIFICATION);
        if (extras != null) {
            intent.putExtra(MessageReceiver.EXTRA_EXTRAS, new HashMap<>(extras));
        }
        context.sendBroadcast(intent);
    }

    /** The user opens a notification: MessageReceiver.onNotificationOpened(context, title, summary, extras as JSON). */
    public static void openNotification(Context context, String title, String summary, Map<String, String> extras) {
        Intent intent = broadcast(context, MessageReceiver.ACTION_NOTIFICATION_OPENED, title, summary);
        intent.putExtra(MessageReceiver.EXTRA_EXTRAS, extras == null ? "" : new JSONObject(extras).toString());
        context.sendBroadcast(intent);
    }

    private static Intent broadcast(Context context, String action, String title, String summary) {
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        intent.putExtra(MessageReceiver.EXTRA_TITLE, title);
        intent.putExtra(MessageReceiver.EXTRA_SUMMARY, summary);
        return intent;
    }
}
