package com.rendavan;

import static com.rendavan.AccountTest.alert;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.brilavex.verprocess.R;
import com.brilavex.verprocess.standin.ReplacementServer;
import com.rendavan.activity.DownLoadActivity;
import com.rendavan.activity.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

/** The update: offered at the start, downloaded with its progress, checked against the server's MD5. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    private ReplacementServer server;
    private final byte[] apk = new byte[5000];

    @Before
    public void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Mounted, so the download can be written under the external Download folder that is read
        // back below.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = ReplacementServer.start();
        // Seed 3 gives the same 5000 bytes on every run.
        new Random(3).nextBytes(apk);
        server.appVersion = "2.0.1";
        server.apk = apk;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The download page that the start's update offer opens. */
    private DownLoadActivity acceptUpdate(byte[] served) throws Exception {
        // A one-slot array, since the lambda cannot assign a local; it keeps the login page built
        // inside alert.
        LoginActivity[] login = new LoginActivity[1];
        assertEquals("确认更新到版本2.0.1吗？", alert(() -> login[0] = Robolectric.buildActivity(LoginActivity.class).setup().get()));
        // Set only after the offer is shown, so the bytes served for download may differ from
        // those the offer was made for.
        server.apk = served;
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(login[0]).getNextStartedActivity();
        assertEquals(DownLoadActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(DownLoadActivity.class, intent).setup().get();
    }

    /**
     * Up to 2000 rounds of idling and 5 ms sleeps. It does not fail on timeout; the caller's
     * assertions do.
     */
    private static void awaitFinish(DownLoadActivity page) throws Exception {
        for (int i = 0; i < 2000 && !page.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    @Test
    public void aGoodUpdateGoesToTheInstaller() throws Exception {
        DownLoadActivity page = acceptUpdate(apk);
        awaitFinish(page);
        assertEquals("100%", ((TextView) page.findViewById(R.id.tv_download_percent)).getText().toString());
        Intent install = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File file = new File(Environment.getExternalStorageDirectory() + "/Download", "VerProcess");
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void anUpdateWhoseMd5DiffersIsDeleted() throws Exception {
        // The server's file changed after it gave its MD5.
        DownLoadActivity page = acceptUpdate("another file".getBytes());
        awaitFinish(page);
        assertEquals("升级包校验失败,已删除", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(Environment.getExternalStorageDirectory() + "/Download", "VerProcess").exists());
        // Any activity started here would be the installer intent of the good case.
        if (shadowOf(page).getNextStartedActivity() != null) {
            fail("a bad file went to the installer");
        }
    }
}
