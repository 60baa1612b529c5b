package com.ralvitra.liveness.sample.pay;

import java.util.Map;

/**
 * Alipay's answer to payV2: its result status ("9000" paid) and result text.
 */
public class PayResult {
    private final String resultStatus;
    private final String result;

    public PayResult(Map<String, String> answer) {
        // A null map or a missing key leaves the field null, so check for null before comparing
        // with "9000".
        resultStatus = answer == null ? null : answer.get("resultStatus");
        result = answer == null ? null : answer.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
