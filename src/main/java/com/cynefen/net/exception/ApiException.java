package com.cynefen.net.exception;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

import retrofit2.HttpException;

/**
 * An API call's failure: the HTTP status (0 when no answer came), an error code and the message,
 * taken from the server's {"error": "...", "code": n} body where there is one.
 */
public class ApiException extends Exception {
    /** No answer from the server: the network failed. */
    public static final int ERROR_NETWORK = 1000;
    /** Any other failure. */
    public static final int ERROR_UNKNOWN = 10000;

    public static final int TYPE_NETWORK = 1;
    public static final int TYPE_HTTP = 2;
    public static final int TYPE_OTHER = 3;

    private int httpCode;
    private final int errorCode;
    private final int errorType;

    public ApiException(Throwable cause, int errorCode) {
        super(cause == null ? null : cause.getMessage(), cause);
        this.errorCode = errorCode;
        this.errorType = cause instanceof IOException ? TYPE_NETWORK : TYPE_OTHER;
    }

    public ApiException(int httpCode, int errorCode, String message) {
        super(message);
        this.httpCode = httpCode;
        this.errorCode = errorCode;
        this.errorType = TYPE_HTTP;
    }

    public static ApiException from(Throwable throwable) {
        if (throwable instanceof ApiException) {
            return (ApiException) throwable;
        }
        if (throwable instanceof HttpException) {
            return fromHttp((HttpException) throwable);
        }
        if (throwable instanceof IOException) {
            return new ApiException(throwable, ERROR_NETWORK);
        }
        return new ApiException(throwable, ERROR_UNKNOWN);
    }

    /** The body's "error" is the message and its "code" the error code; else the status serves. */
    private static ApiException fromHttp(HttpException http) {
        String message = http.message();
        int code = http.code();
        try {
            JsonObject json = new JsonParser().parse(http.response().errorBody().string()).getAsJsonObject();
            if (json.has("error")) {
                message = json.get("error").getAsString();
            }
            if (json.has("code")) {
                code = json.get("code").getAsInt();
            }
        } catch (Exception ignored) {
            // Not a JSON error body: the status line serves.
        }
        return new ApiException(http.code(), code, message);
    }

    public int getHttpCode() {
        return httpCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getCode() {
        return errorCode;
    }

    public int getErrorType() {
        return errorType;
    }
}
