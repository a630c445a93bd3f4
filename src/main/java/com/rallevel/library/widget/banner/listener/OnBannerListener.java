package com.rallevel.library.widget.banner.listener;

/**
 * 轮播图点击，position 为图片在 setImages 列表中的下标
 */
public interface OnBannerListener {
    void onBannerClick(int position);
}
