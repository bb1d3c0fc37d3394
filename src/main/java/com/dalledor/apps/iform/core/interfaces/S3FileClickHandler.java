/*
 * Reports the path of a file that was clicked, as a string.
 */
package com.dalledor.apps.iform.core.interfaces;

public interface S3FileClickHandler {
    void onFileClicked(String path);
}
