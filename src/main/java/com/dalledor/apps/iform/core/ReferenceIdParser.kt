/*
 * Splits a semicolon-separated id string once at construction and answers membership queries by
 * exact match.
 */
package com.dalledor.apps.iform.core

import timber.log.Timber

internal class ReferenceIdParser(referenceId:String) {
    private val mReferenceIdList:List<String>

    init{
        Timber.d("ids: %s", referenceId)
        mReferenceIdList = parse(referenceId)
        Timber.d("list: %s", mReferenceIdList)
    }

    private fun parse(ids:String):List<String> {
        // Pieces are not trimmed, so "a; b" yields " b"; an empty input yields one empty id,
        // making isActive("") true.
        return ids.split(";")
    }

    fun isActive(id:String):Boolean {
        return mReferenceIdList.contains(id)
    }
}
