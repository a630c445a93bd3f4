// Stand-in for BaseRecyclerViewAdapterHelper 2.x (not served here): only the members this app calls.
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    int getItemType();
}
