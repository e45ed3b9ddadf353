/*
 * Drives the thermometer app end to end under Robolectric. ThermometerStandIn objects advertise
 * readings, and the tests check the device list, the main screen's temperature text, the fever
 * alarm, the records on the backend, the 24-hour chart, the alarm-temperature setting and the
 * month record. Most tests start from mainWithService, which saves the thermometer's number, opens
 * the main screen and starts ScanningService, then waits for a scan callback before any reading is
 * sent. A reading that follows the last one too soon is dropped, so tests call waitPastThrottle
 * between readings they expect to count. Private state of MainActivity and RangeView is read by
 * reflection, and activity results are handed back by hand.
 */
package com.raldenex.ryfitthermometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.raldenex.ryfitthermometer.activity.data.RecordQueryActivity;
import com.raldenex.ryfitthermometer.activity.homepage.DeviceListActivity;
import com.raldenex.ryfitthermometer.activity.homepage.SettingAlarmTempActivity;
import com.raldenex.ryfitthermometer.dto.rsp.QueryData;
import com.raldenex.ryfitthermometer.host.Phone;
import com.raldenex.ryfitthermometer.host.ThermometerStandIn;
import com.raldenex.ryfitthermometer.service.ScanningService;
import com.raldenex.ryfitthermometer.util.SharePreferencesUtil;
import com.raldenex.ryfitthermometer.view.AlarmTempDialog;
import com.raldenex.ryfitthermometer.view.OpenBluetoothDialog;
import com.raldenex.ryfitthermometer.view.RangeView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/** Scan, live reading, fever alarm, 24-hour chart, alarm setting, month record. */
public class ThermometerTest extends AppTestBase {

    /** A five-digit number: the list and the service pad it to eight digits. */
    private final ThermometerStandIn thermometer = new ThermometerStandIn("00:11:22:33:44:55", "00012345");
    /**
     * Set by mainWithService from loggedInAccount() and used to fetch this user's records from
     * backend; tests that skip mainWithService leave it null and never query records.
     */
    private String account;

