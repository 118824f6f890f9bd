package org.cocos2dx.lua;

import android.os.Bundle;

import com.getui.unit.GeTuiIntentService;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lua.agoreUtil.AGApplication;
import org.cocos2dx.lua.agoreUtil.AgoreUtil;

/**
 * The game's activity: it creates the video overlay for the Lua scripts and starts the push
 * services whose receivers the app holds.
 */
public class AppActivity extends Cocos2dxActivity {
	// Keys that Agora and Xiaomi issue to the app; they are not known here and stay empty.
	static final String AGORA_APP_ID = "";
	static final String XIAOMI_APP_ID = "";
	static final String XIAOMI_APP_KEY = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AgoreUtil.getAgoreInstence();
		AgoreUtil.createInstance(this, AGORA_APP_ID, 1280, 720);

		com.igexin.sdk.PushManager.getInstance().initialize(this);
		com.igexin.sdk.PushManager.getInstance().registerPushIntentService(this, GeTuiIntentService.class);
		MiPushClient.registerPush(this, XIAOMI_APP_ID, XIAOMI_APP_KEY);
		com.huawei.android.pushagent.api.PushManager.requestToken(this);
	}

	@Override
	protected void onDestroy() {
		((AGApplication) getApplication()).deInitWorkerThread();
		super.onDestroy();
	}
}
