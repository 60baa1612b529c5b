package cn.miletro.teeidentify_lib.util;

import android.app.Activity;

import cn.miletro.teeidentify_lib.ui.fragment.AppSession;

/**
 * The control version of the card reader that the session's flow reads with.
 */
public class VersionUtils {

    public static String getReadCardCtrlVersion(Activity activity) {
        AppSession session = AppSession.getInstance();
        // Precondition: teeRegClient or nfcReader is set; when both are, the TEE client's version
        // wins.
        if (session.teeRegClient != null) {
            return session.teeRegClient.getVersion();
        }
        return session.nfcReader.getVersion(activity);
    }
}
