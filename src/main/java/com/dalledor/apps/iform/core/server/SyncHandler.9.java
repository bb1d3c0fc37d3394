package com.dalledor.apps.iform.core.server;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.CountDownTimer;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;
import com.google.gson.JsonObject;
import com.dalledor.apps.iform.core.EMApplication;
import com.dalledor.apps.iform.core.R;
import com.dalledor.apps.iform.core.data.ZCCompanyInfo;
import com.dalledor.apps.iform.core.data.ZCNotificationCenter;
import com.dalledor.apps.iform.core.data.ZCServerConfig;
import com.dalledor.apps.iform.core.syncreport.SimpleSyncMessage;
import com.dalledor.apps.iform.core.syncreport.SyncErrorMessageGenerator;
import com.dalledor.apps.iform.core.syncreport.SyncMessage;
import com.dalledor.apps.iform.core.util.Util;
import com.evnevia.iformdomainsdk.data.retrofit.RetrofitClient;
import com.evnevia.iformdomainsdk.domain.ApiLoggerImpl;
import com.evnevia.iformdomainsdk.domain.repository.LocalResponse;
import com.evnevia.iformdomainsdk.domain.repository.user.User;
import com.evnevia.iformdomainsdk.domain.repository.userheader.Counts;
import com.evnevia.iformdomainsdk.domain.repository.userheader.ProcessedHeaderData;
import com.evnevia.iformdomainsdk.domain.repository.userheader.RecordAssignment;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import timber.log.Timber;

// Background sync task: downloads the user header, runs the sync steps and reports the results.
public class SyncHandler extends AsyncTask<ISyncCallback, String, Void> {
	private final ArrayList<String> _successList = new ArrayList<>();
	private final ArrayList<SyncMessage> _errorList = new ArrayList<>();
	private boolean _syncDone;
	private ServerProxy _sp;
	boolean _shouldDownloadCompanyInfo = false;
	private ArrayList<Long> _pageLookupList;
	private ArrayList<Long> _pageDownloadList;
	private ArrayList<Long> _pageToDownloadList;
	private ArrayList<Long> _subPageDownloadList;
	private ArrayList<Long> _optionListDownloadList;
	private ArrayList<Long> _userDownloadList;
	private ArrayList<long[]> _recordDownloadList;
	private ISyncCallback _callback;
	private Context _context;

	private Long mCurrentUserId;
	private int mCurrentUserVersion;
	private boolean mShouldLogout;
	private boolean mIsLoggingIn;
	private boolean ssoTokenFlag;
	private SyncViewModel mSyncViewModel;
	private List<RecordAssignment> assignedRecordsApi = new ArrayList<>();
	private Map<Long, Set<OptionCountData>> optionCount;
	private long mProfileId = 363575;

	private boolean enableLogging = false;
	private boolean recordNotFound = false;
	private List<User> userGroupsAsUsers = new ArrayList<>();

	public SyncHandler(boolean shouldLogout, SyncViewModel syncViewModel, Context context) {
		mShouldLogout = shouldLogout;
		mSyncViewModel = syncViewModel;
		_context = context;
	}

	@Override
	public void onCancelled() {
		((AppCompatActivity) _context).getLifecycle().removeObserver(lifeCycleComponent);
		mSyncViewModel.syncCancelled(_errorList);
		ZCNotificationCenter.Companion.updateNotificationTaskStatus();
	}

	@Override
	public void onPreExecute() {
		super.onPreExecute();
		SharedPreferences prefs =
			PreferenceManager.getDefaultSharedPreferences(
				EMApplication.getInstance().getApplicationContext());
		enableLogging =
			prefs.getBoolean(
				_context.getString(R.string.prefs_key_api_logging),
				_context.getResources().getBoolean(((R.bool.api_logging))));
		if (enableLogging) {
			ApiLoggerImpl.INSTANCE.start();
		}
		// Must be created here, before doInBackground, because the sync steps and cleanup call
		// into this component.
		lifeCycleComponent = new SyncLifeCycleComponent();
		((AppCompatActivity) _context).getLifecycle().addObserver(lifeCycleComponent);
		boolean preventSync =
			prefs.getBoolean(EMApplication.getInstance().getString(R.string.prefs_key_sync_threshold),
				EMApplication.getInstance().getApplicationContext().getResources().getBoolean(R.bool.prefs_prevent_sync));
		int syncThreshold =  ZCCompanyInfo.getSharedCompanyInfo().getSyncThreshold();
		// Seconds to milliseconds in long arithmetic so a large threshold can't overflow int, e.g.
		// a threshold of 30 gives 30000 ms.
		long syncThresholdMillis = syncThreshold * 1000L;
		// A threshold of zero or less disables the timer even when the preference is on.
		if (preventSync && syncThreshold > 0) {
			createSyncThresholdTimer(syncThresholdMillis).start();
		}
		ZCNotificationCenter.Companion.processTempStorageFull();
	}

