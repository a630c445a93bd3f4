package com.rallevel.knowledge.data.entity.course;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 课程章节
 */
@Keep
public class ChapterInfo implements Serializable {

    //章节ID
    private long id;
    //章节名称
    private String name;
    //时长（毫秒）
    private int duration;
    //是否可试看 1 可试看; the field has another name so that Kotlin's isSupportTest reaches the getter
    @SerializedName("isSupportTest")
    private int supportTest;
    //PDF文件地址
    private String fileUrl;
    //PPT列表
    private List<PPTInfo> pptUrls;
    //本地状态：当前选中的章节
    private boolean selected;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getDuration() {
        return duration;
    }

    /**
     * Kotlin callers read this as the property isSupportTest.
     */
    public int getIsSupportTest() {
        return supportTest;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public List<PPTInfo> getPptUrls() {
        return pptUrls;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
