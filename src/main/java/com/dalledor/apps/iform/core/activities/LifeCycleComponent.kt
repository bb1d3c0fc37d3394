package com.dalledor.apps.iform.core.activities

import androidx.lifecycle.LifecycleObserver

/**
 * Base of the components an activity adds to its lifecycle as observers.
 */
open class LifeCycleComponent : LifecycleObserver
