/*
 * Holds one purchased item for the bought list. Most fields are read-only; id and targetType also
 * have setters, so a caller can change them after the bean is filled.
 */
package com.rallevel.knowledge.feature.mine.bought.bean;

import android.support.annotation.Keep;

import java.io.Serializable;

/**
 * 已购订单 item; Serializable, the order detail screen receives it as "live_order_info".
 */
@Keep
public class BoughtOrderBean implements Serializable {
    // 购买内容ID（课程、直播）
    private long id;
    /**
     * Title, remark and cover URL have no defaults and stay null unless set.
     */
    private String title;
    private String remark;
    private String coverUrl;
    // 支付时间（毫秒），as text
    private String payDate;
    // 预留手机号
    private String mobile;
    // 订单类型
    private String targetType;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public String getRemark() {
        return remark;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getPayDate() {
        return payDate;
    }

    public String getMobile() {
        return mobile;
    }

    public String getTargetType() {
        return targetType;
    }

    public void setTargetType(String targetType) {
        this.targetType = targetType;
    }
}
