/*
 * Applies digital zoom to a running Camera2 preview. setZoom turns a zoom factor into a centred
 * crop of the sensor's active array and writes it into the preview request builder. It then
 * re-issues the repeating request on the session so the preview picks up the crop.
 */
package com.dalledor.apps.iform.core.multiPhoto;

import android.graphics.Rect;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;

import timber.log.Timber;

/**
 * Camera2 preview session of the older camera screen: zoom crops the sensor's active area.
 */
public class Camera2Controller {
    private final CameraCharacteristics characteristics;
    private final CaptureRequest.Builder previewRequestBuilder;
    private final CameraCaptureSession captureSession;

    public Camera2Controller(CameraCharacteristics characteristics, CaptureRequest.Builder previewRequestBuilder,
                             CameraCaptureSession captureSession) {
        this.characteristics = characteristics;
        this.previewRequestBuilder = previewRequestBuilder;
        this.captureSession = captureSession;
    }

    private double getMaxZoom() {
        Float max = characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
        // A device that reports no maximum gets 1, which allows no zoom.
        return max != null ? max : 1;
    }

    /** @param zoom 1 shows the whole sensor, 2 its central half, up to getMaxZoom() */
    public void setZoom(double zoom) {
        Rect active = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        if (active == null)
            return;
        // Clamped to the range 1 to max. With a max of 4, a request of 6 becomes 4 and 0.5 becomes
        // 1.
        double z = Math.max(1, Math.min(zoom, getMaxZoom()));
        int w = (int) (active.width() / z), h = (int) (active.height() / z);
        // Example: an active area of 4000x3000 at 0,0 with z of 2 gives a 2000x1500 crop starting
        // at (1000, 750).
        int left = active.left + (active.width() - w) / 2, top = active.top + (active.height() - h) / 2;
        previewRequestBuilder.set(CaptureRequest.SCALER_CROP_REGION, new Rect(left, top, left + w, top + h));
        try {
            captureSession.setRepeatingRequest(previewRequestBuilder.build(), null, null);
        } catch (CameraAccessException | IllegalStateException e) {
            // Both exceptions are only logged, so setZoom does not throw them.
            Timber.e(e);
        }
    }
}
