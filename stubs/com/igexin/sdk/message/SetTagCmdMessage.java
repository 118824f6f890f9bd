// Stand-in for the Getui push SDK's set tag result, sent with action 10009.
package com.igexin.sdk.message;

public class SetTagCmdMessage extends SnCodeCmdMessage {

    public SetTagCmdMessage(String sn, String code) {
        super(10009, sn, code);
    }
}
