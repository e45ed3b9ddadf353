/*
 * Lets the user view, edit or delete one stored alarm, chosen by an integer id passed in the
 * launching intent. On the first resume it loads the row through AlarmDao, shows it, and copies
 * its fields into the "one_alarm_record" SharedPreferences. Every later resume redisplays from
 * those preferences instead of the database. The time picker and save also work through those
 * preferences: saving rebuilds today's alarm time, schedules it with SendAlarmUtil, writes the
 * preference values back with updateOneAlarmByID and closes the screen.
 */
package com.raldenex.ryfitthermometer.activity.leftsidebar;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import com.raldenex.ryfitthermometer.R;
import com.raldenex.ryfitthermometer.activity.leftsidebar.bean.AlarmBean;
import com.raldenex.ryfitthermometer.activity.leftsidebar.dbhelper.AlarmDao;
import com.raldenex.ryfitthermometer.activity.leftsidebar.util.GetImgFromGalleryOrPhoto;
import com.raldenex.ryfitthermometer.activity.leftsidebar.util.SendAlarmUtil;

import java.util.Arrays;
import java.util.Calendar;

public class ModifyOneRecordInDBActivity extends Activity {
	/**
	 * Working copy of the record being edited, keyed by the NOTICE_* constants, the weekday-name
	 * keys and the isSelect* flags; being a preferences file, its values remain after this
	 * activity finishes.
	 */
	private SharedPreferences preferences_One_Record; //保存一家闹钟记录的属性值
	private AlarmDao alarmDao ;
	//编辑闹钟属性值
	private TextView mTimeTxt ; 
	private TextView mRingTxt; 
	private TextView mRepeatTxt;
	private TextView mTipsTxt;
	
	/**
	 * Hour and minute as two-digit strings taken from the shown "HH:mm" time; they are refreshed
	 * on load, on a time-row click and in the picker, and save parses them back to ints.
	 */
	private String newHour;
	private String newMinute;
	/**
	 * Zero-padded lookup tables filled in onCreate, indexed by the picker's int values: hour[7] is
	 * "07", minute[45] is "45".
	 */
	private String [] hour;
	private String [] minute ;
	/**
	 * Intent extra key for the record id; a missing extra yields id 0.
	 */
	private final String QUERY_ID ="QUERY_ID";
	private int query_id;
	
	/**
	 * Tells the first resume, which loads from the database, apart from later resumes after
	 * returning from the ring, repeat or tips screens.
	 */
	private boolean isFirstResume =true;
	//保存一条记录属性的字符串
	private final String NOTICE_TIME ="NOTICE_TIME";
	private final String NOTICE_RING ="NOTICE_RING";
	private final String NOTICE_TIPS ="NOTICE_TIPS";
	private final String NOTICE_REPEAT_ALL ="NOTICE_REPEAT_ALL";
	/**
	 * Values passed through Intent.setFlags when starting the ring, repeat and tips screens.
	 */
	private final int Ring_Flag =100;
	private final int Repeat_Flag =100;
	private final int Tips_Flag =100;
	
	/**
	 * Preference keys, one per weekday, whose value is that day's days label when selected or ""
	 * when not.
	 */
	private final String  Monday = "Monday" ;
	private final String  Wednesday = "Wednesday" ;
	private final String  Thursday = "Thursday" ;
	private final String  Tuesday = "Tuesday" ;
	private final String  Friday = "Friday" ;
	private final String  Saturday = "Saturday" ;
	private final String  Sunday = "Sunday" ;
	/**
	 * Labels stored for selected weekdays; the first six end in a comma, so joining them in
	 * getRepeatDay gives a comma-separated list.
	 */
	private String[] days = new String[] { "星期一,", "星期二,", "星期三,", "星期四,", "星期五,",
			"星期六,", " 星期日" }; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//获得点击的是哪个id的记录
		query_id = getIntent().getIntExtra(QUERY_ID, 0);
		setContentView(R.layout.modify_one_record);
		
