/*
 * Syncs pages 1001 and 1002 into a fresh database, then drives the ZCFormula singleton. Scripts
 * passed to eval set up globals; element expressions loaded from the synced elements are evaluated
 * against them. The tests place script objects (option, SequenceCounter) in the global scope or
 * under the iformbuilder object, and make a synchronous XMLHttpRequest to the server. Globals set
 * by one eval remain visible to later evals within the same test.
 */
package com.dalledor.apps.iform.core.data

import androidx.preference.PreferenceManager
import com.dalledor.apps.iform.core.EMApplication
import com.dalledor.apps.iform.core.ScriptableObjects.SequenceCounter
import com.dalledor.apps.iform.core.ScriptableObjects.option
import com.dalledor.apps.iform.core.server.downloadPagesElements
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.mozilla.javascript.Scriptable
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.LooperMode
import stubs.server.FormServer

/** The formula engine over a record's values and its script objects. */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST) // the main looper runs, as under the app's sync: the S3 transfer reports there
class ZCFormulaTest {
    private lateinit var s: FormServer
    /**
     * A getter, so each use goes through ZCFormula.getInstance().
     */
    private val f get() = ZCFormula.getInstance()

    @Before
    fun synced() {
        FormServer.trustInThisJvm()
        s = FormServer.start(0)
        val app = EMApplication.getInstance()
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("username", "alice").commit()
        app.setLastGoodPassword("Alice#2024")
        app.openDatabase(true)
        runBlocking { downloadPagesElements("alice", "Alice#2024", "https://" + s.serverName(), listOf(1001L, 1002L), emptyList(), false) {} }
    }

    @After
    fun stop() = s.stop()

    @Test
    fun dynamicValueAndConditionOverRecordValues() {
        // The inspection object and the bare quantity and passed names are both set, at the same
        // values, before the element expressions run.
        f.eval("inspection = {quantity: 21, passed: false}; quantity = 21; passed = false;")
        val doubled = ZCElement(10038).apply { load() }
        // Element 10038's dynamic value, evaluated with quantity 21, must give exactly 42.0.
        assertEquals(42.0, (f.eval(doubled.dynamicValue, doubled) as Number).toDouble(), 0.0)
        // Element 10037's condition is true while passed is false and false once passed is true;
        // the element is reloaded for each read.
        assertTrue(f.evalBoolean(ZCElement(10037).apply { load() }.conditionalValue))
        f.eval("passed = true")
        assertFalse(f.evalBoolean(ZCElement(10037).apply { load() }.conditionalValue))
    }

    @Test
    fun optionCountInTenthSubformRecord() {
        // Twelve items are pushed, and only the item at index 10 has 'yes'.
        f.eval("inspection = {items: []}; for (var i = 0; i < 12; i++) inspection.items.push({ZCDisplayKey_item_ok: i == 10 ? 'yes' : 'no'});")
        val iform = f.getObject("iformbuilder", f.globalScope) as Scriptable
        // The option object is attached under iformbuilder with 1002.0 as a double, as script
        // numbers are, and the path of item 10.
        f.createNewObject(option::class.java, "option", iform, arrayOf<Any>(1002.0, "inspection.items[10]"))
        // count(2001, 'yes') must find that single 'yes', and evalThermProbe must read 'yes' from
        // the same item.
        assertEquals(1, (f.eval("iformbuilder.option.count(2001, 'yes')") as Number).toInt())
        assertEquals("yes", f.evalThermProbe("ZCDisplayKey_item_ok", "inspection.items[10]", true))
    }

    @Test
    fun sequenceCounterCountsUp() {
        // The counter is created in the global scope and reached through a script function;
        // successive calls return 1, then 2.
        f.createNewObject(SequenceCounter::class.java, "inspection_pageSequence", f.globalScope)
        f.eval("function getNextSequence() { return inspection_pageSequence.getNextSequence()};")
        assertEquals(1, (f.eval("getNextSequence()") as Number).toInt())
        assertEquals(2, (f.eval("getNextSequence()") as Number).toInt())
    }

    @Test
    fun xmlHttpRequestReadsFromServer() {
        // With the third argument to open set to false, send blocks, so responseText is ready on
        // the next statement.
        val text = f.eval("var x = new XMLHttpRequest(); x.open('GET', 'https://${s.serverName()}/exzact/media/faq.html', false); x.send(); x.responseText")
        assertTrue(text.toString().contains("FAQ"))
    }
}
