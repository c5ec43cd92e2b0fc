/*
 * Checked exception, carrying only a message, for failures creating a download file.
 */
package com.lorvinex.download.exceptions;

public class CreateDownloadFileException extends Exception {

    public CreateDownloadFileException(String msg) {
        super(msg);
    }

}
