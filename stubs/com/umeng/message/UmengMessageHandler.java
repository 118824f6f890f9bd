// Stand-in for the Umeng push SDK's message handler. The default notification is a plain one
// with the message's title and text.
package com.umeng.message;

import android.app.Notification;
import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {

    public Notification getNotification(Context context, UMessage msg) {
        return new Notification.Builder(context, "umeng")
                .setContentTitle(msg.title)
                .setContentText(msg.text)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .build();
    }
}
