package com.dalledor.apps.iform.core.server

/**
 * This class searches for elements with iformbuilder.option.count( and then trims
 * the count down to get just the option list id
 */
class OptionCountOptionListIdHelper {
    /**
     * String searches for iformbuilder.option.count( then it grabs the list id
     * from iformbuilder.option.count(
     * Currently what the element looks like is
     * api call for app:9889895 = iformbuilder.option.count(34287501,31667245)
     * so all we need now to is grab the first id and we should be good
     */
    fun getOptionListIdFromCountFunction(dynamicValue: String): Long {
        //find the string iformbuilder.option.count( and increase it length
        val indexToStartFrom: Int =
            dynamicValue.indexOf(COUNT_FUNCTION) + COUNT_FUNCTION.length
        //get the rest of the string
        val tail = dynamicValue.substring(indexToStartFrom, dynamicValue.indexOf(")",
            indexToStartFrom))
        // For example, "iformbuilder.option.count(34287501,31667245)" leaves the tail
        // "34287501,31667245", which gives 34287501.
        val tailSplit = tail.split(",".toRegex()).toTypedArray()
        // Any argument count other than two returns -1. A non-numeric first id throws
        // NumberFormatException.
        return if (tailSplit.size == 2) {
            tailSplit[0].toLong()
        } else -1
    }

    companion object {
        const val COUNT_FUNCTION = "iformbuilder.option.count("
    }
}
