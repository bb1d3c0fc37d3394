/*
 * Delivers every posted value to observers one at a time and in order, instead of letting
 * LiveData.postValue coalesce them. Values wait in a locked queue and only the head is posted.
 * After delivery, the wrapping observer removes the head and schedules the next send on the main
 * looper.
 */
package com.dalledor.apps.iform.core.lookup

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import java.util.LinkedList
import java.util.Queue

class ActiveMutableLiveData<T> : MutableLiveData<T>() {
    private val values: Queue<T> = LinkedList()
    private val mainHandler = Handler(Looper.getMainLooper())
    private var posted = false

    private fun sendValue() {
        if (posted) return
        // The head is peeked, not removed, so it stays queued until an observer has received it.
        val head = synchronized(values) { if (values.isEmpty()) return else values.peek() }
        posted = true
        super.postValue(head)
    }

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        super.observe(owner, Observer { t ->
            observer.onChanged(t)
            if (posted) {
                posted = false
                synchronized(values) { values.poll() }
                mainHandler.post { sendValue() }
            }
        })
    }

    override public fun postValue(value: T) {
        synchronized(values) { values.add(value) }
        mainHandler.post { sendValue() }
    }

    fun call() {
        val wasPosted = posted
        posted = false
        // Clearing posted stops the wrapping observer from dropping the queued head on this null
        // emission.
        setValue(null)
        posted = wasPosted
    }
}
