/*
 * Checked exception carrying only an integer code, read with getCode; it has no message.
 */
package com.cynefen.common.errors;

public class ErrorCodeException extends Exception {
    private int code;

    public ErrorCodeException(int code) {
        super();
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
