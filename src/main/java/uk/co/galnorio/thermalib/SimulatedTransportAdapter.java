/*
 * Scan source for simulated devices: a scan adds every available device in the simulated registry
 * at once and stays open until cancelScanning reports success. createDevice reuses or creates
 * devices by identifier through that registry. The service always reports itself enabled and
 * connected.
 */
package uk.co.galnorio.thermalib;

import android.content.Context;

class SimulatedTransportAdapter extends TransportAdapter {
    private boolean started;

    public SimulatedTransportAdapter(Context context, String transportLabel, Delegate delegate) {
        super(context, ThermaLib.Transport.SIMULATED, transportLabel, delegate);
        this.started = false;
    }

    @Override
    public void onScanStarted() {
        // Completion is not reported here; it comes only from cancelScanning. Unavailable devices
        // are skipped.
        this.started = true;
        for (SimulatedDevice device : SimulatedDeviceImpl.allDevices()) {
            String.format("Device <%s> is %savailable", new Object[]{device.getSerialNumber(), device.isAvailable() ? "" : "not "});
            if (device.isAvailable()) {
                addDevice(device);
            }
        }
    }

    @Override
    public boolean cancelScanning() {
        if (!this.started) {
            return false;
        }
        this.started = false;
        notifyScanCompleted(ThermaLib.ScanResult.SUCCESS);
        return true;
    }

    @Override
    public Device createDevice(Context context, String identifier) {
        return SimulatedDeviceImpl.getOrCreate(context, identifier);
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public void reportAccessRequest(String message) {
        // Replies at once through the delegate with a false result, since this transport needs no
        // access.
        getDelegate().onAccessRequestComplete(this, false, "access does not need to be requested for this service", null);
    }

    @Override
    public boolean isScanning() {
        return this.started;
    }

    @Override
    public void resetState() {
    }

    @Override
    public boolean isServiceConnected() {
        return true;
    }
}
