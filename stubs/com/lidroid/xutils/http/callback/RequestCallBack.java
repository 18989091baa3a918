// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves.
// Here: the callbacks of HttpUtils.send, all called on the main thread.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * Has no onCancelled, unlike xUtils' RequestCallBack.
 */
public abstract class RequestCallBack<T> {

    /** Called before the request is sent. */
    public void onStart() {
    }

    /** Called while a multipart body is uploaded, with byte counts of the whole body. */
    public void onLoading(long total, long current, boolean isUploading) {
    }

    /** Called for an HTTP 2xx response. */
    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    /** Called for any other status, or when the request could not be completed. */
    public abstract void onFailure(HttpException error, String msg);
}
