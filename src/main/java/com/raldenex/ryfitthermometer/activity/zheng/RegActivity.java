/*
 * Runs the first step of registration: the user enters a phone number or email, asks for a
 * verification code, then submits it. Tapping tv_code checks the name locally (isCheckName), then
 * asks the server whether it is taken (checkLoginName). If it is free, a confirm dialog appears
 * (showDialog), and confirming requests the code (sendValidCode). Success there starts a 60-second
 * countdown that mRunnable drives on mHandler. Tapping img_next checks the name and code
 * (checkCode) and sends them to the server (checkValidCode), which opens NewPwdactivity with the
 * name.
 */
package com.raldenex.ryfitthermometer.activity.zheng;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldenex.chronocloudprojectlibs.base.BaseActivity;
import com.raldenex.chronocloudprojectlibs.http.INetworkResult;
import com.raldenex.chronocloudprojectlibs.http.NetworkRequests;
import com.raldenex.chronocloudprojectlibs.util.CommonMethod;
import com.raldenex.ryfitthermometer.R;
import com.raldenex.ryfitthermometer.dto.zheng.req.CheckLoginNameReq;
import com.raldenex.ryfitthermometer.dto.zheng.req.CheckValidCodeReq;
import com.raldenex.ryfitthermometer.dto.zheng.req.SendValidCodeReq;
import com.raldenex.ryfitthermometer.dto.zheng.rsp.BaseRsp;
import com.raldenex.ryfitthermometer.dto.zheng.rsp.CheckLoginNameRsp;
import com.raldenex.ryfitthermometer.dto.zheng.rsp.CheckValidCodeRsp;
import com.raldenex.ryfitthermometer.view.NoticeDialog;

import java.util.List;

/**
 * 类描述： 根据手机号，邮箱注册
 */
public class RegActivity extends BaseActivity implements View.OnClickListener {
    private EditText mEtName;
    private EditText mEtCode;
    private EditText mEtPwd;
    private TextView mTvCode;
    private TextView mTvNotice;
    private TextView mTvNameNotice;
    private ImageView mImgBack;
    private ImageView mImgNext;
    /**
     * Created on the thread that builds the activity, so posted runnables run there and may update
     * views directly.
     */
    private Handler mHandler = new Handler();
    /**
     * Seconds left before the code button can be used again; it is put back to 60 once it reaches
     * zero, so every send starts a full countdown.
     */
    private int mSendTime = 60;
    /**
     * One countdown tick per second: the first run shows 60s, drops the count to 59 and reposts
     * itself after 1000 ms. After the run that shows 1s the count is 0, so the next run restores
     * the label and makes it tappable again.
     */
    private Runnable mRunnable = new Runnable() {
        public void run() {
            if (mSendTime > 0) {
                mTvCode.setText(getString(R.string.reg_code_send) + mSendTime
                        + "s");
                mSendTime--;
                mHandler.postDelayed(mRunnable, 1000);
            } else {
                mSendTime = 60;
                // Clears any tick still queued so that only one countdown chain exists at a time.
                mHandler.removeCallbacks(mRunnable);
                mTvCode.setText(getString(R.string.reg_code_send_over));
                // Undoes the setClickable(false) done in sendValidCode's success callback.
                mTvCode.setClickable(true);
            }
        }
    };

    @Override
    protected void initView() {
        setContentView(R.layout.activity_reg);

        mTvCode = findViewById(R.id.tv_code);
        mTvNameNotice = findViewById(R.id.tv_name_notice);
        mTvNotice = findViewById(R.id.tv_notice);
        mEtCode = findViewById(R.id.et_code);
        mEtName = findViewById(R.id.et_name);
        mEtPwd = findViewById(R.id.et_pwd);
        mImgBack = findViewById(R.id.img_back);
        mImgNext = findViewById(R.id.img_next);
    }

    @Override
    protected void initData() {
        mEtName.setHint(R.string.reg_name_hint);
        // This screen collects only the name and the code; the password is entered on
        // NewPwdactivity after the code is accepted.
        mEtPwd.setVisibility(View.GONE);
    }

    @Override
    protected void initAction() {
        mTvCode.setOnClickListener(this);
        mImgBack.setOnClickListener(this);
        mImgNext.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                onBackPressed();
                break;
            case R.id.tv_code:
                // Tapping the code label does not send a code at once; it starts the chain of name
                // check, server lookup and confirm dialog.
                isCheckName();
                break;
            case R.id.img_next:
                checkCode();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        finishActivity(ActivityAnimation.PUSH_RIGHT);
    }

    @Override
    protected void onDestroy() {
        // Removes pending countdown ticks so none runs after the activity is gone and touches its
        // views.
        mHandler.removeCallbacks(mRunnable);
        super.onDestroy();
    }

    /**
     * Stops at the first failing check: an empty name shows one message, and a name that is
     * neither a phone number nor an email shows another. Only a name that passes both checks
     * reaches the server lookup in checkLoginName.
     */
    private void isCheckName() {
        boolean checkEmPh = CommonMethod.isNull(mEtName.getText().toString());
        if (checkEmPh) {
            mTvNameNotice.setText(R.string.name_is_null);
        } else {
            boolean checkName = CommonMethod.isPhone(mEtName.getText()
                    .toString())
                    | CommonMethod.isEmail(mEtName.getText().toString());
            if (checkName != true) {// 邮箱或手机号码
                mTvNameNotice.setText(R.string.name_is_phone_email);
            } else {
                checkLoginName();
            }
        }
    }

