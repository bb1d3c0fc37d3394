package com.dalledor.apps.iform.core.server;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import androidx.preference.PreferenceManager;
import com.dalledor.apps.iform.core.R;
import com.dalledor.apps.iform.core.data.ZCDataField;
import com.dalledor.apps.iform.core.data.ZCDataRecord;
import com.dalledor.apps.iform.core.data.ZCPage;
import com.evnevia.iformdomainsdk.domain.repository.LocalResponse;
import com.evnevia.iformdomainsdk.domain.repository.RecordUploadCallback;
import com.evnevia.iformdomainsdk.domain.repository.TotalToProcessCallback;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.Pair;
import org.xmlrpc.android.XMLRPCException;

import timber.log.Timber;

public class SyncHandler extends AsyncTask<ISyncCallback, String, Void> {

  private final ArrayList<String> _successList = new ArrayList<>();
  private Context _context;
  private ServerProxy _sp;
  private ArrayList<String> _sendRecordKeyList;
  private boolean _deleteOnUpload;
  private SyncLifeCycleComponent lifeCycleComponent;
  private boolean recordNotFound = false;

  /**
   * Validates missing parent server ids first, before any record in the batch is uploaded.
   */
  private void updateUploadDataRecords() throws XMLRPCException {
    dataIntegrityCheckForMissingParentServerId();
    DateFormat df = new SimpleDateFormat("yyyyMMdd'T'HH:mm:ss", Locale.US);
    ZCDataRecord[] dataRecordList = ZCDataRecord.getUploadDataRecords();
    if (dataRecordList == null || dataRecordList.length == 0) {
      return;
    }
    int succInt = 0;
    _sendRecordKeyList = new ArrayList<>();
    String progressText = _context.getString(R.string.uploading_data);
    for (int i = 0; i < dataRecordList.length && !isCancelled(); i++) {
      publishProgress(progressText + " " + (i + 1) + "/" + dataRecordList.length);
      ZCDataRecord dataRec = dataRecordList[i];
      dataRec.load();
      // Status 0 becomes 1 for the send. Each XML-RPC failure below adds one and saves, so the
      // stored status counts failed attempts.
      if (dataRec.getUploadStatus() == 0) {
        dataRec.setUploadStatus(1);
      }
      try {
        List<String> medias = new ArrayList<>();
        boolean media_upload = PreferenceManager.getDefaultSharedPreferences(_context).
            getBoolean(_context.getString(R.string.prefs_key_api_media_upload), _context.getResources().getBoolean(R.bool.api_media_upload));
        if (media_upload) {
          Pair<Integer, List<String>> pair = lifeCycleComponent.uploadMedia(_sp.getUsername(), _sp.getUnencryptedPassword(),
                  "https://" + _sp.getServerName(), dataRec.getPageId(), dataRec.getPrimaryKey(), (dataRec.getServerId() > 0 && !dataRec.isLookup()));
          Timber.e("pair: " + pair.getFirst() + "==" + pair.getSecond().size());
          // The count returned must equal the number of media names. If they differ, the record is
          // skipped this pass and never sent with partial media.
          if (pair.getFirst() == pair.getSecond().size()) {
            medias.addAll(pair.getSecond());
            Timber.e("newMedias: " + medias);
          } else {
            continue;
          }

          boolean assigned = dataRec.getServerId() > 0 && !dataRec.isLookup();
          Timber.i("isAssigned: " + assigned);
          // Records already on the server keep their earlier media URLs, so the upload carries
          // both new and existing media.
          if (assigned) {
            List<String> oldMedias = ZCDataField.getBlobURLsFromDataFieldByDataTypeWithMedia(
                dataRec.getPageId(), dataRec.getPrimaryKey(), 52);
            Timber.e("oldMedias: " + oldMedias);
            if (oldMedias.size() > 0) {
              medias.addAll(oldMedias);
            }
          }
        }
        // Keys are formatted in GMT so they compare the same way whatever the device time zone is.
        // The same formatter parses the server's MODIFIED_DATE string.
        df.setTimeZone(TimeZone.getTimeZone("GMT"));
        String rs = String.format(Locale.US, "%d::%d::%s", dataRec.getPageId(),
            dataRec.getPrimaryKey(), df.format(new Date(dataRec.getModifiedDate().getTime() + 0)));
        int serverRecordId = 0;
        int clientId = 0;
        int clientPageId = 0;
        Date modDate = null;
        // The key "pageId::primaryKey::timestamp" is stored before sending so the server's echoed
        // ids and date can be matched back to this record.
        _sendRecordKeyList.add(rs);
        Timber.e("combine size:" + medias.size());
        HashMap<String, Object> serverResponse = _sp.sendRecordToServer(dataRec, medias);
        deleteMediaFromServer(dataRec.getPrimaryKey(), dataRec.getPageId());
        // An empty response skips the record without counting it as a success. Media deletion
        // above has still run.
        if (serverResponse == null || serverResponse.size() <= 0) continue;
        Timber.e("serverResponse: " + serverResponse.toString());

        // Missing fields default to 0. A serverRecordId of 0 blocks the success branch even when
        // the key matches.
        clientId = (serverResponse.get("CLIENT_ID") != null) ? (Integer) serverResponse.get("CLIENT_ID") : 0;
        clientPageId = (serverResponse.get("PAGE_ID") != null) ? (Integer) serverResponse.get("PAGE_ID") : 0;
        modDate = (serverResponse.get("MODIFIED_DATE") != null) ? ((serverResponse.get("MODIFIED_DATE") instanceof Date) ? (Date) serverResponse.get("MODIFIED_DATE") : (serverResponse.get("MODIFIED_DATE") instanceof String) ? df.parse((String) serverResponse.get("MODIFIED_DATE")) : null) : null;
        serverRecordId = (serverResponse.get("SERVER_ID") != null) ? ((serverResponse.get("SERVER_ID") instanceof String) ? Integer.parseInt((String) serverResponse.get("SERVER_ID")) : (serverResponse.get("SERVER_ID") instanceof Integer) ? (Integer) serverResponse.get("SERVER_ID") : 0) : 0;
        rs = String.format(Locale.US, "%d::%d::%s", clientPageId, clientId, df.format(modDate));

        // The key must match exactly, or match on page and client id with timestamps at most 120
        // seconds apart. For example, 10:00:00 and 10:01:59 differ by 119 s and match.
        boolean found = _sendRecordKeyList.contains(rs);
        //check by timestamp adjusting by the time zone difference between server and client
        if (!found) {
          String[] recKeyItems = rs.split("::");
          for (int kcnt = 0; kcnt < _sendRecordKeyList.size(); kcnt++) {
            String orgKey = _sendRecordKeyList.get(kcnt);
            String[] orgKeyItems = orgKey.split("::");
            if (recKeyItems[0].equals(orgKeyItems[0])) {
              if (recKeyItems[1].equals(orgKeyItems[1])) {
                Date odt = df.parse(orgKeyItems[2]);
                Date rdt = df.parse(recKeyItems[2]);
                int diff = (int) ((odt.getTime() - rdt.getTime()) / 1000);
                if (Math.abs(diff) <= 120) {
                  found = true;
                  // The stored key is used from here on so the exact entry is removed below.
                  rs = orgKey;
                }
              }
            }
          }
        }

        if (found && serverRecordId > 0) {
          // Removing the matched key stops a later response from matching the same entry.
          _sendRecordKeyList.remove(rs);

          ZCDataRecord.replaceServerParentId(dataRec.getPrimaryKey(), serverRecordId);
          dataRec.setServerId(serverRecordId);
          dataRec.setUploadStatus(100);
          succInt++;

          boolean shouldDelete = false;
          ZCPage thisPage = new ZCPage(dataRec.getPageId());
          thisPage.load();
          // Only top-level records get post-processing and a delete decision. Child records are
          // just saved.
          if (dataRec.getParentId() == 0) {
            ZCRecordPostProcessing.insertRecordPostProcessingForRecordId(dataRec.getPrimaryKey(),
                ZCRecordPostProcessing.ACTION_SERVER_POST_PROCESSING);
            if (ZCDataRecord.hasReadyChildDataRecordForRecord(dataRec.getPrimaryKey())) {
              // Status 200 marks a parent whose child records are ready, instead of 100.
              dataRec.setUploadStatus(200);
            }

            // The page's reference id 4 overrides the global delete-on-upload setting.
            if ("RECORD_DELETE_ON_UPLOAD".equals(thisPage.getReferenceId4())) {
              shouldDelete = true;
            } else if ("RECORD_NO_DELETE_ON_UPLOAD".equals(thisPage.getReferenceId4())) {
              shouldDelete = false;
            } else {
              shouldDelete = _deleteOnUpload;
            }
            if (shouldDelete) {
              ZCRecordPostProcessing.insertRecordPostProcessingForRecordId(dataRec.getPrimaryKey(),
                  ZCRecordPostProcessing.ACTION_REMOVE);
            }
          }
          Timber.i("shouldDelete: " + shouldDelete);
          if (shouldDelete) {
            dataRec.save();
          } else {
            dataRec.saveIgnoreModifiedDate(false);
          }

          //lock SINGLESUB page after uploading 1st record
          long pageId = dataRec.getPageId();
          ZCPage thePage = new ZCPage(pageId);
          thePage.load();
          final String refr1 = thePage.getReferenceId1();
          final boolean singleSubPage =
              (refr1 != null && refr1.contains("PAGETYPE_SINGLESUBMISSION"));
          if (singleSubPage) {
            thePage.setDisabled(true);
            thePage.save();
          }
        }
      } catch (XMLRPCException e) {
        // The failure is saved, then rethrown, which ends the loop and leaves the remaining
        // records unsent.
        dataRec.setUploadStatus(dataRec.getUploadStatus() + 1);
        dataRec.saveIgnoreModifiedDate(false);
        Log.e("SyncHandler", e.getMessage());
        throw e;
      } catch (ParseException e) {
        // A date parse failure only skips the current record. The loop goes on.
        e.printStackTrace();
      }
    }
    if (dataRecordList.length > 0) {
      String s = _context.getString(R.string.upload) + " " + succInt + " " + _context.getString(R.string.record);
      // Plural only above one, so zero reads as "record".
      if (succInt > 1) {
        s += "s";
      }
      _successList.add(s);
    }
  }

