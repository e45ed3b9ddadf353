package com.raldenex.ryfitthermometer.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.raldenex.ryfitthermometer.R;
import com.raldenex.ryfitthermometer.util.SharePreferencesUtil;

/**
 * Handles its own clicks, so only the button's id needs to be checked.
 */
public class AlarmTempDialog extends Dialog implements View.OnClickListener {

	private TextView mTvAlarmTemp;
	/**
	 * 知道了
	 */
	private TextView mTvIsee;
	/**
	 * 0--普通体温; 其他--报警体温
	 */
	private int mType;
	private Context mContext;
	private IAlarmTempDialog mIAlarmTempDialog;
	private String mFahrenheit = "℉";
	private String mCentigrade = "℃";

	public AlarmTempDialog(Context context, int type,
			IAlarmTempDialog iAlarmTempDialog) {
		super(context, R.style.dialog);
		mContext = context;
		mType = type;
		mIAlarmTempDialog = iAlarmTempDialog;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarm_temp_dialog);

		initView();
	}

	private void initView() {
		mTvAlarmTemp = findViewById(R.id.tv_alarm_temp);
		mTvIsee = findViewById(R.id.tv_i_see);

		String alarmTemp = "";

		// A value of 1 selects Fahrenheit, and any other value keeps Celsius.
		int isFOrC = SharePreferencesUtil.getInteger(getContext(), "tem_unit",
				0);
		String fOrC = mCentigrade;
		if (isFOrC == 1) {
			fOrC = mFahrenheit;
		}

		// Type 0 uses the normal message, and every other value uses the alarm message.
		if (mType == 0) {
			alarmTemp = mContext.getResources().getString(
					R.string.dialog_alarm_temp_normal);
		} else {
			alarmTemp = mContext.getResources().getString(
					R.string.dialog_alarm_temp);
		}
		// The format string receives the number and then the unit symbol; the stored threshold is
		// a string with the default "38.5", and a value that is not numeric makes parseDouble
		// throw.
		mTvAlarmTemp
				.setText(String
						.format(alarmTemp,
								countTemp(
										Double.parseDouble(SharePreferencesUtil
												.getString(mContext,
														"alarm_temp", "38.5")),
										isFOrC), fOrC));

		mTvIsee.setOnClickListener(this);
	}

	/**
	 * Celsius is returned as Java prints the double, for example "38.5"; Fahrenheit is truncated
	 * to an int, so 38.5*1.8+32 = 101.3 becomes "101".
	 */
	private String countTemp(double temp, int isFOrC) {
		String tempStr = temp + "";
		if (isFOrC == 1) {
			tempStr = ((int) (temp * 1.8 + 32)) + "";
		}
		return tempStr;
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {

		case R.id.tv_i_see:
			// The callback runs before the dialog is dismissed.
			mIAlarmTempDialog.onISee();
			dismiss();
			break;

		default:
			break;
		}
	}

	public interface IAlarmTempDialog {
		/**
		 * 我知道了
		 */
		public void onISee();
	}
}
