package com.ralvitra.liveness.sample.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * The one progress dialog that the screens show while they wait, and picture compression.
 */
public class SSUtil {
    /**
     * Only one dialog is tracked. showDig dismisses the previous one first, so none is left
     * showing.
     */
    private static ProgressDialog dialog;

    public static void showDig(String message, Context context) {
        disDig();
        dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void disDig() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    /** The picture as a JPEG of at most sizeKb kilobytes, lowering the quality step by step. */
    public static Bitmap compressImage(Bitmap image, double sizeKb) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        image.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // Quality drops by 10 and stops at 10, so the result can still exceed sizeKb. Example:
        // with sizeKb 200, 300 KB at quality 100 becomes 180 KB at 90 and stops.
        while (out.size() / 1024.0 > sizeKb && quality > 10) {
            out.reset();
            quality -= 10;
            image.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        byte[] data = out.toByteArray();
        // A new Bitmap decoded from the JPEG, carrying the compression loss. The input bitmap is
        // unchanged.
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }
}
