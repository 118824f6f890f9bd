package org.cocos2dx.lua;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds what the push services deliver, as text by key, for the game's Lua scripts to read. Values
 * live for the process; nothing is persisted.
 */
public class PushDataManager {
	private static final PushDataManager mInstance = new PushDataManager();

	private final Map<String, String> mMapData = new HashMap<String, String>();

	public static PushDataManager getInstance() {
		return mInstance;
	}

	/**
	 * Stores value under key. With replace false, a value already stored under the key stays.
	 */
	public synchronized void setMapData(String key, String value, boolean replace) {
		if (replace || !mMapData.containsKey(key)) {
			mMapData.put(key, value);
		}
	}

	/**
	 * Lua calls Java only through static methods, so it reads a value back here. A key never
	 * stored gives null.
	 */
	public static String getMapData(String key) {
		synchronized (mInstance) {
			return mInstance.mMapData.get(key);
		}
	}
}
