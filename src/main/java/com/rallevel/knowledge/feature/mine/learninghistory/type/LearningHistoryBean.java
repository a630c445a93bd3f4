/*
 * Holds one learning-history record: the course and chapter it refers to, display texts, a cover
 * URL, an update time, a content type, the chapter's duration and the saved progress. It is a
 * plain Serializable holder with a getter and a setter for each field and no logic;
 * LearningHistoryActivity reads its course chapter id to delete the record.
 */
package com.rallevel.knowledge.feature.mine.learninghistory.type;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public class LearningHistoryBean implements Serializable {

    private String coverUrl;
    /**
     * Sent to the delete-history request in LearningHistoryActivity.onDelete.
     */
    private long courseChapterId;
    private String name;
    private String courseChapterName;
    private String courseChapterSummary;
    private long updatedDate;
    private String title;
    /**
     * Stored as the raw int the data carries; no code here maps it to a meaning.
     */
    private int courseChapterContentType;
    /**
     * The units of this field and courseHistoryDuration are not set by this class; both are plain
     * longs that default to 0.
     */
    private long courseChapterDuration;
    private long courseId;
    private long courseHistoryDuration;//历史进度


    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public long getCourseChapterId() {
        return courseChapterId;
    }

    public void setCourseChapterId(long courseChapterId) {
        this.courseChapterId = courseChapterId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCourseChapterName() {
        return courseChapterName;
    }

    public void setCourseChapterName(String courseChapterName) {
        this.courseChapterName = courseChapterName;
    }

    public String getCourseChapterSummary() {
        return courseChapterSummary;
    }

    public void setCourseChapterSummary(String courseChapterSummary) {
        this.courseChapterSummary = courseChapterSummary;
    }

    public long getUpdatedDate() {
        return updatedDate;
    }

    public void setUpdatedDate(long updatedDate) {
        this.updatedDate = updatedDate;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getCourseChapterDuration() {
        return courseChapterDuration;
    }

    public void setCourseChapterDuration(long courseChapterDuration) {
        this.courseChapterDuration = courseChapterDuration;
    }

    public long getCourseId() {
        return courseId;
    }

    public void setCourseId(long courseId) {
        this.courseId = courseId;
    }

    public int getCourseChapterContentType() {
        return courseChapterContentType;
    }

    public void setCourseChapterContentType(int courseChapterContentType) {
        this.courseChapterContentType = courseChapterContentType;
    }

    public long getCourseHistoryDuration() {
        return courseHistoryDuration;
    }

    public void setCourseHistoryDuration(long courseHistoryDuration) {
        this.courseHistoryDuration = courseHistoryDuration;
    }
}
