/*
 * Runs the main settings screen on top of SettingBaseActivity: it fills four switches from
 * preferences, writes each toggle back, opens the sub-settings screens and checks for app updates.
 * It calls setContentView before super.initView and forwards every click to super.onClick, so the
 * base class can wire up and handle the back view. A preference listener, registered in initAction
 * and removed in onDestroy, sends an UPDATE_LANGUAGE broadcast whenever the "language" value
 * changes. If the server reports an update, downloadAPK hands the APK to DownloadManager and
 * stores the returned download id.
 */
package com.raldenex.ryfitthermometer.activity.zheng;

import android.app.DownloadManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.CompoundButton;

import com.raldenex.chronocloudprojectlibs.base.BaseActivity;
import com.raldenex.chronocloudprojectlibs.http.INetworkResult;
import com.raldenex.chronocloudprojectlibs.http.NetworkRequests;
import com.raldenex.chronocloudprojectlibs.util.LogManager;
import com.raldenex.ryfitthermometer.R;
import com.raldenex.ryfitthermometer.dto.zheng.req.UpdateAppReq;
import com.raldenex.ryfitthermometer.dto.zheng.rsp.UpdateAppRsp;
import com.raldenex.ryfitthermometer.util.SharePreferencesUtil;
import com.raldenex.ryfitthermometer.util.ToastUtil;
import com.raldenex.ryfitthermometer.view.MySwitchButton;
import com.raldenex.ryfitthermometer.view.NoticeDialog;

import java.io.File;
import java.util.List;

/**
 * 类描述： 设置主界面
 */
