// Stand-in for the Getui push SDK's unbind alias result, sent with action 10011.
package com.igexin.sdk.message;

public class UnBindAliasCmdMessage extends SnCodeCmdMessage {

    public UnBindAliasCmdMessage(String sn, String code) {
        super(10011, sn, code);
    }
}
