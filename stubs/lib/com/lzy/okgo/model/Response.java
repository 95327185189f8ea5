// Stand-in for OkGo's result (com.lzy.okgo.model.Response), which no registry serves.
package com.lzy.okgo.model;

/**
 * Holds only body and exception; OkGo's also carries the status code and raw response.
 */
public final class Response<T> {
    private final T body;
    private final Throwable exception;

    public Response(T body, Throwable exception) {
        this.body = body;
        this.exception = exception;
    }

    public T body() {
        return body;
    }

    /** What failed: the transport, the HTTP status or convertResponse; null on success. */
    public Throwable getException() {
        return exception;
    }
}
