/*
 * Runs the editing of one form page and its record. It loads the page's elements and stored field
 * values into a per-element value map, and mirrors each value into a shared JavaScript scope
 * through ZCFormula so that dynamic values, show conditions and validations can be evaluated. It
 * then writes the values back as data fields when the page is saved. A list UI reads from it
 * through getCount, getItem, createView and updateView, where mDisplayIndexArray maps each visible
 * position to an element id. Value changes go through saveObject, which updates the map and the
 * script object and calls notifyElementsOnDataChange to recompute dependents, visibility and list
 * refreshes. The constructor prepares the script scope, but setDataValueDictionary, the callback
 * setters and executeLoadPageDataTasks must all run before any view or save method.
 */
package com.dalledor.apps.iform.core.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.dalledor.apps.iform.core.Constants;
import com.dalledor.apps.iform.core.EMApplication;
import com.dalledor.apps.iform.core.LookupHelper;
import com.dalledor.apps.iform.core.PageEditControllerIdlingResource;
import com.dalledor.apps.iform.core.R;
import com.dalledor.apps.iform.core.ScriptableObjects.BlueThermDataScriptableObject;
import com.dalledor.apps.iform.core.ScriptableObjects.SequenceCounter;
import com.dalledor.apps.iform.core.ScriptableObjects.option;
import com.dalledor.apps.iform.core.activities.PageEditActivity;
import com.dalledor.apps.iform.core.activities.PagesActivity;
import com.dalledor.apps.iform.core.activities.editors.DateEditor;
import com.dalledor.apps.iform.core.activities.editors.DrawingEditor;
import com.dalledor.apps.iform.core.activities.editors.EditorHostActivity;
import com.dalledor.apps.iform.core.activities.editors.EmailEditor;
import com.dalledor.apps.iform.core.activities.editors.FileUploadEditor;
import com.dalledor.apps.iform.core.activities.editors.ImageEditor;
import com.dalledor.apps.iform.core.activities.editors.LocationMapEditor;
import com.dalledor.apps.iform.core.activities.editors.LocationMapEditorMapbox;
import com.dalledor.apps.iform.core.activities.editors.LookupEditor;
import com.dalledor.apps.iform.core.activities.editors.ManateeScannerEditor;
import com.dalledor.apps.iform.core.activities.editors.PhoneEditor;
import com.dalledor.apps.iform.core.activities.editors.SSNEditor;
import com.dalledor.apps.iform.core.activities.editors.SelectableListEditor;
import com.dalledor.apps.iform.core.activities.editors.SignatureEditor;
import com.dalledor.apps.iform.core.activities.editors.TextEditor;
import com.dalledor.apps.iform.core.activities.editors.TimeEditor;
import com.dalledor.apps.iform.core.activities.editors.TimeSpanEditor;
import com.dalledor.apps.iform.core.activities.editors.ZipCodeEditor;
import com.dalledor.apps.iform.core.adapters.PagesRecyclerAdapter;
import com.dalledor.apps.iform.core.data.ZCBitmap;
import com.dalledor.apps.iform.core.data.ZCCompanyInfo;
import com.dalledor.apps.iform.core.data.ZCDaoImpl;
import com.dalledor.apps.iform.core.data.ZCDataField;
import com.dalledor.apps.iform.core.data.ZCDataRecord;
import com.dalledor.apps.iform.core.data.ZCElement;
import com.dalledor.apps.iform.core.data.ZCFormula;
import com.dalledor.apps.iform.core.data.ZCFormulaException;
import com.dalledor.apps.iform.core.data.ZCLocation;
import com.dalledor.apps.iform.core.data.ZCMap;
import com.dalledor.apps.iform.core.data.ZCOptionList;
import com.dalledor.apps.iform.core.data.ZCPage;
import com.dalledor.apps.iform.core.data.ZCTypes;
import com.dalledor.apps.iform.core.data.ZCUser;
import com.dalledor.apps.iform.core.dialogFragments.DeleteRecordsDialogFragment;
import com.dalledor.apps.iform.core.interfaces.BlueThermHelperCallback;
import com.dalledor.apps.iform.core.interfaces.DownloadMediaListener;
import com.dalledor.apps.iform.core.interfaces.PagesListClickListener;
import com.dalledor.apps.iform.core.interfaces.PermissionsNeededCallback;
import com.dalledor.apps.iform.core.interfaces.TimerCallbacks;
import com.dalledor.apps.iform.core.lookup.AutoFilterViewModel;
import com.dalledor.apps.iform.core.multiPhoto.MultiPhotoEditor;
import com.dalledor.apps.iform.core.repositories.RepositoriesObject;
import com.dalledor.apps.iform.core.thirdparty.ThirdPartyElement;
import com.dalledor.apps.iform.core.util.BlueThermHelper;
import com.dalledor.apps.iform.core.util.LocationHelper;
import com.dalledor.apps.iform.core.util.UIHelper;
import com.dalledor.apps.iform.core.util.Util;
import com.dalledor.apps.iform.core.util.ZLog;
import com.dalledor.apps.iform.core.zebraprinting.ZebraPrintDialogFragment;
import com.evnevia.iform.apps.commonresources.FormData;
import com.evnevia.iform.apps.elements.EditorArgs;
import com.evnevia.iform.apps.elements.drawing.DrawingFragment;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

import timber.log.Timber;

/**
 * Its maps are plain HashMaps. They are written by loadPageData and savePageData, which run inside
 * AsyncTask.doInBackground, and also by createView, updateView and saveObject, which the UI calls.
 */
public class PageEditController {

    /**
     * notifyElementsOnDataChange and LoadPageDataTasks.onPostExecute call this view model without
     * a null check whenever an auto-select lookup element is involved, so it must be set before
     * the page load finishes.
     */
    public void setAutoFilterViewModel(AutoFilterViewModel mAutoFilterViewModel) {
        this.mAutoFilterViewModel = mAutoFilterViewModel;
    }

    private AutoFilterViewModel mAutoFilterViewModel;

    /**
     * Built in the constructor around the same ZCFormula instance. It turns type 50 values into
     * script in createJavascriptObjectForElement, and it is handed to the auto-filter view model.
     */
    private LookupHelper mLookupHelper;

    /**
     * savePageData writes media-type fields of a record that has a server id only for the element
     * ids in this set. Callers add an id here when such an element's media changes.
     */
    public Set<Long> assignedMediaChanges = new HashSet<>();
    public Map<Long, String> cachedDrawingFiles = new HashMap<>();

    /**
     * onDataChanged(int) refreshes one adapter position, and that position can be -1 when the
     * element is hidden. onDataChanged() refreshes the whole list, which is needed whenever
     * visibility changes shift the positions.
     */
    public interface DataChangedListener {
        void onDataChanged(int position);
        void onDataChanged();
    }

    /**
     * Copied from tempProbeElementStatus (false) in the constructor and set to true by
     * loadPageData when the page has a type 41 element. Read through getTempProbeStatus.
     */
    private Boolean tempProbeStatus;
    private TimerCallbacks mTimerCallbacks;
    private PageLoadCallback mPageLoadCallback;
    private FilterStartCallback mFilterStartCallback;
    private DataChangedListener mDataChangedListener;
    private PermissionsNeededCallback mCallback;
    private UIHelper uiHelper;
    private PagesController pagesController;
    /**
     * Adapter position of the subform record that was clicked or long-clicked. Row 0 of a subform
     * adapter is the header entry built by createAdapterData, so openPrintDialog reads the record
     * at this position minus 1.
     */
    private int subFormRecordPosition;

    /**
     * Static, so it is shared by all controllers. Every editor launch overwrites it with the
     * launching controller, the element and its current value, so it only ever describes the most
     * recent launch.
     */
    private static final EditingInfo sEditingInfo = new EditingInfo();

    private boolean mSavedAsDraft;
    /**
     * Counts type 13 views built by createView. The audio permission is requested only when the
     * count first reaches 1, and the shown code never resets it.
     */
    int soundElementsCount = 0;
    private boolean mShouldDisableAllAudioElements = false;
    private boolean mShouldDownloadAttachment = false;
    private boolean mPageDirty = false;
    /**
     * Maps element id to current value, and a missing key means no value. It is not created here:
     * setDataValueDictionary must supply it before loadPageData, because saveObject and
     * notifyElementsOnDataChange read it without a check.
     */
    private HashMap<Long, Object> mDataValueDictionary;
    /**
     * Filled by loadPageData from ZCElement.getElementsForPage. It holds every element of the
     * page, hidden or shown, keyed by primary key.
     */
    private HashMap<Long, ZCElement> mElementDictionary;
    /**
     * Timer state for each type 47 element. savePageData takes type 47 values from here rather
     * than from mDataValueDictionary.
     */
    private HashMap<Long, ZCTimer> mTimers = new HashMap<>();
    /**
     * Holds the last view bound at each adapter position. Entries are keyed by position, not by
     * element id.
     */
    private HashMap<Integer, View> mViewDictionary;
    /**
     * Ids of the visible elements, ordered by sort order, so that an adapter position is an index
     * into this list. setDisplay keeps mSectionChangedArray the same length by inserting and
     * removing at the same index.
     */
    private List<Long> mDisplayIndexArray;
    private List<Boolean> mSectionChangedArray;
    /**
     * Keys are either Long element ids or the String keys objectid, globalid, latitude and
     * longitude, which build a map value. The map is held by reference, and setURLValueMap clears
     * it.
     */
    private HashMap<Object, String> URLValueMap;
    private ArrayList<Integer> mAudioElementPositions = new ArrayList<>();
    /**
     * Starts as the record's draft flag. setEditing turns it on later for a non-draft record. It
     * decides whether views are read-only, whether option-list jump indexes are saved and whether
     * subform and lookup clicks do anything.
     */
    private boolean mIsEditing = false;
    boolean mIsSubform;
    /**
     * Set to false when loadPageData starts and to true in LoadPageDataTasks.onPostExecute through
     * setPageLoadedOf.
     */
    private Boolean isPageLoaded;
    private ZCLocation mSelectedLocation = null;
    private final ZCPage mPage;
    private final long mPageId;
    /**
     * Not final because savePageData replaces a negative id with the key of the newly inserted
     * record, so later saves update that row. mDataRecord still refers to the record that was
     * loaded in the constructor.
     */
    private long mRecordId;
    private final ZCDataRecord mDataRecord;
    private final long mParentRecordId;
    private final long mParentElementId;
    /**
     * Script path of this page's object, such as a page name optionally followed by dotted subform
     * element names. Values are mirrored under "path.elementName", assignSPT cuts it at the last
     * dot to find the parent, and savePageData stringifies it.
     */
    private String mParentNamePath;
    private ZCFormula zcFormula;
    private Boolean tempProbeElementStatus = false;
    private DownloadMediaListener mDownloadMediaListener;
    private BlueThermHelperCallback mCreateBlueThermHelperCallback;
    private BlueThermHelper blueThermHelper;
    /**
     * Set by loadPageData when an element with no stored value has a dynamic value containing
     * getNextSequence(). mIsDynamicLocation is set the same way for iformbuilder.location, but
     * only when getNextSequence() is absent.
     */
    private boolean mTrackSequence;
    private boolean mIsDynamicLocation = false;


    /**
     * Stores the caller's map itself, without copying it, so the caller sees every later
     * saveObject change. It must be called before loadPageData.
     */
    public void setDataValueDictionary(HashMap<Long, Object> mDataValueDictionary) {
        this.mDataValueDictionary = mDataValueDictionary;
    }

    public boolean isEditing() {
        return mIsEditing;
    }
    public boolean isSubform() {
        return mIsSubform;
    }

    /**
     * Passed to evalThermProbe when a dependent is recomputed after a type 41 element changes.
     */
    public void setIsSubform(boolean mIsSubform) {
        this.mIsSubform = mIsSubform;
    }

    /**
     * Runs loadPageData on an AsyncTask background thread. The adapter is set up only afterwards,
     * in onPostExecute.
     */
    public void executeLoadPageDataTasks() {
        new LoadPageDataTasks().execute();
    }

