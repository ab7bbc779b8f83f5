package com.qualcomm.qce.allplay.controllersdk;

/**
 * Lists all error codes returned as a reason for ALLPlayMediaPlayer failure to
 * play a Session.
 */
public enum Error {

    /** <code>0</code> No error */
    NONE(0),

    /** <code>1</code> Unknown error; unexpected condition */
    UNKNOWN(1),

    /** <code>2</code> Invalid parameters or sequence of calls */
    REQUEST(2),

    /** <code>3</code> Network error */
    NETWORK(3),

    /** <code>4</code> Media is in an unsupported format */
    FORMAT(4),

    /** <code>5</code> Problem receiving media stream */
    STREAM(5),

    /** <code>6</code> User authentication required */
    AUTHENTICATION(6),

    /** <code>7</code> The Playlist has been disallowed by the RulesEngine */
    MEDIA_RULES_ENGINE(7),

    /** <code>8</code> The player you are trying to play to is no longer available */
    INVALID_PLAYER(8),

    /** <code>9</code> Player does not allow commands to be interrupted */
    UNINTERRUPTIBLE(9),

    /** <code>10</code> The action is invalid because some player volumes are disabled */
    VOLUME_DISABLED(10),

    /** <code>11</code> The user cancelled the authentication request */
    AUTHENTICATION_CANCELLED(11),

    /** <code>12</code> Playback command not supported by current Playlist */
    NOT_SUPPORTED(12),

    /** <code>13</code> The Playlist has too many items */
    PLAYLIST_TOO_LARGE(13);

    /**
     * Each constant's code is held in errorValue, from NONE = 0 up to PLAYLIST_TOO_LARGE = 13. The
     * constants are declared in code order, so ordinal() currently equals errorValue, but only the
     * constructor argument fixes the code.
     */
    public final int errorValue;

    private Error(int errorValue){
        this.errorValue = errorValue;
    }
}
