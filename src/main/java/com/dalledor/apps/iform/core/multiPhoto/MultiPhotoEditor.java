/*
 * Editor screen that lets one form element hold several photos, taken with an in-app camera
 * activity or picked from the system gallery, shown in a grid with captions and a count against a
 * limit. onLayoutInflated reads the limit and which sources are disabled, copies any existing list
 * from _dataObject and wires the buttons. The camera and gallery paths each pass a permission
 * check through EasyPermissions, start an activity, and hand its result from onActivityResult to a
 * background task. Those tasks turn each path or Uri into a file, add it to photoList on the UI
 * thread, and end by refreshing the grid and counter. photoList is the state shared by the
 * adapter, the counter and the limit checks, and saveToDataObject copies it back into _dataObject.
 */
package com.dalledor.apps.iform.core.multiPhoto;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.preference.PreferenceManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dalledor.apps.iform.core.EMApplication;
import com.dalledor.apps.iform.core.R;
import com.dalledor.apps.iform.core.activities.editors.EditorBase;
import com.dalledor.apps.iform.core.data.ZCBitmap;
import com.dalledor.apps.iform.core.data.ZCCompanyInfo;
import com.dalledor.apps.iform.core.data.ZCServerConfig;
import com.dalledor.apps.iform.core.dialogFragments.ImageChooserDialogFragment;
import com.dalledor.apps.iform.core.multiPhoto.common.AsyncTaskExecutor;
import com.dalledor.apps.iform.core.multiPhoto.common.FileSystem;
import com.dalledor.apps.iform.core.util.UIHelper;
import com.dalledor.apps.iform.core.util.Util;
import com.evnevia.iform.apps.commonresources.CommonUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.apache.commons.io.IOUtils;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

import timber.log.Timber;

@SuppressLint({"WrongThread", "UseCompatLoadingForDrawables"})
public class MultiPhotoEditor extends EditorBase implements ImageChooserDialogFragment.ImageChoiceHandler, EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks {
    public final static String TAG = MultiPhotoEditor.class.getSimpleName();
    // Result code set in onSaveClick only when at least one photo is in the list.
    public static final int MULTI_PHOTO_EDITOR_RESULT_CODE = 285;
    // Request code for MediaCaptionActivity, matched in onActivityResult to write the returned
    // caption onto the photo at the returned position.
    public static final int EDIT_CAPTION = 200;
    protected Handler _handler;

    // Stays 0 unless the server config or the element's dynamic attribute sets it, and with 0
    // checkLimitExceed is false for an empty list, so both sources only show the limit toast.
    private int MAX_IMG_ALLOW = 0;
    // Working copy edited by this screen; the adapter, the counter and both background tasks all
    // read this same list object.
    private ArrayList<ZCBitmap> photoList = new ArrayList<>();
    private UIHelper uiHelper;
    private MultiPhotoAdapter mAdapter;
    private TextView imageCount;
    private GridView gridView;

    @Override
    public int getLayoutResourceId() {
        return R.layout.editor_multiphoto_grid;
    }

