/*
 * Represents a thermometer reached through a cloud service: a single Runnable posted on the
 * adapter's worker handler polls cached instrument data, fetches new sensor packets and
 * reschedules itself while the device is CONNECTED or CONNECTING. Two DeviceSettings objects are
 * kept: remoteSettings mirrors the latest cloud data, while settings is a local snapshot that
 * client setters edit and publish through the adapter. A three-state poll machine watches the
 * broadcast and settings timestamps so that, after a client settings request, the delegate is told
 * of changes only once the remote updates have settled. A connectivity broadcast receiver calls
 * refresh whenever the network changes while disconnected. Inner CloudSensor objects read alarms,
 * names and enabled flags from the local snapshot and readings, trim and type from the remote
 * data.
 */
package uk.co.galnorio.thermalib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class CloudDevice extends BaseDevice {

    /**
     * Static and shared by every instance; disconnectWithReason adds it to the expected next
     * transmission time before a fetch error may disconnect the device.
     */
    static long transmissionGraceMillis = 1000;
    private static final DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS");
    private static String logTag= "CloudDevice";
    /**
     * In the wait-for-no-updates state, a gap longer than this with no settings timestamp advance
     * ends the wait and notifies the client.
     */
    private final int timeoutMillis=15000;
    private CloudSoap cloudClient;
    /**
     * Replaced wholesale by the instrument object on each applyRemoteSettings call, and reset to
     * an empty object on connect and disconnect.
     */
    private DeviceSettings remoteSettings;
    private CloudAdapter adapter;
    /**
     * Local copy edited by client setters; notifySettingsChanged overwrites it with a snapshot of
     * remoteSettings, so any edit not yet reflected remotely is lost at that point.
     */
    private DeviceSettings settings;
    /**
     * Stays false until requestConnection; refresh reconnects a disconnected device only when this
     * is true, and disconnect(boolean) overwrites it.
     */
    private boolean autoReconnect;
    /**
     * Delay actually used by scheduleFetch; transitionState sets it to 2000 ms while waiting for
     * no further updates, otherwise to pollIntervalMillis or a 10000 ms fallback.
     */
    private int pollDelayMillis = 10000;
    /**
     * Client-requested interval in milliseconds; setPollInterval stores it, but pollDelayMillis
     * only picks it up on the next transitionState or requestSettingsUpdate.
     */
    private int pollIntervalMillis = 10000;
    private String serialNumber = "";
    /**
     * False until the first notifySettingsChanged; in the normal state, a poll notifies the client
     * while this is still false even without a settings timestamp advance.
     */
    private boolean remoteSettingsFetched = false;
    /**
     * Time of the last client settings request; while waiting for the instrument, it is compared
     * directly with the cloud broadcast timestamp.
     */
    private long lastSettingsRequest = 0;
    private DeviceType deviceType;
    private BroadcastReceiver networkReceiver;
    private String modelNumber;
    /**
     * Poll states: normal, waiting for the unit to broadcast after a request, and waiting for the
     * stream of settings updates to go quiet.
     */
    private final int stateNormal = 0;
    private final int stateWaitForInstrument = 1;
    private final int stateWaitForNoUpdates = 2;
    private int pollState = stateNormal;
    /**
     * Wall-clock time of the last settings change seen while waiting for no further updates; the
     * timeout is measured from here.
     */
    private long lastUpdateMillis = 0;
    /**
     * Set by refresh once it posts a fetch; the next poll broadcasts refresh-complete and clears
     * it.
     */
    private boolean fetchPending = false;
    private String deviceName;
    /**
     * Together with broadcastTimestamp, last cloud timestamps seen; zero after connect or
     * disconnect, so the first instrument with positive timestamps counts as updated.
     */
    private long settingsTimestamp = 0;
    private long broadcastTimestamp = 0;

    private int maxSensors = 0;

    /**
     * The serial is normalised with a prefix, and the display name is built from the unprefixed
     * serial; the network receiver is registered straight away with the context held by the base
     * class.
     */
    public CloudDevice(Context context, String serial, CloudAdapter adapter) {
        super(context, serial, ThermaLib.Transport.WS_THERMACLOUD, Device.ConnectionState.UNREGISTERED);
        serialNumber = (SerialCodec.addPrefix(serial));
        deviceName  = SerialCodec.stripPrefix(serialNumber) + " Therma WiFi";
        this.adapter = adapter;
        this.cloudClient = adapter.getCloudClient();
        settings = new DeviceSettings();
        remoteSettings = new DeviceSettings();
        autoReconnect = false; //Deactivate auto-connection by default

        //Listen for network changes
        this.registerNetworkReceiver(this.getContext());
    }

    // Method that allows guessing the device type and model number
    private void detectDeviceModel() {
        // Runs only when the remote manufacturer name is known; otherwise deviceType and
        // modelNumber stay null, so the getters retry on later calls. Once set, both are cached
        // and never recomputed. For example, "ThermoWorks ThermaQ" lowercases to "thermoworks
        // thermaq", giving isQ true and prefix "THS-"; with sensor 0 an internal thermistor and
        // maxSensors 1, the result is "THS-299-001" and WIFI_Q.
        String value = remoteSettings.getManufacturerName();
        if( value != null ) {
            value = value.toLowerCase();
            boolean isQ = value.endsWith("thermaq");
            boolean hasTHS = value.startsWith("thermoworks");
            Sensor.Type t1 = settings.getSensorType(0);
            // The second sensor type is read only when the local snapshot reports more than one
            // sensor slot; otherwise t2 is null and none of the paired cases match.
            Sensor.Type t2 = (settings.getMaxSensorCount() > 1 ? settings.getSensorType(1) : null);

            String prefix = (hasTHS ? "THS-"  : "");
            String middle = (isQ    ? "299-" : "298-");
            String suffix = "xxx";
            deviceType = (isQ ? DeviceType.WIFI_Q : DeviceType.WIFI_TD);

            // Sensor counts use two sources here: the single-sensor test uses maxSensors from the
            // last applied instrument, while t2 depends on the local snapshot's count. Any
            // combination not listed leaves the suffix "xxx".
            if( t1 == Sensor.Type.INPUT_TYPE_INTERNAL_THERMISTOR) {
                if( getMaxSensorCount() == 1 ) {
                        suffix = "001";
                } else if( t2 == Sensor.Type.INPUT_TYPE_EXTERNAL_THERMISTOR ) {
                    suffix = "011";
                } else if( t2 == Sensor.Type.INPUT_TYPE_EXTERNAL_THERMISTOR_CONNECTOR) {
                    suffix = "051";
                }
            } else if ( t1 == Sensor.Type.INPUT_TYPE_EXTERNAL_THERMISTOR_CONNECTOR &&
                        t2 == Sensor.Type.INPUT_TYPE_EXTERNAL_THERMISTOR_CONNECTOR) {
                suffix = "551";
            } else if ( t1 == Sensor.Type.INPUT_TYPE_EXTERNAL_THERMISTOR &&
                        t2 == Sensor.Type.INPUT_TYPE_EXTERNAL_THERMISTOR) {
                suffix = "111";
            }
            else if ( t1 == Sensor.Type.INPUT_TYPE_K_THERMOCOUPLE &&
                    t2 == Sensor.Type.INPUT_TYPE_K_THERMOCOUPLE) {
                suffix = "121";
            }
            else if ( t1 == Sensor.Type.INPUT_TYPE_T_THERMOCOUPLE &&
                    t2 == Sensor.Type.INPUT_TYPE_T_THERMOCOUPLE) {
                suffix = "721";
            }

            modelNumber = prefix + middle + suffix;
        }
    }

    @Override
    public Sensor createSensor(int index) {
        return new CloudSensor(index);
    }

    @Override
    public RemoteSettings getRemoteSettings() {
        return this.remoteSettings;
    }

    @Override
    public int getBatteryLevel() {
        // Raw readings are mapped with clamping: raw 170 gives (30 * 100) / 60 = 50; raw 230 is
        // clamped to 100; raw 120 is clamped to 0. The int cast truncates, so raw 171 gives 51
        // rather than 51.67.
        double value = remoteSettings.getRawBatteryLevel() - 140f;
        // The raw battery levels are mapped linearly from 140 (0%) to 200 (100%)
        value = (value * 100.0) / 60.0;
        value = (value > 100.0 ? 100.0 : value);
        value = (value < 0.0   ? 0.0 : value);
        return (int) value;
    }

    @Override
    public BatteryWarningLevel getBatteryWarningLevel(){
        // Raw thresholds: 169 and above is FULL, 163 to 168 is HALF, 157 to 162 is LOW and below
        // 157 is CRITICAL; under getBatteryLevel's mapping, 169, 163 and 157 are about 48%, 38%
        // and 28%.
        BatteryWarningLevel level = BatteryWarningLevel.FULL;

        if( this.remoteSettings != null ){

            int value = this.remoteSettings.getRawBatteryLevel();
            if( value < 169 ){

                if( value < 163 ){
                    if( value < 157 ){
                        level = BatteryWarningLevel.CRITICAL;
                    } else {
                        level = BatteryWarningLevel.LOW;
                    }
                } else {
                    level = BatteryWarningLevel.HALF;
                }
            }
        }

        return level;
    }

    @Override
    public DeviceType getDeviceType() {

        // Detection is lazy, so DeviceType.UNKNOWN is returned until the cloud has supplied a
        // manufacturer name.
        if( deviceType == null ){
            detectDeviceModel();
        }

        return (deviceType == null ? DeviceType.UNKNOWN : deviceType);
    }

    @Override
    public int getAutoOffInterval() {
        logCall("getAutoOffInterval");
        return 0;
    }

    @Override
    public String getDeviceName() {
        return this.deviceName;
    }

    @Override
    public Unit getDisplayedUnitForGenericSensorType(Sensor.GenericType type) {
        // Only temperature has a per-device choice, taken from the local snapshot; any other
        // generic type returns the unit fixed on the type.
        return (type == Sensor.GenericType.TEMPERATURE ? settings.getTemperatureDisplayUnit() : type.unit );
    }

    @Override
    public String getFirmwareRevision() {
        return remoteSettings.getFirmwareVersion();
    }

    @Override
    public String getHardwareRevision() {
        return "";
    }

    @Override
    public String getManufacturerName() {
        String name = remoteSettings.getManufacturerName();
        // Removes the "ThermaQ" token, so "ThermoWorks ThermaQ" becomes "ThermoWorks " with its
        // trailing space kept.
        return name.replace("ThermaQ", "");
    }

    @Override
    public int getMaxSensorCount() {
        return maxSensors;
    }

    @Override
    public int getMeasurementInterval() {
        return settings.getMeasurementInterval();
    }

    @Override
    public String getModelNumber() {
        if( modelNumber == null ){
            detectDeviceModel();
        }
        // "xxx-xxx" is returned while no manufacturer name has been fetched yet.
        return (modelNumber == null ? "xxx-xxx" : modelNumber );
    }

    @Override
    public long getNextTransmissionTime() {
        // Reports 0 whenever the device is not connected, even if remoteSettings still holds a
        // value.
        if (isConnected()) {
            return remoteSettings.getNextTransmission();
        } else return 0;
    }

    @Override
    public int getPollInterval() {
        // Converts to whole seconds by integer division, so 1500 ms reports 1 and anything below
        // 1000 ms reports 0.
        return (pollIntervalMillis >= 1000 ? pollIntervalMillis / 1000 : 0);
    }

    @Override
    public String getProtocolVersion() {
        return "";
    }

    @Override
    public String getSerialNumber() {
        return serialNumber;
    }

    @Override
    public String getSoftwareRevision() {
        return "";
    }

    @Override
    public int getTransmissionInterval() {
        return settings.getTransmissionInterval();
    }

    @Override
    public boolean isSensorEnabled(int index) {
        return settings.isSensorEnabled(index);
    }

    @Override
    public void refresh() {

        new StringBuilder().append(serialNumber).append(" refresh()").toString();

        // Removes any queued fetch first, so the fetch posted below is not joined by an older
        // scheduled one.
        cancelPendingFetch();

        // There are four outcomes: connected without a network disconnects and completes at once;
        // connected with a network fetches now; disconnected with autoReconnect and a network
        // reconnects; disconnected with autoReconnect and no network completes at once. When
        // disconnected with autoReconnect false, nothing is broadcast.
        if (isConnected()) {
            //Device is still reachable, fetch latest temperature readings
            if (!this.isNetworkAvailable()) {
                new StringBuilder().append(serialNumber).append(": refresh(): no longer reachable => disconnect").toString();
                // Passing the current flag keeps the autoReconnect choice, so a later network
                // change can reconnect.
                disconnect(autoReconnect);
                this.broadcastRefreshComplete(true);
            } else {
                new StringBuilder().append(serialNumber).append(": refresh(): still connected : Initiate Fetch").toString();
                initiateFetch();
                // The refresh-complete broadcast is deferred until poll runs on the worker
                // handler.
                fetchPending = true;
            }
        } else {
            //Device is disconnected
            if (autoReconnect) {
                if (isNetworkAvailable()) {
                    new StringBuilder().append(serialNumber).append(": refresh(): autoReconnect flag set : Initiate Connection").toString();
                    initiateConnection();
                    fetchPending = true;
                } else {
                    new StringBuilder().append(serialNumber).append(": refresh(): autoReconnect flag not set : no internet so not initating connection").toString();
                    broadcastRefreshComplete(true);
                }
            }
        }

    }

    @Override
    public void requestConnection() throws IllegalStateException, ThermaLibException {
        // Both checks throw before any state changes; setting autoReconnect lets later refreshes
        // and network changes reconnect automatically.
        if (!adapter.isServiceConnected()) throw new ThermaLibException("Service is not connected");
        if (getConnectionState() == ConnectionState.UNAVAILABLE) throw new ThermaLibException("Device is not available");
        autoReconnect = true;
        initiateConnection();
    }

    /**
     * disconnect(false) clears autoReconnect only when the device is currently connected;
     * otherwise the method does nothing and the flag keeps its value.
     */
    @Override
    public void requestDisconnection() throws IllegalStateException {
        //Disconnect if connected and stop any further fetch
        disconnect(false);
    }

    @Override
    public void setAutoOffInterval(int interval) {
        logCall("setAutoOffInterval");
    }

    @Override
    public void setDisplayedUnitForGenericSensorType(Sensor.GenericType type, Unit unit) {
        // Non-temperature types are ignored without error; for temperature, only Celsius or
        // Fahrenheit are accepted, and settings are published only when the unit actually changes.
        if (type == Sensor.GenericType.TEMPERATURE) {
            if (unit == Unit.CELSIUS || unit == Unit.FAHRENHEIT) {
                if (unit != getDisplayedUnitForGenericSensorType(type)) {
                    settings.setTemperatureDisplayUnit(unit);
                    publishSettings();
                }
            } else {
                throw new IllegalArgumentException("Can only use Celsius or Fahrenheit for temperature");
            }
        }
    }

    @Override
    public void setMeasurementInterval(int interval) {
        // Publishes only on a real change, so setting the current value sends no request to the
        // adapter.
        if (interval != getMeasurementInterval()) {
            settings.setMeasurementInterval(interval);
            publishSettings();
        }
    }

    @Override
    public void setPollInterval(int seconds) throws ThermaLibException {
        // The product with 1000 is an int, so seconds must stay at or below 2147483 for the
        // millisecond value to fit.
        if (seconds < 0) throw new IllegalArgumentException("attempt to set negative poll rate");
        this.pollIntervalMillis = seconds * 1000;
        // scheduleFetch uses pollDelayMillis, not the new interval, so the new rate applies from
        // the next state transition; zero only removes the queued task.
        if (pollIntervalMillis > 0) {
            scheduleFetch();
        } else {
            cancelPendingFetch();
        }
    }

    @Override
    public void setTransmissionInterval(int interval) {
        if (interval != getTransmissionInterval()) {
            settings.setTransmissionInterval(interval);
            publishSettings();
        }
    }

    @Override
    public void updateRssi() {
        logCall("updateRssi");
    }

    private boolean isActive() {
        ConnectionState state = getConnectionState();
        // CONNECTING counts as active so that the first fetch after initiateConnection still
        // polls, which moves the state to CONNECTED.
        return ((state == ConnectionState.CONNECTED) || (ConnectionState.CONNECTING == state));
    }

    /**
     * Cancelling first keeps at most one scheduled copy of fetchTask queued per device.
     */
    private void scheduleFetch() {
        cancelPendingFetch();
        if (pollDelayMillis > 0) {
            this.adapter.getWorkerHandler().postDelayed(fetchTask, pollDelayMillis);
        }
    }

    /**
     * The same Runnable instance is used for post and removeCallbacks, so cancellation matches it
     * by identity. The activity check is repeated after polling because poll can disconnect
     * through handleFetchError, which stops rescheduling.
     */
    Runnable fetchTask = new Runnable() {
        @Override
        public void run(){
            getLogTag() ;
            new StringBuilder().append(serialNumberOf(CloudDevice.this)).append(" mFetchTask run()").toString();

            //If the Device is still connected, call poll() then fetchPackets()
            if( isDeviceActive(CloudDevice.this) ) {
                pollDevice(CloudDevice.this);
                fetchPacketsOf(CloudDevice.this);
            }

            // If the device is still active, reschedule the fetch task
            if (isDeviceActive(CloudDevice.this)) {
                scheduleFetchFor(CloudDevice.this);
            }
        }
    };

    // Method that checks the network connection status
    private boolean isNetworkAvailable(){

        // An active network that is only connecting counts as unavailable here.
        ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        //If there is active connection and it is connected
        return (activeNetworkInfo != null && activeNetworkInfo.isConnected());
    }

    // Method that fetches the instrument data from the API
    private void poll() {
        new StringBuilder().append(getSerialNumber()).append(": POLLING, STATE=").append(describeState(pollState)).toString();
        // The instrument comes from the cloud client's cache for this device; a null result skips
        // all processing, but the pending refresh is still completed below.
        try {
            DeviceSettings instrument = this.cloudClient.getCachedInstrument(this);

            // Only process if the API returned an instrument object
            if( instrument != null ){
                long broadcast  = instrument.getBroadcastUpdate();
                long settingsTs = instrument.getSettingsUpdate();
                // An update is detected only on a strict increase: with a stored 1000 and a
                // fetched broadcast of 1500, broadcastUpdated is true; the same 1500 on the next
                // poll is false.
                boolean broadcastUpdated = (broadcastTimestamp < broadcast);
                boolean settingsUpdated = (settingsTimestamp < settingsTs);

                // The stored timestamps are updated before the state machine runs, so its
                // comparisons with lastSettingsRequest use the newly fetched values.
                broadcastTimestamp = broadcast;
                settingsTimestamp = settingsTs;

                //If either fetched timestamp advanced, apply the fetched data
                boolean anyUpdated = (broadcastUpdated || settingsUpdated );
                if( anyUpdated ) {
                    // Applying data also moves the connection to CONNECTED and marks the device
                    // ready on first use.
                    applyRemoteSettings(instrument);
                    logSettingsUpdate(broadcastTimestamp, broadcastUpdated, settingsTimestamp, settingsUpdated);
                }

                //Handle the internal state machine for settings update detection
                if( pollState == stateWaitForInstrument ){

                    //If the fetched values have a more recent timestamps we assume we received further data from the unit
                    if( lastSettingsRequest < broadcastTimestamp ){
                        //transition to waitNoFurtherUpdates state
                        transitionState(stateWaitForNoUpdates, "Broadcast timestamp updated");
                        // Starts the quiet timer that the wait-for-no-updates branch measures
                        // against timeoutMillis.
                        lastUpdateMillis = System.currentTimeMillis();
                    }
                } else if ( pollState == stateWaitForNoUpdates ){

                    //Check if settings timestamp is updated and inform client if it is
                    if( settingsUpdated ){
                        //Rest timer and wait for further settings updates
                        lastUpdateMillis = System.currentTimeMillis();
                    } else if(broadcastUpdated) {
                            notifySettingsChanged();
                        transitionState(stateNormal, "Further broadcast from unit");
                    } else {
                        //Got enough time without any updates, now inform the client settings changed
                        if (System.currentTimeMillis() - lastUpdateMillis > timeoutMillis) {
                            notifySettingsChanged();
                            transitionState(stateNormal, String.format("%.2f seconds without an update",(System.currentTimeMillis() - lastUpdateMillis) / 1000.0f));
                        }
                    }
                } else if ( pollState == stateNormal){

                    //If settings have been updated or the remote settings have not been fetched yet, let's inform the client
                    if( settingsUpdated || !remoteSettingsFetched )
                    {
                        // In the normal state the client hears of every settings advance, and of
                        // the first poll after connecting even without one.
                        notifySettingsChanged();
                    }
                }

                //Manage updating the remote settings if the unit next transmission time has passed (independently of the polling rate)
                if( instrument.getNextTransmission() < System.currentTimeMillis() ) {
                    applyRemoteSettings(instrument);
                }
            }

        }

        //Handle polling errors
        catch (Exception e) {
            // Any exception, including one from the cloud client, goes through handleFetchError,
            // which may disconnect depending on the transmission grace window.
            handleFetchError(e);
        }

        // If a refresh was initiated via refresh method and it is complete, broadcast the icon change.
        if( fetchPending ) {
            this.broadcastRefreshComplete(true);
            fetchPending = false;
        }
    }

    private void notifySettingsChanged() {
        //Make our snapshot of the Remote Settings and send updated notification
        settings = remoteSettings.getSnapshot();
        remoteSettingsFetched = true;
        this.adapter.getDelegate().onRemoteSettingsChange(adapter, this);
    }

    // Method that fetch the measurement data from the API (doesn't update instrument settings)
    private void fetchPackets() {
        new StringBuilder().append("").append(getSerialNumber()).append(": fetchPackets()").toString();
        try {
            // Call API method to fetch packets
            List<Long> updatedSensors = new ArrayList<Long>();
            // The cloud client fills the list with identifiers of sensors that received new
            // packets; each is then broadcast with notification code 7.
            this.cloudClient.fetchPackets(this.adapter, updatedSensors);

            // Broadcast the readings updates
            for( int idx = 0; idx < updatedSensors.size(); ++idx ){
                this.broadcastNotification(7, null, updatedSensors.get(idx));
            }
        } catch (Exception e) {
            // Packet errors are only logged; unlike poll errors, they never lead to a
            // disconnection.
            Log.e(logTag, "fetchPackets() threw an exception", e);
        }
    }

    private void cancelPendingFetch() {
        new StringBuilder().append(serialNumber).append(" cancelPendingFetch").toString();
        // The handler is null-checked here only; fetchNow and scheduleFetch use it directly.
        if (this.adapter.getWorkerHandler() != null) {
            this.adapter.getWorkerHandler().removeCallbacks(fetchTask);
        }
    }

    private void initiateConnection() {

        new StringBuilder().append(serialNumber).append("initiateConnection").toString();
        // Remote data and both timestamps are reset so the first instrument with positive
        // timestamps counts as updated, which is what moves the state from CONNECTING to
        // CONNECTED.
        setConnectionState(ConnectionState.CONNECTING, (new Date()).getTime());
        remoteSettings = new DeviceSettings();
        broadcastTimestamp = 0;
        settingsTimestamp = 0;
        initiateFetch();
    }

    private void initiateFetch() {
        new StringBuilder().append(serialNumber).append(" initiateFetch").toString();
        fetchNow();
    }

    private void fetchNow() {
        new StringBuilder().append(serialNumber).append(" runFetchNow()").toString();
        // Posts for immediate execution without removing queued copies; refresh cancels first, but
        // requestConnection does not.
        adapter.getWorkerHandler().post(fetchTask);
    }

    // Applies instrument data fetched from the cloud
    private void applyRemoteSettings(DeviceSettings instrument) {
        // This stores a reference to the fetched object, and setMaxSensorCount may rebuild the
        // sensor list. The update is stamped with the later of the two timestamps, so broadcast
        // 2000 and settings 1500 give 2000.
        if (getConnectionState() != ConnectionState.CONNECTED) {
            setConnectionState(ConnectionState.CONNECTED, System.currentTimeMillis());
        }
        this.remoteSettings = instrument;
        setMaxSensorCount(instrument.getMaxSensorCount());

        // On the first update of settings, send onReady signal
        if (!isReady()) {
            setReady(true);
        }
        broadcastUpdated(Math.max(broadcastTimestamp, settingsTimestamp));
    }

    private void disconnect(boolean autoReconnect) {

        // Acts only while connected: it stops polling, drops readiness, empties the remote data
        // and the local snapshot, and zeroes timestamps so the next connection starts fresh.
        if (isConnected()) {
            cancelPendingFetch();
            this.autoReconnect = autoReconnect;
            setReady(false);
            remoteSettings     = new DeviceSettings();
            settings           = remoteSettings.getSnapshot();
            remoteSettingsFetched  = false;
            settingsTimestamp  = 0;
            broadcastTimestamp = 0;
            setConnectionState(ConnectionState.DISCONNECTED, System.currentTimeMillis());
        }
    }

    private void handleFetchError(Exception ex) {

        // Each branch builds a reason string, but disconnectWithReason decides whether a
        // disconnection actually happens.
        Log.e(logTag, "FETCH ERROR", ex);

        String reason = "";

        //Handle only a few known errors for now
        if (ex instanceof CodedException) {

            final int code = ((CodedException) ex).getCode();

            ConnectivityManager connManager = (ConnectivityManager) this.adapter.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            android.net.NetworkInfo activeNetworkInfo = connManager.getActiveNetworkInfo();

            // Network state is checked before the error code, so a missing network reports
            // NO_INTERNET whatever the code was.
            if (activeNetworkInfo == null) {
                reason = getContext().getString(R.string.no_internet);
                disconnectWithReason(reason, ThermaLib.ClientCallbacks.DeviceDisconnectionReason.NO_INTERNET);

            } else if (!activeNetworkInfo.isConnectedOrConnecting()) {
                reason = ex.getMessage();
                disconnectWithReason(reason, ThermaLib.ClientCallbacks.DeviceDisconnectionReason.UNEXPECTED);

            } else if (code == 408 || code == 504) {
                // The code is appended directly to the resource string, so a 504 ends with "504".
                reason = getContext().getString(R.string.communication_timout) + code;
                disconnectWithReason(reason, ThermaLib.ClientCallbacks.DeviceDisconnectionReason.UNEXPECTED);

            } else {
                reason = getContext().getString(R.string.communication_error) + code;
                disconnectWithReason(reason, ThermaLib.ClientCallbacks.DeviceDisconnectionReason.UNEXPECTED);
            }
        } else if (ex instanceof ParseException) {
            reason = "Unexpected Error|invalid data received from cloud";
            disconnectWithReason(reason, ThermaLib.ClientCallbacks.DeviceDisconnectionReason.UNEXPECTED);
        } else {
            reason = "Unexpected Error|" + ex.getLocalizedMessage();
            disconnectWithReason(reason, ThermaLib.ClientCallbacks.DeviceDisconnectionReason.UNEXPECTED);
        }
    }

    /**
     * Errors are tolerated until the unit is overdue. For example, with nextTransmission 100000
     * and a 1000 ms grace, a disconnection happens only after time 101000; before that the error
     * is ignored and fetchTask keeps rescheduling.
     */
    private void disconnectWithReason(String reason, ThermaLib.ClientCallbacks.DeviceDisconnectionReason code) {
        if( remoteSettings != null){
            //Only disconnect once the expected next transmission time plus a grace delay has passed
            if( (remoteSettings.getNextTransmission() + transmissionGraceMillis) < System.currentTimeMillis() ) {
                setConnectionState(ConnectionState.DISCONNECTED, System.currentTimeMillis());
                broadcastUnexpectedDisconnection(reason, code);
                cancelPendingFetch();
            }
        } else {
            setConnectionState(ConnectionState.DISCONNECTED, System.currentTimeMillis());
            broadcastUnexpectedDisconnection(reason, code);
            cancelPendingFetch();
        }
    }

    /**
     * The receiver fires on every connectivity change; it only calls refresh when not connected,
     * and refresh reconnects only when autoReconnect is true.
     */
    private void registerNetworkReceiver(Context context) {

        networkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String.format("NETWORK CHANGE -> %s, mAutoReconnect is %s", (isNetworkAvailable() ? "AVAILABLE": "NOT AVAILABLE,"), (autoReconnect ? "true" : "false"));
                if( !isConnected() ) {
                    refresh();
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(networkReceiver, intentFilter);
    }

    /**
     * Labels are used only to build log text for the poll states.
     */
    private String describeState(int state){
        switch( state ){
            case stateNormal:
                return "NORMAL";
            case stateWaitForInstrument:
                return "WAIT_FOR_INSTRUMENT";
            case stateWaitForNoUpdates:
                return "WAIT_FOR_NO_FURTHER_UPDATES";
            default:
                return "???";
        }
    }

    /**
     * For example, a poll interval of 500 ms gives a 10000 ms delay, 30000 ms keeps 30000, and the
     * wait state uses 2000. The new delay applies only when scheduleFetch next runs; an already
     * queued task keeps its old timing.
     */
    public void transitionState(int target, String reason){
        new StringBuilder().append(serialNumber).append(" STATE TRANSITION -> ").append(describeState(target)).append(" : ").append(reason).toString();
        pollState = target;

        //If we are not waiting for additional updates, transition the period to the value requested by the user
        if( target != stateWaitForNoUpdates ){
            pollDelayMillis = (pollIntervalMillis >= 1000 ? pollIntervalMillis : 10000);
        } else {
            //Set a much shorter period for the wait on updated state
            pollDelayMillis = 2000;
        }
    }

    /**
     * Static accessors let fetchTask and CloudSensor reach this device's private members through
     * an explicit instance.
     */
    public static boolean isDeviceActive(CloudDevice device) {
        return device.isActive();
    }

    public static void pollDevice(CloudDevice device) {
        device.poll();
    }

    public static String serialNumberOf(CloudDevice device) {
        return device.serialNumber;
    }

    public static String getLogTag() {
        return logTag;
    }

    public static void fetchPacketsOf(CloudDevice device) {
        device.fetchPackets();
    }

    public static void scheduleFetchFor(CloudDevice device) {
        device.scheduleFetch();
    }

    public static boolean isNetworkAvailableFor(CloudDevice device) {
        return device.isNetworkAvailable();
    }

    public static boolean autoReconnectOf(CloudDevice device) {
        return device.autoReconnect;
    }

    public static DeviceSettings remoteSettingsOf(CloudDevice device) {
        return device.remoteSettings;
    }

    /**
     * Only the locally held name changes; nothing is published to the cloud.
     */
    public void setDeviceName(String name) {
        this.deviceName = name;
    }

    /**
     * Sensors are rebuilt only when the count changes, for example from 0 to 2 on the first
     * applied instrument; repeated equal counts do nothing.
     */
    public void setMaxSensorCount(int count) {
        int prevMax = maxSensors;
        this.maxSensors = count;
        if (maxSensors != prevMax) {
            refreshSensors();
        }
    }

    // Rebuilds the sensor list and clears any cached readings
    private void refreshSensors() {
        // The cast holds because createSensor produces only CloudSensor instances; every rebuild
        // clears cached readings, so old values never carry over to re-created sensors.
        syncSensors();
        for (Sensor sensor : getSensors()) {
            CloudSensor.clearCachedReadingOf((CloudSensor) sensor);
        }
    }

    /**
     * The request timestamp is compared directly with cloud broadcast timestamps, so both must
     * come from the same clock for the wait state to end correctly.
     */
    public void requestSettingsUpdate(long requestTimestamp) {
        lastSettingsRequest = requestTimestamp;

        //Update period is temporarily changed to bootstrap the sync
        pollDelayMillis = (pollIntervalMillis >= 1000 ? pollIntervalMillis : 10000);

        //Transition to the state of waiting for remotely initiated update
        transitionState(stateWaitForInstrument, "Client settings request");
    }

    /**
     * The local snapshot is sent to the adapter as requested settings, and listeners are told of an
     * update stamped with the current time.
     */
    private void publishSettings() {
        adapter.requestSettingsUpdate(this, settings);
        broadcastUpdated(System.currentTimeMillis());
    }

    /**
     * Alarm, name and enabled state come from the local snapshot, so they reflect unpublished
     * edits; reading, trim and type come from the latest remote data.
     */
    public class CloudSensor extends BaseSensor {

        /**
         * Holds the last accepted sample so a value survives polls that carry no reading; it is
         * cleared whenever the sensor list is rebuilt.
         */
        private Sample lastReading = null;

        private CloudSensor(int index) {
            super(index);
        }

        @Override
        public Device getDevice() {
            return CloudDevice.this;
        }

        @Override
        public float getHighAlarm() {
            // Sensor.NO_VALUE is returned when the alarm is disabled, whatever limit is stored.
            return (settingsOf(CloudDevice.this).isSensorHighAlarmEnabled(getIndex())
                    ? settingsOf(CloudDevice.this).getSensorHighLimit(getIndex())
                    : Sensor.NO_VALUE);
        }

        @Override
        public float getLowAlarm() {
            return (settingsOf(CloudDevice.this).isSensorLowAlarmEnabled(getIndex())
                    ? settingsOf(CloudDevice.this).getSensorLowLimit(getIndex())
                    : Sensor.NO_VALUE);
        }

        @Override
        public String getName() {
            return settingsOf(CloudDevice.this).getSensorName(getIndex());
        }

        @Override
        public float getReading() {
            // The order of checks keeps the previous reading: a null sample or a value of 8888
            // leaves lastReading as it was, and NO_VALUE is returned only if nothing has been
            // accepted yet.
            Sample latestReading = remoteSettingsOf(CloudDevice.this).getLastSavedReading(getIndex());

            // If there is no reading attached, keep the last registered reading
            if( latestReading != null ){
                // WiFi units might continue transmitting the 8888 value for TC units so let's not register these
                if( latestReading.getValue() != 8888.0f ){
                    lastReading = latestReading;
                }
            }

            return (lastReading != null ? lastReading.getValue() : Sensor.NO_VALUE);
        }

        private void clearReading(){
            lastReading = null;
        }

        @Override
        public long getReadingTimestamp() {
            // The cache is updated only in getReading, so the timestamp belongs to whatever sample
            // getReading last accepted.
            return (lastReading != null ? lastReading.getTimeStamp() : 0);
        }

        @Override
        public void getTrimSetDate(DateStamp dateStamp) {
            dateStamp.set(remoteSettingsOf(CloudDevice.this).getSensorTrimDate(getIndex()));
        }

        @Override
        public float getTrimValue() {
            return remoteSettingsOf(CloudDevice.this).getSensorTrimValue(getIndex());
        }

        @Override
        public Sensor.Type getType() {
            return remoteSettingsOf(CloudDevice.this).getSensorType(getIndex());
        }

        @Override
        public boolean isEnabled() {
            return settingsOf(CloudDevice.this).isSensorEnabled(getIndex());
        }

        @Override
        public boolean setName(String name) {
            // Requires a non-null name; the call always returns true and publishes only when the
            // name differs.
            if (!name.equals(getName())) {
                settingsOf(CloudDevice.this).setSensorName(getIndex(), name);
                publishSettingsOf(CloudDevice.this);
            }
            return true;
        }

        @Override
        public void setEnabled(boolean enabled) {
            if (enabled != isEnabled()) {
                settingsOf(CloudDevice.this).setSensorEnabled(getIndex(), enabled);
                publishSettingsOf(CloudDevice.this);
            }
        }

        @Override
        public void setHighAlarm(float temperature) {
            // Passing Sensor.NO_VALUE disables the alarm, any other value enables it with that
            // limit, and a value equal to the current alarm changes nothing.
            if (temperature != getHighAlarm()) {
                if (temperature == Sensor.NO_VALUE) {
                    settingsOf(CloudDevice.this).setSensorHighAlarmEnabled(getIndex(), false);
                } else {
                    settingsOf(CloudDevice.this).setSensorHighAlarmEnabled(getIndex(), true);
                    settingsOf(CloudDevice.this).setSensorHighLimit(getIndex(), temperature);
                }
                publishSettingsOf(CloudDevice.this);
            }
        }

        @Override
        public void setLowAlarm(float temperature) {
            // This mirrors setHighAlarm for the low limit, including the NO_VALUE rule and the
            // no-op on an equal value.
            if (temperature != getLowAlarm()) {
                if (temperature == Sensor.NO_VALUE) {
                    settingsOf(CloudDevice.this).setSensorLowAlarmEnabled(getIndex(), false);
                } else {
                    settingsOf(CloudDevice.this).setSensorLowAlarmEnabled(getIndex(), true);
                    settingsOf(CloudDevice.this).setSensorLowLimit(getIndex(), temperature);
                }
                publishSettingsOf(CloudDevice.this);
            }
        }

        @Override
        public void setTrimSetDate(DateStamp date) {
            // Trim values are read from remote data but cannot be set here; both trim setters only
            // log the call.
            CloudDevice.this.logCall("setTrimSetDate");
        }

        @Override
        public void setTrimValue(float offset) {
            CloudDevice.this.logCall("setTrimValue");
        }

        public static void clearCachedReadingOf(CloudSensor sensor) {
            sensor.clearReading();
        }
    }

    /**
     * Returns the live snapshot, so CloudSensor setters edit the device's settings object directly
     * before publishing.
     */
    public static DeviceSettings settingsOf(CloudDevice cloudDevice) {
        return cloudDevice.settings;
    }

    public static void publishSettingsOf(CloudDevice cloudDevice) {
        cloudDevice.publishSettings();
    }

    private void logSettingsUpdate(long cloudTimestamp, boolean cloudUpdated, long onDeviceTimestamp, boolean onDeviceUpdated) {
        // Both timestamps and the request time are formatted as time of day, with a "*" marking
        // each timestamp that advanced in this poll.
        String cloudTS = timeFormat.format(new Date(cloudTimestamp));
        String onDeviceTS = timeFormat.format(new Date(onDeviceTimestamp));

        String.format("UPDATED SETTINGS: Request@%s Broadcast@%s%s Settings@%s%s",
                timeFormat.format(new Date(lastSettingsRequest)),
                cloudTS,
                (cloudUpdated ? "*" : " "),
                onDeviceTS,
                (onDeviceUpdated ? "*" : " ")
        );
    }
}
