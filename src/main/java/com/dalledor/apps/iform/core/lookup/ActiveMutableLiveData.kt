package com.dalledor.apps.iform.core.lookup

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import java.util.LinkedList
import java.util.Queue

class ActiveMutableLiveData<T> : MutableLiveData<T>() {
    private val values: Queue<T> = LinkedList()

    private fun sendValue() {
        // Peek keeps the value queued until an observer has received it.
        if (values.isNotEmpty()) super.postValue(values.peek())
    }

    /**
     * Each delivery drops the head and posts the next, so every queued value arrives in order, not
     * just the latest.
     */
    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        super.observe(owner, Observer { t ->
            observer.onChanged(t)
            values.poll()
            sendValue()
        })
    }

    override public fun postValue(value: T) {
        values.add(value)
        sendValue()
    }

    fun call() {
        setValue(null)
    }
}
