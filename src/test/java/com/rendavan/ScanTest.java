package com.rendavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Looper;
import android.util.Base64;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.brilavex.verprocess.R;
import com.brilavex.verprocess.standin.ReplacementServer;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.rendavan.activity.MainFatherAcitvity;
import com.rendavan.activity.PrepareToFace;
import com.rendavan.activity.ShowCode2Activity;
import com.rendavan.activity.SweepCodeActivity;
import com.rendavan.activity.SweepCodeResultActivity;
import com.sensetime.liveness.silent.SilentLivenessActivity;
import com.sensetime.liveness.silent.SilentLivenessImageHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.bingoogolapple.qrcode.core.QRCodeView;

/** Scanning another's identity code and checking its owner with one's face. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {
    private ReplacementServer server;
    /** The pages opened; destroyed after each test, so that none stays subscribed to the next test's events. */
    private final List<ActivityController<?>> pages = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        server = ReplacementServer.start();
        // A back camera is registered so the scanner's view can open one. Without it the view's
        // camera field stays null.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
    }

    @After
    public void tearDown() {
        server.stop();
        for (ActivityController<?> page : pages) {
            page.destroy();
        }
    }

    private <T extends Activity> T open(Class<T> page, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(page, intent).setup();
        pages.add(controller);
        return controller.get();
    }

    static byte[] jpeg() {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        return jpeg.toByteArray();
    }

    /** The test person's own code, drawn once on their phone (which also saves them with the gateway); its content. */
    private String ownersCode() throws Exception {
        JsonObject person = new JsonObject();
        person.addProperty("idnum", ReplacementServer.PERSON_ID);
        person.addProperty("idname", ReplacementServer.PERSON_NAME);
        // The stored credential and picture let ShowCode2Activity draw the code without a
        // download.
        SPUtils.getInstance().put("ctidInfo", server.credential(person));
        SPUtils.getInstance().put("ctidPic", Base64.encodeToString(jpeg(), Base64.NO_WRAP));
        SPUtils.getInstance().put("ctidId", ReplacementServer.PERSON_ID);
        SPUtils.getInstance().put("ctidName", ReplacementServer.PERSON_NAME);
        open(ShowCode2Activity.class, null);
        // This waits until the gateway holds both the person and an issued code.
        for (int i = 0; i < 3000 && (server.people.isEmpty() || server.codes.isEmpty()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return server.codes.keySet().iterator().next();
    }

    /** The frame, again and again as a camera's preview gives it, until the scanner opens a page or the frames run out. */
    private static Intent preview(Activity scanner, QRCodeView view, byte[] frame, Camera camera, int frames) throws Exception {
        // The looper is idled after each frame and the intent is checked, since decoding ends off
        // the frame call.
        for (int i = 0; i < frames; i++) {
            view.onPreviewFrame(frame, camera);
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(scanner).getNextStartedActivity();
            if (started != null) {
                return started;
            }
            Thread.sleep(10);
        }
        return null;
    }

    /** The scanner from the home screen, shown a frame with the text's QR code; the face page it opens. */
    private PrepareToFace scan(String text) throws Exception {
        MainFatherAcitvity home = open(MainFatherAcitvity.class, null);
        home.findViewById(R.id.sweepCode).performClick();
        SweepCodeActivity scanner = open(SweepCodeActivity.class, CredentialTest.next(home, SweepCodeActivity.class));
        QRCodeView view = (QRCodeView) scanner.findViewById(R.id.zxingview);
        Field field = QRCodeView.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(view);
        Camera.Size size = camera.getParameters().getPreviewSize();
        // A preview frame is in YUV 4:2:0: width×height luma bytes plus half again for chroma. A
        // 640×480 preview gives 460800 bytes. 128 throughout makes a plain gray frame.
        byte[] blank = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(blank, (byte) 128);
        // Thirty gray frames must open no page.
        assertNull("an empty decode rescans", preview(scanner, view, blank, camera, 30));
        // The clone keeps chroma at 128. Only the luma plane, the first width×height bytes, is
        // drawn into.
        byte[] frame = blank.clone();
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Dark modules become 0 and light ones 255. The matrix is made at the preview's
                // size, so each module maps straight to pixels.
                frame[y * size.width + x] = (byte) (matrix.get(x, y) ? 0 : 255);
            }
        }
        // Up to 1500 frames are fed, since a decode may miss some frames.
        Intent prepare = preview(scanner, view, frame, camera, 1500);
        assertEquals(PrepareToFace.class.getName(), prepare.getComponent().getClassName());
        assertEquals(text, prepare.getStringExtra("result"));
        PrepareToFace face = open(PrepareToFace.class, prepare);
        // The button is bound by ButterKnife, so it needs PushTest.click to pass the debounce.
        PushTest.click(face, R.id.btn_toface);
        Intent liveness = CredentialTest.next(face, SilentLivenessActivity.class);
        // The liveness check, its SDK past its licence check, hands back the face.
        SilentLivenessImageHolder.setImageData(jpeg(), new Rect(10, 10, 70, 70));
        shadowOf(face).receiveResult(liveness, 100, null);
        return face;
    }

    @Test
    public void scanningAnIssuedCodeShowsItsOwner() throws Exception {
        String code = ownersCode();
        PrepareToFace face = scan(code);
        SweepCodeResultActivity result = open(SweepCodeResultActivity.class, CredentialTest.next(face, SweepCodeResultActivity.class));
        assertEquals("认证成功", ((TextView) result.findViewById(R.id.tv_sweepResult)).getText().toString());
        assertEquals(ReplacementServer.PERSON_NAME, ((TextView) result.findViewById(R.id.tv_coderesult)).getText().toString());
        // The shown ID masks characters 8–13 and the last, as the gateway stored it.
        assertEquals("11010119******123*", ((TextView) result.findViewById(R.id.tv_coderesult2)).getText().toString());
    }

    @Test
    public void aCodeTheGatewayDidNotIssueReturnsToTheScanner() throws Exception {
        PrepareToFace face = scan("CTID-NOT-ISSUED");
        // A code the gateway did not issue sends the face page back to the scanner with a toast.
        CredentialTest.next(face, SweepCodeActivity.class);
        assertEquals("二维码无效", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theScannersButtonsActOnTheView() throws Exception {
        SweepCodeActivity scanner = open(SweepCodeActivity.class, null);
        QRCodeView view = (QRCodeView) scanner.findViewById(R.id.zxingview);
        Field field = QRCodeView.class.getDeclaredField("camera");
        field.setAccessible(true);
        Field style = QRCodeView.class.getDeclaredField("barcodeStyle");
        style.setAccessible(true);
        scanner.findViewById(R.id.scan_barcode).performClick();
        // barcodeStyle turns true after the barcode button and false after the QR button.
        assertEquals(true, style.get(view));
        scanner.findViewById(R.id.scan_qrcode).performClick();
        assertEquals(false, style.get(view));
        scanner.findViewById(R.id.stop_preview).performClick();
        // Stopping the preview releases the view's camera, and starting opens it again.
        assertNull(field.get(view));
        scanner.findViewById(R.id.start_preview).performClick();
        assertNotNull(field.get(view));
    }
}
