// Stand-in for the old WeChat SDK's WXAPIFactory, which no registry serves. The IWXAPI it creates
// records the appid given to registerApp and every request sent; no payment result ever comes
// back. The static accessors lastRegisteredAppId(), sentRequests() and reset() exist for tests
// only. The context is never touched (the app creates the API before its activity has one).
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

import java.util.ArrayList;
import java.util.List;

public final class WXAPIFactory {

    private static String lastRegisteredAppId;
    private static final List<BaseReq> sentRequests = new ArrayList<>();

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        // appId is ignored here; only the value passed to registerApp is recorded.
        return new RecordingApi();
    }

    /** For tests: the appid most recently passed to registerApp, or null. */
    public static synchronized String lastRegisteredAppId() {
        return lastRegisteredAppId;
    }

    /**
     * For tests: every request sent, oldest first (a copy of the list; the request objects are
     * the ones the app sent, so a request the app reuses shows its latest fields).
     */
    public static synchronized List<BaseReq> sentRequests() {
        return new ArrayList<>(sentRequests);
    }

    /** For tests: forgets the registered appid and the sent requests. */
    public static synchronized void reset() {
        lastRegisteredAppId = null;
        sentRequests.clear();
    }

    private static final class RecordingApi implements IWXAPI {

        @Override
        public boolean registerApp(String appId) {
            synchronized (WXAPIFactory.class) {
                lastRegisteredAppId = appId;
            }
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            synchronized (WXAPIFactory.class) {
                sentRequests.add(req);
            }
            // Always true, even for a PayReq with empty fields; the real sendReq returns false
            // when the request fails its checks.
            return true;
        }
    }
}
