/*
 * Handles a scheduled alarm broadcast that carries a rowid: it reloads that alarm, schedules the
 * next day's broadcast for a repeating alarm, and launches MainActivity with the ring name, tips
 * and time when the alarm is on and the clock matches its stored time. One-time alarms, whose
 * repeat contains 无, accept two minutes of drift. Repeating alarms must also fall on a weekday
 * found in the repeat text, and they accept one minute.
 */
package com.raldenex.ryfitthermometer.activity.leftsidebar.receiver;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.raldenex.ryfitthermometer.MainActivity;
import com.raldenex.ryfitthermometer.activity.leftsidebar.bean.AlarmBean;
import com.raldenex.ryfitthermometer.activity.leftsidebar.dbhelper.AlarmDao;
import com.raldenex.ryfitthermometer.activity.leftsidebar.util.GetWeek;
import com.raldenex.ryfitthermometer.activity.leftsidebar.util.SendAlarmUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AlarmReceiver extends BroadcastReceiver {

    /**
     * Extra keys read from the incoming intent: the row id as an int, and the trigger time in
     * milliseconds as a long.
     */
    private String extraValueStr = "Extra_Value";
    private String startTimeStr = "Start_Time";
    private AlarmDao dao;

    private final String has_delete = "HAS_BEEN_DELETED";
    private final String RING_NAME = "RING_NAME";
    private final String TIPS = "TIPS";
    private final String NOTICE_TIME = "NOTICE_TIME";

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent.hasExtra(extraValueStr)) {
            dao = new AlarmDao(context);
            int rowID = intent.getIntExtra(extraValueStr, 0);
            AlarmBean alarm = dao.queryOneAlarmByID(rowID);
            // SendAlarmUtil sets an exact alarm, which fires once: a repeating one is set again.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !alarm.getNoticeTips().equals(has_delete)
                    && !alarm.getNoticeRepeat().contains("无")) {
                // The next trigger is the passed start time plus INTERVAL_DAY (86,400,000 ms), so
                // 08:00 today becomes 08:00 tomorrow, or now plus a day when Start_Time is absent.
                // This runs even when isAlarm is false, so a repeating alarm that is switched off
                // keeps being rescheduled.
                new SendAlarmUtil(context, rowID).setAlarm(alarm.getNoticeRepeat(),
                        intent.getLongExtra(startTimeStr, System.currentTimeMillis()) + AlarmManager.INTERVAL_DAY);
            }
            if (!alarm.getNoticeTips().equals(has_delete)
                    && Boolean.valueOf(alarm.getIsAlarm())) {
                if (alarm.getNoticeRepeat().contains("无")) {
                    Date date = new Date();
                    SimpleDateFormat format = new SimpleDateFormat("HH:mm");
                    String[] nowtime = format.format(date).split(":");
                    String[] noticeTimeString = alarm.getNoticeTime().split(":");
                    // Hours must be equal and minutes within two, so a notice at 08:30 fires from
                    // 08:28 to 08:32, but a notice at 08:59 does not fire at 09:00 because the
                    // hours differ.
                    if (Integer.valueOf(nowtime[0]) == Integer
                            .valueOf(noticeTimeString[0])
                            && Math.abs(Integer.valueOf(nowtime[1])
                            - Integer.valueOf(noticeTimeString[1])) <= 2) {
                        Intent myintent = new Intent();
                        myintent.setClass(context, MainActivity.class);
                        // NEW_TASK is required to start an activity from a context that is not an
                        // activity, such as the one a receiver is given.
                        myintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        myintent.putExtra(RING_NAME, alarm.getNoticeRingName());
                        myintent.putExtra(TIPS, alarm.getNoticeTips());
                        myintent.putExtra(NOTICE_TIME, alarm.getNoticeTime());
                        context.startActivity(myintent);
                    }
                } else {
                    // The weekday text from GetWeek must occur somewhere inside the stored repeat
                    // text.
                    String week = GetWeek.getWeekOfDate(new Date());
                    if (alarm.getNoticeRepeat().contains(week)) {
                        Intent myIntent = new Intent();
                        // This new intent is filled in and started only if the minute check in
                        // alertDialog passes.
                        alertDialog(alarm, context, myIntent);
                    }
                }
            }
        }
    }

    /**
     * Runs the same hour and minute check as the one-time branch, but with a one-minute window:
     * for 08:30 it fires from 08:29 to 08:31.
     */
    private void alertDialog(AlarmBean alarm, Context context, Intent intent) {
        Date date = new Date();
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        String[] nowtime = format.format(date).split(":");
        String[] noticeTimeString = alarm.getNoticeTime().split(":");
        if (Integer.valueOf(nowtime[0]) == Integer
                .valueOf(noticeTimeString[0])
                && Math.abs(Integer.valueOf(nowtime[1])
                - Integer.valueOf(noticeTimeString[1])) <= 1) {
            intent.setClass(context, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(RING_NAME, alarm.getNoticeRingName());
            intent.putExtra(TIPS, alarm.getNoticeTips());
            intent.putExtra(NOTICE_TIME, alarm.getNoticeTime());
            context.startActivity(intent);
        }
    }

}
