package com.qualcomm.qce.allplay.controllersdk;

/**
 * Status of an update.
 */
public enum UpdateStatus {
    /**
     * Reordering these constants changes their ordinal values.
     */
    SUCCESSFUL,
    NOT_NEEDED,
    FAILED,
    UPDATING
}
