/*
 * Checked exception carrying only a message, for a download source judged invalid.
 */
package com.lorvinex.download.exceptions;

public class SourceInvalidException extends Exception {

    public SourceInvalidException(String message) {
        super(message);
    }

}
