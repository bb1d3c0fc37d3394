package com.dalledor.apps.iform.core.server;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import androidx.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dalledor.apps.apisdk.ResponseObjects.DynamicAttribute;
import com.dalledor.apps.apisdk.ResponseObjects.Element;
import com.dalledor.apps.apisdk.ResponseObjects.Page;
import com.dalledor.apps.iform.core.EMApplication;
import com.dalledor.apps.iform.core.R;
import com.dalledor.apps.iform.core.data.ZCBitmap;
import com.dalledor.apps.iform.core.data.ZCDataField;
import com.dalledor.apps.iform.core.data.ZCDataRecord;
import com.dalledor.apps.iform.core.data.ZCElement;
import com.dalledor.apps.iform.core.data.ZCElementAttribute;
import com.dalledor.apps.iform.core.data.ZCLocation;
import com.dalledor.apps.iform.core.data.ZCMap;
import com.dalledor.apps.iform.core.data.ZCOptionList;
import com.dalledor.apps.iform.core.data.ZCPageAttribute;
import com.dalledor.apps.iform.core.fcm.IformFirebaseMessagingService;
import com.dalledor.apps.iform.core.syncreport.SimpleSyncMessage;
import com.dalledor.apps.iform.core.syncreport.SyncMessage;
import com.dalledor.apps.iform.core.util.PageAttributePrefSaver;
import com.dalledor.apps.iform.core.util.ZLog;
import com.dalledor.apps.iform.core.widget.ZCTimer;
import java.io.IOException;
import java.net.MalformedURLException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import org.xmlrpc.android.XMLRPCException;

import timber.log.Timber;

public class SyncHandler extends AsyncTask<ISyncCallback, String, Void> {

    private Context _context;

    private ServerProxy _sp;
    private HashMap<Long, ZCElement> elementHashMap;
    private SyncLifeCycleComponent lifeCycleComponent;
    private boolean _deleteOnUpload;
    private boolean _shouldDownloadRecords;
    private final ArrayList<String> _successList = new ArrayList<>();  // stores messages showing non-error results
    private final ArrayList<SyncMessage> _errorList = new ArrayList<>();    // stores messages showing error results

    private long mProfileId = 363575;
    private boolean recordNotFound = false;

    private boolean _removeUnassigned;

    private boolean processElementDynamicAttributes(String username, String serverName, String password, long formId) {

        if (isCancelled()) {
            return false;
        }

        ServerProxyApi serverProxyApi = new ServerProxyApi();
        List<Element> elems;
        String accessToken = "Bearer " + serverProxyApi.getAccessToken(serverName, username, password).getAccessToken();
        elems = serverProxyApi.getElementDynamicAttributesForPage(accessToken, serverName, mProfileId, formId);

        if (elems != null) {
            for (Element elem : elems) {
                List<DynamicAttribute> dynamicAttributes = elem.getDynamicAttributes();

                if (dynamicAttributes != null) {
                    if (dynamicAttributes.size() > 0) {
                        String json = elem.getAttributesAsJsonArray();
                        ZCElementAttribute.insertAttribute(formId, elem.getId().intValue(), json);
                    } else {
                        ZCElementAttribute.deleteAttributes(formId, elem.getId().intValue());
                    }
                }
            }
            return true;
        }
        return false;
    }

    private boolean processPageDynamicAttributes(String username, String serverName, String password, long profileId, long formId) {

        if (isCancelled()) {
            return false;
        }

        PageAttributePrefSaver prefSaver = new PageAttributePrefSaver(formId);
        prefSaver.deletePreference("map_priority");

        ServerProxyApi serverProxyApi = new ServerProxyApi();
        Page page;
        String accessToken = "Bearer " + serverProxyApi.getAccessToken(serverName, username, password).getAccessToken();
        page = serverProxyApi.getPage(accessToken, serverName, profileId, formId);

        if (page != null) {
            if (page.getDynamicAttributes() != null) {
                if (page.getDynamicAttributes().size() > 0) {
                    ZCPageAttribute.insertAttributes(formId, page.getAttributesAsJsonArray());
                } else {
                    ZCPageAttribute.deleteAttributes(formId);
                }
            }
            return true;
        }
        return false;
    }

