package org.cocos2dx.lua.agoreUtil;

/**
 * What MyEngineEventHandler forwards from the engine. onExtraCallback carries the events that have
 * no callback of their own: 6 a user's video muted or not (uid, muted), 7 a user's audio muted or
 * not (uid, muted), 20 the connection lost.
 */
public interface AGEventHandler {
	void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed);

	void onJoinChannelSuccess(String channel, int uid, int elapsed);

	void onUserOffline(int uid, int reason);

	void onExtraCallback(int type, Object... data);
}
