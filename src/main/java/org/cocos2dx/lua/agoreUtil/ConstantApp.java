package org.cocos2dx.lua.agoreUtil;

import io.agora.rtc.Constants;

public class ConstantApp {
	/**
	 * The engine's video profiles, smallest first; joinChannel uses [0].
	 */
	public static final int[] VIDEO_PROFILES = new int[] {
			Constants.VIDEO_PROFILE_120P,
			Constants.VIDEO_PROFILE_180P,
			Constants.VIDEO_PROFILE_240P,
			Constants.VIDEO_PROFILE_360P,
			Constants.VIDEO_PROFILE_480P,
			Constants.VIDEO_PROFILE_720P };
}
