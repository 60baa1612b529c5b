/*
 * Chooses a verification flow from a JSON result and forwards the flow's step calls to it. The
 * constructor parses message.process into the shared Values.strategyName. It then builds
 * ProcessRealName, ProcessRealPeople or ProcessNfc from that name and passes each the same JSON,
 * which it parses again itself. Later step calls are delegated to that chosen strategy.
 */
package com.ralvitra.liveness.sample.processimp;

import android.app.Activity;
import android.content.Context;

import com.velratix.bean.Values;
import com.ralvitra.liveness.sample.process.ProcessInterface;

import org.json.JSONObject;
import org.json.JSONTokener;

public class ProcessHandler implements ProcessInterface {
    ProcessInterface strategy;
    String process;
    public ProcessHandler(String process){
        parseResult(process);
        // If no name matches, strategy stays null: startVerify starts nothing.
        if(Values.strategyName.equals("实名")){
            strategy=new ProcessRealName(process);
        }else if(Values.strategyName.equals("实人")){
            strategy=new ProcessRealPeople(process);
        }else if(Values.strategyName.equals("NFC")){
			strategy=new ProcessNfc(process);
		}
    }

    @Override
    public void startVerify(Context context, Activity activity) {
        if (strategy != null) {
            strategy.startVerify(context, activity);
        }
    }

    /**
     * Unlike startVerify, this requires that the constructor chose a strategy; the pay and face
     * steps below rely on the same rule.
     */
    @Override
    public void startRealNameNextActivity(Context context, Activity activity) {
        strategy.startRealNameNextActivity(context, activity);
    }

    @Override
    public void startNfcNextActivity(Context context, Activity activity) {

    }

    @Override
    public void startRzmNextActivity(Context context, Activity activity) {

    }



    @Override
    public void startPayNextActivity(Context context, Activity activity) {
        strategy.startPayNextActivity(context, activity);
    }

    @Override
    public void startFaceNextActivity(Context context, Activity activity) {
        strategy.startFaceNextActivity(context, activity);
    }

    @Override
    public void parseResult(String resultJson) {
        JSONTokener jsonTokener = new JSONTokener(resultJson);
        try {
            JSONObject mainObject = (JSONObject) jsonTokener.nextValue();
            // The value is discarded, but a missing code key throws here and skips the rest.
            mainObject.getString("code");
            JSONObject messageObject = mainObject.getJSONObject("message");
            process = messageObject.getString("process");
            // The name is reset only after code, message and process have all been read, so a
            // failed read leaves the previous name in place. An unlisted code such as p1p3 leaves
            // it empty.
            Values.strategyName = "";
            if (process.equals("p1p3p6") || process.equals("p1p6")) {
                Values.strategyName = "实名";
            } else if (process.equals("p1p2p3p6") || process.equals("p1p2p6")) {
                Values.strategyName = "实人";
            }else if(process.equals("p4p5p2p3p6") || process.equals("p4p2p3p6") || process.equals("p4p5p2p6") || process.equals("p4p2p6")){
				Values.strategyName = "NFC";
			}
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
