package com.rallevel.knowledge.feature.marketdata.bean;

/**
 * Request of the report topic query. sortField and sortOrder have no setters, so they are sent as null.
 */
public class ReportRequestEntity {
    //每页条数
    private int pageSize;
    //当前页码
    private int pageNum;
    //排序字段
    private String sortField;
    //排序顺序
    private String sortOrder;
    // 报告类型
    private int type;
    // 查询时间
    private String startDate;

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public String getSortField() {
        return sortField;
    }

    public String getSortOrder() {
        return sortOrder;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }
}