  private void uploadRecordsApi() {
    // These are a single-element array and an atomic so the anonymous callbacks can update them.
    final Integer[] total = {0};
    AtomicInteger count = new AtomicInteger();
    String uploadingString = _context.getString(R.string.uploading_data);
    List<LocalResponse.Failure> failures = lifeCycleComponent.uploadRecords(_sp.getUsername(), _sp
        .getUnencryptedPassword(), "https://" + _sp.getServerName(), _sp.getDeviceId(),
        new TotalToProcessCallback() {
          @Override
          public void total(int total0) {
            total[0] = total0;
            // Progress is only shown once a positive total is known.
            if (total[0] > 0) {
              publishProgress(uploadingString + count.get() + "/" + String.valueOf(total[0]));
            }
          }
        }, new RecordUploadCallback() {
          @Override
          public void uploadComplete() {
            count.incrementAndGet();
            publishProgress(uploadingString + count.get() + "/" + String.valueOf(total[0]));
          }

          @Override
          public void callDeleteMediaIfAny(long recordId, long pageId) {
            SyncHandler.deleteMediaFromServerFor(SyncHandler.this, recordId, pageId);
          }
        }, _deleteOnUpload);

    // now we check if any records were not posted (any failures)
    if (!failures.isEmpty()) {
      // Removal goes through the iterator so the list can be changed while it is walked. A 404
      // means the record no longer exists on the server. It is reported as server-deleted, not as
      // a failure.
      Iterator<LocalResponse.Failure> i = failures.iterator();
      while (i.hasNext()) {
        if (i.next().getHttpCode() == 404) {
          recordNotFound = true;
          i.remove();
        }
      }
      failures.stream().forEach(f -> {
        handleFailedUpload(f);
      });
    }

    if (count.get() > 0) {
      _successList.add(
          _context.getString(R.string.concat_two_strings_with_space, _context.getString(R.string
              .record_uploads), String.valueOf(count.get())));
    }

    // We specifically tell that records that no longer exist were deleted
    if (recordNotFound) {
      _successList.add(_context.getString(R.string.notice_with_colon) + "\n" + _context.getString
          (R.string
              .server_deleted_records) + "\n");
    }
  }

}