public class SettingActivity extends SettingBaseActivity implements
        CompoundButton.OnCheckedChangeListener {
    /**
     * Holds the current system configuration; its locale language is the default when no language
     * has been saved.
     */
    private Configuration config;
    /**
     * Folder on external storage where the update APK is saved as fileName.
     */
    private String mFile = Environment.getExternalStorageDirectory()
            + File.separator + "RyfitT";
    private String fileName = "RyfitT" + ".apk";

    @Override
    protected void initView() {
        // The layout must be set first because the base initView looks up v_back and tv_done in
        // it.
        setContentView(R.layout.activity_settings);
        super.initView();
    }

    @Override
    protected void initData() {
        config = getResources().getConfiguration();
        // A saved or default value ending in "zh" turns the language switch off and one ending in
        // "en" turns it on. Any other value, such as a system language of "fr" with nothing saved,
        // leaves the switch as the layout set it.
        if (SharePreferencesUtil.getString(this, "language",
                config.locale.getLanguage()).endsWith("zh")) {//中文
            ((MySwitchButton) findViewById(R.id.s_language)).setChecked(false);
        } else if (SharePreferencesUtil.getString(this, "language",
                config.locale.getLanguage()).endsWith("en")) {
            ((MySwitchButton) findViewById(R.id.s_language)).setChecked(true);
        }

        // tem_sync defaults to 1 (on) when unset, while wifi_just and tem_unit below default to 0
        // (off).
        if (SharePreferencesUtil.getInteger(mContext,
                "tem_sync", 1) == 1) {
            ((MySwitchButton) findViewById(R.id.s_sync_display))
                    .setChecked(true);
        } else {
            ((MySwitchButton) findViewById(R.id.s_sync_display))
                    .setChecked(false);
        }

        if (SharePreferencesUtil.getInteger(mContext,
                "wifi_just", 0) == 1) {
            ((MySwitchButton) findViewById(R.id.s_wifi_just)).setChecked(true);
        } else {
            ((MySwitchButton) findViewById(R.id.s_wifi_just)).setChecked(false);
        }

        if (SharePreferencesUtil.getInteger(mContext,
                "tem_unit", 0) == 1) {
            ((MySwitchButton) findViewById(R.id.s_unit)).setChecked(true);
        } else {
            ((MySwitchButton) findViewById(R.id.s_unit)).setChecked(false);
        }
    }

    @Override
    protected void initAction() {
        findViewById(R.id.tv_equ_info).setOnClickListener(this);
        findViewById(R.id.tv_feedback).setOnClickListener(this);
        findViewById(R.id.tv_mod_pwd).setOnClickListener(this);
        findViewById(R.id.tv_head_icon).setOnClickListener(this);
        findViewById(R.id.tv_software_upgrade).setOnClickListener(this);
        ((MySwitchButton) findViewById(R.id.s_unit))
                .setOnCheckedChangeListener(this);
        ((MySwitchButton) findViewById(R.id.s_wifi_just))
                .setOnCheckedChangeListener(this);
        ((MySwitchButton) findViewById(R.id.s_language))
                .setOnCheckedChangeListener(this);
        ((MySwitchButton) findViewById(R.id.s_sync_display))
                .setOnCheckedChangeListener(this);
        // Must be paired with the unregister call in onDestroy on the same preferences object, or
        // the listener keeps sending broadcasts for a finished screen.
        SharePreferencesUtil.getSharedPreferences(mContext)
                .registerOnSharedPreferenceChangeListener(mPreferenceChangeListener);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        LogManager.i("isChecked---->  " + isChecked);
        switch (buttonView.getId()) {
            case R.id.s_unit:
                SharePreferencesUtil.addInteger(mContext,
                        "tem_unit", isChecked ? 1 : 0);
                break;
            case R.id.s_wifi_just:// 只能在wifi上传
                SharePreferencesUtil.addInteger(mContext,
                        "wifi_just", isChecked ? 1 : 0);
                break;

            case R.id.s_language:// 切换语言
                SharePreferencesUtil.addString(mContext,
                        "language", isChecked ? "en" : "zh");
                break;
            case R.id.s_sync_display:// 同步上次显示温度
                SharePreferencesUtil.addInteger(mContext,
                        "tem_sync", isChecked ? 1 : 0);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_equ_info://设备信息
                startActivity(EquInfoActivtity.class,
                        BaseActivity.ActivityAnimation.PUSH_LEFT);
                break;
            case R.id.tv_feedback://问题反馈
                startActivity(FeedBackActivity.class,
                        BaseActivity.ActivityAnimation.PUSH_LEFT);
                break;
            case R.id.tv_mod_pwd://修改密码
                startActivity(ModPwdActivity.class,
                        BaseActivity.ActivityAnimation.PUSH_LEFT);
                break;
            case R.id.tv_head_icon://头像设置
                startActivity(HeadIconActivity.class,
                        BaseActivity.ActivityAnimation.PUSH_LEFT);
                break;
            case R.id.tv_software_upgrade://软件更新
                // Sends the stored session_id, or an empty string if none has been saved.
                UpdateAppReq req = new UpdateAppReq();
                req.setSessionId(SharePreferencesUtil.getString(mContext,
                        "session_id", ""));
                new NetworkRequests<UpdateAppRsp>(mContext, "https://service.example/temperature/updateApp.htm", req,
                        new UpdateAppRsp(), new INetworkResult<UpdateAppRsp>() {

                    @Override
                    public void success(final UpdateAppRsp result,
                                        List<UpdateAppRsp> resultList) {
                        // When isUPdate is "1", the dialog shows the new version and a download
                        // button that passes updateUrl to downloadAPK. Otherwise a notice is shown
                        // with no button text and no callback.
                        if (result.getIsUPdate().equals("1")) {
                            showDialog(getString(R.string.soft_update_content) + result.getAppVer(),
                                    getString(R.string.soft_downloud),
                                    new NoticeDialog.INoticeDialog() {

                                        @Override
                                        public void onDone() {
                                            downloadAPK(result.getUpdateUrl());
                                        }
                                    });
                        } else {// 无更新
                            showDialog(getString(R.string.soft_no_update), null, null);
                        }
                    }

                    @Override
                    public void error(String errorMsg) {
                        ToastUtil.show(mContext, errorMsg);
                    }
                }).start(true);
                break;
        }
        // Runs for every click, after the cases above, so the base class can handle v_back.
        super.onClick(v);
    }

    /**
     * Kept in a field because SharedPreferences holds its change listeners only weakly, so an
     * anonymous listener passed directly could be garbage-collected.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener mPreferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Every other key is ignored; only a language change is broadcast.
            if ("language".equals(key)) {
                Intent intent = new Intent("com.raldenex.ryfitthermometer.UPDATE_LANGUAGE");
                sendBroadcast(intent);
            }
        }
    };

    @Override
    protected void onDestroy() {
        SharePreferencesUtil.getSharedPreferences(mContext).unregisterOnSharedPreferenceChangeListener(mPreferenceChangeListener);
        super.onDestroy();
    }

    /**
     * Unlike RegActivity's dialog, this one is shown with no anchor view.
     */
    private void showDialog(String content, String done,
                            NoticeDialog.INoticeDialog iNoticeDialog) {
        NoticeDialog n = new NoticeDialog(mContext, content, done, iNoticeDialog);
        n.show();
    }

    /**
     * Creates the folder if needed and deletes any old APK of the same name before queuing the new
     * download.
     */
    private void downloadAPK(String url) {
        DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url.trim()));
        // The download may use either mobile data or Wi-Fi.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
                | DownloadManager.Request.NETWORK_WIFI);
        File file = new File(mFile);
        if (!file.exists()) {
            file.mkdirs();
        }
        File f = new File(file, fileName);
        if (f.exists()) {
            f.delete();
        }
        request.setDestinationUri(Uri.fromFile(new File(mFile, fileName)));
        request.allowScanningByMediaScanner();
        // 设置通知的标题
        request.setTitle(getString(R.string.update_notificion));
        // The system notification stays visible during the download and after it finishes.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // Sets the Android package MIME type so the finished file is treated as an installable
        // app.
        request.setMimeType("application/vnd.android.package-archive");

        request.setVisibleInDownloadsUi(true);
        // The id returned here is how DownloadManager identifies this request in later queries and
        // completion broadcasts, which is why it is saved.
        long downloadId = downloadManager.enqueue(request);
        // 存入下载Id
        SharePreferencesUtil.addLong(mContext, "tem_app_downloud_id", downloadId);
    }
}
