/*
 * Connects the library to the cloud service through a CloudSoap client. It handles app key checks,
 * device discovery, device registration and revocation, and settings updates. Calls to the client
 * are posted to a background HandlerThread, and their outcomes are posted back to the main looper
 * before the delegate is told. A scan sets the shared volatile scanning flag, turns each
 * discovered connection into a device through getRealDevice, and then reports the scan result.
 * After a successful scan, adjustAfterScan marks known devices missing from the result as
 * UNREGISTERED.
 */
package uk.co.galnorio.thermalib;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Base64;
import android.util.Log;

import java.util.List;

/**
 * Transport adapter responsible for communicating with Thermalib Cloud.
 */
class CloudAdapter extends TransportAdapter {

	/**
	 * Single shared adapter, created lazily by getInstance.
	 */
	private static CloudAdapter instance = null;
	private final Handler mainHandler;
	private final Handler workerHandler;
	/**
	 * Volatile because the worker thread clears it while isScanning may read it from another
	 * thread.
	 */
	private volatile boolean scanning = false;
	private CloudSoap cloudClient = new CloudSoapClient();
	private ConnectivityManager connectivityManager;


	@Override
	public void resetState() {
		//Nothing especial to clean up
	}

	@Override
	public void onScanStarted() {
		// Without an active session no work is posted, and the failure is reported at once on the
		// calling thread.
		if (this.cloudClient.isSessionActive()) {
			// Set before posting, so isScanning returns true as soon as this method returns.
			scanning = true;
			workerHandler.post(new Runnable() {
				@Override
				public void run() {
					try {
						List<CloudSoap.Connection2> connections = getCloudClient().discoverDevices();
						// A null list ends the task with a failure report; the finally block
						// still clears scanning.
						if (connections == null) {
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									notifyScanCompleted(ThermaLib.ScanResult.FAILURE_UNSPECIFIED);
								}
							});
							return;
						}

						// Convert found connections to devices
						for (CloudSoap.Connection2 dc : connections) {
							// getRealDevice either reuses a known device or creates a DISCONNECTED
							// one, so repeated scans don't duplicate devices.
							addDevice(getRealDevice(dc));
						}

						connections.size();
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								notifyScanCompleted(ThermaLib.ScanResult.SUCCESS);
							}
						});

					} catch (CodedException e) {
						// Any CodedException is logged with its status code and reported only as
						// FAILURE_UNSPECIFIED.
						final int status = e.getCode();
						Log.e("CloudAdapter", "Cloud Exception during scan for devices: status " + status, e.getCause());
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								notifyScanCompleted(ThermaLib.ScanResult.FAILURE_UNSPECIFIED);
							}
						});
					} finally {
						scanning = false;
					}
				}
			});
		} else {
			Log.e("Scan Error", "AppKey Not Initialized");
			notifyScanCompleted(ThermaLib.ScanResult.FAILURE_UNSPECIFIED);
		}
	}


	@Override
	public boolean cancelScanning() {
		return false;
	}

	@Override
	public void adjustAfterScan(ThermaLib.ScanResult result, List<Device> newSetDevices) {
		// Mark all devices not in the scan result UNREGISTERED
		if (result == ThermaLib.ScanResult.SUCCESS && isServiceConnected()) {
			// Runs only when the scan succeeded and the session and network are both up, so a
			// failed scan never unregisters devices.
			for (Device device : getTransportDevices()) {
				if (!newSetDevices.contains(device)) { // Use Device.equals()
					Log.e("CloudAdapter", String.format("%s: marking as unregistered because not found in device scan", device.getIdentifier()));
					((BaseDevice) device).setConnectionState(Device.ConnectionState.UNREGISTERED, System.currentTimeMillis());
				}
			}
		}
	}

	/**
	 * Used by generateKey, because devices seen under the previous key may not belong to the new
	 * session.
	 */
	private void markAllUnavailable() {
		for (Device d : getTransportDevices()) {
			((BaseDevice) d).setConnectionState(Device.ConnectionState.UNAVAILABLE, System.currentTimeMillis());
		}
	}


	private CloudAdapter(Context context, Delegate delegate) {
		// Transport id 2 must match the id getRealDevice uses to look up existing devices.
		super(context, ThermaLib.Transport.WS_THERMACLOUD, "CloudAdapter", delegate);
		HandlerThread handlerThread;
		handlerThread = new HandlerThread("ThermaLib WiFi Device Handler ");
		handlerThread.start();
		// Callbacks and delegate notifications go through this handler so they run on the app's
		// main thread, while workerHandler runs the client calls off it.
		mainHandler = new Handler(context.getMainLooper());
		workerHandler = new Handler(handlerThread.getLooper());
		connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	
	/** @return The shared adapter instance, created on first use */
	public static synchronized CloudAdapter getInstance(Context context, Delegate delegate) {
		// Only the first call's context and delegate are used; later calls return the existing
		// adapter and ignore both arguments.
		if (instance == null) {
			instance = new CloudAdapter(context, delegate);
		}
		return instance;
	}

	// Whether the network is connected or connecting
	@Override
	public boolean isEnabled() {
		// getActiveNetworkInfo returns null when there is no default network, which counts as
		// disabled.
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnectedOrConnecting();
	}


	@Override
	public boolean isScanning() {
		return scanning;
	}

	public Handler getWorkerHandler() {
		return workerHandler;
	}

	public CloudSoap getCloudClient() {
		return cloudClient;
	}

	@Override
	public boolean isServiceConnected() {
		// Requires both an active cloud session and a network that is connected or connecting.
		return cloudClient.isSessionActive() && this.isEnabled();
	}

	@Override
	public Device createDevice(Context context, String id) {
		return new CloudDevice(context, id, CloudAdapter.this);
	}

	/**
	 * Posted to the worker thread by requestSettingsUpdate; a failed update is only logged and
	 * nothing is sent to the delegate.
	 */
	public class SettingsUpdateTask implements Runnable {
		private final Device device;
		private final DeviceSettings settings;

		public SettingsUpdateTask(Device device, DeviceSettings settings) {
			this.device = device;
			this.settings = settings;
		}

		@Override
		public void run() {
			// Holds the adapter's monitor during the client call, so updates from this task never
			// overlap each other.
			synchronized (CloudAdapter.this) {
				if (!cloudClient.updateSettings(device, settings))
					Log.e("CloudAdapter", "Error setting settings for device " + device.getIdentifier());
			}
		}
	}


	public void checkKey(String appKeyInBase64) {
		String.format("checkKey(appKeyInBase64=%s)", "(hidden)");

		if (isKeyChanged(appKeyInBase64)) {
			// checkKey on the client takes no argument; the decoded key reaches the client only
			// through deauthorizeDevice in isKeyChanged.
			if (this.cloudClient.checkKey()) {
				notifyAccessRequestComplete(true, "Key is authenticated on the server", encodeBase64(this.cloudClient.getSessionKey()));

			} else
				notifyAccessRequestComplete(false, "Key is not authenticated on the server", null);
		}
	}

	// Has the Key changed?
	private boolean isKeyChanged(String appKeyInBase64) {
		{
			// Returns true only when the key decodes and deauthorizeDevice accepts it; in every
			// other case the delegate has already been notified. For example, an empty string
			// reports "Error with Key" and returns false, so checkKey stops.
			boolean result = false;
			String.format("decodeKeyString(appKeyInBase64=%s)", "(hidden)");

			if (appKeyInBase64 == null || appKeyInBase64.length() == 0) {
				notifyAccessRequestComplete(false, "Error with Key", null);
			} else {
				String appKey;
				try {
					// The key must be Base64 without line breaks; malformed input throws
					// IllegalArgumentException, which is reported as a key error.
					appKey = new String(Base64.decode(appKeyInBase64.getBytes(), Base64.NO_WRAP));
				} catch (IllegalArgumentException e) {
					notifyAccessRequestComplete(false, "Error with Key", null);
					return false;
				}

				result = true;
				// A false result is treated as an unchanged key and reported as success with a
				// null session key, so no server check follows.
				if (!this.cloudClient.deauthorizeDevice(appKey)) {
					notifyAccessRequestComplete(true, "Key is the same", null);
					result = false;
				}
			}
			return result;
		}
	}

	public void generateKey() {
		String.format("generateKey()");

		// On success the delegate receives the new session key re-encoded as Base64.
		if (this.cloudClient.generateKey())
			notifyAccessRequestComplete(true, "Successfully generated new Key", encodeBase64(this.cloudClient.getSessionKey()));
		else {
			notifyAccessRequestComplete(false, "Unable to generate key", null);
		}
		// Runs whatever the key result; devices found by a later scan return to DISCONNECTED in
		// getRealDevice.
		markAllUnavailable();
	}

	// Finds or creates the device for a connection found by the cloud scan
	public Device getRealDevice(CloudSoap.Connection2 connection) {
		// Existing devices are matched by connection identifier within this transport only.
		CloudDevice temp = (CloudDevice) ThermaLib.instance(getContext()).getDeviceWithAddressAndTransport(connection.getIdentifier(), ThermaLib.Transport.WS_THERMACLOUD);
		if (temp == null) {
			new StringBuilder().append("getRealDevice() creating device : ").append(connection.getIdentifier());
			temp = new CloudDevice(getContext(), connection.getIdentifier(), CloudAdapter.this);
			// New devices start DISCONNECTED and take the connection's label as their name.
			temp.setConnectionState(Device.ConnectionState.DISCONNECTED, System.currentTimeMillis());
			temp.setDeviceName(connection.getLabel());
		} else {
			new StringBuilder().append("getRealDevice() not creating device (already exists) : ").append(connection.getIdentifier());

			// Found again by the scan, so no longer unavailable
			if (temp.getConnectionState() == Device.ConnectionState.UNAVAILABLE) {
				temp.setConnectionState(Device.ConnectionState.DISCONNECTED, System.currentTimeMillis());
			}
		}

		return temp;
	}

	public void requestSettingsUpdate(Device device, DeviceSettings s) {
		String.format("requestRemoteSettingsUpdate(serialNumber=%s, (settings))", device.getSerialNumber());

		// The client call runs on the worker thread, so the caller never blocks on the network.
		workerHandler.post(new SettingsUpdateTask(device, s.getSnapshot()));
	}

	// Base64 without line feeds
	private String encodeBase64(String s) {
		// Null in gives null out, which the failure notifications rely on to pass no session key.
		return s != null ? Base64.encodeToString(s.getBytes(), Base64.NO_WRAP) : null;
	}

	// Calls onAccessRequestComplete
	private void notifyAccessRequestComplete(final boolean success, final String message, final String sessionKeyInBase64) {
		// The delegate is always called on the main thread, even when the request was handled on
		// the worker thread.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (success)
					new StringBuilder().append("Access request succeeded: ").append(message);
				else
					Log.e("CloudAdapter", "Access request failed: " + message);
				getDelegate().onAccessRequestComplete(CloudAdapter.this, success, message, sessionKeyInBase64);
			}
		});
	}

	// Calls onDeviceAccessRequestComplete
	private void notifyDeviceAccessComplete(final Device device, final boolean success, final String message, final Device.ConnectionState connectionState) {
		// The state is changed before the delegate is called, so the delegate already sees the new
		// connection state.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				((BaseDevice) device).setConnectionState(connectionState, System.currentTimeMillis());

				getDelegate().onDeviceAccessRequestComplete(CloudAdapter.this, device, success, message);
			}
		});
	}

	// Calls onDeviceRevokeRequestComplete
	private void notifyDeviceRevokeComplete(final Device device, final boolean success, final String message, final Device.ConnectionState connectionState) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				((BaseDevice) device).setConnectionState(connectionState, System.currentTimeMillis());

				getDelegate().onDeviceRevokeRequestComplete(CloudAdapter.this, device, success, message);
			}
		});
	}

	@Override
	public void reportAccessRequest(final String appKeyInBase64) {
		String.format("requestAccess(appKeyIn=%s)", "<hidden>");

		// A null key asks the server for a new key; any other value is checked. Both run on the
		// worker thread and only while the network is up.
		if (this.isEnabled())
			workerHandler.post(new Runnable() {
				@Override
				public void run() {
					// =====================
					// Task on worker thread
					// =====================
					if (appKeyInBase64 == null) {
						generateKey();

					} else {
						checkKey(appKeyInBase64);
					}
				}
			}); // runnable
		else
			notifyAccessRequestComplete(false, "Network is not connected", null);
	}

	@Override
	public void reportDeviceAccessRequest(final Device device, final Object args) {
		String.format("requestDeviceAccess(serialNumber=%s, deviceAccessKey=%s)", device.getSerialNumber(), "(hidden)");

		if (this.cloudClient.isSessionActive()) {
			// args must be the device access key as a String; any other type throws
			// ClassCastException here, before the task is posted.
			final String deviceAccessKey = (String) args;
			workerHandler.post(new Runnable() {
				@Override
				public void run() {
					if (getCloudClient().registerDevice(device.getIdentifier(), deviceAccessKey)) {
						if (device.getConnectionState() == Device.ConnectionState.UNREGISTERED) //If just added as unregistered go disconnected.
							notifyDeviceAccessComplete(device, true, "Request Device Access Successful", Device.ConnectionState.DISCONNECTED);
						else //Keep the current state
							notifyDeviceAccessComplete(device, true, "Request Device Access Successful", device.getConnectionState());
					} else {
						// A failed registration leaves the device UNAVAILABLE, whatever its
						// earlier state was.
						notifyDeviceAccessComplete(device, false, "Could not Request Device Access", Device.ConnectionState.UNAVAILABLE);
					}
				}
			}); // runnable
		} else
			notifyDeviceAccessComplete(device, false, "Could not Request Device Access - Please Initialize AppKey", device.getConnectionState());
	}

	@Override
	public void reportDeviceRevokeRequest(final Device device) {
		String.format("revokeDeviceAccess(serialNumber=%s)", device.getSerialNumber());

		if (this.cloudClient.isSessionActive())
			workerHandler.post(new Runnable() {
				@Override
				public void run() {
					// A successful removal makes the device UNREGISTERED; a failure keeps its
					// current state.
					if (getCloudClient().removeDevice(device.getIdentifier()))
						notifyDeviceRevokeComplete(device, true, "Revoke Device Access Successful", Device.ConnectionState.UNREGISTERED);
					else
						notifyDeviceRevokeComplete(device, false, "Could not Revoke Device Access", device.getConnectionState());
				}
			});
		else
			notifyDeviceRevokeComplete(device, false, "Can not Revoke Device Access - Please Initialize AppKey", device.getConnectionState());
	}


}
