/*
 * Holds one market report with its name, cover, city, dates, publisher, links and view count.
 * Every field is read through a getter; only the view count has a setter, so it alone can be
 * changed after the object is filled in.
 */
package com.rallevel.knowledge.feature.marketdata.bean;

import android.support.annotation.Keep;

/**
 * 市场报告 item
 */
@Keep
public class ReportItemBean {

    /**
     * Report id, 0 until set.
     */
    private long id;
    // 报告名称
    private String name;
    // 封面
    private String coverUrl;
    // 城市
    private String city;
    // 报告日期
    private String reportDate;
    // 发布机构
    private String partBody;
    // 发布时间
    private long publishDate;
    // 阅读数
    private int viewsCount;
    // PDF文件地址
    private String fileUrl;
    // H5详情地址
    private String h5Url;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getCity() {
        return city;
    }

    public String getReportDate() {
        return reportDate;
    }

    public String getPartBody() {
        return partBody;
    }

    public long getPublishDate() {
        return publishDate;
    }

    public int getViewsCount() {
        return viewsCount;
    }

    /**
     * Lets the shown count change in place, e.g. from 12 to 13, without fetching the item again.
     */
    public void setViewsCount(int viewsCount) {
        this.viewsCount = viewsCount;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public String getH5Url() {
        return h5Url;
    }
}
