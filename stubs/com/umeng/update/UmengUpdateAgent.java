// Stand-in for the Umeng update SDK's UmengUpdateAgent, which no registry serves: a plain update
// service that knows of no newer version. forceUpdate reports status 1 (no update) with a null
// response, posted to the main looper; the listener is read when the answer is delivered, since
// the app sets it just after calling forceUpdate.
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class UmengUpdateAgent {

    /** Status reported for "no newer version". */
    private static final int STATUS_NO_UPDATE = 1;

    private static volatile UmengUpdateListener listener;

    private UmengUpdateAgent() {
    }

    /** Accepted and ignored. */
    public static void setUpdateCheckConfig(boolean check) {
    }

    /** Accepted and ignored: the stand-in needs no network. */
    public static void setUpdateOnlyWifi(boolean onlyWifi) {
    }

    public static void setUpdateListener(UmengUpdateListener updateListener) {
        listener = updateListener;
    }

    /** Answers "no update" later on the main thread; the context is not used. */
    public static void forceUpdate(Context context) {
        new Handler(Looper.getMainLooper()).post(() -> {
            UmengUpdateListener current = listener;
            if (current != null) {
                current.onUpdateReturned(STATUS_NO_UPDATE, null);
            }
        });
    }

    /** Does nothing: no update is ever reported. */
    public static void showUpdateDialog(Context context, UpdateResponse updateInfo) {
    }
}
