/*
 * Builds a new medication alarm. Two wheels choose the hour and minute. The ring name, repeat days
 * and tip text are read from SharedPreferences that the ring, repeat-day and tips screens fill in.
 * Each onResume rebuilds the repeat-day and tip labels, and a one-shot broadcast receiver
 * refreshes the ring name. Finish inserts a row through AlarmDao and schedules it with
 * SendAlarmUtil at the chosen time today. onCreate must build the wheels and views before the DAO
 * and defaults, and onResume then fills the labels.
 */
package com.raldenex.ryfitthermometer.activity.leftsidebar;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelChangedListener;
import antistatic.spinnerwheel.WheelVerticalView;
import antistatic.spinnerwheel.adapters.ArrayWheelAdapter;

import com.raldenex.chronocloudprojectlibs.util.LogManager;
import com.raldenex.ryfitthermometer.R;
import com.raldenex.ryfitthermometer.activity.leftsidebar.dbhelper.AlarmDao;
import com.raldenex.ryfitthermometer.activity.leftsidebar.util.SendAlarmUtil;

import java.util.Arrays;
import java.util.Calendar;

public class AddAlarmActivity  extends Activity implements OnWheelChangedListener {
	
	/**
	 * "00" matches the first entry of both wheel arrays, so a wheel that is never moved gives 00
	 * for that part of the time.
	 */
	private String newHour = "00";
	private String newMinute = "00";
	private TextView mSelectRingNameTxt;
	private TextView mAlarmRingTipsTxt;
	private TextView mAlarmRingWeekday;
	public static int flag = -1;
	private RingNameBroadReceiver ringBroadReceiver;
	private final String RingName = "ring_name";
	private final String Monday = "Monday";
	private final String Wednesday = "Wednesday";
	private final String Thursday = "Thursday";
	private final String Tuesday = "Tuesday";
	private final String Friday = "Friday";
	private final String Saturday = "Saturday";
	private final String Sunday = "Sunday";
	private final String TipsContent = "tips_content";
	private AlarmDao alarmDao;
	private SharedPreferences preferences_Ring_Name;
	private SharedPreferences preferences_Repeat_Date;
	private SharedPreferences preferences_Tips_Des;
	private String lastRepeatWeekStr;
	private String lastTipsStr;
	/**
	 * Broadcast action the receiver listens for when a ring has been chosen.
	 */
	private final String Select_Ring_Finish = "SelectRing";
	private SendAlarmUtil util = null;
	Calendar mCalendar = Calendar.getInstance();
	private String[] hour;
	private String[] minute;
	private String tipsToInsert;
	private String repeatDayToInsert;
	/**
	 * The first resume forces the default repeat label and default tip, whatever is stored.
	 */
	private boolean isFirstCreate = true;
	/**
	 * Set just before opening the repeat-day screen, so that the next resume copies the chosen
	 * days into the label once.
	 */
	private boolean isSetByRepeat = false;
	private boolean isSetTips = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.add_alarm);
		initTimePicker();
		initView();
		initDao();
		getDefaultData();
	}

	/**
	 * 
	 * @Description 获得所有默认的数据
	 */
	private void getDefaultData() {
		SharedPreferences preferences = getSharedPreferences("alarm_tips", MODE_PRIVATE);
		// Snapshot of the stored tip at creation; setRingRepeatDay compares against it to tell
		// whether the tip has changed since.
		lastTipsStr = preferences.getString(TipsContent, getResources().getString(R.string.pls_set_tips_infos));
	}

	/**
	 * 
	 * @Description 初始化dao
	 */
	private void initDao() {
		alarmDao = new AlarmDao(this);
	}

	/**
	 * 
	 * @Description 初始化view
	 */
	private void initView() {
		preferences_Ring_Name = getSharedPreferences("alarm_ring_voice_name", MODE_PRIVATE);
		mSelectRingNameTxt = findViewById(R.id.alarm_name_txtView_alarmpage);
		// "big.ogg" is shown when no ring has been chosen yet.
		String ring_Name = preferences_Ring_Name.getString(RingName, "big.ogg");
		mSelectRingNameTxt.setText(ring_Name);
		
		preferences_Tips_Des = getSharedPreferences("alarm_tips", MODE_PRIVATE);
		mAlarmRingTipsTxt = findViewById(R.id.alarm_tips_des_txtview);
		String tips = preferences_Tips_Des.getString(TipsContent, getResources().getString(R.string.pls_set_tips_infos));
		mAlarmRingTipsTxt.setText(tips);
	}

	/**
	 * 
	 * @Description 设置重复日期和提示信息
	 */
	private void setRingRepeatDay() {
		preferences_Repeat_Date = getSharedPreferences("alarm_repeat_date", MODE_PRIVATE);
		mAlarmRingWeekday = findViewById(R.id.repeat_weekday);
		// Days are joined in order from Monday to Sunday. A day with no stored key adds its
		// localized name, so with nothing stored the result is all seven names.
		String temp = preferences_Repeat_Date.getString(Monday, getResources().getString(R.string.monday));
		
		temp += preferences_Repeat_Date.getString(Tuesday, getResources().getString(R.string.tuesday));
		temp += preferences_Repeat_Date.getString(Wednesday, getResources().getString(R.string.wednesday));
		temp += preferences_Repeat_Date.getString(Thursday, getResources().getString(R.string.thursday));
		temp += preferences_Repeat_Date.getString(Friday, getResources().getString(R.string.friday));
		temp += preferences_Repeat_Date.getString(Saturday, getResources().getString(R.string.staturday));
		temp += preferences_Repeat_Date.getString(Sunday, getResources().getString(R.string.sunday));

		repeatDayToInsert = temp ;
		// The text can only be empty when all seven days are stored as empty strings; then "does
		// not exist" is both shown and used as the repeat value.
		if (temp.equals("")) {
			mAlarmRingWeekday.setText(getResources().getString(R.string.do_not_exist));
			repeatDayToInsert = getResources().getString(R.string.do_not_exist);
		} else if (isSetByRepeat) {
			isSetByRepeat = false;
			mAlarmRingWeekday.setText(temp);
		}
		
		preferences_Tips_Des = getSharedPreferences("alarm_tips", MODE_PRIVATE);
		mAlarmRingTipsTxt = findViewById(R.id.alarm_tips_des_txtview);
		// The tip has three cases. The first resume shows the default prompt and resets the repeat
		// label. If no tip was newly added ("isAddTips" is not "yes") and the stored tip still
		// equals the snapshot, the prompt is shown. Otherwise the stored tip is used and the flag
		// is reset, so a later resume needs another add.
		if (isFirstCreate) {
			isFirstCreate = false;
			mAlarmRingWeekday.setText(getResources().getString(R.string.do_not_exist));
			temp = getResources().getString(R.string.pls_set_tips_infos);
		} else if(!preferences_Tips_Des.getString("isAddTips", "no").equals("yes") 
				&& preferences_Tips_Des.getString(TipsContent, getResources().
				getString(R.string.pls_set_tips_infos)).equals(lastTipsStr)){
			temp = getResources().getString(R.string.pls_set_tips_infos);
		}else{
			temp = preferences_Tips_Des.getString(TipsContent, getResources().getString(R.string.pls_set_tips_infos));
			preferences_Tips_Des.edit().putString("isAddTips", "no").commit();
		}
		
		tipsToInsert = temp;
		mAlarmRingTipsTxt.setText(temp);
	}

	private void initTimePicker() {
		WheelVerticalView mWvHour = findViewById(R.id.wvHour);
		WheelVerticalView mWvMinute = findViewById(R.id.wvMinute);
		// 时
		hour = getStrArr(23, 0, "");
		ArrayWheelAdapter<String> hourAdapter = new ArrayWheelAdapter<String>(
				this, hour);
		hourAdapter.setTextColor(Color.parseColor(getString(R.color.actionbar_text_color)));
		hourAdapter.setTextTypeface(Typeface.DEFAULT);
		mWvHour.setViewAdapter(hourAdapter);
		mWvHour.addChangingListener(this);

		minute = getStrArr(59, 0, "");
		ArrayWheelAdapter<String> minuteAdapter = new ArrayWheelAdapter<String>(
				this, minute);
		minuteAdapter.setTextColor(Color.parseColor(getString(R.color.actionbar_text_color)));
		minuteAdapter.setTextTypeface(Typeface.DEFAULT);
		mWvMinute.setViewAdapter(minuteAdapter);
		mWvMinute.addChangingListener(this);
		
	}

	/**
	 * 
	 * @Description 监听
	 * @param v
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_to_lastpage:
			finish();
			break;
		case R.id.finish_add_alarm:
			String ringNameString = preferences_Ring_Name.getString(RingName,"big.ogg");
			// The repeat value saved is the label's current text, not the value built in
			// setRingRepeatDay.
			repeatDayToInsert  = mAlarmRingWeekday.getText().toString();
			// The alarm is inserted as enabled ("true"), and the returned row id, cast to int, is
			// passed back to updateOneAlarmRowID.
			long alarmID = alarmDao.insert(newHour + ":" + newMinute, repeatDayToInsert, tipsToInsert, ringNameString, "true");
			alarmDao.updateOneAlarmRowID((int) alarmID);

			util = new SendAlarmUtil(AddAlarmActivity.this,alarmID);
			// The time is set to today at the chosen hour and minute with zero seconds and
			// milliseconds; choosing 07:30 gives today's 07:30:00.000, even if that moment has
			// already passed.
			mCalendar.setTimeInMillis(System.currentTimeMillis());
			mCalendar.set(Calendar.HOUR_OF_DAY, Integer.valueOf(newHour));
			mCalendar.set(Calendar.MINUTE, Integer.valueOf(newMinute));
			mCalendar.set(Calendar.SECOND, 0);
			mCalendar.set(Calendar.MILLISECOND, 0);
			util.setAlarm(repeatDayToInsert, mCalendar.getTimeInMillis());
			finish();
			break;
		case R.id.select_alarm_btn_add_alarmpage:
			Intent select_alarm = new Intent(this, ArarmRingActivity.class);
			startActivity(select_alarm);
			break;
		case R.id.repeat_weekday_add_alarmpage:
		case R.id.repeat_weekday:
			// The flag is set before leaving, so the next onResume writes the chosen days into the
			// label.
			isSetByRepeat = true;
			Intent repeat_day = new Intent(this, RepeatRingDay.class);
			startActivity(repeat_day);
			break;
		case R.id.alarmtips_add_alarmpage:
		case R.id.alarm_tips_des_txtview:
			isSetTips = true;
			Intent tips_intent = new Intent(this, InputTipsContentActivity.class);
			startActivity(tips_intent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// The receiver is only unregistered if it is still set; once it has handled a broadcast it
		// unregisters itself and sets this field to null, so it is not unregistered twice.
		if (ringBroadReceiver != null) {
			unregisterReceiver(ringBroadReceiver);
		}
		super.onDestroy();
	}

	/**
	 * Returns labels from begin to end inclusive. The first ten indexes get a leading zero; this
	 * pads by index, which matches the value when begin is 0. Each label is also logged.
	 */
	private String[] getStrArr(int end, int begin, String suffix) {
		String[] str = new String[end - begin + 1];
		for (int i = 0; i < str.length; i++) {
			if (i < 10) {
				str[i] = "0" + (begin + i) + suffix;
			} else {
				str[i] = "" + (begin + i) + suffix;
			}

			LogManager.i(str[i]);
		}
		return str;
	}

	@Override
	public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
		switch (wheel.getId()) {
		case R.id.wvHour:
			// newValue is the wheel's index, and hour and minute are the same arrays given to the
			// wheel adapters, so the index picks the label shown.
			newHour = Arrays.asList(hour).get(newValue);
			break;
		case R.id.wvMinute:
			newMinute = Arrays.asList(minute).get(newValue);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A resume registers a receiver unless one is still registered; it unregisters itself after
		// one broadcast.
		if (ringBroadReceiver == null) {
			ringBroadReceiver = new RingNameBroadReceiver();
			IntentFilter intentFilter = new IntentFilter(Select_Ring_Finish);
			registerReceiver(ringBroadReceiver, intentFilter);
		}
		// The labels are rebuilt on every resume, including after returning from the repeat-day or
		// tips screens.
		setRingRepeatDay();
	}

	public class RingNameBroadReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The ring name is read again from the preferences rather than from the broadcast
			// intent.
			String ring_Name = preferences_Ring_Name.getString(RingName, "big.ogg");
			mSelectRingNameTxt.setText(ring_Name);
			context.unregisterReceiver(this);
			ringBroadReceiver = null;
		}
	}

}
