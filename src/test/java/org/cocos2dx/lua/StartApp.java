/*
 * Starts the app once and prints what it did instead of asserting it. It prints where the overlay
 * put the local and remote video, what the Lua bridge was called with, the engine's channel state,
 * the values each push service left in PushDataManager, and whether the worker thread outlived
 * teardown. Lua's part is played by direct static AgoreUtil calls, the far side of the call by
 * invoking the engine's handler, and each push SDK by calling its receiver or callback as the SDK
 * would.
 */
package org.cocos2dx.lua;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.huawei.pushtest.receiver.HuaweiReceiver;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.GTTransmitMessage;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;
import com.xiaomi.mipush.MIMessageReceiver;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;

import io.agora.rtc.RtcEngine;

import java.util.List;

import org.cocos2dx.lua.agoreUtil.AGApplication;
import org.cocos2dx.lua.agoreUtil.AgoreUtil;
import org.cocos2dx.lua.agoreUtil.WorkerThread;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app under Robolectric from its manifest and plays its hosts' part: the game's Lua
 * scripts, the other side of a video call and one delivery from each push service. Then prints
 * what the app did. Run alone: mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1200dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        // setup() runs onCreate, so the application's worker thread and engine exist before they
        // are read below.
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        Application app = controller.get().getApplication();
        WorkerThread worker = ((AGApplication) app).getWorkerThread();
        RtcEngine engine = worker.getRtcEngine();
        System.out.println("Application: " + app.getClass().getName());

        // The Lua scripts join a channel and add one remote user's video.
        AgoreUtil.joinChannel("room1,7;640,360,320,180", 11);
        // Same "uid;x,y,w,h" form as the join string's rect part; the join string puts channel and
        // uid before the semicolon.
        AgoreUtil.addRemoteVideo("9;1000,540,320,180", -1);
        // The main looper runs first because the view work is posted there, then the worker runs
        // the engine calls queued behind it, such as join and preview.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(worker.getLooper()).idle();
        // The other side: user 9's first frame arrives.
        engine.handler.onFirstRemoteVideoDecoded(9, 640, 360, 0);

        ViewGroup content = controller.get().findViewById(android.R.id.content);
        // The overlay is the last child added to the content view.
        FrameLayout overlay = (FrameLayout) content.getChildAt(content.getChildCount() - 1);
        System.out.println("Overlay views (left, top, width, height):");
        for (int i = 0; i < overlay.getChildCount(); i++) {
            View view = overlay.getChildAt(i);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
            // Each view is named by comparing it with the canvases the engine was handed; "?"
            // would mean a view the engine never received.
            String who = view == engine.localCanvas.view ? "local uid " + engine.localCanvas.uid
                    : view == engine.remoteCanvases.get(9).view ? "remote uid 9" : "?";
            System.out.println("  " + who + ": " + lp.leftMargin + ", " + lp.topMargin + ", " + lp.width + ", " + lp.height);
        }
        // Calls into Lua are recorded as log lines under the Cocos2dxLuaJavaBridge tag, e.g. "call
        // 11 9" once user 9's first frame arrives.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxLuaJavaBridge")) {
            System.out.println("Lua: " + item.msg);
        }
        System.out.println("Engine: channel " + engine.channel + ", uid " + engine.uid + ", profile " + engine.videoProfile
                + ", previewing " + engine.previewing + ", remote canvases " + engine.remoteCanvases.keySet());

        // One delivery from each push service.
        GTIntentService getui = Robolectric.setupService(PushManager.getInstance().getPushIntentService());
        getui.onReceiveClientId(getui, "getui-client-1");
        getui.onReceiveMessageData(getui, new GTTransmitMessage("app", "task", "msg", "getui payload".getBytes(), "pkg", "cid"));
        Bundle extras = new Bundle();
        extras.putString("belongId", "1");
        new HuaweiReceiver().onToken(app, "huawei-token-1", extras);
        MiPushMessage mi = new MiPushMessage();
        mi.content = "xiaomi content";
        mi.extra.put("room", "room1");
        MIMessageReceiver xiaomi = new MIMessageReceiver();
        xiaomi.onReceivePassThroughMessage(app, mi);
        xiaomi.onReceiveRegisterResult(app, new MiPushCommandMessage("register", List.of("xiaomi-regid-1"), 0));
        PushAgent.getInstance(app).getRegisterCallback().onSuccess("umeng-token-1");
        UMessage um = new UMessage();
        um.title = "umeng title";
        um.custom = "umeng custom";
        PushAgent.getInstance(app).getNotificationClickHandler().dealWithCustomAction(app, um);

        for (String key : new String[] {"GETUI_clientid", "GETUI_payload", "HUAWEI_DeviceToken", "XIAOMI_Content",
                "XIAOMI_Extra", "XIAOMI_DeviceToken", "YOUMENG_DeviceToken", "YOUMENG_title", "YOUMENG_custom"}) {
            System.out.println("PushDataManager " + key + " = " + PushDataManager.getMapData(key));
        }

        controller.destroy();
        // AgoreUtilTest expects false here: teardown runs exit on the worker, which destroys the
        // engine and quits the looper.
        System.out.println("Worker thread alive after teardown: " + worker.isAlive());
    }
}
