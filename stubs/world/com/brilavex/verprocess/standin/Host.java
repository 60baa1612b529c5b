package com.brilavex.verprocess.standin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import cn.miletro.teeidentify_lib.ui.CTIDServiceFragment;
import cn.miletro.teeidentify_lib.ui.ShowActivity;

/**
 * Plays the host under Robolectric, as a device would run the app: it starts the replacement
 * server and the app's launcher, read from the manifest (or, with -Dhost.show=ctid, the CTID
 * library's example, its service home: CTIDServiceFragment in ShowActivity), grants the permissions
 * the app asks for, prints the texts on the screen and saves a screenshot to target/screen.png.
 * Run it with: mvn -B -q test -Dtest=Host
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Host {

    @Test
    public void show() throws Exception {
        ReplacementServer server = ReplacementServer.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
            Intent start;
            if ("ctid".equals(System.getProperty("host.show"))) {
                Activity host = Robolectric.buildActivity(Activity.class).setup().get();
                ShowActivity.startFragment(host, CTIDServiceFragment.class);
                start = shadowOf(host).getNextStartedActivity();
            } else {
                start = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            }
            Activity page = Robolectric.buildActivity(Class.forName(start.getComponent().getClassName()).asSubclass(Activity.class), start)
                    .setup().visible().get();
            // The screen's first answers from the server (a worker thread each).
            for (int i = 0; i < 100; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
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
