// Stand-in for the Aliyun player SDK's ErrorCode (native player, not available here): a plain stand-in with the errors this stand-in can raise.
package com.aliyun.player.bean;

public enum ErrorCode {
    ERROR_DATASOURCE_EMPTY(0x20010001),
    ERROR_INVALID_SOURCE(0x20010002),
    ERROR_INVALID_TRACK(0x20010003);

    private final int value;

    ErrorCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
