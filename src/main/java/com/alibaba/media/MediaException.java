/*
 * Unchecked exception for media SDK failures that can also carry a numeric status, an error code
 * and its message; a new instance reports status 0 and null codes until setCode is called.
 */
package com.alibaba.media;

public class MediaException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    private int status;
    private String code;
    private String codeMessage;

    public MediaException() {
    }

    public MediaException(String message, Throwable cause) {
        super(message, cause);
    }

    public MediaException(String message) {
        super(message);
    }

    public MediaException(Throwable cause) {
        super(cause);
    }

    /**
     * Sets all three fields at once and returns this, so it can be chained directly onto a
     * constructor in a throw statement.
     */
    public MediaException setCode(int status, String code, String codeMessage) {
        this.status = status;
        this.code = code;
        this.codeMessage = codeMessage;
        return this;
    }

    public int getStatus() {
        return status;
    }

    public String getCode() {
        return code;
    }

    public String getCodeMessage() {
        return codeMessage;
    }
}
