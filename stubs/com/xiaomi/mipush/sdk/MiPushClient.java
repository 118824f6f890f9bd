// Stand-in for the Xiaomi push SDK's client. There is no Xiaomi server to register with; whoever
// plays the service delivers the register result to the receiver.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {

    public static void registerPush(Context context, String appId, String appKey) {
    }
}
