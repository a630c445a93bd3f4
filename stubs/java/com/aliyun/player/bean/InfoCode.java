// Stand-in for the Aliyun player SDK's InfoCode (native player, not available here): a plain stand-in with the info events this stand-in sends.
package com.aliyun.player.bean;

public enum InfoCode {
    Unknown(-1),
    LoopingStart(0),
    BufferedPosition(1),
    CurrentPosition(2),
    AutoPlayStart(3);

    private final int value;

    InfoCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
