package cn.galtatix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.util.Base64;

import com.brilavex.verprocess.standin.ReplacementServer;
import com.brilavex.verprocess.standin.StandInIdCard;
import com.brilavex.verprocess.standin.StandInNfc;
import com.brilavex.verprocess.standin.StandInPlatform;
import com.galtatix.crypto.CryptoService;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.miletro.teeidentify_lib.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import cn.galtatix.bga_qrcode_zxing.CaptureActivity;
import cn.galtatix.identification.CtidAuthService;
import cn.galtatix.identification.IctidAuthService;
import cn.galtatix.model.ApplyHelper;
import cn.galtatix.support.AuthClient;
import cn.galtatix.support.AuthRequestBuilder;
import cn.galtatix.support.RequestDispatcher;
import cn.miletro.net.model.bean.ApplyParams;
import cn.miletro.net.model.bean.ApplyResult;
import cn.miletro.net.response.ApiResponse;
import cn.miletro.net.service.model.AuthRequest;
import cn.miletro.net.task.ApplyTask;
import cn.miletro.teeidentify_lib.certificate.EcCertificateChainProvider;
import cn.miletro.teeidentify_lib.third.ApplyData;
import cn.miletro.teeidentify_lib.third.CtidAuth;
import cn.miletro.teeidentify_lib.third.CtidNum;
import cn.miletro.teeidentify_lib.third.IdCardAuthData;
import cn.miletro.teeidentify_lib.third.IdCardData;
import cn.miletro.teeidentify_lib.third.QRCodeData;
import cn.miletro.teeidentify_lib.third.Result;
import cn.miletro.teeidentify_lib.nfc.NfcReadHandler;
import cn.miletro.teeidentify_lib.ui.ReadIDCardActivity;
import cn.miletro.teeidentify_lib.ui.ShowActivity;
import cn.miletro.teeidentify_lib.ui.fragment.AppSession;
import cn.miletro.teeidentify_lib.ui.flow.IdCardReadController;
import cn.miletro.teeidentify_lib.ui.widgets.MyEditView;

