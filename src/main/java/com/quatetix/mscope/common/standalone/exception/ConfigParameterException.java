/*
 * A checked exception tagged with one error type. Its message is the type's constant name, such as
 * NO_REFERENCE.
 */
package com.quatetix.mscope.common.standalone.exception;

public class ConfigParameterException extends Exception {
    public enum ErrorType { NO_REFERENCE, NO_LICENSE_LEFT, UNAUTHORIZED_ACCESS, UNABLE_TO_READ_CONFIG, UNKOWNN_ERROR }

    private final ErrorType errorType;

    public ConfigParameterException(ErrorType errorType) {
        super(errorType.name());
        this.errorType = errorType;
    }

    public ErrorType getErrorType() {
        return errorType;
    }
}
