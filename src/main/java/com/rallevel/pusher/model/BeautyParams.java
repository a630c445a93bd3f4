package com.rallevel.pusher.model;

/**
 * 美颜参数，取值 0~100
 */
public class BeautyParams {

    /** 美白 */
    public int beautyWhite = 70;
    /** 磨皮 */
    public int beautyBuffing = 40;
    /** 腮红 */
    public int beautyCheekPink = 15;
    /** 红润 */
    public int beautyRuddy = 40;
    /** 瘦脸 */
    public int beautySlimFace = 40;
    /** 收下巴 */
    public int beautyShortenFace = 50;
    /** 大眼 */
    public int beautyBigEye = 30;
}
