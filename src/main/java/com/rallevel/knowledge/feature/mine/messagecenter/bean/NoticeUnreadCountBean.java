/*
 * Carries unread notice counts: an overall total plus separate system and interact counts. @Keep
 * stops shrinking tools from removing or renaming it, so its fields keep their names.
 */
package com.rallevel.knowledge.feature.mine.messagecenter.bean;

import android.support.annotation.Keep;

@Keep
public class NoticeUnreadCountBean {
    private int total;
    private int system;
    private int interact;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getSystem() {
        return system;
    }

    public void setSystem(int system) {
        this.system = system;
    }

    public int getInteract() {
        return interact;
    }

    public void setInteract(int interact) {
        this.interact = interact;
    }
}
