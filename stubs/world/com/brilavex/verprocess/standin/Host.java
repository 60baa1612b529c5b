package com.brilavex.verprocess.standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import cn.miletro.teeidentify_lib.ui.CTIDServiceFragment;
import cn.miletro.teeidentify_lib.ui.ShowActivity;

/**
 * Plays the host under Robolectric, as a device would run the app: it starts the replacement
 * server and shows the CTID library's example, its service home (CTIDServiceFragment in
 * ShowActivity), prints the texts on the screen and saves a screenshot to target/screen.png.
 * Run it with: mvn -B -q test -Dtest=Host
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Host {

    @Test
    public void show() throws Exception {
        ReplacementServer server = ReplacementServer.start();
        try {
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            ShowActivity.startFragment(host, CTIDServiceFragment.class);
            Activity page = Robolectric.buildActivity(ShowActivity.class, shadowOf(host).getNextStartedActivity()).setup().visible().get();
            shadowOf(Looper.getMainLooper()).idle();
            View screen = page.getWindow().getDecorView();
            System.out.println("[" + page.getClass().getSimpleName() + "]");
            printTexts(screen);
            save(screen, new File("target/screen.png"));
        } finally {
            server.stop();
        }
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void save(View view, File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getPath());
    }
}
