package com.ralvitra.liveness.sample.httpUtilsSS;

import android.content.Context;

import com.ralvitra.liveness.sample.process.ProcessValues;
import com.velratix.httputil.HttpRequestUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * OCR of an ID card picture ("1" front, "2" back) and the liveness comparison's reply, over the
 * app's server (front_checkAuth.action, which takes the picture as file and the side as type).
 */
public class HttpRequest {

    /**
     * Returns the server's reply text, or null when building the JSON fails. loginname is read
     * from ProcessValues at call time.
     */
    public static String getOcrResultProcess(Context context, String baseUrl, String picture, String side,
                                             String appType, String subType, String extra) {
        try {
            JSONObject json = new JSONObject();
            json.put("loginname", ProcessValues.loginName);
            json.put("apptype", appType);
            json.put("subtype", subType);
            json.put("file", picture);
            json.put("type", side);
            return HttpRequestUtil.postJsonWithCer(context, baseUrl + "/front_checkAuth.action", json.toString(), "UTF-8");
        } catch (JSONException e) {
            return null;
        }
    }

    public static String getOcrResultInfo(Context context, String url, String picture, String side) {
        // The app type and subtype come from ProcessValues as they stand at call time.
        return getOcrResultProcess(context, url, picture, side, ProcessValues.appType, ProcessValues.subType, "");
    }

    /** The front's fields from the reply's result object. */
    public static OcrResult parseOcrResultFront(String reply) {
        OcrResult ocr = new OcrResult();
        // result never returns null, so a missing or unparsable reply yields an OcrResult whose
        // fields are all empty strings, because optString gives "" for an absent key.
        JSONObject result = result(reply);
        ocr.name = result.optString("name");
        ocr.gender = result.optString("gender");
        ocr.nation = result.optString("nation");
        ocr.birthday = result.optString("birthday");
        ocr.address = result.optString("address");
        ocr.id2Num = result.optString("idnum");
        return ocr;
    }

    /** The back's fields from the reply's result object. */
    public static OcrResult parseOcrResultBack(String reply) {
        OcrResult ocr = new OcrResult();
        JSONObject result = result(reply);
        ocr.agency = result.optString("agency");
        ocr.validDateBegin = result.optString("validDateBegin");
        ocr.validDateEnd = result.optString("validDateEnd");
        return ocr;
    }

    /** [the reply's rtn, its score when rtn is "0", else its message]. */
    public static String[] parseLiveResult(String reply) {
        try {
            JSONObject json = new JSONObject(reply);
            String rtn = json.optString("rtn");
            // Any rtn other than "0", including a missing one read as "", takes the message field.
            return new String[]{rtn, "0".equals(rtn) ? json.optString("result") : json.optString("message")};
        } catch (JSONException e) {
            // A reply that is not JSON reports rtn "-1" with the parse error's message.
            return new String[]{"-1", e.getMessage()};
        }
    }

    private static JSONObject result(String reply) {
        try {
            // optJSONObject gives null when result is absent or not an object. An empty object
            // stands in so callers need no null checks, and any parse failure gives the same.
            JSONObject result = new JSONObject(reply).optJSONObject("result");
            return result != null ? result : new JSONObject();
        } catch (JSONException | NullPointerException e) {
            return new JSONObject();
        }
    }
}
