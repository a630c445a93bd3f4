// Stand-in for the Aliyun player SDK's ErrorInfo (native player, not available here): a plain stand-in, code, message and extra.
package com.aliyun.player.bean;

public class ErrorInfo {

    private ErrorCode code;
    private String msg;
    private String extra;

    public ErrorInfo(ErrorCode code, String msg, String extra) {
        this.code = code;
        this.msg = msg;
        this.extra = extra;
    }

    public ErrorCode getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getExtra() {
        return extra;
    }
}
