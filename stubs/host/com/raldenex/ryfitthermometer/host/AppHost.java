/*
 * The host that starts the app here: the backend stand-in on loopback, then the manifest's launcher
 * activity under Robolectric (Bluetooth on, BLE declared, the app's sounds playable). It plays the
 * phone's part: it runs the screens the app starts as a stack (the covered one paused and stopped,
 * a finished one's result handed back to the one that asked), creates the services the app starts,
 * answers the gallery and crop requests with a picture, draws the top screen frame by frame as time
 * passes, and reports each sound that starts and stops. It prints what each screen shows and writes
 * a PNG of it to target/screens/.
 * Run by the README's start command; -Dhost.script=FILE replays a user's steps, one a line:
 *   type <view id> <text> | code <view id> <account> | click <view id> (in a dialog or pop-up on top
 *   first) | back
 *   advertise <device number> <temperature> [low] | wait <seconds> | pick <list view id> <position>
 *   drag <view id> <x1> <y1> <x2> <y2> | alarm
 * ("code" types the validation code the stand-in sent to the account; "advertise" has the Somy T01
 * stand-in send one reading; "alarm" delivers the next alarm the app scheduled.)
 */
package com.raldenex.ryfitthermometer.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.raldenex.chronocloudprojectlibs.http.NetworkRequests;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    private static final int FRAME_MS = 16;

    /** A screen on the stack, with the intent that started it and the screen that asked. */
    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final Activity caller;

        Screen(ActivityController<? extends Activity> controller, Intent intent, Activity caller) {
            this.controller = controller;
            this.intent = intent;
            this.caller = caller;
        }

        Activity activity() {
            return controller.get();
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Screen> stack = new ArrayList<Screen>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();
    private final Map<String, ThermometerStandIn> thermometers = new HashMap<String, ThermometerStandIn>();
    private BackendStandIn backend;
    private int shots;
    private Dialog shownDialog;
    private List<String> sounds = new ArrayList<String>();
    private Bitmap frame;

    @Test
    public void run() throws Exception {
        backend = new BackendStandIn(0, System.getProperty("host.release"));
        System.setProperty(NetworkRequests.BACKEND_PROPERTY, backend.url());
        System.out.println("backend stand-in at " + backend.url());
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Phone.declareMedia(app);

        List<String> steps = new ArrayList<String>();
        String script = System.getProperty("host.script");
        if (script != null && !script.isEmpty()) {
            steps.addAll(Files.readAllLines(new File(script).toPath()));
        }
        launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), null);
        boolean waitedAtEnd = false;
        while (true) {
            if (follow()) {
                showDialog();
                waitedAtEnd = false;
            } else if (!steps.isEmpty() && !stack.isEmpty()) {
                String line = steps.remove(0).trim();
                List<String> before = Screens.texts(top().getWindow().getDecorView());
                step(line);
                pass(1000);
                if (!showDialog() && !line.startsWith("type") && !line.startsWith("code")
                        && !stack.isEmpty() && !before.equals(Screens.texts(top().getWindow().getDecorView()))) {
                    Screens.print(top());
                }
            } else if (!waitedAtEnd && !stack.isEmpty()) {
                pass(2500);
                waitedAtEnd = true;
            } else {
                break;
            }
        }
        backend.stop();
    }

    private Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).activity();
    }

    /** Acts on what the app asked of the phone since the last look; false when nothing. */
    private boolean follow() throws Exception {
        Intent service = shadowOf(app).getNextStartedService();
        if (service != null) {
            String name = service.getComponent().getClassName();
            if (!services.containsKey(name)) {
                @SuppressWarnings("unchecked")
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(name);
                services.put(name, Robolectric.buildService(cls, service).create());
                System.out.println("[phone] service created: " + cls.getSimpleName());
            }
            services.get(name).withIntent(service).startCommand(0, 1);
            return true;
        }
        Intent stopped = shadowOf(app).getNextStoppedService();
        if (stopped != null) {
            ServiceController<? extends Service> controller = services.remove(stopped.getComponent().getClassName());
            if (controller != null) {
                controller.destroy();
                System.out.println("[phone] service stopped: " + stopped.getComponent().getShortClassName());
            }
            return true;
        }
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next != null) {
            // the same start as recorded with its request code: only a code of 0 or more asks for a result
            int requestCode = top() == null ? -1 : shadowOf(top()).getNextStartedActivityForResult().requestCode;
            launch(next, requestCode >= 0 ? top() : null);
            return true;
        }
        for (int i = stack.size() - 2; i >= 0; i--) {
            if (stack.get(i).activity().isFinishing()) {
                stack.remove(i).controller.stop().destroy();
            }
        }
        if (!stack.isEmpty() && top().isFinishing()) {
            Screen done = stack.remove(stack.size() - 1);
            done.controller.pause();
            Activity below = top();
            if (below != null && done.caller == below) {
                giveResult(done.intent, below, shadowOf(done.activity()).getResultCode(), shadowOf(done.activity()).getResultIntent());
            }
            done.controller.stop().destroy();
            if (below != null) {
                stack.get(stack.size() - 1).controller.restart().resume();
                shown(below);
            } else {
                System.out.println("== (no screen left: the app is closed)");
            }
            return true;
        }
        return false;
    }

    private void launch(Intent intent, Activity caller) throws Exception {
        if (intent.getComponent() == null) {
            answerOtherApp(intent, caller);
            return;
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityInfo info = app.getPackageManager().getActivityInfo(intent.getComponent(), 0);
        int newTask = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        if ((intent.getFlags() & newTask) == newTask) {
            while (!stack.isEmpty()) {
                stack.remove(stack.size() - 1).controller.pause().stop().destroy();
            }
        }
        if (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK) {
            for (int i = 0; i < stack.size(); i++) {
                if (cls.isInstance(stack.get(i).activity())) {
                    boolean covered = i + 1 < stack.size();
                    stack.get(stack.size() - 1).controller.pause();
                    while (stack.size() > i + 1) {
                        stack.remove(stack.size() - 1).controller.stop().destroy();
                    }
                    ActivityController<? extends Activity> again = stack.get(i).controller;
                    if (covered) {
                        again.restart();
                    }
                    again.newIntent(intent).resume();
                    shown(again.get());
                    return;
                }
            }
        }
        Screen covered = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (covered != null) {
            covered.controller.pause();
        }
        stack.add(new Screen(Robolectric.buildActivity(cls, intent).setup(), intent, caller));
        if (covered != null && !covered.activity().isFinishing()) {
            covered.controller.saveInstanceState(new android.os.Bundle()).stop();
        }
        shown(top());
    }

    /**
     * Other apps on the phone: the gallery hands back a picture and the crop screen a 300 px
     * square of it; what no app here answers is reported.
     */
    private void answerOtherApp(Intent intent, Activity caller) {
        System.out.println("[phone] " + intent.getAction());
        if (Intent.ACTION_PICK.equals(intent.getAction())) {
            giveResult(intent, caller, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        } else if ("com.android.camera.action.CROP".equals(intent.getAction())) {
            Bitmap picture = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
            picture.eraseColor(Color.rgb(0x3b, 0xad, 0xdc));
            giveResult(intent, caller, Activity.RESULT_OK, new Intent().putExtra("data", picture));
        } else {
            System.out.println("   no app on this phone answers it");
        }
    }

    /** Hands a result back to the screen that asked for one. */
    private static void giveResult(Intent request, Activity caller, int code, Intent data) {
        if (caller == null) {
            return;
        }
        shadowOf(caller).receiveResult(request, code, data);
        System.out.println("[phone] result " + code + " to " + caller.getClass().getSimpleName());
    }

    private void shown(Activity activity) throws Exception {
        pass(1000);
        Screens.print(activity);
        File png = new File("target/screens", String.format("%02d-%s.png", ++shots, activity.getClass().getSimpleName()));
        Screens.screenshot(activity.getWindow().getDecorView(), png);
        System.out.println("   (picture: " + png + ")");
    }

    /** Prints a dialog that came up; false when none did. */
    private boolean showDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || dialog == shownDialog || !dialog.isShowing()) {
            return false;
        }
        shownDialog = dialog;
        System.out.println("== dialog");
        for (String text : Screens.texts(dialog.getWindow().getDecorView())) {
            System.out.println("   " + text);
        }
        return true;
    }

    private void step(String line) throws Exception {
        if (line.isEmpty() || line.startsWith("#")) {
            return;
        }
        System.out.println("-> " + line);
        String[] p = line.split(" ");
        Activity activity = top();
        switch (p[0]) {
            case "back":
                activity.onBackPressed();
                return;
            case "wait":
                pass((long) (Double.parseDouble(p[1]) * 1000));
                return;
            case "alarm":
                System.out.println(Phone.fireNextAlarm(app) ? "[phone] alarm delivered" : "   no alarm is scheduled");
                return;
            case "advertise":
                ThermometerStandIn thermometer = thermometers.get(p[1]);
                if (thermometer == null) {
                    int n = Integer.parseInt(p[1]);
                    String address = String.format("00:1A:7D:%02X:%02X:%02X", (n >> 16) & 0xff, (n >> 8) & 0xff, n & 0xff);
                    thermometer = new ThermometerStandIn(address, p[1]);
                    thermometers.put(p[1], thermometer);
                }
                int heard = thermometer.advertise((int) Math.round(Double.parseDouble(p[2]) * 10), p.length > 3 && p[3].equals("low"));
                System.out.println("   heard by " + heard + " scan(s)");
                return;
            default:
        }
        int id = app.getResources().getIdentifier(p[1], "id", app.getPackageName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView().findViewById(id) : null;
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        if (view == null && popup != null && popup.isShowing()) {
            view = popup.getContentView().findViewById(id);
        }
        if (view == null) {
            view = activity.getWindow().getDecorView().findViewById(id);
        }
        if (view == null) {
            System.out.println("   no view " + p[1] + " on this screen");
            return;
        }
        switch (p[0]) {
            case "type":
                ((TextView) view).setText(p.length > 2 ? line.split(" ", 3)[2] : "");
                break;
            case "code":
                ((TextView) view).setText(backend.lastCode(p[2]));
                break;
            case "click":
                view.performClick();
                break;
            case "pick":
                AdapterView<?> list = (AdapterView<?>) view;
                int position = Integer.parseInt(p[2]);
                View row = list.getChildAt(position - list.getFirstVisiblePosition());
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                break;
            case "drag":
                drag(activity, view, Float.parseFloat(p[2]), Float.parseFloat(p[3]), Float.parseFloat(p[4]), Float.parseFloat(p[5]));
                break;
            default:
                System.out.println("   unknown step");
        }
    }

    /** A finger from (x1, y1) to (x2, y2) in the view's pixels, through the activity's window. */
    private void drag(Activity activity, View view, float x1, float y1, float x2, float y2) throws Exception {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long down = SystemClock.uptimeMillis();
        int moves = 10;
        for (int i = 0; i <= moves + 1; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i > moves ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float f = Math.min(i, moves) / (float) moves;
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action,
                    at[0] + x1 + (x2 - x1) * f, at[1] + y1 + (y2 - y1) * f, 0);
            activity.dispatchTouchEvent(event);
            event.recycle();
            pass(FRAME_MS);
        }
    }

    /**
     * Lets time pass as on a phone: the main looper's clock goes along with real time (the app's
     * requests are answered meanwhile), the top screen is drawn each frame, and each sound that
     * starts or stops is reported.
     */
    private void pass(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        do {
            long started = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME_MS));
            drawFrame();
            List<String> now = Phone.playing();
            for (String s : now) {
                if (!sounds.contains(s)) {
                    System.out.println("[phone] sound plays: " + s);
                }
            }
            for (String s : sounds) {
                if (!now.contains(s)) {
                    System.out.println("[phone] sound stops: " + s);
                }
            }
            sounds = now;
            long left = FRAME_MS - (System.currentTimeMillis() - started);
            if (left > 0) {
                Thread.sleep(left);
            }
        } while (System.currentTimeMillis() < end);
    }

    private void drawFrame() {
        Activity activity = top();
        if (activity == null) {
            return;
        }
        View root = activity.getWindow().getDecorView();
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            return;
        }
        if (frame == null || frame.getWidth() != root.getWidth() || frame.getHeight() != root.getHeight()) {
            frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        }
        root.draw(new Canvas(frame));
    }
}
