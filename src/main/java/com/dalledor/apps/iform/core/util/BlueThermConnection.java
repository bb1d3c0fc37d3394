/*
 * Keeps a Messenger link to a BlueTherm thermometer service and forwards connect and disconnect
 * requests to it. The ServiceConnection callback stores the service Messenger and registers
 * mMessenger with it. connect then picks a paired Bluetooth device by name and sends it over that
 * Messenger, and disConnectClick2 sends a disconnect message. Both send only while mService is
 * non-null, which only the callback sets.
 */
package com.dalledor.apps.iform.core.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.Set;

import uk.co.galnorio.bluetooth.service.bluethermReport;

public class BlueThermConnection {
    protected Messenger mService;
    public boolean isConnected;
    protected boolean mBound;
    public bluethermReport lastReading;
    protected Messenger mMessenger;
    public BluetoothDevice currentlyConnectedDevice;
    boolean errorConnecting = false;
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            mService = new Messenger(service);
            try {
                // Sends mMessenger to the service with message code 2; a RemoteException here is
                // ignored and mBound is still set to true.
                mService.send(Message.obtain(null, 2, mMessenger));
            } catch (RemoteException e) {
                // In this case the service has crashed before we could even
                // do anything with it
            }

            mBound = true;
            setServiceConnection(BlueThermConnection.this, this);
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // This is called when the connection with the service has been
            // unexpectedly disconnected - process crashed.
            mService = null;
            mBound = false;
        }
    };
    int connectButtonDelay;

    public BlueThermConnection() {
        doBindService();
        connectButtonDelay = 2000;
        doUnbindService();

    }

    public boolean connect() {

        // Iterate bonded devices and try to find a "BlueTherm".
        Set<BluetoothDevice> pairedDevices = BluetoothAdapter.getDefaultAdapter()
                .getBondedDevices();
        for (BluetoothDevice device : pairedDevices) {

            // Takes the first bonded device whose name starts with "ETI" or "BlueTherm" or
            // contains "BlueTherm"; the loop stops at that match.
            if (device.getName().startsWith("ETI S") || (device.getName().startsWith("BlueTherm") || device
                    .getName().startsWith("ETI") || device.getName().contains("BlueTherm"))) {
                currentlyConnectedDevice = device;
                ZLog.d("BlueTherm Name", device.getName());
                break;
            }
        }

        // currentlyConnectedDevice is only assigned on a match and never cleared here, so a device
        // found by an earlier call still yields true. True is also returned when mService is null
        // and nothing was sent.
        if (currentlyConnectedDevice != null) {
            try {
                if (mService != null) {
                    errorConnecting = false;
                    mService.send(Message.obtain(null, 1, currentlyConnectedDevice));
                }


            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return true;
        } else {
            return false;
        }
    }



    public void disConnectClick2() {
        try {
            if (mService != null)
                mService.send(Message.obtain(null, 4, null));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void doUnbindService() {

    }

    public void doBindService() {

    }

    public static void setServiceConnection(BlueThermConnection blueThermConnection, ServiceConnection connection) {
        // Replaces the instance's mConnection with the given connection; onServiceConnected passes
        // itself.
        blueThermConnection.mConnection = connection;
    }
}
