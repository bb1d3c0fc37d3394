// Stand-in for the Manatee Works SDK's camera helper (com.manateeworks.CameraManager): no camera here. The driver
// "opens", and each preview-frame request delivers one blank grey frame to the handler; auto-focus never completes.
package com.manateeworks;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;

import java.io.IOException;

public final class CameraManager {

    public static boolean USE_FRONT_CAMERA = false;

    private static CameraManager instance;
    private static int desiredWidth = 800;
    private static int desiredHeight = 480;

    private boolean open;
    private boolean previewing;

    private CameraManager() {
    }

    public static void init(Context context) {
        if (instance == null) {
            instance = new CameraManager();
        }
    }

    public static CameraManager get() {
        return instance;
    }

    public static void setDesiredPreviewSize(int width, int height) {
        desiredWidth = width;
        desiredHeight = height;
    }

    public void openDriver(SurfaceHolder holder, boolean portrait) throws IOException {
        open = true;
    }

    public void closeDriver() {
        previewing = false;
        open = false;
    }

    public void startPreview() {
        previewing = open;
    }

    public void stopPreview() {
        previewing = false;
    }

    public void updateCameraOrientation(int rotation) {
    }

    public int getMaxZoom() {
        return 100;
    }

    public void setZoom(int zoom) {
    }

    public Point getCurrentResolution() {
        return open ? new Point(desiredWidth, desiredHeight) : null;
    }

    public boolean isTorchAvailable() {
        return false;
    }

    public void setTorch(boolean on) {
    }

    public void requestPreviewFrame(Handler handler, int message) {
        if (previewing && handler != null) {
            byte[] frame = new byte[desiredWidth * desiredHeight];
            java.util.Arrays.fill(frame, (byte) 0x80);
            Message.obtain(handler, message, desiredWidth, desiredHeight, frame).sendToTarget();
        }
    }

    public void requestAutoFocus(Handler handler, int message) {
    }
}
