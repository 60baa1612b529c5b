/*
 * Declares a result parser and one entry point per step (verify, face, code, pay, real name, NFC),
 * each taking a context and an activity.
 */
package com.ralvitra.liveness.sample.process;

import android.app.Activity;
import android.content.Context;

public interface ProcessInterface {

    void parseResult(String resultJson);

    void startVerify(Context context,Activity activity);
    void startFaceNextActivity(Context context,Activity activity);
    void startRzmNextActivity(Context context,Activity activity);
    void startPayNextActivity(Context context,Activity activity);
    void startRealNameNextActivity(Context context,Activity activity);
    void startNfcNextActivity(Context context,Activity activity);

}
