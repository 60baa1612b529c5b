package cn.miletro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.nfc.NfcAdapter;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.widget.EditText;
import android.widget.TextView;

import com.brilavex.verprocess.standin.ReplacementServer;
import com.brilavex.verprocess.standin.StandInIdCard;
import com.brilavex.verprocess.standin.StandInNfc;
import com.galtatix.crypto.CryptoService;
import com.galtatix.nfc.CardAuthenticator;
import com.galtatix.nfc.CertificateConstants;
import com.google.gson.JsonObject;
import com.miletro.teeidentify_lib.R;
import com.sensetime.senseid.sdk.liveness.silent.OnLivenessListener;
import com.sensetime.senseid.sdk.liveness.silent.common.type.ResultCode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import cn.galtatix.support.Base64Utils;
import cn.miletro.net.model.bean.ApplyParams;
import cn.miletro.net.model.bean.ApplyResult;
import cn.miletro.net.model.bean.CardInfo;
import cn.miletro.net.model.bean.RequestParams;
import cn.miletro.net.response.ApiResponse;
import cn.miletro.net.task.ApplyTask;
import cn.miletro.net.task.RequestTask;
import cn.miletro.teeidentify_lib.identify.TeeIdentifier;
import cn.miletro.teeidentify_lib.ui.ReadIDCardActivity;
import cn.miletro.teeidentify_lib.ui.ShowActivity;
import cn.miletro.teeidentify_lib.ui.flow.model.StatusData;
import cn.miletro.teeidentify_lib.ui.fragment.AppSession;
import cn.miletro.teeidentify_lib.ui.shangtang_liveness.SilentLivenessActivity;
import cn.miletro.teeidentify_lib.ui.widgets.MyEditView;

/** Opening a CTID credential: TeeIdentifier.verify as a host calls it, off the main thread. */
@RunWith(RobolectricTestRunner.class)
public class OpenFlowTest {
    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    private final StandInIdCard card = new StandInIdCard();
    private ReplacementServer server;
    private final CardInfo cardInfo = new CardInfo();
    private final TeeIdentifier.IdentifyParams params = new TeeIdentifier.IdentifyParams();