    /** Main screen with the saved device, and the scanning service listening for it. */
    private MainActivity mainWithService() {
        account = loggedInAccount();
        // The saved number must equal the thermometer's own number, 00012345; the readings test
        // shows that packets from another number add no record for this account.
        SharePreferencesUtil.addString(app, "address_number", "00012345");
        MainActivity main = open(MainActivity.class);
        // The test itself creates and starts the service here, with startId 1, rather than through
        // a start intent.
        Robolectric.buildService(ScanningService.class).create().startCommand(0, 1);
        // Readings are sent only after the service has registered an LE scan callback on the
        // default adapter; an advertisement sent before that would reach no listener.
        await(() -> !shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
        return main;
    }

    /**
     * Temperature is given in tenths of a degree: 389 is stored as 38.9, as the readings test
     * checks, and 500 is stored as the 40.0 cap; settle() runs before the caller asserts on the
     * screen.
     */
    private void reading(int tenths, boolean lowBattery) {
        thermometer.advertise(tenths, lowBattery);
        settle();
    }

    /**
     * Returns the very list that MainActivity holds in its private mDatas field, so each call
     * inside an await sees the current chart points; a renamed field fails with
     * NoSuchFieldException.
     */
    @SuppressWarnings("unchecked")
    private static List<QueryData> chart(MainActivity main) throws Exception {
        Field f = MainActivity.class.getDeclaredField("mDatas");
        f.setAccessible(true);
        return (List<QueryData>) f.get(main);
    }

    @Test
    public void scanListsEachThermometerOncePickingOneStartsTheServiceAndMainShowsIt() {
        loggedInAccount();
        MainActivity main = open(MainActivity.class);
        click(main, R.id.tv_scan);
        Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
        DeviceListActivity list = open(DeviceListActivity.class, scan);
        // Two packets come from the same address and a third from another, so the list must hold
        // one row per thermometer, in the order they were first seen.
        thermometer.advertise(365, false);
        thermometer.advertise(366, false);
        new ThermometerStandIn("00:11:22:33:44:66", "12345678").advertise(365, false);
        settle();
        ListView lv = list.findViewById(R.id.lv_device);
        assertEquals(2, lv.getAdapter().getCount());
        assertEquals("00012345", lv.getAdapter().getItem(0));
        assertEquals("12345678", lv.getAdapter().getItem(1));

        // Picking the first row saves its number, starts ScanningService and finishes with result
        // code 200.
        lv.performItemClick(null, 0, 0);
        assertEquals("00012345", SharePreferencesUtil.getString(app, "address_number", ""));
        assertEquals(ScanningService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(200, shadowOf(list).getResultCode());
        // The two activities were built separately, so main receives the list's result by hand
        // before its device number is checked.
        shadowOf(main).receiveResult(scan, 200, shadowOf(list).getResultIntent());
        assertEquals("00012345", text(main, R.id.tv_device_number));
    }

    @Test
    public void readingsMoveTheDialRaiseTheFeverAlarmAndReachTheBackendAndTheChart() throws Exception {
        MainActivity main = mainWithService();
        // The first reading, 36.5, counts as normal and becomes the account's only record.
        reading(365, false);
        await(() -> backend.readings(account).size() == 1);
        assertEquals(app.getString(R.string.temp_normal), text(main, R.id.tv_temp_type));

        // Without this wait the next reading would arrive too soon after the last and be dropped,
        // as readingRules asserts.
        waitPastThrottle();
        reading(389, false);
        await(() -> backend.readings(account).size() == 2);
        assertEquals(app.getString(R.string.temp_fever), text(main, R.id.tv_temp_type));
        // At 38.9 the alarm plays nice.mp3 and shows AlarmTempDialog, and tapping the dialog's
        // tv_i_see must stop the sound.
        assertEquals(Arrays.asList("nice.mp3"), Phone.playing());
        showing(AlarmTempDialog.class).findViewById(R.id.tv_i_see).performClick();
        assertEquals(Collections.emptyList(), Phone.playing());
        assertEquals(38.9, backend.readings(account).get(1).temperature, 0.001);
        // The chart must reach five points, the last holding 37.7, which is the mean of 36.5 and
        // 38.9, so both readings fall into that last point.
        await(() -> {
            try {
                return chart(main).size() == 5 && chart(main).get(4).getTemperature() == 37.7;
            } catch (Exception e) {
                // A reflection failure is turned into an AssertionError, so the test fails with
                // its cause.
                throw new AssertionError(e);
            }
        });

        // another thermometer's record is not this user's
        waitPastThrottle();
        // A packet from 00009999, which is not the saved number, must add no record, so the count
        // stays at 2.
        new ThermometerStandIn("00:11:22:33:44:77", "00009999").advertise(380, false);
        settle();
        assertEquals(2, backend.readings(account).size());
    }

    @Test
    public void feverWhileTheAlarmIsOffLeavesLaterAlarmsOn() {
        MainActivity main = mainWithService();
        // commit() writes synchronously, so the next reading already sees the alarm switched off:
        // the fever is shown, but with no dialog and no sound.
        app.getSharedPreferences("alarm_state", 0).edit().putBoolean("alarm_state", false).commit();
        reading(389, false);
        assertEquals(app.getString(R.string.temp_fever), text(main, R.id.tv_temp_type));
        assertFalse(shown(AlarmTempDialog.class));
        assertEquals(Collections.emptyList(), Phone.playing());

        app.getSharedPreferences("alarm_state", 0).edit().putBoolean("alarm_state", true).commit();
        waitPastThrottle();
        // Back to normal with the alarm switched on again must show AlarmTempDialog, which proves
        // the earlier muted fever did not leave later alarms off.
        reading(365, false);
        assertEquals(app.getString(R.string.temp_normal), text(main, R.id.tv_temp_type));
        assertTrue("back to normal is announced", shown(AlarmTempDialog.class));
    }

    @Test
    public void mainListensOnceHoweverOftenItStartsAndLetsGoWhenDestroyed() throws Exception {
        loggedInAccount();
        // setup() runs create, start and resume; the extra pause, stop, restart, start and resume
        // cycle checks that starting again adds no second receiver for either action.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.pause().stop().restart().start().resume();
        assertEquals(1, receivers("com.raldenex.ryfitthermometer.TemperatureBroadCast"));
        assertEquals(1, receivers("com.raldenex.ryfitthermometer.alarmTempBroadCast"));
        // mHandler and mRunnable are read by reflection so the test can ask whether the runnable
        // is still posted; Handler.hasCallbacks exists only from API level 29.
        Field handler = MainActivity.class.getDeclaredField("mHandler");
        Field watchdog = MainActivity.class.getDeclaredField("mRunnable");
        handler.setAccessible(true);
        watchdog.setAccessible(true);
        Handler h = (Handler) handler.get(main.get());
        Runnable r = (Runnable) watchdog.get(main.get());
        assertTrue(h.hasCallbacks(r));

        // After destroy, both receivers must be unregistered and the runnable removed from the
        // handler.
        main.pause().stop().destroy();
        assertEquals(0, receivers("com.raldenex.ryfitthermometer.TemperatureBroadCast"));
        assertEquals(0, receivers("com.raldenex.ryfitthermometer.alarmTempBroadCast"));
        assertFalse("the 10 s watchdog ends with the screen", h.hasCallbacks(r));
    }

    /**
     * Counts the registered receivers whose filter lists the action; a receiver whose filter has
     * several actions is still counted once.
     */
    private int receivers(String action) {
        int n = 0;
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            n += w.getIntentFilter().hasAction(action) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void theServiceScansOnOneThreadHoweverOftenItStartsAndEndsItWhenDestroyed() throws Exception {
        // Threads that are alive before the service starts are excluded, so only threads the
        // service creates are counted.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        // Two start commands, with startIds 1 and 2, must still leave just one scanning thread.
        ServiceController<ScanningService> service = Robolectric.buildService(ScanningService.class).create()
                .startCommand(0, 1).startCommand(0, 2);
        List<Thread> threads = new ArrayList<Thread>();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // A thread matches only if its class name begins with ScanningService's, as a nested
            // class such as ScanningService$1 does, so the scanning thread must be a Thread
            // subclass declared there; a plain Thread running a Runnable would not be counted.
            if (!before.contains(t) && t.getClass().getName().startsWith(ScanningService.class.getName())) {
                threads.add(t);
            }
        }
        assertEquals(1, threads.size());
        service.destroy();
        // The thread gets up to 15 seconds to end after destroy before it must be dead.
        threads.get(0).join(15000);
        assertFalse(threads.get(0).isAlive());
    }

    @Test
    public void readingRules() {
        MainActivity main = mainWithService();
        // 30.0 with the low-battery flag is shown as normal and raises the low-battery toast, but
        // keeps no record, because the first record found later is the capped 40.0.
        reading(300, true);
        assertEquals(app.getString(R.string.temp_normal), text(main, R.id.tv_temp_type));
        assertEquals("温度计电池电量不足，请及时更换电池。", ShadowToast.getTextOfLatestToast());
        // 39.0 is sent right after the last reading, so if it were taken the text would turn to
        // fever.
        reading(390, false);
        assertEquals("a reading within 10 s is dropped",
                app.getString(R.string.temp_normal), text(main, R.id.tv_temp_type));
        waitPastThrottle();
        reading(500, false);
        await(() -> backend.readings(account).size() == 1);
        assertEquals("40.0 is the cap", 40.0, backend.readings(account).get(0).temperature, 0.001);
        assertEquals(app.getString(R.string.temp_fever), text(main, R.id.tv_temp_type));

        // With tem_sync set to 0 the screen shows close_temp_sync_show instead of a temperature
        // category, yet the reading is still uploaded, which makes two records.
        SharePreferencesUtil.addInteger(app, "tem_sync", 0);
        waitPastThrottle();
        reading(372, false);
        await(() -> backend.readings(account).size() == 2);
        assertEquals(app.getString(R.string.close_temp_sync_show), text(main, R.id.tv_temp_type));
    }

    @Test
    public void chartBeforeFourInTheMorningWrapsToTheDayBefore() throws Exception {
        // The clock is pinned with pinClock(1) before main opens, so the chart is built around an
        // early-morning time.
        pinClock(1);
        MainActivity main = mainWithService();
        reading(371, false);
        await(() -> backend.readings(account).size() == 1);
        await(() -> {
            try {
                return chart(main).size() == 5 && chart(main).get(4).getTemperature() == 37.1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // The points run from 22:00 of the day before to 02:00; the 37.1 reading lands in the last
        // point, and a point with no reading holds 35.0.
        assertEquals("22:00", chart(main).get(0).getTime());
        assertEquals("02:00", chart(main).get(4).getTime());
        assertEquals(35.0, chart(main).get(0).getTemperature(), 0.001);
    }

    @Test
    public void draggingTheDialAndFinishingSavesTheAlarmTemperature() {
        // The default locale applies to the whole process, so it is restored in finally even when
        // an assertion fails, and later tests are unaffected.
        Locale phone = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            dragTheDialAndFinish();
        } finally {
            Locale.setDefault(phone);
        }
    }

    /** With a German phone, whose decimal comma the dial's own numbers must not take. */
    private void dragTheDialAndFinish() {
        loggedInAccount();
        MainActivity main = open(MainActivity.class);
        // iv_update starts SettingAlarmTempActivity for result; the test takes that intent and
        // opens the activity itself.
        click(main, R.id.iv_update);
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        SettingAlarmTempActivity setting = open(SettingAlarmTempActivity.class, intent);
        RangeView dial = setting.findViewById(R.id.rv_rangeview);
        // knob waits until the dial has placed its knob; the test then presses on the knob and
        // drags to the right edge at the same height.
        int[] knob = knob(dial);
        long t = SystemClock.uptimeMillis();
        assertTrue(dial.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, knob[0], knob[1], 0)));
        dial.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, dial.getWidth(), knob[1], 0));
        // The dial is drawn once onto an offscreen bitmap before finishing, so its onDraw has run
        // with the dragged position.
        dial.draw(new Canvas(Bitmap.createBitmap(dial.getWidth(), dial.getHeight(), Bitmap.Config.ARGB_8888)));
        click(setting, R.id.tv_finish);
        // Dragging to the right edge gives the highest value, saved as 40.0 with a dot even though
        // the German locale writes decimals with a comma.
        assertEquals("40.0", SharePreferencesUtil.getString(app, "alarm_temp", ""));
        assertEquals(201, shadowOf(setting).getResultCode());
        // Result 201 reaches main by hand with no data, and main then shows the saved value.
        shadowOf(main).receiveResult(intent, 201, null);
        assertEquals("40.0", text(main, R.id.tv_alarm_temp));
    }