    @SuppressLint("CutPasteId")
    @Override
    public void onLayoutInflated(ViewStub vs, View view) {
        _handler = new Handler();
        uiHelper = new UIHelper(this);

        imageCount = findViewById(R.id.text_img_count);
        gridView = findViewById(R.id.gridview);
        LinearLayout bottomBar = findViewById(R.id.bottomBar);
        int toolBarColor = ZCCompanyInfo.getSharedCompanyInfo().getBaseColorInt();
        Drawable d = bottomBar.getBackground();
        DrawableCompat.setTint(d, toolBarColor);

        initGridColumns();

        // The element's own attribute is read after the server value, so when both are set the
        // element's limit wins, for example server 10 and attribute 3 gives 3.
        String multiPhotoLimit = ZCServerConfig.getValueByName("MULTIPHOTOLIMIT");
        if (multiPhotoLimit != null && multiPhotoLimit.length() > 0)
            MAX_IMG_ALLOW = Integer.parseInt(multiPhotoLimit);

        if (_element.getDynamicAttributesMap().containsKey("multi_photo_element_limit")) {
            String dynamicAttr = _element.getDynamicAttributesMap().get("multi_photo_element_limit");
            Timber.e("dynamicAttr: " + dynamicAttr);
            if (dynamicAttr != null && dynamicAttr.length() > 0) {
                MAX_IMG_ALLOW = Integer.parseInt(dynamicAttr);
                Timber.e("MULTIPHOTOLIMIT: " + MAX_IMG_ALLOW);
            }
        }
        String refId1 = _element.getReferenceId1();
        Timber.e("refId1: " + refId1);

        // refId1 can disable only one source, as it is compared to two distinct values; the
        // dynamic attributes below can only switch a source off, never back on.
        boolean isCameraDisabled = false;
        boolean isGalleryDisabled = false;
        if (refId1 != null && refId1.length() > 0) {
            isCameraDisabled = "CAMERA_DISABLED".equals(refId1);
            isGalleryDisabled = "PHOTO_LIBRARY_DISABLED".equals(refId1);
        }
        if (_element.getDynamicAttributesMap().containsKey("disable_camera")) {
            if (Objects.equals(_element.getDynamicAttributesMap().get("disable_camera"), "true"))
                isCameraDisabled = true;
        }
        if (_element.getDynamicAttributesMap().containsKey("disable_photo_library")) {
            if (Objects.equals(_element.getDynamicAttributesMap().get("disable_photo_library"), "true"))
                isGalleryDisabled = true;
        }

        ImageView btnCamera = findViewById(R.id.btn_camera);
        btnCamera.setVisibility(isCameraDisabled ? View.INVISIBLE : View.VISIBLE);
        ImageView btnGallery = findViewById(R.id.btn_gallery);
        btnGallery.setVisibility(isGalleryDisabled ? View.INVISIBLE : View.VISIBLE);

        Timber.e("_dataObject: " + (_dataObject != null ? _dataObject.getClass().getName() : "null"));
        // An existing list is cloned so edits stay local until saveToDataObject; ArrayList.clone
        // is shallow, so the ZCBitmap objects themselves are the same instances.
        if (_dataObject instanceof ArrayList) {
            photoList = (ArrayList<ZCBitmap>) ((ArrayList) _dataObject).clone();
        } else {
            // With only one source enabled, open it right away
            if (!isCameraDisabled || !isGalleryDisabled) {
                // Traced cases: camera disabled only opens the gallery, gallery disabled only
                // opens the camera, both disabled fails the outer test, and neither disabled
                // matches no inner branch, so nothing opens.
                if (isCameraDisabled) {
                    onSelectGallery();
                } else if (isGalleryDisabled) {
                    onSelectCamera();
                }
            }
        }

        initAdapter();
        updateImageCounter();

        // The dialog is only offered when the adapter holds at least one path marked for deletion.
        findViewById(R.id.btn_delete_images).setOnClickListener(v -> {
            if (mAdapter != null && mAdapter.pathToDel != null && mAdapter.pathToDel.size() > 0)
                createDeleteRecordDialog();
        });
        //btn camera <action>
        ImageView cameraBtn = (ImageView) findViewById(R.id.btn_camera);
        cameraBtn.setOnClickListener(v -> {
            onSelectCamera();
        });

        //btn gallery <action>
        ImageView galleryBtn = (ImageView) findViewById(R.id.btn_gallery);
        galleryBtn.setOnClickListener(v -> {
            onSelectGallery();
        });

    }

