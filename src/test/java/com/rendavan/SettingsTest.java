package com.rendavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.brilavex.verprocess.R;
import com.brilavex.verprocess.standin.ReplacementServer;
import com.google.gson.JsonObject;
import com.rendavan.activity.AboutActivity;
import com.rendavan.activity.AlreadyVerifyName;
import com.rendavan.activity.DownLoadId2CopyActivity;
import com.rendavan.activity.LoginActivity;
import com.rendavan.activity.MainFatherAcitvity;
import com.rendavan.activity.SettingActivity;
import com.rendavan.activity.ShowCodeResultRecordActivity;
import com.rendavan.activity.SweepCodeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The settings screen, opened from the home screen of a logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private ReplacementServer server;
    private MainFatherAcitvity home;
    private SettingActivity settings;

    @Before
    public void setUp() throws Exception {
        // Granted before any activity is built, so permission checks made while the screens start
        // find them held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        server = ReplacementServer.start();
        // A logged-in user. commit writes at once, so the home screen built next already sees
        // isLogin as yes; the logout test expects it to become no.
        RuntimeEnvironment.getApplication().getSharedPreferences("UserInfo", Context.MODE_PRIVATE).edit()
                .putString("loginName", "13700001111").putString("isLogin", "yes").commit();
        home = Robolectric.buildActivity(MainFatherAcitvity.class).setup().get();
        home.findViewById(R.id.tv_set).performClick();
        // Built from the intent the home screen actually started, so settings gets whatever extras
        // home put in it.
        settings = Robolectric.buildActivity(SettingActivity.class, next(home, SettingActivity.class)).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Waits for the next activity started from the given screen, idling the main looper so posted
     * work such as server replies can run. It tries up to 2000 rounds with 5 ms sleeps, about 10 s
     * plus idling. The first intent with a component must be for page; fail throws, so null is
     * never returned.
     */
    private static Intent next(Activity from, Class<?> page) throws Exception {
        for (int i = 0; i < 2000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(from).getNextStartedActivity();
            // getNextStartedActivity removes what it returns, so an intent without a component is
            // dropped and the wait goes on.
            if (intent != null && intent.getComponent() != null) {
                assertEquals(page.getName(), intent.getComponent().getClassName());
                return intent;
            }
            Thread.sleep(5);
        }
        fail("no " + page.getSimpleName());
        return null;
    }

    @Test
    public void itemsOpenTheirScreens() throws Exception {
        settings.findViewById(R.id.re_about).performClick();
        next(settings, AboutActivity.class);
        settings.findViewById(R.id.re_downloadId2Copy).performClick();
        next(settings, DownLoadId2CopyActivity.class);
        settings.findViewById(R.id.re_sweepRecord).performClick();
        next(settings, ShowCodeResultRecordActivity.class);
    }

    @Test
    public void aVerifiedNameIsShown() throws Exception {
        JsonObject name = new JsonObject();
        name.addProperty("idname", "张三");
        name.addProperty("idnum", "110101199001011237");
        server.names.put("13700001111", name);
        settings.findViewById(R.id.re_nameverify).performClick();
        Intent shown = next(settings, AlreadyVerifyName.class);
        assertEquals("张三", shown.getStringExtra("id2Name"));
        assertEquals("110101199001011237", shown.getStringExtra("id2Num"));
    }

    @Test
    public void scanningAsksAnUnverifiedUserToVerifyAndOpensTheScannerForAVerifiedOne() throws Exception {
        // No name is on the server yet, so this scan asks the user to verify; the name added below
        // makes the second call open the scanner.
        assertEquals("您未完成实名认证,是否前往实名认证？", AccountTest.alert(settings::re_sweepCode));
        JsonObject name = new JsonObject();
        name.addProperty("idname", "张三");
        name.addProperty("idnum", "110101199001011237");
        server.names.put("13700001111", name);
        settings.re_sweepCode();
        next(settings, SweepCodeActivity.class);
    }

    @Test
    public void logOutConfirmsThenGoesBackToLoginAndClosesHome() throws Exception {
        settings.findViewById(R.id.re_exit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请确认是否退出程序？", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        next(settings, LoginActivity.class);
        // Logging out closes the home screen as well as settings.
        assertTrue(home.isFinishing());
        assertTrue(settings.isFinishing());
        assertEquals("no", settings.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).getString("isLogin", ""));
    }
}