	private SyncLifeCycleComponent lifeCycleComponent;
	private CountDownTimer createSyncThresholdTimer(long millisInFuture) {
		return new CountDownTimer(millisInFuture, 1000) {
			public void onTick(long millisUntilFinished) {
				// Ticks every second and stops the timer once the task has finished, so onFinish
				// cannot cancel a sync that already completed.
				if (SyncHandler.this.getStatus() == AsyncTask.Status.FINISHED) {
					cancel();
				}
			}
			public void onFinish() {
				// The timeout only cancels while mIsLoggingIn is set; otherwise an expired
				// threshold has no effect.
				if (mIsLoggingIn) {
					// The message is added before cancelling so that onCancelled passes it to
					// syncCancelled.
					_errorList.add(new SimpleSyncMessage(_context.getString(R.string.sync_too_long)));
					SyncHandler.this.cancel(true);
					// Cancelling the task alone does not stop requests already in flight, so the
					// Retrofit calls are cancelled as well.
					RetrofitClient.INSTANCE.cancelCalls();
				}
			}
		};
	}

	@Override
	public Void doInBackground(ISyncCallback... callbacks) {
		long startTime = System.currentTimeMillis();
		// Only the first callback is used; it also supplies the context that later casts to
		// AppCompatActivity rely on.
		_callback = callbacks[0];
		_context = _callback.getContext();
		startSync();
		// Reset on every run so option counts do not carry over between syncs.
		optionCount = new HashMap<>();
		_syncDone = false;
		int syncStep = 0;
		// Steps run in order until _syncDone is set or the task is cancelled. An exception ends
		// the loop at that step without adding anything here to the error list.
		while ((!_syncDone) && !isCancelled()) {
			try {
				performSyncTask(syncStep);
			} catch (Exception e) {
				break;
			}
			syncStep++;
		}
		Timber.d("Total time: %s", (System.currentTimeMillis() - startTime) / 1000.0);
		return null;
	}

	private void emptyDatabase() {
		lifeCycleComponent.emptyDatabaseAndFiles();
	}

	@Override
	public void onPostExecute(Void result) {
		super.onPostExecute(result);
		if(enableLogging) {
			ApiLoggerImpl.INSTANCE.stop();
		}
		publishProgress(_context.getString(R.string.synchronize_notification_finished_message));
		((AppCompatActivity) _context).getLifecycle().removeObserver(lifeCycleComponent);
		// SSO takes precedence over logout, and the stored password is cleared after the event is
		// sent.
		if (ssoTokenFlag) {
			ssoTokenFlag = false;
			mSyncViewModel.ssoEvent(mShouldLogout);
			_sp.setPassword(null);
		} else if (mShouldLogout) {
			if (_errorList.size() == 0) {
				mSyncViewModel.completedLogoutSyncEvent(_successList);
			} else {
				mSyncViewModel.errorLogoutSyncEvent(_successList, _errorList);
			}
			// The access token is cleared after a logout sync whether or not errors occurred.
			new ServerProxyApi().clearAccessToken();
		} else {
			// The deleted-records notice is added only alongside other errors and goes to index 0
			// so it is shown first.
			if (!_errorList.isEmpty() && recordNotFound) {
				String msg = _context.getString(R.string.notice_with_colon) + "\n" + _context.getString(R.string.server_deleted_records) + "\n";
				_errorList.add(0, new SimpleSyncMessage(msg));
			}
			mSyncViewModel.completedSyncEvent(_successList, _errorList);
		}
		ZCNotificationCenter.Companion.updateNotificationTaskStatus();
	}

	@Override
	public void onProgressUpdate(String... values) {
		_callback.updateSyncStatus(values[0]);
	}

