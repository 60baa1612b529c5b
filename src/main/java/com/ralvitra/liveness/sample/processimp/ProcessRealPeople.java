/*
 * Real-person flow that adds a liveness step, coded p2, after the real-name step. Parsing is
 * inherited and runs twice with the same input: once from the parent constructor and once here.
 * Step methods read fixed two-character slices: p2 opens SampleLivenessActivity, then the third
 * code picks PayActivity or InternetCerActivity.
 */
package com.ralvitra.liveness.sample.processimp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.velratix.toolss.Utilss;
import com.ralvitra.liveness.sample.process.InternetCerActivity;
import com.ralvitra.liveness.sample.process.PayActivity;
import com.ralvitra.liveness.sample.process.RealNameActivity;
import com.ralvitra.liveness.sample.process.SampleLivenessActivity;

public class ProcessRealPeople extends ProcessRealName {
    public ProcessRealPeople (String process){
        super (process);
        parseResult(process);
    }

    @Override
    public void parseResult(String resultJson) {
        super.parseResult(resultJson);
    }

    @Override
    public void startVerify(Context context, Activity activity) {
        if (process.substring(0,2).equals("p1")){
            Intent intent = new Intent(activity,RealNameActivity.class);
            context.startActivity(intent);
        }
    }

    @Override
    public void startRealNameNextActivity(Context context, Activity activity) {
        if (process.substring(2,4).contains("p2")){
            Intent intent = new Intent(activity,SampleLivenessActivity.class);
            context.startActivity(intent);
        }
    }

    @Override
    public void startPayNextActivity(Context context, Activity activity) {
        // The length check keeps the slice in range: p1p2p3p6 has length 8, so 8/2 is 4 and slice
        // 6 to 8 is p6. For p1p2p6 the check fails and nothing starts.
        if (process.length()/2==4&&process.substring(6,8).equals("p6")){
            Intent intent =new Intent(activity,InternetCerActivity.class);
            context.startActivity(intent);
        }
    }

    @Override
    public void startFaceNextActivity(Context context, Activity activity) {
        Utilss.logStr("实人：startFaceNextActivity");
        // For p1p2p3p6 slice 4 to 6 is p3 and opens PayActivity; for p1p2p6 it is p6 and opens
        // InternetCerActivity directly.
        if (process.substring(4,6).contains("p3")){
            Intent intent = new Intent(activity,PayActivity.class);
            context.startActivity(intent);
        }else if (process.substring(4,6).equals("p6")){
            Intent intent =new Intent(activity,InternetCerActivity.class);
            context.startActivity(intent);
        }
    }
	/**
	 * Defers to the parent's empty NFC and Rzm steps, so neither starts anything here.
	 */
	@Override
	public void startNfcNextActivity(Context context, Activity activity) {
		super.startNfcNextActivity(context, activity);
	}

	@Override
	public void startRzmNextActivity(Context context, Activity activity) {
		super.startRzmNextActivity(context, activity);
	}
}
