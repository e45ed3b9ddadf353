/*
 * Lets a signed-in user change the password. initView lays out the old, new and confirm fields on
 * the SettingBaseActivity frame and shows its done button. When done is tapped, onClick validates
 * the fields, and modifyPwd posts both passwords, encoded, together with the stored session id. On
 * success the new encoded password replaces the saved one and the screen closes; on failure the
 * server message is shown as a toast.
 */
package com.raldenex.ryfitthermometer.activity.zheng;

import android.view.View;
import android.widget.EditText;

import com.raldenex.chronocloudprojectlibs.base.BaseActivity;
import com.raldenex.chronocloudprojectlibs.http.INetworkResult;
import com.raldenex.chronocloudprojectlibs.http.NetworkRequests;
import com.raldenex.ryfitthermometer.R;
import com.raldenex.ryfitthermometer.dto.zheng.req.ModPwdReq;
import com.raldenex.ryfitthermometer.dto.zheng.rsp.BaseRsp;
import com.raldenex.ryfitthermometer.util.LoginUtil;
import com.raldenex.ryfitthermometer.util.SharePreferencesUtil;
import com.raldenex.ryfitthermometer.util.ToastUtil;

import java.util.List;

/**
 * 类描述： 修改密码
 */
public class ModPwdActivity extends SettingBaseActivity {
    private EditText mEtPwdOld;
    private EditText mEtPwdNew;
    private EditText mEtPwdConfirm;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_mod_pwd);
        // The layout is set before super.initView and the findViewById calls that follow, because
        // they need it in place.
        super.initView();
        mEtPwdOld = findViewById(R.id.et_pwd_old);
        mEtPwdNew = findViewById(R.id.et_pwd_new);
        mEtPwdConfirm = findViewById(R.id.et_pwd_comfird);
        setTitle(R.string.setting_mod_pwd);
        setDoneVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_done) {
            String pwdNew = mEtPwdNew.getText().toString();
            // The old password only has to be non-empty, while the new one needs at least six
            // characters and must equal the confirmation; only the first failing check is shown as
            // a toast.
            if (mEtPwdOld.getText().length() == 0) {
                ToastUtil.show(mContext, R.string.pwd_is_null);
            } else if (pwdNew.length() < 6) {
                ToastUtil.show(mContext, R.string.reg_pwd_length);
            } else if (!pwdNew.equals(mEtPwdConfirm.getText().toString())) {
                ToastUtil.show(mContext, R.string.reg_pwd_error);
            } else {
                modifyPwd(LoginUtil.encodePwd(mEtPwdOld.getText().toString()), LoginUtil.encodePwd(pwdNew));
            }
        }
        // The base handler runs for every click, including done, after the checks above.
        super.onClick(v);
    }

    private void modifyPwd(String oldPwd, final String newPwd) {
        ModPwdReq req = new ModPwdReq();
        // The session id comes from preferences under session_id; an empty string is sent if none
        // is stored.
        req.setSessionId(SharePreferencesUtil.getString(mContext, "session_id", ""));
        req.setOldPwd(oldPwd);
        req.setNewPwd(newPwd);
        new NetworkRequests<BaseRsp>(mContext, "https://service.example/temperature/user/modifyPwd.htm", req,
                new BaseRsp(), new INetworkResult<BaseRsp>() {

            @Override
            public void success(BaseRsp result, List<BaseRsp> resultList) {
                // Saves the encoded new password under login_pwd, the key KeepLoginCast reads for
                // its silent re-login, so that re-login keeps working after the change.
                SharePreferencesUtil.addString(mContext, "login_pwd", newPwd);
                finishActivity(BaseActivity.ActivityAnimation.PUSH_RIGHT);
            }

            @Override
            public void error(String errorMsg) {
                ToastUtil.show(mContext, errorMsg);
            }
        }).start(true);
    }
}
