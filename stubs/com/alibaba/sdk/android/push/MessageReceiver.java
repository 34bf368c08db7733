// Stand-in for the Alibaba cloud push SDK's MessageReceiver: a BroadcastReceiver that hands the push broadcasts (sent by CloudPushService's deliver helpers) to its hooks.
package com.alibaba.sdk.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alibaba.sdk.android.push.notification.CPushMessage;

import java.util.Map;

/**
 * The receiver is declared in the manifest with one intent filter per action below.
 */
public abstract class MessageReceiver extends BroadcastReceiver {

    /** A notification (extra TYPE "notification") or a message (TYPE "message") arrived. */
    public static final String ACTION_RECEIVE = "com.alibaba.sdk.android.push.RECEIVE";
    /** A notification was opened (extra NO_ACTION true: clicked, with no action to run). */
    public static final String ACTION_NOTIFICATION_OPENED = "com.alibaba.push2.action.NOTIFICATION_OPENED";
    /** A notification was removed. */
    public static final String ACTION_NOTIFICATION_REMOVED = "com.alibaba.push2.action.NOTIFICATION_REMOVED";

    static final String EXTRA_TYPE = "type";
    static final String TYPE_NOTIFICATION = "notification";
    static final String TYPE_MESSAGE = "message";
    static final String EXTRA_NO_ACTION = "noAction";
    static final String EXTRA_MESSAGE_ID = "messageId";
    static final String EXTRA_TITLE = "title";
    static final String EXTRA_SUMMARY = "summary";
    /** On ACTION_RECEIVE a HashMap<String, String>; on ACTION_NOTIFICATION_OPENED its JSON text. */
    static final String EXTRA_EXTRAS = "extras";

    @Override
    @SuppressWarnings("unchecked")
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_RECEIVE.equals(action)) {
            if (TYPE_MESSAGE.equals(intent.getStringExtra(EXTRA_TYPE))) {
                onMessage(context, new CPushMessage(intent.getStringExtra(EXTRA_TITLE)));
            } else {
                onNotification(context, intent.getStringExtra(EXTRA_TITLE), intent.getStringExtra(EXTRA_SUMMARY),
                        (Map<String, String>) intent.getSerializableExtra(EXTRA_EXTRAS));
            }
        } else if (ACTION_NOTIFICATION_OPENED.equals(action)) {
            if (intent.getBooleanExtra(EXTRA_NO_ACTION, false)) {
                onNotificationClickedWithNoAction(context, intent.getStringExtra(EXTRA_TITLE), intent.getStringExtra(EXTRA_SUMMARY),
                        intent.getStringExtra(EXTRA_EXTRAS));
            } else {
                onNotificationOpened(context, intent.getStringExtra(EXTRA_TITLE), intent.getStringExtra(EXTRA_SUMMARY),
                        intent.getStringExtra(EXTRA_EXTRAS));
            }
        } else if (ACTION_NOTIFICATION_REMOVED.equals(action)) {
            onNotificationRemoved(context, intent.getStringExtra(EXTRA_MESSAGE_ID));
        }
    }

    protected void onMessage(Context context, CPushMessage message) {
    }

    protected void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
    }

    protected void onNotificationOpened(Context context, String title, String summary, String extraMap) {
    }

    protected void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap) {
    }

    protected void onNotificationRemoved(Context context, String messageId) {
    }
}
