/*
 * Drives each push path the way its SDK would and checks what it leaves in PushDataManager, read
 * through the same static getter the Lua scripts call. The paths are Getui's intent service as
 * registered by AppActivity, the Huawei and Xiaomi receivers declared in the manifest, and Umeng's
 * PushAgent callbacks. Every test starts the activity in @Before, so AppActivity.onCreate has set
 * up the services first, and destroys it in @After. Nothing here clears PushDataManager, so a key
 * keeps its value until a later delivery writes it, and several assertions rely on that.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.getui.unit.GeTuiIntentService;
import com.huawei.android.pushagent.PushReceiver;
import com.huawei.pushtest.receiver.HuaweiReceiver;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.BindAliasCmdMessage;
import com.igexin.sdk.message.FeedbackCmdMessage;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.igexin.sdk.message.SetTagCmdMessage;
import com.igexin.sdk.message.UnBindAliasCmdMessage;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;
import com.xiaomi.mipush.MIMessageReceiver;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Each push service's deliveries, from the app's start, read back by key as Lua reads them. */
@RunWith(RobolectricTestRunner.class)
public class PushDataManagerTest {
    private ActivityController<AppActivity> controller;
    private Application app;

    @Before
    public void startApp() {
        // setup() runs create, start and resume, so onCreate has initialized Getui and registered
        // its intent service before any test asks PushManager for that service.
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        app = controller.get().getApplication();
    }

    @After
    public void endApp() {
        // Destroying runs AppActivity.onDestroy, which tears down the application's worker thread,
        // so no test leaves a worker running for the next one.
        controller.destroy();
    }

    private static String lua(String key) {
        // Reads back the way Lua does, through the static getter, which gives null for a key that
        // was never stored.
        return PushDataManager.getMapData(key);
    }

