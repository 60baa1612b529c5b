package com.brilavex.verprocess.standin;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/**
 * Stand-in for the device's JPEG encoder for camera frames, which Robolectric lacks (YuvImage.compressToJpeg
 * writes nothing there): NV21 to RGB (BT.601), then ImageIO's JPEG writer at the quality asked. Registered
 * for every run in robolectric.properties.
 */
@Implements(YuvImage.class)
public class ShadowJpegYuvImage {
    @RealObject
    private YuvImage real;

    @Implementation
    protected boolean compressToJpeg(Rect area, int quality, OutputStream stream) {
        // Any format other than NV21 gives false in this stub, unlike Android, which also encodes
        // YUY2.
        if (real.getYuvFormat() != ImageFormat.NV21) {
            return false;
        }
        byte[] data = real.getYuvData();
        int width = real.getWidth();
        int chroma = width * real.getHeight();
        // An area outside the image is not checked here, unlike Android, which throws
        // IllegalArgumentException.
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
