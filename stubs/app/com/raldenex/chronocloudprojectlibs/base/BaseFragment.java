/*
 * Stand-in for the maker's shared library (com.raldenex.chronocloudprojectlibs), which no registry
 * serves: the members the app calls, written from its callers.
 */
package com.raldenex.chronocloudprojectlibs.base;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** The fragment's view is the one initView builds. */
public abstract class BaseFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return initView(inflater);
    }

    protected abstract View initView(LayoutInflater inflater);
}
