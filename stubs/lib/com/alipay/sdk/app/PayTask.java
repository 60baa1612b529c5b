package com.alipay.sdk.app;

import android.app.Activity;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the Alipay SDK's PayTask. The Alipay app is not present, so every payment answers
 * unpaid (resultStatus "6001", user cancelled) unless a test has called answerPaidForTest(true).
 */
public class PayTask {
    private static volatile boolean answerPaid;
    private static final Set<String> paid = Collections.synchronizedSet(new HashSet<String>());

    public PayTask(Activity activity) {
    }

    /** For tests only: makes later payments answer paid (resultStatus "9000"). */
    public static void answerPaidForTest(boolean paid) {
        answerPaid = paid;
    }

    /** Whether it answered this order paid: what the payment server asks Alipay. */
    public static boolean reportsPaid(String orderInfo) {
        return paid.contains(orderInfo);
    }

    /** Answers with the keys resultStatus, result and memo. */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        // Answers at once, showing nothing; the real SDK blocks while its payment page is open.
        Map<String, String> answer = new HashMap<>();
        if (answerPaid) {
            paid.add(orderInfo);
            answer.put("resultStatus", "9000");
            answer.put("result", "{\"alipay_trade_app_pay_response\":{\"code\":\"10000\",\"msg\":\"Success\"}}");
            answer.put("memo", "");
        } else {
            answer.put("resultStatus", "6001");
            answer.put("result", "");
            answer.put("memo", "Alipay is not available here; the payment was not made (cancelled).");
        }
        return answer;
    }
}
