/*
 * Drives the account screens: each test builds an activity, types and clicks, then reads notices,
 * saved preferences and the intents the app started. Server answers arrive asynchronously, so
 * checks on them go through await. Local field checks are asserted right after the click.
 * nextStarted removes each intent from the queue it reads, so every started intent is checked only
 * once.
 */
package com.raldenex.ryfitthermometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;

import com.raldenex.ryfitthermometer.activity.zheng.LoginActivity;
import com.raldenex.ryfitthermometer.activity.zheng.NewPwdactivity;
import com.raldenex.ryfitthermometer.activity.zheng.RegActivity;
import com.raldenex.ryfitthermometer.activity.zheng.StartActivity;
import com.raldenex.ryfitthermometer.util.LoginInfoSingle;
import com.raldenex.ryfitthermometer.util.LoginUtil;
import com.raldenex.ryfitthermometer.util.SharePreferencesUtil;
import com.raldenex.ryfitthermometer.view.NoticeDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Splash, login, registration, log out and the session kept fresh. */
public class AccountTest extends AppTestBase {

    /**
     * Runs the splash screen and returns the class name of the first activity it starts.
     */
    private String startAndWait() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).create().start().resume().get();
        assertEquals("v1.0", text(start, R.id.tv_version));
        long opened = SystemClock.uptimeMillis();
        Intent next;
        // Each turn advances the main looper's clock by 100 ms, running tasks that fall due. It
        // then gives network replies a quarter second of real time. The loop ends at the first
        // started intent.
        while ((next = nextStarted()) == null) {
            idleFor(100);
            settle();
        }
        // uptimeMillis is the looper clock that idleFor moves, so reaching 2000 ms means at least
        // 20 turns passed before the splash handed on.
        assertTrue("handed on after " + (SystemClock.uptimeMillis() - opened) + " ms",
                SystemClock.uptimeMillis() - opened >= 2000);
        return next.getComponent().getClassName();
    }

    @Test
    public void splashHandsOnToLoginWithoutSavedAccount() {
        assertEquals(LoginActivity.class.getName(), startAndWait());
    }

    @Test
    public void splashLogsInWithSavedAccountAndRefusesAWrongOne() {
        loggedInAccount();
        assertEquals(MainActivity.class.getName(), startAndWait());
        // A wrong saved password and no cached login force the splash to ask the server, whose
        // refusal leads to the login screen.
        SharePreferencesUtil.addString(app, "login_pwd", LoginUtil.encodePwd("wrong1"));
        LoginInfoSingle.getInstance().setLoginRsp(null);
        assertEquals(LoginActivity.class.getName(), startAndWait());
    }

    @Test
    public void loginChecksItsFieldsShowsTheServersErrorAndOpensMain() {
        String name = loggedInAccount();
        // The account stays on the backend, but its saved login is wiped so the login screen
        // starts blank.
        SharePreferencesUtil.getSharedPreferences(app).edit().clear().commit();
        LoginActivity login = open(LoginActivity.class);
        // The local checks run in order: empty name, then empty password, then a password under
        // six characters (12345 has five).
        click(login, R.id.img_login);
        assertEquals(app.getString(R.string.name_is_null), text(login, R.id.tv_notice));
        type(login, R.id.et_name, name);
        click(login, R.id.img_login);
        assertEquals(app.getString(R.string.pwd_is_null), text(login, R.id.tv_notice));
        type(login, R.id.et_pwd, "12345");
        click(login, R.id.img_login);
        assertEquals(app.getString(R.string.pwd_is_length_6), text(login, R.id.tv_notice));
        type(login, R.id.et_pwd, "wrong12");
        click(login, R.id.img_login);
        // A well-formed but wrong password reaches the server, and its error text is shown as
        // sent, so this step waits for the reply.
        await(() -> text(login, R.id.tv_notice).equals("账号或密码错误"));
        type(login, R.id.et_pwd, "secret1");
        click(login, R.id.img_login);
        await(() -> login.isFinishing());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        // A successful login saves the password in the same encoded form that loggedInAccount
        // stores.
        assertEquals(LoginUtil.encodePwd("secret1"), SharePreferencesUtil.getString(app, "login_pwd", ""));
        click(login, R.id.tv_reg);
        assertEquals(RegActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void registrationSendsAndChecksTheCodeThenCreatesTheAccount() {
        String name = "13712345678";
        RegActivity reg = open(RegActivity.class);
        click(reg, R.id.tv_code);
        assertEquals(app.getString(R.string.name_is_null), text(reg, R.id.tv_name_notice));
        type(reg, R.id.et_name, "1371234");
        click(reg, R.id.tv_code);
        // Seven digits is neither a phone number nor an email, while the eleven-digit name passes.
        assertEquals(app.getString(R.string.name_is_phone_email), text(reg, R.id.tv_name_notice));
        type(reg, R.id.et_name, name);
        click(reg, R.id.tv_code);
        // A valid name first brings up a NoticeDialog. After its done button is tapped, the
        // backend records a code and the label switches to the sent text.
        await(() -> ShadowDialog.getLatestDialog() instanceof NoticeDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_done).performClick();
        await(() -> backend.lastCode(name) != null && text(reg, R.id.tv_code).startsWith(app.getString(R.string.reg_code_send)));
        type(reg, R.id.et_code, "12345");
        click(reg, R.id.img_next);
        assertEquals(app.getString(R.string.reg_code_length), text(reg, R.id.tv_notice));
        // Picks a six-digit code that surely differs from the real one: 111111 if the real code is
        // 000000, otherwise 000000.
        String wrong = backend.lastCode(name).equals("000000") ? "111111" : "000000";
        type(reg, R.id.et_code, wrong);
        click(reg, R.id.img_next);
        await(() -> text(reg, R.id.tv_notice).equals(app.getString(R.string.reg_code_check_fail)));
        type(reg, R.id.et_code, backend.lastCode(name));
        click(reg, R.id.img_next);
        // shadowNext keeps the intent in a field, because nextStarted removes it from the queue
        // and a lambda cannot assign a local.
        await(() -> shadowNext() != null);
        Intent pwdIntent = next;
        assertEquals(name, pwdIntent.getStringExtra("name"));

        NewPwdactivity pwd = open(NewPwdactivity.class, pwdIntent);
        type(pwd, R.id.et_pwd, "secret1");
        type(pwd, R.id.et_pwd1, "secret2");
        click(pwd, R.id.img_next);
        assertEquals(app.getString(R.string.reg_pwd_error), text(pwd, R.id.tv_notice));
        type(pwd, R.id.et_pwd1, "secret1");
        click(pwd, R.id.img_next);
        await(() -> pwd.isFinishing());
        Intent toMain = nextStarted();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK drops the registration screens from the back stack.
        assertTrue((toMain.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals(name, SharePreferencesUtil.getString(app, "login_id", ""));

        RegActivity again = open(RegActivity.class);
        type(again, R.id.et_name, name);
        click(again, R.id.tv_code);
        // The same name is now refused at the code request as already taken.
        await(() -> text(again, R.id.tv_name_notice).equals(app.getString(R.string.reg_name_check_exit)));
    }

    private Intent next;

    private Intent shadowNext() {
        next = nextStarted();
        return next;
    }

    @Test
    public void theMinuteTickLogsInAgainAndLogOutClearsTheSession() {
        loggedInAccount();
        MainActivity main = open(MainActivity.class);
        String session = LoginInfoSingle.getInstance().getLoginRsp().getSessionId();
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        // A time-tick broadcast makes the app log in again; a new session id proves that it did.
        await(() -> !LoginInfoSingle.getInstance().getLoginRsp().getSessionId().equals(session));

        main.findViewById(R.id.exit_login_tv).performClick();
        // Logging out clears the cached login at once, then finishes the main screen and opens the
        // login screen.
        assertNull(LoginInfoSingle.getInstance().getLoginRsp());
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
