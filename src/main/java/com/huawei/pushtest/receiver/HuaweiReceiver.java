/*
 * Receives token, message and notification events from the push SDK's PushEventReceiver and passes
 * each one to PushDataManager under a "HUAWEI_" key. Messages of every kind share HUAWEI_pushData,
 * so the latest one replaces the one before it.
 */
package com.huawei.pushtest.receiver;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.huawei.android.pushagent.PushReceiver;
import com.huawei.android.pushagent.api.PushEventReceiver;

import org.cocos2dx.lua.PushDataManager;

public class HuaweiReceiver extends PushEventReceiver {

    @Override
    public void onToken(Context context, String token, Bundle extras) {
        String belongId = extras.getString("belongId");
        String content = "获取token和belongId成功，token = " + token + ",belongId = " + belongId;
        // The token is concatenated with "", so a null token is stored as the text "null".
        PushDataManager.getInstance().setMapData("HUAWEI_DeviceToken",token + "",true);
    }

    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        try {
            // The raw message bytes are decoded as UTF-8. If decoding or storing throws, the stack
            // trace is printed and nothing is stored.
            PushDataManager.getInstance().setMapData("HUAWEI_pushData",new String(msg, "UTF-8") + "",true);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public void onEvent(Context context, PushReceiver.Event event, Bundle extras) {
        if (PushReceiver.Event.NOTIFICATION_OPENED.equals(event) || PushReceiver.Event.NOTIFICATION_CLICK_BTN.equals(event)) {
            // A missing id reads as the default 0, and that value skips the cancel.
            int notifyId = extras.getInt("pushNotifyId", 0);
            if (0 != notifyId) {
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(notifyId);
            }
            PushDataManager.getInstance().setMapData("HUAWEI_pushData",extras.getString("pushMsg") + "",true);
        } else if (PushReceiver.Event.PLUGINRSP.equals(event)) {
            // This branch also stores "pushMsg" when the bundle has one; without it the earlier
            // message stays.
            if (extras.getString("pushMsg") != null)
                PushDataManager.getInstance().setMapData("HUAWEI_pushData",extras.getString("pushMsg") + "",true);
        }

        // The superclass handler runs after the data is stored, for every event type.
        super.onEvent(context, event, extras);
    }
}
