package com.rallevel.player.constants;

/**
 * 播放参数
 */
public class PlayParameter {

    /**
     * 播放方式: vidauth / vidsts / localSource
     */
    public static String PLAY_PARAM_TYPE = "vidauth";

    /**
     * 播放地址 (localSource)
     */
    public static String PLAY_PARAM_URL = "";

    /**
     * vid 所在的区域
     */
    public static String PLAY_PARAM_REGION = "cn-shanghai";
}
