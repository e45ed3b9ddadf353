/*
 * Stand-in for the maker's shared library (com.raldenex.chronocloudprojectlibs), which no registry
 * serves: the members the app calls, written from its callers.
 */
package com.raldenex.chronocloudprojectlibs.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * onCreate calls initView, initData and initAction in that order; the last two may be left alone.
 */
public abstract class BaseActivity extends Activity {

    public enum ActivityAnimation {
        PUSH_LEFT, PUSH_RIGHT, FADE_HOLD
    }

    protected Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        initView();
        initData();
        initAction();
    }

    protected abstract void initView();

    protected void initData() {
    }

    protected void initAction() {
    }

    public void startActivity(Class<?> cls, ActivityAnimation animation) {
        startActivity(new Intent(this, cls), animation);
    }

    public void startActivity(Intent intent, ActivityAnimation animation) {
        startActivity(intent);
        overrideTransition(animation);
    }

    public void finishActivity(ActivityAnimation animation) {
        finish();
        overrideTransition(animation);
    }

    /** The anims are the app's own (a library's resources are merged into the app). */
    private void overrideTransition(ActivityAnimation animation) {
        switch (animation) {
            case PUSH_LEFT:
                overridePendingTransition(anim("push_left_in"), anim("push_left_out"));
                break;
            case PUSH_RIGHT:
                overridePendingTransition(anim("push_right_in"), anim("push_right_out"));
                break;
            case FADE_HOLD:
                overridePendingTransition(anim("fade"), anim("hold"));
                break;
        }
    }

    private int anim(String name) {
        return getResources().getIdentifier(name, "anim", getPackageName());
    }
}
