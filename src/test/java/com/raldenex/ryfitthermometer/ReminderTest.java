/*
 * Exercises medicine reminders: adding one through its sub-screens, switching and editing from the
 * list, editing and deleting, whether a delivered alarm opens the main screen, and the ring and
 * dialog shown when it does. Rows are written and read through AlarmDao, and alarms are scheduled
 * with SendAlarmUtil into the shadow AlarmManager. Phone.fireNextAlarm delivers the earliest
 * alarm, after which nextStarted shows what was opened, or null. The zh-rCN qualifier makes
 * weekday names and toasts Chinese, which the stored repeat strings and assertions rely on. The
 * clock is pinned to half past the hour, so a reminder for now stays in the current hour.
 */
package com.raldenex.ryfitthermometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.raldenex.ryfitthermometer.activity.leftsidebar.AddAlarmActivity;
import com.raldenex.ryfitthermometer.activity.leftsidebar.AlarmComeToTopActivity;
import com.raldenex.ryfitthermometer.activity.leftsidebar.ArarmRingActivity;
import com.raldenex.ryfitthermometer.activity.leftsidebar.InputTipsContentActivity;
import com.raldenex.ryfitthermometer.activity.leftsidebar.ModifyOneRecordInDBActivity;
import com.raldenex.ryfitthermometer.activity.leftsidebar.RemindActivity;
import com.raldenex.ryfitthermometer.activity.leftsidebar.RepeatRingDay;
import com.raldenex.ryfitthermometer.activity.leftsidebar.TakeMedicineActivity;
import com.raldenex.ryfitthermometer.activity.leftsidebar.bean.AlarmBean;
import com.raldenex.ryfitthermometer.activity.leftsidebar.dbhelper.AlarmDao;
import com.raldenex.ryfitthermometer.activity.leftsidebar.util.GetWeek;
import com.raldenex.ryfitthermometer.activity.leftsidebar.util.SendAlarmUtil;
import com.raldenex.ryfitthermometer.host.Phone;

import antistatic.spinnerwheel.WheelVerticalView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/** Medicine reminders and the alarm path, in the Chinese the reminder code matches. */
@Config(qualifiers = "zh-rCN")
public class ReminderTest extends AppTestBase {

    /** Schedules the reminder as the app does, lets the system deliver it; what it started. */
    private Intent fired(long rowId) throws Exception {
        AlarmManager manager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Cancels every alarm already scheduled, so the one set below is the next to fire.
        for (ShadowAlarmManager.ScheduledAlarm earlier : shadowOf(manager).getScheduledAlarms()) {
            manager.cancel(earlier.operation);
        }
        // Reads the repeat string from the stored row and passes it on when scheduling.
        String repeat = new AlarmDao(app).queryOneAlarmByID((int) rowId).getNoticeRepeat();
        new SendAlarmUtil(app, rowId).setAlarm(repeat, System.currentTimeMillis());
        assertTrue(Phone.fireNextAlarm(app));
        // Null when delivery decided that this reminder opens nothing.
        return nextStarted();
    }

