/*
 * One answer option: id, text and the correct flag are read-only, while the selected flag is local
 * state changed through setSelect.
 */
package com.rallevel.knowledge.feature.practiceevday.type;

import android.support.annotation.Keep;

/**
 * 题目选项
 */
@Keep
public class ExerciseOptionBean {
    // 选项ID
    private int id;
    // 选项内容
    private String name;
    // 是否正确答案 1 正确 0 错误
    private int isCorrent;
    // 本地状态：是否已选中
    private boolean select;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getIsCorrent() {
        return isCorrent;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
