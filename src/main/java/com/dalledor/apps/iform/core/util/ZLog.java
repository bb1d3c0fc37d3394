/*
 * Static logging wrapper whose flags are shared by the whole process. Only e writes anything, and
 * only after setDeveloper(true), so error messages stay silent until that call.
 */
package com.dalledor.apps.iform.core.util;

import android.util.Log;

public class ZLog {
    private static boolean LOG_VERBOSE = false;
    private static boolean LOG_DEBUG = true;
    private static boolean LOG_INFO = true;
    private static boolean LOG_WARN = true;
    private static boolean LOG_ERROR = true;
    private static boolean developer = false;


    public static boolean getDeveloper() {
        return developer;
    }

    public static void setDeveloper(boolean devFlag) {
        developer = devFlag;
    }

    // Verbose, debug, info and warning output is switched off.
    public static void v(String tag, String message) {
    }

    public static void d(String tag, String message) {
    }

    public static void i(String tag, String message) {
    }

    public static void w(String tag, String message) {
    }

    /**
     * Needs both LOG_ERROR and the developer flag; if either is false the message is dropped.
     */
    public static void e(String tag, String message) {
        if (LOG_ERROR && developer) {
            Log.e(tag, message);
        }
    }
}