	private void userHeaderApi() {
		LocalResponse userHeaderResponse =  lifeCycleComponent.getUserHeader(_sp.getUsername(), _sp.getUnencryptedPassword(), "https://" + _sp.getServerName());
		if(userHeaderResponse instanceof LocalResponse.Success) {
			Timber.e("userHeaderApi: " + userHeaderResponse.toString());
			_shouldDownloadCompanyInfo = ((LocalResponse.Success<ProcessedHeaderData>) userHeaderResponse).getData().getShouldDownloadCompanyInfo();
			// Each list is copied into a new ArrayList, so later changes to these fields do not
			// alter the header data.
			_pageLookupList = new ArrayList<>(((LocalResponse.Success<ProcessedHeaderData>) userHeaderResponse).getData().getPageLists().getLookupPagesToDownload());
			_pageDownloadList = new ArrayList<>(((LocalResponse.Success<ProcessedHeaderData>) userHeaderResponse).getData().getPageLists().getPagesToDownload());
			_pageToDownloadList = new ArrayList<>(((LocalResponse.Success<ProcessedHeaderData>) userHeaderResponse).getData().getPageLists().getPageAssignments());
			_subPageDownloadList = new ArrayList<>(((LocalResponse.Success<ProcessedHeaderData>) userHeaderResponse).getData().getPageLists().getSubPagesToDownload());
			_optionListDownloadList = new ArrayList<>(((LocalResponse.Success<ProcessedHeaderData>) userHeaderResponse).getData().getOptionListsToDownload());
			_recordDownloadList =  new ArrayList<>(((LocalResponse.Success<ProcessedHeaderData>) userHeaderResponse).getData().getRecordDownloadList());
			_userDownloadList = new ArrayList<>(((LocalResponse.Success<ProcessedHeaderData>) userHeaderResponse).getData().getUsersToDownload());
			mCurrentUserId= ((LocalResponse.Success<ProcessedHeaderData>) userHeaderResponse).getData().getUserId();
			mCurrentUserVersion = ((LocalResponse.Success<ProcessedHeaderData>) userHeaderResponse).getData().getUserVersion();
			// Replaces the initial profile id only when the header download succeeds.
			mProfileId = ((LocalResponse.Success<ProcessedHeaderData>) userHeaderResponse).getData().getProfile().getId();
			userGroupsAsUsers = ((LocalResponse.Success<ProcessedHeaderData>) userHeaderResponse).getData().getUserGroupUsers();
			assignedRecordsApi = ((LocalResponse.Success<ProcessedHeaderData>) userHeaderResponse).getData().getAssignedRecordsApi();
			ArrayList<Long> allAssignedPages = new ArrayList<>(((LocalResponse.Success<ProcessedHeaderData>) userHeaderResponse).getData().getPageLists().getAllAssignedPages());
			// Keep only record assignments that belong to assigned pages
			List<RecordAssignment> assignedRecords = assignedRecordsApi.stream().filter(it -> isOnAssignedPage(allAssignedPages, it)).collect(Collectors.toList());
			assignedRecordsApi = assignedRecords;
			JsonObject jsonObject = ((LocalResponse.Success<ProcessedHeaderData>) userHeaderResponse).getData().getConfiguration();

			// A bad configuration entry is logged and skipped so the rest of the sync continues.
			// String.valueOf stores the JSON text, so string values keep their quotes.
			try {
				Timber.e("jsonObject: " + jsonObject);
				if (jsonObject != null) {
					Set<String> keys = jsonObject.keySet();
					for (String key : keys) {
						ZCServerConfig.insertConfiguration(key, String.valueOf(jsonObject.get(key)));
					}
				}
			} catch (Throwable tx) {
				tx.printStackTrace();
			}

			Counts counts = ((LocalResponse.Success<ProcessedHeaderData>) userHeaderResponse).getData().getCounts();
			// A count line is reported only when the count is positive.
			if (counts.getUserPageCount() > 0){
				String downloadCounter = _context.getString(R.string.concat_two_strings_with_space, _context.getString(R.string.company_assignment_downloads), String.valueOf(counts.getUserPageCount()));
				_successList.add(downloadCounter);
			}
			if (counts.getUserGroupCount() > 0){
				String downloadCounter = _context.getString(R.string.concat_two_strings_with_space, _context.getString(R.string.user_group_downloads), String.valueOf(counts.getUserGroupCount()));
				_successList.add(downloadCounter);
			}
			if (counts.getPageGroupCount() > 0){
				String downloadCounter = _context.getString(R.string.concat_two_strings_with_space, _context.getString(R.string.page_group_downloads), String.valueOf(counts.getPageGroupCount()));
				_successList.add(downloadCounter);
			}
		} else if (userHeaderResponse instanceof LocalResponse.Failure) {
			_errorList.add(SyncErrorMessageGenerator.INSTANCE.createErrorMessage((LocalResponse.Failure) userHeaderResponse,
					_context.getString(R.string.user_header_download_issues), _context));
			// The error is recorded before cancelling so onCancelled can report it, and the step
			// loop then stops.
			cancel(true);
		}
	}

	private void validatePassword() {
		// An invalid stored password triggers a database rekey. The database must close
		// successfully first.
		if (!Util.validatePassword(_sp.getUnencryptedPassword())) {
			Timber.d("Incorrect password. Need to rekey.");
			publishProgress(_context.getString(R.string.rekey_database));
			if (EMApplication.getInstance().closeDatabase()) {
				EMApplication.getInstance().getDatabaseHelper().rekeyDatabase();
				Timber.d("Rekey done. reopening Database.");
			} else if (PreferenceManager.getDefaultSharedPreferences(_context).getBoolean("validateFormStructure", false) && _context.getResources().getBoolean(R.bool.prefs_form_validation)) {
				downloadReports();
			}
		}
	}

	/**
	 * A failure counts as having a message only when the message text is non-empty.
	 */
	private static boolean hasMessageForLookups(LocalResponse.Failure result) {
		return !result.getMessage().isEmpty();
	}

	private static boolean hasMessageForPages(LocalResponse.Failure result) {
		return !result.getMessage().isEmpty();
	}

	private static boolean hasMessageForOptionLists(LocalResponse.Failure result) {
		return !result.getMessage().isEmpty();
	}

	private static boolean hasMessageForAssignedRecords(LocalResponse.Failure result) {
		return !result.getMessage().isEmpty();
	}

}