    @Before
    public void setUp() throws Exception {
        shadowOf(host.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // NFC is declared present and enabled, as on a device able to read the card.
        shadowOf(host.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(host)).setEnabled(true);
        server = ReplacementServer.start();
        // A token issued by this test's server, so the open call later finds it.
        cardInfo.oid = token();
        // The session id is the hash of this card's basic data, so the card read later matches it.
        params.sessionId = Base64Utils.dnHash(card.basicData(), host);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The host's token for the card holder: apply, read the card for the random, request. */
    private String token() throws Exception {
        ApplyParams apply = new ApplyParams();
        apply.organizeId = "00000001";
        apply.appId = "0001";
        apply.applyData = new CryptoService(host).encryptToBase64("{\"organizeId\":\"00000001\",\"appId\":\"0001\"}".getBytes(),
                new CertificateConstants().getEncipherCertificate());
        ApplyResult applied = new ApplyTask(apply).execute();
        byte[] random = Base64.decode(applied.randomNumber, 0);
        RequestParams request = new RequestParams();
        request.bizSerialNum = applied.bizSerialNum;
        request.authData = Base64.encodeToString(new CardAuthenticator(host).authenticateTag(StandInNfc.tag(card),
                (short) random.length, random, (short) 285, card.mapFile, 1).getData(), Base64.NO_WRAP);
        return new RequestTask(request).execute().token;
    }

    /**
     * Runs pending main-thread work, then yields briefly so the verify thread can move on.
     */
    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(5);
    }

    /**
     * Polls up to 2000 rounds of about 5 ms each, roughly ten seconds. It asserts that the next
     * started page is the expected one, so pages must open in this order.
     */
    private Intent nextPage(Class<? extends Activity> page) throws Exception {
        for (int i = 0; i < 2000; i++, idle()) {
            Intent intent = shadowOf(host).getNextStartedActivity();
            if (intent != null) {
                assertEquals(page.getName(), intent.getComponent().getClassName());
                return intent;
            }
        }
        fail("no page opened");
        return null;
    }

    /**
     * The flow's UI work runs on the main looper, which only runs when idled, so waiting must keep
     * idling it. After the loop, get blocks until the task is done.
     */
    private static <T> T await(FutureTask<T> task) throws Exception {
        for (int i = 0; i < 2000 && !task.isDone(); i++) {
            idle();
        }
        return task.get();
    }

    private FutureTask<ApiResponse> verify() {
        // verify blocks until the flow ends, so it runs on its own thread while the test drives
        // the pages.
        FutureTask<ApiResponse> task = new FutureTask<>(() -> new TeeIdentifier().verify(host, cardInfo, params));
        new Thread(task).start();
        return task;
    }

    /** Taps the card on the reading page. */
    private void readCard(Intent readPage) {
        ActivityController<ReadIDCardActivity> reader = Robolectric.buildActivity(ReadIDCardActivity.class, readPage).setup();
        // A discovered-tag intent delivered to the open reading page stands for the tap.
        reader.newIntent(StandInNfc.discovered(card));
    }

    private static OnLivenessListener livenessListener(SilentLivenessActivity activity) throws Exception {
        // Reads a private field by name, so renaming it in SilentLivenessActivity breaks this
        // helper.
        Field field = SilentLivenessActivity.class.getDeclaredField("livenessListener");
        field.setAccessible(true);
        return (OnLivenessListener) field.get(activity);
    }

    private static byte[] face() {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A 64 by 64 frame. The face rect from 8 to 56 crops it to 48 pixels wide, which the photo
        // check relies on.
        Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        return jpeg.toByteArray();
    }

    private String smsCode() throws Exception {
        // Waits for the first logged SMS, then takes the code as the last six characters.
        for (int i = 0; i < 2000 && server.log.isEmpty(); i++) {
            idle();
        }
        String line = server.log.get(server.log.size() - 1);
        return line.substring(line.length() - 6);
    }

    @Test
    public void emptyOidIsRefused() {
        // An empty oid is rejected on the calling thread before any page opens.
        cardInfo.oid = "";
        try {
            new TeeIdentifier().verify(host, cardInfo, params);
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("传入参数无效，请检查", e.getMessage());
        }
    }

    @Test
    public void opensTheCredential() throws Exception {
        FutureTask<ApiResponse> verify = verify();
        readCard(nextPage(ReadIDCardActivity.class));

        // The liveness check: its SDK has passed its licence check and reports a real face.
        SilentLivenessActivity liveness = Robolectric.buildActivity(SilentLivenessActivity.class, nextPage(SilentLivenessActivity.class)).create().get();
        OnLivenessListener listener = livenessListener(liveness);
        listener.onInitialized();
        byte[] face = face();
        listener.onDetectOver(ResultCode.OK, face, Collections.singletonList(face), new Rect(8, 8, 56, 56));

        ShowActivity phonePage = Robolectric.buildActivity(ShowActivity.class, nextPage(ShowActivity.class)).setup().get();
        // Advances the main clock a second so work the page posts with a delay runs before input.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((EditText) phonePage.findViewById(R.id.tel)).setText("13912345678");
        phonePage.findViewById(R.id.getSmsCode).performClick();
        String code = smsCode();
        EditText codeInput = (EditText) phonePage.findViewById(R.id.smsCode);
        codeInput.setText(code.equals("000000") ? "111111" : "000000");
        phonePage.findViewById(R.id.i_know).performClick();
        // About a second for the verify reply. A wrong code must leave the phone page open.
        for (int i = 0; i < 200; i++) {
            idle();
        }
        assertFalse("a wrong code is refused", phonePage.isFinishing());
        codeInput.setText(code);
        phonePage.findViewById(R.id.i_know).performClick();

        ShowActivity pinPage = Robolectric.buildActivity(ShowActivity.class, nextPage(ShowActivity.class)).setup().get();
        // The phone page finishes only after the correct code opened the PIN page.
        assertTrue(phonePage.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        MyEditView pin = (MyEditView) pinPage.findViewById(R.id.pincode);
        // The PIN view takes its digits one key at a time.
        for (char digit : "24681357".toCharArray()) {
            pin.onKeyInput("" + digit);
        }
        idle();
        pinPage.findViewById(R.id.i_know).performClick();
        ShowActivity statusPage = Robolectric.buildActivity(ShowActivity.class, nextPage(ShowActivity.class)).setup().get();

        ApiResponse result = await(verify);
        assertEquals(result.message, "0000", result.code);
        // This test's server holds only this registration.
        JsonObject registration = server.registrations.values().iterator().next();
        assertEquals("13912345678", registration.get("tel").getAsString());
        assertEquals("24681357", registration.get("password").getAsString());
        byte[] photo = Base64.decode(registration.get("photo").getAsString(), 0);
        assertEquals("the face cropped from the frame", 48, BitmapFactory.decodeByteArray(photo, 0, photo.length).getWidth());
        // The open call follows the verify result, so poll until the server records it.
        for (int i = 0; i < 2000 && !server.opened.contains(cardInfo.oid); i++) {
            idle();
        }
        assertTrue("the open call follows", server.opened.contains(cardInfo.oid));
        assertEquals("凭证开通成功", ((TextView) statusPage.findViewById(R.id.title2)).getText().toString());
    }

    @Test
    public void anotherPersonsCardIsRefused() throws Exception {
        // Replaces the first two characters of the card's hash with "00", so the card read is
        // refused as not matching.
        params.sessionId = "00" + params.sessionId.substring(2);
        verify();
        Intent readPage = nextPage(ReadIDCardActivity.class);
        ActivityController<ReadIDCardActivity> reader = Robolectric.buildActivity(ReadIDCardActivity.class, readPage).setup();
        reader.newIntent(StandInNfc.discovered(card));
        for (int i = 0; i < 200; i++) {
            idle();
        }
        // A refused card starts no liveness page and shows the hint on the reading page.
        assertNull("no liveness step", shadowOf(host).getNextStartedActivity());
        assertEquals(host.getString(R.string.tip_ctid_no_match_idcard), ((TextView) reader.get().findViewById(R.id.hint)).getText().toString());
    }

    @Test
    public void aCardAlreadyOpenedShowsTheOpenedPage() throws Exception {
        FutureTask<ApiResponse> verify = verify();
        ReadIDCardActivity reader = Robolectric.buildActivity(ReadIDCardActivity.class, nextPage(ReadIDCardActivity.class)).setup().get();
        // The reader's status for a person whose credential is open, as the reading page hands it to the flow.
        StatusData opened = new StatusData();
        opened.code = 81;
        opened.resultCd = "81";
        AppSession.getInstance().flow.start(opened, new Handler(Looper.getMainLooper()), reader);
        ShowActivity page = Robolectric.buildActivity(ShowActivity.class, nextPage(ShowActivity.class)).setup().get();
        assertEquals("已开通", ((TextView) page.findViewById(R.id.title2)).getText().toString());
        // A flow that ends without opening returns a response with no code.
        assertNull(await(verify).code);
    }

    @Test
    public void aFaceThatIsNotRealShowsTheMessageWhoseCancelEndsTheFlow() throws Exception {
        FutureTask<ApiResponse> verify = verify();
        readCard(nextPage(ReadIDCardActivity.class));
        // Without a licence the SDK stops at its check and the step reports no real face.
        Robolectric.buildActivity(SilentLivenessActivity.class, nextPage(SilentLivenessActivity.class)).setup();
        ShowActivity page = Robolectric.buildActivity(ShowActivity.class, nextPage(ShowActivity.class)).setup().get();
        assertEquals("没有检测到人脸", ((TextView) page.findViewById(R.id.desc)).getText().toString());
        page.findViewById(R.id.btn1).performClick();
        // Cancelling the message ends the flow with a response that has no code.
        assertNull(await(verify).code);
        assertTrue(page.isFinishing());
    }
}
