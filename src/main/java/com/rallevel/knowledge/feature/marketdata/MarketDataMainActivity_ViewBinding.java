/*
 * Binds MarketDataMainActivity's four tab labels and its ViewPager through ButterKnife. The
 * constructor looks up each id in the source view and throws if one is missing or has another
 * type, and unbind nulls the same fields.
 */
package com.rallevel.knowledge.feature.marketdata;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rallevel.knowledge.R;

public class MarketDataMainActivity_ViewBinding implements Unbinder {
  /**
   * Held only from binding until unbind.
   */
  private MarketDataMainActivity target;

  @UiThread
  public MarketDataMainActivity_ViewBinding(MarketDataMainActivity target, View source) {
    this.target = target;

    target.dialyTv = Utils.findRequiredViewAsType(source, R.id.daily_tv, "field 'dialyTv'", TextView.class);
    target.monthlyReportTv = Utils.findRequiredViewAsType(source, R.id.monthly_report_tv, "field 'monthlyReportTv'", TextView.class);
    target.quarterlyReportTv = Utils.findRequiredViewAsType(source, R.id.quarterly_report_tv, "field 'quarterlyReportTv'", TextView.class);
    target.annualReportTv = Utils.findRequiredViewAsType(source, R.id.annual_report_tv, "field 'annualReportTv'", TextView.class);
    target.marketDataViewpager = Utils.findRequiredViewAsType(source, R.id.market_data_viewpager, "field 'marketDataViewpager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MarketDataMainActivity target = this.target;
    // A second unbind throws, because target is cleared before the fields are.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.dialyTv = null;
    target.monthlyReportTv = null;
    target.quarterlyReportTv = null;
    target.annualReportTv = null;
    target.marketDataViewpager = null;
  }
}
