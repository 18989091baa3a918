// Stand-in for the Alipay SDK's PayTask, which no registry serves: a billing stand-in that
// answers unpaid (resultStatus 6001) unless a test has set the answer. It touches no UI, as
// pay() runs on a worker thread.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private static final String UNPAID =
            "resultStatus={6001};memo={payment not made: Alipay stand-in};result={}";

    private static volatile String nextResult;

    public PayTask(Activity activity) {
    }

    /**
     * For tests only; nothing in the app calls it. Every later pay() returns {@code result} until
     * it is set again; null restores the unpaid answer.
     */
    public static void setNextResult(String result) {
        nextResult = result;
    }

    /**
     * orderInfo is ignored and no payment screen opens, unlike Alipay's PayTask, which runs a
     * payment first.
     */
    public String pay(String orderInfo) {
        String result = nextResult;
        return result != null ? result : UNPAID;
    }
}
