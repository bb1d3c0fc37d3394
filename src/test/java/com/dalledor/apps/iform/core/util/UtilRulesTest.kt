/*
 * Checks three utility rules. Item clicks are debounced by elapsed clock time, and a page-sequence
 * key formatted as a JS variable name stays the same when formatted again. The driver's licence
 * parser must also return the hair colour and weight fields.
 */
package com.dalledor.apps.iform.core.util

import android.view.View
import android.widget.AdapterView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

/** Util rules the forms list, the page sequence and the scanner editor rest on. */
@RunWith(RobolectricTestRunner::class)
class UtilRulesTest {
    @Test
    fun itemClicksDebounced() {
        var n = 0
        val l = object : OnDebouncedItemClickListener() {
            override fun onDebouncedItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) { n++ }
        }
        // Two clicks with no clock advance count once. After the Robolectric clock moves on by one
        // second, a third click counts again, so the debounce window is at most one second.
        l.onItemClick(null, null, 0, 0)
        l.onItemClick(null, null, 0, 0)
        assertEquals(1, n)
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        l.onItemClick(null, null, 0, 0)
        assertEquals(2, n)
    }

    @Test
    fun pageSequenceKeyKeptWhenFormattedAgain() {
        // "Form 2.pageSequence" becomes the key below, and formatting that key again returns it
        // unchanged, so callers may apply the formatting twice.
        val key = Util.formatUsernameAsJsVariable("Form 2.pageSequence")
        assertEquals("Form___pageSequence_modified_for_getNextSequence", key)
        assertEquals(key, Util.formatUsernameAsJsVariable(key))
    }

    @Test
    fun licenceHairColourAndWeightRead() {
        // The parser returns a map keyed by field name; only hairColor and weightKG are read from
        // it.
        val m = DriverLicenseParser.parse("@\n\u001e\rANSI 636000030002DL00410278ZV03190008DLDAQD1234567\nDAZBRO\nDAX077\nDAYBLU\n")
        assertEquals("BRO", m["hairColor"])
        assertEquals("077", m["weightKG"])
    }
}
