/*
 * Hosts the purchased-content screen: a ViewPager with three pages (course, live, video) and a row
 * of three tab buttons above it. initData inflates the three page layouts, wraps each in its page
 * controller, and sends both swipes and throttled tab taps into updateTabs, which highlights the
 * chosen tab and asks that page to load. currentTab is the shared state: onPageSelected is its
 * only writer, the tab handlers read it to skip re-selecting the shown page, and updateTabs gets
 * it to choose styling. The course and live pages fetch data only on their first lazyLoad call.
 */
package com.rallevel.knowledge.feature.mine.bought;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.jakewharton.rxbinding2.view.RxView;
import com.rallevel.knowledge.R;
import com.rallevel.knowledge.adapter.CommonViewPagerAdapter;
import com.rallevel.knowledge.base.WUBaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * =============================================
 * "已购买"页面，包含了"课程，直播，视频"3个子页面
 * <p>
 * ==============================================
 */

public class BoughtActivity extends WUBaseActivity {

    //导航按钮
    @BindView(R.id.bought_viewpager)
    ViewPager boughtViewPager;
    @BindView(R.id.course_text)
    TextView courseTextTv;
    @BindView(R.id.course_text_redline)
    View courseRedline;
    @BindView(R.id.live_text)
    TextView liveTextTv;
    @BindView(R.id.live_text_redline)
    View liveRedline;
    @BindView(R.id.live_root_layout)
    RelativeLayout livebuttLayout;
    @BindView(R.id.course_rooot_layout)
    RelativeLayout courebuttLayout;
    @BindView(R.id.video_text)
    TextView videoTv;
    @BindView(R.id.video_rooot_layout)
    RelativeLayout videobuttLayout;
    @BindView(R.id.video_text_redline)
    View videoRedLine;

    //开始加载Tab的时候是"Course"
    private final int TAB_COURSE = 0;
    private final int TAB_LIVE = 1;
    private final int TAB_VIDEO = 2;
    /**
     * Mirrors the ViewPager's selected position; it starts at 0 and changes only in
     * onPageSelected, so the tab handlers and updateTabs see whatever that callback last stored.
     */
    private int currentTab = TAB_COURSE;


    private CommonViewPagerAdapter pagerAdapter;
    private List<View> pageViews;

    // Course 子页面
    private View courseView;

    // 直播子页面
    private View liveView;

    // 视频子页面
    private View videoView;
    //实例化了3个子页面
    private BoughtCoursePage coursePage;
    private BoughtLivePage livePage;
    private BoughtCoursePage2 videoPage;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The bundle is not read; all page setup is done in initViews3.
     */
    @Override
    protected void initData(Bundle bundles) {
        // 已购买页面初始化
        initViews3();
    }

