/*
 * Horizontal scroll view whose touch interception depends on the static AddAlarmActivity.flag.
 * While the flag is anything but -1, it never intercepts and touches go to its children; at -1 it
 * behaves as a plain HorizontalScrollView.
 */
package com.raldenex.ryfitthermometer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.raldenex.ryfitthermometer.activity.leftsidebar.AddAlarmActivity;

public class ShowAlarmRepeatDayHorizontalScrollView extends HorizontalScrollView {

	public ShowAlarmRepeatDayHorizontalScrollView(Context context) {
		super(context);
	}
	public ShowAlarmRepeatDayHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if(AddAlarmActivity.flag!=-1){
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}

}
