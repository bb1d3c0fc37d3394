/*
 * Passes a media URL, referenceId1 and element id to the implementer.
 */
package com.dalledor.apps.iform.core.interfaces;

public interface DownloadMediaListener {
    void shouldDownloadMedia(String url, String referenceId1, long elementId);
}
