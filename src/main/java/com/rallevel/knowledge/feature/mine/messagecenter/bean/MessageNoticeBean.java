package com.rallevel.knowledge.feature.mine.messagecenter.bean;

import android.support.annotation.Keep;

import java.io.Serializable;

/**
 * 消息通知 item; Serializable, the detail screen receives it as "message_info".
 */
@Keep
public class MessageNoticeBean implements Serializable {
    private long id;
    // 1 系统消息，其他 互动消息
    private int type;
    private String title;
    // 互动消息的 JSON 内容（title_1 回复，title_2 视频名称）
    private String data;
    private long createdDate;
    // 阅读时间，null 表示未读
    private Long readTime;
    // 跳转模块（exam_detail、video_case_detail）
    private String module;
    // 跳转参数（Param 的 JSON）
    private String param;

    public long getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getData() {
        return data;
    }

    public long getCreatedDate() {
        return createdDate;
    }

    public Long getReadTime() {
        return readTime;
    }

    public void setReadTime(Long readTime) {
        this.readTime = readTime;
    }

    public String getModule() {
        return module;
    }

    public String getParam() {
        return param;
    }
}
