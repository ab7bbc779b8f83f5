package com.cyrero.allplay.musicbox;

/**
 * A class with debug flag
 */
@SuppressWarnings("UnusedDeclaration")
public final class BuildConfig {
    public final static boolean DEBUG = false;
}
