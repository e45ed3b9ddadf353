/*
 * Handles sign-in with account name and password, plus the jump to registration. initView binds
 * the two inputs and the notice line, and initAction routes the login button and the register link
 * to onClick. login validates the fields, then hands the name and encoded password to LoginUtil.
 * Validation and server errors both appear in the notice line rather than a toast. On success the
 * main screen opens and this one closes.
 */
package com.raldenex.ryfitthermometer.activity.zheng;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.raldenex.chronocloudprojectlibs.base.BaseActivity;
import com.raldenex.chronocloudprojectlibs.util.CommonMethod;
import com.raldenex.ryfitthermometer.MainActivity;
import com.raldenex.ryfitthermometer.R;
import com.raldenex.ryfitthermometer.dto.zheng.rsp.LoginRsp;
import com.raldenex.ryfitthermometer.util.LoginUtil;

import java.util.List;

/**
 * 类描述： 账号密码登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private EditText mEtName;
    private EditText mEtPwd;
    private TextView mTvNotice;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_login);
        mEtName = findViewById(R.id.et_name);
        mEtPwd = findViewById(R.id.et_pwd);
        mTvNotice = findViewById(R.id.tv_notice);
    }

    @Override
    protected void initAction() {
        findViewById(R.id.img_login).setOnClickListener(this);
        findViewById(R.id.tv_reg).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_login:
                login();
                break;
            case R.id.tv_reg:
                startActivity(RegActivity.class, ActivityAnimation.PUSH_LEFT);
                break;
        }
    }

    private void login() {
        // The name is trimmed but the password is not, so leading or trailing spaces count toward
        // the password and its six-character minimum.
        String name = mEtName.getText().toString().trim();
        String pwd = mEtPwd.getText().toString();
        // Checks run in order and only the first problem is shown: an empty name, then an empty
        // password, then a password shorter than six characters.
        if (CommonMethod.isNull(name)) {
            mTvNotice.setText(R.string.name_is_null);
        } else if (CommonMethod.isNull(pwd)) {
            mTvNotice.setText(R.string.pwd_is_null);
        } else if (pwd.length() < 6) {
            mTvNotice.setText(R.string.pwd_is_length_6);
        } else {
            // Clears any earlier message before the request goes out.
            mTvNotice.setText("");
            LoginUtil.login(mContext, name, LoginUtil.encodePwd(pwd), new LoginUtil.ILoginUtil() {
                @Override
                public void success(LoginRsp result, List<LoginRsp> resultList) {
                    // finish removes the login screen, so pressing back on the main screen does
                    // not return here.
                    startActivity(MainActivity.class, ActivityAnimation.PUSH_LEFT);
                    finish();
                }

                @Override
                public void error(String errorMsg) {
                    mTvNotice.setText(errorMsg);
                }
            });
        }
    }
}
