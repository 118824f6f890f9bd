package org.cocos2dx.lua.agoreUtil;

public class EngineConfig {
	public int mUid;
	public String mChannel;

	/**
	 * Forgets the channel once it is left; the uid stays.
	 */
	public void reset() {
		mChannel = null;
	}
}
