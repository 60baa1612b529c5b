package com.ralvitra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Random;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/**
 * The ID card capture page (as RealNameActivity starts it): a camera frame of the stand-in card goes
 * to the server's OCR, whose fields land in ProcessValues.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = OcrTest.ShadowJpegYuvImage.class)
public class OcrTest {
    private ReplacementServer server;

    /**
     * The device's JPEG encoder for camera frames, which Robolectric lacks (YuvImage.compressToJpeg
     * writes nothing there): NV21 to RGB (BT.601), then ImageIO's JPEG writer at the quality asked.
     */
    @Implements(YuvImage.class)
    public static class ShadowJpegYuvImage {
        @RealObject
        private YuvImage real;

        @Implementation
        protected boolean compressToJpeg(Rect area, int quality, OutputStream stream) {
            if (real.getYuvFormat() != ImageFormat.NV21) {
                return false;
            }
            byte[] data = real.getYuvData();
            int width = real.getWidth();
            int chroma = width * real.getHeight();
            BufferedImage image = new BufferedImage(area.width(), area.height(), BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < area.height(); y++) {
                for (int x = 0; x < area.width(); x++) {
                    int px = area.left + x;
                    int py = area.top + y;
                    int uv = chroma + (py / 2) * width + (px / 2) * 2;
                    float luma = data[py * width + px] & 0xFF;
                    float v = (data[uv] & 0xFF) - 128;
                    float u = (data[uv + 1] & 0xFF) - 128;
                    image.setRGB(x, y, rgb(luma + 1.402f * v) << 16 | rgb(luma - 0.344f * u - 0.714f * v) << 8 | rgb(luma + 1.772f * u));
                }
            }
            ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
            try (ImageOutputStream out = ImageIO.createImageOutputStream(stream)) {
                ImageWriteParam param = writer.getDefaultWriteParam();
                param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
                param.setCompressionQuality(quality / 100f);
                writer.setOutput(out);
                writer.write(null, new IIOImage(image, null, null), param);
                return true;
            } catch (IOException e) {
                return false;
            } finally {
                writer.dispose();
            }
        }

        private static int rgb(float value) {
            return Math.max(0, Math.min(255, Math.round(value)));
        }
    }

    @Before
    public void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        server = ReplacementServer.start();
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
        for (int i = 0; i < 2000 && !(page.isFinishing() && logged()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue("the capture page finishes", page.isFinishing());
        return page;
    }

    /** The OCR reply as the page logs it ("result:" + reply). */
    private static String reply() {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PeopleCheck")) {
            if (item.msg.startsWith("result:")) {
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
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                int p = view.getRGB(x, y);
                nv21[y * size.width + x] = (byte) ((299 * (p >> 16 & 0xFF) + 587 * (p >> 8 & 0xFF) + 114 * (p & 0xFF)) / 1000);
            }
        }
        return nv21;
    }

    @Test
    public void theFrontGivesTheNameAndNumber() throws Exception {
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
        new Random(7).nextBytes(noise);
        Arrays.fill(noise, size.width * size.height, noise.length, (byte) 128);
        SampleIdcardCaptorActivity page = capture(272, noise, camera);
        assertTrue(reply(), reply().contains("\"code\":\"1\"") && reply().contains("未识别到身份证信息"));
        assertEquals("ok", shadowOf(page).getResultIntent().getStringExtra("ocrResult"));
        assertEquals("", ProcessValues.idNum);
        assertEquals("", ProcessValues.idName);
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
