package com.ralvitra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.util.Base64;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.brilavex.verprocess.R;
import com.brilavex.verprocess.standin.ReplacementServer;
import com.brilavex.verprocess.standin.StandInIdCard;
import com.brilavex.verprocess.standin.StandInNfc;
import com.brilavex.verprocess.standin.StandInPlatform;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralvitra.liveness.sample.SampleUnusualResultActivity;
import com.ralvitra.liveness.sample.idcard_captor.SampleIdcardResult;
import com.ralvitra.liveness.sample.process.FaceSendActivity;
import com.ralvitra.liveness.sample.process.InternetCerActivity;
import com.ralvitra.liveness.sample.process.LivenessActivity;
import com.ralvitra.liveness.sample.process.NFCNew;
import com.ralvitra.liveness.sample.process.PayActivity;
import com.ralvitra.liveness.sample.process.ProcessValues;
import com.ralvitra.liveness.sample.process.RealNameActivity;
import com.ralvitra.liveness.sample.process.RzmActivity;
import com.ralvitra.liveness.sample.process.SampleLivenessActivity;
import com.ralvitra.liveness.sample.processimp.ProcessHandler;
import com.ralvitra.liveness.sample.processimp.SuccessMessage;
import com.rendavan.activity.NFC2Activity;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.velratix.bean.UserInfoValues;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The screens and parts that nothing in the app starts, started as the system or a caller would. */
@RunWith(RobolectricTestRunner.class)
public class OrphanTest {
    private ReplacementServer server;
    /**
     * One shared preference name is written in setUp and read as the logged-in user.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = ReplacementServer.start();
        // commit() writes synchronously, so the value is stored before any screen is built.
        app.getSharedPreferences("UserInfo", 0).edit().putString("loginName", "13700001111").commit();
        // The NFC feature is declared before the adapter is fetched here and in the tests.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void await(java.util.function.BooleanSupplier done) throws Exception {
        // Up to 3000 rounds of 5 ms, idling the main looper each time. It never fails by itself;
        // callers assert afterwards.
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    private boolean broadcast(String action) {
        // Every broadcast sent since the test began counts, unless the test clears them first.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (intent.getAction().equals(action)) {
                return true;
            }
        }
        return false;
    }

    private static boolean logged(String start) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PeopleCheck")) {
            if (item.msg.startsWith(start)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void nfc2ReadsTheCardWithTheStoredCredentialAndLogsIt() throws Exception {
        JsonObject person = new JsonObject();
        person.addProperty("idnum", ReplacementServer.PERSON_ID);
        // The credential must be stored under "ctidInfo" before the page is built.
        SPUtils.getInstance().put("ctidInfo", server.credential(person));
        NFC2Activity nfc = Robolectric.buildActivity(NFC2Activity.class).setup().get();
        shadowOf(NfcAdapter.getDefaultAdapter(app)).dispatchTagDiscovered(StandInNfc.tag(new StandInIdCard()));
        // Lines are taken in log order. The test expects "0" first and the sealed data second.
        await(() -> logged("authIDCardData = 成功"));
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PeopleCheck")) {
            if (item.msg.startsWith("authIDCardData = ")) {
                lines.add(item.msg.substring("authIDCardData = ".length()));
            }
        }
        assertEquals("0", lines.get(0));
        // The sealed auth data: type 0x05, then the envelope, sealed to the settings' random.
        byte[] sealed = Base64.decode(lines.get(1), Base64.DEFAULT);
        assertEquals(5, sealed[0]);
        JsonObject card = JsonParser.parseString(new String(StandInPlatform.open(Arrays.copyOfRange(sealed, 1, sealed.length)), StandardCharsets.UTF_8)).getAsJsonObject();
        // The random inside the sealed envelope is Base64 of ASCII text.
        assertEquals("3F9A6C21D0E47B5801", new String(Base64.decode(card.get("randomNumber").getAsString(), Base64.DEFAULT), StandardCharsets.US_ASCII));
        nfc.findViewById(R.id.btn_back).performClick();
        assertTrue(broadcast("brilavex.ver.process.back"));
    }

    @Test
    public void nfcNewReadsTheCardForTheRandomItWasGiven() throws Exception {
        NFCNew nfc = Robolectric.buildActivity(NFCNew.class).setup().get();
        // The card is presented only once the page has logged "streamNumber". Presenting it
        // earlier would start the read before that step.
        await(() -> logged("streamNumber"));
        shadowOf(NfcAdapter.getDefaultAdapter(app)).dispatchTagDiscovered(StandInNfc.tag(new StandInIdCard()));
        // peek leaves the intent queued; the next line takes it.
        await(() -> shadowOf(nfc).peekNextStartedActivity() != null);
        Intent rzm = shadowOf(nfc).getNextStartedActivity();
        assertEquals(RzmActivity.class.getName(), rzm.getComponent().getClassName());
        assertTrue(rzm.getStringExtra("id2Data").length() > 0);
    }

    /** What the earlier steps of a flow leave for a face step: the test person, the face, sending on. */
    private static void faceStep() {
        ProcessValues.loginName = "13700001111";
        ProcessValues.idNum = ReplacementServer.PERSON_ID;
        ProcessValues.idName = ReplacementServer.PERSON_NAME;
        ProcessValues.startDate = "";
        ProcessValues.endDate = "";
        ProcessValues.idData = "";
        ProcessValues.verifycation = "";
        // NO_WRAP keeps the Base64 on one line with no line breaks.
        ProcessValues.pic = android.util.Base64.encodeToString(FlowTest.jpeg(), android.util.Base64.NO_WRAP);
        ProcessValues.sendData_realPeople = "s1";
    }

