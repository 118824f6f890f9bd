// Stand-in for the Getui push SDK's entry point. It keeps the service class the app registers, so
// whoever plays the Getui service can deliver to it. There is no Getui server to reach, so
// feedback is never sent.
package com.igexin.sdk;

import android.content.Context;

public class PushManager {
    private static final PushManager sInstance = new PushManager();

    private Class<? extends GTIntentService> mIntentService;

    public static PushManager getInstance() {
        return sInstance;
    }

    public void initialize(Context context) {
    }

    public void registerPushIntentService(Context context, Class<? extends GTIntentService> service) {
        mIntentService = service;
    }

    public Class<? extends GTIntentService> getPushIntentService() {
        return mIntentService;
    }

    public boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionid) {
        return false;
    }
}
