/*
 * Checked exception for content-provider failures that can carry an integer error code along with
 * the usual message and cause; the constants below are the codes it defines.
 */
package com.cyrero.allplay.musicbox.exception;

public class ContentProviderException extends Exception{
	private static final long serialVersionUID = 8474473693806119113L;

	// general exception
    public static final int ERROR_UNKNOWN = 0;

    // SDCard unavailable
    public static final int ERROR_SD_CARD_UNAVAILABLE = 1;


    /**
     * Stays -1 when a constructor without a code is used, so getCode returning -1 means no code
     * was given, which is distinct from ERROR_UNKNOWN.
     */
    private int code = -1;

    public ContentProviderException(int code, String detailMessage) {
        super(detailMessage);
        this.code = code;
    }

    public ContentProviderException(int code, String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
        this.code = code;
    }

    public ContentProviderException(int code, Throwable throwable) {
        super(throwable);
        this.code = code;
    }

    public ContentProviderException(String detailMessage) {
        super(detailMessage);
    }

    public ContentProviderException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public ContentProviderException(Throwable throwable) {
        super(throwable);
    }

    public int getCode() {
        return code;
    }
}
