/*
 * Hosts the screen that shows one form page and lets the user edit it. onCreate reads the page,
 * record and parent ids from the launching intent, builds a PageEditController, and adds a Done
 * button as the list footer. Row taps go through a debounced listener. That listener either starts
 * an item edit activity, whose result onActivityResult stores through the controller, or handles
 * lookup, third-party and HTTP request elements in place. Save and submit run on AsyncTasks that
 * call the controller's savePageData and end in setResultAndFinish. ThermaLib callbacks feed probe
 * readings into the controller, a HandlerThread ticks open timers, and onPause/onResume persist
 * timer start times and sequence counters.
 */
package com.dalledor.apps.iform.core.activities;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;
import androidx.preference.PreferenceManager;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.dalledor.apps.iform.core.Constants;
import com.dalledor.apps.iform.core.EMApplication;
import com.dalledor.apps.iform.core.R;
import com.dalledor.apps.iform.core.ScriptableObjects.BlueThermDataScriptableObject;
import com.dalledor.apps.iform.core.ScriptableObjects.SequenceCounter;
import com.dalledor.apps.iform.core.data.ZCCompanyInfo;
import com.dalledor.apps.iform.core.data.ZCDataRecord;
import com.dalledor.apps.iform.core.data.ZCElement;
import com.dalledor.apps.iform.core.data.ZCFormula;
import com.dalledor.apps.iform.core.data.ZCFormulaException;
import com.dalledor.apps.iform.core.data.ZCLocation;
import com.dalledor.apps.iform.core.data.ZCPage;
import com.dalledor.apps.iform.core.data.ZCServerConfig;
import com.dalledor.apps.iform.core.data.ZCTypes;
import com.dalledor.apps.iform.core.dialogFragments.AlertDialogFragmentNew;
import com.dalledor.apps.iform.core.dialogFragments.DialogPresenter;
import com.dalledor.apps.iform.core.dialogFragments.PleaseWaitDialogFragment;
import com.dalledor.apps.iform.core.dialogFragments.ShowDialogCallback;
import com.dalledor.apps.iform.core.interfaces.AlertDialogCallback;
import com.dalledor.apps.iform.core.interfaces.BlueThermHelperCallback;
import com.dalledor.apps.iform.core.interfaces.DownloadMediaListener;
import com.dalledor.apps.iform.core.interfaces.PermissionsNeededCallback;
import com.dalledor.apps.iform.core.interfaces.TimerCallbacks;
import com.dalledor.apps.iform.core.lookup.AutoFilterViewModel;
import com.dalledor.apps.iform.core.repositories.SqlElementDao;
import com.dalledor.apps.iform.core.repositories.SqlElementRepository;
import com.dalledor.apps.iform.core.repositories.SqlPageDao;
import com.dalledor.apps.iform.core.repositories.SqlPageRepository;
import com.dalledor.apps.iform.core.repositories.elementattributes.SqlElementAttributeDao;
import com.dalledor.apps.iform.core.services.MediaDownloadService;
import com.dalledor.apps.iform.core.util.BlueThermDataReader;
import com.dalledor.apps.iform.core.util.BlueThermHelper;
import com.dalledor.apps.iform.core.util.LocationHelper;
import com.dalledor.apps.iform.core.util.OnDebouncedItemClickListener;
import com.dalledor.apps.iform.core.util.UIHelper;
import com.dalledor.apps.iform.core.util.Util;
import com.dalledor.apps.iform.core.util.ZLog;
import com.dalledor.apps.iform.core.util.media.MediaS3;
import com.dalledor.apps.iform.core.viewmodels.PageEditViewModel;
import com.dalledor.apps.iform.core.viewmodels.ZebraPrintObjectViewModel;
import com.dalledor.apps.iform.core.widget.AudioListViewItem;
import com.dalledor.apps.iform.core.widget.PageEditController;
import com.dalledor.apps.iform.core.widget.PageEditListAdapter;
import com.dalledor.apps.iform.core.widget.TimerListViewItem;
import com.dalledor.apps.iform.core.widget.ZCTimer;
import com.dalledor.apps.iform.core.zebraprinting.DefaultPrinterAddressHelper;
import com.dalledor.apps.iform.core.zebraprinting.ZebraPrintError;
import com.dalledor.apps.iform.core.zebraprinting.ZebraPrintErrorCallback;
import com.dalledor.apps.iform.core.zebraprinting.ZebraPrinter;
import com.evnevia.iform.apps.commonresources.FormData;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.Pair;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

import timber.log.Timber;

import uk.co.galnorio.thermalib.Device;
import uk.co.galnorio.thermalib.ThermaLib;
import uk.co.galnorio.thermalib.ThermaLibException;

/**
 * Displays a page of data.
 */
