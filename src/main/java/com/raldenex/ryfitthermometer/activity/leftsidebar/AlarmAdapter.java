/*
 * Fills a ListView with AlarmBean rows, each showing the notice time, three spaces and the tip,
 * plus an open or closed alarm icon taken from the bean's isAlarm string. The static flag records
 * touches on a row's repeat-day scroll view (0 on touch down, -1 on touch up) through a touch
 * listener that resolveScrollViewConflict installs, so that other code can read whether that view
 * is being touched.
 */
package com.raldenex.ryfitthermometer.activity.leftsidebar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldenex.ryfitthermometer.R;
import com.raldenex.ryfitthermometer.activity.leftsidebar.bean.AlarmBean;
import com.raldenex.ryfitthermometer.view.ShowAlarmRepeatDayHorizontalScrollView;

import java.util.List;

public class AlarmAdapter extends BaseAdapter {
	// flag==0 表示正在触摸滚动视图
	public static int flag = -1;
	private List<AlarmBean> alarmList;
	private Context mContext;

	public AlarmAdapter(List<AlarmBean> alarmList, Context mContext) {
		super();
		this.alarmList = alarmList;
		this.mContext = mContext;
	}

	public int getCount() {
		// A null list is shown as no rows.
		return alarmList == null ? 0 : alarmList.size();
	}

	public Object getItem(int position) {
		// No item object is returned, so callers must look up the bean by position in their own
		// list.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private void resolveScrollViewConflict(
			ShowAlarmRepeatDayHorizontalScrollView scrollView) {
		scrollView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					flag = 0;
					break;
				case MotionEvent.ACTION_UP:
					flag = -1;
					break;
				default:
					break;
				}
				// Returning false does not consume the event, so the scroll view still handles the
				// touch itself.
				return false;
			}
		});
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// viewHolder is null at this point on every call, so each row is inflated anew and the
		// recycled convertView is not reused.
		if (viewHolder == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.take_medican_alarm_lv, null);
			viewHolder = new ViewHolder();
			viewHolder.alarm_time_tips_txtView = convertView
					.findViewById(R.id.alarm_time_tips_txtView);
			viewHolder.openAlarmImg = convertView
					.findViewById(R.id.OpenAlarmImg);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.alarm_time_tips_txtView.setText(alarmList.get(position).getNoticeTime() + "   " + alarmList.get(position).getNoticeTips());
		// Boolean.valueOf is true only for "true" in any letter case; any other string, or null,
		// shows the closed icon.
		if (Boolean.valueOf(alarmList.get(position).getIsAlarm()) == true) {
			viewHolder.openAlarmImg.setImageResource(R.drawable.open_alarm);
		} else {
			viewHolder.openAlarmImg.setImageResource(R.drawable.close_alarm);
		}
		return convertView;
	}

	class ViewHolder {
		TextView alarm_time_tips_txtView;
		/**
		 * This scroll view field is not filled in getView.
		 */
		ShowAlarmRepeatDayHorizontalScrollView scrollView;
		ImageView openAlarmImg;
	}

}
