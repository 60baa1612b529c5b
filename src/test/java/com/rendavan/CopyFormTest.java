package com.rendavan;

import static com.rendavan.AccountTest.alert;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.brilavex.verprocess.R;
import com.brilavex.verprocess.standin.ReplacementServer;
import com.brilavex.verprocess.standin.StandInIdCard;
import com.brilavex.verprocess.standin.StandInNfc;
import com.galtatix.teeregctid.TeeRegClient;
import com.galtatix.teeregctid.bean.InPara;
import com.galtatix.teeregctid.bean.RegInitPara;
import com.lz.nfc.handler.ReadNfcHandler;
import com.rendavan.activity.DownLoadId2CopyActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import cn.miletro.api.model.SignResult;
import cn.miletro.api.service.SignService;

/** The older credential form (from Settings): its checks, the auth code, the two files into CTID/. */
@RunWith(RobolectricTestRunner.class)
public class CopyFormTest {
    private ReplacementServer server;
    private DownLoadId2CopyActivity form;

    @Before
    public void setUp() throws Exception {
        // Permissions are granted before any activity is built, so the form's permission checks
        // pass from its first frame.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The download writes under external storage, and the last test reads the two files back
        // from CTID/ there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = ReplacementServer.start();
        // The test person opened a credential with the card, setting the auth code 13572468.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TeeRegClient client = new TeeRegClient(new RegInitPara(host, new ReadNfcHandler(host)));
        client.readIdCard(StandInNfc.discovered(new StandInIdCard()));
        InPara in = new InPara();
        // The photo is arbitrary bytes. Only the password matters below: it is the auth code the
        // form must match.
        in.photo = "jpeg".getBytes();
        in.password = "13572468".getBytes();
        SignResult registration = new SignResult();
        registration.signature = client.register(in).jsonData.getBytes();
        new SignService().sign(registration);
        form = Robolectric.buildActivity(DownLoadId2CopyActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String submit(String id, String start, String end, String code) throws Exception {
        ((EditText) form.findViewById(R.id.et_realName)).setText(ReplacementServer.PERSON_NAME);
        ((EditText) form.findViewById(R.id.et_sfzh)).setText(id);
        ((TextView) form.findViewById(R.id.et_startDate)).setText(start);
        ((TextView) form.findViewById(R.id.et_endDate)).setText(end);
        ((EditText) form.findViewById(R.id.et_rzm)).setText(code);
        // The field checks answer with a dialog, not a toast, so their text comes back through
        // alert.
        return alert(() -> form.findViewById(R.id.btn_next).performClick());
    }

    private String toastAfter(String code) throws Exception {
        // The reset keeps a toast from an earlier call from being read as this one's answer.
        ShadowToast.reset();
        ((EditText) form.findViewById(R.id.et_realName)).setText(ReplacementServer.PERSON_NAME);
        ((EditText) form.findViewById(R.id.et_sfzh)).setText(ReplacementServer.PERSON_ID);
        ((TextView) form.findViewById(R.id.et_startDate)).setText("20200101");
        ((TextView) form.findViewById(R.id.et_endDate)).setText("20400101");
        ((EditText) form.findViewById(R.id.et_rzm)).setText(code);
        form.findViewById(R.id.btn_next).performClick();
        // The answer comes after the click returns. This polls up to 2000 rounds of 5 ms, about 10
        // s. On timeout it returns null, and the caller's assertEquals fails.
        for (int i = 0; i < 2000 && ShadowToast.getTextOfLatestToast() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void theFormChecksItsFields() throws Exception {
        assertEquals("身份证号码不合法,请检查", submit("110101199001011238", "20200101", "20400101", "13572468"));
        assertEquals("结束日期必须大于开始日期", submit(ReplacementServer.PERSON_ID, "20200101", "20100101", "13572468"));
        assertEquals("认证码位数不正确，请填写8位认证码", submit(ReplacementServer.PERSON_ID, "20200101", "20400101", "1357"));
        // The code-length message still wins with a 15-digit ID.
        assertEquals("认证码位数不正确，请填写8位认证码", submit("110101900101123", "20200101", "20400101", "1357"));
        // The field no longer holds the 15-digit entry, so the form replaced what was typed.
        assertEquals(ReplacementServer.PERSON_ID, ((EditText) form.findViewById(R.id.et_sfzh)).getText().toString());
    }

    @Test
    public void theAuthCodeFetchesTheCredentialFiles() throws Exception {
        // The wrong code goes first, on the same form, so a refusal must leave the form usable for
        // the right code.
        assertEquals("认证码错误", toastAfter("24681357"));
        assertEquals("下载成功", toastAfter("13572468"));
        // Only success finishes the form.
        assertTrue(form.isFinishing());
        File dir = new File(Environment.getExternalStorageDirectory(), "CTID");
        File[] maps = dir.listFiles((d, name) -> name.endsWith(".wz"));
        File[] indexes = dir.listFiles((d, name) -> name.endsWith(".IDX"));
        // maps[0] and indexes[0] assume the download wrote at least one file of each suffix.
        assertArrayEquals(new StandInIdCard().mapFile, Files.readAllBytes(maps[0].toPath()));
        assertTrue("the index names the map file", new String(Files.readAllBytes(indexes[0].toPath())).startsWith(maps[0].getName()));
    }
}