public class PageEditActivity extends IdleTimeoutActivity implements PermissionsNeededCallback, BlueThermHelperCallback,
		DownloadMediaListener, TimerCallbacks, ZebraPrintErrorCallback, ShowDialogCallback,
		PageEditController.PageLoadCallback, PageEditController.FilterStartCallback, AlertDialogCallback {

	// Request code used when starting an item edit activity.
	public static final int REQUEST_CODE = 2;

	/**
	 * Built once by createThermaLibCallbacks and registered again in every onResume. While it is
	 * null, onResume registers nothing with ThermaLib.
	 */
	private ThermaLib.ClientCallbacksBase mClientCallbacks;

	private PageEditController mController;
	private ListView pageEditList;
	private PageEditListAdapter pageEditListAdapter;
	private UIHelper uiHelper;
	/**
	 * Primary key of the element whose edit was last started from the list. onActivityResult reads
	 * it to know which element receives the returned value, so it must be set before
	 * startActivityForResult.
	 */
	private long mElementPrimaryKey;
	public static final String DONE = "DONE";
	/**
	 * True while a save or submit task is running. onPrepareOptionsMenu disables the save item
	 * from this flag, which blocks a second concurrent save from the menu.
	 */
	private boolean mIsSaving = false;
	/**
	 * Stores one timer start per record, keyed by the record id as a string. The value is a
	 * SystemClock.elapsedRealtimeNanos reading, and an absent key reads back as 0, meaning no
	 * running timer.
	 */
	private SharedPreferences mTimerPreferences;
	private ZCFormula zcFormula;
	private ThermaLib mThermaLib;
	/**
	 * Handle returned by registerCallbacks. onPause needs it for deregisterCallbacks and then
	 * clears it, so deregistration happens once per registration.
	 */
	private Object mCallbackHandler;
	private Handler mHandler;
	private HandlerThread mHandlerThread;
	private Looper mLooper;
	private Device mConnectedDevice;
	/**
	 * Switched by probe button presses and cleared on any connection state change. While it is
	 * true, each onDeviceUpdated from a connected device saves a fresh reading.
	 */
	private boolean mShouldUpdateBlueThermContinuously = false;
	private Button mDoneButton;
	private Toolbar mToolbar;
	private DialogPresenter mDialogPresenter;
	/**
	 * Set by setResultAndFinish. The next onPause reads it to drop, rather than keep, the saved
	 * timer start of record -999, and then resets it.
	 */
	private boolean mIsFinishing;
	private ZCCompanyInfo mCompanyInfo;
	/**
	 * elapsedRealtime in milliseconds of the last probe button press that was accepted. Used for
	 * the 500 ms debounce in onDeviceNotificationReceived.
	 */
	private long mButtonPressedTime;
	private ZebraPrintObjectViewModel mZebraPrintObjectViewModel;
	private BroadcastReceiver mReceiver;
	/**
	 * Guards startTimerThread so that only one timer HandlerThread runs at a time. onResume also
	 * checks it before restarting a timer from preferences.
	 */
	private boolean mTimerIsRunning;
	private BlueThermDataReader mBlueThermDataReader;
	/**
	 * Delay in milliseconds between timer ticks, so visible timers refresh about ten times a
	 * second.
	 */
	private final int REFRESH_RATE = 100;
	/**
	 * Start time in elapsedRealtimeNanos, either taken now or restored from mTimerPreferences.
	 * Zero means no timer has started.
	 */
	private long mStartTime;
	private Runnable mTimerRunnable;
	/**
	 * Last elapsed time computed on the timer thread. stopThreadOnSubmit writes this value into
	 * the timers when the page is submitted.
	 */
	private long mElapsedTimeNanos;
	/**
	 * Value map shared with the controller through setDataValueDictionary and with the Zebra print
	 * view model, keyed by element primary key. An HTTP request element with an entry here already
	 * has a loaded response.
	 */
	private HashMap<Long, Object> dataDict = new HashMap<>();
	/**
	 * Serializable extra "URLValue" from the launching intent. setAdapter applies it only when it
	 * has at least three entries.
	 */
	private HashMap<String, String> urlValue;
	/**
	 * Set only when the page finishes with RESULT_OK. onPause uses it to choose between
	 * subtracting and writing the page sequence counter.
	 */
	private boolean mHasSaved;
	/**
	 * Read from the intent extra "ParentRecordId" (default 0). onResume resolves the parent page
	 * from it for subforms.
	 */
	private long parentRecordId;

	@Override
	public void onAlertDialogCancel() {

	}

	@Override
	public void onAlertDialogOk() {
		// Let the system choose the orientation again
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}

	@Override
	public void onRestart() {
		super.onRestart();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void shouldDownloadMedia(String url, String credentialsJson, final long elementId) {
		// Credentials are used only when the JSON text contains both "AWS_KEY" and "AWS_SECRET".
		// Otherwise it is set to null and the URL goes down the plain-link path.
		if (credentialsJson != null) {
			if (!credentialsJson.contains("AWS_KEY") || !credentialsJson.contains("AWS_SECRET")) {
				credentialsJson = null;
			}
		}
		PleaseWaitDialogFragment pleaseWaitDialogFragment = new PleaseWaitDialogFragment();
		Bundle args = new Bundle();
		args.putString("title_extra", getString(R.string.downloading_attachment));
		pleaseWaitDialogFragment.setArguments(args);
		if (url != null) {
			// The file type is the text after the last dot, lower-cased. For example,
			// ".../report.PDF" gives "pdf". A URL with no dot gives -1 + 1 = 0, so the whole URL
			// becomes the type and matches no case below.
			int end = url.lastIndexOf(".");
			String fileType = url.substring(end + 1).toLowerCase();
			if (credentialsJson != null) {
				// Url requires aws credentials to download presigned link
				pleaseWaitDialogFragment.show(getSupportFragmentManager(), "please_wait_dialog_fragment");
				// The wait dialog is passed to downloadMedia. The returned link is set on a fresh
				// ZCElement built from elementId.
				MediaS3 mediaS3 = new MediaS3(this, url, credentialsJson);
				String downloadUrl = mediaS3.downloadMedia(true, pleaseWaitDialogFragment);
				ZCElement element = new ZCElement(elementId);
				element.setAttachmentLink(downloadUrl);
			} else {
				// Url is a normal link so send it to the download service
				switch (fileType) {
					// Only these extensions start MediaDownloadService. Any other type returns
					// without showing a dialog. The service's completion or error broadcast
					// reaches mReceiver, which dismisses the dialog by the same
					// "please_wait_dialog_fragment" tag.
					case "jpg":
					case "jpeg":
					case "png":
					case "mp4":
					case "mov":
					case "pdf":
					case "html":
						pleaseWaitDialogFragment.show(getSupportFragmentManager(), "please_wait_dialog_fragment");
						Intent intent = new Intent(this, MediaDownloadService.class);
						intent.putExtra("url_extra", url);
						intent.putExtra("element_id_extra", elementId);
						intent.putExtra("file_type_extra", fileType);
						startService(intent);
						break;
					default:
						break;
				}
			}
		}
	}

	/**
	 * Reads the element's "request_url" attribute and expands its ${...} placeholders. It then
	 * checks the result against Patterns.WEB_URL and network availability before starting
	 * CallUrlTask. Each failed step only shows a Snackbar.
	 */
	private void callAPI(ZCElement element) {
		String reqURL = element.getDynamicAttributesMap().get("request_url");
		Timber.e("req_url: " + reqURL);
		if (reqURL == null || reqURL.length() == 0) {
			Snackbar.make(mToolbar, R.string.msg_req_url_not_avail, Snackbar.LENGTH_LONG).show();
			return;
		}
		// Validation runs on the expanded URL, so the pattern check sees the substituted,
		// URL-encoded values rather than the raw placeholders.
		reqURL = evalReqURL(reqURL);
		Timber.d("URLToReq: " + reqURL);
		if (Patterns.WEB_URL.matcher(reqURL).matches()) {
			try {
				if (Util.isNetworkAvailable(this)) {
					// The element's data size goes to the task and caps the accepted response
					// length in onPostExecute.
					new CallUrlTask(element.getPrimaryKey(), element.getDataSize()).execute(reqURL);
				} else {
					Snackbar.make(mToolbar, R.string.msg_no_internet, Snackbar.LENGTH_LONG).show();
				}
			} catch (Throwable t) {
				t.printStackTrace();
			}
		} else {
			Snackbar.make(mToolbar, R.string.msg_url_invalid, Snackbar.LENGTH_LONG).show();
		}
	}

	private PleaseWaitDialogFragment createLoadingDialog() {
		// Returns a non-cancelable dialog only when none tagged "loading_form_dialog" is attached.
		// Otherwise it returns null, and callers then skip adding a duplicate.
		if ((PleaseWaitDialogFragment) getSupportFragmentManager().findFragmentByTag("loading_form_dialog") == null) {
			PleaseWaitDialogFragment dialog = PleaseWaitDialogFragment.getInstance(getString(R.string.loading),
					getString(R.string.loading_form));
			dialog.setCancelable(false);
			return dialog;
		}
		return null;
	}

	private void createThermaLibCallbacks() {
		mClientCallbacks = new ThermaLib.ClientCallbacksBase() {
			@Override
			public void onDeviceConnectionStateChanged(Device device, Device.ConnectionState connectionState, long timestamp) {
				// Every callback below records the reporting device in mConnectedDevice, so later
				// reads use the device that last reported.
				mConnectedDevice = device;
				if (connectionState == Device.ConnectionState.DISCONNECTED) {
					// On disconnect the row shows the new state, and a reconnect is requested
					// straight away. A ThermaLibException from that request is only logged.
					pageEditListAdapter.updateProbeDescription(mController.getTempPosition(), device, connectionState);
					try {
						device.requestConnection();
					} catch (ThermaLibException e) {
						Log.e("PageEditActivity", e.getMessage(), e);
					}
				}
				// Any connection state change stops continuous streaming, so the user must press
				// the probe button again to resume it.
				mShouldUpdateBlueThermContinuously = false;
			}

			@Override
			public void onDeviceNotificationReceived(Device device, int notificationType, byte[] payload, long timestamp) {
				mConnectedDevice = device;
				pageEditListAdapter.updateProbeDescription(mController.getTempPosition(), device, device.getConnectionState());
				if (notificationType == 1) {
					// Probe button press, ignored when repeated within half a second
					long now = SystemClock.elapsedRealtime();
					// Example: presses at 1000 ms and 1300 ms. The second is 300 ms later and is
					// ignored, leaving mButtonPressedTime at 1000. A press at 1600 ms is accepted.
					if (now - mButtonPressedTime >= 500) {
						mButtonPressedTime = now;
						// Each accepted press saves one reading, then toggles streaming: the first
						// press turns continuous updates on and the next turns them off.
						BlueThermDataScriptableObject data = mBlueThermDataReader.setJavascriptValues(device);
						mController.saveTempData(data);
						if (!mShouldUpdateBlueThermContinuously) {
							mShouldUpdateBlueThermContinuously = true;
						} else {
							mShouldUpdateBlueThermContinuously = false;
						}
					}
				} else if (notificationType == 2) {
					// Notification type 2 only stops streaming and saves nothing.
					mShouldUpdateBlueThermContinuously = false;
				}
			}

			@Override
			public void onDeviceUpdated(Device device, long timestamp) {
				mConnectedDevice = device;
				if (mController != null) {
					pageEditListAdapter.updateProbeDescription(mController.getTempPosition(), device, device.getConnectionState());
					// Readings are saved on updates only while the device is connected and
					// streaming has been switched on by a button press.
					if (device.getConnectionState() == Device.ConnectionState.CONNECTED && mShouldUpdateBlueThermContinuously) {
						BlueThermDataScriptableObject data = mBlueThermDataReader.setJavascriptValues(device);
						mController.saveTempData(data);
					}
				}
			}
		};
		// The handle is kept so that onPause can deregister these callbacks.
		mCallbackHandler = mThermaLib.registerCallbacks(mClientCallbacks, "PageEditActivity");
	}

	@Override
	public void createBlueThermHelper() {
		// Callbacks are registered before the device is chosen. The reader is then set up for the
		// element at the controller's temperature position.
		mThermaLib = ThermaLib.instance(getApplicationContext());
		createThermaLibCallbacks();
		boolean isSubform = mController.isSubform();
		String parentNamePath = mController.getParentNamePath();
		ZCElement element = mController.getItem(mController.getTempPosition());
		// The loop does not break, so with several connected devices the last one in the list is
		// used.
		for (Device device : mThermaLib.getDeviceList()) {
			if (device.isConnected()) {
				mConnectedDevice = device;
			}
		}
		// With no connected device, one is created from the stored "bluetherm_device_id"
		// preference. When that preference is empty, the reader is built with whatever
		// mConnectedDevice already holds, possibly null.
		if (mConnectedDevice == null) {
			String deviceId = PreferenceManager.getDefaultSharedPreferences(this).getString("bluetherm_device_id", "");
			if (!deviceId.equals("")) {
				mConnectedDevice = mThermaLib.createDevice(getApplicationContext(), deviceId, 1);
			}
		}
		mBlueThermDataReader = new BlueThermDataReader(this, mConnectedDevice);
		mBlueThermDataReader.setUpForTempReading(parentNamePath, element, isSubform);
		// Streaming starts off, so readings are saved only after a probe button press.
		mShouldUpdateBlueThermContinuously = false;
	}

	private String evalReqURL(String reqURL) {
		Timber.d("evalReqURL() " + reqURL);
		try {

			String[] subStrings = null;
			subStrings = StringUtils.substringsBetween(reqURL, "${", "}");

			if (subStrings != null && subStrings.length > 0) {
				Timber.d("substringBetween() " + subStrings.length);
				// Replace each ${expression} with its URL-encoded evaluated value
				for (String subString : subStrings) {

					String searchStr = "${" + subString + "}";
					String replacedString = null;
					try {
						// Each placeholder is evaluated as a formula expression. A
						// ZCFormulaException leaves replacedString null, so that placeholder stays
						// in the URL as written.
						replacedString = zcFormula.eval(subString).toString();
					} catch (ZCFormulaException e) {
						e.printStackTrace();
					}

					if (reqURL.contains(searchStr) && replacedString != null && !replacedString.isEmpty()) {
						reqURL = reqURL.replace(searchStr, URLEncoder.encode(replacedString, "UTF-8"));
					}
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return reqURL;
	}

	private void exitPage() {
		// Asks before leaving only when the page is editable, has unsaved changes and is not
		// informative. Every other case leaves at once with RESULT_FIRST_USER.
		if (!mController.isReadOnly() && mController.isPageDirty() && !mController.getPage().isInformative()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.cancel_page_message);
			builder.setTitle(R.string.notice);
			builder.setCancelable(true);
			builder.setPositiveButton(R.string.cancel_page_positive, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Saves as a draft, and SavePageDataTasks then finishes with RESULT_FIRST_USER
					// because isExit is true.
					savePage(true);
				}
			});
			builder.setNegativeButton(R.string.cancel_page_negative, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// When discarding record -999, removeJavascript first takes its entry out of
					// the parent's JavaScript array.
					if (mController.getRecordId() == -999) {
						removeJavascript();
					}
					setResultAndFinish(RESULT_FIRST_USER);
				}
			});
			builder.setNeutralButton(R.string.cancel_page_neutral, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Cancels the dialog only, so the user stays on the page with the changes
					// intact.
					dialog.cancel();
				}
			});
			builder.show();
		} else {
			if (mController.getRecordId() == -999) {
				removeJavascript();
			}
			setResultAndFinish(RESULT_FIRST_USER);
		}
	}

	private void removeJavascript() {
		if (zcFormula == null) {
			zcFormula = ZCFormula.getInstance();
		}
		String parentNamePath = mController.getParentNamePath();
		if (parentNamePath != null) {
			// Remove this entry from its parent array, e.g. "parent.items[3]"
			Matcher matcher = Pattern.compile("(.*)\\[([0-9]+)\\]$").matcher(parentNamePath);
			if (matcher.find()) {
				try {
					zcFormula.set(String.format(Locale.US, "%s.splice(%s,1);", matcher.group(1), matcher.group(2)), true);
				} catch (ZCFormulaException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void needToRequestPermissions(String[] permissions) {
		// The passed array is not read. Only RECORD_AUDIO is handled, and only when it is not
		// granted and the rationale should be shown. In every other case nothing is requested
		// here.
		if (ContextCompat.checkSelfPermission(this, "android.permission.RECORD_AUDIO") != PackageManager.PERMISSION_GRANTED
				&& ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.RECORD_AUDIO")) {
			AlertDialogFragmentNew dialogFragment = new AlertDialogFragmentNew();
			Bundle args = new Bundle();
			args.putCharSequence("alert_fragment_message_key", getText(R.string.mic_permission_rationale));
			args.putBoolean("show_cancel_button_key", false);
			dialogFragment.setArguments(args);
			dialogFragment.setCancelable(false);
			dialogFragment.show(getSupportFragmentManager(), "alert_dialog_fragment");
			dialogFragment.setOnCallBackListener(new AlertDialogCallback() {
				@Override
				public void onAlertDialogCancel() {

				}

				@Override
				public void onAlertDialogOk() {
					// Request code 10 is matched in onRequestPermissionsResult, which disables
					// audio elements if the user denies.
					ActivityCompat.requestPermissions(PageEditActivity.this,
							new String[]{"android.permission.RECORD_AUDIO"}, 10);
				}
			});
		}
	}

	/**
	 * Performs a GET in the background and returns the body text, or null on any non-200 status or
	 * exception. Error text is posted to the UI thread as a Snackbar. onPostExecute checks the
	 * size, then stores the wrapped JSON on the element.
	 */
	public class CallUrlTask extends AsyncTask<String, Void, String> {
		private final UIHelper uiHelper;
		/**
		 * Maximum accepted response length in characters, taken from the element.
		 */
		int dataSize;
		long elementId;
		/**
		 * Wall-clock milliseconds when the request started, used for the stored "response_time".
		 */
		long start;

		public CallUrlTask(long elementId, int dataSize) {
			// Reuses the activity's UIHelper, creating it if needed, so onDestroy can dismiss the
			// loading dialog shown here.
			if (PageEditActivity.this.uiHelper == null) {
				PageEditActivity.this.uiHelper = new UIHelper(PageEditActivity.this);
			}
			uiHelper = PageEditActivity.this.uiHelper;
			this.dataSize = dataSize;
			this.elementId = elementId;
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			uiHelper.showLoadingDialog(getString(R.string.dialog_msg_api_call));
		}

		@Override
		public String doInBackground(String... url) {
			String result = null;
			String msgToShow = null;
			HttpURLConnection httpConn = null;
			// The timeout defaults to 10 seconds. A non-empty HTTPREQUESTTIMEOUT server setting
			// replaces it; "30" gives 30000 ms for both connect and read. An unparsable value is
			// caught and 10 is kept.
			int timeOut = 10;
			try {
				String serverTimeOut = ZCServerConfig.getValueByName("HTTPREQUESTTIMEOUT");
				if (serverTimeOut != null && serverTimeOut.length() > 0) {
					timeOut = Integer.parseInt(serverTimeOut);
				}
			} catch (Throwable t) {
				t.printStackTrace();
			}
			try {
				start = System.currentTimeMillis();
				URL urlObj = new URL(url[0]);
				httpConn = (HttpURLConnection) urlObj.openConnection();
				httpConn.setRequestMethod("GET");
				httpConn.setRequestProperty("Content-Type", "application/json");
				httpConn.addRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:221.0) Gecko/20100101 Firefox/31.0");
				httpConn.setConnectTimeout(timeOut * 1000);
				httpConn.setReadTimeout(timeOut * 1000);
				int responseCode = httpConn.getResponseCode();
				Timber.e("Response Code: " + responseCode);
				// Only HTTP 200 produces a body. 408 and 504 show the timeout message, 500 and 503
				// the general error, and any other code the failure message. In each of those
				// cases result stays null.
				switch (responseCode) {
					case HttpURLConnection.HTTP_OK:
						BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpConn.getInputStream()));
						String line;
						StringBuilder stringBuilder = new StringBuilder();
						while ((line = bufferedReader.readLine()) != null) {
							stringBuilder.append(line);
						}
						bufferedReader.close();
						result = stringBuilder.toString();
						break;
					case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
					case HttpURLConnection.HTTP_GATEWAY_TIMEOUT:
						msgToShow = getString(R.string.msg_req_time_out);
						break;
					case HttpURLConnection.HTTP_INTERNAL_ERROR:
					case HttpURLConnection.HTTP_UNAVAILABLE:
						msgToShow = getString(R.string.general_http_error);
						break;
					default:
						msgToShow = getString(R.string.msg_req_fail);
						break;
				}
			} catch (SocketTimeoutException | ConnectException e) {
				e.printStackTrace();
				msgToShow = getString(R.string.msg_req_time_out);
			} catch (UnknownHostException e) {
				e.printStackTrace();
				msgToShow = getString(R.string.msg_url_invalid);
			} catch (IOException e) {
				e.printStackTrace();
				// For other IO errors the exception's localized message is shown when present,
				// otherwise the general HTTP error text.
				msgToShow = e.getLocalizedMessage() != null ? e.getLocalizedMessage() : getString(R.string.general_http_error);
			} finally {
				if (httpConn != null) {
					// The connection is released on every path, including after exceptions.
					httpConn.disconnect();
				}
			}

			final String finalErrMsg = msgToShow;
			if (finalErrMsg != null) {
				// doInBackground runs off the main thread, so the Snackbar is posted through
				// runOnUiThread.
				PageEditActivity.this.runOnUiThread(() -> Snackbar.make(mToolbar, finalErrMsg, Snackbar.LENGTH_LONG).show());
			}
			return result;
		}

		@Override
		public void onPostExecute(String response) {
			super.onPostExecute(response);
			// When the activity is finishing this returns before dismissing the dialog and leaves
			// that to onDestroy.
			if (isFinishing()) {
				return;
			}
			uiHelper.dismissLoadingDialog();
			if (response == null) {
				Timber.e("Response is null");
			} else if (response.length() > dataSize) {
				Timber.e("Response size exceeds to " + response.length());
				Snackbar.make(mToolbar, String.format(getString(R.string.msg_exceed_data_size), dataSize), Snackbar.LENGTH_LONG).show();
			} else {
				try {
					// The body is wrapped as {"statusCode":200,"response":<parsed
					// body>,"request_client":"android","response_time":<ms>}. It is saved for the
					// element and the list is refreshed. Parse errors are swallowed and nothing is
					// saved.
					JsonElement jsonElement = new Gson().fromJson(response, JsonElement.class);
					JsonObject jsonObject = new JsonObject();
					jsonObject.addProperty("statusCode", 200);
					jsonObject.add("response", jsonElement);
					jsonObject.addProperty("request_client", "android");
					jsonObject.addProperty("response_time", (System.currentTimeMillis() - start));
					mController.saveObject(jsonObject, elementId);
					pageEditListAdapter.notifyDataSetChanged();
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
		}
	}

	private void setDoneButtonStyling() {
		// Company settings choose the submit or done label and, when enabled, the custom button
		// text color.
		boolean showSubmitButton = mCompanyInfo.getShowSubmitButton();
		boolean enableButtonTextColor = mCompanyInfo.getEnableButtonTextColor();
		mDoneButton.setText(showSubmitButton ? R.string.submit_button : R.string.done_button);
		if (enableButtonTextColor) {
			mDoneButton.setTextColor(mCompanyInfo.getButtonColorInt());
		}
	}

	/**
	 * Reads the page, record and parent ids from the intent and builds the page list.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_page_edit);

		// The shared formula instance used here for URL expansion, subform parent variables,
		// sequence counters and the Zebra print object.
		zcFormula = ZCFormula.getInstance();

		mDialogPresenter = new DialogPresenter(this);
		getLifecycle().addObserver(mDialogPresenter);

		PleaseWaitDialogFragment dialog = createLoadingDialog();
		if (dialog != null) {
			// Added with commitNow so later findFragmentByTag calls see it at once.
			// onPageLoadCompleted later dismisses it.
			getSupportFragmentManager().beginTransaction().add(dialog, "loading_form_dialog").commitNow();
		}

		AutoFilterViewModel autoFilterViewModel = ViewModelProviders.of(PageEditActivity.this).get(AutoFilterViewModel.class);
		// For each (element key, JSON) pair, a non-empty object is saved for that element. Every
		// row in the list is redrawn, even when its object is empty. onPageLoadCompleted runs
		// after every emission, including a null one, so the loading dialog closes either way.
		autoFilterViewModel.getAutoFilterData().observe(PageEditActivity.this, data -> {
			if (data != null) {
				if (data.size() > 0) {
					for (Pair<Long, JsonObject> row : data) {
						if (row.getSecond().size() > 0) {
							mController.saveObject(row.getSecond(), row.getFirst());
						}
						pageEditListAdapter.onDataChanged(mController.getPosition(row.getFirst()));
					}
				}
			}
			onPageLoadCompleted();
		});

		mTimerPreferences = getSharedPreferences(Constants.PREFERENCE_FILE_TIMERS, Context.MODE_PRIVATE);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.dalledor.app.iform.core.MediaDownloadService.COMPLETION_CALLBACK");
		intentFilter.addAction("com.dalledor.app.iform.core.MediaDownloadService.ERROR_CALLBACK");

		// Both actions first dismiss the download wait dialog shown by shouldDownloadMedia.
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				PleaseWaitDialogFragment dialog = (PleaseWaitDialogFragment) getSupportFragmentManager().findFragmentByTag("please_wait_dialog_fragment");
				if (dialog != null) {
					dialog.dismiss();
				}
				if (intent.getAction() != null) {
					if (intent.getAction().equals("com.dalledor.app.iform.core.MediaDownloadService.COMPLETION_CALLBACK")) {
						if (intent.hasExtra("local_link_extra") && intent.hasExtra("element_id_extra")) {
							String localLink = intent.getStringExtra("local_link_extra");
							long elementId = intent.getLongExtra("element_id_extra", -1);
							// An element id of -1, the default for a missing extra, means there is
							// nothing to open.
							if (localLink != null && elementId != -1) {
								ZCElement element = new ZCElement(elementId);
								element.load();
								element.setAttachmentLink(localLink);
								// The downloaded local file is set as the attachment, and the
								// controller's viewer intent is started. A failure to start it is
								// swallowed.
								Intent intent1 = mController.getAttachmentIntent(getApplicationContext(), element);
								try {
									startActivity(intent1);
								} catch (Throwable t) {
									t.printStackTrace();
								}
							}
						}
					} else if (intent.getAction().equals("com.dalledor.app.iform.core.MediaDownloadService.ERROR_CALLBACK")) {
						if (intent.hasExtra("exception_extra")) {
							String error = intent.getStringExtra("exception_extra");
							if (error != null) {
								//create alert dialog with message from error string
								mController.setShouldDownloadAttachment(false);
								AlertDialogFragmentNew dialogFragment = new AlertDialogFragmentNew();
								Bundle args = new Bundle();
								args.putString("alert_fragment_title_key", getString(R.string.error_downloading));
								args.putBoolean("show_cancel_button_key", false);
								args.putCharSequence("alert_fragment_message_key", error);
								dialogFragment.setArguments(args);
								dialogFragment.show(getSupportFragmentManager(), "alert_dialog_fragment");
							}
						}
					}
				}
			}
		};
		// Registered not exported, so only this app's broadcasts reach it. onDestroy unregisters
		// it.
		Util.registerNotExportedReceiver(this, mReceiver, intentFilter);

		// Opens the database when no helper exists yet, before the company info and controller
		// below are created.
		if (EMApplication.getInstance().getDatabaseHelper() == null) {
			EMApplication.getInstance().openDatabase(true);
		}
		mCompanyInfo = ZCCompanyInfo.getSharedCompanyInfo();

		Intent intent = getIntent();

		// Missing extras default to -1 for the page and record ids and 0 for the parent element
		// and parent record ids.
		long pageId = intent.getLongExtra("PageId", -1);

		long recordId = intent.getLongExtra("RecordId", -1);
        long ParentElementId=intent.getLongExtra("ParentElementId",0);
        parentRecordId = intent.getLongExtra("ParentRecordId", 0);
        urlValue=(HashMap<String, String>)intent.getSerializableExtra("URLValue");
		boolean isSubform = intent.getBooleanExtra("isSubform", false);
		String parentNamePath = intent.getStringExtra("ParentNamePath");

		// The controller receives the shared dataDict and this activity for its load, filter and
		// permission callbacks. It also gets the auto-filter view model whose observer is set up
		// above.
		mController = new PageEditController(this, pageId, recordId,parentRecordId,ParentElementId, parentNamePath);
		mController.setDataValueDictionary(dataDict);
		mController.setExtraCallbacks(this);
		mController.setPermissionsCallback(this);
		mController.setIsSubform(isSubform);
		mController.setAutoFilterViewModel(autoFilterViewModel);

		String selectedLocation = intent.getStringExtra("SelectedLocation");
		if (selectedLocation != null) {
			mController.setSelectedLocation(new ZCLocation(selectedLocation));
		}

		pageEditList = (ListView) findViewById(android.R.id.list);

		// The Done button is built in code. On click it first stops the timer thread, then
		// finishes with RESULT_OK when not editing or the page is informative, and otherwise
		// submits.
		mDoneButton = new Button(this);
		setDoneButtonStyling();

		mDoneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				stopThreadOnSubmit();

				if (!mController.isEditing() || mController.getPage().isInformative()) {
					setResultAndFinish(RESULT_OK);
				} else {
					submitPage(view);
				}
			}
		});
		// Added as a selectable footer before setAdapter attaches the adapter. The footer data is
		// the DONE string.
		pageEditList.addFooterView(mDoneButton, DONE, true);
		// The button is usable only on pages that are not read-only.
		if (!mController.isReadOnly()) {
			mDoneButton.setEnabled(true);
		} else {
			mDoneButton.setEnabled(false);
		}

		pageEditListAdapter = new PageEditListAdapter(this, mController, pageEditList);

		mToolbar = findViewById(R.id.toolbar);
		Util.setToolBar(this,mToolbar);
		Util.prepareSupportActionBar(this, mController.getPage().getLabel(), true);

		ImageView backgroundImageView = findViewById(R.id.list_background);
		Bitmap bitmap = ZCCompanyInfo.getSharedCompanyInfo().getAppBackground();
		if (bitmap != null) {
			backgroundImageView.setImageBitmap(bitmap);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_page_edit_action, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * When the activity is destroyed, cleanup any resources you may have
	 * laying around.
	 */
	@Override
	public void onDestroy() {
		// The loading dialog is dismissed first, because CallUrlTask and the save tasks may leave
		// it showing when the activity finishes. Then the controller is cleaned up, super runs,
		// and the receiver from onCreate is unregistered.
		if (uiHelper != null) {
			uiHelper.dismissLoadingDialog();
		}
		mController.onDestroy();
		super.onDestroy();
		unregisterReceiver(mReceiver);
	}

	@Override
	public void onFilterStart() {
		// Uses the same "loading_form_dialog" tag that onPageLoadCompleted removes. The presenter
		// defers showing it according to the lifecycle.
		PleaseWaitDialogFragment dialog = createLoadingDialog();
		if (dialog != null) {
			mDialogPresenter.present(dialog, "loading_form_dialog");
		}
	}

	/**
	 * Handles a Back button press.  Exit the Page Edit view
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through exitPage and consumes the event, so the unsaved-changes prompt can
		// stop the default finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitPage();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Called when a 'click' is on an action bar menu item.
	 *
	 * Depending on what menu item was selected, do different things.
	 *
	 * For "edit", allow the form to be edited.
	 * For "save", attempt to save the data on disk.
	 * For default, call the super class onOptionsItemSelected().
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			// Home goes through exitPage, the same path as Back.
			exitPage();
			return true;
		} else if (itemId == R.id.activity_page_edit_action_save) {
			// Menu save keeps the user on the page; only the exit prompt saves and leaves.
			savePage(false);
			return true;
		} else if (itemId == R.id.activity_page_edit_action_edit) {
			mController.setEditing();
			// Rebuilds the menu so that the edit item hides and the save item shows, as set in
			// onPrepareOptionsMenu.
			invalidateOptionsMenu();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPageLoadCompleted() {
		try {
			if (!isFinishing()) {
				// When dialogs cannot be shown yet, the presenter drops its pending loading dialog
				// so it does not appear after loading has ended.
				if (!mDialogPresenter.getCanShowDialogs()) {
					mDialogPresenter.remove("loading_form_dialog");
				}
				if (!getSupportFragmentManager().isDestroyed()) {
					// Pending transactions are flushed first so that a dialog just committed can
					// be found by tag and dismissed. Any failure here is swallowed.
					getSupportFragmentManager().executePendingTransactions();
				}
				PleaseWaitDialogFragment fragment = (PleaseWaitDialogFragment) getSupportFragmentManager().findFragmentByTag("loading_form_dialog");
				if (fragment != null) {
					fragment.dismissAllowingStateLoss();
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Location updates and probe callbacks stop while the page is in the background. onResume
		// restarts both.
		LocationHelper.getInstance().stopUpdatingLocation();
		if (mCallbackHandler != null) {
			mThermaLib.deregisterCallbacks(mCallbackHandler);
			mCallbackHandler = null;
		}
		// A running timer stops its thread and saves its start time under the record id so
		// onResume can continue it. For record -999 while finishing, the entry is removed instead.
		if (mStartTime != 0 && mTimerIsRunning) {
			mTimerIsRunning = false;
			mHandlerThread.quitSafely();
			if (mController.getRecordId() == -999 && mIsFinishing) {
				mTimerPreferences.edit().remove("-999").apply();
			} else {
				mTimerPreferences.edit().putLong(String.valueOf(mController.getRecordId()), mStartTime).apply();
			}
			mIsFinishing = false;
		}
		// Example: a tracked sequence on a page neither saved nor saved as draft has its counter
		// subtracted. Otherwise the current value is written.
		if (mController.isTrackSequence() && (!mHasSaved && !mController.isSavedAsDraft())) {
			subtractFromSequence();
		} else {
			writeSequenceToSharedPrefs();
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		HashMap<Integer, Integer> actionBarMenuItems = new HashMap<>();
		actionBarMenuItems.put(R.id.activity_page_edit_action_edit, R.drawable.action_bar_edit);
		actionBarMenuItems.put(R.id.activity_page_edit_action_save, R.drawable.action_bar_save);
		Util.prepareActionBarMenuItems(this, menu, actionBarMenuItems);

		// Edit shows only on editable pages not yet in edit mode. Save shows only while editing a
		// page that is not informative, and it is disabled during a save.
		menu.findItem(R.id.activity_page_edit_action_edit).setVisible(!mController.isReadOnly() && !mController.isEditing());
		menu.findItem(R.id.activity_page_edit_action_save).setVisible(!mController.isReadOnly() && mController.isEditing() && !mController.getPage().isInformative());
		menu.findItem(R.id.activity_page_edit_action_save).setEnabled(!mIsSaving);

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Disables the audio elements when the microphone is denied, and opens the print dialog
	 * once its permissions are granted.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		switch (requestCode) {
			case 10:
				// Request code 10 comes from needToRequestPermissions. A denial disables the audio
				// rows now on screen and sets a controller flag for audio rows that are not
				// visible.
				if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
					for (Integer position : mController.getAudioElementPositions()) {
						ListView lv = pageEditList;
						int posOfFirstVisItem = lv.getFirstVisiblePosition();
						// Child views are indexed from the first visible row. An element at
						// position 12 with row 9 first visible is child 3. Off-screen rows give
						// null and are skipped.
						AudioListViewItem item = (AudioListViewItem) lv.getChildAt(position - posOfFirstVisItem);
						//get the relative element
						if (item != null) {
							item.disable();
						}
					}
					mController.setShouldDisableAllAudioElements(true);
				}
				break;

			case BlueThermConnectionsActivity.RQ_BLE_PERMISSION:
				if (BlueThermHelper.isPermissionsGrantedSuccess(PageEditActivity.this, grantResults)) {
					// Once the Bluetooth permissions are granted, the print dialog the controller
					// was about to open is shown.
					mController.openPrintDialog();
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/**
	 * When the activity returns from an item edit, save the value passed back for the edited element.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The request code is not checked. Any OK result with data is stored against
		// mElementPrimaryKey, which the click listener set before launching.
		if (resultCode == RESULT_OK) {
			if (data != null) {
				try {
					ZCElement element = new ZCElement(mElementPrimaryKey);
					element.load();

					// Third-party elements store the raw "data" extra. Every other element type
					// reads a FormData parcel from "extra_element_form_data".
					if (element.getDataType() == ZCTypes.ZC_TYPE_3RD_PARTY) {
						if (data.hasExtra("data")) {
							Bundle extras = data.getExtras();
							Object bitmap = extras.get("data");
							mController.saveObject(bitmap, mElementPrimaryKey);
						}
					} else {
						if (data.hasExtra("extra_element_form_data")) {
							FormData formData = data.getParcelableExtra("extra_element_form_data");
							mController.saveObject(formData, element.getPrimaryKey());
							if (formData instanceof FormData.MediaData) {
								boolean isSyncedWithServer = mController.getDataRecord().getServerId() > 0;
								// The media file path is cached so finish can delete it. When the
								// record has a server id above 0, the element is also listed in
								// assignedMediaChanges.
								mController.cachedDrawingFiles.put(element.getPrimaryKey(), ((File) formData.getData()).getAbsolutePath());
								if (isSyncedWithServer) {
									// The record already exists on the server, so track the changed media element
									mController.assignedMediaChanges.add(element.getPrimaryKey());
								}
							}
						}
					}
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
		}
		// Runs for every result, including cancel, so the page is refreshed after any return from
		// an edit.
		mController.updateAll();
	}

	@Override
	public void onResume() {
		super.onResume();

		mZebraPrintObjectViewModel = ViewModelProviders.of(this).get(ZebraPrintObjectViewModel.class);
		DefaultPrinterAddressHelper printerAddressHelper = new DefaultPrinterAddressHelper(getApplication());
		// Builds the Zebra print object in the JavaScript context on each resume, using the
		// current default printer address and the page id from the intent.
		mZebraPrintObjectViewModel.createZebraObjectInJs(new ZebraPrinter(printerAddressHelper.getDefaultZebraPrinterAddress()),
				getIntent().getLongExtra("PageId", -1),
				dataDict,
				new SqlPageRepository(new SqlPageDao()),
				new SqlElementRepository(new SqlElementDao(new SqlElementAttributeDao())),
				this,
				zcFormula);

		boolean isSubform = getIntent().getBooleanExtra("isSubform", false);
		try {
			// For subforms the parent record gives the parent page, and the JavaScript parent
			// name, label and element name are set. Non-subforms set all three to null so values
			// from an earlier subform are cleared.
			if (isSubform) {
				long parentPageId = ZCDataRecord.getPageIdFromRecordId(parentRecordId);

				ZCPage page = new ZCPage(parentPageId);
				page.load();

				long parentElementId = getIntent().getLongExtra("ParentElementId", 0);

				ZCElement element = new ZCElement(parentElementId);
				element.load();

				// Values go inside single-quoted JavaScript strings, so each is escaped with
				// escapeForJavascript.
				zcFormula.eval("iformbuilder.parentFormName = '" + Util.escapeForJavascript(page.getName()) + "';");
				zcFormula.eval("iformbuilder.parentFormLabel = '" + Util.escapeForJavascript(page.getLabel()) + "';");
				zcFormula.eval("iformbuilder.parentElementName = '" + Util.escapeForJavascript(element.getName()) + "';");
			} else {
				zcFormula.eval("iformbuilder.parentFormName = null;");
				zcFormula.eval("iformbuilder.parentFormLabel = null;");
				zcFormula.eval("iformbuilder.parentElementName = null;");
			}
			zcFormula.eval("iformbuilder.option.updateOptionVariables('" + Util.escapeForJavascript(mController.getParentNamePath())
					+ "'," + mController.getPageId() + ");");
		} catch (ZCFormulaException e) {
			Log.e("PageEditActivity", e.getMessage(), e);
		}

		// The click listener is restored here because launching an edit activity, page or lookup
		// element clears it to block repeated launches.
		pageEditList.setOnItemClickListener(mElementClickListener);

		if (mClientCallbacks != null) {
			// Registers again the callbacks that onPause deregistered, but only after
			// createBlueThermHelper has created them.
			mCallbackHandler = mThermaLib.registerCallbacks(mClientCallbacks, "PageEditActivity");
		}

		LocationHelper.getInstance().locate(mController.isDynamicLocation());
		EMApplication.getInstance().refreshDateTimeFormat();

		// The assignment inside the condition loads the saved start for this record. A non-zero
		// value restarts the timer thread, so elapsed time keeps counting across pauses.
		if (!mTimerIsRunning && (mStartTime = mTimerPreferences.getLong(String.valueOf(mController.getRecordId()), 0)) != 0) {
			startTimerThread();
		}
	}

	private final OnDebouncedItemClickListener mElementClickListener = new OnDebouncedItemClickListener() {
		@Override
		public void onDebouncedItemClick(AdapterView<?> adapterView, View selectedView, int position, long id) {
			// Only respond to clicks while the page is being edited
			if (mController.isEditing()) {
				Intent newActivityIntent = mController.getItemEditIntent(PageEditActivity.this, selectedView, position);
				// An intent launches only when no attachment download is pending. If an intent
				// exists while a download is pending, the click does nothing.
				if (newActivityIntent != null && !mController.shouldDownloadAttachment()) {
					try {
						mElementPrimaryKey = id;
						startActivityForResult(newActivityIntent, REQUEST_CODE);
						// The listener is detached while the edit activity is open, and onResume
						// restores it.
						pageEditList.setOnItemClickListener(null);
					} catch (ActivityNotFoundException e) {
						Snackbar.make(mToolbar,
								R.string.no_browser_to_open_page,
								Snackbar.LENGTH_LONG).show();
					}
				} else if (newActivityIntent == null) {
					ZCElement element = new ZCElement(id);
					element.load();
					switch (element.getDataType()) {
						// Page and lookup elements record the clicked key and detach the listener.
						// No activity is started here.
						case ZCTypes.ZC_TYPE_PAGE:
							mElementPrimaryKey = id;
							pageEditList.setOnItemClickListener(null);
							break;
						case ZCTypes.ZC_TYPE_LOOKUP:
							mElementPrimaryKey = id;
							pageEditList.setOnItemClickListener(null);
							break;
						case ZCTypes.ZC_TYPE_3RD_PARTY:
							// show alert dialog that this package is not available, that's all
							AlertDialogFragmentNew dialogFragment = new AlertDialogFragmentNew();
							Bundle args = new Bundle();
							args.putString("alert_fragment_title_key", getString(R.string.error));

							// The message names the reference id and, when a
							// "3rd_party_uri_android" attribute exists, adds " or " followed by
							// the invalid URI text.
							String uriAndroid = element.getDynamicAttributesMap().get("3rd_party_uri_android");
							String orLabel = "";
							String uriLabel = "";
							if (uriAndroid != null) {
								orLabel = " " + getString(R.string.or) + " ";
								uriLabel = getString(R.string.invalid_uri) + uriAndroid;
							}

							args.putString("alert_fragment_message_key", getString(R.string.invalid_package_name)
									+ element.getReferenceId4() + orLabel + uriLabel);
							args.putBoolean("show_cancel_button_key", false);
							dialogFragment.setArguments(args);
							dialogFragment.show(getSupportFragmentManager(), "alert_dialog_fragment");
							break;
                        case ZCTypes.ZC_TYPE_HTTP_REQ:
                            Object obj= dataDict.get(element.getPrimaryKey());
                            // The API user header preference must be on, with the default taken
                            // from a resource. An element with a stored value asks before
                            // reloading; one without a value calls the API at once.
                            boolean useApi = PreferenceManager.getDefaultSharedPreferences(PageEditActivity.this).getBoolean(getString(R.string.prefs_key_api_user_header), getResources().getBoolean(R.bool.api_user_header));
                            Timber.d("useApi: "+useApi);
                            if(useApi){
                                Timber.e("Check for obj: "+obj);
                                if(obj!=null){
                                    showReloadDialog(element);
                                }else {
                                    Timber.e("No data available Call API");
                                    callAPI(element);
                                }
                            }else {
                                Snackbar.make(mToolbar,R.string.msg_enable_user_header,Snackbar.LENGTH_LONG).show();
                            }
                            break;
						default:
							break;
					}

				}
			}
		}
	};

	private void showReloadDialog(final ZCElement element) {
		AlertDialogFragmentNew alertDialogFragmentNew = new AlertDialogFragmentNew();
		Bundle args = new Bundle();
		// Confirm runs callAPI again and replaces the stored response. Cancel keeps the existing
		// data.
		args.putString("alert_fragment_title_key", element.getLabelToDisplay());
		args.putString("alert_fragment_message_key", getString(R.string.msg_data_already_loaded));
		args.putBoolean("show_cancel_button_key", true);
		args.putString("pos_button_text_key", getString(R.string.yes));
		args.putString("neg_button_text_key", getString(R.string.no));

		alertDialogFragmentNew.setArguments(args);
		alertDialogFragmentNew.setOnCallBackListener(new AlertDialogCallback() {
			@Override
			public void onAlertDialogCancel() {

			}

			@Override
			public void onAlertDialogOk() {
				callAPI(element);
			}
		});
		alertDialogFragmentNew.show(getSupportFragmentManager(), "alert_dialog_fragment");
	}

	@Override
	public void setAdapter() {
		// Called by the controller when the page is ready. URL-supplied values are applied only
		// when the map has at least three entries.
		pageEditList.setAdapter(pageEditListAdapter);
        Timber.e("urlValue: "+urlValue);
        if(urlValue!=null && urlValue.size()>=3){
            long pageId = getIntent().getLongExtra("PageId", -1);
            updateDataValueForURLAction(urlValue,pageId);
        }

    }

    private void updateDataValueForURLAction(HashMap<String, String> urlValue, Long pageId) {
         // The three routing keys are removed from the passed map itself, so the urlValue field
         // loses them too.
         urlValue.remove("action");
         urlValue.remove("pageid");
         urlValue.remove("recordid");

        HashMap<String,Long> elementIdsByName =new HashMap<>();

        ZCElement list[] = ZCElement.getElementForPageBySortOrder(pageId);

        // Every page element is loaded so its name can be mapped to its primary key.
        for (int i=0;i<list.length;i++){
            list[i].load();
            elementIdsByName.put(list[i].getName(),list[i].getPrimaryKey());
        }

        HashMap<Object,String> valueForUpdate = new HashMap<>();

        if (urlValue.size()>0){
            for (String key:urlValue.keySet()){
                // Example: {"qty":"5","latitude":"1.2","foo":"x"}, with element "qty" having id
                // 42, gives {42L:"5","latitude":"1.2"}. Names of elements get Long keys, the four
                // location and id names keep String keys, and others are dropped.
                if(elementIdsByName.containsKey(key)){
                    long elementId= elementIdsByName.get(key);
                    valueForUpdate.put(elementId,urlValue.get(key));
                }else {
                    switch (key){
                        case "latitude":
                        case "longitude":
                        case "globalid":
                        case "objectid":
                            valueForUpdate.put(key,urlValue.get(key));
                            break;
                        default:
                            break;
                    }
                }
            }
        }
        mController.setURLValueMap(valueForUpdate);
	}

	@Override
	public void startTimerThread() {
		if (!mTimerIsRunning) {
			mTimerIsRunning = true;
			// A start saved for this record is reused, so time counts from the original start.
			// Only when none is saved does the timer start now.
			mStartTime = mTimerPreferences.getLong(String.valueOf(mController.getRecordId()), 0);
			if (mStartTime == 0) {
				mStartTime = SystemClock.elapsedRealtimeNanos();
			}
			mHandlerThread = new HandlerThread("TimerThread");
			mHandlerThread.start();
			mLooper = mHandlerThread.getLooper();
			mHandler = new Handler(mLooper);
			mTimerRunnable = new Runnable() {
				@Override
				public void run() {
					// Example: a start of 5,000,000,000 ns read at 7,500,000,000 ns gives
					// 2,500,000,000 ns. That value goes to every timer that starts on open.
					mElapsedTimeNanos = SystemClock.elapsedRealtimeNanos() - mStartTime;
					List<ZCTimer> timers = mController.getTimersList();
					for (final ZCTimer timer : timers) {
						if (timer.getStartTimerOnOpen()) {
							timer.setElapsedTimeNanos(mElapsedTimeNanos);
							if (timer.getListViewPosition() >= 0) {
								// View updates are posted to the UI thread because this runs on
								// the timer thread. Timers with a negative list position get no
								// row update.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										pageEditListAdapter.updateTimerTime(timer.getListViewPosition(), Util.formatNanoseconds(mElapsedTimeNanos));
									}
								});
							}
						}
					}
					// Reposts itself every REFRESH_RATE ms until the thread's looper quits.
					mHandler.postDelayed(this, REFRESH_RATE);
				}
			};
			mHandler.postDelayed(mTimerRunnable, REFRESH_RATE);
		}
	}

	public void stopThreadOnSubmit() {
		// Runs only if a timer thread was ever created. Timers that start on open get the last
		// elapsed time and are stopped. Every timer, stopped or not, is then saved through the
		// controller.
		if (mHandlerThread != null) {
			mHandlerThread.quitSafely();
			List<ZCTimer> timers = mController.getTimersList();
			if (timers != null && timers.size() > 0) {
				for (ZCTimer timer : timers) {
					if (timer.getStartTimerOnOpen()) {
						timer.setElapsedTimeNanos(mElapsedTimeNanos);
						timer.stopTimer();
					}
					mController.saveObject(timer, timer.getElementId());
				}
			}
		}
	}

	@Override
	public void stopTimerThread(ZCTimer timer) {
		// Records the stopped timer. Only when all timers are stopped does the thread end and the
		// saved start for this record get removed.
		mController.getTimers().put(timer.getElementId(), timer);
		if (mController.allTimersAreStopped()) {
			mTimerIsRunning = false;
			mHandlerThread.quitSafely();
			mHandler.removeCallbacks(mTimerRunnable);
			if (mTimerPreferences.contains(String.valueOf(mController.getRecordId()))) {
				mTimerPreferences.edit().remove(String.valueOf(mController.getRecordId())).apply();
			}
		}
	}

	@Override
	public void finish() {
		// Drawing files cached by onActivityResult are deleted through the view model, and PNG_
		// cache images are removed before the activity closes.
		if (!mController.cachedDrawingFiles.isEmpty()) {
			PageEditViewModel viewModel = new ViewModelProvider(this).get(PageEditViewModel.class);
			viewModel.deleteCachedFiles(mController.cachedDrawingFiles.values());
		}
		removeCacheImages();

		super.finish();
	}

	private void subtractFromSequence() {
		String objectName = "";
		// The counter lives in JavaScript as "<page name>.pageSequence". Calling subtract() on it
		// takes back the number this page drew, and a formula error is only logged.
		objectName += mController.getPage().getName() + ".pageSequence";
		objectName = Util.formatUsernameAsJsVariable(objectName);
		Timber.d("objectName: " + objectName);
		String objectNameJS = Util.formatUsernameAsJsVariable(objectName);
		try {
			zcFormula.eval(objectNameJS + ".subtract()");
		} catch (ZCFormulaException e) {
			Log.e("PageEditActivity", e.getMessage());
		}
	}

	public void submitPage(View view) {
		new SubmitPageDataTasks().execute();
	}

	private void savePage(boolean isExit) {
		// isExit chooses whether SavePageDataTasks finishes the page after saving.
		new SavePageDataTasks(isExit).execute();
	}

	private void setResultAndFinish(int resultCode) {
		ZLog.d("PageEditActivity", "Edit ended with result code: " + resultCode);
		mIsFinishing = true;
		// RESULT_OK returns the "Position" extra from the launching intent (-2 if absent) and
		// marks the page as saved. Other codes return no data.
		if (resultCode == RESULT_OK) {
			mHasSaved = true;
			Intent intent = new Intent();
			intent.putExtra("Position", getIntent().getIntExtra("Position", -2));
			setResult(resultCode, intent);
		} else {
			setResult(resultCode);
		}
		// The "-999" timer entry is removed on every finish, whatever the result code.
		mTimerPreferences.edit().remove("-999").apply();
		finish();
	}

	// Persist the current value of the page sequence counter
	private void writeSequenceToSharedPrefs() {
		try {
			String objectName = mController.getPage().getName() + ".pageSequence";
			objectName = Util.formatUsernameAsJsVariable(objectName);
			Timber.d("formname: " + mController.getPage().getName() + "\tobjectName: " + objectName);
			// Reads the SequenceCounter object from the global scope and writes its current value.
			// A missing object or a different type throws, and the exception is swallowed.
			SequenceCounter sequence = (SequenceCounter) zcFormula.getObject(objectName, zcFormula.getGlobalScope());
			sequence.writeCurrent();
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	@Override
	public void onError(@NotNull ZebraPrintError zebraPrintError) {
		String message;
		// Unknown error codes produce an empty message, and the alert is still shown.
		switch (zebraPrintError.getCode()) {

			case ZebraPrintError.CODE_MISSING_QUANTITY:
				message = getResources().getString(R.string.zebra_missing_quantity);
				break;
			case ZebraPrintError.CODE_MISSING_ZPL:
				message = getResources().getString(R.string.zebra_missing_zpl_file);
				break;
			case ZebraPrintError.CODE_MISSING_DEFAULT_PRINTER:
				message = getResources().getString(R.string.zebra_no_default_printer);
				break;
			case ZebraPrintError.CODE_CONNECTION_ERROR:
				message = getResources().getString(R.string.zebra_cannot_connect);
				break;
			case ZebraPrintError.CODE_INVALID_QUANTITY:
				message = getResources().getString(R.string.zebra_invalid_quantity);
				break;

			default:
				message = "";
		}
		AlertDialogFragmentNew alertDialogFragmentNew = new AlertDialogFragmentNew();
		Bundle args = new Bundle();
		args.putString("alert_fragment_message_key", message);
		alertDialogFragmentNew.setArguments(args);
		mDialogPresenter.present(alertDialogFragmentNew, "alert_dialog_fragment");
	}

	@Override
	public void showDialog(@NotNull DialogFragment dialogFragment, @NotNull String tag) {
		// May be called off the main thread, so the add is posted to the UI thread and committed
		// at once.
		runOnUiThread(() -> getSupportFragmentManager().beginTransaction().add(dialogFragment, tag).commitNow());
	}

	public class SubmitPageDataTasks extends AsyncTask<Void, Void, String[]> {

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			// Before the save, both the menu save item and the Done button are disabled and the
			// loading dialog is shown. All three are restored in onPostExecute.
			mIsSaving = true;
			invalidateOptionsMenu();
			if (mDoneButton != null) {
				mDoneButton.setEnabled(false);
			}
			if (uiHelper == null) {
				uiHelper = new UIHelper(PageEditActivity.this);
			}
			uiHelper.showLoadingDialog(getString(R.string.save_record));
		}

		@Override
		public String[] doInBackground(Void... params) {
			if (mController.isEditing()) {
				// A final save runs only while editing. Otherwise null is returned, and
				// onPostExecute finishes with RESULT_OK.
				return mController.savePageData(false);
			} else {
				return null;
			}
		}

		@Override
		public void onPostExecute(String[] errorMessages) {
			super.onPostExecute(errorMessages);
			boolean finish = true;
			if (mController.isEditing()) {
				// Error messages keep the page open and are shown. On success every timer row view
				// is finished before the page closes.
				if (errorMessages != null) {
					finish = false;
					Util.handArrayMessage(PageEditActivity.this, errorMessages, EMApplication.getInstance().getApplicationContext()
							.getString(R.string.form_saved_as_draft));
				} else {
					// Make sure all the timer views finish themselves.
					for (View view : mController.getViewDictionary().values()) {
						if (view instanceof TimerListViewItem) {
							((TimerListViewItem) view).finish();
						}
					}
				}
			}
			uiHelper.dismissLoadingDialog();
			mIsSaving = false;
			invalidateOptionsMenu();

			if (mDoneButton != null) {
				mDoneButton.setEnabled(true);
			}
			removeCacheImages();
			// Finishes with RESULT_OK only when there were no errors or the page was not being
			// edited.
			if (finish) {
				setResultAndFinish(RESULT_OK);
			}
		}
	}

	private void removeCacheImages()
	{
		// Delete the PNG_ images left in the cache directory
		if(getCacheDir().isDirectory() && getCacheDir().listFiles().length > 0)
		{
			Timber.e("removeCacheImages(): " + getCacheDir().listFiles().length);

			for(File file: getCacheDir().listFiles())
			{
				if(file.isFile() && file.exists() && file.getName().startsWith("PNG_"))
				{
					boolean isDel = file.delete();
					Timber.e("isDel? " + isDel + "\t" + file.getAbsolutePath());
				}
			}
		}
	}

	public class SavePageDataTasks extends AsyncTask<Void, Void, String[]> {
		boolean isExit;

		public SavePageDataTasks(boolean isExit) {
			this.isExit = isExit;
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			mIsSaving = true;
			invalidateOptionsMenu();
			if (uiHelper == null) {
				uiHelper = new UIHelper(PageEditActivity.this);
			}
			uiHelper.showLoadingDialog(getString(R.string.save_record));
		}

		@Override
		public String[] doInBackground(Void... params) {
			// Saves as a draft. Unlike submit, this runs even when the controller is not editing.
			return mController.savePageData(true);
		}

		@Override
		public void onPostExecute(String[] errorMessages) {
			super.onPostExecute(errorMessages);
			// A finishing activity skips the messages and dialog dismissal here, and onDestroy
			// dismisses the dialog.
			if (isFinishing()) {
				return;
			}
			// Null means success and shows the draft-saved message. Otherwise the errors are shown
			// under the same title.
			if (errorMessages == null) {
				Util.handleMessage(PageEditActivity.this, "", EMApplication.getInstance().getApplicationContext()
						.getString(R.string.form_saved_as_draft));
			} else {
				Util.handArrayMessage(PageEditActivity.this, errorMessages, EMApplication.getInstance().getApplicationContext()
						.getString(R.string.form_saved_as_draft));
			}
			uiHelper.dismissLoadingDialog();
			mIsSaving = false;
			invalidateOptionsMenu();

			removeCacheImages();
			// When saving before exit, the page closes with RESULT_FIRST_USER even if errors were
			// reported.
			if (isExit) {
				setResultAndFinish(RESULT_FIRST_USER);
			}
		}
	}
}
