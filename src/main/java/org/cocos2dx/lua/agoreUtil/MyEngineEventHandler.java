package org.cocos2dx.lua.agoreUtil;

import io.agora.rtc.IRtcEngineEventHandler;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Holds the handler the engine is created with and forwards its events to every registered
 * AGEventHandler. The engine calls it from its own thread while handlers come and go on the UI
 * thread, hence the copy-on-write set.
 */
public class MyEngineEventHandler {
	private final Set<AGEventHandler> mEventHandlers = new CopyOnWriteArraySet<AGEventHandler>();

	public void addEventHandler(AGEventHandler handler) {
		mEventHandlers.add(handler);
	}

	public void removeEventHandler(AGEventHandler handler) {
		mEventHandlers.remove(handler);
	}

	private void extraCallback(int type, Object... data) {
		for (AGEventHandler handler : mEventHandlers) {
			handler.onExtraCallback(type, data);
		}
	}

	final IRtcEngineEventHandler mRtcEventHandler = new IRtcEngineEventHandler() {
		@Override
		public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
			for (AGEventHandler handler : mEventHandlers) {
				handler.onFirstRemoteVideoDecoded(uid, width, height, elapsed);
			}
		}

		@Override
		public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
			for (AGEventHandler handler : mEventHandlers) {
				handler.onJoinChannelSuccess(channel, uid, elapsed);
			}
		}

		@Override
		public void onUserOffline(int uid, int reason) {
			for (AGEventHandler handler : mEventHandlers) {
				handler.onUserOffline(uid, reason);
			}
		}

		@Override
		public void onUserMuteVideo(int uid, boolean muted) {
			extraCallback(6, uid, muted);
		}

		@Override
		public void onUserMuteAudio(int uid, boolean muted) {
			extraCallback(7, uid, muted);
		}

		@Override
		public void onConnectionLost() {
			extraCallback(20);
		}
	};
}
