package com.lanraren.android.util.log;

/**
 * Switch for debug logging.
 */
public class DebugLog {

    public static final boolean ENABLED = false;
}
