// Stand-in for the Zebra Link-OS SDK's older com.zebra.android.comm.ZebraPrinterConnection (used by the app's com.zebra.android.sgd.SGD).
package com.zebra.android.comm;

import com.zebra.sdk.comm.Connection;

public interface ZebraPrinterConnection {
    Connection getConvertedNewStyleConnection();
}
