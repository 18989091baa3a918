// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves.
// Here: the error handed to RequestCallBack.onFailure, carrying the HTTP status (0 when the
// request failed with an IOException, which is then the cause).
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int exceptionCode;

    public HttpException(int exceptionCode, String message) {
        super(message);
        this.exceptionCode = exceptionCode;
    }

    public HttpException(Throwable cause) {
        super(cause.getMessage() != null ? cause.getMessage() : cause.toString(), cause);
        this.exceptionCode = 0;
    }

    /** The HTTP status code, or 0 when no response was received. */
    public int getExceptionCode() {
        return exceptionCode;
    }
}
