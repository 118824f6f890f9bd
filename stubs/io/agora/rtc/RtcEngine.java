// Stand-in for the Agora video engine. It sends and renders no media and reaches no server: it
// keeps what it is told in public fields, where a run can read it back. It answers nothing by
// itself; the other side's events are played through the handler it was created with.
package io.agora.rtc;

import android.content.Context;
import android.view.SurfaceView;

import io.agora.rtc.video.VideoCanvas;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds one engine between create and destroy; its methods only overwrite its public fields.
 */
public class RtcEngine {
    private static RtcEngine sInstance;

    public final String appId;
    public final IRtcEngineEventHandler handler;
    public boolean destroyed;
    public int videoProfile = -1;
    public String encryptionSecret;
    public String encryptionMode;
    public boolean videoEnabled;
    public boolean audioEnabled = true;
    public VideoCanvas localCanvas;
    public boolean previewing;
    public String channel;
    public int uid;
    public boolean localAudioMuted;
    public boolean localVideoMuted;
    public boolean allRemoteAudioMuted;
    public boolean allRemoteVideoMuted;
    public final Map<Integer, VideoCanvas> remoteCanvases = new HashMap<>();
    public final Map<Integer, Boolean> remoteAudioMuted = new HashMap<>();
    public final Map<Integer, Boolean> remoteVideoMuted = new HashMap<>();

    private RtcEngine(String appId, IRtcEngineEventHandler handler) {
        this.appId = appId;
        this.handler = handler;
    }

    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        if (sInstance == null) {
            sInstance = new RtcEngine(appId, handler);
        }
        return sInstance;
    }

    public static synchronized void destroy() {
        if (sInstance != null) {
            sInstance.destroyed = true;
            sInstance = null;
        }
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    /**
     * swapWidthAndHeight is ignored here, while Agora swaps the profile's width and height when it
     * is true.
     */
    public void setVideoProfile(int profile, boolean swapWidthAndHeight) {
        videoProfile = profile;
    }

    public void setEncryptionSecret(String secret) {
        encryptionSecret = secret;
    }

    public void setEncryptionMode(String mode) {
        encryptionMode = mode;
    }

    public void enableVideo() {
        videoEnabled = true;
    }

    public void disableVideo() {
        videoEnabled = false;
    }

    public void enableAudio() {
        audioEnabled = true;
    }

    public void disableAudio() {
        audioEnabled = false;
    }

    public void setupLocalVideo(VideoCanvas canvas) {
        localCanvas = canvas;
    }

    public void startPreview() {
        previewing = true;
    }

    public void stopPreview() {
        previewing = false;
    }

    /**
     * The token and optionalInfo are ignored, and uid keeps optionalUid even when it is 0, where
     * Agora would assign a uid and report it through onJoinChannelSuccess.
     */
    public void joinChannel(String token, String channelName, String optionalInfo, int optionalUid) {
        channel = channelName;
        uid = optionalUid;
    }

    public void leaveChannel() {
        channel = null;
        remoteCanvases.clear();
    }

    public void setupRemoteVideo(VideoCanvas canvas) {
        remoteCanvases.put(canvas.uid, canvas);
    }

    public void muteLocalAudioStream(boolean muted) {
        localAudioMuted = muted;
    }

    public void muteLocalVideoStream(boolean muted) {
        localVideoMuted = muted;
    }

    public void muteRemoteAudioStream(int uid, boolean muted) {
        remoteAudioMuted.put(uid, muted);
    }

    public void muteRemoteVideoStream(int uid, boolean muted) {
        remoteVideoMuted.put(uid, muted);
    }

    public void muteAllRemoteAudioStreams(boolean muted) {
        allRemoteAudioMuted = muted;
    }

    public void muteAllRemoteVideoStreams(boolean muted) {
        allRemoteVideoMuted = muted;
    }
}
