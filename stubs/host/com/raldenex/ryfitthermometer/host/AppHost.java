/*
 * The host that starts the app here: the backend stand-in on loopback, then the manifest's launcher
 * activity under Robolectric (Bluetooth on, BLE declared). It follows each activity the app starts,
 * prints what each screen shows and writes a PNG of it to target/screens/.
 * Run by the README's start command; -Dhost.script=FILE replays a user's steps, one a line:
 *   type <view id> <text> | code <view id> <account> | click <view id> | back
 * ("code" types the validation code the stand-in sent to the account).
 */
package com.raldenex.ryfitthermometer.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.raldenex.chronocloudprojectlibs.http.NetworkRequests;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    private final Application app = RuntimeEnvironment.getApplication();
    private BackendStandIn backend;
    private int shots;
    private Dialog shownDialog;

    @Test
    public void run() throws Exception {
        backend = new BackendStandIn(0, System.getProperty("host.release"));
        System.setProperty(NetworkRequests.BACKEND_PROPERTY, backend.url());
        System.out.println("backend stand-in at " + backend.url());
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity current = open(launch);
        List<String> steps = new ArrayList<String>();
        String script = System.getProperty("host.script");
        if (script != null && !script.isEmpty()) {
            steps.addAll(Files.readAllLines(new File(script).toPath()));
        }
        while (true) {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                current = open(next);
            } else if (!steps.isEmpty()) {
                step(current, steps.remove(0).trim());
                settle();
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog != null && dialog != shownDialog && dialog.isShowing()) {
                    shownDialog = dialog;
                    System.out.println("== dialog");
                    for (String text : Screens.texts(dialog.getWindow().getDecorView())) {
                        System.out.println("   " + text);
                    }
                }
            } else {
                break;
            }
        }
        backend.stop();
    }

    private Activity open(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        settle();
        Screens.print(activity);
        File png = new File("target/screens", String.format("%02d-%s.png", ++shots, cls.getSimpleName()));
        Screens.screenshot(activity.getWindow().getDecorView(), png);
        System.out.println("   (picture: " + png + ")");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        settle();
        return activity;
    }

    private void step(Activity activity, String line) {
        if (line.isEmpty() || line.startsWith("#")) {
            return;
        }
        System.out.println("-> " + line);
        String[] p = line.split(" ", 3);
        if (p[0].equals("back")) {
            activity.onBackPressed();
            return;
        }
        int id = app.getResources().getIdentifier(p[1], "id", app.getPackageName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView().findViewById(id) : null;
        if (view == null) {
            view = activity.getWindow().getDecorView().findViewById(id);
        }
        switch (p[0]) {
            case "type":
                ((TextView) view).setText(p.length > 2 ? p[2] : "");
                break;
            case "code":
                ((TextView) view).setText(backend.lastCode(p[2]));
                break;
            case "click":
                view.performClick();
                break;
            default:
                System.out.println("   unknown step");
        }
    }

    /** A second of real time for the app's requests to be answered. */
    private static void settle() {
        long end = System.currentTimeMillis() + 1000;
        Screens.waitFor(() -> System.currentTimeMillis() > end);
    }
}
