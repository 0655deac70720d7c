/*
 * Checked exception holding a server error code and detail text; getMessage returns the detail
 * instead of the superclass message.
 */
package com.cynefen.common.errors;

public class ServerException extends Exception {

    public int errorCode;
    public String detail;

    public ServerException(int errorCode, String detail) {
        this.errorCode = errorCode;
        this.detail = detail;
    }

    @Override
    public String getMessage() {
        return this.detail;
    }
}
