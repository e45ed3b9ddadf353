/*
 * Schedules a wake-up broadcast to AlarmReceiver for one alarm row, carrying the row id and start
 * time as extras. The constructor ties an instance to a single row. setAlarm can be called again
 * for the same row, and the new schedule replaces the pending one.
 */
package com.raldenex.ryfitthermometer.activity.leftsidebar.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.raldenex.ryfitthermometer.activity.leftsidebar.receiver.AlarmReceiver;

/**
 * 用来发送闹钟的工具类
 *
 */
public class SendAlarmUtil {

    private String extraValueStr = "Extra_Value";//点击通知后，开启新activity传递数据的key
    private String startTimeStr = "Start_Time";
    /**
     * Used both as an extra and as the PendingIntent request code. Each row therefore gets its own
     * PendingIntent, and FLAG_UPDATE_CURRENT refreshes the extras when the same row is set again.
     */
    private long alarm_row_ID;
    private Context mContext;
    private AlarmManager manager;

    public SendAlarmUtil(Context context,long row_ID) {
        mContext = context;
        manager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        this.alarm_row_ID = row_ID;
    }

    public void setAlarm(String repeat_day, long startTime) {
        Intent intent = new Intent();// msg to alarmreceiver
        // The long id is cast to int. The receiver gets the same int that serves as the request
        // code.
        intent.putExtra(extraValueStr, (int) alarm_row_ID);
        intent.putExtra(startTimeStr, startTime);
        intent.setClass(mContext, AlarmReceiver.class);

        PendingIntent pi = PendingIntent
                .getBroadcast(mContext, (int) alarm_row_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // From API 19 set and setRepeating may fire minutes late, and AlarmReceiver takes only the
        // set minute: an exact alarm is set, and AlarmReceiver sets a repeating one again a day later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            manager.setExact(AlarmManager.RTC_WAKEUP, startTime, pi);
        } else if(repeat_day.trim().contains("无")){//判断文字是否包括“无”，而不是“每天”
            manager.set(AlarmManager.RTC_WAKEUP, startTime, pi);
        }else{
            manager.setRepeating(AlarmManager.RTC_WAKEUP, startTime,
                    AlarmManager.INTERVAL_DAY, pi);
        }
    }

}
