/*
 * Holds the filter and paging values sent with a notice query. Only page, pageSize and noticeType
 * have setters; keyword, title and content have getters only.
 */
package com.rallevel.knowledge.feature.mine.messagecenter.bean;

public class MessageNoticeQuery {
    // 搜索关键字
    private String keyword;
    // 标题
    private String title;
    //内容
    private String content;
    /**
     * SystemMessageFragment sets 1 here for system notices.
     */
    private int noticeType;
    //当前页码
    private int page;
    //每页条数
    private int pageSize;


    public String getKeyword() {
        return keyword;
    }



    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }



    public int getNoticeType() {
        return noticeType;
    }

    public void setNoticeType(int noticeType) {
        this.noticeType = noticeType;
    }


    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }


}
