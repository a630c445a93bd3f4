package com.rallevel.knowledge.feature.wuproposal;

/**
 * Request of the case topic query. The screen sets the page as current and size, which TopicApi
 * sends as pageNum and pageSize; sortField and sortOrder have no setters, so they are sent as null.
 */
public class CaseTopicQuery {
    //当前页码
    private String pageNum;
    //每页条数
    private String pageSize;
    //排序字段
    private String sortField;
    //排序顺序
    private String sortOrder;

    public String getPageNum() {
        return pageNum;
    }

    public void setCurrent(String current) {
        this.pageNum = current;
    }

    public String getPageSize() {
        return pageSize;
    }

    public void setSize(String size) {
        this.pageSize = size;
    }

    public String getSortField() {
        return sortField;
    }

    public String getSortOrder() {
        return sortOrder;
    }
}
