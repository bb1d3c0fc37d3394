package com.dalledor.apps.iform.core;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import com.google.firebase.FirebaseApp;
import com.jakewharton.threetenabp.AndroidThreeTen;
import com.mapbox.mapboxsdk.Mapbox;
import com.dalledor.apps.apisdk.RetrofitClient;
import com.dalledor.apps.iform.core.database.CompanyInfoDatabaseHelper;
import com.dalledor.apps.iform.core.database.DatabaseHelper;
import com.dalledor.apps.iform.core.server.SyncErrorLogger;
import com.evnevia.heartbeatsdk.Heartbeat;
import com.evnevia.iform.apps.commonresources.FirebaseAnalytics;
import com.evnevia.iformdomainsdk.data.Iform;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import net.sqlcipher.database.SQLiteDatabase;

import org.threeten.bp.format.DateTimeFormatter;

/**
 * Process-wide singleton. It holds the lazily opened main and company-info databases, the media
 * folders, the shared date formats and the background-detection timer.
 */
public class EMApplication extends Application {

	// The transition time between activities within the same application.
	// Timing out in 1.4 seconds is safe to assume that any transitions from
	// one activity to another will be complete before it is timed out.
	private final long MAX_ACTIVITY_TRANSITION_TIME_MS = 1400;

	public static EMApplication sInstance;

	public static final String APP_PREF = "AppPreferences";

	public boolean mWasInBackground;

	private String mLastGoodPassword;
	private boolean mCloseAdapter;

	// timer to notify us when user is in background for defined time
	private Timer mActivityTransitionTimer;
	private TimerTask mActivityTransitionTimerTask;

	protected DatabaseHelper sDatabaseHelper;
	protected SQLiteDatabase sReadOnlyDatabase;
	protected SQLiteDatabase sWritableDatabase;

	protected CompanyInfoDatabaseHelper companyInfoDatabaseHelper;
	protected SQLiteDatabase companyInfoReadOnlyDatabase;
	protected SQLiteDatabase companyInfoWritableDatabase;

	protected File sMediaFolder;
	protected File sAttachmentFolder;

	private boolean mResetAdapter;
	private boolean sIsEs;

	public EMApplication() {
	}

