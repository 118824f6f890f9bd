package org.cocos2dx.lua.agoreUtil;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.view.SurfaceView;

import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

import java.util.concurrent.CountDownLatch;

/**
 * The thread that holds the engine. It creates the engine on its own looper and is ready only
 * then; engine work asked for from other threads is posted to that looper and runs in order.
 */
public class WorkerThread extends HandlerThread {
	private final Context mContext;
	private final EngineConfig mEngineConfig = new EngineConfig();
	private final MyEngineEventHandler mEngineEventHandler;
	private final CountDownLatch mReady = new CountDownLatch(1);
	private Handler mWorkerHandler;
	private RtcEngine mRtcEngine;

	public WorkerThread(Context context) {
		super("WorkerThread");
		mContext = context;
		mEngineEventHandler = new MyEngineEventHandler();
	}

	@Override
	protected void onLooperPrepared() {
		mWorkerHandler = new Handler(getLooper());
		mRtcEngine = RtcEngine.create(mContext, AgoreUtil.Agore_ID, mEngineEventHandler.mRtcEventHandler);
		mReady.countDown();
	}

	public void waitForReady() {
		try {
			mReady.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public final void configEngine(final int vProfile, final String encryptionKey, final String encryptionMode) {
		mWorkerHandler.post(new Runnable() {
			@Override
			public void run() {
				mRtcEngine.setVideoProfile(vProfile, false);
				if (!TextUtils.isEmpty(encryptionKey)) {
					mRtcEngine.setEncryptionSecret(encryptionKey);
					mRtcEngine.setEncryptionMode(encryptionMode);
				}
			}
		});
	}

	/**
	 * start sets the local canvas, then starts the preview; otherwise the preview stops.
	 */
	public final void preview(final boolean start, final SurfaceView view, final int uid) {
		mWorkerHandler.post(new Runnable() {
			@Override
			public void run() {
				if (start) {
					mRtcEngine.setupLocalVideo(new VideoCanvas(view, VideoCanvas.RENDER_MODE_HIDDEN, uid));
					mRtcEngine.startPreview();
				} else {
					mRtcEngine.stopPreview();
				}
			}
		});
	}

	/**
	 * The channel and uid are kept in the config at once, so leaveChannel(config().mChannel) names
	 * the joined channel even before the engine has done the join.
	 */
	public final void joinChannel(final String channel, final int uid) {
		mEngineConfig.mChannel = channel;
		mEngineConfig.mUid = uid;
		mWorkerHandler.post(new Runnable() {
			@Override
			public void run() {
				mRtcEngine.joinChannel(null, channel, "", uid);
			}
		});
	}

	public final void leaveChannel(String channel) {
		mEngineConfig.reset();
		mWorkerHandler.post(new Runnable() {
			@Override
			public void run() {
				mRtcEngine.leaveChannel();
			}
		});
	}

	/**
	 * Ends the loop once the work already posted is done, and releases the engine.
	 */
	public final void exit() {
		mWorkerHandler.post(new Runnable() {
			@Override
			public void run() {
				RtcEngine.destroy();
				mRtcEngine = null;
				quit();
			}
		});
	}

	public RtcEngine getRtcEngine() {
		return mRtcEngine;
	}

	public EngineConfig getEngineConfig() {
		return mEngineConfig;
	}

	public MyEngineEventHandler eventHandler() {
		return mEngineEventHandler;
	}
}
