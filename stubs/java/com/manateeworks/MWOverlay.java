// Stand-in for the Manatee Works SDK's scanning overlay (com.manateeworks.MWOverlay): draws nothing.
package com.manateeworks;

import android.content.Context;
import android.graphics.PointF;
import android.view.SurfaceView;

public final class MWOverlay {

    private MWOverlay() {
    }

    public static void addOverlay(Context context, SurfaceView view) {
    }

    public static void removeOverlay() {
    }

    public static void showLocation(PointF[] points, int width, int height) {
    }
}