    /**
     * The order matters here. Page and record are loaded, then the iformbuilder fields, parent
     * names and option object are written into the script scope. For top-level pages the page
     * script runs and the saved state is restored next, then assignSPT binds self, parent and top,
     * and last the sequence counter is set up.
     */
    public PageEditController(Activity activity, long pageId, long recordId, long parentRecordId, long parentElementId, String namePath) {
        this.mActivity = activity;
        this.mPageId = pageId;
        this.mPage = new ZCPage(pageId);
        this.mPage.load();
        this.mRecordId = recordId;
        this.mDataRecord = new ZCDataRecord(recordId);
        this.mDataRecord.load();
        this.mParentRecordId = parentRecordId;
        this.mParentElementId = parentElementId;
        // Draft records open editable. Any other record stays read-only until setEditing is
        // called.
        mIsEditing = mDataRecord.isDraft();
        mParentNamePath = namePath;
        tempProbeStatus = tempProbeElementStatus;
        this.zcFormula = ZCFormula.getInstance();
        mLookupHelper = new LookupHelper(this.zcFormula, new ZCDaoImpl());


        try {
            // Each value is escaped before it is placed inside single quotes, so a name containing
            // a quote or backslash cannot end the script string early. For example, page id 42
            // produces iformbuilder.pageID = '42';.
            zcFormula.eval("iformbuilder.pageID = '" + Util.escapeForJavascript(String.valueOf(pageId)) + "';");
            zcFormula.eval("iformbuilder.formName = '" + Util.escapeForJavascript(this.mPage.getName()) + "';");
            zcFormula.eval("iformbuilder.formLabel = '" + Util.escapeForJavascript(this.mPage.getLabel()) + "';");

            // Parent details are filled only when both the parent record and the parent element
            // ids are positive. Otherwise the three fields are still assigned null, so scripts can
            // always read them.
            if (parentRecordId > 0 && parentElementId > 0) {
                // The parent page is not passed in; it is looked up from the parent record id.
                long parentPageId = ZCDataRecord.getPageIdFromRecordId(parentRecordId);
                ZCPage parentPage = new ZCPage(parentPageId);
                parentPage.load();
                ZCElement parentElement = new ZCElement(parentElementId);
                parentElement.load();
                zcFormula.eval("iformbuilder.parentFormName = '" + Util.escapeForJavascript(parentPage.getName()) + "';");
                zcFormula.eval("iformbuilder.parentFormLabel = '" + Util.escapeForJavascript(parentPage.getLabel()) + "';");
                zcFormula.eval("iformbuilder.parentElementName = '" + Util.escapeForJavascript(parentElement.getName()) + "';");
            } else {
                zcFormula.eval("iformbuilder.parentFormName = null;");
                zcFormula.eval("iformbuilder.parentFormLabel = null");
                zcFormula.eval("iformbuilder.parentElementName = null");
            }

            // create the option object under iformbuilder
            Object v = zcFormula.getObject("iformbuilder", zcFormula.getGlobalScope());
            // The option object is created under iformbuilder only when that name resolves to a
            // Scriptable, with the page id and name path as constructor arguments. If it does not
            // resolve, the object is silently not created.
            if (v instanceof Scriptable) {
                Scriptable spt = (Scriptable) v;
                zcFormula.createNewObject(option.class, "option", spt, new Object[]{pageId, mParentNamePath});
            }

        } catch (ZCFormulaException zce) {
            Log.e("PageEditController", zce.getMessage(), zce);
        } catch (Exception e) {
            Log.e("PageEditController", e.getMessage(), e);
        }

        // run the page javascript and restore the saved state for top-level pages
        if (mParentElementId == 0) {
            // A mParentElementId of 0 marks a top-level page. Subform pages neither run the page
            // script nor restore state here.
            if (mPage.getPageJavascript() != null) {
                try {
                    Timber.i("js: " + mPage.getPageJavascript());
                    zcFormula.eval(mPage.getPageJavascript());
                } catch (ZCFormulaException e) {
                    e.printStackTrace();
                }
            }

            String jsonState = mDataRecord.getJavascriptState();
            // The saved state is assigned as path = json. For a path "inspection" with state
            // {"a":1}, the script evaluated is inspection={"a":1}. savePageData writes this state
            // when mParentRecordId is 0. An empty or null state is skipped.
            if (jsonState != null && !jsonState.equals("")) {
                try {
                    Timber.i("mParentNamePath: " + mParentNamePath + "\tjavascriptState: " + jsonState);
                    zcFormula.eval(mParentNamePath + "=" + jsonState);
                } catch (ZCFormulaException e) {
                    e.printStackTrace();
                }
            }
        }
        // assignSPT runs after the state restore because "self=path" binds whatever object the
        // path holds at that moment. Restoring the state afterwards would replace the object, and
        // self would still point to the old one.
        assignSPT();

        // set up the page sequence counter
        try {
            // The counter name is "<pageName>.pageSequence" converted by
            // formatUsernameAsJsVariable. The same converted name is the key in the next-sequence
            // preferences, so the stored counter follows the page name.
            String pageNameJs = this.getPage().getName() + "." + "pageSequence";
            pageNameJs = Util.formatUsernameAsJsVariable(pageNameJs);
            Timber.d("objectName: " + pageNameJs);

            // Defines a global getNextSequence() that forwards to the page's counter object, so
            // dynamic values can call it without knowing the page name. loadPageData looks for
            // this call text to set mTrackSequence.
            String getNextSequenceJS = "function getNextSequence() { return " + pageNameJs + ".getNextSequence()};";
            Timber.d("nextSeqFunction: " + getNextSequenceJS);
            zcFormula.eval(getNextSequenceJS);


            // Creates a SequenceCounter under the converted name and stores the last saved value
            // on a property of the same name. The value defaults to 0 when no preference exists.
            Scriptable obj = zcFormula.createNewObject(SequenceCounter.class, pageNameJs, zcFormula.getGlobalScope());

            SharedPreferences sharedPreferences = EMApplication.getInstance().getSharedPreferences(Constants.PREFERENCE_FILE_NEXT_SEQUENCE, Context.MODE_PRIVATE);
            int nextSeqInt = sharedPreferences.getInt(pageNameJs, 0);

            ScriptableObject.putProperty(obj, pageNameJs, (Object) nextSeqInt);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the subform adapter rows. Index 0 is a single list entry wrapping the display element
     * list, and the records follow it. That is why callers use size - 1 as the record count and
     * subtract 1 from adapter positions to get a record index.
     */
    private List<Object> createAdapterData(PagesController pagesController) {
        List<Object> currentPageItems = new ArrayList<>();
        currentPageItems.add(Arrays.asList(pagesController.getDisplayElementList()));
        currentPageItems.addAll(Arrays.asList(pagesController.getItems()));

        return currentPageItems;
    }

    /**
     * Opens a local file through FileProvider, so another app can read it only with the read-URI
     * grant added after the switch. pdf, image and video extensions get a MIME type. Any other
     * extension, including html, gets only the URI.
     */
    private Intent createIntentForExistingFile(File file, Context context, String extension) {
        Uri uri = FileProvider.getUriForFile(context, Constants.PROVIDER_AUTHORITY, file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        switch (extension) {
            case "pdf":
                intent.setDataAndType(uri, "application/pdf");
                break;
            case "jpeg":
            case "jpg":
            case "png":
                intent.setDataAndType(uri, "image/*");
                break;
            case "mov":
            case "mp4":
                intent.setDataAndType(uri, "video/*");
                break;
            default:
                intent.setData(uri);
                break;
        }

        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    /**
     * Mirrors one value into the script scope twice: as a global named after the element and as a
     * property under getParentNamePath(). Type 18 is skipped entirely. Types 7, 8 and 9 take the
     * option branch, and all other types are handled by the value's Java type. Option-backed
     * elements also get ZCDisplayValue_ and ZCDisplayKey_ variables at the end.
     */
    private void createJavascriptObjectForElement(ZCElement element, Object dataObject) {
        Timber.d("createJavascriptObjectForElement(): " + element.getName() + "\ttype: " + element.getDataType());
        element.load();
        if (element.getDataType() == 18)
            return;
        try {
            if (element.getDataType() != 9 && element.getDataType() != 8 && element.getDataType() != 7) {
                // A null value or an empty ArrayList becomes null in script, whatever the element
                // type.
                if (dataObject == null || (dataObject instanceof ArrayList<?> && ((ArrayList<?>) dataObject).size() == 0)) {
                    zcFormula.set(String.format(Locale.US, "%s=null", element.getName()), true);
                    zcFormula.set(String.format(Locale.US, "%s.%s=null", getParentNamePath(), element.getName()), true);
                } else if (element.getDataType() == 37) {
                    if (dataObject instanceof String) {
                        String locationStr = (String) dataObject;
                        zcFormula.set(String.format(Locale.US, "%s=new Object()", element.getName()), true);
                        zcFormula.set(String.format(Locale.US, "%s.%s=new Object()", getParentNamePath(), element.getName()), true);

                        // The capture runs up to the next comma, so a field value cannot contain a
                        // comma.
                        Matcher latMatcher = Pattern.compile("Latitude:([^,]*)").matcher(locationStr);
                        String latitude = numberLiteralForJavascript(latMatcher.find() && latMatcher.group(1).length() != 0 ? latMatcher.group(1) : "0");
                        zcFormula.set(String.format(Locale.US, "%s.latitude=%s", element.getName(), latitude), true);
                        zcFormula.set(String.format(Locale.US, "%s.%s.latitude=%s", getParentNamePath(), element.getName(), latitude), true);

                        Matcher lonMatcher = Pattern.compile("Longitude:([^,]*)").matcher(locationStr);
                        String longitude = numberLiteralForJavascript(lonMatcher.find() && lonMatcher.group(1).length() != 0 ? lonMatcher.group(1) : "0");
                        zcFormula.set(String.format(Locale.US, "%s.longitude=%s", element.getName(), longitude), true);
                        zcFormula.set(String.format(Locale.US, "%s.%s.longitude=%s", getParentNamePath(), element.getName(), longitude), true);

                        Matcher altMatcher = Pattern.compile("Altitude:([^,]*)").matcher(locationStr);
                        String altitude = numberLiteralForJavascript(altMatcher.find() && altMatcher.group(1).length() != 0 ? altMatcher.group(1) : "0");
                        zcFormula.set(String.format(Locale.US, "%s.altitude=%s", element.getName(), altitude), true);
                        zcFormula.set(String.format(Locale.US, "%s.%s.altitude=%s", getParentNamePath(), element.getName(), altitude), true);

                        Matcher speedMatcher = Pattern.compile("Speed:([^,]*)").matcher(locationStr);
                        String speed = numberLiteralForJavascript(speedMatcher.find() && speedMatcher.group(1).length() != 0 ? speedMatcher.group(1) : "0");
                        zcFormula.set(String.format(Locale.US, "%s.speed=%s", element.getName(), speed), true);
                        zcFormula.set(String.format(Locale.US, "%s.%s.speed=%s", getParentNamePath(), element.getName(), speed), true);

                        Matcher accuracyMatcher = Pattern.compile("Accuracy:([^,]*)").matcher(locationStr);
                        String accuracy = numberLiteralForJavascript(accuracyMatcher.find() && accuracyMatcher.group(1).length() != 0 ? accuracyMatcher.group(1) : "0");
                        zcFormula.set(String.format(Locale.US, "%s.accuracy=%s", element.getName(), accuracy), true);
                        zcFormula.set(String.format(Locale.US, "%s.%s.accuracy=%s", getParentNamePath(), element.getName(), accuracy), true);

                        Matcher timeMatcher = Pattern.compile("Time:([^,]*)").matcher(locationStr);
                        String time = Util.escapeForJavascript(timeMatcher.find() && timeMatcher.group(1).length() != 0 ? timeMatcher.group(1) : "0");
                        zcFormula.set(String.format(Locale.US, "%s.time=\"%s\"", element.getName(), time), true);
                        zcFormula.set(String.format(Locale.US, "%s.%s.time=\"%s\"", getParentNamePath(), element.getName(), time), true);
                    }
                } else if (element.getDataType() == 47) {
                    // Only the first entry of the NativeObject is read. If that entry is
                    // isTimerActive=true, an active timer is registered and the timer thread is
                    // started, which needs setExtraCallbacks first. timeInSeconds is always reset
                    // to 0 in script.
                    if (dataObject instanceof NativeObject) {
                        Map.Entry entry = (Map.Entry) ((NativeObject) dataObject).entrySet().iterator().next();
                        if (entry.getKey().equals("isTimerActive") && entry.getValue() instanceof Boolean && (Boolean) entry.getValue()) {
                            ZCTimer timer = new ZCTimer(element.getPrimaryKey());
                            timer.setStartTimerOnOpen(true);
                            timer.setActive(true);
                            mTimers.put(element.getPrimaryKey(), timer);

                            // start the timer thread
                            mTimerCallbacks.startTimerThread();
                        }
                        zcFormula.set(String.format(Locale.US, "%s.%s = new Object();", getParentNamePath(), element.getName()), true);
                        zcFormula.set(String.format(Locale.US, "%s = new Object();", element.getName()), true);
                        zcFormula.set(String.format(Locale.US, "%s.isTimerActive=%s", element.getName(), entry.getValue()), true);
                        zcFormula.set(String.format(Locale.US, "%s.%s.isTimerActive=%s", getParentNamePath(), element.getName(), entry.getValue()), true);
                        zcFormula.set(String.format(Locale.US, "%s.%s.timeInSeconds=%f", getParentNamePath(), element.getName(), 0.0), true);
                        zcFormula.set(String.format(Locale.US, "%s.timeInSeconds=%f", element.getName(), 0.0), true);
                    } else if (dataObject instanceof ZCTimer) {
                        zcFormula.set(String.format(Locale.US, "%s.%s = new Object();", getParentNamePath(), element.getName()), true);
                        zcFormula.set(String.format(Locale.US, "%s = new Object();", element.getName()), true);
                        zcFormula.set(String.format(Locale.US, "%s.timeInSeconds=%f", element.getName(), 0.0), true);
                        zcFormula.set(String.format(Locale.US, "%s.isTimerActive=%s", element.getName(), ((ZCTimer) dataObject).getStartTimerOnOpen()), true);
                        zcFormula.set(String.format(Locale.US, "%s.%s.isTimerActive=%s", getParentNamePath(), element.getName(), ((ZCTimer) dataObject).getStartTimerOnOpen()), true);
                        zcFormula.set(String.format(Locale.US, "%s.timeInSeconds=%f", element.getName(), ((ZCTimer) dataObject).getTimeInSeconds()), true);
                        zcFormula.set(String.format(Locale.US, "%s.%s.timeInSeconds=%f", getParentNamePath(), element.getName(), ((ZCTimer) dataObject).getTimeInSeconds()), true);
                    }
                } else if (element.getDataType() == 50) {
                    // Type 50 values are turned into script by LookupHelper, and only when they
                    // are JsonObjects.
                    if (dataObject instanceof JsonObject) {
                        String data = mLookupHelper.createJavascriptStringForLookupElement(getParentNamePath(), element, (JsonObject) dataObject);
                        zcFormula.set(data);
                    }
                } else if (dataObject instanceof JsonObject) {
                    // Any other JsonObject is serialized with Gson and assigned as an object
                    // literal.
                    String json = new Gson().toJson(dataObject);
                    zcFormula.set(String.format(Locale.US, "%s=%s", element.getName(), json), true);
                    zcFormula.set(String.format(Locale.US, "%s.%s=%s", getParentNamePath(), element.getName(), json), true);
                } else if (dataObject instanceof String) {
                    // Type 2 strings become number literals when they parse, type 28 strings are
                    // reduced to 1, and all other strings are escaped and quoted.
                    if (element.getDataType() == 2) {
                        String numberLiteral = numberLiteralForJavascript((String) dataObject);
                        zcFormula.set(String.format(Locale.US, "%s=%s", element.getName(), numberLiteral), true);
                        zcFormula.set(String.format(Locale.US, "%s.%s=%s", getParentNamePath(), element.getName(), numberLiteral), true);
                    } else if (element.getDataType() == 28) {
                        zcFormula.set(String.format(Locale.US, "%s=1", element.getName()), true);
                        zcFormula.set(String.format(Locale.US, "%s.%s=1", getParentNamePath(), element.getName()), true);
                    } else {
                        zcFormula.set(String.format(Locale.US, "%s=\"%s\"", element.getName(), Util.escapeForJavascript((String) dataObject)), true);
                        zcFormula.set(String.format(Locale.US, "%s.%s=\"%s\"", getParentNamePath(), element.getName(), Util.escapeForJavascript((String) dataObject)), true);
                    }
                } else if (dataObject instanceof Date) {
                    Date date = (Date) dataObject;
                    // Date.getYear counts years from 1900, so 1900 is added back. Date.getMonth
                    // and the script Date constructor both count months from 0, so the month is
                    // passed as it is.
                    zcFormula.set(String.format(Locale.US, "%s=new Date(%d,%d,%d,%d,%d,%d,0)", element.getName(), date.getYear() + 1900, date.getMonth(), date.getDate(), date.getHours(), date.getMinutes(), date.getSeconds()), true);
                    zcFormula.set(String.format(Locale.US, "%s.%s=new Date(%d,%d,%d,%d,%d,%d,0)", getParentNamePath(), element.getName(), date.getYear() + 1900, date.getMonth(), date.getDate(), date.getHours(), date.getMinutes(), date.getSeconds()), true);
                } else if (dataObject instanceof Number) {
                    zcFormula.set(String.format(Locale.US, "%s=%s", element.getName(), dataObject), true);
                    zcFormula.set(String.format(Locale.US, "%s.%s=%s", getParentNamePath(), element.getName(), dataObject), true);
                } else if (dataObject instanceof Boolean) {
                    // Booleans are mirrored as 1 or 0, not as true or false.
                    zcFormula.set(String.format(Locale.US, "%s=%d", element.getName(), (Boolean) dataObject ? 1 : 0), true);
                    zcFormula.set(String.format(Locale.US, "%s.%s=%d", getParentNamePath(), element.getName(), (Boolean) dataObject ? 1 : 0), true);
                } else if (dataObject instanceof Map<?, ?>) {
                    zcFormula.set(String.format(Locale.US, "%s=new Object()", element.getName()), true);
                    zcFormula.set(String.format(Locale.US, "%s.%s=new Object()", getParentNamePath(), element.getName()), true);

                    // Keys and values are cast to String; a null value is skipped and its property
                    // is left unset. Keys are used as property names without escaping.
                    for (Object o : ((Map) dataObject).entrySet()) {
                        Map.Entry en = (Map.Entry) o;
                        String key = (String) en.getKey();
                        String value = (String) en.getValue();
                        if (value != null) {
                            zcFormula.set(String.format(Locale.US, "%s.%s=\"%s\"", element.getName(), key, Util.escapeForJavascript(value)), true);
                            zcFormula.set(String.format(Locale.US, "%s.%s.%s=\"%s\"", getParentNamePath(), element.getName(), key, Util.escapeForJavascript(value)), true);
                        }
                    }
                } else if (dataObject instanceof ZCMap) {
                    zcFormula.set(String.format(Locale.US, "%s=new Object()", element.getName()), true);
                    zcFormula.set(String.format(Locale.US, "%s.%s=new Object()", getParentNamePath(), element.getName()), true);
                    ZCMap map = (ZCMap) dataObject;
                    Location location = map.getLocation();
                    String latjs = "null";
                    String longjs = "null";
                    String objectId = "null";
                    String globalId = "null";

                    // Latitude and longitude are written as quoted strings with six decimals, so
                    // 12.5 becomes "12.500000". Without a location they stay null, and objectId
                    // and globalId likewise fall back to null.
                    if (location != null) {
                        latjs = String.format(Locale.US, "\"%f\"", location.getLatitude());
                        longjs = String.format(Locale.US, "\"%f\"", location.getLongitude());
                    }

                    if (map.getObjectId() != null)
                        objectId = "\"" + Util.escapeForJavascript(map.getObjectId()) + "\"";

                    if (map.getGlobalId() != null)
                        globalId = "\"" + Util.escapeForJavascript(map.getGlobalId()) + "\"";

                    zcFormula.set(String.format(Locale.US, "%s.latitude=%s", element.getName(), latjs), true);
                    zcFormula.set(String.format(Locale.US, "%s.%s.latitude=%s", getParentNamePath(), element.getName(), latjs), true);
                    zcFormula.set(String.format(Locale.US, "%s.longitude=%s", element.getName(), longjs), true);
                    zcFormula.set(String.format(Locale.US, "%s.%s.longitude=%s", getParentNamePath(), element.getName(), longjs), true);
                    zcFormula.set(String.format(Locale.US, "%s.objectId=%s", element.getName(), objectId), true);
                    zcFormula.set(String.format(Locale.US, "%s.%s.objectId=%s", getParentNamePath(), element.getName(), objectId), true);
                    zcFormula.set(String.format(Locale.US, "%s.globalId=%s", element.getName(), globalId), true);
                    zcFormula.set(String.format(Locale.US, "%s.%s.globalId=%s", getParentNamePath(), element.getName(), globalId), true);

                } else if (dataObject instanceof Bitmap || dataObject instanceof ZCBitmap) {
                    // for blobs we just set it to 1 as javascript doesn't really get the value from it
                    zcFormula.set(String.format(Locale.US, "%s=1", element.getName()), true);
                    zcFormula.set(String.format(Locale.US, "%s.%s=1", getParentNamePath(), element.getName()), true);
                } else if (dataObject instanceof BlueThermDataScriptableObject) {
                    // BlueTherm values return before the display key and value block, leaving the
                    // script variables as they were.
                    return;
                } else {
                    // Any other value type is mirrored only as 1, marking that a value is present.
                    zcFormula.set(String.format(Locale.US, "%s=1", element.getName()), true);
                    zcFormula.set(String.format(Locale.US, "%s.%s=1", getParentNamePath(), element.getName()), true);
                }
            } else {
                // The option list is attached lazily, so the sort-order lookups below have it when
                // only its id was loaded.
                if (element.getOptionList() == null && element.getOptionListId() > 0) {
                    ZCOptionList optionList = new ZCOptionList(element.getOptionListId());
                    element.setOptionList(optionList);
                }

                int v;
                // For type 9, the value is a bitmask over sort orders when there are fewer than 31
                // options, with the highest bit for sort order 0. With 4 options and keys at sort
                // orders 0 and 2 selected, v = 2^3 + 2^1 = 10. With 31 or more options, v is just
                // the option count. The selected keys also go into ZCMultiSelections_name, which
                // is set only under the parent path.
                if (element.getDataType() == 9) {
                    StringBuilder optionArray = new StringBuilder("[");
                    if (dataObject instanceof HashMap && element.getOptionList() != null) {
                        HashMap<String, Boolean> map = (HashMap<String, Boolean>) dataObject;

                        for (String key : map.keySet()) {
                            optionArray.append("\"").append(Util.escapeForJavascript(key)).append("\"").append(",");
                        }

                        if (optionArray.lastIndexOf(",") > -1) {
                            // remove last character
                            optionArray.deleteCharAt(optionArray.toString().length() - 1);
                        }

                        int numFields = element.getOptionList().size();
                        v = numFields;
                        // if it's less then 31 option fields we can do bitwise operations with it
                        if (numFields < 31) {
                            v = 0;
                            for (String key : map.keySet()) {
                                // A key with a negative sort order is left out of the mask but
                                // still appears in the key array.
                                int pos = element.getOptionList().getSortOrderForKey(key);
                                if (pos >= 0) {
                                    v = (int) (v + Math.pow(2d, (double) (numFields - 1 - pos)));
                                }
                            }
                        }
                    } else {
                        // A value that is not a map, or an element with no option list, gives 0
                        // and an empty "[]" array.
                        v = 0;
                    }

                    zcFormula.set(String.format(Locale.US, "%s=%d", element.getName(), v), true);
                    zcFormula.set(String.format(Locale.US, "%s.%s=%d", getParentNamePath(), element.getName(), v), true);
                    zcFormula.set(String.format(Locale.US, "%s.ZCMultiSelections_%s=%s", getParentNamePath(), element.getName(), optionArray.append("]").toString()), true);
                } else {
                    // Types 7 and 8 mirror the selected key's sort order. v stays -1 when the
                    // value is not a String or there is no option list.
                    v = -1;
                    if (dataObject instanceof String && element.getOptionList() != null) {
                        String key = (String) dataObject;
                        v = element.getOptionList().getSortOrderForKey(key);
                    }

                    zcFormula.set(String.format(Locale.US, "%s=%d", element.getName(), v), true);
                    zcFormula.set(String.format(Locale.US, "%s.%s=%d", getParentNamePath(), element.getName(), v), true);
                }
            }
            // Runs for elements with an option list id or a non-empty action option list. The
            // display text (getDisplayData with false) and the key (with true) are exposed as
            // ZCDisplayValue_name and ZCDisplayKey_name, and both are empty strings when the value
            // is null.
            if (element.getOptionListId() > 0 || (element.getActionOptionList() != null && element.getActionOptionList().length > 0)) {
                String description;
                if (dataObject == null)
                    description = "\"\"";
                else
                    description = String.format("\"%s\"", Util.escapeForJavascript(element.getDisplayData(dataObject, false, false, null)));

                String name;
                if (dataObject == null)
                    name = "\"\"";
                else
                    name = String.format("\"%s\"", Util.escapeForJavascript(element.getDisplayData(dataObject, true, false, null)));

                zcFormula.set(String.format(Locale.US, "ZCDisplayValue_%s = %s", element.getName(), description), true);
                zcFormula.set(String.format(Locale.US, "%s.ZCDisplayValue_%s = %s", getParentNamePath(), element.getName(), description), true);

                zcFormula.set(String.format(Locale.US, "ZCDisplayKey_%s = %s", element.getName(), name), true);
                zcFormula.set(String.format(Locale.US, "%s.ZCDisplayKey_%s = %s", getParentNamePath(), element.getName(), name), true);
            }
        } catch (ZCFormulaException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a script number literal when the text parses as a double, and a quoted escaped
     * string otherwise. "3" gives "3.0", "1e3" gives "1000.0" and "abc" gives "\"abc\"".
     */
    private static String numberLiteralForJavascript(String value) {
        try {
            return String.valueOf(Double.parseDouble(value));
        } catch (NumberFormatException e) {
            return "\"" + Util.escapeForJavascript(value) + "\"";
        }
    }

    /**
     * Propagates one element's change through its notify list. It re-mirrors the element, runs its
     * client validation, and recomputes each dependent's dynamic value, option list and
     * visibility. Dependents are saved through saveObject, which can notify their own dependents
     * in turn. Finally it asks the listener for a full or per-position refresh.
     */
    private void notifyElementsOnDataChange(long elementId) {
        boolean shouldUpdate = false;
        Timber.d("PageEditController Element " + elementId + " has changed. Notifying dependent elements.");
        ArrayList<Long> updateSections = new ArrayList<>();

        ZCElement el = mElementDictionary.get(elementId);
        if (el == null)
            return;
        el.load();
        List<Long> dependent = el.getNotifyElementList();
        String validation = el.getClientValidation();
        Timber.d("PageEditController Dependent elements: " + (dependent == null ? null : dependent.toString()));

        // Returns early only when there are no dependents and no validation. In every other case
        // the changed element is mirrored again first, so the scripts below read its current
        // value.
        if (dependent == null || dependent.size() == 0) {
            if (validation == null || validation.isEmpty())
                return;
        }
        Object dataObject = mDataValueDictionary.get(elementId);
        createJavascriptObjectForElement(el, dataObject);

        if (validation != null && !validation.isEmpty()) {
            try {
                // On a failed validation the validation message is evaluated as script for its
                // side effects; its result is ignored.
                if (!Boolean.valueOf(zcFormula.evalBoolean(validation))) {
                    if (el.getValidationMessage() != null && !el.getValidationMessage().isEmpty()) {
                        zcFormula.eval(el.getValidationMessage());
                    }
                }
            } catch (ZCFormulaException e) {
                e.printStackTrace();
            }
        }

        if (dependent != null)
            for (int index = 0; index < dependent.size(); index++) {
                long id = dependent.get(index);

                // An element listed among its own dependents is skipped, so it is not re-evaluated
                // and saved by its own change.
                if (id != elementId) {
                    ZCElement element = mElementDictionary.get(id);
                    if (element == null)
                        continue;
                    element.load();

                    boolean shouldShow = true;
                    if (element.hasDynamicValue()) {
                        Object newValue = null;
                        try {
                            String dynamicValue = element.getDynamicValue();
                            // The evaluator is chosen by the type of the element that changed, not
                            // the dependent: a type 41 change uses evalThermProbe with the parent
                            // path and subform flag.
                            if (el.getDataType() == 41) {
                                newValue = zcFormula.evalThermProbe(dynamicValue, getParentNamePath(), mIsSubform);
                            } else {
                                newValue = zcFormula.eval(dynamicValue, element);
                            }
                            Timber.d("dynamicValue: " + dynamicValue + "\tnewValue:" + newValue);
                        } catch (ZCFormulaException e) {
                            e.printStackTrace();
                        }

                        Timber.d("newValue: " + newValue);
                        // A new value is accepted when it is non-null and, if it is a String, not
                        // empty, not "ZCNull", and not "[]" for a type 52 dependent. An accepted
                        // value is saved only if its Java type is one of those listed below; any
                        // other type is dropped. A rejected value clears the dependent, except
                        // that type 52 re-saves its existing value.
                        if (newValue != null &&
                                (
                                        !(newValue instanceof String) ||
                                                (
                                                        !((String) newValue).isEmpty() &&
                                                                !newValue.equals("ZCNull") &&
                                                                !(element.getDataType() == 52 && newValue.toString().equals("[]"))
                                                )
                                )

                        ) {
                            if (newValue instanceof Date || newValue instanceof Number || newValue instanceof ArrayList || newValue instanceof String || newValue instanceof HashMap || newValue instanceof Bitmap || newValue instanceof Boolean || newValue instanceof FormData) {
                                saveObject(newValue, id);

                                if (element.getNotifyElementList() == null || element.getNotifyElementList().isEmpty())
                                    createJavascriptObjectForElement(element, newValue);
                                if (!updateSections.contains(id))
                                    updateSections.add(id);
                            }
                        } else {


                            if (element.getDataType() == 52) {
                                Object existingObject = mDataValueDictionary.get(element.getPrimaryKey());

                                Timber.d("newValue is null so check for existing obj for MULTI_PHOTO: " + existingObject);
                                saveObject(existingObject, id);
                            } else {
                                saveObject(null, id);
                            }


                            if (!updateSections.contains(id))
                                updateSections.add(id);
                        }
                    }

                    // Elements with a dynamic label are refreshed on every change of an element
                    // they depend on, even when their value did not change.
                    if (element.hasDynamicLabel() && !updateSections.contains(id))
                        updateSections.add(id);

                    String conditionalValue = element.getConditionalValue();
                    // A dependent is shown by default. An evaluation error leaves shouldShow true.
                    if (conditionalValue != null && conditionalValue.length() > 0) {
                        try {
                            shouldShow = zcFormula.evalBoolean(conditionalValue);
                        } catch (ZCFormulaException e) {
                            e.printStackTrace();
                        } catch (EvaluatorException e) {
                            e.printStackTrace();
                        }
                    }
                    Timber.d("Index=" + index + " isShowing=" + element.isShowing() + ", shouldShow=" + shouldShow);
                    // A change in visibility shifts adapter positions, so it triggers a full
                    // refresh instead of per-position updates.
                    if (element.isShowing() != shouldShow) {
                        setDisplay(shouldShow, id);
                        shouldUpdate = true;
                    }

                    // Visible option dependents have their option lists reloaded. The check is
                    // against the changed element's value (dataObject): if that value is null, the
                    // dependent is cleared. If the reloaded list has exactly one option, that
                    // option is selected. Otherwise, selections no longer in the list are dropped.
                    // Type 7 dependents are also marked updated and queued for refresh.
                    if (shouldShow) {
                        switch (element.getDataType()) {
                            case 9:
                            case 8:
                            case 7:
                                if (element.getDataType() == 7) {
                                    element.setIsUpdated(true);
                                    if (!updateSections.contains(element.getPrimaryKey()))
                                        updateSections.add(element.getPrimaryKey());
                                }
                                ZCOptionList theOptionList;
                                Timber.d("shouldShow: " + el.getName() + "\tdataObject: " + dataObject);

                                if (dataObject != null) {
                                    if (element.getOptionList() == null) {
                                        element.initializeOptionList();
                                        theOptionList = element.getOptionList();
                                    } else {
                                        theOptionList = element.getOptionList();
                                        theOptionList.invalidate();
                                        theOptionList.load();
                                    }

                                    if (theOptionList != null) {
                                        String[] theOptionArray = theOptionList.getKeyValueArray();
                                        if (theOptionArray.length == 1) {
                                            if (element.getDataType() == 9) {
                                                HashMap<String, Boolean> multiSelectData = new HashMap<String, Boolean>();
                                                multiSelectData.put(theOptionArray[0], true);
                                                saveObject(multiSelectData, element.getPrimaryKey());
                                            } else
                                                saveObject(theOptionArray[0], element.getPrimaryKey());
                                        } else {
                                            Object obj = mDataValueDictionary.get(element.getPrimaryKey());
                                            Timber.d("@@@ obj: " + obj);
                                            boolean changed = false;
                                            List<String> optionsList = Arrays.asList(theOptionArray);
                                            if (element.getDataType() == 9) {
                                                if (obj instanceof HashMap) {
                                                    HashMap<String, Boolean> saveMap = new HashMap<>((HashMap<String, Boolean>) obj);
                                                    Set<String> keyset = new HashSet<>(saveMap.keySet());
                                                    for (String key : keyset) {
                                                        if (!optionsList.contains(key)) {
                                                            changed = true;
                                                            saveMap.remove(key);
                                                        }
                                                    }
                                                    if (changed) {
                                                        saveObject(saveMap, element.getPrimaryKey());
                                                    }
                                                }
                                            } else if (obj instanceof String) {
                                                if (!optionsList.contains(obj)) {
                                                    saveObject(null, element.getPrimaryKey());
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    saveObject(null, element.getPrimaryKey());
                                }
                                break;
                        }
                    }

                    // A type 50 dependent is always cleared and refreshed. With lookup_auto_select
                    // set to true, the filter-start callback fires and the view model refills it.
                    if (element.getDataType() == 50) {
                        saveObject(null, element.getPrimaryKey());
                        updateSections.add(element.getPrimaryKey());
                        if (element.getDynamicAttributesMap().containsKey("lookup_auto_select") && Boolean.parseBoolean(element.getDynamicAttributesMap().get("lookup_auto_select"))) {
                            mFilterStartCallback.onFilterStart();
                            mAutoFilterViewModel.autoFilter(element, mLookupHelper, RepositoriesObject.INSTANCE);
                        }
                    }
                }
            }
        // reload ui for other updates
        if (mDataChangedListener != null) {
            if (shouldUpdate) {
                mDataChangedListener.onDataChanged();
            } else if (!updateSections.isEmpty()) {
                for (Long i : updateSections) {
                    mDataChangedListener.onDataChanged(getPosition(i));
                }
            }
        }
    }

    /**
     * Reloads a subform's records asynchronously behind a loading dialog. The new rows are then
     * put into the adapter, the record count (item count minus the header entry) is saved as the
     * subform element's value, and the list is hidden when no records remain. The view must be a
     * SubformListViewItem.
     */
    private void refreshInlineView(final View view, final ZCElement element, final PagesController tempController) {
        RecyclerView recyclerViewPageItems = view.findViewById(R.id.rv_pages_activity);
        if (recyclerViewPageItems != null) {
            final PagesRecyclerAdapter adapter = (PagesRecyclerAdapter) recyclerViewPageItems.getAdapter();
            tempController.executeLoadRecordTasks(mActivity, new PagesController.LoadDataListener() {
                @Override
                public void onDataLoadStarted() {
                    if (uiHelper == null)
                        uiHelper = new UIHelper(mActivity);
                    uiHelper.showLoadingDialog(mActivity.getString(R.string.load_record));
                }

                @Override
                public void onDataLoadCompleted() {
                    try {
                        if (adapter != null) {
                            adapter.setData(createAdapterData(tempController));
                            if (adapter.getItemCount() > 0) {
                                saveObject(adapter.getItemCount() - 1, element.getPrimaryKey());
                            }

                            SubformListViewItem subformListViewItem = (SubformListViewItem) view;
                            subformListViewItem.setElementAndDataObject(element, adapter.getItemCount() - 1);
                            recyclerViewPageItems.setVisibility(adapter.getItemCount() > 1 ? View.VISIBLE : View.GONE);
                        }
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                    // The dialog is dismissed after the catch, so it closes even if rebinding the
                    // adapter fails.
                    uiHelper.dismissLoadingDialog();
                }
            });
        }
    }

    /**
     * The subform's page id is stored in the element's data size. The child PagesController is
     * keyed by this record and element, and its name path extends the parent path with the element
     * name. The inline list is built only when at least one record exists.
     */
    private void refreshSubformData(final View view, final ZCElement element) {
        Timber.e("refreshSubformData()");
        long subPageId = element.getDataSize();
        long subRecordId = mRecordId;
        long elementId = element.getPrimaryKey();
        String namePath = getParentNamePath() == null ? mPage.getName() + "." + element.getName() : getParentNamePath() + "." + element.getName();

        final PagesController tempController = new PagesController(subPageId, subRecordId, elementId, namePath);
        List<Object> currentPageItems = createAdapterData(tempController);

        if (view instanceof SubformListViewItem && currentPageItems.size() - 1 > 0) {
            SubformListViewItem subformLV = (SubformListViewItem) view;
            subformLV.showPageItems(true);

            subformLV.initializeRecyclerView(mActivity, currentPageItems, new PagesListClickListener() {
                @Override
                public void onRecordClicked(ZCDataRecord record, int position) {
                    Timber.d("onRecordClicked @ " + position);
                    // Clicks act only while editing. A non-informative page is saved as a draft
                    // first, so a new record has received its id before getRecordId() is passed as
                    // ParentRecordId.
                    if (isEditing()) {
                        boolean isBatchMode = false;
                        // check if it's a many
                        char subFormType = element.getWidgetType().length() == 0 ? ' ' : element.getWidgetType().charAt(0);
                        switch (subFormType) {
                            case 'M':
                                if (element.getReferenceId1() != null && element.getReferenceId1().contains("SUBFORM_BATCH_MODE")) {
                                    isBatchMode = true;
                                }
                                break;
                        }
                        if (!mPage.isInformative()) {
                            savePageData(true);
                        }

                        Intent editIntent = new Intent(mActivity, PagesActivity.class);
                        editIntent.putExtra("PageId", (long) element.getDataSize());
                        editIntent.putExtra("ParentPageId", getPageId());
                        editIntent.putExtra("ParentRecordId", getRecordId());
                        editIntent.putExtra("ParentElementId", element.getPrimaryKey());
                        editIntent.putExtra("ParentNamePath", (getParentNamePath() == null ? mPage.getName() : getParentNamePath()) + "." + element.getName());
                        editIntent.putExtra("IsEditor", true);
                        editIntent.putExtra("IsDividedSubFormView", false);
                        editIntent.putExtra("IsSubFormMany", subFormType == 'M');
                        editIntent.putExtra("IsBatchMode", isBatchMode);
                        editIntent.putExtra("AdapterPosition", position);

                        mActivity.startActivityForResult(editIntent, 2);
                        sEditingInfo.controller = PageEditController.this;
                        sEditingInfo.dataObject = getDataValue(element.getPrimaryKey());
                        sEditingInfo.element = element;
                    }
                }

                @Override
                public void onRecordLongClicked(ZCDataRecord record, int position) {
                    Timber.d("onRecordLongClicked @ " + position);
                    if (isEditing()) {
                        // Records with a server id get no delete option. Copy is offered only for
                        // 'M' subforms when the copy resource flag is set. The chosen option is
                        // matched by its label text, and positions are reduced by 1 to skip the
                        // header row.
                        boolean isAssignedSubformRecord = record.getServerId() > 0;
                        char subFormType = element.getWidgetType().length() == 0 ? ' ' : element.getWidgetType().charAt(0);

                        // if has copy permission
                        boolean canCopyRecordPermission = EMApplication.getInstance().getApplicationContext().getResources().getBoolean(R.bool.prefs_can_copy_record);

                        String options[];
                        if (subFormType == 'M' && canCopyRecordPermission) {
                            if (isAssignedSubformRecord) {
                                options = new String[]{
                                        mActivity.getString(R.string.copy),
                                        mActivity.getString(R.string.print)
                                };
                            } else {
                                options = new String[]{
                                        mActivity.getString(R.string.copy),
                                        mActivity.getString(R.string.delete),
                                        mActivity.getString(R.string.print)
                                };
                            }
                        } else {
                            if (isAssignedSubformRecord) {
                                options = new String[]{
                                        mActivity.getString(R.string.print)
                                };
                            } else {
                                options = new String[]{
                                        mActivity.getString(R.string.delete),
                                        mActivity.getString(R.string.print)
                                };
                            }
                        }
                        Timber.d("isAssignedSubformRecord: " + isAssignedSubformRecord);
                        subFormRecordPosition = position;
                        Timber.d("isAssignedSubformRecord: " + isAssignedSubformRecord);
                        try {
                            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                            builder.setItems(options, (dialog, which) -> {
                                    if (options[which].equals(mActivity.getString(R.string.copy))) {
                                        tempController.executeDuplicateRecordTasks(mActivity, position - 1, new PagesController.CopyDataListener() {
                                            @Override
                                            public void onDataCopyStarted() {
                                                if (uiHelper == null)
                                                    uiHelper = new UIHelper(mActivity);
                                                uiHelper.showLoadingDialog(mActivity.getString(R.string.copy_record));
                                            }

                                            @Override
                                            public void onDataCopyCompleted() {
                                                refreshInlineView(view, element, tempController);
                                            }
                                        });
                                    } else if (options[which].equals(mActivity.getString(R.string.delete))) {
                                        showDeleteRecordDialog(view, element, tempController, position - 1);
                                    } else if (options[which].equals(mActivity.getString(R.string.print))) {
                                        pagesController = tempController;
                                        subFormRecordPosition = position;

                                        // Printing needs Bluetooth. openPrintDialog reads the
                                        // pagesController and subFormRecordPosition that were set
                                        // just before it.
                                        if (BlueThermHelper.hasBluetooth(mActivity)) {
                                            openPrintDialog();
                                        }
                                    }
                            });
                            builder.show();
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        sEditingInfo.controller = PageEditController.this;
                        sEditingInfo.dataObject = getDataValue(element.getPrimaryKey());
                        sEditingInfo.element = element;
                    }
                }
            });
        }
    }

    /**
     * Converts a selection into a sort order for
     * findAndSetJumpIndexIfNecessaryForSourceOptionList. A null or empty value passes (0, true),
     * and a single key passes its sort order. A multi-select passes the highest sort order, so
     * keys at orders 1 and 4 pass 4. If no key has a sort order of 0 or more, no call is made.
     */
    private void saveOptionLists(Object d, long elementId) {
        ZCElement element = mElementDictionary.get(elementId);
        element.load();
        if (d == null) {
            ZCOptionList.findAndSetJumpIndexIfNecessaryForSourceOptionList(element.getOptionListId(), 0, true);
        } else if (d instanceof String) {
            String strVal = (String) d;
            if (strVal.isEmpty()) {
                ZCOptionList.findAndSetJumpIndexIfNecessaryForSourceOptionList(element.getOptionListId(), 0, true);
            } else {
                if (element.getOptionList() == null && element.getOptionListId() > 0) {
                    ZCOptionList optionList = new ZCOptionList(element.getOptionListId());
                    element.setOptionList(optionList);
                }
                if (element.getOptionList() != null) {
                    int v = element.getOptionList().getSortOrderForKey(strVal);
                    if (v >= 0) {
                        ZCOptionList.findAndSetJumpIndexIfNecessaryForSourceOptionList(element.getOptionListId(), v, false);
                    }
                }
            }
        } else if (d instanceof HashMap<?, ?>) {
            HashMap<String, Boolean> map = (HashMap<String, Boolean>) d;
            if (map.size() == 0) {
                ZCOptionList.findAndSetJumpIndexIfNecessaryForSourceOptionList(element.getOptionListId(), 0, true);
            } else {
                if (element.getOptionList() == null && element.getOptionListId() > 0) {
                    ZCOptionList optionList = new ZCOptionList(element.getOptionListId());
                    element.setOptionList(optionList);
                }
                if (element.getOptionList() != null) {
                    int maxPos = -1;
                    for (String key : map.keySet()) {
                        int v = element.getOptionList().getSortOrderForKey(key);
                        if (v > maxPos)
                            maxPos = v;
                    }
                    if (maxPos >= 0) {
                        ZCOptionList.findAndSetJumpIndexIfNecessaryForSourceOptionList(element.getOptionListId(), maxPos, false);
                    }
                }
            }
        }
    }

    /**
     * Adds or removes one element id in mDisplayIndexArray while keeping sort order, and marks the
     * sections from that index onward as changed. The call does nothing when the element's
     * isShowing flag already equals shouldShow.
     */
    private void setDisplay(boolean shouldShow, long forId) {
        Timber.d("ShouldShow %d %s", forId, shouldShow);

        ZCElement element = mElementDictionary.get(forId);
        int sortOrder = element.getSortOrder();
        if (element.isShowing() == shouldShow)
            return;

        if (!shouldShow) {
            // remove from list
            if (sortOrder >= mDisplayIndexArray.size())
                sortOrder = mDisplayIndexArray.size() - 1;

            // The removal scan starts at the element's sort order, clamped to the list end, and
            // walks toward 0. An element listed at a higher index is not found and stays in the
            // list.
            for (int i = sortOrder; i >= 0; i--) {
                // find section we are deleting
                if (mDisplayIndexArray.get(i) == forId) {
                    mDisplayIndexArray.remove(i);
                    mSectionChangedArray.remove(i);

                    setSectionChanged(i);
                    break;
                }
            }
        } else {
            // add to spot
            Timber.d("displayIndexArray count=%d", mDisplayIndexArray.size());
            // For insertion, the loop walks back to the last element with a lower sort order and
            // inserts right after it. For [A(0), C(2), D(3)], showing B(1) stops at A and inserts
            // at index 1. In an empty list, i becomes -1 and then 0.
            int i = sortOrder;
            if (i >= mDisplayIndexArray.size())
                i = mDisplayIndexArray.size() - 1;
            for (; i >= 0; i--) {
                long startId = mDisplayIndexArray.get(i);
                ZCElement startElement = mElementDictionary.get(startId);
                if (startElement.getSortOrder() < sortOrder)
                    break;
            }
            i++; // this is the location to insert it
            ZLog.v("PageEditController", String.format(Locale.US, "i=%d", i));

            mDisplayIndexArray.add(i, forId);
            mSectionChangedArray.add(i, true);

            // all others below it are changed
            setSectionChanged(i);
        }
        element.setIsShowing(shouldShow);
        Timber.d("In setDisplay forId=%d, count=%d", forId, mDisplayIndexArray.size());
    }

    /**
     * Marks every section from index i to the end as changed, because each of them has moved.
     */
    private void setSectionChanged(int i) {
        for (int j = i; j < mSectionChangedArray.size(); j++) {
            ZLog.v("PageEditController", String.format(Locale.US, "Setting section %d to YES", j));
            mSectionChangedArray.set(j, true);
        }
    }

    private Activity mActivity;

    /**
     * Returns true when no timer is active, including when there are no timers at all.
     */
    public boolean allTimersAreStopped() {
        boolean timersStopped = true;
        List<ZCTimer> timerList = getTimersList();
        for (ZCTimer zcTimer : timerList) {
            if (zcTimer.isActive()) {
                timersStopped = false;
            }
        }
        return timersStopped;
    }

    /**
     * Binds script names for this page: self is its own path. A top-level page sets parent to null
     * and top to itself. A subform sets parent to the path before the last dot, so "form.sub"
     * gives parent=form, and leaves top as it was.
     */
    public void assignSPT() {
        try {
            zcFormula.eval("self=" + this.mParentNamePath);
            Timber.d("assignSPT() mParentNamePath:" + this.mParentNamePath);
            if (mParentElementId == 0) {
                zcFormula.eval("parent=null");
                zcFormula.eval("top=" + this.mParentNamePath);
            } else {
                String parentPath = this.mParentNamePath.substring(0, this.mParentNamePath.lastIndexOf("."));
                Timber.d("parentPath:" + parentPath);
                zcFormula.eval("parent=" + parentPath);
            }
            zcFormula.printScope();
        } catch (ZCFormulaException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inflates the row layout for a position's element and binds it to the element's value. The
     * value comes from URLValueMap when present, otherwise from the value map, and a timer object
     * replaces it for timer elements. Read-only elements always use the label layout. The view is
     * read-only when the record is read-only, when not editing, or for type 33.
     */
    public View createView(int position, LayoutInflater inflator, ViewGroup parent) {
        ZCElement element = getItem(position);
        int layout = R.layout.list_item_element_default;
        boolean isTimerElement = false;
        boolean isSubformElement = false;

        if (!element.isReadOnly()) {

            Timber.d("createView()1 data type: " + element.getDataType() + "@" + position);
            switch (element.getDataType()) {
                case 6:
                    layout = R.layout.list_item_element_toggle;
                    break;
                case 7:
                    layout = R.layout.list_item_element_choice;
                    break;
                case 11:
                case 28:
                    layout = R.layout.list_item_element_image;
                    break;
                case 35:
                    layout = R.layout.list_item_element_image_label;
                    break;
                case 19:
                case 37:
                    layout = R.layout.list_item_element_text_area;
                    break;
                // Records the position and raises a flag so that, after inflation, this element's
                // id becomes btConnectionElementId and the BlueTherm helper is created.
                case 41:
                    layout = R.layout.list_item_element_eti;
                    btConnectionElementPosition = position;
                    tempProbeElementStatus = true;
                    break;
                case 44:
                    layout = R.layout.list_item_element_map;
                    break;
                case 32:
                    layout = R.layout.list_item_element_attachment;
                    break;
                case 46:
                    layout = R.layout.list_item_element_counter;
                    break;
                case 47:
                    layout = R.layout.list_item_element_timer;
                    isTimerElement = true;
                    break;
                case 52:
                    layout = R.layout.list_item_element_multiphoto;
                    break;
                case 53:
                    layout = R.layout.list_item_element_http_req;
                    break;
                case 10:
                    layout = R.layout.list_item_element_range;
                    break;
                case 12:
                    layout = R.layout.list_item_element_signature;
                    break;
                case 13:
                    // Every audio position is recorded, but the permission request is sent only
                    // for the first audio view. mCallback must be set by then.
                    soundElementsCount++;
                    layout = R.layout.list_item_element_audio;
                    mAudioElementPositions.add(position);
                    if (soundElementsCount > 1) {
                        break;
                    }
                    mCallback.needToRequestPermissions(new String[]{"android.permission.RECORD_AUDIO"});
                    break;
                case 15:
                    layout = R.layout.list_item_element_manatee;
                    break;
                case 16:
                    layout = R.layout.list_item_element_label;
                    break;
                case 17:
                    layout = R.layout.list_item_divider;
                    break;
                case 18:
                    layout = R.layout.list_item_element_subform;
                    isSubformElement = true;
                    break;
                default:
                    layout = R.layout.list_item_element_default;
                    break;
            }
        } else {
            Timber.d("createView()2 data type: " + element.getDataType() + "@" + position + "=>isReadOnly: " + element.isReadOnly());
            layout = R.layout.list_item_element_label;
        }

        ZCListViewItem view = (ZCListViewItem) inflator.inflate(layout, parent, false);
        view.setController(this);
        view.setTag(element.getLabel());
        // !(!isReadOnly() && isEditing()) is the same as isReadOnly() || !isEditing(), the rule
        // updateView uses.
        view.setReadOnly(!(!isReadOnly() && isEditing()) || element.getDataType() == 33);

        Object obj;
        if (URLValueMap != null && URLValueMap.size() > 0) {
            // URL-supplied values: the map element is built from objectid, globalid (stored as
            // globalId), latitude and longitude, and other elements take the value under their id,
            // URL-decoded as UTF-8. Unlike in updateView, entries are not removed here.
            if (layout == R.layout.list_item_element_map && element.getDataType() == 44) {
                JSONObject jsonObject = new JSONObject();
                try {
                    if (URLValueMap.containsKey("objectid")) {
                        jsonObject.put("objectId", URLValueMap.get("objectid"));
                    }
                    if (URLValueMap.containsKey("globalid")) {
                        jsonObject.put("globalId", URLValueMap.get("globalid"));
                    }
                    if (URLValueMap.containsKey("latitude")) {
                        jsonObject.put("latitude", URLValueMap.get("latitude"));
                    }
                    if (URLValueMap.containsKey("longitude")) {
                        jsonObject.put("longitude", URLValueMap.get("longitude"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Timber.d("map json data = " + jsonObject.toString());
                obj = new ZCMap(jsonObject.toString());
                saveObject(obj, element.getPrimaryKey());
            } else if (URLValueMap.containsKey(element.getPrimaryKey())) {
                obj = URLValueMap.get(element.getPrimaryKey());
                try {
                    obj = URLDecoder.decode(obj.toString(), "UTF-8");
                    saveObject(obj, element.getPrimaryKey());
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else {
                obj = getDataValue(element.getPrimaryKey());
            }
        } else {
            obj = getDataValue(element.getPrimaryKey());
            if (obj != null) {
                Timber.d("dataObject from create view = " + obj.toString());
            }
        }

        // An existing timer is reused so its running state and seconds survive rebinding, and only
        // its list position is updated. A new timer starts inactive. The timer always replaces the
        // stored value as the bound object.
        if (isTimerElement) {
            ZCTimer timer;
            if (mTimers.get(element.getPrimaryKey()) != null) {
                timer = mTimers.get(element.getPrimaryKey());
                timer.setListViewPosition(position);
            } else {
                timer = new ZCTimer(element.getPrimaryKey());
                timer.setListViewPosition(position);
                timer.setStartTimerOnOpen(false);
                timer.setActive(false);
            }
            obj = timer;
            mTimers.put(element.getPrimaryKey(), timer);
        }

        if (isSubformElement) {
            // The inline list is hidden first. For non-divided subforms, refreshSubformData shows
            // it again once records exist.
            if (!element.isDividedSubFormView()) {
                ((SubformListViewItem) view).showPageItems(false);
                refreshSubformData(view, element);
            } else {
                ((SubformListViewItem) view).showPageItems(false);
            }
        }
        view.setElementAndDataObject(element, obj);

        Timber.d("createView: position: " + position + " dataType: " + element.getDataType() + " viewType: " + String.valueOf(view.getClass()) + " dataObject:" + obj);

        mViewDictionary.put(position, view);

        // The flag set in the switch is cleared here, so the helper is created once for each type
        // 41 view created. mCreateBlueThermHelperCallback must come from setExtraCallbacks.
        if (tempProbeElementStatus) {

            EMApplication.getInstance().getApplicationContext();
            btConnectionElementId = element.getPrimaryKey();

            //Re-init bluetooth connection state
            tempProbeElementStatus = false;
            mCreateBlueThermHelperCallback.createBlueThermHelper();
            blueThermHelper = BlueThermHelper.getInstance();
        }
        return view;
    }

    /**
     * Expands each ${name} in the element's attachment link by evaluating name as script and
     * URL-encoding the result. Numbers use Rhino's formatting, so 7.0 becomes "7". An empty or
     * null result leaves the placeholder unchanged. It then picks an intent by the text after the
     * last dot, and returns null when nothing matches.
     */
    public Intent getAttachmentIntent(Context context, ZCElement item) {
        String theLink = item.getAttachmentLink();
        Intent intent = null;

        // Splitting on "${" leaves each later piece starting with a placeholder name that ends at
        // the first "}".
        for (String t : theLink == null ? new String[0] : theLink.split("\\$\\{")) {
            int index = t.indexOf("}");
            if (index != -1) {
                String finalText = t.substring(0, index);

                String objectName = finalText;
                try {
                    Object value = zcFormula.eval(objectName);
                    if (value != null && !value.equals(""))
                        theLink = theLink.replace("${" + finalText + "}", URLEncoder.encode(value instanceof Number ? org.mozilla.javascript.ScriptRuntime.numberToString(((Number) value).doubleValue(), 10) : String.valueOf(value), "UTF-8"));
                } catch (ZCFormulaException e) {
                    Log.e("PageEditController", e.getMessage());
                } catch (UnsupportedEncodingException e) {
                    Log.e("PageEditController", e.getMessage());
                }
            }
        }
        if (theLink != null) {
            String extension = theLink.substring(theLink.lastIndexOf(".") + 1).toLowerCase();
            Timber.d("url: " + theLink + "\tfileType: " + extension);
            switch (extension) {
                case "jpg":
                case "jpeg":
                case "png":
                case "mov":
                case "mp4":
                case "pdf":
                case "html":
                    // A matching local file opens directly. A valid URL returns an empty Intent
                    // and hands the download to mDownloadMediaListener, with the flag set so
                    // callers know a download is pending. A link that only matches the web-URL
                    // pattern opens in a viewer.
                    File existingFile = new File(theLink);
                    if (existingFile.exists()) {
                        intent = createIntentForExistingFile(existingFile, context, extension);
                        mShouldDownloadAttachment = false;
                    } else if (URLUtil.isValidUrl(theLink)) {
                        //download the url, then attempt to launch it
                        intent = new Intent();
                        mShouldDownloadAttachment = true;
                        mDownloadMediaListener.shouldDownloadMedia(theLink, item.getReferenceId1(), item.getPrimaryKey());
                    } else if (Patterns.WEB_URL.matcher(theLink).matches()) {
                        Timber.d("else? " + theLink);
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(theLink));
                        mShouldDownloadAttachment = false;
                    }
                    break;
                default:
                    if (theLink.startsWith("www") && Patterns.WEB_URL.matcher(theLink).matches()) {
                        String urlStr = "http://" + theLink;
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlStr));
                    } else if (Patterns.WEB_URL.matcher(theLink).matches()) {
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(theLink));
                    }
                    mShouldDownloadAttachment = false;
                    break;
            }
        }

        return intent;
    }

    /**
     * Builds the editor intent for a tapped element. A null result means there is nothing to
     * launch now: either no editor exists, or SavePageForOtherTasks will launch one after saving.
     * sEditingInfo is updated on every path except the two early type 52 returns. A description is
     * added unless it contains "My description".
     */
    public Intent getItemEditIntent(Context context, View view, int position) {
        ZCElement item = getItem(position);
        item.load();
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        Intent intent = null;

        Timber.d("Clicking..." + item.getDataType());

        switch (item.getDataType()) {
            case 1:
                // Type 1 opens a selectable list from the smart table column unless the reference
                // id is DISABLE_LIST. Otherwise it opens a text editor limited to the element's
                // data size.
                if (item.getSmartTblSearch() != null && !item.getSmartTblSearch().equals("")
                        && item.getSmartTblSearchCol() != null && !item.getSmartTblSearchCol().equals("")
                        && (item.getReferenceId1() == null || !item.getReferenceId1().equals("DISABLE_LIST"))) {
                    intent = new Intent(context, SelectableListEditor.class);
                    intent.putExtra("tableName", item.getSmartTblSearch());
                    intent.putExtra("columnName", item.getSmartTblSearchCol());
                    intent.putExtra("referenceId", item.getReferenceId1());
                    intent.putExtra("select_type", "lookup");
                } else {
                    intent = new Intent(context, TextEditor.class);
                    intent.putExtra("size", item.getDataSize());
                }
                break;
            case 2:
                intent = new Intent(context, TextEditor.class);
                intent.putExtra("number", true);
                intent.putExtra("size", item.getDataSize());
                break;

            case 3:
                intent = new Intent(context, DateEditor.class);
                break;
            case 4:
                intent = new Intent(context, TimeEditor.class);
                break;
            case 5:
                intent = new Intent(context, TimeSpanEditor.class);
                break;
            case 8:
                intent = new Intent(context, SelectableListEditor.class);
                intent.putExtra("select_type", "picklist");
                break;
            case 9:
                intent = new Intent(context, SelectableListEditor.class);
                intent.putExtra("select_type", "multiselect");
                break;
            case 20:
                intent = new Intent(context, PhoneEditor.class);
                intent.putExtra("mask", item.getWidgetType());
                break;
            case 19:
                intent = new Intent(context, TextEditor.class);
                intent.putExtra("tableName", item.getSmartTblSearch());
                intent.putExtra("columnName", item.getSmartTblSearchCol());
                intent.putExtra("referenceId", item.getReferenceId1());
                intent.putExtra("multiline", true);
                break;
            case 21:
                intent = new Intent(context, SSNEditor.class);
                intent.putExtra("mask", item.getWidgetType());
                break;
            case 12:
                intent = new Intent(context, SignatureEditor.class);
                break;
            case 22:
                intent = new Intent(context, EmailEditor.class);
                break;
            case 23:
                intent = new Intent(context, ZipCodeEditor.class);
                intent.putExtra("mask", item.getWidgetType());
                break;
            case 24:
                intent = new Intent(context, SelectableListEditor.class);
                intent.putExtra("select_type", "assign_to");
                break;
            case 11:
                intent = new Intent(context, ImageEditor.class);
                break;
            case 28:
                // A preference chooses between the newer drawing host and DrawingEditor. The new
                // one writes to mediaFolder/pageId/elementId and receives any existing MediaData
                // file as the starting image.
                if (sharedPrefs.getBoolean(context.getString(R.string.prefs_key_new_drawing),
                        context.getResources().getBoolean(R.bool.prefs_default_new_drawing_element))) {
                    intent = new Intent(context, EditorHostActivity.class);
                    ZCCompanyInfo theMember = ZCCompanyInfo.getSharedCompanyInfo();
                    File mDrawingDestinationFile = new File(EMApplication.getInstance().getMediaFolder(),
                            String.format("%s/%s", mPageId, item.getPrimaryKey()));
                    Object obj = mDataValueDictionary.get(item.getPrimaryKey());
                    String existingFilePath = null;
                    if (obj instanceof FormData.MediaData) {
                        FormData.MediaData mediaData = (FormData.MediaData) obj;
                        existingFilePath = mediaData.getData().getAbsolutePath();
                    }
                    boolean saveImageCopy = sharedPrefs.getBoolean("saveImageCopy",
                            context.getResources().getBoolean(R.bool.prefs_default_save_drawing_copy_in_album));
                    EditorArgs editorArgs = new EditorArgs(theMember.getBaseColorInt(), theMember.getTopTextColorInt(), item.getLabelToDisplay());
                    intent.putExtra("key_drawing_args", DrawingFragment.Companion.createArgs(item.getDynamicAttributesMap(), item.getReferenceId1(),
                            mDrawingDestinationFile, existingFilePath, saveImageCopy, editorArgs));
                } else {
                    intent = new Intent(context, DrawingEditor.class);
                }
                break;
            case 50:
                intent = new Intent(context, LookupEditor.class);
                // While editing a non-informative page, the page is saved in the background and
                // the lookup editor is started afterwards. This method then returns null so the
                // caller does not launch the editor a second time.
                if (isEditing() && !mPage.isInformative()) {
                    new SavePageForOtherTasks(item, 50).execute();
                    intent = null;
                }
                break;
            case 18:
                // Subform elements open only while editing. Informative pages launch immediately;
                // the others take the save-then-launch path of SavePageForOtherTasks.
                if (isEditing()) {
                    boolean isBatchMode = false;
                    // check if it's a many
                    char subFormType = item.getWidgetType().length() == 0 ? ' ' : item.getWidgetType().charAt(0);
                    switch (subFormType) {
                        case 'M':
                            if (item.getReferenceId1() != null && item.getReferenceId1().contains("SUBFORM_BATCH_MODE")) {
                                isBatchMode = true;
                            }
                            break;
                    }
                    if (!mPage.isInformative()) {
                        new SavePageForOtherTasks(item, 18).execute();
                        intent = null;
                        break;
                    }

                    intent = new Intent(context, PagesActivity.class);
                    intent.putExtra("PageId", (long) item.getDataSize());
                    intent.putExtra("ParentPageId", mPageId);
                    intent.putExtra("ParentRecordId", mRecordId);
                    intent.putExtra("ParentElementId", item.getPrimaryKey());
                    intent.putExtra("IsEditor", true);
                    intent.putExtra("ParentNamePath", (getParentNamePath() == null ? mPage.getName() : getParentNamePath()) + "." + item.getName());
                    intent.putExtra("IsSubFormMany", subFormType == 'M');
                    intent.putExtra("IsDividedSubFormView", item.isDividedSubFormView);
                    intent.putExtra("IsBatchMode", isBatchMode);
                    intent.putExtra("isSubform", true);
                }
                break;
            case 32:
                intent = getAttachmentIntent(context, item);
                // The toast appears only when there is no intent and no download is pending.
                if (intent == null && !shouldDownloadAttachment())
                    Toast.makeText(context, R.string.invalid_req_url, Toast.LENGTH_LONG).show();
                break;
            case 15:
                intent = new Intent(context, ManateeScannerEditor.class);
                break;
            case 37:
                if (sharedPrefs.getBoolean(context.getString(R.string.prefs_key_new_feature_mapbox),
                        context.getResources().getBoolean(R.bool.prefs_default_use_location_element_mapbox))) {
                    intent = new Intent(context, LocationMapEditorMapbox.class);
                } else {
                    intent = new Intent(context, LocationMapEditor.class);
                }
                break;
            case 45:
                intent = new ThirdPartyElement(item, zcFormula).getEditorIntent(context);
                break;
            case 49:
                intent = new Intent(context, FileUploadEditor.class);
                break;
            case 52:
                boolean apiUserHeader = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.prefs_key_api_user_header),
                        context.getResources().getBoolean(R.bool.api_user_header));
                boolean apiMediaUpload = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.prefs_key_api_media_upload),
                        context.getResources().getBoolean(R.bool.api_media_upload));
                Timber.d("useApi: " + apiUserHeader + "\tuseMediaUpload: " + apiMediaUpload);
                // Both API preferences must be enabled. Otherwise a snackbar is shown and null is
                // returned before sEditingInfo is updated.
                if (!apiUserHeader) {
                    Snackbar.make(view, R.string.msg_enable_user_header_multiphoto, Snackbar.LENGTH_LONG).show();
                    return null;
                }

                if (!apiMediaUpload) {
                    Snackbar.make(view, R.string.msg_enable_media_upload_multiphoto, Snackbar.LENGTH_LONG).show();
                    return null;
                }

                intent = new Intent(context, MultiPhotoEditor.class);
                break;
            default:
                break;
        }

        sEditingInfo.controller = this;
        sEditingInfo.dataObject = getDataValue(item.getPrimaryKey());
        sEditingInfo.element = item;
        if (intent != null && item.getDescription() != null && !item.getDescription().contains("My description"))
            intent.putExtra("description", item.getDescription());
        return intent;
    }

    /**
     * Read-only elements report type 16, matching the label layout createView gives them. Types of
     * 1000 or more are folded into 1 so that every type stays below getViewTypeCount().
     */
    public int getItemViewType(int position) {
        ZCElement item = mElementDictionary.get(mDisplayIndexArray.get(position));
        int type = item.getDataType();
        if (item.isReadOnly())
            type = 16;
        if (type >= 1000) {
            type = 1;
        }
        ZLog.v("PageEditController", "getItemViewType: pos: " + position + " type: " + type);

        return type;
    }

    /**
     * Types 16, 17, 33 and 44 never take clicks, and audio elements are disabled while the audio
     * flag is on. All other elements are enabled unless they are read-only or disabled.
     */
    public boolean isEnabled(int position) {
        ZCElement item = mElementDictionary.get(mDisplayIndexArray.get(position));
        switch (item.getDataType()) {
            case 16:
            case 17:
            case 33:
            case 44:
                return false;
            case 13:
                if (mShouldDisableAllAudioElements)
                    return false;
                break;
        }

        return !(item.isReadOnly() || item.isDisabled());
    }

    /**
     * Runs on a background thread from LoadPageDataTasks and increases the idling count, which
     * onPostExecute decreases. It rebuilds the element and view maps and the display list, then
     * for each element sets visibility, loads and converts its stored value, and applies dynamic
     * values through saveObject. It returns the auto-select lookup elements, or null when there
     * are none.
     */
    public List<ZCElement> loadPageData() {
        PageEditControllerIdlingResource.increase();
        isPageLoaded = false;
        mElementDictionary = ZCElement.getElementsForPage(mPageId);
        mViewDictionary = new HashMap<>();
        mDisplayIndexArray = new ArrayList<>(mElementDictionary.size());
        mSectionChangedArray = new ArrayList<>(1);

        boolean isRecordAlwaysNew = false;
        ZCPage page = new ZCPage(mPageId);
        page.load();
        String referenceId1 = page.getReferenceId1();
        int result = -1;
        if (referenceId1 != null) {
            result = referenceId1.indexOf("PAGETYPE_NEWFROMLASTRECORD");
        }
        // Pages whose reference id contains PAGETYPE_NEWFROMLASTRECORD take their values from the
        // page's latest record instead of this one.
        if (result != -1) {
            isRecordAlwaysNew = true;

        }

        Collection<ZCElement> elementCol = mElementDictionary.values();

        List<ZCElement> autoSelectLookup = null;
        Timber.d("mRecordId: " + mRecordId);
        // For record id -999, each element with a smart table search, other than type 50, gets its
        // lookup variable declared as null, and its dependents are notified.
        if (mRecordId == -999) {
            for (ZCElement element : elementCol) {
                element.load();
                boolean isClearedCache = EMApplication.getInstance().getApplicationContext().getResources().getBoolean(R.bool.prefs_clear_js_cache);
                if (isClearedCache) {
                    zcFormula.clearJSCache(element);
                }

                if (element.getSmartTblSearch() != null && element.getSmartTblSearch().length() > 0 && element.getDataType() != 50) {
                    try {
                        String smartTblSearch = element.getSmartTblSearch();
                        zcFormula.set("var " + smartTblSearch + " = null;");
                        notifyElementsOnDataChange(element.getPrimaryKey());
                    } catch (ZCFormulaException e) {
                        e.printStackTrace();
                    }
                }
            }
        }


        for (ZCElement element : elementCol) {
            element.load();
            Timber.d("element2: " + element.getName());
            ZCDataField dataField;
            long elementId = element.getPrimaryKey();

            String conditionalValue = element.getConditionalValue();
            if (conditionalValue != null && conditionalValue.length() != 0) {
                // Conditions that mention user or location fields are evaluated up front. If
                // evaluation throws, setDisplay is not called for that element. The other branch
                // also catches EvaluatorException.
                if (conditionalValue.contains("iformbuilder.username") || conditionalValue.contains("iformbuilder.firstName") || conditionalValue.contains("iformbuilder.lastName") || conditionalValue.contains("iformbuilder.email") || conditionalValue.contains("iformbuilder.location")) {
                    try {
                        boolean shouldShow = zcFormula.evalBoolean(conditionalValue);
                        setDisplay(shouldShow, elementId);
                    } catch (ZCFormulaException e) {
                        Log.e("PageEditController", e.getMessage(), e);
                    }
                } else {
                    boolean shouldShow = true;
                    if (conditionalValue.length() > 0) {
                        try {
                            shouldShow = zcFormula.evalBoolean(conditionalValue);
                            setDisplay(shouldShow, elementId);
                        } catch (ZCFormulaException e) {
                            e.printStackTrace();
                        } catch (EvaluatorException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                setDisplay(true, elementId);
            }

            // Subform elements (type 18) always read from the current record, even on pages that
            // copy from the latest record.
            if (isRecordAlwaysNew && element.getDataType() != 18) {
                dataField = ZCDataField.getDataFieldFromLatestRecord(mPageId, elementId);
            } else {
                dataField = ZCDataField.getDataFieldForRecord(mRecordId, elementId);
            }

            Object dataFieldValue = null;
            if (dataField != null) {
                dataField.load();
                dataFieldValue = dataField.getValue();
            }

            Timber.d("element2.getDataType(): " + element.getDataType());
            Timber.d("myDataFieldValue: " + dataFieldValue + "\t" + "typeOf: " + (dataFieldValue != null ? dataFieldValue.getClass().getName() : "null"));

            switch (element.getDataType()) {
                case 7:
                case 8:
                    // Stored integers are sort orders and are converted back to option keys; sort
                    // order 2 becomes the key at position 2. Without an option list the value
                    // becomes null.
                    if (dataFieldValue instanceof Integer) {  // convert number to string (assumption: there are only Strings in the optionlist).
                        if (element.getOptionList() == null && element.getOptionListId() > 0) {
                            ZCOptionList optionList = new ZCOptionList(element.getOptionListId());
                            element.setOptionList(optionList);
                        }
                        if (element.getOptionList() != null) {
                            dataFieldValue = element.getOptionList().getKeyForSortOrder((Integer) dataFieldValue);
                        } else {
                            dataFieldValue = null;
                        }
                    }
                    break;
                case 9:
                    // A stored Integer[] holds one flag per sort order, and each entry above 0
                    // becomes a selected key. For example, [0,1,1] selects the keys at sort orders
                    // 1 and 2.
                    if (dataFieldValue instanceof Integer[]) { // convert multi choice to hashmap of key/value pairs
                        Integer[] selectedValuesArray = (Integer[]) dataFieldValue;
                        dataFieldValue = new HashMap<String, Boolean>();

                        if (element.getOptionList() == null && element.getOptionListId() > 0) {
                            ZCOptionList optionList = new ZCOptionList(element.getOptionListId());
                            element.setOptionList(optionList);
                        }
                        if (element.getOptionList() != null) {
                            for (int i = 0; i < selectedValuesArray.length; i++) {
                                if (selectedValuesArray[i] > 0)
                                    ((HashMap<String, Boolean>) dataFieldValue).put(element.getOptionList().getKeyForSortOrder(i), true);
                            }
                        }
                    }
                    break;
                case 52:
                    // Type 52 values are always lists, so a missing value becomes an empty list.
                    if (!(dataFieldValue instanceof ArrayList)) {
                        dataFieldValue = new ArrayList<String>();
                    }
                    break;
                case 28:
                    // A stored media path is wrapped in MediaData so the drawing editor can open
                    // the existing file.
                    if (dataField != null && dataField.getMediaFilePath() != null) {
                        File existingFile = new File(dataField.getMediaFilePath());
                        FormData.MediaData data = new FormData.MediaData(existingFile);
                        dataFieldValue = data;
                    }
                    break;
                case 47:
                    if (dataFieldValue != null) {
                        // A String value is read as seconds for a new timer, and an existing
                        // ZCTimer is kept as it is. Either way the raw value is still saved below.
                        if (dataFieldValue instanceof String) {

                            ZCTimer timer = new ZCTimer(dataField.getElementId());
                            timer.setTimeInSeconds(Double.valueOf((String) dataFieldValue));
                            mTimers.put(element.getPrimaryKey(), timer);

                        } else {
                            mTimers.put(element.getPrimaryKey(), (ZCTimer) dataFieldValue);
                        }
                    }
                    break;
                case 44:
                    // A location chosen by the user overrides the stored map location, or becomes
                    // a new map when no map is stored.
                    if (mSelectedLocation != null) {
                        if (dataFieldValue != null && dataFieldValue instanceof ZCMap) {
                            ZCMap map = (ZCMap) dataFieldValue;
                            map.setLocation(mSelectedLocation.getLocation());
                        } else {
                            ZCMap map = new ZCMap(mSelectedLocation.getLocation());
                            dataFieldValue = map;
                        }
                    }
                    break;
                case 50:
                    // Lookups with lookup_auto_select set to true are collected and returned for
                    // the caller to auto-filter.
                    if (element.getDynamicAttributesMap().containsKey("lookup_auto_select") && Boolean.parseBoolean(element.getDynamicAttributesMap().get("lookup_auto_select"))) {
                        if (autoSelectLookup == null) {
                            autoSelectLookup = new ArrayList<>(1);
                        }
                        autoSelectLookup.add(element);
                    }
                    break;
                case 24:
                    // Usernames are converted to user ids, and an unknown name becomes null.
                    if (dataFieldValue instanceof String) {
                        long userId = ZCUser.getUserIdByUserName((String) dataFieldValue);
                        if (userId > 0)
                            dataFieldValue = userId;
                        else
                            dataFieldValue = null;
                    }
                    break;
                case 41:
                    tempProbeStatus = true;
                    break;
            }

            // Only elements with no stored value get a dynamic value computed. Finding
            // getNextSequence() or iformbuilder.location in it sets the tracking flags that
            // callers read.
            if (dataFieldValue == null && element.hasDynamicValue()) {
                Timber.d("hasDynamicValue? " + element.getDynamicValue());
                if (element.getDynamicValue().contains("getNextSequence()")) {
                    mTrackSequence = true;
                } else if (element.getDynamicValue().contains("iformbuilder.location")) {
                    mIsDynamicLocation = true;
                }
                try {
                    Object newValue = zcFormula.eval(element.getDynamicValue(), element);
                    Timber.d("newValue@: " + newValue + " for " + element.getName());
                    if (element.getNotifyElementList() == null || element.getNotifyElementList().isEmpty())
                        createJavascriptObjectForElement(element, newValue);
                    saveObject(newValue, elementId);
                } catch (ZCFormulaException e) {
                    e.printStackTrace();
                }
            } else {
                saveObject(dataFieldValue, elementId);
            }
        }
        return autoSelectLookup;
    }

    /**
     * Closes any loading dialog still shown for this controller.
     */
    public void onDestroy() {
        if (uiHelper != null) {
            uiHelper.dismissLoadingDialog();
        }
    }

    /**
     * Prints the subform record at subFormRecordPosition - 1, which skips the header row. The
     * activity must be a PageEditActivity.
     */
    public void openPrintDialog() {
        ZebraPrintDialogFragment dialogFrag = new ZebraPrintDialogFragment();
        Bundle args = new Bundle();
        args.putLong("record_id",
                pagesController.getItemId(subFormRecordPosition - 1));
        dialogFrag.setArguments(args);
        dialogFrag.setCancelable(false);
        dialogFrag.show(((PageEditActivity) mActivity).getSupportFragmentManager(),
                "zebra_print_dialog_fragment");
    }

    /**
     * Stores a value for an element and propagates it. A changed value, or any value of a type
     * that is always treated as changed, is put in the map and mirrored to script. It also updates
     * option jump indexes while editing and notifies dependents. Subform saves and smart table
     * lookups then run their own steps. Null removes the value.
     */
    public void saveObject(Object d, long elementId) {
        mPageDirty = true;
        ZCElement element = mElementDictionary.get(elementId);
        element.load();
        EMApplication.getInstance().getApplicationContext().getResources().getBoolean(R.bool.prefs_number_element_js);

        if (d != null) {
            Timber.d("Saving object for [element ID]: " + elementId + "\t[name]: " + element.getName() + " [dataObject]: " + d);
            Object obj = mDataValueDictionary.get(elementId);
            Timber.d("saveObject dataObject: " + d.getClass().getName());
            Timber.d("saveObject d: " + (obj != null ? obj.getClass().getName() : "null"));

            Timber.d("Testing class mismatch = " + Boolean.toString(obj == null || !d.getClass().equals(obj.getClass())));
            // A value equal in class and equals() to the stored one is not stored again, so
            // re-saving "5" over "5" does nothing here. Arrays, maps, bitmaps, timers, JSON,
            // FormData and BlueTherm objects are always re-stored. Smart-table elements skip
            // notification here, except types 50 and 53, because the lookup block below notifies
            // after building its script.
            if (obj == null || !d.getClass().equals(obj.getClass()) || !d.equals(obj) || d.getClass().isArray() || d instanceof HashMap || d instanceof Bitmap || d instanceof byte[] || d instanceof ZCTimer || d instanceof BlueThermDataScriptableObject || d instanceof JsonElement || d instanceof FormData) {
                mDataValueDictionary.put(elementId, d);
                createJavascriptObjectForElement(element, d);
                if (isEditing() && element.getOptionListId() != 0) {
                    saveOptionLists(d, elementId);
                }
                if (element.getSmartTblSearch() == null || element.getSmartTblSearch().length() == 0 || element.getDataType() == 50 || element.getDataType() == 53) {
                    notifyElementsOnDataChange(elementId);
                }
            }
            // Saving a subform value while editing always notifies dependents and saves the whole
            // page as a draft, even when the value did not change.
            if (isEditing() && element.getDataType() == 18) {
                notifyElementsOnDataChange(elementId);
                savePageData(true);
            }

            // Look for columns the exist ins smart_tbl and pull the data locally for it.
            Timber.d("getSmartTblSearch(): " + element.getSmartTblSearch());
            Timber.d("getSmartTblSearch() name: " + element.getName() + "\ttype:" + element.getDataType());

            // Finds the record in the named lookup page whose search column matches the value, and
            // builds a script object holding all of that record's fields. With a table "t" and a
            // field "city" holding X, the script is var t= new Object();t.city="X";. When no
            // record matches, t is set to null instead.
            if (element.getSmartTblSearch() != null && element.getSmartTblSearch().length() > 0 && element.getDataType() != 50) {
                if (element.getSmartTblSearchCol() != null && element.getSmartTblSearchCol().length() > 0) {
                    String smartTblSearch = element.getSmartTblSearch();
                    StringBuilder jsCode = new StringBuilder("var ").append(smartTblSearch).append("= new Object();");
                    long smartTblSearchPageId = ZCPage.getPageIdFromPageName(smartTblSearch);
                    long elementIdWithLookupData = ZCElement.getElementIdFromElementName(element.getSmartTblSearchCol(), smartTblSearchPageId);
                    long searchRecordId = ZCDataField.getRecordIdWithLookupData(d, smartTblSearchPageId, elementIdWithLookupData);

                    if (searchRecordId > 0) {
                        ZCDataField[] dataFields = ZCDataField.getDataFieldsForRecord(searchRecordId);
                        for (ZCDataField field : dataFields) {
                            field.load();
                            Object foundObj = field.getValue();
                            ZCElement lookupElement = new ZCElement(field.getElementId());
                            lookupElement.load();
                            // Numbers are truncated with intValue, so 3.7 becomes 3. Dates use
                            // Calendar's 0-based month, which matches the script Date constructor.
                            if (foundObj instanceof Number) {
                                jsCode.append(smartTblSearch).append(".").append(lookupElement.getName()).append("=").append(((Number) foundObj).intValue()).append(";");
                            } else if (foundObj instanceof Date) {
                                Date date = (Date) foundObj;
                                Calendar calendar = new GregorianCalendar();
                                calendar.setTime(date);
                                int year = calendar.get(Calendar.YEAR);
                                int month = calendar.get(Calendar.MONTH);
                                int day = calendar.get(Calendar.DAY_OF_MONTH);
                                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                                int minute = calendar.get(Calendar.MINUTE);
                                int second = calendar.get(Calendar.SECOND);
                                jsCode.append(smartTblSearch).append(".").append(lookupElement.getName()).append("=new Date(").append(year).append(",").append(month).append(",").append(day).append(",").append(hour).append(",").append(minute).append(",").append(second).append(");");
                            } else if (foundObj == null) {
                                jsCode.append(smartTblSearch).append(".").append(lookupElement.getName()).append("=\"\";");
                            } else if (lookupElement.getDataType() == 9) {
                                // Multi-select keys are joined with ", " by stripping the brackets
                                // from Arrays.toString, so the keys a and b become "a, b".
                                LinkedHashMap<String, Boolean> dataMap = (LinkedHashMap<String, Boolean>) foundObj;

                                String result1 = Arrays.toString(dataMap.keySet().toArray());
                                String substring = result1.substring(1, result1.length() - 1);
                                jsCode.append(smartTblSearch).append(".").append(lookupElement.getName()).append("=\"").append(Util.escapeForJavascript(substring)).append("\";");
                            } else if (lookupElement.getDataType() == 11 || lookupElement.getDataType() == 28) {
                                String mediaFileName = field.getMediaFile().getName();
                                jsCode.append(smartTblSearch).append(".").append(lookupElement.getName()).append("=\"").append(Util.escapeForJavascript(mediaFileName)).append("\";");
                            } else {
                                jsCode.append(smartTblSearch).append(".").append(lookupElement.getName()).append("=\"").append(Util.escapeForJavascript(foundObj.toString())).append("\";");
                            }
                        }
                    } else {
                        // nothing found, so null the lookup page object
                        jsCode.append(smartTblSearch).append(" = null;");
                    }

                    try {
                        zcFormula.set(jsCode.toString());
                        notifyElementsOnDataChange(elementId);
                    } catch (ZCFormulaException e) {
                        e.printStackTrace();
                    }
                }
            }


        } else {
            // A null value only removes the map entry. The script value is not updated here, and
            // dependents are notified only while editing for elements with option lists.
            Timber.d("Unsetting object: " + elementId);
            mDataValueDictionary.remove(elementId);

            if (isEditing() && element.getOptionListId() != 0) {
                saveOptionLists(null, elementId);
                notifyElementsOnDataChange(elementId);
            }
        }
    }

    /**
     * Writes every element's value to the record and collects validation messages. It returns null
     * when the page has no elements or nothing failed, and the messages otherwise. Required checks
     * apply only to displayed elements. Any message marks the record as a draft, and saveAsDraft
     * true forces draft as well.
     */
    public String[] savePageData(boolean saveAsDraft) {
        Timber.v("SavingPageData. PageId=" + mPageId);
        ZCElement[] elemArray = mElementDictionary.values().toArray(new ZCElement[mElementDictionary.size()]);
        boolean shouldSaveRecord = false;
        List<String> messageArray = new ArrayList<>();

        if (elemArray.length == 0)
            return null;
        ZCDataRecord record;

        // A negative record id creates a new record. Its key becomes mRecordId, so later saves and
        // subform launches use it, and it stores the parent ids and a created location. A location
        // failure is ignored.
        if (mRecordId < 0) {
            shouldSaveRecord = true;
            record = new ZCDataRecord(-1);
            record.insertIntoDatabase();
            mRecordId = record.getPrimaryKey();
            record.setPageId(mPageId);
            record.setParentId(mParentRecordId);
            record.setParentElementId(mParentElementId);

            ZCLocation location = new ZCLocation();
            try {
                location.setLocation(LocationHelper.getInstance().getLocation());
            } catch (Exception e) {
                e.printStackTrace();
                //failed to get current location just save record without it
            }
            record.setCreatedLocation(location);
        } else {
            record = new ZCDataRecord(mRecordId);
        }
        record.save();
        record.load();

        boolean showNumericElementAPI = EMApplication.getInstance().getApplicationContext().getResources().getBoolean(R.bool.prefs_number_element_js);
        Context context = EMApplication.getInstance().getApplicationContext();
        for (int pos = 0; pos < elemArray.length; pos++) {
            ZCDataField dataField;
            ZCElement element = elemArray[pos];
            element.load();
            Object dataObject;

            if (element.getDataType() == 47) {
                dataObject = mTimers.get(element.getPrimaryKey());
            } else {
                dataObject = mDataValueDictionary.get(element.getPrimaryKey());
            }

            // required check only applies to displayed elements
            if (element.isRequired() && mDisplayIndexArray.contains(element.getPrimaryKey())) {
                // With the numeric element option on, NaN counts as empty for the required check.
                if (showNumericElementAPI && dataObject != null && dataObject instanceof Double && ((Double) dataObject).isNaN()) {
                    dataObject = null;
                }

                // Empty means one of these: null, a subform count of 0 or less, an empty
                // multi-select map, an empty string, or an empty type 52 list. A required element
                // that is empty adds its label followed by the required text.
                boolean invalid = (dataObject == null ||
                        (element.getDataType() == 18 && dataObject instanceof Number && ((Number) dataObject).intValue() <= 0) ||
                        (element.getDataType() == 9 && dataObject instanceof HashMap<?, ?> && ((HashMap<String, Boolean>) dataObject).size() == 0) ||
                        (dataObject instanceof String && ((String) dataObject).length() == 0) ||
                        (element.getDataType() == 52 && dataObject instanceof ArrayList<?> && ((ArrayList<?>) dataObject).size() == 0));
                if (invalid) {
                    messageArray.add(element.getLabelToDisplay() + context.getString(R.string.element_required));
                }
                // Client validation runs only when the required check passed. A custom message is
                // evaluated as script and its result is used as the message.
                if (element.getClientValidation() != null && element.getClientValidation().length() > 0 && !invalid) {
                    try {
                        if (!zcFormula.evalBoolean(element.getClientValidation())) {
                            if (element.getValidationMessage() != null && element.getValidationMessage().length() > 0) {
                                messageArray.add((String) zcFormula.eval(element.getValidationMessage()));
                            } else {
                                messageArray.add(element.getLabelToDisplay() + context.getString(R.string.failed_validation));
                            }
                        }
                    } catch (ZCFormulaException e) {
                        e.printStackTrace();
                        if (e.getCause() != null) {
                            messageArray.add(e.getCause().getMessage());
                        }
                    }
                }
            } else {
                // Optional elements and hidden required elements are still validated.
                if (element.getClientValidation() != null && element.getClientValidation().length() > 0) {
                    try {
                        if (!zcFormula.evalBoolean(element.getClientValidation())) {
                            if (element.getValidationMessage() != null && element.getValidationMessage().length() > 0) {
                                messageArray.add((String) zcFormula.eval(element.getValidationMessage()));
                            } else {
                                messageArray.add(element.getLabelToDisplay() + context.getString(R.string.failed_validation));
                            }
                        }
                    } catch (ZCFormulaException e) {
                        e.printStackTrace();
                        if (e.getCause() != null) {
                            messageArray.add(e.getCause().getMessage());
                        }
                    }
                }
            }

            // do not save data for existing media (assigned records and downloaded tables are "read-only" in these circumstances)
            if ((mDataRecord.getServerId() <= 0 || !ZCTypes.mediaTypes.contains(element.getDataType()) || assignedMediaChanges.contains(element.getPrimaryKey()))) {
                // A null value writes nothing, so a field stored earlier keeps its old value. A
                // new field on an assigned record that is not a lookup is flagged as belonging to
                // it.
                if (dataObject != null) {
                    dataField = ZCDataField.getDataFieldForRecord(record.getPrimaryKey(), element.getPrimaryKey());
                    if (dataField == null) {
                        dataField = new ZCDataField();
                        dataField.insertIntoDatabase();
                        dataField.setPageId(element.getPageId());
                        dataField.setElementId(element.getPrimaryKey());
                        dataField.setElementType(element.getDataType());
                        dataField.setRecordId(record.getPrimaryKey());
                        if (record.getServerId() > 0 && !record.isLookup())
                            dataField.setBelongsToAssignedRecord(true);
                    } else {
                        dataField.load();
                    }
                    // NaN is stored as null when the numeric element option is on.
                    if (showNumericElementAPI && dataObject instanceof Double) {
                        if (((Double) dataObject).isNaN()) {
                            dataObject = null;
                        }
                    }
                    dataField.setValue(dataObject);
                    dataField.save();
                }

                // Any child record that is a draft and was not downloaded from the server adds an
                // "incomplete" message for the subform.
                if (element.getDataType() == 18) {
                    for (ZCDataRecord re : ZCDataRecord.getChildDataRecordsForRecord(mRecordId, element.getDataSize(), element.getPrimaryKey(), false)) {
                        re.load();
                        if (re.isDraft() && !re.isDownloadedFromServer()) {
                            messageArray.add(element.getLabelToDisplay() + " " + context.getString(R.string.incomplete));
                        }
                    }
                }
            }
        }

        ZCLocation modLocation = new ZCLocation();
        try {
            modLocation.setLocation(LocationHelper.getInstance().getLocation());
        } catch (Exception e) {
            //failed to get current location just save record without it
        }
        record.setModifiedLocation(modLocation);

        String[] result = null;
        // When everything is valid and the record was newly created, the whole list is refreshed
        // on the UI thread, because this method can run in the background. saveAsDraft false never
        // clears a draft state set by failures.
        if (messageArray.size() > 0) {
            record.setIsDraft(true);
            result = messageArray.toArray(new String[messageArray.size()]);
        } else {
            if (shouldSaveRecord) {
                mActivity.runOnUiThread(this::updateAll);
            }
            record.setIsDraft(false);
        }
        if (saveAsDraft) {
            record.setIsDraft(saveAsDraft);
            mSavedAsDraft = saveAsDraft;
        }
        record.setIsDownloadedFromServer(false);

        // save the state of the record
        if (mParentRecordId == 0) {
            try {
                Object newValue = zcFormula.eval("JSON.stringify(" + this.mParentNamePath + ")");
                record.setJavascriptState((String) newValue);
            } catch (ZCFormulaException e) {
                e.printStackTrace();
            }
        }

        record.save();
        mPageDirty = false;
        return result;
    }

    /**
     * Switches a non-draft record to editing unless its upload status is 100, and refreshes the
     * whole list. The listener must already be set.
     */
    public void setEditing() {
        if (!mDataRecord.isDraft() && mDataRecord.getUploadStatus() != 100) {
            mIsEditing = true;
            mDataChangedListener.onDataChanged();
        }
    }

    /**
     * The activity must implement all five callback interfaces; otherwise the casts throw
     * ClassCastException.
     */
    public void setExtraCallbacks(Activity activity) {
        mCreateBlueThermHelperCallback = (BlueThermHelperCallback) activity;
        mDownloadMediaListener = (DownloadMediaListener) activity;
        mTimerCallbacks = (TimerCallbacks) activity;
        mPageLoadCallback = (PageLoadCallback) activity;
        mFilterStartCallback = (FilterStartCallback) activity;
    }

    public void setOnDataChangedListener(DataChangedListener callback) {
        mDataChangedListener = callback;
    }

    public void setPermissionsCallback(PermissionsNeededCallback callback) {
        mCallback = callback;
    }

    public void setSelectedLocation(ZCLocation location) {
        mSelectedLocation = location;
    }

    public void setShouldDisableAllAudioElements(boolean shouldDisableAllAudioElements) {
        mShouldDisableAllAudioElements = shouldDisableAllAudioElements;
    }

    public void setShouldDownloadAttachment(boolean shouldDownloadAttachment) {
        mShouldDownloadAttachment = shouldDownloadAttachment;
    }

    /**
     * Long keys are saved directly without URL decoding, unlike in createView and updateView.
     * String keys are merged into one JSON object, and every type 44 element gets the same map
     * from it. The map, which is the caller's own instance, is then cleared. The elements must
     * already be loaded.
     */
    public void setURLValueMap(HashMap<Object, String> map) {
        URLValueMap = map;
        JsonObject json = new JsonObject();

        for (Map.Entry<Object, String> eachEntry : URLValueMap.entrySet()) {
            if (eachEntry.getKey() instanceof Long) {
                saveObject(eachEntry.getValue(), Long.valueOf(eachEntry.getKey().toString()));
            } else if (eachEntry.getKey() instanceof String) {
                switch ((String) eachEntry.getKey()) {
                    case "objectid":
                        json.addProperty("objectId", eachEntry.getValue());
                        break;
                    case "globalid":
                        json.addProperty("globalId", eachEntry.getValue());
                        break;
                    case "latitude":
                        json.addProperty("latitude", eachEntry.getValue());
                        break;
                    case "longitude":
                        json.addProperty("longitude", eachEntry.getValue());
                        break;
                }
            }
        }


        if (json.entrySet().size() > 0) {
            for (ZCElement element : mElementDictionary.values()) {
                if (element.getDataType() == 44) {
                    saveObject(new ZCMap(json.toString()), element.getPrimaryKey());
                }
            }
        }

        URLValueMap.clear();
    }

    public boolean shouldDisableAllAudioElements() {
        return mShouldDisableAllAudioElements;
    }

    public boolean shouldDownloadAttachment() {
        return mShouldDownloadAttachment;
    }

    /**
     * The position passed in already excludes the header row. After the delete, the inline list is
     * reloaded; the listener's record type and id arguments are not used.
     */
    public void showDeleteRecordDialog(View view, ZCElement element, final PagesController tempController, int position) {
        DeleteRecordsDialogFragment dialogFragment = new DeleteRecordsDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("extra_page_id", tempController.getPage().getPrimaryKey());
        bundle.putBoolean("extra_deleting_single", true);
        dialogFragment.setArguments(bundle);
        dialogFragment.setOnDeleteRecordClickListener((recordType, recordId) -> {
            tempController.deleteRecord(mActivity, position);
            refreshInlineView(view, element, tempController);
        });
        dialogFragment.show(((PageEditActivity) mActivity).getSupportFragmentManager(), "delete_record_dialog_fragment");
    }

    /**
     * Does nothing until a listener is set.
     */
    public void updateAll() {
        if (mDataChangedListener != null)
            mDataChangedListener.onDataChanged();
    }

    /**
     * Rebinds a recycled row view to the element now at its position. Each URL value found here is
     * removed after use, so it is applied only once. The type 44 branch here does not check the
     * layout, unlike createView.
     */
    public void updateView(int position, View view, ViewGroup parent) {
        ZCElement element = getItem(position);
        int type = element.getDataType();
        Timber.i("updateView@" + position + "\telement : " + element.getName() + "\ttype: " + type);
        ZCListViewItem v = (ZCListViewItem) view;
        v.setController(this);
        v.setTag(element.getLabel());

        Object obj;
        if (URLValueMap != null && URLValueMap.size() > 0) {
            if (element.getDataType() == 44) {
                JSONObject jsonObject = new JSONObject();
                try {
                    if (URLValueMap.containsKey("objectid")) {
                        jsonObject.put("objectId", URLValueMap.get("objectid"));
                        URLValueMap.remove("objectid");
                    }
                    if (URLValueMap.containsKey("globalid")) {
                        jsonObject.put("globalId", URLValueMap.get("globalid"));
                        URLValueMap.remove("globalid");
                    }
                    if (URLValueMap.containsKey("latitude")) {
                        jsonObject.put("latitude", URLValueMap.get("latitude"));
                        URLValueMap.remove("latitude");
                    }
                    if (URLValueMap.containsKey("longitude")) {
                        jsonObject.put("longitude", URLValueMap.get("longitude"));
                        URLValueMap.remove("longitude");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Timber.d("map json data = " + jsonObject.toString());
                obj = new ZCMap(jsonObject.toString());
                saveObject(obj, element.getPrimaryKey());
            } else if (URLValueMap.containsKey(element.getPrimaryKey())) {
                obj = URLValueMap.get(element.getPrimaryKey());
                try {
                    obj = URLDecoder.decode(obj.toString(), "UTF-8");
                    saveObject(obj, element.getPrimaryKey());
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                URLValueMap.remove(element.getPrimaryKey());
            } else {
                obj = getDataValue(element.getPrimaryKey());
            }
        } else {
            obj = getDataValue(element.getPrimaryKey());
        }


        // Audio rows are disabled when the flag is set. Timer rows reuse their timer, and subform
        // rows are handled as in createView.
        if (view instanceof AudioListViewItem && mShouldDisableAllAudioElements) {
            ((AudioListViewItem) view).disable();
        } else if (view instanceof TimerListViewItem) {
            ZCTimer timer;
            if (mTimers.get(element.getPrimaryKey()) != null) {
                timer = mTimers.get(element.getPrimaryKey());
                timer.setListViewPosition(position);
            } else {
                timer = new ZCTimer(element.getPrimaryKey());
                timer.setListViewPosition(position);
                timer.setActive(false);
                timer.setStartTimerOnOpen(false);
            }
            obj = timer;
            mTimers.put(element.getPrimaryKey(), timer);
        } else if (view instanceof SubformListViewItem) {
            if (!element.isDividedSubFormView()) {
                ((SubformListViewItem) view).showPageItems(false);
                refreshSubformData(view, element);
            } else {
                ((SubformListViewItem) view).showPageItems(false);
            }
        }
        boolean setReadOnly = isReadOnly() || !isEditing() || element.getDataType() == 33;
        v.setReadOnly(setReadOnly);
        v.setElementAndDataObject(element, obj);

        mViewDictionary.put(position, view);
        Timber.d("updateView: position: " + position + " elementId: " + element.getPrimaryKey() + " dataObject: " + obj);
    }

    /**
     * These static accessors give code holding a controller, such as the inner task classes,
     * access to private state without widening the field visibility.
     */
    public static Activity getActivityOf(PageEditController pageEditController) {
        return pageEditController.mActivity;
    }

    public static AutoFilterViewModel getAutoFilterViewModelOf(PageEditController pageEditController) {
        return pageEditController.mAutoFilterViewModel;
    }

    public static LookupHelper getLookupHelperOf(PageEditController pageEditController) {
        return pageEditController.mLookupHelper;
    }

    public static ZCPage getPageOf(PageEditController pageEditController) {
        return pageEditController.mPage;
    }

    public static long getPageIdOf(PageEditController pageEditController) {
        return pageEditController.mPageId;
    }

    public static EditingInfo getEditingInfo() {
        return sEditingInfo;
    }

    public static PageEditController.PageLoadCallback getPageLoadCallbackOf(PageEditController pageEditController) {
        return pageEditController.mPageLoadCallback;
    }

    public static long getRecordIdOf(PageEditController pageEditController) {
        return pageEditController.mRecordId;
    }

    public static UIHelper getUiHelperOf(PageEditController pageEditController) {
        return pageEditController.uiHelper;
    }

    public static void setPageLoadedOf(PageEditController pageEditController, Boolean isPageLoaded) {
        pageEditController.isPageLoaded = isPageLoaded;
    }

    public static void setPageDirtyOf(PageEditController pageEditController, boolean pageDirty) {
        pageEditController.mPageDirty = pageDirty;
    }

    public static void setPagesControllerOf(PageEditController pageEditController, PagesController subFormPagesController) {
        pageEditController.pagesController = subFormPagesController;
    }

    public static void setSubFormRecordPositionOf(PageEditController pageEditController, int position) {
        pageEditController.subFormRecordPosition = position;
    }

    public static void setUiHelperOf(PageEditController pageEditController, UIHelper uiHelper) {
        pageEditController.uiHelper = uiHelper;
    }

    public static List createAdapterDataOf(PageEditController pageEditController, PagesController pagesController) {
        return pageEditController.createAdapterData(pagesController);
    }

    public static void refreshInlineViewOf(PageEditController pageEditController, View view, ZCElement element, PagesController tempController) {
        pageEditController.refreshInlineView(view, element, tempController);
    }

    /**
     * Shows a loading dialog, saves the page as a draft in the background, then starts the editor
     * with request code 2. Type 50 starts LookupEditor without extras. Type 18 passes the same
     * extras as getItemEditIntent, reading the record id after the save so a new record's id is
     * used.
     */
    public class SavePageForOtherTasks extends AsyncTask<Void, Void, Void> {
        private final ZCElement item;
        private final int elementType;

        public SavePageForOtherTasks(ZCElement item, int elementType) {
            this.item = item;
            this.elementType = elementType;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if (uiHelper == null)
                uiHelper = new UIHelper(mActivity);
            uiHelper.showLoadingDialog(mActivity.getString(R.string.save_record));
        }

        @Override
        public Void doInBackground(Void... params) {
            savePageData(true);
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            uiHelper.dismissLoadingDialog();
            Intent intent = null;
            switch (elementType) {
                case 50:
                    intent = new Intent(mActivity, LookupEditor.class);
                    mActivity.startActivityForResult(intent, 2);
                    break;
                case 18:
                    intent = new Intent(mActivity, PagesActivity.class);
                    intent.putExtra("PageId", (long) item.getDataSize());
                    intent.putExtra("ParentPageId", getPageId());
                    intent.putExtra("ParentRecordId", getRecordId());
                    intent.putExtra("ParentElementId", item.getPrimaryKey());
                    intent.putExtra("IsEditor", true);
                    intent.putExtra("ParentNamePath", (getParentNamePath() == null ? mPage.getName() : getParentNamePath()) + "." + item.getName());
                    char subFormType = item.getWidgetType().length() == 0 ? ' ' : item.getWidgetType().charAt(0);
                    intent.putExtra("IsSubFormMany", subFormType == 'M');
                    intent.putExtra("IsDividedSubFormView", item.isDividedSubFormView);
                    boolean isBatchMode = false;
                    switch (subFormType) {
                        case 'M':
                            if (item.getReferenceId1() != null && item.getReferenceId1().contains("SUBFORM_BATCH_MODE")) {
                                isBatchMode = true;
                            }
                            break;
                    }
                    intent.putExtra("IsBatchMode", isBatchMode);
                    intent.putExtra("isSubform", true);
                    mActivity.startActivityForResult(intent, 2);
                    break;
            }
        }
    }

    /**
     * Runs loadPageData off the UI thread. The result is handled only if the activity is still
     * running, and the follow-up is posted to a Handler so it runs after the current message.
     */
    public class LoadPageDataTasks extends AsyncTask<Void, Void, List<ZCElement>> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public List<ZCElement> doInBackground(Void... voids) {
            return loadPageData();
        }

        @Override
        public void onPostExecute(List<ZCElement> list) {
            super.onPostExecute(list);
            if (mActivity != null && !mActivity.isFinishing()) {
                new Handler().post(() -> {
                    setPageDirtyOf(PageEditController.this,false);
                    setPageLoadedOf(PageEditController.this,true);
                    getPageLoadCallbackOf(PageEditController.this).setAdapter();
                    //check if we have autofilters
                    if(list != null && list.size() > 0) {
                        getAutoFilterViewModelOf(PageEditController.this).autoFilter(list, getLookupHelperOf(PageEditController.this), RepositoriesObject.INSTANCE);
                    } else {
                        getPageLoadCallbackOf(PageEditController.this).onPageLoadCompleted();
                    }
                    PageEditControllerIdlingResource.decrease();
                });
            }
        }
    }

    /**
     * Snapshot of the most recent editor launch: the controller, the element's value at launch
     * time, and the element.
     */
    public static class EditingInfo {
        public PageEditController controller;
        public Object dataObject;
        public ZCElement element;
    }

    public interface FilterStartCallback {
        void onFilterStart();
    }

    /**
     * setAdapter is called once the page data is loaded. onPageLoadCompleted is called here only
     * when there are no auto-select lookups to filter.
     */
    public interface PageLoadCallback {
        void setAdapter();
        void onPageLoadCompleted();
    }

    public boolean isPageDirty() {
        return mPageDirty;
    }

    public ArrayList<Integer> getAudioElementPositions() {
        return mAudioElementPositions;
    }

    /**
     * Counts only displayed elements, since hidden ones are not in mDisplayIndexArray.
     */
    public int getCount() {
        return mDisplayIndexArray.size();
    }

    public ZCDataRecord getDataRecord() {
        return mDataRecord;
    }

    public Object getDataValue(long elementId) {
        return mDataValueDictionary.get(elementId);
    }

    public ZCElement getItem(int position) {
        return mElementDictionary.get(mDisplayIndexArray.get(position));
    }

    public long getItemId(int position) {
        return mElementDictionary.get(mDisplayIndexArray.get(position)).getPrimaryKey();
    }

    public View getItemView(int index) {
        return mViewDictionary.get(index);
    }

    public ZCPage getPage() {
        return mPage;
    }

    public long getPageId() {
        return mPageId;
    }

    public String getParentNamePath() {
        return mParentNamePath;
    }

    /**
     * Returns -1 when the element is not displayed.
     */
    public int getPosition(long elemId) {
        return mDisplayIndexArray.indexOf(elemId);
    }

    public long getRecordId() {
        return mRecordId;
    }

    /**
     * Position of the last type 41 view built by createView.
     */
    public int getTempPosition() {
        return btConnectionElementPosition;
    }

    private int btConnectionElementPosition;

    public Boolean getTempProbeStatus() {
        return tempProbeStatus;
    }

    public TimerCallbacks getTimerCallbacks() {
        return mTimerCallbacks;
    }

    public HashMap<Long, ZCTimer> getTimers() {
        return mTimers;
    }

    /**
     * Returns a new list, so callers can iterate it while timers are added to or removed from the
     * map.
     */
    public List<ZCTimer> getTimersList() {
        return new ArrayList<>(mTimers.values());
    }

    public HashMap<Integer, View> getViewDictionary() {
        return mViewDictionary;
    }

    /**
     * Pairs with getItemViewType, which folds every type of 1000 or more into 1 so the types stay
     * below this count.
     */
    public int getViewTypeCount() {
        return 1000;
    }

    public boolean isDynamicLocation() {
        return mIsDynamicLocation;
    }

    /**
     * Upload statuses 100, 200 and 1 make the record read-only.
     */
    public boolean isReadOnly() {
        return mDataRecord.getUploadStatus() == 100 || mDataRecord.getUploadStatus() == 200 || mDataRecord.getUploadStatus() == 1;
    }

    public boolean isSavedAsDraft() {
        return mSavedAsDraft;
    }

    public boolean isTrackSequence() {
        return mTrackSequence;
    }

    private Long btConnectionElementId;

    /**
     * Saves to the type 41 element recorded in createView. Before such a row exists, the id is
     * null and the reading is dropped.
     */
    public void saveTempData(Object obj) {
        if (btConnectionElementId != null)
            saveObject(obj, btConnectionElementId);
    }
}
