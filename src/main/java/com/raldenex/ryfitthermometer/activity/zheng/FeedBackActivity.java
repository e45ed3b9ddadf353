/*
 * A feedback screen where the user types a message and sends it to the server. A text watcher
 * keeps a character counter and the done button's enabled state and icon in step with the text.
 * Tapping done posts the trimmed text with the stored session id. On success the screen shows a
 * toast and closes; on failure it shows the server's error message.
 */
package com.raldenex.ryfitthermometer.activity.zheng;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldenex.chronocloudprojectlibs.base.BaseActivity;
import com.raldenex.chronocloudprojectlibs.http.INetworkResult;
import com.raldenex.chronocloudprojectlibs.http.NetworkRequests;
import com.raldenex.chronocloudprojectlibs.util.LogManager;
import com.raldenex.ryfitthermometer.R;
import com.raldenex.ryfitthermometer.dto.zheng.req.SubmitSuggestReq;
import com.raldenex.ryfitthermometer.dto.zheng.rsp.BaseRsp;
import com.raldenex.ryfitthermometer.util.SharePreferencesUtil;
import com.raldenex.ryfitthermometer.util.ToastUtil;

import java.util.List;

public class FeedBackActivity extends SettingBaseActivity {

    private ImageView mImgDone;
    private EditText mEtFeedback;
    private TextView mTvNumber;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_feedback);
        mEtFeedback = findViewById(R.id.et_feedback);
        mTvNumber = findViewById(R.id.tv_number);
        mImgDone = findViewById(R.id.img_done);
        // Done starts disabled because the text box starts empty. afterTextChanged enables it once
        // text appears.
        mImgDone.setEnabled(false);
        setTitle(R.string.setting_feedback);
        super.initView();
    }

    @Override
    protected void initAction() {
        mImgDone.setOnClickListener(this);
        mEtFeedback.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                LogManager.i("onTextChanged");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                LogManager.i("beforeTextChanged");
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Counts the characters in the whole text, so a paste of several characters is
                // counted in one call.
                int number = mEtFeedback.getText().toString().length();
                LogManager.i(mEtFeedback.getText().toString().length() + "");
                // The label shows the count and then 75 minus the count. For example, 5 characters
                // give "5/70".
                mTvNumber.setText(number + "/" + (75 - number));
                // An empty box turns the button and its feed_done1 icon off again. Any text at
                // all, spaces included, turns it on with feed_done2.
                if (number == 0) {
                    mImgDone.setEnabled(false);
                    mImgDone.setImageResource(R.drawable.feed_done1);
                } else {
                    mImgDone.setEnabled(true);
                    mImgDone.setImageResource(R.drawable.feed_done2);
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_done:
                SubmitSuggestReq req = new SubmitSuggestReq();
                // The session id is read from preferences, with "" when none is stored.
                req.setSessionId(SharePreferencesUtil.getString(mContext, "session_id", ""));
                req.setContent(mEtFeedback.getText().toString().trim());
                new NetworkRequests<BaseRsp>(mContext, "https://sport.example/temperature/user/submitSuggest.htm", req, new BaseRsp(), new INetworkResult<BaseRsp>() {
                    @Override
                    public void success(BaseRsp result, List<BaseRsp> resultList) {
                        ToastUtil.show(mContext, R.string.feedback_success);
                        // Closes this screen only after the server confirms; errors leave the text
                        // in place so the user can retry.
                        finishActivity(BaseActivity.ActivityAnimation.PUSH_RIGHT);
                    }

                    @Override
                    public void error(String errorMsg) {
                        ToastUtil.show(mContext, errorMsg);
                    }
                }).start(true);
                break;
        }
        // Every click, img_done included, is passed on to the base class as well.
        super.onClick(v);
    }
}
