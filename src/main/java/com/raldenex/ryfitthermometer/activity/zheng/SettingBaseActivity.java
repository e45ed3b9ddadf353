/*
 * Provides the shared title bar for settings screens: a back view, a done button that starts
 * hidden, and a title. Subclasses must set a layout that contains v_back, tv_done and tv_title
 * before calling super.initView. They should forward clicks to super.onClick to keep back
 * handling, and can show the done button with setDoneVisibility.
 */
package com.raldenex.ryfitthermometer.activity.zheng;

import android.view.View;
import android.widget.TextView;

import com.raldenex.chronocloudprojectlibs.base.BaseActivity;
import com.raldenex.ryfitthermometer.R;

/**
 * 类描述： 设置基础界面
 */
public class SettingBaseActivity extends BaseActivity implements
        View.OnClickListener {

    @Override
    protected void initView() {
        findViewById(R.id.v_back).setOnClickListener(this);
        findViewById(R.id.tv_done).setOnClickListener(this);
        findViewById(R.id.tv_done).setVisibility(View.GONE);
    }

    @Override
    public void setTitle(int titleId) {
        ((TextView) findViewById(R.id.tv_title)).setText(titleId);
    }

    @Override
    public void onBackPressed() {
        // Both the system back key and v_back leave with the push-right animation.
        finishActivity(ActivityAnimation.PUSH_RIGHT);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.v_back) {
            onBackPressed();
        }
    }

    public void setDoneVisibility(int visibility) {
        findViewById(R.id.tv_done).setVisibility(visibility);
    }

}
