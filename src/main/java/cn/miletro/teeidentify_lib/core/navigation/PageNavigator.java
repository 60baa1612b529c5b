/*
 * Declares the screen launches for the ID-card reading flow, and DefaultNavigator implements every
 * one of them.
 */
package cn.miletro.teeidentify_lib.core.navigation;

import android.content.Context;
import android.os.Bundle;

public interface PageNavigator {
    void startReadIdCard(Context context);

    /**
     * DefaultNavigator accepts null extras here and then starts the reader with no extras.
     */
    void startReadIdCardWithExtras(Context context, Bundle extras);

    /**
     * 用于打开输入密码页面
     *
     * @param action    密码输入完成后点击完成按钮的发起的action
     * @param failedMsg 验证密码失败后显示的错误信息
     */
    void showPincode(Context context, String action, String failedMsg);

    void startLiveness(Context context);
}
