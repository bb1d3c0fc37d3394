package com.dalledor.apps.iform.core.multiPhoto.common;

import android.app.ActionBar;
import android.app.Activity;
import android.view.View;

/**
 * Shared utilities for multiPhotoCamera
 */
public final class Utils {

    /**
     * Max preview width that is guaranteed by Camera2 API
     */
    public static final int MAX_PREVIEW_WIDTH = 1920;

    /**
     * Max preview height that is guaranteed by Camera2 API
     */
    public static final int MAX_PREVIEW_HEIGHT = 1080;

    /**
     * Puts the activity into immersive fullscreen mode and hides the action bar
     * @param activity the activity to switch to fullscreen
     */
    public static void setSystemUiOptionsForFullscreen(Activity activity) {
        // LAYOUT_FULLSCREEN with LAYOUT_STABLE lays content behind the system bars without
        // resizing when they reappear. IMMERSIVE_STICKY shows them briefly on swipe, then hides
        // them again.
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);

        ActionBar actionBar = activity.getActionBar();
        // Null when the theme has no action bar.
        if (actionBar != null) {
            actionBar.hide();
        }
    }
}
