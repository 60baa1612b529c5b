package com.rendavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;

import com.brilavex.verprocess.R;
import com.brilavex.verprocess.standin.ReplacementServer;
import com.rendavan.activity.LoginActivity;
import com.rendavan.activity.MainFatherAcitvity;
import com.rendavan.http.HttpVerUtil;
import com.rendavan.view.CodeRandom;
import com.velratix.tools.MD5Util;
import com.velratix.toolss.Utilss;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The login screen: the start with its update check, and logging in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private ReplacementServer server;

    @Before
    public void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        server = ReplacementServer.start();
        // The account holds the MD5Util digest of secret1; logIn types the plain password.
        server.accounts.put("13700001111", MD5Util.EncoderByMd5("secret1"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The message of the alert that the action brings, once the screen's worker has answered. */
    public static String alert(Runnable action) throws Exception {
        // The alert already showing is remembered, so a stale alert is never returned.
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        action.run();
        for (int i = 0; i < 2000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
            // ProgressDialog is an AlertDialog, so the waiting dialog is skipped.
            if (latest != null && latest != shown && !(latest instanceof android.app.ProgressDialog)) {
                return shadowOf(latest).getMessage().toString();
            }
            Thread.sleep(5);
        }
        fail("no alert");
        // Unreachable after fail(), but required by the compiler.
        return null;
    }

    private static LoginActivity start() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private static void logIn(LoginActivity login, String phone, String password, String captcha) {
        ((EditText) login.findViewById(R.id.et_userName)).setText(phone);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        ((EditText) login.findViewById(R.id.et_yzm)).setText(captcha);
        login.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void startShowsTheCaptchaAndOffersANewerVersion() throws Exception {
        server.appVersion = "1.2.0";
        server.apk = "an update".getBytes();
        // A one-element array, because a lambda cannot assign a local variable.
        LoginActivity[] login = new LoginActivity[1];
        assertEquals("确认更新到版本1.2.0吗？", alert(() -> login[0] = start()));
        assertNotNull(((ImageView) login[0].findViewById(R.id.iv_showCode)).getDrawable());
        assertEquals(4, CodeRandom.getInstance().getCode().length());
        server.appVersion = "1.1";
        assertEquals("确认更新到版本1.1吗？", alert(AccountTest::start));
    }

    @Test
    public void aServerUnderAnotherNameOrNoneAtAllIsTold() throws Exception {
        // Reaching the server as "localhost" must fail the host name check, even with the app's
        // certificate.
        IOException wrongName = assertThrows(IOException.class, () -> HttpVerUtil.openWithCer("https://localhost:6443/soft_getVer.action").getResponseCode());
        assertTrue(wrongName.getMessage(), wrongName.getMessage().contains("hostname"));
        server.stop();
        assertEquals("请检查网络连接", alert(AccountTest::start));
    }

    @Test
    public void logInChecksEachFieldAndTheServerAnswer() throws Exception {
        LoginActivity login = start();
        // The code is read at call time, so each attempt uses the current captcha. A failure
        // therefore comes from the field under test.
        assertEquals("请将登录信息填写完整", alert(() -> logIn(login, "", "secret1", "x")));
        assertEquals("手机号码不正确,请检查", alert(() -> logIn(login, "1370000111", "secret1", CodeRandom.getInstance().getCode())));
        assertEquals("校验码输入不正确,请重新输入", alert(() -> logIn(login, "13700001111", "secret1", "wrong")));
        assertEquals("用户名或密码错误", alert(() -> logIn(login, "13700001111", "secret2", CodeRandom.getInstance().getCode())));

        logIn(login, "13700001111", "secret1", CodeRandom.getInstance().getCode());
        Intent home = null;
        // Login answers off the main thread; this polls for up to 2000 rounds for the home screen.
        for (int i = 0; i < 2000 && home == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            home = shadowOf(login).getNextStartedActivity();
            Thread.sleep(5);
        }
        assertEquals(MainFatherAcitvity.class.getName(), home.getComponent().getClassName());
        assertEquals("13700001111", Utilss.getLoginName(login));
        assertTrue(login.isFinishing());
    }
}
