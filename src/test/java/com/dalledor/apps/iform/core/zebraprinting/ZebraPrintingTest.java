/*
 * Sets up Robolectric's Bluetooth adapter with two bonded devices, a printer and a headset. It
 * points the printing code at a temporary output file and format folder through system properties.
 * One test checks that the connection screen lists only the printer and that clicking it toggles
 * the saved default. The others insert a label form with one saved record into the database and
 * check that printing, from the dialog or from a form script, writes the filled label to the
 * output file. The After method clears the properties and closes the database.
 */
package com.dalledor.apps.iform.core.zebraprinting;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import androidx.appcompat.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import com.dalledor.apps.iform.core.EMApplication;
import com.dalledor.apps.iform.core.R;
import com.dalledor.apps.iform.core.activities.PageEditActivity;
import com.dalledor.apps.iform.core.data.ZCFormula;
import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;
import net.sqlcipher.database.SQLiteDatabase;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The default printer is chosen among the bonded Bluetooth printers, and a record is printed from its stored format. */
@RunWith(RobolectricTestRunner.class)
public class ZebraPrintingTest {
    /**
     * The printer's Bluetooth address: it is bonded, paired with its name in zebra.printers, and
     * expected as the saved default.
     */
    private static final String PRINTER = "AC:3F:A4:00:00:01";
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private EMApplication app;
    /**
     * Temporary file whose path is given in zebra.output; the tests read sent label text from it.
     */
    private File output;

