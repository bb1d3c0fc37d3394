/*
 * Shared keys, tags, file names and file extensions. Values built from PACKAGE_NAME are computed
 * once, when this class first loads.
 */
package com.dalledor.apps.iform.core;

public class Constants {
    /**
     * Evaluated during class initialization, so the class must not load before
     * EMApplication.attachBaseContext sets the instance, or getInstance() returns null and
     * initialization fails.
     */
    public final static String PACKAGE_NAME = EMApplication.getInstance().getApplicationContext().getPackageName();
    /**
     * Put in front of the bare host in AccessTokenHelper to form the Retrofit base URL.
     */
    public final static String PROTOCOL = "https://";
    /**
     * For a package named com.example.app, this gives com.example.app.fileprovider.
     */
    public final static String PROVIDER_AUTHORITY = PACKAGE_NAME + ".fileprovider";
    public final static String MAPBOX_ACCESS_TOKEN = "YOUR_MAPBOX_ACCESS_TOKEN";

    public final static String SERVER_RECORD_ID = "server_record_id";

    public static final String KEY_NUMBER_INVALID_ATTEMPTS = "invalid_attempts";
    /**
     * AccessTokenHelper stores the token JSON, including its receive time, under this key.
     */
    public static final String KEY_ACCESS_TOKEN = "access_token";
    public static final String KEY_BLUETHERM_DEVICE_IDENTIFIER = "bluetherm_device_id";
    public static final String KEY_ZEBRA_MAC_ADDRESS = "zebra_dynamic_print_mac_address";
    public static final String KEY_GOOGLE_MAP_STYLE = "google_map_style";
    public static final String KEY_MAPBOX_MAP_STYLE = "mapbox_map_style";
    /**
     * Holds a time in milliseconds, going by the name.
     */
    public static final String KEY_USER_LOGIN_TIME_MILLIS = "user_login_time";

    /**
     * Unlike most of the file names below, this one has no package prefix.
     */
    public static final String PREFERENCE_FILE_CURRENT_USER = "preference_file_current_user";
    /**
     * Matches the file name that androidx PreferenceManager uses for default shared preferences,
     * so both refer to the same store.
     */
    public final static String PREFERENCE_FILE_DEFAULT = PACKAGE_NAME + "_preferences";
    public final static String PREFERENCE_FILE_TIMERS = PACKAGE_NAME + ".preference_file_timers";
    public final static String PREFERENCE_FILE_NEXT_SEQUENCE = PACKAGE_NAME + ".preference_next_sequence";
    public final static String PREFERENCE_FILE_SAVED_PAGED_ATTRIBUTES = PACKAGE_NAME + ".preference_saved_page_attributes";
    public final static String PREFERENCE_FILE_DEFAULT_PRINTERS = PACKAGE_NAME + ".preference_default_printers";
    public final static String PREFERENCE_FILE_LAST_SYNC_TIME = PACKAGE_NAME + ".preference_last_sync_time";

    public final static String PREFERENCE_MNC_STORED_DATA = "preference_mnc_stored_data";

    /**
     * Tags for finding dialog fragments in the fragment manager. Each must stay unique so that
     * lookups don't match the wrong dialog.
     */
    public static final String TAG_DELETE_RECORD_DIALOG_FRAGMENT = "delete_record_dialog_fragment";
    public static final String TAG_FEEDBACK_DIALOG_FRAGMENT = "feedback_dialog_fragment";
    public static final String TAG_ALERT_FRAGMENT = "alert_dialog_fragment";
    public static final String TAG_EXTRA_LARGE_IMAGE_SIZE_ALERT = "extra_large_image_size_alert";
    public static final String TAG_PLEASE_WAIT_DIALOG_FRAGMENT = "please_wait_dialog_fragment";
    public static final String TAG_LOADING_FORM_DIALOG = "loading_form_dialog";
    public static final String TAG_ZEBRA_PRINT_DIALOG_FRAGMENT = "zebra_print_dialog_fragment";
    public static final String TAG_SYNC_DIALOG_FRAGMENT = "sync_dialog_fragment";
    public static final String TAG_OLD_PASSWORD_FRAGMENT = "old_password_dialog_fragment";
    public static final String TAG_UPLOAD_DATABASE_DIALOG_FRAGMENT = "upload_db_dialog_fragment";

    // Element Constants
    public static final int ELEMENT_LABEL_IC_DIM = 35;

    // Element Type Constants
    public static final String SELECT_ELEMENT = "select";

    /**
     * Lowercase file extensions without the dot. Input should be lowercased before it is compared
     * with these.
     */
    public static final String PDF = "pdf";
    public static final String HTML = "html";
    public static final String PNG = "png";
    public static final String JPG = "jpg";
    public static final String JPEG = "jpeg";
    public static final String MP4 = "mp4";
    public static final String MOV = "mov";
}