		preferences_One_Record  = getSharedPreferences("one_alarm_record", MODE_PRIVATE) ;
		alarmDao = new AlarmDao(this);
		initView() ;
		//初始化闹钟小时数和分钟数
		hour = getStrArr(23,0,"");
		minute = getStrArr(59,0, "");
	}

	private void initView() {
		mTimeTxt = findViewById(R.id.modity_time_txt);
		mRingTxt =findViewById(R.id.modify_ring_txt);
		mRepeatTxt = findViewById(R.id.modify_repeat_txt);
		mTipsTxt = findViewById(R.id.modify_ring_tips_txt);
		
	}
	
	/**
	 * Runs after onCreate and again after every return from a sub-screen, so the second branch
	 * picks up values edited in the preferences meanwhile.
	 */
	protected void onResume() {
		if(isFirstResume){
			isFirstResume=false;
			showDataFromDB();
		}
		else{
			showDataFromXml();
		}
		super.onResume();
	}
	private void showDataFromXml(){
		mTimeTxt.setText(preferences_One_Record.getString(NOTICE_TIME, ""));
		// Needs a stored value containing ':'; with an empty value split gives one element and
		// time[1] throws.
		String[]time = mTimeTxt.getText().toString().split(":");
		newHour = time[0];
		newMinute = time[1];
		mRingTxt.setText(preferences_One_Record.getString(NOTICE_RING, ""));
		// An empty join means no weekday is selected, so the fallback text is shown instead.
		String repeatDay =getRepeatDay(preferences_One_Record);
		if(repeatDay.trim().equals("")){
			mRepeatTxt.setText("无");
		}else
		mRepeatTxt.setText(repeatDay);
		mTipsTxt.setText(preferences_One_Record.getString(NOTICE_TIPS,""));
	}
	
	/**
	 * Builds max-min+1 strings for min..max, prefixing "0" while the index is below 10 and
	 * appending str; with min 0, index 9 gives "09" and index 10 gives "10".
	 */
	private String[] getStrArr(int max,int min,String str){
		String [] strArr = new String [max-min+1];
		for(int i=0;i<strArr.length;i++){
			if(i<10)strArr[i] = "0"+(min+i)+str;
			else strArr[i]=(min+i)+str;
		}
		return strArr;
	}
	
	/**
	 * Joins the stored weekday labels from Monday through Sunday in that fixed order, skipping
	 * empty ones; with Monday and Wednesday selected the result is days[0]+days[2].
	 */
	private String getRepeatDay(SharedPreferences sp){
		String repeatDay = "";
		if(!preferences_One_Record.getString(Monday, "").equals(""))
			repeatDay += preferences_One_Record.getString(Monday, "");
		if(!preferences_One_Record.getString(Tuesday, "").equals(""))
			repeatDay += preferences_One_Record.getString(Tuesday, "");
		if(!preferences_One_Record.getString(Wednesday, "").equals(""))
			repeatDay += preferences_One_Record.getString(Wednesday, "");
		if(!preferences_One_Record.getString(Thursday, "").equals(""))
			repeatDay += preferences_One_Record.getString(Thursday, "");
		if(!preferences_One_Record.getString(Friday, "").equals(""))
			repeatDay += preferences_One_Record.getString(Friday, "");
		if(!preferences_One_Record.getString(Saturday, "").equals(""))
			repeatDay += preferences_One_Record.getString(Saturday, "");
		if(!preferences_One_Record.getString(Sunday, "").equals(""))
			repeatDay += preferences_One_Record.getString(Sunday, "");
		return repeatDay;
	}
	private void showDataFromDB(){
		AlarmBean  alarmBean  = alarmDao.queryOneAlarmByID(query_id);
		mTimeTxt.setText(alarmBean.getNoticeTime());
		String[]time = mTimeTxt.getText().toString().split(":");
		newHour = time[0];
		newMinute = time[1];
		mRingTxt.setText(alarmBean.getNoticeRingName());
		mRepeatTxt.setText(alarmBean.getNoticeRepeat());
		mTipsTxt.setText(alarmBean.getNoticeTips());
		// Seeds the preferences so that later resumes and the save action start from the stored
		// record.
		saveOriginalRecordToXml(alarmBean);
	}
	private void saveOriginalRecordToXml(AlarmBean alarmBean) {
		preferences_One_Record.edit().putString(NOTICE_TIME, alarmBean.getNoticeTime()).commit();
		preferences_One_Record.edit().putString(NOTICE_RING, alarmBean.getNoticeRingName()).commit();
		preferences_One_Record.edit().putString(NOTICE_REPEAT_ALL, alarmBean.getNoticeRepeat()).commit();
		// Expands the stored repeat text into per-day keys, which getRepeatDay later joins.
		initSelectState(alarmBean.getNoticeRepeat());
		preferences_One_Record.edit().putString(NOTICE_TIPS, alarmBean.getNoticeTips()).commit();
	}
	/**
	 * For each weekday, checks whether repeatStr contains that day's character (the one that tells
	 * apart its days label), then writes its isSelect* flag as "true" or "false" and its weekday
	 * key as the label or "". For example, days[0]+days[2] sets Monday and Wednesday and clears
	 * the other five days.
	 */
	private void initSelectState(String repeatStr){
		if(repeatStr.contains("一")){
			preferences_One_Record.edit().putString("isSelectMonday", "true").commit();
			preferences_One_Record.edit().putString(Monday, days[0]).commit();
		}else{
			preferences_One_Record.edit().putString("isSelectMonday", "false").commit();
			preferences_One_Record.edit().putString(Monday, "").commit();
		}
		if(repeatStr.contains("二")){
			preferences_One_Record.edit().putString("isSelectSecondday", "true").commit();
			preferences_One_Record.edit().putString(Tuesday, days[1]).commit();
		}else{
			preferences_One_Record.edit().putString("isSelectSecondday", "false").commit();
			preferences_One_Record.edit().putString(Tuesday, "").commit();
		}
		if(repeatStr.contains("三")){
			preferences_One_Record.edit().putString("isSelectWensday", "true").commit();
			preferences_One_Record.edit().putString(Wednesday, days[2]).commit();
		}else{
			preferences_One_Record.edit().putString("isSelectWensday", "false").commit();
			preferences_One_Record.edit().putString(Wednesday, "").commit();
		}
		if(repeatStr.contains("四")){
			preferences_One_Record.edit().putString("isSelectThursday", "true").commit();
			preferences_One_Record.edit().putString(Thursday, days[3]).commit();
		}else{
			preferences_One_Record.edit().putString("isSelectThursday", "false").commit();
			preferences_One_Record.edit().putString(Thursday, "").commit();
		}
		if(repeatStr.contains("五")){
			preferences_One_Record.edit().putString("isSelectFirdayday", "true").commit();
			preferences_One_Record.edit().putString(Friday, days[4]).commit();
		}else{
			preferences_One_Record.edit().putString("isSelectFirdayday", "false").commit(); 
			preferences_One_Record.edit().putString(Friday, "").commit();
		}
		if(repeatStr.contains("六")){
			preferences_One_Record.edit().putString("isSelectStaturday", "true").commit();
			preferences_One_Record.edit().putString(Saturday, days[5]).commit();
		}else{
			preferences_One_Record.edit().putString("isSelectStaturday", "false").commit();
			preferences_One_Record.edit().putString(Saturday, "").commit();
		}
		if(repeatStr.contains("日")){
			preferences_One_Record.edit().putString("isSelectSunday", "true").commit();
			preferences_One_Record.edit().putString(Sunday, days[6]).commit();
		}else{
			preferences_One_Record.edit().putString("isSelectSunday", "false").commit();
			preferences_One_Record.edit().putString(Sunday, "").commit();
		}
	}
	/**
	 * Created anew on each delete click and read inside its own listener to dismiss itself.
	 */
	private GetImgFromGalleryOrPhoto dialog=null;
	private SendAlarmUtil util =null;
	/**
	 * Reused by every save; it is reset to the current time before each use.
	 */
	private Calendar mCalendar = Calendar.getInstance();
	public void onClick(View view){
		switch (view.getId()) {
		case R.id.modify_alarm_back:
			finish();
			break;
		case R.id.modify_time:
		case R.id.modity_time_txt:
			// Parses the displayed time so the picker opens preset to what is on screen.
			String[]time = mTimeTxt.getText().toString().split(":");
			newHour =time[0];
			newMinute =time[1];
			modifyTime(Integer.valueOf(newHour), Integer.valueOf(newMinute));
			break;
		case R.id.modify_ring:
		case R.id.modify_ring_txt:
			Intent intent = new Intent(ModifyOneRecordInDBActivity.this,SelectArarmRingActivity.class);
			intent.setFlags(Ring_Flag);
			startActivity(intent);
			break;
		case R.id.modify_repeat_day:
		case R.id.modify_repeat_txt:
			Intent repeat_intent = new Intent(ModifyOneRecordInDBActivity.this,RepeatRingDay.class);
			repeat_intent.setFlags(Repeat_Flag);
			startActivity(repeat_intent);
			break;
		case R.id.modify_ring_tips:
		case R.id.modify_ring_tips_txt:
			Intent tip_intent = new Intent(ModifyOneRecordInDBActivity.this,InputTipsContentActivity.class);
			tip_intent.setFlags(Tips_Flag);
			startActivity(tip_intent);
			break;
		case R.id.delete_record:
			// The popup serves as a confirmation: its take_pic button deletes the record by
			// query_id and closes this screen, and get_pic_from_gallery only dismisses it.
			dialog = new GetImgFromGalleryOrPhoto(ModifyOneRecordInDBActivity.this,new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					switch (v.getId()) {
					case R.id.take_pic:
						dialog.dismiss();
						//删除选中的闹钟记录
						alarmDao.deleteOneAlarmByID(query_id);
						finish();
						break;
					case R.id.get_pic_from_gallery:
						dialog.dismiss();
						break;
					default:
						break;
					}
				}
			});
			// Anchors the popup at the bottom centre of the newdetail_rl_indoor view.
			dialog.showAtLocation((View) findViewById(R.id.newdetail_rl_indoor), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.save_modify:
			util = new SendAlarmUtil(this, query_id);
			// Takes today's date with the chosen hour and minute and zero seconds and
			// milliseconds; for 07:30 this is today at 07:30:00.000, even if that time has already
			// passed.
			mCalendar.setTimeInMillis(System.currentTimeMillis());
			mCalendar.set(Calendar.HOUR_OF_DAY,Integer.valueOf(newHour));
			mCalendar.set(Calendar.MINUTE, Integer.valueOf(newMinute));
			mCalendar.set(Calendar.SECOND, 0);
			mCalendar.set(Calendar.MILLISECOND, 0);
			// Uses the same fallback text as the display when no day is selected, for both
			// scheduling and the database row.
			String repeatDay =getRepeatDay(preferences_One_Record);
			if(repeatDay.trim().equals("")){
				repeatDay ="无";
			}
			
			util.setAlarm(repeatDay, mCalendar.getTimeInMillis());
			
			// Time, ring and tips come from the preferences rather than the text views, so they
			// hold the seeded values unless a sub-screen or the picker changed them.
			String alarmTime = preferences_One_Record.getString(NOTICE_TIME, "");
			String ringName =preferences_One_Record.getString(NOTICE_RING, "");
			String tips = preferences_One_Record.getString(NOTICE_TIPS,"");
			alarmDao.updateOneAlarmByID(query_id, alarmTime, repeatDay, tips, ringName);
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Opens a 24-hour picker preset to the given time; on confirm it maps the ints through the
	 * padded tables, so 7 and 5 become "07:05", then stores that in NOTICE_TIME and shows it.
	 */
	private void modifyTime(int nowHour,int nowMinute){
		new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay,
					int newminute) {
				newHour = Arrays.asList(hour).get(hourOfDay);
				newMinute = Arrays.asList(minute).get(newminute);
				preferences_One_Record.edit().putString(NOTICE_TIME, newHour+":"+newMinute).commit();
				mTimeTxt.setText(preferences_One_Record.getString(NOTICE_TIME, ""));
			}
		}, nowHour, nowMinute, true).show();
	}

}
