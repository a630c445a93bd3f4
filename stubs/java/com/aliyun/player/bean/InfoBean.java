// Stand-in for the Aliyun player SDK's InfoBean (native player, not available here): a plain stand-in, an info code with its value.
package com.aliyun.player.bean;

public class InfoBean {

    private InfoCode code = InfoCode.Unknown;
    private long extraValue;
    private String extraMsg;

    public InfoBean(InfoCode code, long extraValue, String extraMsg) {
        this.code = code;
        this.extraValue = extraValue;
        this.extraMsg = extraMsg;
    }

    public InfoCode getCode() {
        return code;
    }

    public long getExtraValue() {
        return extraValue;
    }

    public String getExtraMsg() {
        return extraMsg;
    }
}
