// Stand-in for XPopup (not served here): only the members this app calls.
package com.lxj.xpopup.core;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lxj.xpopup.interfaces.OnSrcViewUpdateListener;
import com.lxj.xpopup.interfaces.XPopupImageLoader;
import com.lxj.xpopup.photoview.PhotoView;

import java.util.ArrayList;
import java.util.List;

/**
 * 全屏大图浏览：ViewPager 中每页一张 PhotoView，由 XPopupImageLoader 加载；翻页时回调
 * OnSrcViewUpdateListener，点击图片关闭。
 */
public class ImageViewerPopupView extends BasePopupView {
    protected final List<Object> urls = new ArrayList<>();
    protected XPopupImageLoader imageLoader;
    protected OnSrcViewUpdateListener srcViewUpdateListener;
    /**
     * Only stored in this stub and never drawn from; XPopup's image viewer uses the source view to
     * animate the picture out of it on open and back into it on close, while here the viewer
     * simply appears and disappears.
     */
    protected ImageView srcView;
    protected int position;
    protected ViewPager pager;

    public ImageViewerPopupView(Context context) {
        super(context);
    }

    /**
     * Builds a bare pager of images: unlike the library's viewer, there is no page indicator, no
     * save button and no drag-down-to-close, so getImageFile of the loader is never called here.
     */
    @Override
    protected void initPopupContent() {
        setBackgroundColor(Color.BLACK);
        pager = new ViewPager(getContext());
        addView(pager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        pager.setAdapter(new PhotoPagerAdapter());
        pager.setCurrentItem(position, false);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                position = i;
                if (srcViewUpdateListener != null) {
                    srcViewUpdateListener.onSrcViewUpdate(ImageViewerPopupView.this, i);
                }
            }
        });
    }

    @Override
    public BasePopupView show() {
        if (popupInfo == null) popupInfo = new PopupInfo();
        popupInfo.hasShadowBg = false;
        BasePopupView view = super.show();
        setBackgroundColor(Color.BLACK);
        return view;
    }

    public ImageViewerPopupView setSrcView(ImageView srcView, int position) {
        this.srcView = srcView;
        this.position = position;
        if (pager != null) pager.setCurrentItem(position, false);
        return this;
    }

    public ImageViewerPopupView setImageUrls(List<Object> urls) {
        this.urls.clear();
        if (urls != null) this.urls.addAll(urls);
        if (pager != null && pager.getAdapter() != null) pager.getAdapter().notifyDataSetChanged();
        return this;
    }

    public ImageViewerPopupView setXPopupImageLoader(XPopupImageLoader imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }

    public ImageViewerPopupView setSrcViewUpdateListener(OnSrcViewUpdateListener listener) {
        this.srcViewUpdateListener = listener;
        return this;
    }

    public void updateSrcView(ImageView srcView) {
        this.srcView = srcView;
    }

    public int getCurrentPosition() {
        return position;
    }

    private class PhotoPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int i) {
            PhotoView photoView = new PhotoView(container.getContext());
            if (imageLoader != null) imageLoader.loadImage(i, urls.get(i), photoView);
            photoView.setOnClickListener(v -> dismiss());
            container.addView(photoView);
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int i, Object object) {
            container.removeView((View) object);
        }
    }
}
