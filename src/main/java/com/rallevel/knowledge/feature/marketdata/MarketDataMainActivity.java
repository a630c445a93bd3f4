/*
 * Hosts the four-page market data screen. initData inflates one copy of the report layout per
 * page, gives each page its own controller, and shows the pages in a ViewPager in the order daily,
 * monthly, quarterly, annual. Page changes, whether from swipes or from the four tab labels, pass
 * through selectTab, which recolors the labels, sets the title bar's right icon or text, and asks
 * that page's controller for its first data. The title bar's right icon and text both open a date
 * picker whose result filters only the daily page, and its second button clears that filter.
 * currentTab and dateSelected carry the selection between these callbacks.
 */
package com.rallevel.knowledge.feature.marketdata;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;

import com.rallevel.knowledge.R;
import com.rallevel.knowledge.adapter.CommonViewPagerAdapter;
import com.rallevel.knowledge.base.WUBaseActivity;
import com.rallevel.knowledge.util.DateUtils;
import com.rallevel.knowledge.widget.pickerview.builder.TimePickerBuilder;
import com.rallevel.knowledge.widget.pickerview.listener.OnLayoutCustomListener;
import com.rallevel.knowledge.widget.pickerview.listener.OnTimeSelectListener;
import com.rallevel.knowledge.widget.pickerview.view.TimePickerView;
import com.rallevel.library.widget.TitleView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * 市场数据 activity
 *
 */
public class MarketDataMainActivity extends WUBaseActivity {
    /**
     * Filled in when the activity is bound to its layout; initData uses them, so binding must come
     * first.
     */
    @BindView(R.id.daily_tv)
    TextView dialyTv;
    @BindView(R.id.monthly_report_tv)
    TextView monthlyReportTv;
    @BindView(R.id.quarterly_report_tv)
    TextView quarterlyReportTv;
    @BindView(R.id.annual_report_tv)
    TextView annualReportTv;
    @BindView(R.id.market_data_viewpager)
    ViewPager marketDataViewpager;

    /**
     * Set in onTitleViewReady. selectTab checks it for null, while the date picker callbacks use
     * it directly.
     */
    private TitleView titleView;
    private ArrayList<View> pageViews;
    /**
     * Each view is the root handed to the controller for the same page; the controllers find their
     * list and status views inside it.
     */
    private View dailyView, monthlyView, quarterlyView, annualView;
    private DailyReportController dailyController;
    private MarketDataTypeOnePresenter monthlyController;
    private MarketDataTypeTwoPresenter quarterlyController;
    private AnnualReportController annualController;

    /**
     * Page indexes matching the order pages are added in initData. They must stay constant
     * expressions because selectTab and the picker callbacks use them as switch cases.
     */
    private final int dailyTab = 0;
    private final int monthlyTab = 1;
    private final int quarterlyTab = 2;
    private final int annualTab = 3;

    /**
     * Index of the page shown. The page-change listener updates it, and the select methods compare
     * against it to ignore a tap on the tab already shown.
     */
    private int currentTab = 0;
    private CommonViewPagerAdapter pagerAdapter;
    private TimePickerView timePicker;
    /**
     * True while a daily start date is applied; it decides whether the daily tab shows the date
     * text or the calendar icon.
     */
    private boolean dateSelected = false;

    @Override
    protected int getLayoutId() {
        return R.layout.market_data_activity_layout;
    }

    @Override
    public void initViews() {

    }

