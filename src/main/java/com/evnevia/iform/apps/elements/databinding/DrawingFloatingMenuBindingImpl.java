package com.evnevia.iform.apps.elements.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Binds the portrait floating drawing menu. The portrait layout carries the same binding tags and
 * indices as the landscape one, so the landscape binding's mapping, listeners and visibility
 * rules apply unchanged.
 */
public class DrawingFloatingMenuBindingImpl extends DrawingFloatingMenuBindingLandImpl {

    public DrawingFloatingMenuBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View[] roots) {
        super(bindingComponent, roots);
    }
}
