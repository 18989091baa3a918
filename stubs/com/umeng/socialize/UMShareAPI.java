// Stand-in for the Umeng social SDK's UMShareAPI, which no registry serves: a plain sign-in
// stand-in. No platform app is installed, so authorising fails with an error unless a test has
// set a signed-in account for the platform; then its app counts as installed and authorising
// completes with that account's openid.
// Results are posted to the main looper, as the real SDK answers asynchronously.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

public final class UMShareAPI {

    /** Action code passed to the listener for doOauthVerify (stand-in value). */
    private static final int ACTION_AUTH = 0;
    /** Action code passed to the listener for getPlatformInfo (stand-in value). */
    private static final int ACTION_INFO = 1;

    private static UMShareAPI instance;
    private static final Map<SHARE_MEDIA, String> signedInOpenIds = new EnumMap<>(SHARE_MEDIA.class);

    private UMShareAPI() {
    }

    /** Returns the one instance; the context is not used. */
    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    /**
     * For tests only; nothing in the app calls it. Makes sign-in on {@code platform} succeed with
     * {@code openid}; null clears it, so sign-in fails again.
     */
    public static void setSignedInAccount(SHARE_MEDIA platform, String openid) {
        synchronized (signedInOpenIds) {
            if (openid == null) {
                signedInOpenIds.remove(platform);
            } else {
                signedInOpenIds.put(platform, openid);
            }
        }
    }

    /** A platform's app counts as installed only while a test has signed an account in on it. */
    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        synchronized (signedInOpenIds) {
            return signedInOpenIds.containsKey(platform);
        }
    }

    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        answer(platform, ACTION_AUTH, listener);
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        answer(platform, ACTION_INFO, listener);
    }

    /**
     * Empty here, but the SDK needs this call to hand the platform app's reply to the waiting
     * listener; answer posts its result without it.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private static void answer(SHARE_MEDIA platform, int action, UMAuthListener listener) {
        final String openid;
        synchronized (signedInOpenIds) {
            openid = signedInOpenIds.get(platform);
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (openid == null) {
                listener.onError(platform, action,
                        new IllegalStateException(platform + " app is not installed"));
            } else {
                Map<String, String> data = new HashMap<>();
                // Only openid is returned, for both actions; the SDK's profile data also holds
                // fields such as the user's name and avatar URL.
                data.put("openid", openid);
                listener.onComplete(platform, action, data);
            }
        });
    }
}
