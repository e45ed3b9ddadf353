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
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Scan, live reading, fever alarm, 24-hour chart, alarm setting, month record (J4-J11). */
public class ThermometerTest extends AppTestBase {

    private final ThermometerStandIn thermometer = new ThermometerStandIn("00:11:22:33:44:55", "00001234");
    private String account;

    /** Main screen with the saved device, and the scanning service listening for it. */
    private MainActivity mainWithService() {
        account = loggedInAccount();
        SharePreferencesUtil.addString(app, "address_number", "00001234");
        MainActivity main = open(MainActivity.class);
        Robolectric.buildService(ScanningService.class).create().startCommand(0, 1);
        await(() -> !shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
        return main;
    }

    private void reading(int tenths, boolean lowBattery) {
        thermometer.advertise(tenths, lowBattery);
        settle();
    }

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
        thermometer.advertise(365, false);
        thermometer.advertise(366, false);
        new ThermometerStandIn("00:11:22:33:44:66", "12345678").advertise(365, false);
        settle();
        ListView lv = list.findViewById(R.id.lv_device);
        assertEquals(2, lv.getAdapter().getCount());
        assertEquals("00001234", lv.getAdapter().getItem(0));
        assertEquals("12345678", lv.getAdapter().getItem(1));

        lv.performItemClick(null, 0, 0);
        assertEquals("00001234", SharePreferencesUtil.getString(app, "address_number", ""));
        assertEquals(ScanningService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(200, shadowOf(list).getResultCode());
        shadowOf(main).receiveResult(scan, 200, shadowOf(list).getResultIntent());
        assertEquals("00001234", text(main, R.id.tv_device_number));
    }

    @Test
    public void readingsMoveTheDialRaiseTheFeverAlarmAndReachTheBackendAndTheChart() throws Exception {
        MainActivity main = mainWithService();
        reading(365, false);
        await(() -> backend.readings(account).size() == 1);
        assertEquals(app.getString(R.string.temp_normal), text(main, R.id.tv_temp_type));

        waitPastThrottle();
        reading(389, false);
        await(() -> backend.readings(account).size() == 2);
        assertEquals(app.getString(R.string.temp_fever), text(main, R.id.tv_temp_type));
        assertEquals(Arrays.asList("nice.mp3"), Phone.playing());
        showing(AlarmTempDialog.class).findViewById(R.id.tv_i_see).performClick();
        assertEquals(Collections.emptyList(), Phone.playing());
        assertEquals(38.9, backend.readings(account).get(1).temperature, 0.001);
        await(() -> {
            try {
                return chart(main).size() == 5 && chart(main).get(4).getTemperature() == 37.7;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        // another thermometer's record is not this user's
        waitPastThrottle();
        new ThermometerStandIn("00:11:22:33:44:77", "00009999").advertise(380, false);
        settle();
        assertEquals(2, backend.readings(account).size());
    }

    @Test
    public void readingRules() {
        MainActivity main = mainWithService();
        reading(300, true);
        assertEquals(app.getString(R.string.temp_normal), text(main, R.id.tv_temp_type));
        assertEquals("温度计电池电量不足，请及时更换电池。", ShadowToast.getTextOfLatestToast());
        reading(390, false);
        assertEquals("a reading within 10 s is dropped",
                app.getString(R.string.temp_normal), text(main, R.id.tv_temp_type));
        waitPastThrottle();
        reading(500, false);
        await(() -> backend.readings(account).size() == 1);
        assertEquals("40.0 is the cap", 40.0, backend.readings(account).get(0).temperature, 0.001);
        assertEquals(app.getString(R.string.temp_fever), text(main, R.id.tv_temp_type));

        SharePreferencesUtil.addInteger(app, "tem_sync", 0);
        waitPastThrottle();
        reading(372, false);
        await(() -> backend.readings(account).size() == 2);
        assertEquals(app.getString(R.string.close_temp_sync_show), text(main, R.id.tv_temp_type));
    }

    @Test
    public void chartBeforeFourInTheMorningWrapsToTheDayBefore() throws Exception {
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
        assertEquals("22:00", chart(main).get(0).getTime());
        assertEquals("02:00", chart(main).get(4).getTime());
        assertEquals(35.0, chart(main).get(0).getTemperature(), 0.001);
    }

    @Test
    public void draggingTheDialAndFinishingSavesTheAlarmTemperature() {
        loggedInAccount();
        MainActivity main = open(MainActivity.class);
        click(main, R.id.iv_update);
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        SettingAlarmTempActivity setting = open(SettingAlarmTempActivity.class, intent);
        RangeView dial = setting.findViewById(R.id.rv_rangeview);
        int[] knob = knob(dial);
        long t = SystemClock.uptimeMillis();
        assertTrue(dial.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, knob[0], knob[1], 0)));
        dial.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, dial.getWidth(), knob[1], 0));
        dial.draw(new Canvas(Bitmap.createBitmap(dial.getWidth(), dial.getHeight(), Bitmap.Config.ARGB_8888)));
        click(setting, R.id.tv_finish);
        assertEquals("40.0", SharePreferencesUtil.getString(app, "alarm_temp", ""));
        assertEquals(201, shadowOf(setting).getResultCode());
        shadowOf(main).receiveResult(intent, 201, null);
        assertEquals("40.0", text(main, R.id.tv_alarm_temp));
    }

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
        int width = main.getWindow().getDecorView().getWidth();
        long t = SystemClock.uptimeMillis();
        main.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, width - 5, 300, 0));
        main.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 300, 0));
        Intent record = nextStarted();
        assertEquals(RecordQueryActivity.class.getName(), record.getComponent().getClassName());

        RecordQueryActivity month = open(RecordQueryActivity.class, record);
        ListView lv = month.findViewById(R.id.lv_record);
        await(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
        android.view.View row = lv.getAdapter().getView(0, null, lv);
        assertEquals(backend.readings(account).get(0).checkTime.substring(0, 10), text(row, R.id.tv_day));
        assertEquals("38.4", text(row, R.id.tv_max_temp));
        assertEquals("36.6", text(row, R.id.tv_min_temp));
    }

    private static String text(android.view.View row, int id) {
        return ((android.widget.TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void bluetoothOffAskesToTurnItOnNoBleRefusesToScanAndDoubleBackExits() {
        loggedInAccount();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        MainActivity main = open(MainActivity.class);
        assertTrue(shown(OpenBluetoothDialog.class));

        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        click(main, R.id.tv_scan);
        assertEquals(app.getString(R.string.ble_not_supported), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(main).getNextStartedActivityForResult());

        main.onBackPressed();
        assertEquals(app.getString(R.string.home_exit_hint), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
        assertEquals(ScanningService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
