/*
 * Sends error messages to the Android log under the given tag and drops debug messages.
 */
package uk.co.galnorio.thermalib;

import android.util.Log;

class LogWrapper {
    public void logError(String tag, String msg) {
        Log.e(tag, msg);
    }

    public void logDebug(String tag, String msg) {
        // debug output is disabled
    }
}
