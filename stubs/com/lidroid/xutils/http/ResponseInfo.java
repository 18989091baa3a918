// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves.
// Here: the successful response handed to RequestCallBack.onSuccess; result is the body text.
package com.lidroid.xutils.http;

/**
 * Holds only the result here; xUtils' ResponseInfo also carries the status code and headers.
 */
public class ResponseInfo<T> {

    public T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
