package com.rendavan;

import static com.rendavan.AccountTest.alert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.brilavex.verprocess.R;
import com.brilavex.verprocess.standin.ReplacementServer;
import com.rendavan.activity.LoginActivity;
import com.rendavan.activity.MainFatherAcitvity;
import com.rendavan.activity.RegisterActivity;
import com.rendavan.activity.SetPasswordActivity;
import com.rendavan.view.CodeRandom;
import com.velratix.tools.MD5Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Registering and resetting the password with the SMS code, then logging in. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    private ReplacementServer server;

    @Before
    public void startServer() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        server = ReplacementServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Unlike CredentialTest.next, this takes whatever page opens first: up to 2000 rounds of 5 ms.
     */
    private static Intent next(Activity from) throws Exception {
        for (int i = 0; i < 2000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(from).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            Thread.sleep(5);
        }
        fail("no page opened");
        return null;
    }

    private String smsCode() throws Exception {
        for (int i = 0; i < 2000 && server.log.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // The code is the last six characters of the newest log line. The line is removed, so a
        // later call reads a newer one.
        String line = server.log.remove(server.log.size() - 1);
        return line.substring(line.length() - 6);
    }

    private static void type(Activity page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    /** Sets the phone's password through the page of the given type, checking the refusals on the way. */
    private void setPassword(String type, String phone, String password) throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, new Intent().putExtra("type", type)).setup().get();
        type(register, R.id.et_phoneNum, phone);
        register.findViewById(R.id.btn_sendYzm).performClick();
        String code = smsCode();
        // The wrong code is chosen to surely differ from the real one.
        type(register, R.id.et_yzm, code.equals("000000") ? "111111" : "000000");
        assertEquals("验证码错误", alert(() -> register.findViewById(R.id.btn_regNext).performClick()));
        type(register, R.id.et_yzm, code);
        register.findViewById(R.id.btn_regNext).performClick();
        Intent setPage = next(register);
        assertEquals(SetPasswordActivity.class.getName(), setPage.getComponent().getClassName());

        SetPasswordActivity set = Robolectric.buildActivity(SetPasswordActivity.class, setPage).setup().get();
        // Five characters are refused as shorter than six.
        type(set, R.id.et_password, "12345");
        type(set, R.id.et_qrmm, "12345");
        assertEquals("请确保密码不为空且长度不少于6位", alert(() -> set.findViewById(R.id.btn_register).performClick()));
        // The confirmation differs by one trailing "x", so only the mismatch check can refuse.
        type(set, R.id.et_qrmm, password + "x");
        type(set, R.id.et_password, password);
        assertEquals("请确保两次输入密码一致", alert(() -> set.findViewById(R.id.btn_register).performClick()));
        type(set, R.id.et_qrmm, password);
        set.findViewById(R.id.btn_register).performClick();
        assertEquals(LoginActivity.class.getName(), next(set).getComponent().getClassName());
        // The server keeps the MD5 of the password, not the password.
        assertEquals(MD5Util.EncoderByMd5(password), server.accounts.get(phone));
    }

    @Test
    public void registerThenResetThenLogIn() throws Exception {
        setPassword("register", "13500002222", "first1");
        // The forget flow on the same phone replaces the password, so only "second2" may log in.
        setPassword("forget", "13500002222", "second2");

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_userName, "13500002222");
        type(login, R.id.et_password, "second2");
        // The captcha comes from the CodeRandom singleton the page draws from.
        type(login, R.id.et_yzm, CodeRandom.getInstance().getCode());
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(MainFatherAcitvity.class.getName(), next(login).getComponent().getClassName());
    }
}
