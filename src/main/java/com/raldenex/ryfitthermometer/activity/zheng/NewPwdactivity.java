/*
 * Second step of registration: sets a password for the account name passed in the intent,
 * registers the account and signs straight in. initData reads the name, and initAction wires the
 * back and next buttons. onClick validates the two password fields before register posts a
 * LoginReq. A successful registration chains into LoginUtil.login with the same encoded password,
 * and the main screen opens only when that login also succeeds. Errors from either call show in
 * the notice line, and back closes the screen with a right slide.
 */
package com.raldenex.ryfitthermometer.activity.zheng;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.raldenex.chronocloudprojectlibs.base.BaseActivity;
import com.raldenex.chronocloudprojectlibs.http.INetworkResult;
import com.raldenex.chronocloudprojectlibs.http.NetworkRequests;
import com.raldenex.ryfitthermometer.MainActivity;
import com.raldenex.ryfitthermometer.R;
import com.raldenex.ryfitthermometer.dto.zheng.req.LoginReq;
import com.raldenex.ryfitthermometer.dto.zheng.rsp.BaseRsp;
import com.raldenex.ryfitthermometer.dto.zheng.rsp.LoginRsp;
import com.raldenex.ryfitthermometer.util.LoginUtil;

import java.util.List;

/**
 * 类描述： 注册第二步，设置密码；账号由 RegActivity 传入（"name"）
 */
public class NewPwdactivity extends BaseActivity implements View.OnClickListener {
    private EditText mEtPwd;
    private EditText mEtPwd1;
    private TextView mTvNotice;
    /**
     * Account name read from the "name" extra; getStringExtra gives null if the extra is missing,
     * and the value is sent as it is.
     */
    private String mName;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_reg_pwd);
        mEtPwd = findViewById(R.id.et_pwd);
        mEtPwd1 = findViewById(R.id.et_pwd1);
        mTvNotice = findViewById(R.id.tv_notice);
    }

    @Override
    protected void initData() {
        mName = getIntent().getStringExtra("name");
    }

    @Override
    protected void initAction() {
        findViewById(R.id.img_back).setOnClickListener(this);
        findViewById(R.id.img_next).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                onBackPressed();
                break;
            case R.id.img_next:
                String pwd = mEtPwd.getText().toString();
                // A password shorter than six characters is rejected first, then a mismatch with
                // the repeat field; nothing is sent until both checks pass.
                if (pwd.length() < 6) {
                    mTvNotice.setText(R.string.reg_pwd_length);
                } else if (!pwd.equals(mEtPwd1.getText().toString())) {
                    mTvNotice.setText(R.string.reg_pwd_error);
                } else {
                    // The password is encoded once here, and the same string is used for
                    // registration and for the login that follows.
                    register(LoginUtil.encodePwd(pwd));
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Both the system back key and the back arrow end here, so leaving this screen always uses
        // the right-slide animation.
        finishActivity(ActivityAnimation.PUSH_RIGHT);
    }

    private void register(final String encodePwd) {
        LoginReq req = new LoginReq();
        req.setLoginName(mName);
        req.setLoginPwd(encodePwd);
        new NetworkRequests<BaseRsp>(mContext, "https://service.example/temperature/register.htm", req,
                new BaseRsp(), new INetworkResult<BaseRsp>() {

            @Override
            public void success(BaseRsp result, List<BaseRsp> resultList) {
                // Registration alone does not sign the user in; this login call obtains the
                // session. If it fails, the user stays here with the message even though the
                // account now exists.
                LoginUtil.login(mContext, mName, encodePwd, new LoginUtil.ILoginUtil() {
                    @Override
                    public void success(LoginRsp result, List<LoginRsp> resultList) {
                        // the main screen starts a new task: no login or registration screen stays behind it
                        startActivity(new Intent(mContext, MainActivity.class).addFlags(
                                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK), ActivityAnimation.PUSH_LEFT);
                        finish();
                    }

                    @Override
                    public void error(String errorMsg) {
                        mTvNotice.setText(errorMsg);
                    }
                });
            }

            @Override
            public void error(String errorMsg) {
                mTvNotice.setText(errorMsg);
            }
        }).start(true);
    }
}
