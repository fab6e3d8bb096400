package com.lanraren.android.common.util;

/**
 * Logging configuration of the build.
 */
public class LogConfig {

    public static final boolean RELEASE = true;
}