    /**
     * Asks the user to confirm the entered name, which is appended to the dialog text; only
     * pressing the done button calls sendValidCode. The dialog is shown against the ll_parent
     * view.
     */
    private void showDialog() {
        NoticeDialog n = new NoticeDialog(mContext,
                getString(R.string.notice_dialog_content)
                        + mEtName.getText().toString(),
                getString(R.string.notice_dialog_done), new NoticeDialog.INoticeDialog() {

                    @Override
                    public void onDone() {
                        sendValidCode();
                    }

                });
        n.show(findViewById(R.id.ll_parent));
    }

    /**
     * Validates in order: name not empty, name is a phone number or email, code not empty, code at
     * least 6 characters. For example, "12345" shows the length message, while "123456" goes on to
     * checkValidCode.
     */
    private void checkCode() {
        boolean checkEmPh = CommonMethod.isNull(mEtName.getText().toString());
        if (checkEmPh) {
            mTvNameNotice.setText(R.string.name_is_null);
        } else {
            boolean checkName = CommonMethod.isPhone(mEtName.getText()
                    .toString())
                    | CommonMethod.isEmail(mEtName.getText().toString());
            if (checkName != true) {
                mTvNameNotice.setText(R.string.name_is_phone_email);
            } else {
                if (CommonMethod.isNull(mEtCode.getText().toString())) {
                    mTvNotice.setText(R.string.reg_code_pwd);
                } else {
                    if (mEtCode.getText().toString().length() < 6) {
                        mTvNotice.setText(R.string.reg_code_length);
                    } else {
                        checkValidCode();
                    }
                }
            }
        }
    }

    /**
     * Requests a code for the trimmed name. It uses the same validType "1" that checkValidCode
     * sends, so both calls refer to the same kind of code.
     */
    private void sendValidCode() {
        SendValidCodeReq req = new SendValidCodeReq();
        req.setLoginName(mEtName.getText().toString().trim());
        req.setValidType("1");
        new NetworkRequests<BaseRsp>(mContext, "https://service.example/temperature/sendValidCode.htm", req,
                new BaseRsp(), new INetworkResult<BaseRsp>() {

                    @Override
                    public void success(BaseRsp result,
                                        List<BaseRsp> resultList) {
                        // Starts the countdown and locks the label so no new code can be requested
                        // until mRunnable unlocks it.
                        mHandler.post(mRunnable);
                        mTvCode.setClickable(false);

                    }

                    @Override
                    public void error(String errorMsg) {
                        mTvNotice.setText(errorMsg);
                        // On failure the label stays usable so the user can retry at once.
                        mTvCode.setClickable(true);
                    }
                }).start(true);
    }

    /**
     * Asks the server whether the trimmed name is already registered. When result is "1", isHas
     * "1" shows the already-exists message and any other value opens the confirm dialog. When
     * result is anything else, nothing is shown.
     */
    private void checkLoginName() {
        CheckLoginNameReq req = new CheckLoginNameReq();
        req.setLoginName(mEtName.getText().toString().trim());
        new NetworkRequests<CheckLoginNameRsp>(mContext, "https://service.example/temperature/checkLoginName.htm", req, new CheckLoginNameRsp(),
                new INetworkResult<CheckLoginNameRsp>() {

                    @Override
                    public void success(CheckLoginNameRsp result, List<CheckLoginNameRsp> resultList) {
                        if (result.getResult().equals("1")) {
                            if (result.getIsHas().equals("1")) {// 已经存在
                                mTvNameNotice.setText(R.string.reg_name_check_exit);
                            } else {
                                //  如果账号不存在,弹出确定对话框
                                showDialog();
                            }
                        }
                    }

                    @Override
                    public void error(String errorMsg) {
                        mTvNameNotice.setText(errorMsg);
                    }
                }).start(true);

    }

    /**
     * Sends the name, type and code to the server. When both result and isOk are "1", it opens
     * NewPwdactivity with the name under the "name" extra; if result is "1" but isOk is not, it
     * shows the check-failed message.
     */
    private void checkValidCode() {
        CheckValidCodeReq req = new CheckValidCodeReq();
        req.setLoginName(mEtName.getText().toString().trim());
        req.setValidType("1");
        req.setValidCode(mEtCode.getText().toString().trim());
        new NetworkRequests<CheckValidCodeRsp>(mContext, "https://service.example/temperature/checkValidCode.htm", req,
                new CheckValidCodeRsp(), new INetworkResult<CheckValidCodeRsp>() {

            @Override
            public void success(CheckValidCodeRsp result,
                                List<CheckValidCodeRsp> resultList) {
                if (result.getResult().equals("1")) {
                    if (result.getIsOk().equals("1")) {// 验证成功
                        // 跳转到设置密码界面
                        Intent intent = new Intent(mContext, NewPwdactivity.class);
                        intent.putExtra("name", mEtName.getText().toString().trim());
                        startActivity(intent, ActivityAnimation.PUSH_RIGHT);
                    } else {
                        mTvNotice.setText(R.string.reg_code_check_fail);
                    }
                }
            }

            @Override
            public void error(String errorMsg) {
                mTvNotice.setText(errorMsg);
            }
        }).start(true);
    }

}
