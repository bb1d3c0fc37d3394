/*
 * Defines integer codes for field and element types, a list that groups the media type codes, and
 * status codes for a page's structure. There are only constants and no methods, so any code that
 * compares a stored type or status value relies on these numbers staying fixed.
 */
package com.dalledor.apps.iform.core.data;

import java.util.Arrays;
import java.util.List;

/**
 * The type codes are not declared in numeric order and leave gaps (40, 42, 43 and 51 are unused
 * between 1 and 53). Check a new code against every existing value before adding it.
 */
public class ZCTypes {
    public final static int ZC_TYPE_STINGRAY = 48;
    public final static int ZC_TYPE_FILE_UPLOAD = 49;
    public final static int ZC_TYPE_LOOKUP = 50;
    public final static int ZC_TYPE_MULTIPHOTO = 52;
    public final static int ZC_TYPE_3RD_PARTY = 45;
    public final static int ZC_TYPE_COUNTER = 46;
    public final static int ZC_TYPE_TIMER = 47;
    public final static int ZC_TYPE_VISIBLE_TAG = 29;
    public final static int ZC_TYPE_THERM_PROBE = 41;
    public final static int ZC_TYPE_SOCKET_SCANNER = 38;
    public final static int ZC_TYPE_LINEA_PRO = 39;
    public final static int ZC_TYPE_LOCATION = 37;
    public final static int ZC_TYPE_IMAGE_SELECT = 36;

    public final static int ZC_TYPE_IMAGE_LABEL = 35;
    public final static int ZC_TYPE_IDBLUE_SIM = 34;
    public final static int ZC_TYPE_READONLY_VALUE = 33;
    public final static int ZC_TYPE_ATTACHMENT = 32;
    public final static int ZC_TYPE_HTTP_REQ = 53;
    public final static int ZC_TYPE_RFID = 31;
    public final static int ZC_TYPE_LINEA_PRO_MS = 30;
    public final static int ZC_TYPE_BARCODE = 26;
    public final static int ZC_TYPE_PAYLEAP = 27;
    public final static int ZC_TYPE_DRAWING = 28;

    public final static int ZC_TYPE_UNIQUE_ID = 25;
    public final static int ZC_TYPE_ASSIGN_TO = 24;

    /**
     * ZC_TYPE_COUNT sits far outside the 1 to 53 range that the other type codes use, so it cannot
     * collide with them.
     */
    public final static int ZC_TYPE_COUNT = 1000;
    public static final int ZC_TYPE_MAP = 44;

    public static final int ZC_TYPE_TEXT = 1;
    public static final int ZC_TYPE_NUMBER = 2;
    public static final int ZC_TYPE_DATE = 3;
    public static final int ZC_TYPE_TIME = 4;
    public static final int ZC_TYPE_TIMESTAMP = 5;
    public static final int ZC_TYPE_TOGGLE = 6;
    public static final int ZC_TYPE_SELECT = 7;
    public static final int ZC_TYPE_PICK_LIST = 8;
    public static final int ZC_TYPE_MULTI_SELECT = 9;
    public static final int ZC_TYPE_RANGE = 10;
    public static final int ZC_TYPE_IMAGE = 11;
    public static final int ZC_TYPE_SIGNATURE = 12;
    public static final int ZC_TYPE_SOUND = 13;
    public static final int ZC_TYPE_LATLON = 14;
    public static final int ZC_TYPE_QRCODE = 15;
    public static final int ZC_TYPE_LABEL = 16;
    public static final int ZC_TYPE_DIVIDER = 17;
    public static final int ZC_TYPE_PAGE = 18;
    public static final int ZC_TYPE_TEXTAREA = 19;
    public static final int ZC_TYPE_PHONE = 20;
    public static final int ZC_TYPE_SSN = 21;
    public static final int ZC_TYPE_EMAIL = 22;
    public static final int ZC_TYPE_ZIP = 23;

    /**
     * The literals equal ZC_TYPE_IMAGE (11), ZC_TYPE_DRAWING (28), ZC_TYPE_SIGNATURE (12),
     * ZC_TYPE_SOUND (13) and ZC_TYPE_MULTIPHOTO (52). Changing one of those constants does not
     * update this list. Arrays.asList gives a fixed-size list, so add or remove throws
     * UnsupportedOperationException, while set still succeeds because final fixes only the
     * reference.
     */
    public static final List<Integer> mediaTypes = Arrays.asList(11, 28, 12, 13, 52);


    /**
     * Structure status values of a page.
     */
    public static final int ZCPageUnknownStructureStatus = 0;
    /**
     * Both failure statuses are negative, complete is positive and unknown is zero, so a sign test
     * alone separates them. For example, status < 0 is true for exactly -1 and -2.
     */
    public static final int ZCPageMissingDependenciesStructureStatus = -1;
    public static final int ZCPageIncompleteStructureStatus = -2;

    public static final int ZCPageCompleteStructureStatus = 1;
}
