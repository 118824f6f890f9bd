/*
 * Handles the push SDK's PushMessageReceiver callbacks: pass-through messages, notification
 * arrival and clicks, command results and registration results. The three message callbacks have
 * identical bodies. Each copies every message field to PushDataManager under "XIAOMI_" keys,
 * replacing the previous message's values, and records the content plus one routing value in
 * instance fields. Command and registration results update the fields only when the result code is
 * zero, and only the register command passes the device token on. A change to message handling
 * must be repeated in all three message callbacks to keep the keys consistent.
 */
package com.xiaomi.mipush;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lua.PushDataManager;
import org.json.JSONObject;

public class MIMessageReceiver extends PushMessageReceiver {
    private String mAlias;
    private String mCommand;
    private String mEndTime;
    private String mMessage;
    private String mReason;
    private String mRegId;
    private long mResultCode = -1;
    private String mStartTime;
    private String mTopic;
    private String mUserAccount;

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        this.mMessage = message.getContent();
        // Only the first non-empty value among topic, alias and user account is recorded. For
        // example, a message with topic "news" and alias "a" sets mTopic alone and leaves mAlias
        // as it was.
        if (!TextUtils.isEmpty(message.getTopic())) {
            this.mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            this.mAlias = message.getAlias();
        } else if (!TextUtils.isEmpty(message.getUserAccount())) {
            this.mUserAccount = message.getUserAccount();
        }
        // If any call in this block throws, the stack trace is printed and the keys after that
        // call keep the previous message's values, so the stored set can mix two messages.
        try {
            // Each getter result is concatenated with "", so null becomes the text "null" and
            // non-string values are stored in their string form.
            PushDataManager.getInstance().setMapData("XIAOMI_Content",message.getContent() + "",true);
            PushDataManager.getInstance().setMapData("XIAOMI_Alias",message.getAlias() + "",true);
            PushDataManager.getInstance().setMapData("XIAOMI_Category",message.getCategory() + "",true);
            PushDataManager.getInstance().setMapData("XIAOMI_Description",message.getDescription() + "",true);
            PushDataManager.getInstance().setMapData("XIAOMI_MessageId",message.getMessageId() + "",true);
            PushDataManager.getInstance().setMapData("XIAOMI_MessageType",message.getMessageType() + "",true);
            PushDataManager.getInstance().setMapData("XIAOMI_NotifyId",message.getNotifyId() + "",true);
            PushDataManager.getInstance().setMapData("XIAOMI_NotifyType",message.getNotifyType() + "",true);
            PushDataManager.getInstance().setMapData("XIAOMI_PassThrough",message.getPassThrough() + "",true);
            PushDataManager.getInstance().setMapData("XIAOMI_Title",message.getTitle() + "",true);
            PushDataManager.getInstance().setMapData("XIAOMI_Topic",message.getTopic() + "",true);
            PushDataManager.getInstance().setMapData("XIAOMI_UserAccount",message.getUserAccount() + "",true);

            Map<String, String> extraMap = message.getExtra();
            JSONObject jsonObject = new JSONObject();
            // The extras are copied into a JSONObject so the whole map fits under one key. An
            // empty map stores "{}", and a map with "a" mapped to "1" stores {"a":"1"}.
            // JSONObject.put declares JSONException, which the surrounding catch also covers.
            for (String key : extraMap.keySet()) {
                jsonObject.put(key, extraMap.get(key));
            }
            PushDataManager.getInstance().setMapData("XIAOMI_Extra",jsonObject.toString() + "",true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        // The body matches onReceivePassThroughMessage line for line, so both callbacks overwrite
        // the same keys and fields.
        this.mMessage = message.getContent();
        if (!TextUtils.isEmpty(message.getTopic())) {
            this.mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            this.mAlias = message.getAlias();
        } else if (!TextUtils.isEmpty(message.getUserAccount())) {
            this.mUserAccount = message.getUserAccount();
        }

        try {
            PushDataManager.getInstance().setMapData("XIAOMI_Content",message.getContent() + "",true);
            PushDataManager.getInstance().setMapData("XIAOMI_Alias",message.getAlias() + "",true);
            PushDataManager.getInstance().setMapData("XIAOMI_Category",message.getCategory() + "",true);
            PushDataManager.getInstance().setMapData("XIAOMI_Description",message.getDescription() + "",true);
            PushDataManager.getInstance().setMapData("XIAOMI_MessageId",message.getMessageId() + "",true);
            PushDataManager.getInstance().setMapData("XIAOMI_MessageType",message.getMessageType() + "",true);
            PushDataManager.getInstance().setMapData("XIAOMI_NotifyId",message.getNotifyId() + "",true);
            PushDataManager.getInstance().setMapData("XIAOMI_NotifyType",message.getNotifyType() + "",true);
            PushDataManager.getInstance().setMapData("XIAOMI_PassThrough",message.getPassThrough() + "",true);
            PushDataManager.getInstance().setMapData("XIAOMI_Title",message.getTitle() + "",true);
            PushDataManager.getInstance().setMapData("XIAOMI_Topic",message.getTopic() + "",true);
            PushDataManager.getInstance().setMapData("XIAOMI_UserAccount",message.getUserAccount() + "",true);

            Map<String, String> extraMap = message.getExtra();
            JSONObject jsonObject = new JSONObject();
            for (String key : extraMap.keySet()) {
                jsonObject.put(key, extraMap.get(key));
            }
            PushDataManager.getInstance().setMapData("XIAOMI_Extra",jsonObject.toString() + "",true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        // This is again the same body, so a later arrival, click or pass-through message replaces
        // what this one stores.
        this.mMessage = message.getContent();
        if (!TextUtils.isEmpty(message.getTopic())) {
            this.mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            this.mAlias = message.getAlias();
        } else if (!TextUtils.isEmpty(message.getUserAccount())) {
            this.mUserAccount = message.getUserAccount();
        }

        try {
            PushDataManager.getInstance().setMapData("XIAOMI_Content",message.getContent() + "",true);
            PushDataManager.getInstance().setMapData("XIAOMI_Alias",message.getAlias() + "",true);
            PushDataManager.getInstance().setMapData("XIAOMI_Category",message.getCategory() + "",true);
            PushDataManager.getInstance().setMapData("XIAOMI_Description",message.getDescription() + "",true);
            PushDataManager.getInstance().setMapData("XIAOMI_MessageId",message.getMessageId() + "",true);
            PushDataManager.getInstance().setMapData("XIAOMI_MessageType",message.getMessageType() + "",true);
            PushDataManager.getInstance().setMapData("XIAOMI_NotifyId",message.getNotifyId() + "",true);
            PushDataManager.getInstance().setMapData("XIAOMI_NotifyType",message.getNotifyType() + "",true);
            PushDataManager.getInstance().setMapData("XIAOMI_PassThrough",message.getPassThrough() + "",true);
            PushDataManager.getInstance().setMapData("XIAOMI_Title",message.getTitle() + "",true);
            PushDataManager.getInstance().setMapData("XIAOMI_Topic",message.getTopic() + "",true);
            PushDataManager.getInstance().setMapData("XIAOMI_UserAccount",message.getUserAccount() + "",true);

            Map<String, String> extraMap = message.getExtra();
            JSONObject jsonObject = new JSONObject();
            for (String key : extraMap.keySet()) {
                jsonObject.put(key, extraMap.get(key));
            }
            PushDataManager.getInstance().setMapData("XIAOMI_Extra",jsonObject.toString() + "",true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // Arguments are read by position with bounds checks, so a null or short list yields null.
        // For example, the list ["id"] gives cmdArg1 "id" and cmdArg2 null.
        String cmdArg1 = ((arguments != null) && (arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null) && (arguments.size() > 1) ? arguments.get(1) : null);
        // A nonzero result code leaves every field unchanged. Only the register branch writes to
        // PushDataManager; the other branches update instance fields alone.
        if ("register".equals(command)) {
            if (message.getResultCode() == 0L) {
                this.mRegId = cmdArg1;
                PushDataManager.getInstance().setMapData("XIAOMI_DeviceToken",cmdArg1 + "",true);
            }
        } else if ("set-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                this.mAlias = cmdArg1;
            }
        } else if ("unset-alias".equals(command)) {
            // Both set and unset record their argument in mAlias, so the field holds the alias
            // named by the last successful alias command.
            if (message.getResultCode() == 0L) {
                this.mAlias = cmdArg1;
            }
        } else if ("subscribe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                this.mTopic = cmdArg1;
            }
        } else if ("unsubscibe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                this.mTopic = cmdArg1;
            }
        } else if ("accept-time".equals(command)) {
            if (message.getResultCode() == 0L) {
                // The first argument is stored as the start time and the second as the end time; a
                // missing second argument leaves mEndTime null.
                this.mStartTime = cmdArg1;
                this.mEndTime = cmdArg2;
            }
        }
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String cmdArg1 = ((arguments != null) && (arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null) && (arguments.size() > 1) ? arguments.get(1) : null);
        // The log line runs before the check, so failed registrations are logged too.
        Log.i("push", "xiaomi push " + cmdArg1 + " ----  " + cmdArg2);
        // As in onCommandResult, the token is stored only for a successful register.
        if ("register".equals(command) && message.getResultCode() == 0L) {
            // This writes the same XIAOMI_DeviceToken key as onCommandResult, so whichever handler
            // runs later sets the stored value.
            this.mRegId = cmdArg1;

            PushDataManager.getInstance().setMapData("XIAOMI_DeviceToken",cmdArg1 + "",true);
        }
    }

    @SuppressLint("SimpleDateFormat")
    private static String getSimpleDate() {
        // A new SimpleDateFormat is built on each call, so no formatter instance is shared between
        // threads. The "hh" field is the 12-hour clock with no AM/PM marker, so a time of 14:05:09
        // prints its hour as 02.
        SimpleDateFormat format = new SimpleDateFormat("MM-dd hh:mm:ss");
        return format.format(new Date());
    }
}
