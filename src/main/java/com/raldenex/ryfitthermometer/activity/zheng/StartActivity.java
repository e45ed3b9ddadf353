/*
 * Shows the splash screen: fades in the logo, shows the app version, and after a fixed 2-second
 * delay tries to log in with saved credentials. It opens MainActivity if login succeeds and
 * LoginActivity if credentials are missing or login fails. Each path finishes the splash, and the
 * back key is ignored while it is showing.
 */
package com.raldenex.ryfitthermometer.activity.zheng;

import android.content.pm.PackageInfo;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldenex.chronocloudprojectlibs.base.BaseActivity;
import com.raldenex.chronocloudprojectlibs.util.CommonMethod;
import com.raldenex.ryfitthermometer.MainActivity;
import com.raldenex.ryfitthermometer.R;
import com.raldenex.ryfitthermometer.dto.zheng.rsp.LoginRsp;
import com.raldenex.ryfitthermometer.util.LoginUtil;
import com.raldenex.ryfitthermometer.util.SharePreferencesUtil;

import java.util.List;

/**
 * 类描述： 开始界面
 */
public class StartActivity extends BaseActivity {
    @Override
    protected void initView() {
        setContentView(R.layout.activity_start);
        Animation fadeAnim = AnimationUtils.loadAnimation(this, R.anim.fade1);
        // The listener does nothing, so moving on is driven by the 2-second timer in initAction,
        // not by the animation ending.
        fadeAnim.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }
        });
        ((ImageView) findViewById(R.id.img_logo)).startAnimation(fadeAnim);
    }

    @Override
    protected void initData() {
        try {
            // If the package info cannot be read, the exception is only printed and the version
            // label keeps its layout text.
            PackageInfo info = getPackageManager().getPackageInfo(
                    getPackageName(), 0);
            ((TextView) findViewById(R.id.tv_version)).setText("v" + info.versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Animation fadeAnim = AnimationUtils.loadAnimation(mContext, R.anim.version_alph);
        ((TextView) findViewById(R.id.tv_version)).setAnimation(fadeAnim);
    }

    @Override
    protected void initAction() {
        // The delay keeps the splash visible for at least 2 seconds before any login attempt
        // starts.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                String mId = SharePreferencesUtil.getString(mContext, "login_id", "");
                String mPwd = SharePreferencesUtil.getString(mContext, "login_pwd", "");
                // 从本地取出账号密码进行登陆
                if (CommonMethod.isNull(mId) || CommonMethod.isNull(mPwd)) {
                    startActivity(LoginActivity.class, ActivityAnimation.FADE_HOLD);
                    // Finishing here and in both login callbacks removes the splash, so back from
                    // the next screen does not return to it.
                    finish();
                } else {
                    LoginUtil.login(mContext, mId, mPwd, new LoginUtil.ILoginUtil() {
                        @Override
                        public void success(LoginRsp result, List<LoginRsp> resultList) {
                            startActivity(MainActivity.class, ActivityAnimation.PUSH_LEFT);
                            finish();
                        }

                        @Override
                        public void error(String errorMsg) {
                            startActivity(LoginActivity.class, ActivityAnimation.FADE_HOLD);
                            finish();
                        }
                    }, false);
                }
            }
        }, 2000);
    }

    // 取消返回
    @Override
    public void onBackPressed() {
    }
}
