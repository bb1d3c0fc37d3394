// Stand-in for the Manatee Works barcode scanner SDK (com.manateeworks.BarcodeScanner), a vendor SDK no registry serves.
// Licence registration always refuses, and scanning never decodes anything.
package com.manateeworks;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;

public class BarcodeScanner {

    public static final int MWB_RTREG_OK = 0;
    public static final int MWB_RTREG_INVALID_KEY = -1;

    private static int resultType;

    private BarcodeScanner() {
    }

    /** No key is valid here: the answer is always MWB_RTREG_INVALID_KEY. */
    public static int MWBregisterSDK(String key, Context context) {
        return MWB_RTREG_INVALID_KEY;
    }

    public static int MWBsetScanningRect(int codeMask, Rect rect) {
        return 0;
    }

    public static int MWBsetActiveCodes(int codeMask) {
        return 0;
    }

    public static int MWBsetDirection(int direction) {
        return 0;
    }

    public static int MWBsetLevel(int level) {
        return 0;
    }

    public static int MWBsetResultType(int type) {
        resultType = type;
        return 0;
    }

    public static int MWBgetResultType() {
        return resultType;
    }

    public static int MWBsetMinLength(int codeMask, int minLength) {
        return 0;
    }

    public static int MWBsetFlags(int codeMask, int flags) {
        return 0;
    }

    /** Unregistered scanner: nothing is ever decoded. */
    public static byte[] MWBscanGrayscaleImage(byte[] gray, int width, int height) {
        return null;
    }

    public static class MWLocation {
        public PointF[] points;
    }

    public static class MWResult {
        public byte[] bytes;
        public int type;
        public MWLocation locationPoints;
        public int imageWidth;
        public int imageHeight;
    }

    /** Results unpacked from a raw scan answer; the stand-in never produces one, so it is always empty. */
    public static class MWResults {
        public int count;
        private final MWResult[] results;

        public MWResults(byte[] rawResult) {
            results = new MWResult[0];
            count = 0;
        }

        public MWResult getResult(int index) {
            return index >= 0 && index < count ? results[index] : null;
        }
    }
}
