/*
 * Generic envelope for a server reply, where T is the payload type; status is text, so compare it
 * with equals.
 */
package com.lorvirel.wu.chongyin.net;

/**
 * 服务器返回结果：status为"0"表示成功，失败时msg为提示信息，data为业务数据
 */
public class BaseResult<T> {
    private String status;
    private String msg;
    private T data;

    public String getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
