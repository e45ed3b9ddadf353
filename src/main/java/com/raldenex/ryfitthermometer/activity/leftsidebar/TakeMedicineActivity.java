/*
 * Lists the stored medicine alarms and lets the user either open one for editing or switch it on
 * and off. Each time the screen is shown, onResume reloads every row through AlarmDao into
 * alarmList and builds a fresh AlarmAdapter, so changes made in the add and modify screens appear
 * on return. The touch listener records which half of the screen a finger went down on, and the
 * item-click handler that runs after it reads that flag to choose between editing and toggling.
 */
package com.raldenex.ryfitthermometer.activity.leftsidebar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.raldenex.ryfitthermometer.R;
import com.raldenex.ryfitthermometer.activity.leftsidebar.bean.AlarmBean;
import com.raldenex.ryfitthermometer.activity.leftsidebar.dbhelper.AlarmDao;

import java.util.List;

public class TakeMedicineActivity extends Activity implements AdapterView.OnItemClickListener,
		View.OnTouchListener {
	
	private ListView alarmLv;
	private AlarmDao alarmDao;

	private List<AlarmBean> alarmList;
	
	private DisplayMetrics mDisplayMetrics;

	/**
	 * Split point in pixels: a 1080-pixel-wide display gives 540.0, and a touch with x above it
	 * counts as the right half.
	 */
	private float mHalfScreenWidth;
	
	/**
	 * onTouch sets this before each click reaches onItemClick; it starts as true.
	 */
	private boolean touch_left_side = true; // 触摸左半边的列表
	
	public static int flag = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.take_medicine);

		mDisplayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		mHalfScreenWidth = mDisplayMetrics.widthPixels / 2.0f;

		initView();
		// alarmDao must exist before onResume calls showAlarmList, which Android runs after
		// onCreate.
		createAlarmListDB();

	}

	private void initView() {
		alarmLv = findViewById(R.id.take_meidcan_lv);
		AlarmAdapter alarmAdapter = new AlarmAdapter(alarmList, this);
		alarmLv.setAdapter(alarmAdapter);
		alarmLv.setOnTouchListener(this);
		alarmLv.setOnItemClickListener(this);
	}

	private void createAlarmListDB() {
		alarmDao = new AlarmDao(this);
	}

	private void showAlarmList() {
		// Every row is read again, and a new adapter is built around the new list instead of the
		// old one being refreshed.
		alarmList = alarmDao.queryAllAlarm();
		alarmLv = findViewById(R.id.take_meidcan_lv);
		AlarmAdapter alarmAdapter = new AlarmAdapter(alarmList, this);
		alarmLv.setAdapter(alarmAdapter);
	}

	@Override
	protected void onResume() {
		showAlarmList(); // 每次进入到该页面都更新闹钟列表
		super.onResume();
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_to_lastpage:
			finish();
			break;
		case R.id.add:
			Intent add_alarm = new Intent(this, AddAlarmActivity.class);
			startActivity(add_alarm);
			break;

		default:
			break;
		}
	}

	// 点击闹钟列表某一项：左半边进入修改闹钟的界面，右半边切换闹钟开关
	@Override
	public void onItemClick(AdapterView<?> parent, View itemView,
			int position, long id) {

		// The list entry supplies the rowid, but the stored row is fetched again because toggling
		// writes only to the database and the image, never to alarmList, so the list copy of
		// isAlarm can be out of date.
		AlarmBean alarmBean = alarmList.get((int) id);
		int query_id = alarmBean.getId();
		AlarmBean bean = alarmDao.queryOneAlarmByID(query_id);

		if (touch_left_side) {
			Intent intent = new Intent(this,
					ModifyOneRecordInDBActivity.class);
			intent.putExtra("QUERY_ID",
					alarmBean.getId());
			startActivity(intent);
		} else {
			// isAlarm is stored as text; if the row is gone, the returned bean has a null isAlarm,
			// Boolean.valueOf gives false, and this takes the switch-on branch.
			if (Boolean.valueOf(bean.getIsAlarm())) {
				((ImageView) itemView.findViewById(R.id.OpenAlarmImg))
						.setImageResource(R.drawable.close_alarm);
				// The image on this row view is swapped directly, and the text "false" or "true"
				// is written back, matching how isAlarm is stored.
				alarmDao.updateOneAlarmStateWithRowID(query_id, "false");
			} else {
				((ImageView) itemView.findViewById(R.id.OpenAlarmImg))
						.setImageResource(R.drawable.open_alarm);
				alarmDao.updateOneAlarmStateWithRowID(query_id, "true");
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getX() > mHalfScreenWidth) {
			touch_left_side = false;
		} else {
			touch_left_side = true;
		}
		// Returning false leaves the event to the ListView, so its own click handling still runs
		// and sees the side flag set here.
		return false;
	}

}
