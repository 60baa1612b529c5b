package com.sensetime.liveness.silent;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import java.io.ByteArrayOutputStream;

/**
 * Stand-in for the SenseTime silent-liveness sample: holds the face image of the last detection
 * for the activity that started the liveness screen.
 */
public final class SilentLivenessImageHolder {
    private static byte[] imageData;

    private SilentLivenessImageHolder() {
    }

    /**
     * Keeps the part of the encoded image inside the face rectangle, as a JPEG. An image that
     * cannot be decoded, or a rectangle that misses it, keeps the image as given.
     */
    public static synchronized void setImageData(byte[] image, Rect faceRect) {
        imageData = image == null ? null : crop(image, faceRect);
    }

    public static synchronized byte[] getImageData() {
        return imageData;
    }

    private static byte[] crop(byte[] image, Rect faceRect) {
        Bitmap source = BitmapFactory.decodeByteArray(image, 0, image.length);
        if (source == null || faceRect == null) {
            return image;
        }
        Rect area = new Rect(faceRect);
        if (!area.intersect(0, 0, source.getWidth(), source.getHeight()) || area.isEmpty()) {
            return image;
        }
        Bitmap face = Bitmap.createBitmap(source, area.left, area.top, area.width(), area.height());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (!face.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
            return image;
        }
        return out.toByteArray();
    }
}