	@Override
	public void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Set before content providers and onCreate run, because Constants' static initializer
		// reads getInstance().
		sInstance = this;
		// Runs here so that secondary dex files are available before onCreate loads any classes
		// from them.
		MultiDex.install(this);
	}

	/**
	 * Closes and nulls both cached handles so the getters reopen them; the helper is kept. Errors
	 * are only printed, so this always returns true.
	 */
	public boolean closeDatabase() {

		mResetAdapter = false;
		mCloseAdapter = true;

		try {
			if (sReadOnlyDatabase != null) {
				sReadOnlyDatabase.close();
				sReadOnlyDatabase = null;
			}
			if (sWritableDatabase != null) {
				sWritableDatabase.close();
				sWritableDatabase = null;
			}
			if (sDatabaseHelper != null) {
				sDatabaseHelper.close();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return true;
	}

	public void createCompanyInfoDatabase() {
		companyInfoDatabaseHelper = new CompanyInfoDatabaseHelper(this);
		File companyInfoDbFile = getDatabasePath("companyinfo.db");
		// Copies the bundled database only when the file is absent. An existing file is never
		// overwritten.
		if (!companyInfoDbFile.exists()) {
			try {
				//noinspection ResultOfMethodCallIgnored
				new File(companyInfoDbFile.getParent()).mkdirs();

				// copy the bundled database from the raw resources
				try (InputStream inputStream = getResources().openRawResource(R.raw.exzactmobiledb);
					 FileOutputStream outputStream = new FileOutputStream(companyInfoDbFile)) {
					byte[] buff = new byte[2048];
					int length;
					// read returns -1 at end of stream, which ends the copy.
					while ((length = inputStream.read(buff)) > 0) {
						outputStream.write(buff, 0, length);
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				//noinspection ResultOfMethodCallIgnored
				companyInfoDbFile.delete();
			}
		}
	}

	/**
	 * Requires createCompanyInfoDatabase to have created the helper, which onCreate does. The
	 * database is opened with an empty password and the handle is cached.
	 */
	public SQLiteDatabase getCompanyInfoReadableDatabase() {
		if (companyInfoReadOnlyDatabase == null) {
			companyInfoReadOnlyDatabase = companyInfoDatabaseHelper.getReadableDatabase("");
		}
		return companyInfoReadOnlyDatabase;
	}

	public SQLiteDatabase getCompanyInfoWritableDatabase() {
		if (companyInfoWritableDatabase == null) {
			companyInfoWritableDatabase = companyInfoDatabaseHelper.getWritableDatabase("");
		}
		return companyInfoWritableDatabase;
	}

	/**
	 * Gets the Database Read-only.
	 * This database is password protected using the last good password
	 */
	synchronized public SQLiteDatabase getDatabase() {
		if (sDatabaseHelper == null) {
			// instantiate database object with default name
			sDatabaseHelper = new DatabaseHelper(this);
		}
		// The handle is cached until closeDatabase clears it, so a password change takes effect
		// only after closeDatabase.
		if (sReadOnlyDatabase == null) {
			if (sIsEs) {
				sReadOnlyDatabase = sDatabaseHelper.getReadableDatabase(EMApplication.getInstance().getLastGoodPassword());
			} else {
				sReadOnlyDatabase = sDatabaseHelper.getReadableDatabase("");
			}
		}
		return sReadOnlyDatabase;
	}

	/**
	 * Gets The Database that is Writeable
	 * This database is password protected using the last good password
	 */
	synchronized public SQLiteDatabase getWriteableDatabase() {
		if (sDatabaseHelper == null) {
			// instantiate database object with default name
			sDatabaseHelper = new DatabaseHelper(this);
		}
		if (sWritableDatabase == null) {

			if (sIsEs) {
				// Without a last good password the handle stays null, and this returns null.
				if (EMApplication.getInstance().getLastGoodPassword() != null) {
					sWritableDatabase = sDatabaseHelper.getWritableDatabase(EMApplication.getInstance().getLastGoodPassword());
				}
			} else {
				sWritableDatabase = sDatabaseHelper.getWritableDatabase("");
			}
		}
		return sWritableDatabase;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// sInstance is assigned in attachBaseContext, so the non-literal Constants can be read here.
		Iform.INSTANCE.init(this);
		Heartbeat.INSTANCE.init(this);

		RetrofitClient.setNetworkStatus(NetworkStatusChecker.INSTANCE);

		// initialize ThreeTen date/time library
		AndroidThreeTen.init(this);

		// Initialize SQLCipher
		SQLiteDatabase.loadLibs(this);

		// Initialize Firebase from the google-services resources (FirebaseMessaging needs it)
		FirebaseApp.initializeApp(this);

		// Initialize Firebase Analytics
		FirebaseAnalytics.INSTANCE.init(this);

		// Basic initialization of your mapbox map
		Mapbox.getInstance(this, Constants.MAPBOX_ACCESS_TOKEN);

		// Read before any database getter runs, because it chooses between the last good password
		// and an empty one.
		sIsEs = getResources().getBoolean(R.bool.prefs_is_es);

		// Create Company Info Database
		createCompanyInfoDatabase();

		refreshDateTimeFormat();

		SyncErrorLogger.INSTANCE.setContext(this);

	}

	@Override
	public void onTerminate() {
		mResetAdapter = false;
		mCloseAdapter = true;

		// Android calls onTerminate only in emulated processes, so this cleanup does not run on
		// devices.
		if (sReadOnlyDatabase != null && sReadOnlyDatabase.isOpen()) {
			sReadOnlyDatabase.close();
		}
		if (sWritableDatabase != null && sWritableDatabase.isOpen()) {
			sWritableDatabase.close();
		}
		super.onTerminate();
	}

	/**
	 * Creates a new database helper and makes sure the media and attachments folders exist.
	 */
	public void openDatabase(boolean resetAdapter) {
		sDatabaseHelper = new DatabaseHelper(this);

		mResetAdapter = resetAdapter;
		mCloseAdapter = false;

		// check for the media folder existence
		String mediaFolderName = "media";
		String dbFileName = DatabaseHelper.getDbName();
		// The database name must contain a dot, or substring throws. Example: forms.db gives the
		// folder forms/media under getFilesDir().
		String fileNameNoExt = dbFileName.substring(0, (dbFileName.lastIndexOf(".")));
		String mediaFolderPath = fileNameNoExt + "/" + mediaFolderName;
		this.sMediaFolder = new File(this.getFilesDir(), mediaFolderPath);
		if (!this.sMediaFolder.exists()) {
			this.sMediaFolder.mkdirs();
		}

		// check for the attachments folder existence
		this.sAttachmentFolder = new File(this.getFilesDir(), "attachments");
		if (!this.sAttachmentFolder.exists()) {
			this.sAttachmentFolder.mkdirs();
		}
	}

	// date and time formats
	public DateFormat DefaultDateTimeFormat;
	public DateFormat DefaultDateFormat;
	public DateFormat DefaultTimeFormat;

	public DateTimeFormatter sTimeFormat24Hour;
	public DateTimeFormatter sTimeFormat12Hour;
	public DateTimeFormatter sDateTimeFormat24Hour;
	public DateTimeFormatter sDateTimeFormat12Hour;
	public DateTimeFormatter sDateFormat;

	// methods to hook into activity lifecycle
	public void startActivityTransitionTimer() {
		// A fresh Timer is created each time because a cancelled Timer cannot schedule again.
		mActivityTransitionTimer = new Timer();
		mActivityTransitionTimerTask = new TimerTask() {
			@Override
			public void run() {
				// Runs on the timer thread, and only if stopActivityTransitionTimer has not
				// cancelled it within 1400 ms.
				mWasInBackground = true;
			}
		};
		mActivityTransitionTimer.schedule(mActivityTransitionTimerTask, MAX_ACTIVITY_TRANSITION_TIME_MS);
	}

	public void stopActivityTransitionTimer() {
		if (mActivityTransitionTimerTask != null) {
			mActivityTransitionTimerTask.cancel();
		}
		if (mActivityTransitionTimer != null) {
			mActivityTransitionTimer.cancel();
		}
		mWasInBackground = false;
	}

	public void refreshDateTimeFormat() {
		// Locale.US keeps the month/day order fixed whatever the device locale is. As an example
		// of the patterns below, sTimeFormat12Hour renders 15:07 as 03:07 PM.
		DefaultDateTimeFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.US);
		DefaultDateFormat = DateFormat.getDateInstance(DateFormat.SHORT, Locale.US);
		DefaultTimeFormat = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.US);
		sTimeFormat24Hour = DateTimeFormatter.ofPattern("HH:mm");
		sTimeFormat12Hour = DateTimeFormatter.ofPattern("hh:mm a");
		sDateTimeFormat24Hour = DateTimeFormatter.ofPattern("M/d/yy HH:mm");
		sDateTimeFormat12Hour = DateTimeFormatter.ofPattern("M/d/yy hh:mm a");
		sDateFormat = DateTimeFormatter.ofPattern("M/d/yy");
	}

	synchronized public SQLiteDatabase testDatabasePassword(String testPassword) {
		if (sDatabaseHelper == null) {
			// instantiate database object with default name
			sDatabaseHelper = new DatabaseHelper(this);
		}
		// A read-only handle that is already cached is returned as is, and testPassword is not
		// tried.
		if (sReadOnlyDatabase == null) {
			if (sIsEs) {
				sReadOnlyDatabase = sDatabaseHelper.getReadableDatabase(testPassword);
			} else {
				// Non-ES builds ignore testPassword and use an empty password.
				sReadOnlyDatabase = sDatabaseHelper.getReadableDatabase("");
			}
		}
		return sReadOnlyDatabase;
	}

	public static EMApplication getInstance() {
		return sInstance;
	}

	public File getMediaFolder() {
		return sMediaFolder;
	}

	public DatabaseHelper getDatabaseHelper() {
		return sDatabaseHelper;
	}

	public boolean isAppEs() {
		return sIsEs;
	}

	public boolean isCloseAdapter() {
		return mCloseAdapter;
	}

	public boolean isResetAdapter() {
		return mResetAdapter;
	}

	public File getAttachmentFolder() {
		return sAttachmentFolder;
	}

	public void setLastGoodPassword(String value) {
		mLastGoodPassword = value;
	}

	public String getLastGoodPassword() {
		return mLastGoodPassword;
	}
}
