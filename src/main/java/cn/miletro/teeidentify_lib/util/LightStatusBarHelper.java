/*
 * A lazily created singleton that toggles the light-status-bar flag on a window's decor view and
 * leaves its other system UI visibility bits unchanged.
 */
package cn.miletro.teeidentify_lib.util;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.view.Window;

public class LightStatusBarHelper {
    private static LightStatusBarHelper instance;

    private LightStatusBarHelper() {
    }

    public static LightStatusBarHelper getInstance() {
        if (instance == null) {
            // The synchronized helper checks again, so two threads that both pass the first check
            // still create only one instance.
            createInstance();
        }
        return instance;
    }

    private static synchronized void createInstance() {
        if (instance == null) {
            instance = new LightStatusBarHelper();
        }
    }

    /**
     * TargetApi only silences lint; the method itself does no version check. A null window is
     * ignored.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void setLightStatusBar(Window window, boolean lightStatusBar) {
        if (window == null)
            return;
        // 更改状态栏字体颜色来适配
        View decorView = window.getDecorView();
        int systemVisibility = decorView.getSystemUiVisibility();

        if (lightStatusBar) {
            // 黑色
            decorView.setSystemUiVisibility(systemVisibility | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            // 白色
            decorView.setSystemUiVisibility(systemVisibility & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
