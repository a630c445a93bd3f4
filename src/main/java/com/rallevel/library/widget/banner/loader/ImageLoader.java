/*
 * Subclasses supply displayImage to load a source into a page view. createImageView returns a
 * center-cropped ImageView by default and can be overridden to give another view.
 */
package com.rallevel.library.widget.banner.loader;

import android.content.Context;
import android.widget.ImageView;

/**
 * 轮播图的图片加载：createImageView 创建每页的 ImageView，displayImage 把 path 加载进去
 */
public abstract class ImageLoader {

    public abstract void displayImage(Context context, Object path, ImageView imageView);

    public ImageView createImageView(Context context) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }
}
