/*
 * Turns a pinch gesture into a camera zoom level and reflects it on two zoom buttons. At gesture
 * start the finger span is recorded, each scale event derives a clamped level, sends it to the
 * controller and restyles the buttons, and gesture end commits it. The committed level is kept
 * apart from the in-gesture level, so each pinch starts from the last committed zoom, which can
 * also be saved to and restored from a Bundle.
 */
package com.dalledor.apps.iform.core.multiPhoto;

import android.os.Bundle;
import android.view.ScaleGestureDetector;
import android.widget.TextView;

import com.dalledor.apps.iform.core.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

import timber.log.Timber;

/**
 * Pinch-to-zoom listener for the multiPhotoCamera that updates the camera zoom
 * and the 1x / 2x zoom buttons.
 */
public final class ZoomScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    private TextView btn1x;
    private TextView btn2x;
    private String stateKey;
    private float startingSpan;
    private double zoomLevel;
    private double intermediateZoomLevel;
    private double maxZoom;
    private Camera2Controller controller;

    /** Starts at 1x; the zoom is saved under stateKey and clamped to [1, maxZoom]. */
    public ZoomScaleGestureListener(Camera2Controller controller, TextView btn1x, TextView btn2x, double maxZoom, String stateKey) {
        this.controller = controller;
        this.btn1x = btn1x;
        this.btn2x = btn2x;
        this.maxZoom = maxZoom;
        this.stateKey = stateKey;
        reset();
    }

    private void updateBtn(double zoom) {
        Timber.e("updateBtn: " + zoom);
        // An exact 1 happens when the clamp in onScale hits its lower bound; 1x is then
        // highlighted and the other button shows its default "2x".
        if (zoom == 1) {
            btn1x.setBackgroundResource(R.drawable.btn_grey);
            btn2x.setBackgroundResource(0);
            btn2x.setText(formatZoomLabel(2));
        } else {
            btn1x.setBackgroundResource(0);
            btn2x.setBackgroundResource(R.drawable.btn_grey);
            btn2x.setText(formatZoomLabel(zoom));
        }
    }

    /**
     * Formats the zoom text label
     * @param zoom the zoom level
     * @return the label, e.g. "1.5x"
     */
    public String formatZoomLabel(double zoom) {
        // "#.#" keeps at most one decimal and drops a trailing zero, so 2.0 gives "2x" and 1.46
        // gives "1.5x".
        NumberFormat formatter = new DecimalFormat("#.#");
        return String.format(Locale.US, "%1$sx", formatter.format(zoom));
    }


    @Override
    public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
        // Each 100 pixels of span change adds or removes 1x; widening from 300 to 450 pixels gives
        // +1.5, so 1x becomes 2.5x before clamping.
        double deltaZoom = (scaleGestureDetector.getCurrentSpan() - startingSpan) / 100.0;
        intermediateZoomLevel = Math.min(Math.max(zoomLevel + deltaZoom, 1), maxZoom);
        controller.setZoom(intermediateZoomLevel);
        updateBtn(intermediateZoomLevel);

        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
        updateBtn(zoomLevel);
        intermediateZoomLevel = zoomLevel;
        startingSpan = scaleGestureDetector.getCurrentSpan();
        return true;
    }

    public double getZoom() {
        return zoomLevel;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        // Without this commit the next pinch would start again from the old level.
        zoomLevel = intermediateZoomLevel;
    }

    public void reset() {
        zoomLevel = 1;
    }

    public void restoreInstanceState(Bundle savedInstanceState) {
        // A null bundle or a missing key both fall back to 1x.
        zoomLevel = savedInstanceState != null ? savedInstanceState.getDouble(stateKey, 1) : 1;
    }

    public void saveInstanceState(Bundle outState) {
        outState.putDouble(stateKey, zoomLevel);
    }
}
