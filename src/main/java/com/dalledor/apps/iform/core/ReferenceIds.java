/*
 * Holds shared string key constants. Most values equal their constant's name, but
 * ZEBRA_ZPL_FILENAME holds a different string, so matching must use the value, not the name.
 */
package com.dalledor.apps.iform.core;

public class ReferenceIds {

    public final static String AWS_KEY = "AWS_KEY";

    public final static String AWS_SECRET = "AWS_SECRET";

    public final static String ZEBRA_IMAGE_INFO = "ZEBRA_IMAGE_INFO";

    /**
     * The value differs from the constant's name; stored keys use this value.
     */
    public final static String ZEBRA_ZPL_FILENAME = "ZEBRA_FORMAT_FILENAME";

    public final static String PHOTO_LIBRARY_DISABLED = "PHOTO_LIBRARY_DISABLED";

    public final static String CAMERA_DISABLED = "CAMERA_DISABLED";

    public final static String DISABLE_LIST = "DISABLE_LIST";

    public final static String RECORD_DELETE_ON_UPLOAD = "RECORD_DELETE_ON_UPLOAD";

    public final static String RECORD_NO_DELETE_ON_UPLOAD = "RECORD_NO_DELETE_ON_UPLOAD";

    public final static String DISABLE_PICKLIST_CLOSE = "DISABLE_PICKLIST_CLOSE";

    public final static String LOCATION_CHANGE_ENABLED = "LOCATION_CHANGE_ENABLED";

}
