/*
 * An Android editor screen that scans a barcode with the camera and saves the decoded text as the
 * form element's data. onCreate reads the element's widget type and data size to set up the
 * barcode library. After the surface exists, initCamera opens the camera and
 * restartPreviewAndDecode asks for a preview frame and autofocus; both answer as messages to
 * handleMessage on decodeHandler. Each frame is decoded on a short-lived worker thread, and the
 * first result that claimSuccess accepts reaches handleDecode, which saves through
 * saveToDataObject and closes the camera. Workers and the UI thread share the volatile state and
 * the lock-guarded activeThreads counter.
 */
package com.dalledor.apps.iform.core.activities.editors;

import static com.manateeworks.BarcodeScanner.MWBgetResultType;
import static com.manateeworks.BarcodeScanner.MWBregisterSDK;
import static com.manateeworks.BarcodeScanner.MWBscanGrayscaleImage;
import static com.manateeworks.BarcodeScanner.MWBsetActiveCodes;
import static com.manateeworks.BarcodeScanner.MWBsetDirection;
import static com.manateeworks.BarcodeScanner.MWBsetFlags;
import static com.manateeworks.BarcodeScanner.MWBsetLevel;
import static com.manateeworks.BarcodeScanner.MWBsetMinLength;
import static com.manateeworks.BarcodeScanner.MWBsetResultType;
import static com.manateeworks.BarcodeScanner.MWBsetScanningRect;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.manateeworks.BarcodeScanner.MWResult;
import com.manateeworks.BarcodeScanner.MWResults;
import com.manateeworks.CameraManager;
import com.manateeworks.MWOverlay;
import com.dalledor.apps.iform.core.R;
import com.dalledor.apps.iform.core.util.DriverLicenseParser;
import com.dalledor.apps.iform.core.util.ZLog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ManateeScannerEditor extends EditorBase
	implements SurfaceHolder.Callback, View.OnClickListener, Handler.Callback {

	/**
	 * Message "what" codes for decodeHandler; each is a distinct power of two, and handleMessage
	 * switches on them.
	 */
	public static final int ID_AUTO_FOCUS = 1;
	public static final int ID_DECODE = 2;
	public static final int ID_RESTART_PREVIEW = 4;
	public static final int ID_DECODE_SUCCEED = 8;
	public static final int ID_DECODE_FAILED = 16;

	/**
	 * Passed to MWBsetResultType, then checked against MWBgetResultType; raw scanner output is
	 * parsed as MWResults only when the two match.
	 */
	public static final int USE_RESULT_TYPE = 2;

	private ImageButton zoomButton;
	private ImageButton aboutButton;
	private ImageButton flashButton;

	private boolean flashStatus = false;

	private int zoomLevel = 0;
	private int firstZoom = 150;
	private int secondZoom = 300;

	private SurfaceHolder surfaceHolder;
	private Handler decodeHandler;
	private boolean hasSurface;

	private Boolean surfaceChanged = false;

	public static final OverlayMode OVERLAY_MODE = OverlayMode.OM_MWOVERLAY;

	public static final Rect RECT_LANDSCAPE_1D = new Rect(3, 20, 94, 60);;
	public static final Rect RECT_LANDSCAPE_2D = new Rect(20, 5, 60, 90);

	public static final Rect RECT_PORTRAIT_1D = new Rect(20, 3, 60, 94);;
	public static final Rect RECT_PORTRAIT_2D = new Rect(20, 5, 60, 90);

	public static final Rect RECT_FULL_1D = new Rect(3, 3, 94, 94);
	public static final Rect RECT_FULL_2D = new Rect(20, 5, 60, 90);

	/**
	 * Caps concurrent decode workers at the CPU count, e.g. 4 cores allow 4 scans at once; frames
	 * arriving while all are busy are dropped.
	 */
	public static int MAX_THREADS = Runtime.getRuntime()
	                                        .availableProcessors();
	private int activeThreads = 0;
	
	
	/**
	 * Decoded text of the last accepted scan, read by saveToDataObject; stays empty until
	 * handleDecode gets a result with a non-negative type.
	 */
	private String scannedResult = "";

	public enum OverlayMode {
		OM_IMAGE, OM_MWOVERLAY, OM_NONE
	}

	public enum State {
		STOPPED, PREVIEW, DECODING
	}

	/**
	 * Volatile because worker threads read it without the lock; STOPPED makes decode ignore new
	 * frames and in-flight workers discard their results.
	 */
	volatile State state = State.STOPPED;

	@Override
	public int getLayoutResourceId() {
		return R.layout.editor_manatee_scanner;
	}

	@Override
	public void onLayoutInflated(ViewStub stub, View inflatedView) {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();
		View decorView = getWindow().getDecorView();
		// Hide both the navigation bar and the status bar (immersive sticky mode).
		int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		uiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
		uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
		uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
		uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
		uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		decorView.setSystemUiVisibility(uiOptions);

		surfaceChanged = false;

		// Only the first entry of the key list is used to register the SDK.
		String appKey = getResources().getStringArray(R.array.manatee_key_list)[0];

		// Barcode type name -> scanner code mask
		Map<String, Integer> scanList = new HashMap<String, Integer>();
		scanList.put("MSI", 8192);
		scanList.put("11", 4096);
		scanList.put("25", 256);
		scanList.put("39", 8);
		scanList.put("128", 32);
		scanList.put("AZTEC", 128);
		scanList.put("DM", 2);
		scanList.put("EANUPC", 16);
		scanList.put("PDF", 64);
		scanList.put("QR", 1);
		scanList.put("CODABAR", 1024);
		scanList.put("DATABAR", 4);

		Set<String> twoDCodes = new HashSet<String>();
		twoDCodes.add("AZTEC");
		twoDCodes.add("DM");
		twoDCodes.add("QR");

		// Comma-separated names are matched exactly against scanList, with no trimming or case
		// folding; unknown names are skipped. For "QR,128", activeCodes becomes 1 | 32 = 33.
		String[] codes = _element.getWidgetType()
		                .split(",");

		int activeCodes = 0;

		for (String c : codes) {
			if (!scanList.containsKey(c))
				continue;

			int code = scanList.get(c);
			// Both branches register the SDK; EANUPC always uses the full 1D rectangle, while
			// other codes get the 2D rectangle only when listed in twoDCodes.
			if (c.equals("EANUPC")) {
				ZLog.d("ManateeScannerEditor", "Setting up scan type: " + c + " without username/license key");
				MWBregisterSDK(appKey, ManateeScannerEditor.this);
				MWBsetScanningRect(code, RECT_FULL_1D);
			} else {
				ZLog.d("ManateeScannerEditor", "Setting up scan type: " + c);
				MWBregisterSDK(appKey, ManateeScannerEditor.this);
				MWBsetScanningRect(code,
				                   (twoDCodes.contains(c)) ? RECT_FULL_2D : RECT_FULL_1D);
			}

			activeCodes |= code;
		}

		if (OVERLAY_MODE == OverlayMode.OM_IMAGE) {
			((ImageView) findViewById(R.id.imageOverlay)).setVisibility(View.VISIBLE);
		}

		MWBsetActiveCodes(activeCodes);
		// horizontal | vertical
		MWBsetDirection(3);

		// The element's data size is passed straight through as the scanner level.
		MWBsetLevel(_element.getDataSize());

		MWBsetResultType(USE_RESULT_TYPE);

		// The masks match entries in scanList (256 is "25", 8192 "MSI", 8 "39", 1024 "CODABAR",
		// 4096 "11"), so each minimum length applies to that barcode type.
		MWBsetMinLength(256, 5);
		MWBsetMinLength(8192, 5);
		MWBsetMinLength(8, 1);
		MWBsetMinLength(1024, 5);
		MWBsetMinLength(4096, 5);

		// Initial initialization of the library
		CameraManager.init(getApplication());

		// The activity handles its own messages; preview-frame, autofocus and decode-result
		// messages all land in handleMessage on the main thread.
		decodeHandler = new Handler(this);

		hasSurface = false;
		state = State.STOPPED;

		zoomButton = (ImageButton) findViewById(R.id.zoomButton);
		zoomButton.setOnClickListener(this);

		aboutButton = (ImageButton) findViewById(R.id.manatee_about_button);
		aboutButton.setOnClickListener(this);

		flashButton = (ImageButton) findViewById(R.id.manatee_flash_button);
		flashButton.setOnClickListener(this);

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		// Runs after super.onBackPressed; stopCameraService may therefore also run again from
		// onPause and onDestroy.
		stopCameraService();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Focus and camera hardware keys are consumed so they do nothing while scanning.
		switch (keyCode) {
		case KeyEvent.KEYCODE_FOCUS:
		case KeyEvent.KEYCODE_CAMERA:
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Stop the camera service.
		CameraManager.get()
		             .stopPreview();
		CameraManager.get()
		             .closeDriver();

		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		surfaceHolder = surfaceView.getHolder();

		if (OVERLAY_MODE == OverlayMode.OM_MWOVERLAY)
			MWOverlay.addOverlay(this, surfaceView);

		ZLog.d("ManateeScannerEditor", "hasSurfaced = " + hasSurface);
		// If the surface already exists, the camera opens now; otherwise the callback is
		// registered, and surfaceChanged opens it once the surface is ready.
		if (hasSurface) {
			initCamera();
		} else {
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		stopCameraService();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		stopCameraService();
	}

	@Override
	public void onConfigurationChanged(Configuration configuration) {

		// The display rotation is handed to the camera manager before the framework processes the
		// change.
		int mCurrentRotation = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
		                                                                                  .getRotation();

		CameraManager.get()
		             .updateCameraOrientation(mCurrentRotation);

		super.onConfigurationChanged(configuration);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		ZLog.d("ManateeScannerEditor", "Start camera");

		initCamera();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

		ZLog.d("ManateeScannerEditor", "hasSurface value changes to true");

		// Only records that the surface exists; opening the camera waits for surfaceChanged.
		if (!hasSurface) {
			hasSurface = true;
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	public Handler getHandler() {
		return decodeHandler;
	}

	private void initCamera() {

		try {
			CameraManager.setDesiredPreviewSize(800, 480);
			// openDriver's flag is true only in portrait orientation.
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
				CameraManager.get()
				             .openDriver(surfaceHolder, true);
			else
				CameraManager.get()
				             .openDriver(surfaceHolder, false);

			int maxZoom = CameraManager.get()
			                           .getMaxZoom();

			// Zoom values are on a scale where 100 is no zoom. If maxZoom is below 100 the button
			// is hidden. Between 100 and 299 the two steps are rescaled: for maxZoom 200,
			// secondZoom = 200 and firstZoom = (200 - 100) / 2 + 100 = 150. From 300 up, the
			// defaults 150 and 300 stay.
			if (maxZoom < 100) {
				zoomButton.setVisibility(View.GONE);
			} else {
				zoomButton.setVisibility(View.VISIBLE);
				if (maxZoom < 300) {
					secondZoom = maxZoom;
					firstZoom = (maxZoom - 100) / 2
					            + 100;
				}
			}

		} catch (IOException ioe) {
			// On failure, preview and decoding are never started; the dialog ends the activity
			// when OK is tapped.
			displayFrameworkBugMessageAndExit(ioe.getMessage());
			return;
		} catch (RuntimeException e) {
			displayFrameworkBugMessageAndExit(e.getMessage());
			return;
		}
		// Reset so that the next tap on the flash button turns the torch on.
		flashStatus = false;

		final Handler handler = new Handler();
		// After 300 ms, re-applies the zoom step last chosen with the button, since zoomLevel
		// survives pause and resume.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				switch (zoomLevel) {
				case 0:
					CameraManager.get()
					             .setZoom(100);
					break;
				case 1:
					CameraManager.get()
					             .setZoom(firstZoom);
					break;
				case 2:
					CameraManager.get()
					             .setZoom(secondZoom);
				default:
					break;
				}

			}
		}, 300);

		Camera.CameraInfo camInfo = new Camera.CameraInfo();
		Camera.getCameraInfo((CameraManager.USE_FRONT_CAMERA) ? Camera.CameraInfo.CAMERA_FACING_FRONT
		                                                     : Camera.CameraInfo.CAMERA_FACING_BACK,
		                     camInfo);

		// The library flag is set only when the chosen camera's sensor is mounted at 270 degrees.
		if (camInfo.orientation == 270) {
			MWBsetFlags(0, 8);
		}

		CameraManager.get()
		             .startPreview();
		restartPreviewAndDecode();
	}

	private void restartPreviewAndDecode() {
		// Requests are only issued from STOPPED, so a restart while already previewing does not
		// queue duplicate frame or focus requests.
		if (state == State.STOPPED) {
			state = State.PREVIEW;
			CameraManager.get()
			             .requestPreviewFrame(getHandler(), ID_DECODE);
			CameraManager.get()
			             .requestAutoFocus(getHandler(), ID_AUTO_FOCUS);
		}
	}

	/**
	 * Shared teardown for back, pause and destroy; it sets STOPPED so running workers drop their
	 * results.
	 */
	private void stopCameraService() {
		if (OVERLAY_MODE == OverlayMode.OM_MWOVERLAY)
			MWOverlay.removeOverlay();

		CameraManager.get()
		             .stopPreview();
		CameraManager.get()
		             .closeDriver();

		state = State.STOPPED;

		flashStatus = false;
	}

	private void displayFrameworkBugMessageAndExit(String pMsg) {
		// camera error
		AlertDialog.Builder builder = new AlertDialog.Builder(this, 3);
		builder.setTitle(getString(R.string.app_name));
		// The exception message is appended directly after the resource string.
		builder.setMessage(getString(R.string.camera_framework_error) + pMsg);
		builder.setPositiveButton(R.string.button_ok,
		                          new DialogInterface.OnClickListener() {
			                          public void onClick(DialogInterface dialog,
			                                              int i) {
				                          finish();
			                          }
		                          });
		builder.show();
	}

	private void decode(final byte[] imageData, final int width, final int height) {
		// The check and the increment share the lock so concurrent calls cannot push activeThreads
		// past MAX_THREADS.
		synchronized (this) {
			if (activeThreads >= MAX_THREADS || state == State.STOPPED)
				return;
			activeThreads++;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs outside the lock; state is checked again afterwards because the camera may
				// have stopped during the scan.
				byte[] rawResult = MWBscanGrayscaleImage(imageData, width, height);
				if (state == State.STOPPED) {
					synchronized (ManateeScannerEditor.this) { activeThreads--; }
					return;
				}

				MWResult mwResult = null;

				// Only the first result is kept when the scan reports several.
				if (rawResult != null && MWBgetResultType() == USE_RESULT_TYPE) {
					MWResults results = new MWResults(rawResult);
					if (results.count > 0) {
						mwResult = results.getResult(0);
					}
				}

				// Of several workers finishing together, only the first to call claimSuccess sends
				// a success; the others send ID_DECODE_FAILED.
				if (mwResult != null && claimSuccess()) {
					// claimSuccess sets STOPPED here on the worker thread so that scans still in
					// flight discard their results before the success message is handled.
					Message message = Message.obtain(getHandler(),
					                                 ID_DECODE_SUCCEED,
					                                 mwResult);

					message.arg1 = mwResult.type;
					message.sendToTarget();
				} else {
					Message message = Message.obtain(getHandler(),
					                                 ID_DECODE_FAILED);
					message.sendToTarget();
				}
				// Decrement happens after the message is sent; on the early return above it
				// happens separately.
				synchronized (ManateeScannerEditor.this) { activeThreads--; }
			}
		}).start();
	}

	/**
	 * Synchronized test-and-set: returns true for exactly one caller per stop, and leaves state
	 * STOPPED.
	 */
	private synchronized boolean claimSuccess() {
		if (state == State.STOPPED)
			return false;
		state = State.STOPPED;
		return true;
	}

	/**
	 * A barcode has been decoded: store its text, save the editor and stop the
	 * camera.
	 *
	 * @param result
	 *                      The decoded barcode.
	 */
	public void handleDecode(MWResult result) {
		byte[] rawResult = result == null ? null : result.bytes;

		String resultText = "";
		try {
			resultText = new String(rawResult, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			resultText = "";
			for (int ch : rawResult) {
				resultText = resultText + ((char) ch);
			}

			e.printStackTrace();
		}

		// A null result gives type -1, and nothing is saved below.
		int type = result == null ? -1 : result.type;

		// The location is drawn only when the result has points and the camera reports a current
		// resolution.
		if (result != null && result.locationPoints != null && CameraManager.get()
		                                                                    .getCurrentResolution() != null) {
			MWOverlay.showLocation(result.locationPoints.points,
			                       result.imageWidth,
			                       result.imageHeight);
		}

		if (type >= 0) {
			scannedResult = resultText;

			// Saving goes through the base editor's save path, which calls saveToDataObject, so
			// scannedResult must be set first.
			onSaveClick(findViewById(getLayoutResourceId()));
			CameraManager.get()
			             .stopPreview();
			CameraManager.get()
			             .closeDriver();
			state = State.STOPPED;
		}

	}

	@Override
	public boolean handleMessage(Message message) {
		switch (message.what) {
		case ID_AUTO_FOCUS:

			ZLog.d("ManateeScannerEditor", "Manatee auto focus");

			// Re-requests focus each time the previous one reports, keeping focus cycling until
			// state becomes STOPPED.
			if (state == State.PREVIEW || state == State.DECODING) {
				CameraManager.get()
				             .requestAutoFocus(decodeHandler, ID_AUTO_FOCUS);
			}
			break;
		case ID_DECODE:

			// The frame message carries the image bytes in obj and its width and height in arg1
			// and arg2.
			decode((byte[]) message.obj, message.arg1, message.arg2);

			break;

		case ID_DECODE_FAILED:

			ZLog.d("ManateeScannerEditor", "Manatee decode failed");

			break;

		case ID_DECODE_SUCCEED:

			ZLog.d("ManateeScannerEditor", "Manatee decode succeed");

			// Set again on the main thread before the result is handled; the worker already set it
			// through claimSuccess.
			state = State.STOPPED;
			handleDecode((MWResult) message.obj);

			break;

		case ID_RESTART_PREVIEW:
			ZLog.d("ManateeScannerEditor", "Manatee restart preview");
			restartPreviewAndDecode();
			break;
		default:
			break;
		}

		// Returning false lets the Handler's own handleMessage run as well after this callback.
		return false;
	}

	@Override
	public void saveToDataObject() {
		// A non-null parse result replaces the data object whole; otherwise the text is stored
		// under "raw" with each run of CR and LF removed, so "AB\r\nC" becomes "ABC".
		HashMap<String, String> dLInfo = DriverLicenseParser.parse(scannedResult);
		if (dLInfo != null) {
			_dataObject = dLInfo;
			return;
		}

		HashMap<String, String> obj = new HashMap<String, String>();

		obj.put("raw", scannedResult.replaceAll("[\r\n]+", ""));

		_dataObject = obj;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.manatee_about_button) {

			AlertDialog.Builder builder = new AlertDialog.Builder(this, 3);
			builder.setTitle(getString(R.string.manatee_title_about));
			builder.setMessage(getString(R.string.manatee_msg_about));
			builder.setIcon(R.drawable.manatee_icon);
			builder.setNegativeButton(R.string.button_ok, null);
			builder.show();
		} else if (v.getId() == R.id.manatee_flash_button) {
			if (CameraManager.get()
			                 .isTorchAvailable()) {
				// The tap toggles the torch and its icon only when the device reports a torch;
				// otherwise it does nothing.
				if (flashStatus == true) {
					CameraManager.get()
					             .setTorch(false);
					flashButton.setImageResource(R.drawable.flash_button_off);
					flashStatus = false;
				} else {
					CameraManager.get()
					             .setTorch(true);
					flashButton.setImageResource(R.drawable.flash_button_on);
					flashStatus = true;
				}
			}

		} else if (v.getId() == R.id.zoomButton) {

			// Each tap cycles zoomLevel 0 → 1 → 2 → 0, giving no zoom, firstZoom, then secondZoom.
			zoomLevel++;
			if (zoomLevel > 2) {
				zoomLevel = 0;
			}
			switch (zoomLevel) {
			case 0:
				CameraManager.get()
				             .setZoom(100);
				break;
			case 1:
				CameraManager.get()
				             .setZoom(firstZoom);
				break;
			case 2:
				CameraManager.get()
				             .setZoom(secondZoom);
			default:
				break;
			}
		}
	}
}
