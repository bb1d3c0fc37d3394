package uk.co.galnorio.thermalib;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for one transport. It keeps the devices found by the current scan and reports scan
 * and access outcomes to its Delegate.
 */
abstract class TransportAdapter {

    private final Context context;
    private final String transportName;
    private final Delegate delegate;
    private final int transportType;

    private List<Device> devices;

    private Handler handler;

    public TransportAdapter(Context context, final int transportType, String transportName,  Delegate delegate) {
        this.context = context;
        this.transportName = transportName;
        this.delegate = delegate;
        this.transportType = transportType;
        // devices holds only the results of the latest scan. getTransportDevices() reads the
        // library-wide list instead.
        this.devices = new ArrayList<>();
    }

    /**
     * Called by the transport when a new device has been discovered.
     * @param device The discovered device.
     */
    public void addDevice(Device device) {
        // No duplicate check is made; a device added twice appears twice in the list passed to
        // onScanComplete.
        devices.add(device);
        getDelegate().onDeviceFound(this, device);
    }

    /* Returns all the devices that are owned by this transport
     *
     * @return list of devices having the same transport type as this transport adapter instance.
     */

    public List<Device> getTransportDevices() {
        final int transportType = getTransportType();
        final List<Device> filteredDevices = new ArrayList<>();
        // Filters the library-wide list by this adapter's transport type into a new list, so
        // changes to the returned list do not touch the library's list.
        final List<Device> allDevices = ThermaLib.instance(getContext()).getDeviceList();

        for (Device device : allDevices) {
            if (device.getTransportType() == transportType) filteredDevices.add(device);
        }

        return filteredDevices;
    }

    /**
     * Starts a scan for devices on this transport.
     * @param scanTimeSecs Number of seconds after which the scan is stopped.
     * @return True if the scan was successfully started, false otherwise.
     */
    public boolean startScan(final int scanTimeSecs) {
        ReadingSeriesImpl.logger.logDebug("TransportAdapter", "startScanForDevices: " + getTransportLabel());

        // The list is cleared only once the checks below pass and a new scan starts.

        /* If the transport service is not connected, we can report an error from here.
        */
        if(!isServiceConnected()) {
            ReadingSeriesImpl.logger.logError("TransportAdapter", String.format("Scan error, service (%s) not connected.",
                getTransportLabel()));

            ThermaLib.ScanResult result = ThermaLib.ScanResult.FAILURE_SERVICE_NOT_CONNECTED;
            // adjustAfterScan receives a null list on this path, so overrides must accept null.
            adjustAfterScan(result, null);
            getDelegate().onScanComplete(this, result, null);
            return false;
        }

        if(isScanning()) {
            ReadingSeriesImpl.logger.logError("TransportAdapter", String.format("Scan error, Already scanning for service: %s", getTransportLabel()));
            // This path skips adjustAfterScan and reports a null list.
            getDelegate().onScanComplete(this, ThermaLib.ScanResult.FAILURE_SCAN_IN_PROGRESS, null);
            return false;
        }
        else {
            ReadingSeriesImpl.logger.logDebug("TransportAdapter", "Scan started for " + getTransportLabel());
            devices.clear();

            // Converts seconds to milliseconds, e.g. 10 becomes 10000; values above about 2147483
            // seconds overflow int.
            final int softTimeout = scanTimeSecs * 1000;
            // new Handler() binds to the calling thread's Looper, so startScan must be called on a
            // thread that has one.
            if (handler != null) {
                handler.removeCallbacks(scanTimeoutTask);
            }
            handler = new Handler();
            // The timeout is queued before onScanStarted() so it is in place even if the subclass
            // starts reporting at once.
            handler.postDelayed( scanTimeoutTask, softTimeout);
            onScanStarted();
            return true;
        }
    }

    public abstract Device createDevice(Context context, String identifier);

    public abstract boolean cancelScanning();
    public abstract void onScanStarted();
    public abstract boolean isScanning();
    public abstract boolean isServiceConnected();

    public final Context getContext() { return this.context; }

    public final Delegate getDelegate() { return this.delegate; }

    public final String getTransportName() { return this.transportName; }

    /*
     Resets the state of this transport.
     */
    public abstract void resetState();

    public abstract boolean isEnabled();

    /**
     * Transports should override this if they want to make any adjustments to the list
     * of discovered devices (such as removing the ones with particular serial numbers,
     * etc). Called when a scan completes.
     *
     */
    public void adjustAfterScan(ThermaLib.ScanResult result, final List<Device> devices) {
        ReadingSeriesImpl.logger.logDebug("TransportAdapter", "No post-scan adjustments");
    }

    public void notifyScanCompleted(final ThermaLib.ScanResult result) {
        new StringBuilder().append("ScanCompleted: ").append(getTransportName()).append(": ").append(result.getDesc());
        // Adjustments run first, so the delegate receives the list with any removals already
        // applied.
        adjustAfterScan(result, devices);
        delegate.onScanComplete(this, result, devices);
    }

    /**
     * Reports the scan result to the delegate without post-scan adjustments.
     */
    public final void reportScanResult(final ThermaLib.ScanResult result) {
        getDelegate().onScanComplete(this, result, devices);
    }

    /**
     * Reports a successful access request to the delegate.
     * @param address Unique identifier of the device as used by the adapter type.
     */
    public void reportAccessRequest(final String address) {
        // Always reports success with a null reason and a null address; the address argument is
        // not forwarded.
        getDelegate().onAccessRequestComplete(this, true, null, null);
    }

    public void reportDeviceAccessRequest(final Device device, final Object accessInfo) {
        // Always reports success; accessInfo is not forwarded.
        getDelegate().onDeviceAccessRequestComplete(this, device, true, null);
    }

    public void reportDeviceRevokeRequest(Device device) {
        getDelegate().onDeviceRevokeRequestComplete(this, device, true, null);
    }

    public int getTransportType() {
        return transportType;
    }

    //
    // Interface Types
    //
    public interface Delegate {
        void onDeviceFound(TransportAdapter transportAdapter, Device device);

        void onScanComplete(TransportAdapter transportAdapter, final ThermaLib.ScanResult result, List<Device> list);

        void onAccessRequestComplete(TransportAdapter transportAdapter, boolean successful, String reason, String address);

        void onDeviceAccessRequestComplete(TransportAdapter transportAdapter, Device device, boolean successful, String reason);

        void onDeviceRevokeRequestComplete(TransportAdapter transportAdapter, Device device, boolean successful, String reason);

        void onRemoteSettingsChange(TransportAdapter transportAdapter, Device device);
    }

    //
    // Fields
    //
    private final Runnable scanTimeoutTask = new Runnable() {
        // Runs when the scan time set in startScan has elapsed.
        @Override
        public void run() {
            stopScan();
        }
    };

    private void stopScan() {
        // The pending timeout is removed and the handler dropped before cancelling, so a single
        // timeout stops the scan once; cancelScanning() runs even when there is no handler.
        if( handler != null) {
            handler.removeCallbacks(scanTimeoutTask);
            handler = null;
        }

        cancelScanning();
    }

    private String getTransportLabel() {
        // Label used only in log messages.
        return Util.transportName(getTransportType());
    }

}
