/*
 * Holds one form field value tied to a page, element and record, together with column-name
 * constants and the numeric type codes stored for a field.
 */
package com.evnevia.iformdomainsdk.domain.repository.datafield

/**
 * recordId is the only mutable property, so it can be reassigned after construction; equals,
 * hashCode and copy cover all four properties.
 */
data class Datafield constructor(val pageId: Long, val elementId: Long, var recordId: Long, val value: FieldValue) {

    companion object {
        const val ID = "ID"
        const val PAGE_ID = "PAGE_ID"
        const val ELEMENT_ID = "ELEMENT_ID"
        const val RECORD_ID = "RECORD_ID"
        const val VALUE_TXT = "VALUE_TXT"
        const val VALUE_NUM = "VALUE_NUM"
        const val FIELD_TYPE = "FIELD_TYPE"

        /**
         * Type codes run from 0 to 12 with no gaps.
         */
        const val TYPE_TXT = 0
        const val TYPE_FLOAT = 1
        const val TYPE_DATE = 2
        const val TYPE_IMG = 3
        const val TYPE_BLOB = 4
        const val TYPE_ARRAY = 5
        const val TYPE_MAP = 6
        const val TYPE_JSON = 7
        const val TYPE_INT = 8
        const val TYPE_LONG = 9
        const val TYPE_TAGGED_IMG = 10
        const val TYPE_TIMER = 11
        const val TYPE_TAGGED_IMG_ARRAY = 12
    }


}
