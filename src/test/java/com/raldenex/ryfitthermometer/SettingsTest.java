/*
 * Checks the drawer, settings switches, feedback, profile editing, the round head image, password
 * change and the update check. To see the failure path, server tests first point the backend
 * property at an unreachable loopback address. They then point it back at the shared backend, and
 * startHost resets it before each test anyway. Feedback and password change start from a cached
 * login, fetched by getLoginRsp with an empty callback and awaited. Each test reads effects where
 * they land: started intents, toasts, saved preferences, the backend's records or the main
 * screen's labels.
 */
package com.raldenex.ryfitthermometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.PopupWindow;

import com.raldenex.chronocloudprojectlibs.http.NetworkRequests;
import com.raldenex.ryfitthermometer.activity.leftsidebar.AboutProductActivity;
import com.raldenex.ryfitthermometer.activity.leftsidebar.RemindActivity;
import com.raldenex.ryfitthermometer.activity.zheng.EquInfoActivtity;
import com.raldenex.ryfitthermometer.activity.zheng.FeedBackActivity;
import com.raldenex.ryfitthermometer.activity.zheng.HeadIconActivity;
import com.raldenex.ryfitthermometer.activity.zheng.ModPwdActivity;
import com.raldenex.ryfitthermometer.activity.zheng.SettingActivity;
import com.raldenex.ryfitthermometer.host.BackendStandIn;
import com.raldenex.ryfitthermometer.util.GetRoundBitmap;
import com.raldenex.ryfitthermometer.util.LoginInfoSingle;
import com.raldenex.ryfitthermometer.util.LoginUtil;
import com.raldenex.ryfitthermometer.util.SharePreferencesUtil;
import com.raldenex.ryfitthermometer.view.MySwitchButton;
import com.raldenex.ryfitthermometer.view.NoticeDialog;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Drawer, settings, device info, feedback, profile, password, update check and about. */
public class SettingsTest extends AppTestBase {

