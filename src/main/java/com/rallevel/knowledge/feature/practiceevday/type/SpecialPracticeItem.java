/*
 * A practice category with an id and a display name, both read-only.
 */
package com.rallevel.knowledge.feature.practiceevday.type;

import android.support.annotation.Keep;

/**
 * 专项练习分类 item
 */
@Keep
public class SpecialPracticeItem {
    // 分类ID，作为 special_cate_id 传给答题页
    private int id;
    // 分类名称
    private String content;

    public int getId() {
        return id;
    }

    public String getContent() {
        return content;
    }
}
