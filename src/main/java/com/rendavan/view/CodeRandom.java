package com.rendavan.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.security.SecureRandom;

/**
 * The login captcha: four random characters drawn with noise lines; getCode answers those of the
 * last image.
 */
public class CodeRandom {
    private static final String CHARS = "23456789abcdefghjkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ";
    private static CodeRandom instance;
    private final SecureRandom random = new SecureRandom();
    private String code = "";

    /**
     * Created lazily under the class lock, so every screen shares one code.
     */
    public static synchronized CodeRandom getInstance() {
        if (instance == null) {
            instance = new CodeRandom();
        }
        return instance;
    }

    public Bitmap createBitmap() {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            text.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        // The code is replaced before drawing. A new image makes the previous image's answer
        // stale.
        code = text.toString();
        Bitmap bitmap = Bitmap.createBitmap(200, 80, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(50);
        for (int i = 0; i < code.length(); i++) {
            // Each channel stays below 150, keeping the characters dark against white.
            paint.setColor(Color.rgb(random.nextInt(150), random.nextInt(150), random.nextInt(150)));
            // Characters are placed 45 px apart from x = 20, so the last starts at 155 of 200. The
            // baseline falls between 58 and 67 of 80.
            canvas.drawText(String.valueOf(code.charAt(i)), 20 + i * 45, 58 + random.nextInt(10), paint);
        }
        for (int i = 0; i < 4; i++) {
            paint.setStrokeWidth(2);
            // The noise lines keep the last character's colour.
            canvas.drawLine(random.nextInt(200), random.nextInt(80), random.nextInt(200), random.nextInt(80), paint);
        }
        return bitmap;
    }

    public String getCode() {
        return code;
    }
}
