/*
 * Holds one process-wide Espresso CountingIdlingResource. App code marks page editing busy with
 * increase and idle with decrease, and tests register the shared instance. Calls must pair, since
 * the resource is idle only at zero.
 */
package com.dalledor.apps.iform.core;

import androidx.test.espresso.idling.CountingIdlingResource;

public class PageEditControllerIdlingResource {

    private static CountingIdlingResource sCountingIdlingResource = new CountingIdlingResource("PageEditIdlingResource");

    public static void increase() {
        sCountingIdlingResource.increment();
    }

    public static void decrease() {
        sCountingIdlingResource.decrement();
    }

    public static CountingIdlingResource getCountingIdlingResource() {
        return sCountingIdlingResource;
    }
}