    @Override
    public void initViews() {
        PackageManager pm = getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(getPackageName(), 0);
            int versionCode = info.versionCode;  //版本号
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化三个子页面
     */
    private void initViews3() {

        //1，初始化3个子页面
        courseView = LayoutInflater.from(this).inflate(R.layout.bought_courseview_layout, null);
        liveView = LayoutInflater.from(this).inflate(R.layout.bought_liveview_layout, null);
        videoView = LayoutInflater.from(this).inflate(R.layout.bought_video_layout, null);

        //2，子页面放到集合当中
        pageViews = new ArrayList<>();
        // Insertion order fixes each page's index: course 0, live 1, video 2, matching the TAB_
        // constants used by the tab handlers and updateTabs.
        pageViews.add(courseView);
        pageViews.add(liveView);
        pageViews.add(videoView);

        //3，生成PagerViewAdapter（页面数据提供者，页面生成的适配器类）
        pagerAdapter = new CommonViewPagerAdapter(pageViews);

        //4，实例化3个子页面
        coursePage = new BoughtCoursePage(BoughtActivity.this, courseView);
        // Each page controller binds its widgets and listeners in its constructor, but requests no
        // data until updateTabs calls its load method.
        livePage = new BoughtLivePage(BoughtActivity.this, liveView);
        videoPage = new BoughtCoursePage2(BoughtActivity.this, videoView);

        //5，设置ViewPager，并同时加入监听器（3个Pager，3个页面，都响应在导航要显示的“课程、直播、视频”）
        boughtViewPager.setCurrentItem(TAB_COURSE);
        boughtViewPager.setAdapter(pagerAdapter);
        // Asks the ViewPager to keep one neighbouring page on each side of the current one
        // instantiated.
        boughtViewPager.setOffscreenPageLimit(1);//设置了预加载页面数
        boughtViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Fires repeatedly during a swipe and passes currentTab as last stored by
            // onPageSelected, so the same tab is restyled and its load method called many times;
            // the firstLoad flag in the course and live pages keeps this from re-fetching.
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // 当前页面的标题需要修改
                // 当选中导航按钮的时候去加载对应的子页面的内容。
                updateTabs(currentTab);
            }

            @Override
            public void onPageSelected(int position) {
                // Stored before updateTabs so styling and loading follow the page the user landed
                // on.
                currentTab = position;
// 当前页面的标题需要修改
// 当选中导航按钮的时候去加载对应的子页面的内容。
                updateTabs(currentTab);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        //6，导航按钮跳转监听器
        //已购买--直播页面
        RxView.clicks(livebuttLayout)
                .throttleFirst(1L, TimeUnit.SECONDS)
                .subscribe(o -> showLiveTab(o));
        //已购买--课程页面

        RxView.clicks(courebuttLayout)
                .throttleFirst(1L, TimeUnit.SECONDS)
                .subscribe(o -> showCourseTab(o));
        //已购买--视频页面

        RxView.clicks(videobuttLayout)
                .throttleFirst(1L, TimeUnit.SECONDS)
                .subscribe(o -> showVideoTab(o));


    }

    //直播页面
    private void showLiveTab(Object event) throws Exception {
        // Returns early when live is already the current tab; otherwise the pager is moved and
        // updateTabs restyles using currentTab as onPageSelected last left it.
        if (currentTab == TAB_LIVE) return;
        boughtViewPager.setCurrentItem(TAB_LIVE);
        updateTabs(currentTab);
    }

    //课程页面
    private void showCourseTab(Object event) throws Exception {
        if (currentTab == TAB_COURSE) return;
        boughtViewPager.setCurrentItem(TAB_COURSE);
        updateTabs(currentTab);
    }

    //视频页面
    private void showVideoTab(Object event) throws Exception {
        if (currentTab == TAB_VIDEO) return;
        boughtViewPager.setCurrentItem(TAB_VIDEO);
        updateTabs(currentTab);
    }

    //当显示不同子页面是改变字体颜色等
    private void updateTabs(int currentTab) {
        // The parameter shadows the field and callers pass the field. 0 selects course, 1 selects
        // live, and any other value, including out-of-range ones such as 5 or -1, falls into the
        // video branch.
        if (currentTab == TAB_COURSE) {
            //课程
            courseTextTv.setTextColor(getResources().getColor(R.color.tab_txt_sel_color));
            courseRedline.setVisibility(View.VISIBLE);
            //直播
            liveTextTv.setTextColor(getResources().getColor(R.color.fourth_txt_black_color));
            liveRedline.setVisibility(View.GONE);

            //视频
            videoTv.setTextColor(getResources().getColor(R.color.fourth_txt_black_color));
            videoRedLine.setVisibility(View.GONE);

            // Course and live pages load through lazyLoad, which fetches only on its first call.
            coursePage.lazyLoad();

        } else if (currentTab == TAB_LIVE) {
            //课程
            courseTextTv.setTextColor(getResources().getColor(R.color.fourth_txt_black_color));
            courseRedline.setVisibility(View.GONE);
            //直播
            liveTextTv.setTextColor(getResources().getColor(R.color.tab_txt_sel_color));
            liveRedline.setVisibility(View.VISIBLE);
            livePage.lazyLoad();
            //视频
            videoTv.setTextColor(getResources().getColor(R.color.fourth_txt_black_color));
            videoRedLine.setVisibility(View.GONE);
        } else {
            //课程
            courseTextTv.setTextColor(getResources().getColor(R.color.fourth_txt_black_color));
            courseRedline.setVisibility(View.GONE);
            //直播
            liveTextTv.setTextColor(getResources().getColor(R.color.fourth_txt_black_color));
            liveRedline.setVisibility(View.GONE);
            //视频
            videoTv.setTextColor(getResources().getColor(R.color.tab_txt_sel_color));
            videoRedLine.setVisibility(View.VISIBLE);
            videoPage.loadDataIfNeeded();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.bought_acitvity_layout;
    }

    @Override
    public String getTitleText() {
        return "已购买";
    }
}