    /**
     * Class name of the next intent started from the given activity; it is removed from the queue,
     * so each call sees a new one.
     */
    private String started(Activity from) {
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void drawerButtonsOpenSettingsRemindersAboutAndProfile() {
        loggedInAccount();
        MainActivity main = open(MainActivity.class);
        click(main, R.id.setting_btn);
        assertEquals(SettingActivity.class.getName(), started(main));
        click(main, R.id.remind_btn);
        assertEquals(RemindActivity.class.getName(), started(main));
        click(main, R.id.about_product_btn);
        assertEquals(AboutProductActivity.class.getName(), started(main));
        click(main, R.id.user_icon);
        assertEquals(HeadIconActivity.class.getName(), started(main));
        // The head icon and the edit button both lead to the profile screen.
        click(main, R.id.edit_user);
        assertEquals(HeadIconActivity.class.getName(), started(main));
        assertEquals("v1.0", text(open(AboutProductActivity.class), R.id.tv_version));
        assertEquals(app.getString(R.string.setting_equ_info), text(open(EquInfoActivtity.class), R.id.tv_title));
    }

    @Test
    public void switchesAreKeptAndLanguageAndUnitReachTheMainScreen() {
        loggedInAccount();
        MainActivity main = open(MainActivity.class);
        // The alarm temperature shown before any setting is changed.
        assertEquals("the default alarm temperature", "38.5", text(main, R.id.tv_alarm_temp));
        // setChecked is driven directly on the four switches, with language off first.
        SettingActivity settings = open(SettingActivity.class);
        ((MySwitchButton) settings.findViewById(R.id.s_unit)).setChecked(true);
        ((MySwitchButton) settings.findViewById(R.id.s_wifi_just)).setChecked(true);
        ((MySwitchButton) settings.findViewById(R.id.s_sync_display)).setChecked(false);
        ((MySwitchButton) settings.findViewById(R.id.s_language)).setChecked(false);
        // The main screen is still open; settle lets it apply the language change, and off gives
        // the Chinese label.
        settle();
        assertEquals("扫描", text(main, R.id.tv_scan));
        ((MySwitchButton) settings.findViewById(R.id.s_language)).setChecked(true);
        settle();
        assertEquals("Scan", text(main, R.id.tv_scan));

        // A new settings screen reads the four states back, which shows they were saved.
        SettingActivity again = open(SettingActivity.class);
        assertTrue(((MySwitchButton) again.findViewById(R.id.s_unit)).isChecked());
        assertTrue(((MySwitchButton) again.findViewById(R.id.s_wifi_just)).isChecked());
        assertFalse(((MySwitchButton) again.findViewById(R.id.s_sync_display)).isChecked());
        assertTrue(((MySwitchButton) again.findViewById(R.id.s_language)).isChecked());
        MainActivity reopened = open(MainActivity.class);
        // With the unit switch on, 38.5 becomes 38.5 × 9/5 + 32 = 101.3, shown as 101.
        assertEquals("101", text(reopened, R.id.tv_alarm_temp));
    }

    @Test
    public void feedbackNeedsTextAndReachesTheBackend() {
        loggedInAccount();
        // Fetches and caches the login; the callback ignores the reply, and await waits until the
        // login is stored.
        LoginInfoSingle.getInstance().getLoginRsp(app, loginRsp -> { });
        await(() -> LoginInfoSingle.getInstance().getLoginRsp() != null);
        FeedBackActivity feedback = open(FeedBackActivity.class);
        assertFalse(feedback.findViewById(R.id.img_done).isEnabled());
        type(feedback, R.id.et_feedback, "good");
        // good has 4 characters, shown against a limit of 71; the done button is enabled only
        // while the text is not empty.
        assertEquals("4/71", text(feedback, R.id.tv_number));
        assertTrue(feedback.findViewById(R.id.img_done).isEnabled());
        type(feedback, R.id.et_feedback, "");
        assertFalse(feedback.findViewById(R.id.img_done).isEnabled());

        type(feedback, R.id.et_feedback, "the dial is clear");
        // An unreachable address makes the send fail: a no-network toast appears and the screen
        // stays open.
        System.setProperty(NetworkRequests.BACKEND_PROPERTY, "http://localhost:1");
        click(feedback, R.id.img_done);
        await(() -> app.getString(R.string.no_network_err).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(feedback.isFinishing());
        System.setProperty(NetworkRequests.BACKEND_PROPERTY, backend.url());
        click(feedback, R.id.img_done);
        await(feedback::isFinishing);
        assertEquals(app.getString(R.string.feedback_success), ShadowToast.getTextOfLatestToast());
        // The backend keeps every suggestion it received.
        assertTrue(backend.suggestions().contains("the dial is clear"));
    }

    @Test
    public void profileFiltersTheNicknameUploadsTheCroppedPhotoAndTheDrawerShowsBoth() {
        loggedInAccount();
        HeadIconActivity head = open(HeadIconActivity.class);
        // A one-letter nickname is refused with the empty-name toast.
        type(head, R.id.et_name, "a");
        click(head, R.id.tv_done);
        assertEquals(app.getString(R.string.user_name_null), ShadowToast.getTextOfLatestToast());
        type(head, R.id.et_name, "");
        // Appended one character at a time so the input filter judges each: ! is dropped, while
        // letters, underscore and Chinese stay.
        for (char c : "Ann!_体温".toCharArray()) {
            ((android.widget.EditText) head.findViewById(R.id.et_name)).append(String.valueOf(c));
        }
        assertEquals("Ann_体温", text(head, R.id.et_name));

        // The photo path runs popup, gallery pick, then a crop request whose result carries a 300
        // × 300 bitmap under data.
        click(head, R.id.tv_done1);
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.tv_picture).performClick();
        Intent gallery = shadowOf(head).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        shadowOf(head).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.parse("content://media/external/images/media/1")));
        Intent crop = shadowOf(head).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Bitmap photo = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        shadowOf(head).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));

        System.setProperty(NetworkRequests.BACKEND_PROPERTY, "http://localhost:1");
        click(head, R.id.tv_done);
        // With the server unreachable, saving shows a toast and the screen stays open.
        await(() -> ShadowToast.getTextOfLatestToast() != null && !head.isFinishing());
        System.setProperty(NetworkRequests.BACKEND_PROPERTY, backend.url());
        click(head, R.id.tv_done);
        await(head::isFinishing);
        // The saved photo path is the image host's prefix followed by the key the backend stored
        // the upload under.
        String path = LoginInfoSingle.getInstance().getLoginRsp().getPhotopath();
        assertTrue(path.startsWith("http://images.example/"));
        assertNotNull(backend.photo(path.substring("http://images.example/".length())));

        // Clearing the cache makes the main screen fetch the login again before the drawer shows
        // the nickname.
        LoginInfoSingle.getInstance().setLoginRsp(null);
        MainActivity main = open(MainActivity.class);
        await(() -> text(main, R.id.user_name_tv).equals("Ann_体温"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theRoundHeadIsTheMiddleSquareOfAWidePhoto() {
        // Native graphics mode draws real pixels that can be read back. The 300 × 200 blue photo
        // gets a black band from x 50 to 250, exactly its middle 200 × 200 square.
        Bitmap wide = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        wide.eraseColor(Color.BLUE);
        new Canvas(wide).drawRect(50, 0, 250, 200, new Paint());
        Bitmap round = GetRoundBitmap.getRoundBitmap(wide);
        assertEquals(200, round.getWidth());
        assertEquals(200, round.getHeight());
        assertEquals(Color.BLACK, round.getPixel(100, 100));
        // Pixel 4 of the result maps to x 54 of the photo, inside the band; squeezing the full
        // width into 200 would map it to about x 6, in the blue.
        assertEquals("the photo's side is cut off, not squeezed in", Color.BLACK, round.getPixel(4, 100));
        assertEquals("outside the circle", 0, Color.alpha(round.getPixel(2, 2)));
    }

    @Test
    public void passwordChangeChecksTheOldOneAndKeepsTheNewLogin() {
        loggedInAccount();
        LoginInfoSingle.getInstance().getLoginRsp(app, loginRsp -> { });
        await(() -> LoginInfoSingle.getInstance().getLoginRsp() != null);
        ModPwdActivity mod = open(ModPwdActivity.class);
        type(mod, R.id.et_pwd_old, "wrong12");
        type(mod, R.id.et_pwd_new, "secret2");
        type(mod, R.id.et_pwd_comfird, "secret2");
        click(mod, R.id.tv_done);
        // The server refuses a wrong old password, and its message arrives as a toast.
        await(() -> "旧密码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(mod, R.id.et_pwd_old, "secret1");
        click(mod, R.id.tv_done);
        await(mod::isFinishing);
        // The encoded new password replaces the saved one, so the next automatic login uses it.
        assertEquals(LoginUtil.encodePwd("secret2"), SharePreferencesUtil.getString(app, "login_pwd", ""));
    }

    @Test
    public void updateCheckTellsNoUpdateOrOffersTheNewVersionForDownload() throws Exception {
        SettingActivity settings = open(SettingActivity.class);
        click(settings, R.id.tv_software_upgrade);
        // The shared backend reports no newer release.
        await(() -> shown(NoticeDialog.class));
        assertEquals(app.getString(R.string.soft_no_update),
                text(ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)));
        ShadowDialog.getLatestDialog().dismiss();

        // A second backend reporting release 2.0, stopped in finally; the property left pointing
        // at it is reset by startHost.
        BackendStandIn release = new BackendStandIn(0, "2.0");
        System.setProperty(NetworkRequests.BACKEND_PROPERTY, release.url());
        try {
            click(settings, R.id.tv_software_upgrade);
            await(() -> shown(NoticeDialog.class));
            assertEquals(app.getString(R.string.soft_update_content) + "2.0",
                    text(ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)));
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_done).performClick();
            // Tapping done saves a download id in the preferences.
            assertTrue(SharePreferencesUtil.getSharedPreferences(app).contains("tem_app_downloud_id"));
        } finally {
            release.stop();
        }
    }

    /**
     * Reads a TextView found inside a dialog, which the base class's text cannot take because it
     * needs an Activity.
     */
    private static String text(android.view.View view) {
        return ((android.widget.TextView) view).getText().toString();
    }
}
