/*
 * Lets the user choose an alarm temperature on a RangeView. The view starts at the stored
 * "alarm_temp" value, or 38.5 when none is stored. Its callback writes every change into
 * mAlarmTemp. The finish button saves that value and returns result 201, and the back arrow leaves
 * without saving.
 */
package com.raldenex.ryfitthermometer.activity.homepage;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldenex.chronocloudprojectlibs.base.BaseActivity;
import com.raldenex.ryfitthermometer.R;
import com.raldenex.ryfitthermometer.util.SharePreferencesUtil;
import com.raldenex.ryfitthermometer.view.RangeView;

/**
 *@ClassName SettingAlarmTempActivity.java
 *@Description 设置警报体温
 */
public class SettingAlarmTempActivity extends BaseActivity implements View.OnClickListener{

	private RangeView mRangeView;
	private ImageView mIvLeft;
	private TextView mTvCenter;
	/**
	 * Latest temperature reported by the range view; it is saved only when the finish button is
	 * pressed.
	 */
	private double mAlarmTemp;
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_alarm_temp_setting);
		mIvLeft = findViewById(R.id.iv_left);
		mTvCenter = findViewById(R.id.tv_center);
		mRangeView = findViewById(R.id.rv_rangeview);
	}

	@Override
	protected void initData() {
		mIvLeft.setImageDrawable(getResources().getDrawable(R.drawable.left));
		mTvCenter.setText(getResources().getString(R.string.manual_setting));
		// The value is stored as a string and parsed back to a double here; true is passed along
		// with it to the view.
		mAlarmTemp = Double.parseDouble(SharePreferencesUtil.getString(mContext, "alarm_temp", "38.5"));
		mRangeView.setData(mAlarmTemp, true);
	}

	@Override
	protected void initAction() {
		findViewById(R.id.tv_finish).setOnClickListener(this);
		mIvLeft.setOnClickListener(this);
		mRangeView.setCallback(new RangeView.IRangeView() {
			
			@Override
			public void backTemp(double temp) {
				mAlarmTemp = temp;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_finish:
			// The double is saved as text by concatenation, so 38.5 becomes "38.5", which initData
			// can parse back.
			SharePreferencesUtil.addString(mContext, "alarm_temp", mAlarmTemp + "");
			setResult(201);
			finish();
			break;
		case R.id.iv_left:
			finish();
			break;
		default:
			break;
		}
	}
}