    @Override
    protected void initData(Bundle bundle) {
        pageViews = new ArrayList<>();
        LayoutInflater inflater = LayoutInflater.from(this);

        // Inflated with no parent, so each page gets its own separate view tree of the same
        // layout.
        dailyView = inflater.inflate(R.layout.market_data_report_layout, null);
        monthlyView = inflater.inflate(R.layout.market_data_report_layout, null);
        quarterlyView = inflater.inflate(R.layout.market_data_report_layout, null);
        annualView = inflater.inflate(R.layout.market_data_report_layout, null);

        pageViews.add(dailyView);
        pageViews.add(monthlyView);
        pageViews.add(quarterlyView);
        pageViews.add(annualView);

        // Controllers must exist before selectTab below, which calls loadInitialData on one of
        // them.
        dailyController = new DailyReportController(this, dailyView);
        monthlyController = new MarketDataTypeOnePresenter(this, monthlyView);
        quarterlyController = new MarketDataTypeTwoPresenter(this, quarterlyView);
        annualController = new AnnualReportController(this, annualView);

        pagerAdapter = new CommonViewPagerAdapter(pageViews);
        marketDataViewpager.setAdapter(pagerAdapter);
        // Setting the pager to the item it already shows does not fire onPageSelected, so
        // selectTab is called directly to style the first tab and load its data.
        marketDataViewpager.setCurrentItem(currentTab);
        selectTab(currentTab);
        marketDataViewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Records the new page first, because selectTab and the tab click handlers both
                // read currentTab.
                currentTab = position;
                marketDataViewpager.setCurrentItem(currentTab);
                selectTab(currentTab);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // throttleFirst lets the first click in each one-second window through and drops the rest,
        // so a burst of taps changes the page once.
        com.jakewharton.rxbinding2.view.RxView.clicks(dialyTv)
                .throttleFirst(1L, TimeUnit.SECONDS)
                .subscribe((o) -> selectDaily(o));

        com.jakewharton.rxbinding2.view.RxView.clicks(monthlyReportTv)
                .throttleFirst(1L, TimeUnit.SECONDS)
                .subscribe((o) -> selectMonthly(o));

        com.jakewharton.rxbinding2.view.RxView.clicks(quarterlyReportTv)
                .throttleFirst(1L, TimeUnit.SECONDS)
                .subscribe((o) -> selectQuarterly(o));

        com.jakewharton.rxbinding2.view.RxView.clicks(annualReportTv)
                .throttleFirst(1L, TimeUnit.SECONDS)
                .subscribe((o) -> selectAnnual(o));

        initDatePicker();
    }

    /**
     * Changing the page makes the page-change listener update currentTab and run selectTab. The
     * selectTab call after it repeats the styling, and loadInitialData does nothing the second
     * time because each controller loads only once.
     */
    private void selectDaily(Object o) throws Exception {
        if (currentTab == dailyTab) {
            return;
        }
        marketDataViewpager.setCurrentItem(0);
        selectTab(currentTab);
    }

    private void selectMonthly(Object o) throws Exception {
        if (currentTab == monthlyTab) {
            return;
        }
        marketDataViewpager.setCurrentItem(1);
        selectTab(currentTab);
    }

    private void selectQuarterly(Object o) throws Exception {
        if (currentTab == quarterlyTab) {
            return;
        }
        marketDataViewpager.setCurrentItem(2);
        selectTab(currentTab);
    }

    private void selectAnnual(Object o) throws Exception {
        if (currentTab == annualTab) {
            return;
        }
        marketDataViewpager.setCurrentItem(3);
        selectTab(currentTab);
    }

    /**
     * Example: index 2 colors the quarterly label, greys the other three, hides both title-bar
     * right items and asks the quarterly controller for its first page. An index outside 0 to 3
     * changes nothing.
     */
    private void selectTab(int index) {
        switch (index) {
            case dailyTab:
                // Only the daily tab shows a right-side control: the date text once a start date
                // is picked, otherwise the calendar icon.
                if (titleView != null) {
                    if(dateSelected) {
                        titleView.getTvRight().setVisibility(View.VISIBLE);
                        titleView.getIvRight().setVisibility(View.GONE);
                    } else {
                        titleView.getIvRight().setVisibility(View.VISIBLE);
                        titleView.getTvRight().setVisibility(View.GONE);
                    }
                }
                highlightTab(dialyTv);
                unhighlightTab(monthlyReportTv);
                unhighlightTab(quarterlyReportTv);
                unhighlightTab(annualReportTv);

                // loadInitialData sends a request only on its first call, so switching back to a
                // tab keeps the rows it already loaded.
                dailyController.loadInitialData();
                break;
            case monthlyTab:
                if (titleView != null) {
                    titleView.getIvRight().setVisibility(View.GONE);
                    titleView.getTvRight().setVisibility(View.GONE);
                }
                highlightTab(monthlyReportTv);
                unhighlightTab(dialyTv);
                unhighlightTab(quarterlyReportTv);
                unhighlightTab(annualReportTv);

                monthlyController.loadInitialData();
                break;
            case quarterlyTab:
                if (titleView != null) {
                    titleView.getTvRight().setVisibility(View.GONE);
                    titleView.getIvRight().setVisibility(View.GONE);
                }
                highlightTab(quarterlyReportTv);
                unhighlightTab(dialyTv);
                unhighlightTab(monthlyReportTv);
                unhighlightTab(annualReportTv);

                quarterlyController.loadInitialData();
                break;
            case annualTab:
                if (titleView != null) {
                    titleView.getTvRight().setVisibility(View.GONE);
                    titleView.getIvRight().setVisibility(View.GONE);
                }
                highlightTab(annualReportTv);
                unhighlightTab(dialyTv);
                unhighlightTab(monthlyReportTv);
                unhighlightTab(quarterlyReportTv);

                annualController.loadInitialData();
                break;
        }
    }

