package com.ralvitra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;

import com.brilavex.verprocess.standin.ReplacementServer;
import com.ralvitra.liveness.sample.idcard_captor.SampleIdcardCaptorActivity;
import com.ralvitra.liveness.sample.process.ProcessValues;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Random;

import javax.imageio.ImageIO;

/**
 * The ID card capture page (as RealNameActivity starts it): a camera frame of the stand-in card goes
 * to the server's OCR, whose fields land in ProcessValues.
 */
@RunWith(RobolectricTestRunner.class)
public class OcrTest {
    private ReplacementServer server;

    @Before
    public void setUp() throws Exception {
        // Granted in setUp, so the grant is in place before any test builds a capture page.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        server = ReplacementServer.start();
        // ProcessValues fields are static and outlive a test. Setting them to "unset" lets an
        // assertion tell a field the page never wrote from one it set to "" (the no-card test
        // expects "").
        ProcessValues.idNum = "unset";
        ProcessValues.idName = "unset";
        ProcessValues.startDate = "unset";
        ProcessValues.endDate = "unset";
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The capture page with a camera frame on it, after its OCR round; it has finished. */
    private static SampleIdcardCaptorActivity capture(int cardType, byte[] frame, Camera camera) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SampleIdcardCaptorActivity.class);
        intent.putExtra("card_type", cardType);
        intent.putExtra("capture_mode", 16);
        intent.putExtra("duration_time", 10);
        SampleIdcardCaptorActivity page = Robolectric.buildActivity(SampleIdcardCaptorActivity.class, intent).setup().get();
        page.onPreviewFrame(frame, camera);
        // The OCR reply is handled off the main thread, so the main looper is idled on every
        // round. The loop waits for both the finish and the logged reply, for up to 2000 rounds of
        // 5 ms. Within one test the first "result:" line stays in the log, so a second capture
        // waits only for the finish.
        for (int i = 0; i < 2000 && !(page.isFinishing() && logged()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // The loop ends quietly on timeout; this assertion is what fails the test.
        assertTrue("the capture page finishes", page.isFinishing());
        return page;
    }

    /** The OCR reply as the page logs it ("result:" + reply). */
    private static String reply() {
        // Returns the first "result:" line only, so in a test with two captures this is the first
        // capture's reply.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PeopleCheck")) {
            if (item.msg.startsWith("result:")) {
                // 7 is the length of "result:".
                return item.msg.substring(7);
            }
        }
        return null;
    }

    private static boolean logged() {
        return reply() != null;
    }

    /** A stand-in card picture as an NV21 preview frame: fitted and centred on grey, Y only (U, V 128). */
    private static byte[] frame(String picture, Camera camera) throws IOException {
        Camera.Size size = camera.getParameters().getPreviewSize();
        BufferedImage card = ImageIO.read(new File("stubs/world/idcard/" + picture));
        // The smaller ratio makes the whole card fit. For example, a 640x480 preview and a
        // 1000x630 card give min(0.64, 0.762) = 0.64. That is a 640x403 card drawn at offset (0,
        // 38).
        double scale = Math.min((double) size.width / card.getWidth(), (double) size.height / card.getHeight());
        int w = (int) (card.getWidth() * scale);
        int h = (int) (card.getHeight() * scale);
        BufferedImage view = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = view.createGraphics();
        g.setColor(new Color(0x707070));
        g.fillRect(0, 0, size.width, size.height);
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(card, (size.width - w) / 2, (size.height - h) / 2, w, h, null);
        g.dispose();
        // NV21 is w*h luma bytes followed by w*h/2 interleaved chroma bytes. For 640x480 that is
        // 307200 + 153600 = 460800 bytes.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        // Filling everything with 128 first leaves the chroma plane neutral (no colour). The loop
        // below then overwrites only the first w*h bytes.
        Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                int p = view.getRGB(x, y);
                // Luma uses the 0.299/0.587/0.114 weights in integer thousandths, giving at most
                // 255. The byte cast turns values above 127 negative (white is -1), which an NV21
                // reader takes as unsigned.
                nv21[y * size.width + x] = (byte) ((299 * (p >> 16 & 0xFF) + 587 * (p >> 8 & 0xFF) + 114 * (p & 0xFF)) / 1000);
            }
        }
        return nv21;
    }

    @Test
    public void theFrontGivesTheNameAndNumber() throws Exception {
        // The frame is sized from this camera's preview size, and the same camera is passed to
        // onPreviewFrame, so the two sizes always agree.
        Camera camera = Camera.open();
        SampleIdcardCaptorActivity page = capture(272, frame("front.png", camera), camera);
        assertEquals("ok", shadowOf(page).getResultIntent().getStringExtra("ocrResult"));
        assertEquals("110101199001011237", ProcessValues.idNum);
        assertEquals("张三", ProcessValues.idName);
    }

    @Test
    public void theBackGivesTheValidityDates() throws Exception {
        Camera camera = Camera.open();
        SampleIdcardCaptorActivity page = capture(273, frame("back.png", camera), camera);
        assertEquals("ok", shadowOf(page).getResultIntent().getStringExtra("ocrResult"));
        assertEquals("2020.01.01", ProcessValues.startDate);
        assertEquals("2040.01.01", ProcessValues.endDate);
    }

    /**
     * A frame with no card code: the server answers code 1 "未识别到身份证信息", which the page only logs;
     * since the reply is not empty it still returns "ok" (no "服务器解析失败" toast) with empty fields.
     */
    @Test
    public void aFrameWithoutACardGivesEmptyFields() throws Exception {
        Camera camera = Camera.open();
        Camera.Size size = camera.getParameters().getPreviewSize();
        byte[] noise = new byte[size.width * size.height * 3 / 2];
        // A fixed seed keeps the noise the same on every run.
        new Random(7).nextBytes(noise);
        // Neutral chroma, as in frame().
        Arrays.fill(noise, size.width * size.height, noise.length, (byte) 128);
        SampleIdcardCaptorActivity page = capture(272, noise, camera);
        assertTrue(reply(), reply().contains("\"code\":\"1\"") && reply().contains("未识别到身份证信息"));
        assertEquals("ok", shadowOf(page).getResultIntent().getStringExtra("ocrResult"));
        assertEquals("", ProcessValues.idNum);
        assertEquals("", ProcessValues.idName);
        // No toast at all may have appeared by this point.
        assertNull(ShadowToast.getTextOfLatestToast());

        // With the server gone, the second capture's request fails; that path, unlike a non-empty
        // reply, gives the toast and "error".
        server.stop();
        page = capture(272, noise, camera);
        assertEquals("服务器解析失败", ShadowToast.getTextOfLatestToast());
        assertEquals("error", shadowOf(page).getResultIntent().getStringExtra("ocrResult"));
    }
}
