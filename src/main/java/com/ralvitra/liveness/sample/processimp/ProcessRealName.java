/*
 * Real-name flow that reads a process code such as p1p3p6 as consecutive two-character step codes
 * and opens the activity for the next step. Parsing in the constructor fills the process field and
 * the shared Values.realNameStep flags. Each step method tests a fixed slice of the code and
 * starts an activity through the given context, with the Intent built from the given activity.
 * Subclasses reuse the parsing and replace the step rules.
 */
package com.ralvitra.liveness.sample.processimp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.velratix.bean.Values;
import com.velratix.toolss.Utilss;
import com.ralvitra.liveness.sample.process.InternetCerActivity;
import com.ralvitra.liveness.sample.process.PayActivity;
import com.ralvitra.liveness.sample.process.ProcessInterface;
import com.ralvitra.liveness.sample.process.RealNameActivity;

import org.json.JSONObject;
import org.json.JSONTokener;

public class ProcessRealName implements ProcessInterface {
    String process;

    public ProcessRealName(String process){
        parseResult(process);
    }
    @Override
    public void startVerify(Context context, Activity activity) {
        Utilss.logStr("实名：startVerify");
        if (process.substring(0,2).equals("p1")){
            Intent intent = new Intent(activity, RealNameActivity.class);
            context.startActivity(intent);
        }
    }

    @Override
    public void startRealNameNextActivity(Context context, Activity activity) {
        // Slice 2 to 4 is the second step: p1p3p6 opens PayActivity, while p1p6 goes straight to
        // InternetCerActivity.
        if (process.substring(2,4).contains("p3")){
            Intent intent = new Intent(activity,PayActivity.class);
            context.startActivity(intent);
        }else if (process.substring(2,4).contains("p6")){
            Intent intent = new Intent(activity,InternetCerActivity.class);
            context.startActivity(intent);
        }
    }

    @Override
    public void startNfcNextActivity(Context context, Activity activity) {

    }

    @Override
    public void startRzmNextActivity(Context context, Activity activity) {

    }


    @Override
    public void startPayNextActivity(Context context, Activity activity) {
        // This needs at least six characters; it is reached after PayActivity, which only a p3
        // second step opens, so p1p3p6 gives p6 here.
        if (process.substring(4,6).contains("p6")){
            Intent intent = new Intent(activity,InternetCerActivity.class);
            context.startActivity(intent);
        }
    }

    @Override
    public void startFaceNextActivity(Context context, Activity activity) {
        Utilss.logStr("实名：startFaceNextActivity");
    }

    @Override
    public void parseResult(String resultJson) {
        JSONTokener jsonTokener = new JSONTokener(resultJson);
        try {
            JSONObject mainObject = (JSONObject) jsonTokener.nextValue();
            mainObject.getString("code");
            JSONObject messageObject = mainObject.getJSONObject("message");
            process = messageObject.getString("process");
            // A missing detail object throws here, after process is already set but before
            // realNameStep is cleared, so the old flags remain.
            JSONObject detailObject = messageObject.getJSONObject("detail");
            Values.realNameStep ="";
            StringBuffer stringBuffer =new StringBuffer();
            if (process.contains("p1")){
                String p1 =detailObject.getString("p1");
                // Flags come from the p1 detail string: for f1f3f4, f3 adds ocr, the absent f2
                // adds two and f4 adds unedit, giving ocrtwounedit.
                if (p1.contains("f3")){
                    stringBuffer.append("ocr");
                }
                 if(!p1.contains("f2")){
                    stringBuffer.append("two");
                }if(p1.contains("f4")){
                    stringBuffer.append("unedit");
                }
            }
            Values.realNameStep = stringBuffer.toString();
            Utilss.logStr("Values.realNameStep:"+ Values.realNameStep);
        }catch (Exception e){
            e.printStackTrace();
        }
    }


}
