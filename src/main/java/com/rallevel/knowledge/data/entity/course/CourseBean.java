package com.rallevel.knowledge.data.entity.course;

import android.support.annotation.Keep;

import java.io.Serializable;

/**
 * 课程列表 item
 */
@Keep
public class CourseBean implements Serializable {

    //课程ID
    private long id;
    //名称
    private String name;
    //副标题
    private String title;
    //封面图
    private String coverUrl;
    //学习人次
    private long browseCount;
    //章节数
    private int chapterCount;
    //内容类型 0 音频 1 视频 2 PDF
    private int contentType;
    //收费类型 0 免费 1 收费
    private int payType;
    //零售价（分），may be null
    private Double amount;
    //批发价（分），null when there is no discount
    private Double purchaseAmount;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public long getBrowseCount() {
        return browseCount;
    }

    public int getChapterCount() {
        return chapterCount;
    }

    public int getContentType() {
        return contentType;
    }

    public int getPayType() {
        return payType;
    }

    public Double getAmount() {
        return amount;
    }

    public Double getPurchaseAmount() {
        return purchaseAmount;
    }
}
