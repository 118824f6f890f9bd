/*
 * Receives callbacks from the push SDK's intent service and copies each value it delivers into
 * PushDataManager under a "GETUI_" key, where other code can read the latest push state. The
 * service process id, client id and online state each get a key of their own. Message data, tag
 * and alias results and feedback results are spread over keys that several callbacks share, so
 * each write replaces whatever an earlier callback left there. Most values are passed on exactly
 * as the SDK gives them, so a null arrives as null; only the pid and the timestamp are turned into
 * text.
 */
package com.getui.unit;

import android.content.Context;
import android.util.Log;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.BindAliasCmdMessage;
import com.igexin.sdk.message.FeedbackCmdMessage;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.igexin.sdk.message.SetTagCmdMessage;
import com.igexin.sdk.message.UnBindAliasCmdMessage;

import org.cocos2dx.lua.PushDataManager;

public class GeTuiIntentService extends GTIntentService {

    private static int cnt;
    private static final String TAG = "GetuiSdkDemo";

    @Override
    public void onReceiveServicePid(Context context, int pid) {
        Log.d(TAG, "onReceiveServicePid -> " + pid);
        // Concatenating the int with "" passes it as text, so a pid of 4321 becomes "4321".
        PushDataManager.getInstance().setMapData("GETUI_pid",pid + "",true);
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        String appid = msg.getAppid();
        String taskid = msg.getTaskId();
        String messageid = msg.getMessageId();
        byte[] payload = msg.getPayload();
        String pkg = msg.getPkgName();
        String cid = msg.getClientId();

        // 第三方回执调用接口
        boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
        // The receipt's outcome only reaches the log; the fields below are stored whether the
        // receipt was sent or not.
        Log.d(TAG, "call sendFeedbackMessage = " + (result ? "success" : "failed"));

        Log.d(TAG, "onReceiveMessageData -> " + "appid = " + appid + "\ntaskid = " + taskid + "\nmessageid = " + messageid + "\npkg = " + pkg
                + "\ncid = " + cid);

        // feedbackResult writes these same app id, task id and client id keys, so a later feedback
        // result replaces the values stored here.
        PushDataManager.getInstance().setMapData("GETUI_appid", appid,true);
        PushDataManager.getInstance().setMapData("GETUI_taskid", taskid,true);
        PushDataManager.getInstance().setMapData("GETUI_messageid", messageid,true);
        // The payload bytes are decoded with the platform default charset. A null payload is
        // stored as null rather than as the text "null", and the check below logs it.
        PushDataManager.getInstance().setMapData("GETUI_payload", payload != null ? new String(payload) : null,true);
        PushDataManager.getInstance().setMapData("GETUI_pkg", pkg,true);
        PushDataManager.getInstance().setMapData("GETUI_cid", cid,true);
        if (payload == null) {
            Log.e(TAG, "receiver payload = null");
        }
        Log.d(TAG, "----------------------------------------------------------------------------------------------");
    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        Log.i(TAG, "onReceiveClientId -> " + "clientid = " + clientid);
        PushDataManager.getInstance().setMapData("GETUI_clientid", clientid, true);
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
        Log.d(TAG, "onReceiveOnlineState -> " + (online ? "online" : "offline"));
        PushDataManager.getInstance().setMapData("GETUI_online", (online ? "true" : "false"),true);
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
        Log.d(TAG, "onReceiveCommandResult -> " + cmdMessage);

        // An action other than the four handled codes is only logged. Each cast below assumes the
        // SDK sends the message subclass that matches its action code.
        int action = cmdMessage.getAction();

        // 10009 set tag, 10010 bind alias, 10011 unbind alias, 10006 third-party feedback
        if (action == 10009) {
            setTagResult((SetTagCmdMessage) cmdMessage);
        } else if (action == 10010) {
            bindAliasResult((BindAliasCmdMessage) cmdMessage);
        } else if (action == 10011) {
            unbindAliasResult((UnBindAliasCmdMessage) cmdMessage);
        } else if (action == 10006) {
            feedbackResult((FeedbackCmdMessage) cmdMessage);
        }
    }

    /**
     * setTagResult, bindAliasResult and unbindAliasResult all write the same three keys, so only
     * the most recent tag or alias result is kept. GETUI_result holds a fixed label that tells
     * which command the sn and code came from.
     */
    private void setTagResult(SetTagCmdMessage setTagCmdMsg) {
        String sn = setTagCmdMsg.getSn();
        String code = setTagCmdMsg.getCode();

        PushDataManager.getInstance().setMapData("GETUI_sn", sn,true);
        PushDataManager.getInstance().setMapData("GETUI_code", code,true);
        PushDataManager.getInstance().setMapData("GETUI_result", "setTagResult",true);
    }

    private void bindAliasResult(BindAliasCmdMessage bindAliasCmdMessage) {
        String sn = bindAliasCmdMessage.getSn();
        String code = bindAliasCmdMessage.getCode();

        PushDataManager.getInstance().setMapData("GETUI_sn", sn,true);
        PushDataManager.getInstance().setMapData("GETUI_code", code,true);
        PushDataManager.getInstance().setMapData("GETUI_result", "bindAliasResult",true);
    }

    private void unbindAliasResult(UnBindAliasCmdMessage unBindAliasCmdMessage) {
        String sn = unBindAliasCmdMessage.getSn();
        String code = unBindAliasCmdMessage.getCode();

        PushDataManager.getInstance().setMapData("GETUI_sn", sn,true);
        PushDataManager.getInstance().setMapData("GETUI_code", code,true);
        PushDataManager.getInstance().setMapData("GETUI_result", "unbindAliasResult",true);
    }

    private void feedbackResult(FeedbackCmdMessage feedbackCmdMsg) {
        String appid = feedbackCmdMsg.getAppid();
        String taskid = feedbackCmdMsg.getTaskId();
        String actionid = feedbackCmdMsg.getActionId();
        String result = feedbackCmdMsg.getResult();
        long timestamp = feedbackCmdMsg.getTimeStamp();
        String cid = feedbackCmdMsg.getClientId();

        PushDataManager.getInstance().setMapData("GETUI_appid", appid,true);
        PushDataManager.getInstance().setMapData("GETUI_taskid", taskid,true);
        PushDataManager.getInstance().setMapData("GETUI_actionid", actionid,true);
        // Here GETUI_result gets the SDK's feedback result string instead of a command label, so
        // that key reflects whichever of the four command handlers ran last.
        PushDataManager.getInstance().setMapData("GETUI_result", result,true);
        // The long timestamp becomes decimal text through concatenation.
        PushDataManager.getInstance().setMapData("GETUI_timestamp", timestamp + "",true);
        PushDataManager.getInstance().setMapData("GETUI_cid", cid,true);

    }

}
