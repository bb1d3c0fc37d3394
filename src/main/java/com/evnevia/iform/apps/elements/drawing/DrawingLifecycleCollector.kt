package com.evnevia.iform.apps.elements.drawing

/**
 * Callable like a function; every value passed in is ignored.
 */
internal class DrawingLifecycleCollector {
suspend operator fun invoke(value : Any?) {
        // Collected values need no further handling here.
    }
}
