/*
 * Integer codes for element kinds, declared as const val so they are inlined at compile time and
 * can serve as when branches. Every value is distinct, but the sequence has gaps, so an incoming
 * code in a gap matches no name here.
 */
package com.evnevia.iformdomainsdk.domain.repository.element

/**
 * Blank lines split the codes into groups and do not affect their values.
 */
object ElementType {
    const val TEXT = 1
    const val NUMBER = 2
    const val DATE = 3
    const val TIME = 4
    const val TIMESTAMP = 5

    const val TOGGLE = 6
    const val SELECT = 7
    const val PICK_LIST = 8
    const val MULTI_SELECT = 9

    const val RANGE = 10
    const val IMAGE = 11
    const val SIGNATURE = 12
    const val SOUND = 13
    const val LATLON = 14
    const val QRCODE = 15
    const val LABEL = 16
    const val DIVIDER = 17
    const val PAGE = 18
    const val TEXTAREA = 19
    const val PHONE = 20
    const val SSN = 21
    const val EMAIL = 22
    const val ZIP = 23
    const val ASSIGN_TO = 24
    const val UNIQUE_ID = 25

    const val BARCODE = 26
    const val PAYLEAP = 27
    const val DRAWING = 28
    const val VISIBLE_TAG = 29
    const val LINEA_PRO_MS = 30
    const val RFID = 31
    const val ATTACHMENT = 32
    const val READONLY_VALUE = 33

    const val IDBLUE_SIM = 34
    const val IMAGE_LABEL = 35
    const val IMAGE_SELECT = 36
    const val LOCATION = 37
    const val SOCKET_SCANNER = 38
    const val LINEA_PRO = 39
    /**
     * No constant uses 40, and 42 and 43 are skipped below as well.
     */
    const val THERM_PROBE = 41

    const val MAP = 44
    const val THIRD_PARTY = 45
    const val COUNTER = 46
    const val TIMER = 47
    const val STINGRAY = 48
    const val FILE_UPLOAD = 49
    const val LOOKUP = 50
    /**
     * No constant uses 51.
     */
    const val MULTI_PHOTO = 52
    const val HTTP_REQ = 53
}
