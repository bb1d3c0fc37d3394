/*
 * Single no-argument callback signalling that printing has finished.
 */
package com.dalledor.apps.iform.core.interfaces;

public interface PrintFinishedCallback {
    void printFinished();
}