    private void processServerRecord(HashMap<String, Object> serverRecord, boolean isApiRecord)
            throws MalformedURLException, IOException {

        ZCDataRecord record = new ZCDataRecord(-1L);
        ArrayList<Object> lookupRecord = lookupRecordExists((Integer) serverRecord.get("SERVER_ID"),
                (Integer) serverRecord.get("PAGE_ID"));
        long primaryKey;

        // Update existing record
        if ((boolean) lookupRecord.get(1)) {

            primaryKey = (long) lookupRecord.get(0);
            record.insertIntoDatabase(primaryKey);
        } else {

            // Create a new data record
            record.insertIntoDatabase();
            primaryKey = record.getPrimaryKey();
        }

        String key;
        Object value;

        // Common properties
        key = "SERVER_ID";
        record.setServerId((int) serverRecord.get(key));

        key = "PAGE_ID";
        record.setPageId((int) serverRecord.get(key));

        key = "PARENT_SERVER_ID";
        value = serverRecord.get(key);
        if (value instanceof String) {
            record.setParentServerId(Long.parseLong((String) value));
        }

        key = "PARENT_ELEMENT_ID";
        value = serverRecord.get(key);
        if (value instanceof String) {
            record.setParentElementId(Long.parseLong((String) value));
        }

        key = "CREATED_LOCATION";
        value = serverRecord.get(key);
        if (value instanceof String) {
            record.setCreatedLocation(new ZCLocation((String) value));
        }

        key = "MODIFIED_LOCATION";
        value = serverRecord.get(key);
        if (value instanceof String) {
            record.setModifiedLocation(new ZCLocation((String) value));
        }

        // converting date from seconds to milliseconds
        key = "CREATED_DATE";
        value = serverRecord.get(key);

        if (value instanceof Integer) {
            long convertedDate = (long) ((int) value) * 1000;
            record.setCreatedDate(new Date(convertedDate - 0));
        }

        key = "MODIFIED_DATE";
        value = serverRecord.get(key);

        if (value instanceof Integer) {
            long convertedDate = (long) ((int) value) * 1000;
            record.setModifiedDate(new Date(convertedDate - 0));
        }

        // Mark as a downloaded record
        record.setIsDownloadedFromServer(true);
        record.setIsLookup(isApiRecord);

        if (record.getParentServerId() != 0) {
            key = "PARENT_PAGE_ID";
            value = serverRecord.get(key);
            if (value instanceof String) {
                long parentPageId = Long.parseLong((String) value);
                record.setParentId(ZCDataRecord.getRecordIdWithServerId(
                        record.getParentServerId(), parentPageId)
                );
            }
        }
        record.setIsLookup(false);

        if (serverRecord.get("IS_LOOKUP") != null)
            if ((int) serverRecord.get("IS_LOOKUP") == 1)
                record.setIsLookup(true);

        key = "JAVASCRIPT_STATE";
        value = serverRecord.get(key);
        if (value != null) {
            record.setJavascriptState((String) value);
        }

        record.saveIgnoreModifiedDate(false);
        Object[] serverFields = (Object[]) serverRecord.get("FIELDS");
        if (serverFields != null) {
            // Process the fields within the record
            for (int iField = 0; iField < serverFields.length; iField++) {

                // Get the current field
                HashMap<String, Object> serverField = (HashMap<String, Object>)
                        serverFields[iField];

                // Create a new field
                ZCDataField field = new ZCDataField(-1L);
                field.insertIntoDatabase();

                // Set common properties
                key = "PAGE_ID";
                field.setPageId((int) serverField.get(key));

                key = "ELEMENT_ID";
                field.setElementId((int) serverField.get(key));

                field.setRecordId(primaryKey);

                // Field data values
                ZCElement element = null;
                if (elementHashMap.containsKey(field.getElementId())) {
                    element = elementHashMap.get(field.getElementId());
                } else {
                    element = new ZCElement(field.getElementId());
                    element.load();
                    elementHashMap.put(field.getElementId(), element);
                }

                element.load();

                int elementDataType = element.getDataType();

                value = null;
                key = "VALUE";

                // Yes/no fields are handled even without a value; other fields need a non-empty value
                if (elementDataType == 6 ||
                        !(serverField.get(key) == null ||
                                (serverField.get(key) instanceof String && ((String) serverField.get(key)) != null && ((String) serverField.get(key)).length() == 0))) {

                    switch (elementDataType) {
                        case 12:
                        case 28:
                            value = serverField.get(key);
                            if (value instanceof String) {
                                String imageUrl = (String) value;

                                Bitmap image = null;

                                try {
                                    image = downloadImage(imageUrl);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }


                                // Save the data link
                                if (!record.isLookup()) {
                                    field.saveDataLink(imageUrl);
                                }

                                // Set the value
                                field.setValue(image);
                            }

                            break;
                        case 44:
                            value = serverField.get(key);
                            field.setValue(new ZCMap((String) value));
                            break;
                        case 50:
                            value = serverField.get(key);
                            if (value instanceof String) {
                                field.setValue(new JsonParser().parse((String) value).getAsJsonObject());
                            }
                            break;
                        case 11:
                            value = serverField.get(key);
                            if (value instanceof String) {
                                String imageUrl = (String) value;

                                ZCBitmap image = null;

                                try {
                                    image = downloadImageExif(imageUrl);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }


                                // Save the data link
                                if (!record.isLookup()) {
                                    field.saveDataLink(imageUrl);
                                }

                                // Set the value
                                field.setValue(image);
                            }

                            break;
                        case 13:
                            value = serverField.get(key);
                            String fileUrl = (String) value;
                            if (fileUrl != null && fileUrl.length() > 0) {

                                byte[] file = null;

                                try {
                                    file = downloadFile(fileUrl);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // Save the data link
                                if (!record.isLookup()) {
                                    field.saveDataLink(fileUrl);
                                }

                                // Set the value
                                field.setValue(file);
                            }
                            break;
                        case 3:

                            DateFormat dateServerFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                            value = serverField.get(key);
                            Date parsedDate;
                            try {
                                if (value instanceof String) {
                                    parsedDate = dateServerFormat.parse((String) value);
                                    field.setValue(parsedDate);
                                    ZLog.e("EM2", "Date is" + parsedDate);
                                }
                            } catch (ParseException e) {
                                ZLog.e("EM2", "ParseException:" + e.toString());
                            }
                            break;

                        case 4:

                            DateFormat timeServerFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
                            value = serverField.get(key);
                            Date parsedTime;

                            try {
                                if (value instanceof String) {
                                    parsedTime = timeServerFormat.parse((String) value);
                                    field.setValue(parsedTime);
                                }
                            } catch (ParseException e) {
                            }
                            break;

                        case 5:
                            // Date and time sent as seconds since the epoch
                            value = serverField.get(key);
                            if (value instanceof Integer) {
                                long dateMillis = (long) ((int) value) * 1000;
                                field.setValue(new Date(dateMillis));
                            }
                            break;
                        case 52:
                            value = serverField.get(key);

                            // Linked photos
                            ArrayList<ZCBitmap> photos = new ArrayList<>();
                            if (!record.isLookup() && value instanceof String) {

                                String jsonString = (String) value;
                                Gson gson = new Gson();

                                JsonArray jsonArray = gson.fromJson(jsonString, JsonArray.class);

                                Timber.e("array: " + jsonArray.size() + "\tid: " + field.getPrimaryKey());

                                for (int i = 0; i < jsonArray.size(); i++) {
                                    JsonObject obj = jsonArray.get(i).getAsJsonObject();
                                    String imgLink = obj.get("url").getAsString();

                                    try {
                                        Timber.e("imgLink: " + imgLink);
                                        ZCBitmap photo = downloadImageExif(imgLink);

                                        if (obj.has("caption") && obj.get("caption").getAsString() != null) {
                                            photo.setPhotoCaption(obj.get("caption").getAsString());
                                        }
                                        photos.add(photo);

                                        // Save the data link
                                        if (!record.isLookup() && imgLink != null) {
                                            field.saveDataLink(imgLink);
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            field.setValue(photos);
                            break;


                        case 2:
                        case 10:
                        case 18:
                        case 46:
                            // Numeric values
                            value = serverField.get(key);
                            double dValue = 0;

                            if (value instanceof Number)
                                dValue = ((Number) value).doubleValue();
                            else if (value instanceof String) {
                                try {
                                    dValue = Double.parseDouble((String) value);
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }
                            field.setValue(dValue);
                            break;

                        case 7:
                        case 8:
                            ZCOptionList optionList;
                            optionList = new ZCOptionList(element.getOptionListId());
                            element.setOptionList(optionList);

                            value = serverField.get(key);

                            if ((value instanceof String) && (element.getOptionList().getSortOrderForKey((String) value) != -1)) {
                                field.setValue(value);
                            }
                            break;

                        case 9:
                            optionList = new ZCOptionList(element.getOptionListId());
                            optionList.loadAll();
                            element.setOptionList(optionList);
                            value = serverField.get(key);

                            if (value instanceof String) {
                                String optionListKey = (String) value;
                                String[] optionListSelectedKeys = optionListKey.split(",");
                                LinkedHashMap<String, Boolean> optionListMap = new LinkedHashMap<>();

                                for (int i = 0; i < optionListSelectedKeys.length; i++) {
                                    if (element.getOptionList().getSortOrderForKey(optionListSelectedKeys[i]) != -1) {
                                        optionListMap.put(optionListSelectedKeys[i], true);
                                    }
                                }

                                field.setValue(optionListMap);
                            }
                            break;

                        case 47:
                            value = serverField.get(key);

                            if (value instanceof String) {
                                String s = (String) value;

                                ZCTimer timer = new ZCTimer(field.getElementId());

                                timer.setTimeInSeconds(Double.valueOf(s));

                                field.setValue(timer);
                            }
                            break;

                        case 24:
                            // Clear the value when it is the current user name
                            value = serverField.get(key);
                            if ((value instanceof String) && !((String) value).equalsIgnoreCase(_sp.getUsername())) {
                                field.setValue(value);
                            } else {
                                field.setValue("");
                            }
                            break;

                        case 6:
                            value = serverField.get(key);
                            boolean boolValue = (value != null && !((value instanceof String) && (value.equals("0") || value.equals(""))) && (!(value instanceof Number && ((Number) value).intValue() == 0)) && (!(value instanceof Boolean) || (boolean) value));

                            field.setValue(boolValue);
                            break;

                        default:
                            // Set the value & save field with the downloaded record
                            value = serverField.get(key);
                            field.setValue(value);
                            break;
                    }

                    // Save the field
                    field.save();
                }
            }
        }
    }

    private void serverPostProcessing() {
        if (isCancelled()) {
            return;
        }

        // Handle server post processing
        Long[] recordsPostProcessing = ZCRecordPostProcessing.getRecordPostProcessingForAction(ZCRecordPostProcessing.ACTION_SERVER_POST_PROCESSING);

        if (recordsPostProcessing != null && recordsPostProcessing.length > 0) {
            ArrayList<HashMap<String, Object>> chunk = new ArrayList<>(recordsPostProcessing.length);
            ArrayList<Integer> uploadRecordIds = new ArrayList<>(recordsPostProcessing.length);

            for (int a = 0; a < recordsPostProcessing.length && !isCancelled(); a++) {
                long recordId = recordsPostProcessing[a];

                ZCDataRecord dataRecord = new ZCDataRecord(recordId);

                dataRecord.load();

                boolean hasChildReady = ZCDataRecord.hasReadyChildDataRecordForRecord(dataRecord.getPrimaryKey());

                if (!hasChildReady) {
                    HashMap<String, Object> request = new HashMap<>();
                    request.put("PAGE_ID", (int) dataRecord.getPageId());
                    request.put("RECORD_ID", (int) dataRecord.getServerId());
                    chunk.add(request);

                    // Keep track of the data record corresponding to the chunk
                    uploadRecordIds.add((int) (long) dataRecord.getPrimaryKey());

                    dataRecord.setUploadStatus(100);
                    dataRecord.saveIgnoreModifiedDate(false);
                }
            }

            String batchString = _context.getResources().getString(R.string.processing_post_processing);
            String completeString = _context.getResources().getString(R.string.post_processed);
            String recordString = _context.getResources().getString(R.string.records);
            String errorString = _context.getResources().getString(R.string.post_process_failed);

            // Advance the progress bar label if there
            publishProgress(batchString);


            try {
                Boolean success = (Boolean) _sp.postProcessingRecords(chunk.toArray());

                if (!success) {
                    _errorList.add(new SimpleSyncMessage(errorString));
                    return;
                }

                // Remove all "post processing for server" action records from database
                // when successfully processed
                for (int uploadRecordIdIdx = 0; uploadRecordIdIdx < uploadRecordIds.size(); uploadRecordIdIdx++) {
                    int recordId = uploadRecordIds.get(uploadRecordIdIdx);
                    ZCRecordPostProcessing.removeRecordPostProcessingForRecordId(recordId, ZCRecordPostProcessing.ACTION_SERVER_POST_PROCESSING);
                }

                // Processing complete
                String completedStatus = completeString + " " + recordString + ": " +
                        uploadRecordIds.size() + "/" + uploadRecordIds.size();

                _successList.add(completedStatus);
            } catch (XMLRPCException e) {
                e.printStackTrace();
                _errorList.add(new SimpleSyncMessage(e.getMessage()));
                return;
            }
        }

        // Handle local post processing
        recordsPostProcessing = ZCRecordPostProcessing.getRecordPostProcessingForAction(
                ZCRecordPostProcessing.ACTION_REMOVE);

        // Delete the records locally
        if (recordsPostProcessing != null && recordsPostProcessing.length > 0) {
            for (int i = 0; i < recordsPostProcessing.length; i++) {
                long recordId = recordsPostProcessing[i];
                ZCDataRecord dataRecord = new ZCDataRecord(recordId);

                boolean hasChildReady = ZCDataRecord.hasReadyChildDataRecordForRecord(dataRecord.getPrimaryKey());
                if (!hasChildReady) {
                    ZCRecordPostProcessing.removeRecordPostProcessingForRecordId(dataRecord.getPrimaryKey(), ZCRecordPostProcessing.ACTION_REMOVE);
                    if (!dataRecord.isLookup()) {
                        dataRecord.deleteFromDatabase(null);
                    }
                }
            }
        }
    }

    private void setUpTokens(String root, String accessToken, String accessSecret) {
        Timber.d("*** setUpTokens");
        if (isCancelled()) {
            return;
        }

        lifeCycleComponent.setUpDropBoxToken(accessToken, accessSecret, root);
    }

    private void startSync() {
        lifeCycleComponent.clearSyncErrorLog();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(_context);

        _sp = ServerProxy.getInstance();

        // Initialize element hashmap
        elementHashMap = new HashMap<>();

        // Reset username/password if SSO is not active
        if (!_sp.getSsoFlag()) {
            _sp.setUsername(prefs.getString("username", ""));

            if (!_context.getResources().getBoolean(R.bool.prefs_is_es)) {
                _sp.setPassword(prefs.getString("password", _context.getString(R.string.disruptathon_password)));
            } else {
                _sp.setPassword(EMApplication.getInstance().getLastGoodPassword());
            }
        }

        _sp.setServerName(prefs.getString("serverName", ""));
        _deleteOnUpload = prefs.getBoolean("deleteOnUpload", false);
        _shouldDownloadRecords = prefs.getBoolean("downloadRecords", false);

        _removeUnassigned = true;

        // Set the device push registration ID
        _sp.setDeviceGcmRegistrationId(IformFirebaseMessagingService.getToken_2(_context));

        recordNotFound = false;
    }
}
