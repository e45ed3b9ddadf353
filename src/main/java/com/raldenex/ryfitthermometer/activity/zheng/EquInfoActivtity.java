/*
 * A settings screen that sets the device info layout and title, then passes on to
 * SettingBaseActivity's initView.
 */
package com.raldenex.ryfitthermometer.activity.zheng;

import com.raldenex.ryfitthermometer.R;

public class EquInfoActivtity extends SettingBaseActivity{



    @Override
    protected void initView() {
        setContentView(R.layout.activity_equ_info);
        setTitle(R.string.setting_equ_info);
        super.initView();
    }
}
