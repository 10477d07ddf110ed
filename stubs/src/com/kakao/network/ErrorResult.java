/*
 * Stand-in for the Kakao link SDK's error result, which the registry does not serve: the code,
 * message and exception of a failed request, handed to ResponseCallback.onFailure.
 */
package com.kakao.network;

public class ErrorResult {
    private final int errorCode;
    private final String errorMessage;
    private final Exception exception;

    public ErrorResult(int errorCode, String errorMessage, Exception exception) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.exception = exception;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public Exception getException() {
        return exception;
    }
}
