/*
 * Stand-in for NoHttp (com.yolanda.nohttp): the parsed answer to a request.
 */
package com.yolanda.nohttp;

public class Response<T> {

    private final int responseCode;
    private final T result;

    public Response(int responseCode, T result) {
        this.responseCode = responseCode;
        this.result = result;
    }

    public int responseCode() {
        return responseCode;
    }

    public T get() {
        return result;
    }
}
