/*
 * NFC flow for process codes beginning with p4, built on ProcessRealName's parsing. It reads the
 * code two characters per step: the first pair decides whether verification opens NFCActivity, and
 * the second decides whether the NFC step moves on to RzmActivity. Its real-name, pay, face and
 * Rzm steps start nothing.
 */
package com.ralvitra.liveness.sample.processimp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ralvitra.liveness.sample.process.NFCActivity;
import com.ralvitra.liveness.sample.process.RzmActivity;

public class ProcessNfc extends ProcessRealName {
    public ProcessNfc(String process){
        super(process);
        parseResult(process);

    }
    @Override
    public void parseResult(String resultJson) {
        super.parseResult(resultJson);
    }

    @Override
    public void startVerify(Context context, Activity activity) {
        if (process.substring(0,2).equals("p4")){
			Intent intent = new Intent(activity, NFCActivity.class);
			context.startActivity(intent);
		}
    }

    @Override
    public void startRealNameNextActivity(Context context, Activity activity) {

    }

    @Override
    public void startNfcNextActivity(Context context, Activity activity) {
        // Characters 2 to 4 hold the second step: p4p5p2p6 gives p5 and opens RzmActivity, while
        // p4p2p6 gives p2 and starts nothing.
        if (process.substring(2,4).equals("p5")){
			Intent intent = new Intent(activity, RzmActivity.class);
			context.startActivity(intent);
		}
    }


    @Override
    public void startRzmNextActivity(Context context, Activity activity) {

    }
    @Override
    public void startPayNextActivity(Context context, Activity activity) {

    }

    @Override
    public void startFaceNextActivity(Context context, Activity activity) {

    }




}