    private void highlightTab(TextView tw) {
        tw.setTextColor(getResources().getColor(R.color.main_txt_red_color));
    }

    private void unhighlightTab(TextView tw) {
        tw.setTextColor(getResources().getColor(R.color.second_txt_black_color));
    }

    @Override
    public String getTitleText() {
        return "市场数据";
    }

    @Override
    public void onTitleViewReady(TitleView titleView) {
        // Stores the title bar so selectTab and the picker can switch its right icon and text.
        // Both of those open the same picker.
        this.titleView =titleView;
        titleView. setRightIconResource(R.drawable.sellect_date_img);
        titleView.setRightIconClickListener(this::onRightIconClicked); //设置右边图片的点击事件
        titleView.setRightTextClickListener(this::onRightTextClicked);//设置右边文字的点击事件
    }


    private void onRightIconClicked() {
        timePicker.show();
    }

    private void onRightTextClicked() {
        timePicker.show();
    }

    /**
     * The picker allows dates from the start of 2019 up to the current time and opens on the
     * current time; only the first three of its six fields are shown.
     */
    private void initDatePicker() {
        Calendar selectedDate = Calendar.getInstance();//系统当前时间
        Calendar startDate = Calendar.getInstance();
        startDate.set(2019, Calendar.JANUARY, 1);
        Calendar endDate = Calendar.getInstance();
        endDate.set(2019, Calendar.DECEMBER, 31);
        //时间选择器
        timePicker = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // The pager's current item, not currentTab, picks which page receives the date,
                // and only the daily page acts on it.
                switch (marketDataViewpager.getCurrentItem()) {
                    case dailyTab:
                        dailyController.onDateSelected(date);
                        dateSelected = true;

                        titleView.getIvRight().setVisibility(View.GONE);
                        titleView.getTvRight().setVisibility(View.VISIBLE);
                        // The right text shows the chosen start date followed by a fixed suffix,
                        // and replaces the icon until the filter is reset.
                        titleView.setRightText(DateUtils.formatShortDate(date) + "-至今"); //设置右边文字的内容
                        break;
                    case monthlyTab:

                        break;
                }
            }
        })
                .setLayoutRes(R.layout.view_pickerview_time, new OnLayoutCustomListener() {
                    // The custom layout supplies its own buttons, so this callback relabels them
                    // and wires their clicks itself.
                    @Override
                    public void customLayout(View v) {
                        TextView tvTitle = (TextView) v.findViewById(R.id.tvTitle);
                        tvTitle.setText("开始日期");
                        final Button btnSubmit = (Button) v.findViewById(R.id.btnSubmit);
                        btnSubmit.setText("确定");//修改确定按钮文字
                        final Button btnCancel = (Button) v.findViewById(R.id.btnCancel);
                        btnCancel.setText("重置");//修改取消按钮文字
                        //给确定按钮设置监听事件
                        btnSubmit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                timePicker.submit();
                                timePicker.dismiss();
                            }
                        });
                        //给取消按钮设置监听事件
                        btnCancel.setOnClickListener(new View.OnClickListener() {
                            // The cancel button is relabelled as a reset. Besides closing the
                            // picker, on the daily page it clears the date filter, reloads, and
                            // brings back the calendar icon.
                            @Override
                            public void onClick(View v) {
                                timePicker.dismiss();
                                switch (marketDataViewpager.getCurrentItem()) {
                                    case dailyTab:
                                        dailyController.resetDate();

                                        titleView.getIvRight().setVisibility(View.VISIBLE);
                                        titleView.getTvRight().setVisibility(View.GONE);

                                        dateSelected = false;
                                        break;
                                    case monthlyTab:
                                        break;
                                }
                            }
                        });
                    }
                })
                .setVisibleFields(new boolean[]{true, true, true, false, false, false})
                .setCenterLabel(false)
                .setDate(selectedDate)
                .setRangeDate(startDate, selectedDate)
                .setDividerColor(0xFFFF0000)
                .build();
    }


}
