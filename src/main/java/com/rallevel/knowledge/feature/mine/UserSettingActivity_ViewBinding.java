/*
 * Connects the fourteen views of the settings screen to UserSettingActivity's fields. The
 * constructor looks each id up in the given root view with findRequiredViewAsType, which checks
 * both presence and type, and assigns the result. unbind clears every one of those fields and the
 * stored target. No click listeners are set here, because the activity subscribes to clicks
 * itself.
 */
package com.rallevel.knowledge.feature.mine;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rallevel.knowledge.R;

public class UserSettingActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until the first unbind, and unbind uses it to detect a repeated
   * call.
   */
  private UserSettingActivity target;

  @UiThread
  public UserSettingActivity_ViewBinding(UserSettingActivity target, View source) {
    this.target = target;

    // Every lookup must succeed: a missing id or a view of another class throws, so the layout has
    // to supply all fourteen ids with these types.
    target.userProtocolLayout = Utils.findRequiredViewAsType(source, R.id.user_protocol_layout, "field 'userProtocolLayout'", RelativeLayout.class);
    target.privatePolicyLayout = Utils.findRequiredViewAsType(source, R.id.private_policy_layout, "field 'privatePolicyLayout'", RelativeLayout.class);
    target.accountSettingsLayout = Utils.findRequiredViewAsType(source, R.id.account_settings_layout, "field 'accountSettingsLayout'", RelativeLayout.class);
    target.pushMessageSettingLayout = Utils.findRequiredViewAsType(source, R.id.push_message_settings_layout, "field 'pushMessageSettingLayout'", RelativeLayout.class);
    target.rateAppLayout = Utils.findRequiredViewAsType(source, R.id.rate_app_layout, "field 'rateAppLayout'", RelativeLayout.class);
    target.clearCacheLayout = Utils.findRequiredViewAsType(source, R.id.clear_cache_layout, "field 'clearCacheLayout'", RelativeLayout.class);
    target.aboutUsLayout = Utils.findRequiredViewAsType(source, R.id.about_us_layout, "field 'aboutUsLayout'", RelativeLayout.class);
    target.bindWechatLayout = Utils.findRequiredViewAsType(source, R.id.bind_wechat_layout, "field 'bindWechatLayout'", RelativeLayout.class);
    target.logoutLayout = Utils.findRequiredViewAsType(source, R.id.logout_layout, "field 'logoutLayout'", RelativeLayout.class);
    // The field is versionLayout but the id is app_version_layout, so renaming either side means
    // changing this line.
    target.versionLayout = Utils.findRequiredViewAsType(source, R.id.app_version_layout, "field 'versionLayout'", RelativeLayout.class);
    target.clearCacheValue = Utils.findRequiredViewAsType(source, R.id.clear_cache_value, "field 'clearCacheValue'", TextView.class);
    target.pushMessageOff = Utils.findRequiredViewAsType(source, R.id.push_message_off, "field 'pushMessageOff'", TextView.class);
    target.bindWechatValue = Utils.findRequiredViewAsType(source, R.id.bind_wechat_value, "field 'bindWechatValue'", TextView.class);
    target.versionValue = Utils.findRequiredViewAsType(source, R.id.version_value, "field 'versionValue'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UserSettingActivity target = this.target;
    // A second unbind throws, because the first one set target to null below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this every view field in the activity is null, so any code that still touches them
    // after unbind would throw a NullPointerException.
    target.userProtocolLayout = null;
    target.privatePolicyLayout = null;
    target.accountSettingsLayout = null;
    target.pushMessageSettingLayout = null;
    target.rateAppLayout = null;
    target.clearCacheLayout = null;
    target.aboutUsLayout = null;
    target.bindWechatLayout = null;
    target.logoutLayout = null;
    target.versionLayout = null;
    target.clearCacheValue = null;
    target.pushMessageOff = null;
    target.bindWechatValue = null;
    target.versionValue = null;
  }
}
