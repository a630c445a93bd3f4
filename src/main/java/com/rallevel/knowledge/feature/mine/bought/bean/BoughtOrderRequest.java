/*
 * Mutable query parameters for bought orders: BoughtCoursePage2 sets type and status once, changes
 * the page fields before each request, and passes the object to MineApi.queryBoughtOrders.
 */
package com.rallevel.knowledge.feature.mine.bought.bean;

public class BoughtOrderRequest {
    /**
     * keyword, startDate, endDate, orderNo and remark have getters but no setters in this class,
     * so the code shown never assigns them.
     */
    private String keyword;
    /**
     * The caller sends 1 for a first page, so page numbers here start at 1.
     */
    private int currentPage;
    private int pageSize;
    private String startDate;   // 开始时间
    private String endDate; // 结束时间
    private int status;
    private String orderNo; // 订单号
    private String type;
    private String remark;

    public String getKeyword() {
        return keyword;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getRemark() {
        return remark;
    }
}
