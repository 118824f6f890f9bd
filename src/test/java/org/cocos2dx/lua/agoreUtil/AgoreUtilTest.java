/*
 * Exercises AgoreUtil's static calls the way the Lua scripts make them, with the app started fresh
 * for each test. Most calls post view work to the UI thread, which in turn queues engine work on
 * the worker, so settle() runs the main looper and then the worker's before anything is checked.
 * The engine records what it was told (channel, preview, canvases, mute flags), and the handler it
 * was created with stands in for events from the far side. AgoreUtil keeps per-uid entries across
 * calls; @After clears them so no mute flag carries into the next test.
 */
package org.cocos2dx.lua.agoreUtil;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import io.agora.rtc.RtcEngine;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lua.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The Lua scripts' video calls, made as Lua makes them, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class AgoreUtilTest {
    /**
     * Rect in the Lua scripts' units as "x,y,w,h"; getRealRect turns it into pixel margins and
     * size.
     */
    private static final String RECT = "640,360,320,180";

    private ActivityController<AppActivity> controller;
    private WorkerThread worker;
    private RtcEngine engine;
    private FrameLayout overlay;

    @Before
    public void startApp() {
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        worker = ((AGApplication) controller.get().getApplication()).getWorkerThread();
        engine = worker.getRtcEngine();
        ViewGroup content = controller.get().findViewById(android.R.id.content);
        // The overlay is the last child of the content view.
        overlay = (FrameLayout) content.getChildAt(content.getChildCount() - 1);
    }

    @After
    public void endApp() {
        // removeAllVideo drops AgoreUtil's per-uid entries and their mute flags, which
        // removeAllViews keeps (see the last test), so every test starts without flags left over.
        AgoreUtil.removeAllVideo("", -1);
        if (controller != null) {
            controller.destroy();
        }
    }

    /** Runs what the UI thread and then the worker thread have been given. */
    private void settle() {
        // The UI thread first, since it queues engine work on the worker that would otherwise not
        // exist yet.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(worker.getLooper()).idle();
    }

    private void join(String channelStr, int luaFunction) {
        // channelStr is "channel,uid;x,y,w,h"; luaFunction is the Lua function later called back,
        // e.g. with the uid of the first remote frame.
        AgoreUtil.joinChannel(channelStr, luaFunction);
        settle();
    }

    private void addRemote(int uid) {
        AgoreUtil.addRemoteVideo(uid + ";" + RECT, -1);
        settle();
    }

    private static int[] rectOf(View view) {
        // The rect is read from the layout's margins and size, the same order getRealRect returns.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
        return new int[] {lp.leftMargin, lp.topMargin, lp.width, lp.height};
    }

    private static List<String> luaCalls() {
        List<String> calls = new ArrayList<>();
        // Bridge calls are logged as "call <function> <arg>" or "release <function>".
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxLuaJavaBridge")) {
            calls.add(item.msg);
        }
        return calls;
    }

    @Test
    public void startAddsOverlayAndEngineAndTeardownEndsWorker() {
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, overlay.getLayoutParams().width);
        assertEquals(0, overlay.getChildCount());
        assertEquals(AgoreUtil.Agore_ID, engine.appId);
        // The engine was created with the app id and with the handler that forwards to
        // MyEngineEventHandler's listeners.
        assertSame(worker.eventHandler().mRtcEventHandler, engine.handler);

        controller.destroy();
        controller = null;
        // Destroy posts exit to the worker, which destroys the engine, clears the reference and
        // quits the thread.
        assertFalse(worker.isAlive());
        assertTrue(engine.destroyed);
        assertNull(worker.getRtcEngine());
    }

    @Test
    public void joinPlacesLocalVideoAndJoinsChannel() {
        join("room,7;" + RECT, 11);

        assertEquals(1, overlay.getChildCount());
        View local = overlay.getChildAt(0);
        assertArrayEquals(AgoreUtil.getRealRect(RECT.split(",")), rectOf(local));
        // Join uses the smallest profile, VIDEO_PROFILES[0].
        assertEquals(ConstantApp.VIDEO_PROFILES[0], engine.videoProfile);
        assertTrue(engine.previewing);
        assertSame(local, engine.localCanvas.view);
        assertEquals("room", engine.channel);
        assertEquals(7, engine.uid);
        // The config names the channel as soon as join is called, so a later leave can find it.
        assertEquals("room", worker.getEngineConfig().mChannel);
    }

    @Test
    public void leaveLeavesJoinedChannelAndReleasesLuaFunction() {
        join("room,7;" + RECT, 11);
        AgoreUtil.leaveChannel("room", -1);
        settle();

        assertNull(engine.channel);
        assertFalse(engine.previewing);
        assertEquals(0, overlay.getChildCount());
        // Leaving releases the join's Lua function exactly once.
        assertEquals(List.of("release 11"), luaCalls());
        engine.handler.onFirstRemoteVideoDecoded(9, 640, 360, 0);
        // After the release a remote frame no longer calls into Lua.
        assertEquals(List.of("release 11"), luaCalls());
    }

    @Test
    public void addRemoteVideoRendersUserAtRect() {
        addRemote(9);

        View remote = overlay.getChildAt(0);
        assertArrayEquals(AgoreUtil.getRealRect(RECT.split(",")), rectOf(remote));
        assertSame(remote, engine.remoteCanvases.get(9).view);
        assertEquals(View.VISIBLE, remote.getVisibility());
    }

    @Test
    public void moveThenResetRestoresStoredRect() {
        addRemote(9);
        View remote = overlay.getChildAt(0);

        // The move takes a new rect but keeps the stored one.
        AgoreUtil.setViewPositionAndSizeByUid("9;100,100,50,50", -1);
        settle();
        assertArrayEquals(AgoreUtil.getRealRect(new String[] {"100", "100", "50", "50"}), rectOf(remote));

        // Reset puts the view back at the rect stored when it was added, not at the last move.
        AgoreUtil.resetVideoRect("9", -1);
        settle();
        assertArrayEquals(AgoreUtil.getRealRect(RECT.split(",")), rectOf(remote));
    }

    @Test
    public void resetAfterAudioMuteOrWithoutViewOrRect() {
        join("room,7;" + RECT, 11);
        addRemote(9);
        View remote = overlay.getChildAt(0);
        AgoreUtil.setViewPositionAndSizeByUid("9;100,100,50,50", -1);
        // The audio-mute event keeps uid 9's stored rect, and for uid 12 it makes an entry with no
        // view or rect, which reset must pass over without failing.
        engine.handler.onUserMuteAudio(9, true);
        engine.handler.onUserMuteAudio(12, true);
        AgoreUtil.resetVideoRect("9", -1);
        AgoreUtil.resetVideoRect("12", -1);
        settle();
        assertArrayEquals(AgoreUtil.getRealRect(RECT.split(",")), rectOf(remote));

        // Once the views are removed, a reset does not add one back.
        AgoreUtil.removeAllViews();
        AgoreUtil.resetVideoRect("9", -1);
        settle();
        assertEquals(0, overlay.getChildCount());
    }

    @Test
    public void hideViewByUidSetsVisibility() {
        addRemote(9);

        // "uid,visibility": the test expects 8 to give View.GONE.
        AgoreUtil.hideViewByUid("9,8", -1);
        settle();
        assertEquals(View.GONE, overlay.getChildAt(0).getVisibility());
    }

    @Test
    public void removeOneThenAll() {
        addRemote(9);
        addRemote(10);
        View ten = engine.remoteCanvases.get(10).view;

        // Removal happens at once, so no settle() is needed.
        AgoreUtil.removeVideoByUid("9", -1);
        assertEquals(1, overlay.getChildCount());
        assertSame(ten, overlay.getChildAt(0));

        AgoreUtil.removeAllVideo("", -1);
        assertEquals(0, overlay.getChildCount());
    }

    @Test
    public void muteCallsReachEngineOnlyOneMeaningMute() {
        join("room,7;" + RECT, 11);
        addRemote(9);

        // Only a flag of "1" mutes; below, "0", "2" and "yes" all unmute.
        AgoreUtil.optRemoteAudioStream("9,1", -1);
        AgoreUtil.optRemoteVideoStream("9,1", -1);
        AgoreUtil.optAllRemoteVideoStream("1", -1);
        AgoreUtil.optLocalAudioStream("7,1", -1);
        AgoreUtil.optLocalVideoStream("7,1", -1);
        settle();
        assertTrue(engine.remoteAudioMuted.get(9));
        assertTrue(engine.remoteVideoMuted.get(9));
        assertTrue(engine.allRemoteVideoMuted);
        assertTrue(engine.localAudioMuted);
        assertTrue(engine.localVideoMuted);

        AgoreUtil.optRemoteAudioStream("9,0", -1);
        AgoreUtil.optRemoteVideoStream("9,2", -1);
        AgoreUtil.optAllRemoteVideoStream("0", -1);
        AgoreUtil.optLocalAudioStream("7,yes", -1);
        AgoreUtil.optLocalVideoStream("7,0", -1);
        settle();
        assertFalse(engine.remoteAudioMuted.get(9));
        assertFalse(engine.remoteVideoMuted.get(9));
        assertFalse(engine.allRemoteVideoMuted);
        assertFalse(engine.localAudioMuted);
        assertFalse(engine.localVideoMuted);
    }

    @Test
    public void muteCallsNeedAnEntryForTheUid() {
        // Without an entry for the uid, made by join or addRemoteVideo, the calls change nothing,
        // even for the local stream.
        AgoreUtil.optRemoteAudioStream("9,1", -1);
        AgoreUtil.optLocalVideoStream("7,1", -1);
        settle();
        assertFalse(engine.remoteAudioMuted.containsKey(9));
        assertFalse(engine.localVideoMuted);
    }

    @Test
    public void emptyFieldsTakeTheirDefaults() {
        // An empty channel becomes "-1" and an empty uid becomes 0.
        join(",;" + RECT, 11);
        assertEquals("-1", engine.channel);
        assertEquals(0, engine.uid);

        addRemote(9);
        // An empty mute flag mutes, and an empty visibility hides with INVISIBLE.
        AgoreUtil.optRemoteAudioStream("9,", -1);
        AgoreUtil.optLocalVideoStream("0,", -1);
        AgoreUtil.optAllRemoteVideoStream("", -1);
        AgoreUtil.hideViewByUid("9,", -1);
        settle();
        assertTrue(engine.remoteAudioMuted.get(9));
        assertTrue(engine.localVideoMuted);
        assertTrue(engine.allRemoteVideoMuted);
        assertEquals(View.INVISIBLE, engine.remoteCanvases.get(9).view.getVisibility());
    }

    @Test
    public void enableAndDisableVideoAndAudio() {
        AgoreUtil.enableVideo("", -1);
        AgoreUtil.disableAudio("", -1);
        // These reach the engine at once, without settle().
        assertTrue(engine.videoEnabled);
        assertFalse(engine.audioEnabled);

        AgoreUtil.disableVideo("", -1);
        AgoreUtil.enableAudio("", -1);
        assertFalse(engine.videoEnabled);
        assertTrue(engine.audioEnabled);
    }

    @Test
    public void firstRemoteFrameTellsJoinLuaFunctionTheUid() {
        join("room,7;" + RECT, 11);
        engine.handler.onFirstRemoteVideoDecoded(9, 640, 360, 0);
        settle();
        // The first remote frame calls the join's Lua function with the remote uid, here "call 11
        // 9".
        assertEquals(List.of("call 11 9"), luaCalls());
    }

    @Test
    public void userOfflineRemovesViewAndEntry() {
        join("room,7;" + RECT, 11);
        addRemote(9);
        // The view and the entry for uid 9 are both dropped, so the mute call below finds nothing
        // to act on.
        engine.handler.onUserOffline(9, 0);
        settle();

        assertEquals(1, overlay.getChildCount());
        assertSame(engine.localCanvas.view, overlay.getChildAt(0));
        AgoreUtil.optRemoteAudioStream("9,1", -1);
        assertFalse(engine.remoteAudioMuted.containsKey(9));
    }

    @Test
    public void remoteCameraOnOffSetsVisibilityUnlessMutedHere() {
        join("room,7;" + RECT, 11);
        addRemote(9);
        View remote = engine.remoteCanvases.get(9).view;

        // The event sets visibility at once: muted gives INVISIBLE, unmuted VISIBLE.
        engine.handler.onUserMuteVideo(9, true);
        assertEquals(View.INVISIBLE, remote.getVisibility());
        engine.handler.onUserMuteVideo(9, false);
        assertEquals(View.VISIBLE, remote.getVisibility());

        engine.handler.onUserMuteVideo(9, true);
        // Once video is muted here, the far side turning its camera back on leaves the view
        // invisible.
        AgoreUtil.optRemoteVideoStream("9,1", -1);
        engine.handler.onUserMuteVideo(9, false);
        assertEquals(View.INVISIBLE, remote.getVisibility());
    }

    @Test
    public void remoteAudioMutedMakesEntryAndTellsEngine() {
        join("room,7;" + RECT, 11);
        // The event makes an entry for uid 12, so a later optRemoteAudioStream for it reaches the
        // engine.
        engine.handler.onUserMuteAudio(12, true);
        assertTrue(engine.remoteAudioMuted.get(12));
        AgoreUtil.optRemoteAudioStream("12,0", -1);
        assertFalse(engine.remoteAudioMuted.get(12));
    }

    @Test
    public void connectionLostLeavesAndTellsForceQuitFunction() {
        // The function bound here, not the join's, is told about a lost connection.
        AgoreUtil.bindAgoraFoeceQuit(21);
        join("room,7;" + RECT, 11);
        // Losing the connection leaves the channel, stops preview, mutes all remote audio, clears
        // the overlay, calls function 21 with 1 and shows a long toast with this text.
        engine.handler.onConnectionLost();
        settle();

        assertNull(engine.channel);
        assertFalse(engine.previewing);
        assertTrue(engine.allRemoteAudioMuted);
        assertEquals(0, overlay.getChildCount());
        assertEquals(List.of("call 21 1"), luaCalls());
        assertEquals("性能或网络瓶颈，当前无法视频！", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    }

    @Test
    @Config(qualifiers = "w1920dp-h1200dp")
    public void realRectOfWorkedExample() {
        // The expected width and height are both 1.5 times the Lua values at this screen size (320
        // to 480, 180 to 270).
        assertArrayEquals(new int[] {720, 465, 480, 270}, AgoreUtil.getRealRect(RECT.split(",")));
    }

    @Test
    public void rejoinLeavesOneViewForTheUid() {
        join("room,7;" + RECT, 11);
        // A second join for the same uid replaces its view rather than adding another.
        join("room,7;" + RECT, 11);
        assertEquals(1, overlay.getChildCount());
        assertSame(engine.localCanvas.view, overlay.getChildAt(0));
    }

    @Test
    public void removeAllViewsKeepsMuteFlagsButRemoveAllVideoDropsThem() {
        join("room,7;" + RECT, 11);
        AgoreUtil.optLocalAudioStream("7,1", -1);
        AgoreUtil.removeAllViews();
        // The engine's flag is cleared directly, so the true that follows can only come from the
        // rejoin reapplying the kept mute flag.
        engine.muteLocalAudioStream(false);
        join("room,7;" + RECT, 11);
        assertTrue(engine.localAudioMuted);

        // After the entries are dropped, the rejoin starts with the local audio unmuted.
        AgoreUtil.removeAllVideo("", -1);
        join("room,7;" + RECT, 11);
        assertFalse(engine.localAudioMuted);
    }
}