    @Test
    public void theFaceSendingPagesVerifyAndHandOn() throws Exception {
        faceStep();
        FaceSendActivity send = Robolectric.buildActivity(FaceSendActivity.class).setup().get();
        await(send::isFinishing);
        assertTrue(broadcast(ProcessValues.action_front));
        assertEquals("0", server.records.get(0).get("code").getAsString());

        LivenessActivity liveness = Robolectric.buildActivity(LivenessActivity.class).setup().get();
        // Without this, FaceSendActivity's broadcast would satisfy the wait and the check below at
        // once.
        shadowOf(app).clearBroadcastIntents();
        Camera camera = Camera.open();
        liveness.onPreviewFrame(FlowTest.frame(camera), camera);
        await(() -> broadcast(ProcessValues.action_front));
        // Server records accumulate across both pages: index 0 is from the sending page, index 1
        // from the liveness page.
        assertEquals(2, server.records.size());
        assertTrue(broadcast(ProcessValues.action_front));
        FlowTest.assertFrame(server.pictures.get(1), camera);
    }

    @Test
    public void aLivenessFailureShowsItsReason() throws Exception {
        LivenessActivity liveness = Robolectric.buildActivity(LivenessActivity.class).setup().get();
        liveness.onLivenessFail(4, liveness.getLivenessDetectionPackage());
        // The result screen is started through the looper, so it must be idled first.
        shadowOf(Looper.getMainLooper()).idle();
        Intent reason = shadowOf(liveness).getNextStartedActivity();
        assertEquals(SampleUnusualResultActivity.class.getName(), reason.getComponent().getClassName());
        // The two pages turn the failure code into REASON differently, so each is checked with its
        // own code.
        assertEquals(2, reason.getIntExtra("REASON", -1));

        SampleLivenessActivity sample = Robolectric.buildActivity(SampleLivenessActivity.class).setup().get();
        sample.onLivenessFail(0, sample.getLivenessDetectionPackage());
        shadowOf(Looper.getMainLooper()).idle();
        reason = shadowOf(sample).getNextStartedActivity();
        assertEquals(SampleUnusualResultActivity.class.getName(), reason.getComponent().getClassName());
        assertEquals(0, reason.getIntExtra("REASON", -1));
    }

    @Test
    public void theCardPicturePageShowsTheOcrFields() throws Exception {
        byte[] front = Files.readAllBytes(new File("stubs/world/idcard/front.png").toPath());
        // The image extra is the raw PNG file bytes.
        Intent intent = new Intent(app, SampleIdcardResult.class).putExtra("image", front).putExtra("frontOrback", 272);
        SampleIdcardResult page = Robolectric.buildActivity(SampleIdcardResult.class, intent).setup().get();
        TextView fields = (TextView) page.findViewById(R.id.tv_id2);
        await(() -> fields.getText().toString().contains(ReplacementServer.PERSON_ID));
        assertTrue(fields.getText().toString(), fields.getText().toString().contains("姓名：" + ReplacementServer.PERSON_NAME));

        server.stop();
        Robolectric.buildActivity(SampleIdcardResult.class, intent).setup();
        // Taken right after setup, the latest dialog is the new page's waiting dialog; it must
        // close when the request fails.
        Dialog waiting = ShadowDialog.getLatestDialog();
        await(() -> !waiting.isShowing());
        assertFalse("no server: the dialog closes", waiting.isShowing());
    }

    @Test
    public void theResultAndPaymentPagesShowWhatTheyAreGiven() throws Exception {
        // Static values read by SuccessMessage, so they must be set before execute().
        UserInfoValues.verResult = "success";
        UserInfoValues.verResultInfo = "认证成功";
        new SuccessMessage(app).execute();
        Intent result = shadowOf(app).getNextStartedActivity();
        InternetCerActivity page = Robolectric.buildActivity(InternetCerActivity.class, result).setup().get();
        assertEquals("认证成功", ((TextView) page.findViewById(R.id.tv_cer_result)).getText().toString());

        PayActivity pay = Robolectric.buildActivity(PayActivity.class).setup().get();
        // The amount comes from the server, so the test waits until the text is complete.
        await(() -> ((TextView) pay.findViewById(R.id.tv_money)).getText().toString().endsWith("元"));
        assertEquals("0.01元", ((TextView) pay.findViewById(R.id.tv_money)).getText().toString());
        PayResp cancelled = new PayResp();
        cancelled.errCode = -2;
        pay.onResp(cancelled);
        assertEquals(pay.getString(R.string.pay_result_callback_msg, "-2"), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void theProcessHandlerOpensTheScreensItsStrategyNames() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ProcessHandler handler = new ProcessHandler("{\"code\":\"0\",\"message\":{\"process\":\"p1p3p6\",\"detail\":{\"p1\":\"f2\"}}}");
        handler.startVerify(caller, caller);
        // getNextStartedActivity consumes the intent, so each assertion sees only the screen
        // started by the call just before it.
        assertEquals(RealNameActivity.class.getName(), shadowOf(caller).getNextStartedActivity().getComponent().getClassName());
        handler.startRealNameNextActivity(caller, caller);
        assertEquals(PayActivity.class.getName(), shadowOf(caller).getNextStartedActivity().getComponent().getClassName());
        handler.startPayNextActivity(caller, caller);
        assertEquals(InternetCerActivity.class.getName(), shadowOf(caller).getNextStartedActivity().getComponent().getClassName());

        new ProcessHandler("{\"code\":\"0\",\"message\":{\"process\":\"p9\",\"detail\":{}}}").startVerify(caller, caller);
        // A process string with no known step starts nothing at all.
        assertNull("an unknown process starts nothing", shadowOf(caller).getNextStartedActivity());
    }
}
