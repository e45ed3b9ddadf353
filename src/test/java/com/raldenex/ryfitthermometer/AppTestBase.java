/*
 * Shared setup and view helpers for the app's Robolectric tests. Before each test it pins the time
 * zone, points the network layer at one backend kept for the whole run, clears the cached login
 * and turns Bluetooth LE on. After each test the zone is restored. settle waits a fixed quarter
 * second, while await waits for a condition and fails once Screens.waitFor gives up.
 */
package com.raldenex.ryfitthermometer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import com.raldenex.chronocloudprojectlibs.http.NetworkRequests;
import com.raldenex.ryfitthermometer.host.BackendStandIn;
import com.raldenex.ryfitthermometer.host.Phone;
import com.raldenex.ryfitthermometer.host.Screens;
import com.raldenex.ryfitthermometer.util.LoginInfoSingle;
import com.raldenex.ryfitthermometer.util.LoginUtil;
import com.raldenex.ryfitthermometer.util.SharePreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

/** The app as its host runs it: the backend stand-in on loopback, Bluetooth on, BLE declared. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Made once and shared by all tests, so accounts added in earlier tests stay on it.
     */
    protected static BackendStandIn backend;
    /**
     * Counts accounts across tests so that names, 1390000 plus a four-digit count, do not repeat
     * on the shared backend.
     */
    private static int accounts;
    protected Application app;

    /**
     * Captured when the class loads and restored after each test, since pinClock replaces the
     * default zone.
     */
    private static final TimeZone PHONE_ZONE = TimeZone.getDefault();

    @Before
    public void startHost() throws Exception {
        // Given the current UTC hour, the resulting offset stays within half an hour of UTC.
        pinClock((int) (System.currentTimeMillis() / 3600000 % 24));
        if (backend == null) {
            backend = new BackendStandIn(0, null);
        }
        // Reset before every test because some tests point it at another server or an unreachable
        // one.
        System.setProperty(NetworkRequests.BACKEND_PROPERTY, backend.url());
        app = RuntimeEnvironment.getApplication();
        LoginInfoSingle.getInstance().setLoginRsp(null);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Phone.declareMedia(app);
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(PHONE_ZONE);
    }

    /**
     * Sets the phone's time zone so that its clock reads half past the hour now (the hour given,
     * or near UTC's): a test's minutes then fall in one hour and one day.
     */
    protected static void pinClock(int hour) {
        int utcMinutes = (int) (System.currentTimeMillis() / 60000 % (24 * 60));
        // Offset in minutes, kept within -720..719. At 14:50 UTC with hour 8: 510 - 890 = -380,
        // plus 720 is 340, mod 1440 stays 340, minus 720 gives -380, so the zone is GMT-06:20 and
        // the clock reads 08:30.
        int offset = Math.floorMod(hour * 60 + 30 - utcMinutes + 12 * 60, 24 * 60) - 12 * 60;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d",
                offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60)));
    }

    /** A new account on the stand-in, saved as the app's login; returns its name. */
    protected String loggedInAccount() {
        String name = "1390000" + String.format("%04d", ++accounts);
        backend.addAccount(name, LoginUtil.encodePwd("secret1"));
        // Saves the id and encoded password where the splash and login screens read them.
        SharePreferencesUtil.addString(app, "login_id", name);
        SharePreferencesUtil.addString(app, "login_pwd", LoginUtil.encodePwd("secret1"));
        return name;
    }

    protected <T extends Activity> T open(Class<T> cls) {
        return open(cls, new Intent(app, cls));
    }

    protected <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setup brings the activity to resumed and visible; settle then gives its first requests
        // time to answer.
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        settle();
        return activity;
    }

    /** Lets the app's requests be answered (a quarter second of real time). */
    protected static void settle() {
        long end = System.currentTimeMillis() + 250;
        Screens.waitFor(() -> System.currentTimeMillis() > end);
    }

    /** The readings' 10 s throttle goes by the wall clock. */
    protected static void waitPastThrottle() {
        long end = System.currentTimeMillis() + 10100;
        // Screens.waitFor can give up before 10.1 s have passed, so it is called again until the
        // wall clock is past the end.
        while (System.currentTimeMillis() < end) {
            Screens.waitFor(() -> System.currentTimeMillis() > end);
        }
    }

    protected static boolean shown(Class<? extends Dialog> cls) {
        return showing(cls) != null;
    }

    protected static <T extends Dialog> T showing(Class<T> cls) {
        // Dismissed dialogs stay in this list, hence the isShowing check. The first match wins,
        // and the result is null if none is showing.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (cls.isInstance(d) && d.isShowing()) {
                return cls.cast(d);
            }
        }
        return null;
    }

    protected static void await(BooleanSupplier condition) {
        if (!Screens.waitFor(condition)) {
            throw new AssertionError("condition not met in 10 s");
        }
    }

    protected static void idleFor(long ms) {
        // Advances the paused main looper's clock and runs the tasks that fall due;
        // SystemClock.uptimeMillis follows this clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    protected Intent nextStarted() {
        // Removes and returns the next started intent, or null when none is queued.
        return shadowOf(app).getNextStartedActivity();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * setText fires text watchers, so counters and enabled states update as they would when
     * typing.
     */
    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }
}