    /**
     * Reads the knob position from RangeView's private moveX and moveY, in the view's own
     * coordinates, once moveX is positive, which the test takes to mean the knob has been placed;
     * the result is {x, y}.
     */
    private static int[] knob(RangeView dial) {
        try {
            Field x = RangeView.class.getDeclaredField("moveX");
            Field y = RangeView.class.getDeclaredField("moveY");
            x.setAccessible(true);
            y.setAccessible(true);
            await(() -> {
                try {
                    return x.getInt(dial) > 0;
                } catch (IllegalAccessException e) {
                    throw new AssertionError(e);
                }
            });
            return new int[]{x.getInt(dial), y.getInt(dial)};
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void leftSwipeOpensTheMonthRecordWithEachDaysHighestAndLowest() {
        MainActivity main = mainWithService();
        reading(366, false);
        waitPastThrottle();
        reading(384, false);
        await(() -> backend.readings(account).size() == 2);
        // A press 5 pixels inside the right edge, released at x = 5 at the same height with no
        // move between, counts as a left swipe and starts RecordQueryActivity.
        int width = main.getWindow().getDecorView().getWidth();
        long t = SystemClock.uptimeMillis();
        main.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, width - 5, 300, 0));
        main.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 300, 0));
        Intent record = nextStarted();
        assertEquals(RecordQueryActivity.class.getName(), record.getComponent().getClassName());

        RecordQueryActivity month = open(RecordQueryActivity.class, record);
        ListView lv = month.findViewById(R.id.lv_record);
        // Both readings fall on the same day, so the month record holds a single row; the adapter
        // may be set only later, hence the wait.
        await(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
        // The row is built straight from the adapter, which does not need the ListView to be laid
        // out.
        android.view.View row = lv.getAdapter().getView(0, null, lv);
        // tv_day shows the first ten characters of the record's checkTime, and tv_max_temp and
        // tv_min_temp show that day's highest and lowest readings.
        assertEquals(backend.readings(account).get(0).checkTime.substring(0, 10), text(row, R.id.tv_day));
        assertEquals("38.4", text(row, R.id.tv_max_temp));
        assertEquals("36.6", text(row, R.id.tv_min_temp));
    }

    /**
     * Reads the text of a TextView inside a given view, such as an adapter row; an id that is
     * missing or is not a TextView throws.
     */
    private static String text(android.view.View row, int id) {
        return ((android.widget.TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void bluetoothOffAskesToTurnItOnNoBleRefusesToScanAndDoubleBackExits() {
        loggedInAccount();
        // Bluetooth is switched off before main opens, so main must offer OpenBluetoothDialog on
        // its first start.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        MainActivity main = open(MainActivity.class);
        assertTrue(shown(OpenBluetoothDialog.class));

        // Without the BLE feature, the scan button only shows ble_not_supported and starts no
        // activity.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        click(main, R.id.tv_scan);
        assertEquals(app.getString(R.string.ble_not_supported), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(main).getNextStartedActivityForResult());

        // The first back press only shows home_exit_hint; the second finishes main and stops
        // ScanningService.
        main.onBackPressed();
        assertEquals(app.getString(R.string.home_exit_hint), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
        assertEquals(ScanningService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