    /** The receiver the push SDK would create from the app's manifest. */
    private <T extends BroadcastReceiver> T declaredReceiver(Class<T> type) throws Exception {
        // Looks the class up among the receivers the manifest declares and builds it with its
        // no-argument constructor, as the system would; a missing or renamed manifest entry fails
        // the test here.
        for (ActivityInfo receiver : app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_RECEIVERS).receivers) {
            if (receiver.name.equals(type.getName())) {
                return type.getDeclaredConstructor().newInstance();
            }
        }
        throw new AssertionError(type.getName() + " is not in the manifest");
    }

    private GTIntentService getuiService() {
        // Starts whichever class was registered with PushManager rather than naming
        // GeTuiIntentService, so the registration in AppActivity.onCreate is covered too.
        return Robolectric.setupService(PushManager.getInstance().getPushIntentService());
    }

    private static Bundle bundle(String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        return bundle;
    }

    private NotificationManager postNotification(int id) {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posts a notification under this id so that a cancel by a receiver can be seen later
        // through the shadow NotificationManager.
        manager.notify(id, new Notification());
        return manager;
    }

    @Test
    public void getuiDeliveriesReachRegisteredService() {
        GTIntentService service = getuiService();
        assertEquals(GeTuiIntentService.class, service.getClass());

        // The pid arrives as an int and is expected back as its decimal text, "1234".
        service.onReceiveServicePid(service, 1234);
        // Each of the message's six fields goes under its own GETUI_ key, and the payload bytes
        // come back as the string "hello".
        service.onReceiveMessageData(service, new GTTransmitMessage("app1", "task1", "msg1",
                "hello".getBytes(), "pkg1", "cid1"));
        service.onReceiveClientId(service, "client1");
        service.onReceiveOnlineState(service, true);
        assertEquals("1234", lua("GETUI_pid"));
        assertEquals("app1", lua("GETUI_appid"));
        assertEquals("task1", lua("GETUI_taskid"));
        assertEquals("msg1", lua("GETUI_messageid"));
        assertEquals("hello", lua("GETUI_payload"));
        assertEquals("pkg1", lua("GETUI_pkg"));
        assertEquals("cid1", lua("GETUI_cid"));
        assertEquals("client1", lua("GETUI_clientid"));
        assertEquals("true", lua("GETUI_online"));

        // All command results share GETUI_result, GETUI_sn and GETUI_code, so each one overwrites
        // the last; the result text names the kind of command, e.g. setTagResult for
        // SetTagCmdMessage.
        service.onReceiveCommandResult(service, new SetTagCmdMessage("sn1", "0"));
        assertEquals("setTagResult sn1 0", lua("GETUI_result") + " " + lua("GETUI_sn") + " " + lua("GETUI_code"));
        service.onReceiveCommandResult(service, new BindAliasCmdMessage("sn2", "1"));
        assertEquals("bindAliasResult sn2 1", lua("GETUI_result") + " " + lua("GETUI_sn") + " " + lua("GETUI_code"));
        service.onReceiveCommandResult(service, new UnBindAliasCmdMessage("sn3", "2"));
        assertEquals("unbindAliasResult sn3 2", lua("GETUI_result") + " " + lua("GETUI_sn") + " " + lua("GETUI_code"));
        // A feedback result writes GETUI_appid, GETUI_taskid and GETUI_cid again, replacing what
        // the message above stored, and its long timestamp is stored as decimal text.
        service.onReceiveCommandResult(service, new FeedbackCmdMessage("app2", "task2", "90001", "ok", 1500000000000L, "cid2"));
        assertEquals("app2 task2 90001 ok 1500000000000 cid2", lua("GETUI_appid") + " " + lua("GETUI_taskid") + " "
                + lua("GETUI_actionid") + " " + lua("GETUI_result") + " " + lua("GETUI_timestamp") + " " + lua("GETUI_cid"));
    }

    @Test
    public void getuiStoresNullItselfAndIgnoresUnknownActions() {
        GTIntentService service = getuiService();
        // Null fields are stored as real nulls rather than the text "null", and a null payload
        // gives null instead of failing; only taskid gets a value.
        service.onReceiveMessageData(service, new GTTransmitMessage(null, "task3", null, null, null, null));
        assertNull(lua("GETUI_appid"));
        assertNull(lua("GETUI_payload"));
        assertEquals("task3", lua("GETUI_taskid"));

        service.onReceiveCommandResult(service, new SetTagCmdMessage("sn4", "0"));
        // A command kind the service does not handle leaves GETUI_result and GETUI_sn exactly as
        // the set-tag result wrote them.
        service.onReceiveCommandResult(service, new GTCmdMessage(10012));
        assertEquals("setTagResult sn4", lua("GETUI_result") + " " + lua("GETUI_sn"));
    }

    @Test
    public void huaweiDeliveriesAndOpenedNotificationCancelled() throws Exception {
        HuaweiReceiver receiver = declaredReceiver(HuaweiReceiver.class);
        receiver.onToken(app, "hwtoken", bundle("belongId", "1"));
        assertEquals("hwtoken", lua("HUAWEI_DeviceToken"));
        // The bytes are encoded as UTF-8 and must read back unchanged, so the receiver has to
        // decode them as UTF-8.
        receiver.onPushMsg(app, "你好".getBytes(StandardCharsets.UTF_8), new Bundle());
        assertEquals("你好", lua("HUAWEI_pushData"));

        NotificationManager manager = postNotification(5);
        Bundle opened = bundle("pushMsg", "opened");
        opened.putInt("pushNotifyId", 5);
        // An opened notification stores its pushMsg under HUAWEI_pushData and cancels the
        // notification whose id is in pushNotifyId, here the one posted as 5.
        receiver.onEvent(app, PushReceiver.Event.NOTIFICATION_OPENED, opened);
        assertEquals("opened", lua("HUAWEI_pushData"));
        assertNull(shadowOf(manager).getNotification(5));

        // Other events also store their pushMsg; this one has no pushNotifyId.
        receiver.onEvent(app, PushReceiver.Event.PLUGINRSP, bundle("pushMsg", "report"));
        assertEquals("report", lua("HUAWEI_pushData"));
    }

    @Test
    public void huaweiWithoutNotifyIdCancelsNothingAndMissingMessageIsNullText() throws Exception {
        HuaweiReceiver receiver = declaredReceiver(HuaweiReceiver.class);
        NotificationManager manager = postNotification(6);
        // With no pushNotifyId nothing is cancelled, and a missing pushMsg is stored as the text
        // "null", unlike the real null Getui stores.
        receiver.onEvent(app, PushReceiver.Event.NOTIFICATION_CLICK_BTN, new Bundle());
        assertNotNull(shadowOf(manager).getNotification(6));
        assertEquals("null", lua("HUAWEI_pushData"));
    }

    /**
     * Sets every field but topic, so XIAOMI_Topic reads back null, and puts one entry in extra.
     */
    private static MiPushMessage xiaomiMessage(String content) {
        MiPushMessage message = new MiPushMessage();
        message.content = content;
        message.alias = "alias1";
        message.messageId = "m1";
        message.notifyId = 3;
        message.extra.put("a", "1");
        return message;
    }

    @Test
    public void xiaomiDeliveriesAndToken() throws Exception {
        MIMessageReceiver receiver = declaredReceiver(MIMessageReceiver.class);
        receiver.onReceivePassThroughMessage(app, xiaomiMessage("pass"));
        // The int notifyId is stored as "3", the unset topic as null, and extra as JSON object
        // text.
        assertEquals("pass alias1 m1 3 null {\"a\":\"1\"}", lua("XIAOMI_Content") + " " + lua("XIAOMI_Alias") + " "
                + lua("XIAOMI_MessageId") + " " + lua("XIAOMI_NotifyId") + " " + lua("XIAOMI_Topic") + " " + lua("XIAOMI_Extra"));
        // Clicked and arrived notifications write the same keys as a pass-through message, each
        // overwriting the last.
        receiver.onNotificationMessageClicked(app, xiaomiMessage("clicked"));
        assertEquals("clicked", lua("XIAOMI_Content"));
        receiver.onNotificationMessageArrived(app, xiaomiMessage("arrived"));
        assertEquals("arrived", lua("XIAOMI_Content"));

        // A successful register result stores its argument, regid1, as XIAOMI_DeviceToken.
        receiver.onReceiveRegisterResult(app, new MiPushCommandMessage("register", List.of("regid1"), 0));
        assertEquals("regid1", lua("XIAOMI_DeviceToken"));
        // Set-alias and subscribe-topic results leave the token alone.
        receiver.onCommandResult(app, new MiPushCommandMessage("set-alias", List.of("alias2"), 0));
        receiver.onCommandResult(app, new MiPushCommandMessage("subscribe-topic", List.of("topic1"), 0));
        assertEquals("regid1", lua("XIAOMI_DeviceToken"));
    }

    @Test
    public void xiaomiNullExtrasKeepOldValueAndFailedRegisterKeepsToken() throws Exception {
        MIMessageReceiver receiver = declaredReceiver(MIMessageReceiver.class);
        receiver.onReceivePassThroughMessage(app, xiaomiMessage("first"));
        MiPushMessage noExtras = xiaomiMessage("second");
        // With extra null the other keys are still written, but XIAOMI_Extra keeps the first
        // message's JSON, so a reader cannot tell this message had no extras.
        noExtras.extra = null;
        receiver.onReceivePassThroughMessage(app, noExtras);
        assertEquals("second", lua("XIAOMI_Content"));
        assertEquals("{\"a\":\"1\"}", lua("XIAOMI_Extra"));

        // A register outcome arriving through onCommandResult also sets the token.
        receiver.onCommandResult(app, new MiPushCommandMessage("register", List.of("regid2"), 0));
        assertEquals("regid2", lua("XIAOMI_DeviceToken"));
        // With a nonzero result code neither callback changes the token, and a null argument list
        // on the failed command does not make it fail.
        receiver.onReceiveRegisterResult(app, new MiPushCommandMessage("register", List.of("regid3"), 70000001));
        receiver.onCommandResult(app, new MiPushCommandMessage("register", null, 70000001));
        assertEquals("regid2", lua("XIAOMI_DeviceToken"));
    }

    @Test
    public void umengTokenClickAndDisplay() {
        PushAgent agent = PushAgent.getInstance(app);
        // Umeng values go under YOUMENG_ keys; the token comes from the success callback the app
        // set on the agent.
        agent.getRegisterCallback().onSuccess("umtoken");
        assertEquals("umtoken", lua("YOUMENG_DeviceToken"));

        UMessage msg = new UMessage();
        msg.custom = "clicked";
        msg.builder_id = 2;
        // builder_id is stored as "2", and title, which was never set, reads back null.
        agent.getNotificationClickHandler().dealWithCustomAction(app, msg);
        assertEquals("clicked 2 null", lua("YOUMENG_custom") + " " + lua("YOUMENG_builder_id") + " " + lua("YOUMENG_title"));

        msg.custom = "shown";
        msg.title = "Title";
        // Building the notification also writes custom and title, and the notification it returns
        // carries the title.
        Notification notification = agent.getMessageHandler().getNotification(app, msg);
        assertEquals("shown Title", lua("YOUMENG_custom") + " " + lua("YOUMENG_title"));
        assertEquals("Title", notification.extras.getString(Notification.EXTRA_TITLE));
    }
}