    private BluetoothDevice bonded(BluetoothAdapter bt, String address, String name, int deviceClass) {
        // Takes the adapter's device for the address and gives its shadow a name and a
        // BluetoothClass, built through the class's constructor by reflection.
        BluetoothDevice d = bt.getRemoteDevice(address);
        shadowOf(d).setName(name);
        shadowOf(d).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class, ClassParameter.from(int.class, deviceClass)));
        return d;
    }

    private static void idle() throws InterruptedException {
        // Runs the main looper 20 times with 25 ms pauses (about half a second), so work finishing
        // on other threads can post back and run.
        for (int i = 0; i < 20; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(25); }
    }

    @Before
    public void setUp() throws Exception {
        app = (EMApplication) RuntimeEnvironment.getApplication();
        app.setTheme(R.style.AppTheme);
        // Declares Bluetooth LE support and grants BLUETOOTH_CONNECT, which recent Android
        // releases require before bonded devices can be read.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter bt = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(bt).setEnabled(true);
        Set<BluetoothDevice> devices = new HashSet<>();
        // The second device, named Headset, has a different class and must not appear in the
        // printer list.
        devices.add(bonded(bt, PRINTER, "ZQ520", 0x0680));
        devices.add(bonded(bt, "AC:3F:A4:00:00:02", "Headset", 0x0404));
        shadowOf(bt).setBondedDevices(devices);
        output = tmp.newFile("printer.txt");
        // zebra.printers pairs the name and address as name@address; zebra.output and
        // zebra.formats name the temporary file and folder.
        System.setProperty("zebra.printers", "ZQ520@" + PRINTER);
        System.setProperty("zebra.output", output.getPath());
        System.setProperty("zebra.formats", tmp.getRoot().getPath());
    }

    @After
    public void tearDown() {
        System.clearProperty("zebra.printers");
        System.clearProperty("zebra.output");
        System.clearProperty("zebra.formats");
        // Closes the database the application opened so it is not left open after the test.
        app.closeDatabase();
    }

    @Test
    public void defaultPrinterChosenAmongBondedPrinters() throws Exception {
        ZebraConnectionActivity a = Robolectric.buildActivity(ZebraConnectionActivity.class).setup().get();
        idle();
        RecyclerView list = a.findViewById(R.id.rv_bluetooth_devices);
        // Measured and laid out at 480 by 800 px, so the adapter binds row 0 and
        // findViewHolderForAdapterPosition can return it.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.findViewHolderForAdapterPosition(0).itemView.findViewById(android.R.id.text1);
        // The first click saves the printer as the default; a second click on the same row clears
        // it, which reads back as an empty string.
        row.performClick();
        DefaultPrinterAddressHelper helper = new DefaultPrinterAddressHelper(app);
        assertEquals(PRINTER, helper.getDefaultZebraPrinterAddress());
        row.performClick();
        assertEquals("", helper.getDefaultZebraPrinterAddress());
    }

    /** A label form (its stored format named in REFERENCE_ID_3) with one saved record whose "name" is Alice. */
    private void labelRecord() throws Exception {
        // The stored format file LABEL.ZPL defines field 1 as "name". The expected output recalls
        // this format and fills field 1 with the record's value.
        Files.write(new File(tmp.getRoot(), "LABEL.ZPL").toPath(), "^XA^DFE:LABEL.ZPL^FS^FO20,20^A0N,30,30^FN1\"name\"^FS^XZ".getBytes("UTF-8"));
        // Sets the username and server name preferences, then closes and reopens the database so
        // the inserts below go into the newly opened one.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("username", "zebra").putString("serverName", "localhost:1").commit();
        app.closeDatabase();
        app.openDatabase(false);
        SQLiteDatabase db = app.getDatabase();
        // Page 1 names its format in REFERENCE_ID_3, element 11 is its "name" field, record 5 is
        // saved rather than a draft, and field 50 holds that record's value.
        db.execSQL("INSERT INTO ZCPage (ID, NAME, VERSION, REFERENCE_ID_3) VALUES (1, 'label', 1, 'ZEBRA_FORMAT_FILENAME=LABEL.ZPL')");
        db.execSQL("INSERT INTO ZCElement (ID, PAGE_ID, NAME, LABEL, DATA_TYPE, SORT_ORDER, VERSION) VALUES (11, 1, 'name', 'Name', 1, 0, 1)");
        db.execSQL("INSERT INTO ZCDataRecord (ID, PAGE_ID, IS_DRAFT) VALUES (5, 1, 0)");
        db.execSQL("INSERT INTO ZCDataField (ID, PAGE_ID, ELEMENT_ID, RECORD_ID, FIELD_TYPE, VALUE_TXT) VALUES (50, 1, 11, 5, 0, 'Alice')");
    }

    @Test
    public void recordPrintedFromItsStoredFormat() throws Exception {
        labelRecord();
        ZebraConnectionActivity host = Robolectric.buildActivity(ZebraConnectionActivity.class).setup().get();
        ZebraPrintDialogFragment dialog = new ZebraPrintDialogFragment();
        Bundle args = new Bundle();
        // Record 5, inserted by labelRecord, is the one to print.
        args.putLong(ZebraPrintDialogFragment.EXTRA_RECORD_ID, 5L);
        dialog.setArguments(args);
        dialog.show(host.getSupportFragmentManager(), "zebra");
        idle();
        AlertDialog alert = (AlertDialog) dialog.getDialog();
        RecyclerView list = alert.findViewById(R.id.rv_bluetooth_devices);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // Selects the only listed printer, then presses the positive button to print.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(android.R.id.text1).performClick();
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Polls up to 60 rounds of idle() (about 30 seconds) until the dialog has dismissed itself
        // after printing.
        for (int i = 0; i < 60 && dialog.getDialog() != null; i++) idle();
        assertNull(dialog.getDialog());
        String sent = new String(Files.readAllBytes(output.toPath()), "UTF-8");
        // The expected text recalls LABEL.ZPL and fills field 1 with the record's stored value.
        assertTrue(sent, sent.contains("^XA^XFE:LABEL.ZPL^FS^FN1^FDAlice^FS^XZ"));
    }

    @Test
    public void formScriptPrintsToTheDefaultPrinter() throws Exception {
        labelRecord();
        // The default printer is saved first so the script can print without a printer being
        // chosen.
        new DefaultPrinterAddressHelper(app).saveZebraPrinterAddress(PRINTER);
        Robolectric.buildActivity(PageEditActivity.class,
                new Intent(app, PageEditActivity.class).putExtra("PageId", 1L).putExtra("RecordId", 5L)).setup().get();
        idle();
        // print(2) asks for two copies, so the output must hold the filled label twice, separated
        // by a newline.
        ZCFormula.getInstance().eval("iformbuilder.zebra.print(2)");
        String sent = "";
        // Rereads the output for up to 40 rounds until the end of one label is followed by the
        // start of the next, showing that the second copy has begun.
        for (int i = 0; i < 40 && !sent.contains("^FDAlice^FS^XZ\n^XA^XF"); i++) {
            idle();
            sent = new String(Files.readAllBytes(output.toPath()), "UTF-8");
        }
        assertTrue(sent, sent.contains("^XA^XFE:LABEL.ZPL^FS^FN1^FDAlice^FS^XZ\n^XA^XFE:LABEL.ZPL^FS^FN1^FDAlice^FS^XZ"));
    }
}
