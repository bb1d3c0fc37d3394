/*
 * Queues dialog fragments while the observed lifecycle is paused and passes them to the callback
 * once it resumes. canShowDialogs starts false, so dialogs presented before the first resume are
 * also queued. At resume, queued dialogs whose tags were passed to remove are dropped, the rest
 * are shown in order, and both lists are cleared, as they are on destroy.
 */
package com.dalledor.apps.iform.core.dialogFragments

import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

class DialogPresenter(private val callback: ShowDialogCallback) : LifecycleObserver {
    private val pendingDialogs by lazy {
        mutableListOf<PendingDialogFragment>()
    }

    private val toRemove by lazy {
        mutableListOf<String>()
    }

    var canShowDialogs: Boolean = false
        private set

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroyed() {
        pendingDialogs.clear()

        toRemove.clear()
    }


    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResumed() {
        canShowDialogs = true
        // Drops every queued dialog with a removed tag, not just one; the iterator's remove avoids
        // changing the list while looping over it.
        val iterator = pendingDialogs.iterator()
        while(iterator.hasNext()) {
            if(iterator.next().tag in toRemove) {
                iterator.remove()
            }
        }

        for(pendingDialog in pendingDialogs) {
            callback.showDialog(pendingDialog.dialog, pendingDialog.tag)
        }

        pendingDialogs.clear()

        toRemove.clear()
    }

    fun present(dialog: DialogFragment, tag: String) {
        if(!canShowDialogs) {
            pendingDialogs.add(PendingDialogFragment(dialog, tag))
        } else {
            callback.showDialog(dialog, tag)
        }
    }

    /**
     * Only records the tag while paused; while dialogs can be shown it does nothing, so an already
     * shown dialog stays.
     */
    fun remove(tag: String) {
        if(!canShowDialogs) {
            toRemove += tag
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPaused() {

        canShowDialogs = false


    }

    fun getTotalPendingDialogs(): Int {

        return pendingDialogs.size

    }

}