    @Test
    public void addingAReminderSavesAndSchedulesIt() throws Exception {
        // The controller is kept so the add screen can be paused and resumed after its sub-screens
        // finish.
        ActivityController<AddAlarmActivity> controller = Robolectric.buildActivity(AddAlarmActivity.class).setup();
        AddAlarmActivity add = controller.get();
        WheelVerticalView minutes = add.findViewById(R.id.wvMinute);
        long t = SystemClock.uptimeMillis();
        // Drags the minute wheel up by 5 × 36 dp in pixels; the saved time below expects this to
        // land on minute 05, with the hour wheel left at 00.
        minutes.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 400, 0));
        minutes.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 400 - 5 * 36 * app.getResources().getDisplayMetrics().density, 0));

        click(add, R.id.select_alarm_btn_add_alarmpage);
        // Each sub-screen is built from the intent the add screen started, since Robolectric does
        // not launch started activities itself.
        ArarmRingActivity ring = open(ArarmRingActivity.class, nextStarted());
        click(ring, R.id.second_alarm_btn);
        // Gives the picked ring time to reach the add screen's label.
        settle();
        assertEquals("nice.mp3", text(add, R.id.alarm_name_txtView_alarmpage));

        click(add, R.id.repeat_weekday);
        RepeatRingDay repeat = open(RepeatRingDay.class, nextStarted());
        click(repeat, R.id.wednesday_alarm_btn);
        click(repeat, R.id.friday_alarm_btn);
        click(add, R.id.alarm_tips_des_txtview);
        InputTipsContentActivity tips = open(InputTipsContentActivity.class, nextStarted());
        // Spaces alone count as empty: a toast appears and the screen stays open.
        type(tips, R.id.tips_edit_text, "   ");
        click(tips, R.id.submit_tips);
        assertEquals("提示内容不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(tips.isFinishing());
        type(tips, R.id.tips_edit_text, "两片");
        settle();
        // The counter shows the characters typed against the limit: 2 characters of 75.
        assertEquals("2/75", text(tips, R.id.input_percent));
        click(tips, R.id.submit_tips);
        assertTrue(tips.isFinishing());
        // Pausing and resuming runs the add screen's onResume again, where it can pick up what the
        // sub-screens left.
        controller.pause().resume();

        click(add, R.id.finish_add_alarm);
        List<AlarmBean> alarms = new AlarmDao(app).queryAllAlarm();
        assertEquals(1, alarms.size());
        assertEquals("hour wheel left at 00", "00:05", alarms.get(0).getNoticeTime());
        // The stored repeat has two leading spaces and a comma after each chosen day.
        assertEquals("  星期三,星期五,", alarms.get(0).getNoticeRepeat());
        assertEquals("两片", alarms.get(0).getNoticeTips());
        assertEquals("nice.mp3", new AlarmDao(app).queryOneAlarmByID(alarms.get(0).getId()).getNoticeRingName());
        AlarmManager manager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm first = shadowOf(manager).peekNextScheduledAlarm();
        assertEquals("exact: the receiver takes only the set minute", 0, first.getWindowLengthMs());
        assertTrue(Phone.fireNextAlarm(app));
        ShadowAlarmManager.ScheduledAlarm next = shadowOf(manager).peekNextScheduledAlarm();
        // After firing, the alarm is set again exactly one day later, 86,400,000 ms after the
        // first trigger, and stays exact with a zero window.
        assertEquals("set again for the next day", first.triggerAtTime + 24 * 60 * 60 * 1000L, next.triggerAtTime);
        assertEquals(0, next.getWindowLengthMs());
    }

    @Test
    public void theListEditsOnTheLeftAndSwitchesOnTheRight() {
        AlarmDao dao = new AlarmDao(app);
        // The arguments match the getters read back: time, repeat (无 when it does not repeat),
        // tips, ring name, and the switch stored as text.
        long id = dao.insert("08:30", "无", "一片", "big.ogg", "true");
        TakeMedicineActivity list = open(TakeMedicineActivity.class);
        ListView lv = list.findViewById(R.id.take_meidcan_lv);
        float width = app.getResources().getDisplayMetrics().widthPixels;
        long t = SystemClock.uptimeMillis();

        // onTouch is called directly so the activity records the touch position before the item
        // click. At three quarters of the width the click flips the switch; at one quarter it
        // opens the editor.
        list.onTouch(lv, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, width * 3 / 4, 10, 0));
        android.view.View row = lv.getAdapter().getView(0, null, lv);
        lv.performItemClick(row, 0, 0);
        assertEquals("false", dao.queryOneAlarmByID((int) id).getIsAlarm());
        lv.performItemClick(row, 0, 0);
        assertEquals("true", dao.queryOneAlarmByID((int) id).getIsAlarm());

        list.onTouch(lv, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, width / 4, 10, 0));
        lv.performItemClick(row, 0, 0);
        Intent edit = nextStarted();
        assertEquals(ModifyOneRecordInDBActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals((int) id, edit.getIntExtra("QUERY_ID", 0));
    }

    @Test
    public void editingSavesAndReschedulesAndDeletingRemovesTheRow() throws Exception {
        AlarmDao dao = new AlarmDao(app);
        long id = dao.insert("08:30", "无", "一片", "big.ogg", "true");
        Intent intent = new Intent(app, ModifyOneRecordInDBActivity.class).putExtra("QUERY_ID", (int) id);
        ModifyOneRecordInDBActivity edit = open(ModifyOneRecordInDBActivity.class, intent);
        assertEquals("08:30", text(edit, R.id.modity_time_txt));
        click(edit, R.id.modity_time_txt);
        // The time label opens a TimePickerDialog, the latest dialog shown.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(21, 7);
        picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        assertEquals("21:07", text(edit, R.id.modity_time_txt));
        click(edit, R.id.save_modify);
        AlarmBean saved = dao.queryOneAlarmByID((int) id);
        assertEquals("21:07", saved.getNoticeTime());
        // With no repeat the stored value is 无 with two leading spaces, and the schedule has no
        // interval, so it fires once.
        assertEquals("  无", saved.getNoticeRepeat());
        AlarmManager manager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertEquals(0, shadowOf(manager).peekNextScheduledAlarm().interval);

        ModifyOneRecordInDBActivity again = open(ModifyOneRecordInDBActivity.class, intent);
        click(again, R.id.delete_record);
        // Delete asks for confirmation in a popup, and its take_pic button confirms.
        android.widget.PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.take_pic).performClick();
        // The row is kept but its tips become HAS_BEEN_DELETED, and queryAllAlarm leaves such rows
        // out.
        assertEquals("HAS_BEEN_DELETED", dao.queryOneAlarmByID((int) id).getNoticeTips());
        assertEquals(0, dao.queryAllAlarm().size());
        // The alarm is still scheduled, but delivering it opens nothing.
        assertTrue(Phone.fireNextAlarm(app));
        assertNull("a deleted reminder fires nothing", nextStarted());
    }

    @Test
    public void theAlarmFiresOnlyForASwitchedOnReminderInItsWindowAndDay() throws Exception {
        // Time as HH:mm now; with the clock pinned to half past, reminders set for this minute
        // stay in this hour during the test.
        String now = new SimpleDateFormat("HH:mm").format(new Date());
        AlarmDao dao = new AlarmDao(app);
        String today = GetWeek.getWeekOfDate(new Date());
        // Today must be one of the seven Chinese weekday names, which the repeat strings below are
        // built from.
        assertTrue(today.matches("星期[一二三四五六日]"));
        long once = dao.insert(now, "无", "一片", "nice.mp3", "true");
        long weekly = dao.insert(now, today + ",", "两片", "big.ogg", "true");
        // A weekday that is surely not today: Monday, or Tuesday when today is Monday.
        long otherDay = dao.insert(now, today.equals("星期一") ? "星期二," : "星期一,", "三片", "big.ogg", "true");
        long off = dao.insert(now, "无", "四片", "big.ogg", "false");
        int hour = Integer.parseInt(now.substring(0, 2));
        // Same minutes in the next hour, wrapping 23 to 00: at 14:30 this gives 15:30.
        long otherHour = dao.insert(String.format("%02d", (hour + 1) % 24) + now.substring(2), "无", "五片", "big.ogg", "true");

        // Each fired call cancels the earlier alarms first, so the five checks do not mix.
        Intent main = fired(once);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("一片", main.getStringExtra("TIPS"));
        assertEquals("nice.mp3", main.getStringExtra("RING_NAME"));
        assertEquals(now, main.getStringExtra("NOTICE_TIME"));
        assertEquals("两片", fired(weekly).getStringExtra("TIPS"));
        // A weekday other than today, a switched-off row and a different hour each open nothing.
        assertNull(fired(otherDay));
        assertNull(fired(off));
        assertNull(fired(otherHour));
    }

    @Test
    public void mainShowsTheTakeMedicineDialogAndTheAlarmScreenItsOwn() {
        loggedInAccount();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        Intent reminder = new Intent(app, MainActivity.class).putExtra("RING_NAME", "big.ogg")
                .putExtra("TIPS", "一片").putExtra("NOTICE_TIME", "08:30");
        // Reminder extras on a new intent make the main screen play the named ring and show the
        // dialog with time and tips.
        main.newIntent(reminder);
        assertEquals(Arrays.asList("big.ogg"), Phone.playing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("服药提醒：08:30 到了，请按时服药",
                ((android.widget.TextView) dialog.findViewById(R.id.remind_title)).getText().toString());
        assertEquals("一片", ((android.widget.TextView) dialog.findViewById(R.id.remind_tips)).getText().toString());
        // Tapping have_know dismisses the dialog and stops the ring.
        dialog.findViewById(R.id.have_know).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(Collections.emptyList(), Phone.playing());

        Intent top = new Intent(app, AlarmComeToTopActivity.class).putExtra("RING_NAME", "sweet.mp3").putExtra("TIPS", "两片");
        ActivityController<AlarmComeToTopActivity> alarm = Robolectric.buildActivity(AlarmComeToTopActivity.class, top).setup();
        assertTrue(shown(AlertDialog.class));
        assertEquals(Arrays.asList("sweet.mp3"), Phone.playing());
        // The ring is checked only after both back and destroy have run.
        alarm.get().onBackPressed();
        alarm.pause().stop().destroy();
        assertEquals("leaving by back stops the ring", Collections.emptyList(), Phone.playing());
    }

    @Test
    public void remindSettingsSwitchTheHighTemperatureAlarmAndPickTheRing() {
        ActivityController<RemindActivity> controller = Robolectric.buildActivity(RemindActivity.class).setup();
        RemindActivity remind = controller.get();
        // big.ogg is the ring shown before any ring is chosen.
        assertEquals("big.ogg", text(remind, R.id.alarm_name_txtView));
        click(remind, R.id.high_temperature_alarm);
        // The default read here is true, so false proves the switch wrote to the alarm_state
        // preferences.
        assertFalse(app.getSharedPreferences("alarm_state", 0).getBoolean("alarm_state", true));

        click(remind, R.id.high_temperature_alarm);
        click(remind, R.id.select_alarm_btn);
        // The ring picker is started for a result, so its intent comes from the for-result queue.
        Intent select = shadowOf(remind).getNextStartedActivityForResult().intent;
        android.app.Activity ring = open(com.raldenex.ryfitthermometer.activity.leftsidebar.SelectArarmRingActivity.class, select);
        click(ring, R.id.third_alarm_btn);
        // The third choice is sweet.mp3; settle lets it reach this screen's label.
        settle();
        assertEquals("sweet.mp3", text(remind, R.id.alarm_name_txtView));
        click(remind, R.id.take_medican);
        assertEquals(TakeMedicineActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Destroyed so the next RemindActivity is a fresh instance.
        controller.pause().stop().destroy();

        // With IS_HIGH_TEM set, the screen opens straight into an AlertDialog.
        Intent high = new Intent(app, RemindActivity.class).putExtra("IS_HIGH_TEM", true);
        open(RemindActivity.class, high);
        assertTrue(shown(AlertDialog.class));
    }
}