/** The auth data that the CTID library gives a host, and the QR and server authorisations. */
@RunWith(RobolectricTestRunner.class)
public class AuthDataTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final StandInIdCard card = new StandInIdCard();
    /**
     * A random signed by StandInPlatform. The refusal cases use the same first 18 bytes without a
     * signature.
     */
    private final String random = Base64.encodeToString(StandInPlatform.signed("0123456789abcdef01".getBytes()), Base64.NO_WRAP);
    private ReplacementServer server;

    @After
    public void stopServer() {
        // Only the tests that start the server have one to stop.
        if (server != null) {
            server.stop();
        }
    }

    /**
     * The call runs on its own thread because it blocks until a page it opened answers, while the
     * test drives the main looper.
     */
    private static <T> FutureTask<T> onWorker(Callable<T> call) {
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task).start();
        return task;
    }

    private Intent awaitStarted(FutureTask<?> task) throws Exception {
        // Every 5 ms, runs the main looper's pending tasks, then checks for a started activity.
        for (Intent intent; ; Thread.sleep(5)) {
            shadowOf(Looper.getMainLooper()).idle();
            if ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
                return intent;
            }
            // A call that has finished with a non-null result will open no page.
            assertTrue("the call ended without opening a page", !task.isDone() || task.get() == null);
        }
    }

    private static <T> T await(FutureTask<T> task) throws Exception {
        // Keeps the main looper running while waiting, since the worker may wait on tasks posted
        // to it.
        while (!task.isDone()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return task.get();
    }

    private static String opened(String base64) {
        // Reverses StandInPlatform's sealing of a Base64 value.
        return new String(StandInPlatform.open(Base64.decode(base64, Base64.DEFAULT)));
    }

    private IdCardData idCardData(String randomNumber) {
        IdCardData data = new IdCardData();
        data.organizeId = "ORG00001";
        data.appId = "A001";
        data.randomNumber = randomNumber;
        return data;
    }

    @Test
    public void applyDataIsAcceptedByTheManagerAndBadIdsAreRefused() throws Exception {
        server = ReplacementServer.start();
        ApplyData data = new ApplyData();
        data.organizeId = "ORG00001";
        data.appId = "A001";
        Result<String> sealed = new CtidAuth(activity).getAuthApplyData(data);
        assertEquals(0, sealed.code);
        ApplyParams params = new ApplyParams();
        params.organizeId = "ORG00001";
        params.appId = "A001";
        params.applyData = sealed.value;
        // The server's manager must accept the apply data sealed by the library.
        ApplyResult applied = new ApplyTask(params).execute();
        assertEquals("0", applied.resultCode);
        assertNotNull(applied.randomNumber);

        IctidAuthService.ApplyData codeCheck = new IctidAuthService.ApplyData(1, "ORG00001", "A001");
        JsonObject opened = JsonParser.parseString(opened(new CtidAuthService(activity).getApplyData(codeCheck).value)).getAsJsonObject();
        // getApplyData seals the calling package's name.
        assertEquals("com.brilavex.verprocess", opened.get("packageName").getAsString());

        // An appId that differs from the registered one is refused with code 1 and no value.
        data.appId = "A01";
        Result<String> refused = new CtidAuth(activity).getAuthApplyData(data);
        assertEquals(1, refused.code);
        assertNull(refused.value);
    }

    @Test
    public void qrCodeDataCarriesTheCodeAndTheRandom() {
        Result<String> sealed = new CtidAuth(activity).getAuthQRCodeData(new QRCodeData("ORG00001", "A001", random, "QR-TEXT"));
        assertEquals(0, sealed.code);
        JsonObject opened = JsonParser.parseString(opened(sealed.value)).getAsJsonObject();
        assertEquals("QR-TEXT", opened.get("qrCode").getAsString());
        // The random comes back without its signature: the 18 original bytes.
        assertArrayEquals("0123456789abcdef01".getBytes(), Base64.decode(opened.get("randomNumber").getAsString(), 0));

        byte[] ctid = new byte[60];
        // A 60-byte credential must come back unchanged as ctidc.
        Result<String> request = new CtidAuthService(activity).getReqQRCodeData(random, new IctidAuthService.ReqCodeData(ctid, "ORG00001", "A001"));
        JsonObject req = JsonParser.parseString(opened(request.value)).getAsJsonObject();
        assertArrayEquals(ctid, Base64.decode(req.get("ctidc").getAsString(), 0));

        String unsigned = Base64.encodeToString("0123456789abcdef01 not signed".getBytes(), Base64.NO_WRAP);
        Result<String> refused = new CtidAuth(activity).getAuthQRCodeData(new QRCodeData("ORG00001", "A001", unsigned, "QR-TEXT"));
        // An unsigned random fails with code 3.
        assertEquals(3, refused.code);
    }

    private ShowActivity pinPage(FutureTask<?> task) throws Exception {
        Intent intent = awaitStarted(task);
        assertEquals(ShowActivity.class.getName(), intent.getComponent().getClassName());
        // The PIN page is a ShowActivity carrying this action.
        assertEquals("@AuthCodeImpl", intent.getStringExtra("@ACTION"));
        ShowActivity page = Robolectric.buildActivity(ShowActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    @Test
    public void authCodeIsTypedOnThePinPageAndComesBackSealed() throws Exception {
        FutureTask<Result<String>> task = onWorker(() -> new CtidAuthService(activity).getAuthCodeData(random));
        ShowActivity page = pinPage(task);
        MyEditView pin = (MyEditView) page.findViewById(R.id.pincode);
        // Eight digits, one key at a time, as the page's own keyboard delivers them.
        for (char digit : "12345678".toCharArray()) {
            pin.onKeyInput("" + digit);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The field sits below the page's title, and its digits are drawn inside it.
        assertTrue(pin.getTop() > 0);
        pin.draw(new Canvas(Bitmap.createBitmap(pin.getWidth(), pin.getHeight(), Bitmap.Config.ARGB_8888)));
        // textY is private, so it is read by reflection after a draw.
        Field textY = MyEditView.class.getDeclaredField("textY");
        textY.setAccessible(true);
        assertTrue("the digits' baseline", (int) textY.get(pin) <= pin.getHeight());
        page.findViewById(R.id.i_know).performClick();
        Result<String> result = await(task);
        assertEquals(0, result.code);

        byte[] packet = Base64.decode(result.value, 0);
        // The packet starts with a 2-byte little-endian length of the sealed part: bytes 0x10,
        // 0x02 mean 0x0210 = 528.
        int length = (packet[0] & 0xFF) | (packet[1] & 0xFF) << 8;
        String hash = Base64.encodeToString(new CryptoService(activity).hashBytes("12345678".getBytes()), Base64.DEFAULT);
        // The sealed part is the PIN's hash, in Base64 with DEFAULT's trailing newline, followed
        // by the random's first 16 bytes.
        assertEquals(hash + "0123456789abcdef", new String(StandInPlatform.open(Base64.decode(Arrays.copyOfRange(packet, 2, 2 + length), 0))));
        // Confirming closes the PIN page.
        assertTrue(page.isFinishing());
    }

    @Test
    public void cancelledPinGivesAFailedResult() throws Exception {
        FutureTask<Result<byte[]>> task = onWorker(() -> new CtidAuth(activity).getAuthCodeData(random));
        ShowActivity page = pinPage(task);
        // Cancel must end the blocked call rather than leave it waiting.
        page.findViewById(R.id.cancel).performClick();
        Result<byte[]> result = await(task);
        // A cancelled PIN gives code -1 and no value.
        assertEquals(-1, result.code);
        assertNull(result.value);
    }

    private void assertSealedIdData(String value) {
        byte[] data = Base64.decode(value, 0);
        // Sealed ID data is a 0x05 type byte followed by the sealed JSON.
        assertEquals(0x05, data[0]);
        JsonObject sent = JsonParser.parseString(new String(StandInPlatform.open(Arrays.copyOfRange(data, 1, data.length)))).getAsJsonObject();
        assertEquals("A001", sent.get("appID").getAsString());
        assertArrayEquals(card.mapFile, Base64.decode(sent.get("cCode").getAsString(), 0));
        String id = opened(sent.get("baseData").getAsString());
        // baseData starts with the card's basic data in hex, followed by the random's bytes.
        assertTrue(id, id.startsWith(com.galtatix.nfc.HexUtils.toHexString(card.basicData()) + "0123456789abcdef01"));
    }

    @Test
    public void idCardDataIsReadFromTheGivenTagAndAnUnsignedRandomIsRefused() {
        CtidAuth auth = new CtidAuth(activity);
        // With a tag given, no reader page opens.
        Result<String> result = auth.getAuthIdCardData(StandInNfc.tag(card), idCardData(random), new IdCardAuthData(card.mapFile, 1));
        assertEquals(result.msg, 0, result.code);
        assertSealedIdData(result.value);

        String unsigned = Base64.encodeToString("0123456789abcdef01 not signed".getBytes(), Base64.NO_WRAP);
        Result<String> refused = auth.getAuthIdCardData(StandInNfc.tag(card), idCardData(unsigned), new IdCardAuthData(card.mapFile, 1));
        // The signature check fails with this message and code -1.
        assertEquals("验签失败", refused.msg);
        assertEquals(-1, refused.code);

        Result<String> app = new CtidAuthService(activity).getAuthIDCardData(random,
                new IctidAuthService.IdCardData(1, StandInNfc.tag(card), card.mapFile, "ORG00001", "A001"));
        assertSealedIdData(app.value);

        // Neither the credential nor what the card gives is written to the log.
        new CtidAuthService(activity).getAuthIDCardData(random, new IctidAuthService.IdCardData(2, StandInNfc.tag(card), null, "ORG00001", "A001"));
        // Checks the map file in spaced hex and in Base64, and the basic data in Base64.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CTID")) {
            assertFalse(item.msg, item.msg.contains(com.galtatix.nfc.HexUtils.toLowerHexSpaced(card.mapFile))
                    || item.msg.contains(Base64.encodeToString(card.mapFile, Base64.NO_WRAP))
                    || item.msg.contains(Base64.encodeToString(card.basicData(), Base64.NO_WRAP)));
        }
    }

    @Test
    public void aDispatchedTaskRunsOnceThoughItLeavesItsThreadInterrupted() throws Exception {
        AtomicInteger runs = new AtomicInteger();
        RequestDispatcher.getInstance().post(() -> {
            runs.incrementAndGet();
            // The task interrupts its own thread. This must not make the dispatcher run it again.
            Thread.currentThread().interrupt();
        });
        // Waits up to about 10 s for the first run, then 200 ms more for any repeat.
        for (int i = 0; i < 2000 && runs.get() == 0; i++) {
            Thread.sleep(5);
        }
        Thread.sleep(200);
        assertEquals(1, runs.get());
    }

    @Test
    public void idCardDataWithoutATagAsksForTheCard() throws Exception {
        // NFC is present and on, so the library opens the reader page instead of failing.
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(activity)).setEnabled(true);
        FutureTask<Result<String>> task = onWorker(() -> new CtidAuth(activity).getAuthIdCardData(idCardData(random), new IdCardAuthData(card.mapFile, 1)));
        Intent intent = awaitStarted(task);
        assertEquals(ReadIDCardActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<ReadIDCardActivity> controller = Robolectric.buildActivity(ReadIDCardActivity.class, intent).setup();
        // The card arrives as a tag-discovered intent, as the system delivers it.
        controller.newIntent(StandInNfc.discovered(card));
        ReadIDCardActivity reader = controller.get();
        Result<String> result = await(task);
        assertEquals(result.msg, 0, result.code);
        assertSealedIdData(result.value);
        assertTrue(reader.isFinishing());
    }

    @Test
    public void aDeviceWithoutNfcClosesTheReaderPage() {
        // A fresh session with a listener set, so only the missing NFC feature closes the page.
        AppSession.reset();
        AppSession.getInstance().readListener = new NfcReadHandler();
        ActivityController<ReadIDCardActivity> reader = Robolectric.buildActivity(ReadIDCardActivity.class).create();
        assertTrue(reader.get().isFinishing());
        reader.destroy();
    }

    @Test
    public void aReaderStoppedBeforeItWaitsDoesNotWait() throws Exception {
        IdCardReadController reader = new IdCardReadController(activity);
        // After stop, startReading must return at once. The 10 s get fails the test if it waits.
        reader.stop();
        onWorker(() -> {
            reader.startReading();
            return null;
        }).get(10, TimeUnit.SECONDS);
    }

    @Test
    public void ctidNumberIsMaskedWithItsValidity() {
        byte[] ctid = new byte[60];
        byte[] number = "abcdef0123456789abcdef0123456xyz".getBytes();
        // The number fills bytes 1 to 32 and the validity bytes 49 to 56 of the 60.
        System.arraycopy(number, 0, ctid, 1, 32);
        System.arraycopy("20301231".getBytes(), 0, ctid, 49, 8);
        Result<CtidNum> num = CtidAuthService.getCtidNum(ctid);
        // The first and last three characters are kept and upper-cased.
        assertEquals("ABC***XYZ", num.value.ctidNum);
        assertEquals("20301231", num.value.validDate);
        // 56 bytes is too short and gives code 1.
        assertEquals(1, CtidAuthService.getCtidNum(new byte[56]).code);
    }

    private static byte[] qrFrame(String text, int width, int height) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height);
        // NV21 is a width×height luma plane plus half as much chroma: 640×480 gives 460800 bytes.
        byte[] nv21 = new byte[width * height * 3 / 2];
        // Chroma 128 is neutral, so only luma carries the code.
        Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Dark modules become 0 and light ones 255.
                nv21[y * width + x] = (byte) (matrix.get(x, y) ? 0 : 255);
            }
        }
        return nv21;
    }

    @Test
    public void qrAuthorisationScansTheCode() throws Exception {
        FutureTask<Result<String>> task = onWorker(() -> ApplyHelper.authenticate(activity, new EcCertificateChainProvider(activity), random));
        Intent intent = awaitStarted(task);
        assertEquals(CaptureActivity.class.getName(), intent.getComponent().getClassName());
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
        Camera camera = Camera.open();
        Camera.Size size = camera.getParameters().getPreviewSize();
        // A blank frame holds no code and must leave the scanner open.
        capture.onPreviewFrame(new byte[size.width * size.height * 3 / 2], camera);
        assertTrue(!capture.isFinishing());
        capture.onPreviewFrame(qrFrame("CTID-QR-42", size.width, size.height), camera);
        Result<String> result = await(task);
        assertEquals(0, result.code);
        assertEquals("CTID-QR-42", result.value);
    }

    @Test
    public void serverAuthorisationSendsTheSealedRequestForTheRandom() throws Exception {
        server = ReplacementServer.start();
        ApiResponse response = await(onWorker(() -> new AuthClient(activity).authenticate(new AuthRequest("unlock"), new AuthRequestBuilder())));
        assertEquals("0000", response.code);
        // The server saw exactly one authorised request, for this action.
        assertEquals(Arrays.asList("unlock"), server.authorised);
    }
}
