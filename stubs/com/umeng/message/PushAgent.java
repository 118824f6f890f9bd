// Stand-in for the Umeng push SDK's entry point. There is no Umeng server here: it keeps the
// register callback and the two handlers it is given, so that whoever plays the service can call them.
package com.umeng.message;

import android.content.Context;

public class PushAgent {
    private static PushAgent sInstance;

    private IUmengRegisterCallback mRegisterCallback;
    private UmengNotificationClickHandler mNotificationClickHandler;
    private UmengMessageHandler mMessageHandler;

    public static synchronized PushAgent getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PushAgent();
        }
        return sInstance;
    }

    public void register(IUmengRegisterCallback callback) {
        mRegisterCallback = callback;
    }

    public void setDebugMode(boolean debugMode) {
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        mNotificationClickHandler = handler;
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        mMessageHandler = handler;
    }

    public IUmengRegisterCallback getRegisterCallback() {
        return mRegisterCallback;
    }

    public UmengNotificationClickHandler getNotificationClickHandler() {
        return mNotificationClickHandler;
    }

    public UmengMessageHandler getMessageHandler() {
        return mMessageHandler;
    }
}
