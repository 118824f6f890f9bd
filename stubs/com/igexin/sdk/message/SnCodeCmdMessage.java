// Stand-in for what the Getui push SDK's tag and alias results share: the serial number and code.
package com.igexin.sdk.message;

abstract class SnCodeCmdMessage extends GTCmdMessage {
    private final String sn;
    private final String code;

    SnCodeCmdMessage(int action, String sn, String code) {
        super(action);
        this.sn = sn;
        this.code = code;
    }

    public String getSn() {
        return sn;
    }

    public String getCode() {
        return code;
    }
}
