/*
 * Drives a settings screen: initData fills the cache-size, version and WeChat binding labels and
 * subscribes throttled click streams on the rows. Rows open other activities or web pages, clear
 * the image cache through CacheUtils with results posted back to a ClearCacheHandler, and check
 * the server's build number to offer an update download. Other rows bind or unbind a WeChat
 * account through MobShare and UserApi, or log out through the LogoutDialog callback. The WeChat
 * state is read from and written to the user info kept by AppHelper, and the unionId field carries
 * the id from the authorize step to the success handler.
 */
package com.rallevel.knowledge.feature.mine;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.wechat.friends.Wechat;

import com.blankj.utilcode.constant.PermissionConstants;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.UtilsTransActivity;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.ServiceUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.rallevel.knowledge.R;
import com.rallevel.knowledge.base.WUBaseActivity;
import com.rallevel.knowledge.data.api.ApiService;
import com.rallevel.knowledge.data.api.UserApi;
import com.rallevel.knowledge.data.bean.WuUserInfo;
import com.rallevel.knowledge.data.entity.AndroidVersionInfo;
import com.rallevel.knowledge.data.entity.BaseResponse;
import com.rallevel.knowledge.data.entity.VersionInfoResponse;
import com.rallevel.knowledge.feature.login.LoginActivity;
import com.rallevel.knowledge.feature.web.WebViewActivity;
import com.rallevel.knowledge.manager.CacheUtils;
import com.rallevel.knowledge.manager.appupdate.config.UpdateConfig;
import com.rallevel.knowledge.manager.appupdate.dialog.UpdateDialog;
import com.rallevel.knowledge.manager.appupdate.download.DownloadConfig;
import com.rallevel.knowledge.manager.appupdate.download.DownloadManager;
import com.rallevel.knowledge.service.CheckLoginService;
import com.rallevel.knowledge.util.AppHelper;
import com.rallevel.knowledge.util.StorageDirProvider;
import com.rallevel.knowledge.widget.dialog.CustomDialog;
import com.rallevel.knowledge.widget.dialog.LogoutDialog;
import com.rallevel.library.event.MessageEvent;
import com.rallevel.mobsdk.MobShare;
import com.rallevel.player.widget.AudioPlayer;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class UserSettingActivity extends WUBaseActivity implements LogoutDialog.LogoutListener {

    @BindView(R.id.user_protocol_layout)
    RelativeLayout userProtocolLayout;
    @BindView(R.id.private_policy_layout)
    RelativeLayout privatePolicyLayout;
    @BindView(R.id.account_settings_layout)
    RelativeLayout accountSettingsLayout;
    @BindView(R.id.push_message_settings_layout)
    RelativeLayout pushMessageSettingLayout;
    @BindView(R.id.rate_app_layout)
    RelativeLayout rateAppLayout;
    @BindView(R.id.clear_cache_layout)
    RelativeLayout clearCacheLayout;
    @BindView(R.id.about_us_layout)
    RelativeLayout aboutUsLayout;
    @BindView(R.id.bind_wechat_layout)
    RelativeLayout bindWechatLayout;
    @BindView(R.id.logout_layout)
    RelativeLayout logoutLayout;
    @BindView(R.id.app_version_layout)
    RelativeLayout versionLayout;
    @BindView(R.id.clear_cache_value)
    TextView clearCacheValue;
    @BindView(R.id.push_message_off)
    TextView pushMessageOff;
    @BindView(R.id.bind_wechat_value)
    TextView bindWechatValue;
    @BindView(R.id.version_value)
    TextView versionValue;

    /**
     * Created in initData before any click can reach clearCache, and it holds the activity only
     * weakly so a late cache result does not keep the activity alive.
     */
    private ClearCacheHandler handler;
    /**
     * Created on the first logout click and reused for later clicks.
     */
    private LogoutDialog logoutDialog;
    /**
     * Set from the WeChat authorization result in requestWechatBind and read by onWechatBound, so
     * it holds the id from the most recent bind attempt.
     */
    private String unionId;

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Must come before bindClickEvents, because clearCache passes this handler to CacheUtils.
        handler = new ClearCacheHandler(this);

        // Shows the current size of the image cache directory, the same value ClearCacheHandler
        // recomputes after a clear.
        String formatSize = CacheUtils.formatSize(CacheUtils.getDirectorySize(CacheUtils.getImageCacheDir(this)));
        clearCacheValue.setText(formatSize);
        versionValue.setText("版本 "+AppUtils.getAppVersionName());

        bindClickEvents();

        // The label reflects whether the stored user info has a non-empty unionId, and
        // onWechatBound and onWechatUnbound keep it in step later.
        if (ObjectUtils.isNotEmpty(AppHelper.INSTANCE.getUserInfo().getUnionId())){
            bindWechatValue.setText("已绑定");
        }else {
            bindWechatValue.setText("未绑定");
        }
    }

    @SuppressLint("CheckResult")
    private void bindClickEvents() {
        // Each row passes at most one click per second through throttleFirst: the first click goes
        // through and the rest in the following second are dropped, so taps at 0 ms and 400 ms
        // start the action once.
        com.jakewharton.rxbinding2.view.RxView.clicks(accountSettingsLayout)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(this::openAccountSettings);
        com.jakewharton.rxbinding2.view.RxView.clicks(pushMessageSettingLayout)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(UserSettingActivity::openNotificationSettings);
        com.jakewharton.rxbinding2.view.RxView.clicks(rateAppLayout)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(UserSettingActivity::onRateApp);
        com.jakewharton.rxbinding2.view.RxView.clicks(clearCacheLayout)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(this::clearCache);
        com.jakewharton.rxbinding2.view.RxView.clicks(aboutUsLayout)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(this::openAboutUs);
        com.jakewharton.rxbinding2.view.RxView.clicks(userProtocolLayout)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(this::openServiceAgreement);
        com.jakewharton.rxbinding2.view.RxView.clicks(privatePolicyLayout)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(this::openPrivacyPolicy);
        com.jakewharton.rxbinding2.view.RxView.clicks(logoutLayout)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(this::showLogoutDialog);
        com.jakewharton.rxbinding2.view.RxView.clicks(bindWechatLayout)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(this::onBindWechatClick);
        com.jakewharton.rxbinding2.view.RxView.clicks(versionLayout)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(this::onVersionClick);

    }

    /**
     * The Object argument is the click event from RxView and is not used.
     */
    private void openAccountSettings(Object ignored) throws Exception {
        startActivity(new Intent(this,AccountSettingsActivity.class));
    }

    /**
     * Opens the system app details settings page for this app.
     */
    private static void openNotificationSettings(Object ignored) throws Exception {
        AppUtils.launchAppDetailsSettings();
    }

    private static void onRateApp(Object ignored) throws Exception {

    }

    /**
     * The loading dialog stays up until ClearCacheHandler handles a result message (0 or 9999) and
     * calls hideLoading.
     */
    private void clearCache(Object ignored) throws Exception {
        showLoadingDialog(false);
        CacheUtils.clearCache(this, handler);
    }

    private void openAboutUs(Object ignored) throws Exception {
        Intent intent = new Intent(this, WebViewActivity.class);
        // WebViewActivity gets the page to load through the "web_url" extra, and the about,
        // service and privacy rows differ only in this path.
        intent.putExtra("web_url", "https://h5.learning.example/h5/about");
        startActivity(intent);
    }

    private void openServiceAgreement(Object ignored) throws Exception {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("web_url", "https://h5.learning.example/h5/service_protocol");
        startActivity(intent);
    }

    private void openPrivacyPolicy(Object ignored) throws Exception {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("web_url", "https://h5.learning.example/h5/privacy_protocol");
        startActivity(intent);
    }

    private void showLogoutDialog(Object ignored) throws Exception {
        // One dialog instance is reused, and the isShowing check keeps a second click from showing
        // it again while it is open. The listener is set each time before show.
        if (logoutDialog == null) {
            logoutDialog = new LogoutDialog(this);
        }
        if (!logoutDialog.isShowing()) {
            logoutDialog.setOnLogoutListener(this);
            logoutDialog.show();
        }
    }

    private void onBindWechatClick(Object ignored) throws Exception {
        // A non-empty stored unionId means the account is already bound, so the click asks for
        // confirmation and unbinds on confirm. Otherwise it starts the authorize-and-bind flow.
        if (ObjectUtils.isNotEmpty(AppHelper.INSTANCE.getUserInfo().getUnionId())){
            new CustomDialog(this)
                    .setTexts("温馨提示", "确定解绑微信账号？", "确定", "取消")
                    .setListener(this::unbindWechat).show();
        }else {
            bindWechatAccount();
        }
    }

    private void onVersionClick(Object ignored) throws Exception {
        checkAppVersion();
    }

    /**
     * 检查更新
     */
    @SuppressLint("CheckResult")
    private void checkAppVersion() {
        // The loading indicator is shown on subscribe and hidden in doFinally after success or
        // error. Errors go to ignoreVersionError, so a failed request shows nothing, and the
        // subscription is registered through addDisposable.
        ApiService.INSTANCE.getVersionInfo()
                .doOnSubscribe(this::onVersionCheckStart)
                .doFinally(this::hideLoading)
                .subscribe(this::handleVersionResponse, UserSettingActivity::ignoreVersionError, UserSettingActivity::doNothingOnVersionCheck, this::addDisposable);
    }

    private void onVersionCheckStart(io.reactivex.disposables.Disposable disposable) throws Exception {
        showDefaultLoading();
    }

    private void handleVersionResponse(BaseResponse baseResponse) throws Exception {
        // Casts the payload to VersionInfoResponse and reads its Android entry. A forceUpdate of 1
        // makes the dialog forced, and any other value does not.
        AndroidVersionInfo versionInfo = ((VersionInfoResponse) baseResponse.data).getAndroid();
        String content = versionInfo.getContent();
        int forceUpdateInt = versionInfo.getForceUpdate();
        boolean forceUpdate = forceUpdateInt == 1;
        int versionCode = versionInfo.getBuildVersion();
        // The APK file name embeds the server build number, so build 42 gives StudyApp_v42.apk.
        String apkName = "StudyApp_v" + versionCode + ".apk";
        String downloadUrl = versionInfo.getUpdateUrl();
        // Compared with versionCode below: a server build of 42 against an installed 41 offers the
        // update, while 41 against 41 shows the up-to-date toast.
        int appVersion = AppUtils.getAppVersionCode();
        // The dialog appears only if the server build is higher than AppUtils.getAppVersionCode() and both the URL and
        // the content pass ObjectUtils.isNotEmpty. Otherwise the up-to-date message is shown.
        if (versionCode > appVersion && ObjectUtils.isNotEmpty(downloadUrl) && ObjectUtils.isNotEmpty(content)) {
            UpdateDialog dialog = new UpdateDialog(this);
            dialog.setContent(content);
            dialog.setForced(forceUpdate);
            // One DownloadConfig per dialog, shared by the update path, where it is the
            // downloader, and the later path, where it is cancelled.
            DownloadConfig downloadConfig = new DownloadConfig(this, StorageDirProvider.getInstance().getDirectory(this, "download"));
            dialog.setListener(new UpdateDialog.UpdateClickListener() {
                @Override
                public void onUpdateClick() {
                    // Storage permission is requested on every update click. The download starts
                    // only in onGranted, and a denial only shows a toast.
                    PermissionUtils.permission(PermissionConstants.STORAGE)
                            .rationale(this::allowRationale)
                            .callback(new PermissionUtils.SimpleCallback() {
                                @Override
                                public void onGranted() {
                                    UpdateConfig updateConfig = new UpdateConfig();
                                    // The download shows its own progress dialog, installs
                                    // automatically when done and offers no cancel button.
                                    updateConfig.setCancelable(true)
                                            .setShowDownloadDialog(true)
                                            .setAutoInstall(true)
                                            .setShowCancelButton(false)
                                            .setDownloader(downloadConfig);

                                    // DownloadManager is a singleton configured one setter at a
                                    // time; the dialog's update button is passed in, and
                                    // download() is called last, after every setting is applied.
                                    DownloadManager.getInstance()
                                            .setContext(UserSettingActivity.this)
                                            .setApkName(apkName)
                                            .setApkUrl(downloadUrl)
                                            .setSmallIcon(R.mipmap.ic_launcher)
                                            .setConfiguration(updateConfig)
                                            .setUpdateButton(dialog.getUpdateNowButton())
                                            .setDownloadPath(StorageDirProvider.getInstance().getDirectory(UserSettingActivity.this, "download"))
                                            .download();
                                }

                                @Override
                                public void onDenied() {
                                    ToastUtils.showShort("请打开存储权限");
                                }
                            })
                            .request();
                }

                // Answers the rationale step by calling again(true), so the permission request
                // goes on without any extra prompt from this code.
                private void allowRationale(UtilsTransActivity activity, PermissionUtils.OnRationaleListener.ShouldRequest request) {
                    request.again(true);
                }

                @Override
                public void onLaterClick() {
                    // Cancels only while a download is running, and otherwise nothing happens
                    // here.
                    if (DownloadManager.getInstance() != null && DownloadManager.getInstance().isDownloading()) {
                        downloadConfig.cancel();
                    }
                }
            });
            dialog.show();
        } else {
            ToastUtils.showShort("已经是最新版本了...");
        }
    }

    @SuppressLint("CheckResult")
    private void bindWechatAccount(){
        // Authorizes with WeChat through MobShare, then flatMaps the authorized Platform into the
        // server bind request, so the bind call runs only after authorization succeeds. Errors
        // from either step are ignored, and the loading dialog is hidden in doFinally.
        MobShare.INSTANCE.authorize(Wechat.NAME)
                .flatMap(this::requestWechatBind)
                .doOnSubscribe(this::showWechatBindLoading)
                .doFinally(this::hideLoading)
                .subscribe(this::onWechatBound, UserSettingActivity::ignoreBindError, UserSettingActivity::doNothingOnBind, this::addDisposable);
    }

    private io.reactivex.ObservableSource<? extends BaseResponse> requestWechatBind(Platform platform) throws Exception{
        // The unionid is kept in a field because the success handler receives only the server
        // response, not the Platform.
        unionId = platform.getDb().get("unionid");
        return UserApi.INSTANCE
                .bindWeChat(platform.getDb().get("openid"), platform.getDb().get("unionid"), platform.getDb().getUserName(), platform.getDb().getUserIcon());
    }

    private void showWechatBindLoading(io.reactivex.disposables.Disposable disposable) throws Exception {
        showLoadingDialog(true);
    }

    private void onWechatBound(BaseResponse baseResponse)throws Exception{
        WuUserInfo userInfo = AppHelper.INSTANCE.getUserInfo();
        // Stores the unionId captured in requestWechatBind, which switches the label and later
        // clicks to the bound state.
        userInfo.setUnionId(unionId);
        AppHelper.INSTANCE.saveUserInfo(userInfo);
        bindWechatValue.setText("已绑定");
        ToastUtils.showShort("绑定成功");
    }

    @SuppressLint("CheckResult")
    private void unbindWechat(){
        // As in the bind flow, errors are ignored and only a successful response clears the
        // binding.
        UserApi.INSTANCE
                .unbindWeChat()
                .doOnSubscribe(this::showUnbindLoading)
                .doFinally(this::hideLoading)
                .subscribe(this::onWechatUnbound, UserSettingActivity::ignoreUnbindError, UserSettingActivity::doNothingOnUnbind, this::addDisposable);
    }

    private void showUnbindLoading(io.reactivex.disposables.Disposable disposable) throws Exception {
        showLoadingDialog(true);
    }

    private void onWechatUnbound(BaseResponse baseResponse)throws Exception{
        WuUserInfo userInfo = AppHelper.INSTANCE.getUserInfo();
        // An empty unionId is what the isNotEmpty checks treat as unbound.
        userInfo.setUnionId("");
        AppHelper.INSTANCE.saveUserInfo(userInfo);
        bindWechatValue.setText("未绑定");
        ToastUtils.showShort("解绑成功");
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void initViews() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.setting_activity_layout;
    }


    @Override
    public String getTitleText() {
        return "设置";
    }

    /**
     * 退出登录
     */
    @Override
    public void onLogout() {
        // The logout result is handled only in onNext. onSubscribe, onError and onComplete do
        // nothing, so a failed request gives no feedback.
        UserApi.INSTANCE.logout()
                .subscribe(new io.reactivex.Observer<BaseResponse<Object>>() {
                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable disposable) {

                    }

                    @SuppressLint("CheckResult")
                    @Override
                    public void onNext(BaseResponse<Object> response) {
                        onLogoutResponse(response);
                    }

                    @SuppressLint("CheckResult")
                    public void onLogoutResponse(BaseResponse<Object> baseResponse) {
                        // Code 1 counts as success here. Playback is paused, the audio service is
                        // sent the stop action, the login check service is stopped and cached user
                        // data is cleared, then event 246 is posted before the login screen opens.
                        if (baseResponse.code == 1) {
                            AudioPlayer.Companion.getInstance().pause();
                            AppHelper.INSTANCE.startAudioService("com.rallevel.knowledge.ACTION.STOP_SERVICE");
                            ServiceUtils.stopService(CheckLoginService.class);
                            AppHelper.INSTANCE.clearUserCache();

                            EventBus.getDefault().post(new MessageEvent(246, null));
                            startActivity(new Intent(UserSettingActivity.this, LoginActivity.class));
                            // Finishes every activity except LoginActivity 300 ms later, this
                            // screen included. The LoginActivity started just before must already
                            // be running to be the one kept.
                            io.reactivex.Observable.timer(300, TimeUnit.MILLISECONDS)
                                    .subscribe(this::navigateToLogin);
                        } else {
                            ToastUtils.showShort("失败");
                        }
                    }

                    private void navigateToLogin(Long ignored) throws Exception {
                        com.blankj.utilcode.util.ActivityUtils.finishOtherActivities(LoginActivity.class);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        
                    }

                    @Override
                    public void onComplete() {
                        
                    }
                });
    }

    /**
     * 清除缓存的Handler
     */
    private static class ClearCacheHandler extends Handler {

        /**
         * A weak reference, so pending cache messages do not keep a destroyed activity from being
         * collected.
         */
        private final WeakReference<UserSettingActivity> activityRef;

        public ClearCacheHandler(UserSettingActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            UserSettingActivity context = activityRef.get();
            super.handleMessage(msg);
            // the activity may already be gone when the cache work finishes
            if (context == null) {
                return;
            }
            // What 0 reads the directory size again, so the label shows whatever remains after
            // clearing. What 9999 only reports failure, and other codes are ignored. In both
            // handled cases the loading dialog is hidden.
            switch (msg.what) {
                case 0:
                    String formatSize = CacheUtils.formatSize(CacheUtils.getDirectorySize(CacheUtils.getImageCacheDir(context)));
                    context.clearCacheValue.setText(formatSize);
                    context.hideLoading();
                    ToastUtils.showShort("已清除缓存");
                    break;
                case 9999:
                    context.hideLoading();
                    ToastUtils.showShort("清除缓存失败");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * These empty handlers make errors and completion of the version, bind and unbind requests
     * silent, while doFinally in each chain still hides the loading dialog.
     */
    private static void ignoreVersionError(Throwable throwable) throws Exception{

    }

    private static void doNothingOnVersionCheck() throws Exception{

    }
    private static void ignoreBindError(Throwable throwable)throws Exception{

    }
    private static void doNothingOnBind() throws Exception{

    }
    private static void ignoreUnbindError(Throwable throwable) throws Exception{

    }
    private static void doNothingOnUnbind() throws Exception{

    }

}
