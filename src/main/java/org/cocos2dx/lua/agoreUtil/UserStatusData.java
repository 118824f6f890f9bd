package org.cocos2dx.lua.agoreUtil;

import android.view.SurfaceView;

/**
 * One user in the call: the view, the rect it belongs at, and the mute flags as "0"/"1" text.
 * AgoreUtil passes the uid, volume and status too; the map key holds the uid and nothing reads the
 * other two.
 */
public class UserStatusData {
	public SurfaceView mView;
	private String mAudioMuted;
	private String mVideoMuted;
	private VideoInfoData mVideoInfoData;

	public UserStatusData(int uid, SurfaceView view, int volume, int status, String audioMuted, String videoMuted, VideoInfoData videoInfoData) {
		mView = view;
		mAudioMuted = audioMuted;
		mVideoMuted = videoMuted;
		mVideoInfoData = videoInfoData;
	}

	public void setSuerfaceView(SurfaceView view) {
		mView = view;
	}

	public void setVideoInfo(VideoInfoData videoInfoData) {
		mVideoInfoData = videoInfoData;
	}

	public VideoInfoData getVideoInfoData() {
		return mVideoInfoData;
	}

	public String getmAudioMuted() {
		return mAudioMuted;
	}

	public void setmAudioMuted(String audioMuted) {
		mAudioMuted = audioMuted;
	}

	public String getmVideoMuted() {
		return mVideoMuted;
	}

	public void setmVideoMuted(String videoMuted) {
		mVideoMuted = videoMuted;
	}
}
