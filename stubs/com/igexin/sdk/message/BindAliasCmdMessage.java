// Stand-in for the Getui push SDK's bind alias result, sent with action 10010.
package com.igexin.sdk.message;

public class BindAliasCmdMessage extends SnCodeCmdMessage {

    public BindAliasCmdMessage(String sn, String code) {
        super(10010, sn, code);
    }
}
