package com.belvilio.lib.log;

public class LogConfig {
    /** Debug logging on or off. */
    public static final boolean DEBUG = false;
}