    // Copies a processed image into the public Pictures album so it also appears in the device
    // gallery. From Android Q a MediaStore row is inserted under Pictures with a JPEG MIME type
    // and the bytes are written through its Uri; earlier versions write a file of the same name
    // straight into the public Pictures directory, creating it first. Both streams are closed by
    // the try-with-resources block, and I/O failures are only logged.
    private void copyImageFile(String sourcePath) {
        try {
            File input = new File(sourcePath);
            OutputStream outputStream;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues values = new ContentValues(4);

                values.put(MediaStore.Images.Media.DISPLAY_NAME, input.getName());
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);

                Uri contentUri = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
                Uri uri = getContentResolver().insert(contentUri, values);

                outputStream = getContentResolver().openOutputStream(uri);
            } else {
                File albumDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                if (!albumDir.exists()) {
                    albumDir.mkdir();
                }
                File alFile = new File(albumDir, input.getName());
                outputStream = new FileOutputStream(alFile);
            }
            try (InputStream inputStream = new FileInputStream(input); OutputStream out = outputStream) {
                IOUtils.copy(inputStream, out);
            }
        } catch (FileNotFoundException fnfe) {
            Timber.e(fnfe.getMessage());
            fnfe.printStackTrace();
        } catch (IOException e) {
            Timber.e(e.getMessage());
            e.printStackTrace();
        }
    }

    // Confirms, then removes every photo whose path, or URL when it has no path, matches a marked
    // entry, and clears the marks through resetDel before updating the counter.
    private void createDeleteRecordDialog() {
        try {
            AlertDialog dlg = new AlertDialog.Builder(this)
                    .setTitle(R.string.warning)
                    .setMessage(R.string.deleting_selected_images)
                    .setIcon(R.drawable.ic_dialog_warning)
                    .setPositiveButton(R.string.yes, (dialog, which) -> {
                                Timber.e("pathToDel: " + mAdapter.pathToDel.size() + "\tzbml: " + photoList.size());

                                for (String pathToDel : mAdapter.pathToDel) {
                                    for (ZCBitmap photo : photoList) {
                                        String key = photo.getPhotoPath() != null ? photo.getPhotoPath() : photo.getPhotoURL();
                                        if (pathToDel.equals(key)) {
                                            Timber.e("Found @" + pathToDel);
                                            // The break right after remove ends the inner for-each
                                            // before its iterator advances, which is what keeps
                                            // ArrayList from throwing
                                            // ConcurrentModificationException; each marked path
                                            // therefore removes at most the first matching photo.
                                            photoList.remove(photo);
                                            break;
                                        }
                                    }
                                }
                                mAdapter.resetDel();
                                updateImageCounter();
                            }
                    )
                    .setNegativeButton(R.string.no, null)
                    .show();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    // Shown from the home button only when photos are present, so leaving with an empty list needs
    // no confirmation.
    private void createExitDialog() {
        try {
            AlertDialog dlg = new AlertDialog.Builder(this)
                    .setTitle(R.string.dialog_leave_drawing_title)
                    .setMessage(R.string.dialog_leave_img_msg)
                    .setPositiveButton(R.string.yes, (dialog, which) -> onBackPressed()
                    )
                    .setNegativeButton(R.string.no, null)
                    .show();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private void initAdapter() {
        mAdapter = new MultiPhotoAdapter(this, photoList);
        // A caption tap opens MediaCaptionActivity with the item's position, path and caption; the
        // position comes back in the result and is used as an index into photoList.
        mAdapter.setOnItemChildClickListener((position, path, caption) -> {
            Intent intent = new Intent(this, MediaCaptionActivity.class);
            intent.putExtra("position", position);
            intent.putExtra("imgPath", path);
            intent.putExtra("caption", caption);
            startActivityForResult(intent, EDIT_CAPTION);
        });
        gridView.setAdapter(mAdapter);
    }

    private void updateImageCounter() {
        try {
            int curCount = photoList.size();
            // Shows current over maximum, for example 2 photos with a limit of 5 gives 2/5.
            imageCount.setText(curCount + "/" + MAX_IMG_ALLOW);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Timber.d("ImageEditor::onActivityResult -> " + requestCode + "\tresultCode: " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 comes from openCamera, 100 from launchGallery and EDIT_CAPTION from the
        // adapter's caption click.
        switch (requestCode) {
            case 1:
                switch (resultCode) {
                    case RESULT_OK:
                        // The camera activity returns its files as a string list extra under
                        // "list"; an empty list starts no task.
                        if (data.hasExtra("list") && data.getStringArrayListExtra("list").size() > 0) {
                            new ProcessCapturedImgTask().executeAsync(data.getStringArrayListExtra("list"));
                        }
                        break;
                }
                break;
            case 100:
                switch (resultCode) {
                    case RESULT_OK:
                        ClipData clipData = null;
                        // A single pick arrives in getData alone and is wrapped in a one-item
                        // ClipData. A multiple pick arrives in getClipData, which some pickers
                        // fill beside getData. Either way one task handles both.
                        if (data.getData() != null && data.getClipData() == null) {
                            clipData = new ClipData(new ClipDescription("*/*", new String[]{"*/*"}),
                                    new ClipData.Item(data.getData()));
                        } else if (data.getClipData() != null && data.getClipData().getItemCount() > 0) {
                            clipData = data.getClipData();
                        }

                        if (clipData != null) {
                            new ProcessGalleryImgTask().executeAsync(clipData);
                        }
                        break;
                    case RESULT_CANCELED:
                        Util.displayToast(this, getString(R.string.no_img_picked));
                        break;
                }
                break;
            case EDIT_CAPTION:
                switch (resultCode) {
                    case RESULT_OK:
                        if (data.hasExtra("caption") && data.hasExtra("position")) {
                            int pos = data.getIntExtra("position", -1);
                            Timber.e("Caption changed@" + pos + "= " + data.getStringExtra("caption"));
                            // getIntExtra falls back to -1 when no position was sent, and this
                            // test skips that case.
                            if (pos > -1) {
                                photoList.get(pos).setPhotoCaption(data.getStringExtra("caption"));
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                        break;
                    case RESULT_CANCELED:
                        Timber.e("Caption not changed!!");
                        break;
                }
                break;
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Returns true for every item, so the menu event never passes on as unhandled.
        if (id == android.R.id.home) {
            if (photoList != null && photoList.size() > 0) {
                createExitDialog();
            } else {
                onBackPressed();
            }
            return true;
        }
        super.onOptionsItemSelected(item);
        return true;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        initGridColumns();
    }

    // Column count is the display width divided by the larger of two dimension values, for example
    // 1080 px over 300 px gives 3 columns with the remainder unused; onConfigurationChanged calls
    // this again so rotation recomputes it.
    private void initGridColumns() {
        try {
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int deviceWidth = size.x;
            int widthPerItem = Math.max((int) getResources().getDimension(R.dimen.multi_grid_view_item_minimum_width),
                    (int) getResources().getDimension(R.dimen.multi_grid_view_item_maximum_height));
            int numOfColumns = deviceWidth / widthPerItem;
            Timber.e("numOfColumns: " + numOfColumns);
            gridView.setNumColumns(numOfColumns);
            gridView.invalidateViews();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    // EasyPermissions calls this method again once request code 4 is granted, the same code
    // onSelectCamera passes when asking for CAMERA.
    @AfterPermissionGranted(4)
    private void openCamera() {
        try {
            Intent intent = new Intent(this, MultiPhotoCameraActivityNew.class);
            // The current count and the limit are passed so the camera activity knows how many
            // more photos fit.
            intent.putExtra("count", photoList.size());
            intent.putExtra("MAX_IMG_ALLOW", MAX_IMG_ALLOW);
            startActivityForResult(intent, 1);
            // Set only after the start succeeded, so onResume can tell that the return comes from
            // this activity.
            mIsTakingOrSelectingPicture = true;
        } catch (ActivityNotFoundException e) {
            Timber.e(e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    // EasyPermissions re-runs this after request code 5, used by onSelectGallery, is granted.
    @AfterPermissionGranted(5)
    private void launchGallery() {
        try {
            // EXTRA_ALLOW_MULTIPLE lets the picker return several images in ClipData, which
            // onActivityResult handles under code 100.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), 100);
            mIsTakingOrSelectingPicture = true;
        } catch (ActivityNotFoundException e) {
            Timber.e(e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onSelectGallery() {
        // checkLimitExceed is true while there is still room, so a picker opens only below the
        // limit, otherwise the toast shows the limit value.
        if (checkLimitExceed()) {
            String[] perms = {CommonUtil.Companion.getReadMediaPermission()};
            if (EasyPermissions.hasPermissions(this, perms)) {
                launchGallery();
            } else {
                EasyPermissions.requestPermissions(this, getString(R.string.image_rationale), 5, perms);
            }
        } else {
            Util.displayToast(this, String.format(getString(R.string.img_limit_exceed), MAX_IMG_ALLOW));
        }
    }

    @Override
    public void onSelectCamera() {
        if (checkLimitExceed()) {
            String[] perms = {Manifest.permission.CAMERA};
            if (EasyPermissions.hasPermissions(this, perms)) {
                openCamera();
            } else {
                EasyPermissions.requestPermissions(this, getString(R.string.camera_rationale), 4, perms);
            }
        } else {
            Util.displayToast(this, String.format(getString(R.string.img_limit_exceed), MAX_IMG_ALLOW));
        }
    }

    @Override
    public void onRationaleAccepted(int requestCode) {
        Timber.d("onRationaleAccepted() " + requestCode);
    }

    @Override
    public void onRationaleDenied(int requestCode) {
        Timber.d("onRationaleDenied() " + requestCode);
    }

    /**
     * Methods for checking permissions
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forwarding to EasyPermissions is what dispatches to the granted and denied callbacks and
        // to the @AfterPermissionGranted methods.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        Timber.d("onPermissionsGranted() " + perms);
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        Timber.d("onPermissionsDenied() %s", perms.toString());
        // Handle negative results of permission requests
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    /**
     * Set while the camera or the gallery is open, so that coming back
     * in onResume is not treated as returning from background.
     */
    private boolean mIsTakingOrSelectingPicture;

    @Override
    public void onResume() {
        Timber.e("mIsTakingOrSelectingPicture: " + mIsTakingOrSelectingPicture);
        // The background flag is cleared before super.onResume runs, and the picture flag is reset
        // afterwards, so only the first resume after the camera or gallery returns gets this
        // treatment.
        if (mIsTakingOrSelectingPicture)
            EMApplication.getInstance().mWasInBackground = false;
        super.onResume();
        mIsTakingOrSelectingPicture = false;
    }

    @Override
    public void onSaveClick(View view) {
        // The result code is set before super.onSaveClick so it is already in place when the base
        // class saves.
        if (photoList != null && photoList.size() > 0)
            setResult(MULTI_PHOTO_EDITOR_RESULT_CODE, new Intent());
        super.onSaveClick(view);
    }

    @Override
    public void saveToDataObject() {
        try {
            if (_dataObject == null) {
                _dataObject = new ArrayList<ZCBitmap>();
            }
            // The list is always replaced by a fresh shallow clone of photoList, so the new
            // ArrayList created above is discarded.
            _dataObject = (ArrayList) photoList.clone();
        } catch (Throwable tr) {
            tr.printStackTrace();
        }
    }

    /**
     * Checks the available img limit. Criteria for img limit :
     * 1. Size of img list should be < MAX_IMG_ALLOW
     *
     * @return boolean
     * - returns true if current img list size is < MAX_IMG_ALLOW
     * - returns false otherwise
     */
    private boolean checkLimitExceed() {
        // True means there is still room, for example 3 photos with a limit of 5 gives true and 5
        // of 5 gives false.
        return photoList.size() < MAX_IMG_ALLOW;
    }

    // Processes the camera paths one by one, showing a count in the loading dialog, optionally
    // copying each file to the album, and adding it to photoList.
    public class ProcessCapturedImgTask extends AsyncTaskExecutor<ArrayList<String>> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            uiHelper.showLoadingDialog(getString(R.string.loading));
        }

        @SafeVarargs
        @Override
        public final Void doInBackground(ArrayList<String>... params) {
            int count = 1, total = params[0].size();
            for (String pathToImgFile : params[0]) {
                try {
                    uiHelper.showLoadingDialog(getString(R.string.loading) + " " + count + "/" + total);
                    count += 1;

                    File oldImageFile = FileSystem.processCapturedImg(MultiPhotoEditor.this, pathToImgFile);
                    // A missing processed file returns at once, so the paths after it in the list
                    // are not processed; onPostExecute still refreshes the UI.
                    if (oldImageFile == null || !oldImageFile.exists()) {
                        return null;
                    }

                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MultiPhotoEditor.this);

                    // The "saveImageCopy" preference decides the album copy, with the resource
                    // boolean as its default when the user never set it.
                    if (prefs.getBoolean("saveImageCopy", getResources().getBoolean(R.bool.prefs_default_save_drawing_copy_in_album)))
                        copyImageToAlbum(MultiPhotoEditor.this, oldImageFile.getAbsolutePath());
                    //Add the img to the img list
                    addPhotoOnUiThread(oldImageFile.getAbsolutePath());

                } catch (OutOfMemoryError e) {
                    // Out of memory shows a toast and asks the task to cancel through
                    // cancel(true).
                    Util.displayToast(MultiPhotoEditor.this, getResources().getString(R.string.msg_camera_insufficient_memory));
                    cancel(true);
                }
            }
            return null;
        }

        /**
         * Each end state of the task, success, cancel or error, goes through requestRefresh so the
         * loading dialog is always dismissed.
         */
        @Override
        public void onPostExecute() {
            requestRefresh(MultiPhotoEditor.this);
        }

        @Override
        public void onCancelled() {
            requestRefresh(MultiPhotoEditor.this);
        }

        @Override
        public void onError(Exception ex) {
            Util.displayToast(MultiPhotoEditor.this, ex.getMessage());
            requestRefresh(MultiPhotoEditor.this);
        }
    }

    /**
     * Refreshes the UI after images were processed :
     * 1. Dismisses the loading dialog and refreshes the img grid
     * 2. Image Counter - x(current)/MAX(Max img allowed)
     */
    private void refreshUI() {
        uiHelper.dismissLoadingDialog();
        mAdapter.notifyDataSetChanged();
        updateImageCounter();
    }

    // Processes the picked Uris one by one and stops when the list reaches the limit.
    public class ProcessGalleryImgTask extends AsyncTaskExecutor<ClipData> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            uiHelper.showLoadingDialog(getString(R.string.loading));
        }

        @Override
        public final Void doInBackground(ClipData... params) {
            Uri selectedImage;
            int count = 1;
            // The label total is capped at the limit, for example 5 picks with a limit of 3 and an
            // empty list show 1/3 to 3/3, then the fourth pick meets the size check and throws.
            int total = Math.min(params[0].getItemCount(), MAX_IMG_ALLOW);
            for (int i = 0; i < params[0].getItemCount(); i++) {
                try {
                    // The size is read on each pass because addPhotoOnUiThread has already
                    // finished adding the previous photo, and throwing ends the loop with the
                    // limit message.
                    if (getPhotoList().size() >= getMaxImgAllow()) {
                        throw new RuntimeException(String.format(getString(R.string.img_limit_exceed), getMaxImgAllow()));
                    }
                    uiHelper.showLoadingDialog(getString(R.string.loading) + " " + count + "/" + total);
                    count += 1;
                    selectedImage = params[0].getItemAt(i).getUri();
                    Timber.e("getClipData() uri: " + selectedImage + "\t(path) size: " + getPhotoList().size());

                    addSelectedImage(MultiPhotoEditor.this, selectedImage);
                } catch (OutOfMemoryError oome) {
                    // The error is rethrown with the localized low-memory message in place of the
                    // original one.
                    throw new OutOfMemoryError(getResources().getString(R.string.msg_camera_insufficient_memory));
                }
            }
            return null;
        }

        @Override
        public void onPostExecute() {
            requestRefresh(MultiPhotoEditor.this);
        }

        @Override
        public void onCancelled() {
            requestRefresh(MultiPhotoEditor.this);
        }

        @Override
        public void onError(Exception ex) {
            requestRefresh(MultiPhotoEditor.this);
            Util.displayToast(MultiPhotoEditor.this, ex.getMessage());
        }
    }

    private ArrayList getPhotoList() {
        return photoList;
    }

    // Static forwarder used from the inner task to call the instance copy method.
    private static void copyImageToAlbum(MultiPhotoEditor multiPhotoEditor, String oldImageFilePath) {
        multiPhotoEditor.copyImageFile(oldImageFilePath);
    }

    private int getMaxImgAllow() {
        return MAX_IMG_ALLOW;
    }

    /**
     * Copies the image selected from the gallery and adds it to the img list.
     *
     * @param selectedImage Uri of the selected image from gallery
     */
    private void parseImageUri(Uri selectedImage) {
        // Returns with the limit toast when the list is already above the limit; the gallery
        // task's own check stops at reaching it.
        if (photoList.size() > MAX_IMG_ALLOW) {
            Util.displayToast(this, String.format(getString(R.string.img_limit_exceed), MAX_IMG_ALLOW));
            return;
        }
        Timber.d("MultiPhotoEditor::selectedImage uri - " + selectedImage.toString());

        // Only a processed file that exists is added; when processing returns null or no file, the
        // Uri is skipped without a message.
        File inputFile = FileSystem.processGalleryImg(MultiPhotoEditor.this, selectedImage);
        if (inputFile != null && inputFile.exists()) {
            addPhotoOnUiThread(inputFile.getAbsolutePath());
        }
    }

    /**
     * Adds a processed file to the list on the UI thread, where the grid reads it, and waits for
     * it, so the background tasks see the list's new size.
     */
    private void addPhotoOnUiThread(String path) {
        // The FutureTask carries the add and the grid notify to the UI thread, and get blocks the
        // calling task until they have run, so the next size check in the loop sees the new photo.
        FutureTask<Void> add = new FutureTask<>(() -> {
            photoList.add(new ZCBitmap(path));
            mAdapter.notifyDataSetChanged();
        }, null);
        runOnUiThread(add);
        try {
            // An interrupt or a failure of the add is rethrown unchecked, ending the calling
            // background task.
            add.get();
        } catch (InterruptedException | ExecutionException e) {
            throw new RuntimeException(e);
        }
    }

    // Static forwarder used by ProcessGalleryImgTask to handle each Uri.
    private static void addSelectedImage(MultiPhotoEditor multiPhotoEditor, Uri selectedImage) {
        multiPhotoEditor.parseImageUri(selectedImage);
    }

    // Static forwarder used by both tasks' end callbacks to dismiss the dialog and refresh the
    // grid and counter.
    private static void requestRefresh(MultiPhotoEditor multiPhotoEditor) {
        multiPhotoEditor.refreshUI();
    }

}
