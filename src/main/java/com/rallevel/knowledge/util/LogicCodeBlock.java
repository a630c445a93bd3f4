/*
 * An app-wide singleton that holds one pending callback. setCallback registers it, and the next
 * dispatchResult passes it an int and then clears it, so each callback runs at most once.
 * LogicState lists numbered states, each carrying its int in value.
 */
package com.rallevel.knowledge.util;

public class LogicCodeBlock {
    private LogicCallback callback;

    //当前等待的登录后的逻辑
    public enum LogicState {
        None(0),
        WATCH_LIVE(1),//观看直播
        H5_LOGIN(2),//H5进入登录页面
        ANSWER(3),//答题
        COURSE_DETAILS(4),//课程详情
        MESSAGECENTER(5),//消息中心
        USERSETTING(6),//系统设置
        ACCOUNTINFO(7),//账户信息
        COLLECTLIST(8),//我的收藏
        BOUGHTLIST(9),//已购
        LEARNINGHISTORY(10),//学习记录
        ENTERPRISE_USER_AUTH(11),//企业用户信息认证
        HELPFEEDBACK(12),//帮助与反馈
        GROUP_PURCHASE_CONTACT(13),//联系我们
        CASE_COLLECT(14),//案例加入收藏
        CASE_DETAILS(15),//案例详情
        MYEXAM_MAIN(16),//我的考试首页
        LEARN_PLAN_DETAILS(17),//学习计划详情
        ;

        public int value;

        LogicState(int value) {
            this.value = value;
        }
    }

    public interface LogicCallback {
        void onResult(int finishState);
    }

    private static class SingletonHolder {
        /**
         * Initializing the holder class makes creation lazy and thread-safe without locking.
         */
        static LogicCodeBlock INSTANCE = new LogicCodeBlock();
    }

    public static LogicCodeBlock getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * A new callback replaces any earlier one, and the earlier one then never fires.
     */
    public void setCallback(LogicCallback callback) {
        if (this.callback != null) {
            this.callback = null;
        }
        this.callback = callback;
    }

    public void dispatchResult(int finishState) {
        if (callback != null) {
            callback.onResult(finishState);
            // Clearing it here makes a repeat dispatch do nothing until a new callback is set.
            callback = null;
        }
    }
}
