// Stand-in for the Huawei push SDK's entry point. There is no Huawei server to ask, so a token
// request reaches nobody; whoever plays the service delivers the token to the receiver.
package com.huawei.android.pushagent.api;

import android.content.Context;

public class PushManager {

    public static void requestToken(Context context) {
    }
}
