/*
 * An editor screen that shows one image and lets the user replace it with a camera capture or a
 * gallery pick. When the layout is inflated, it shows the current data object. That is either a
 * ZCBitmap file path loaded through Glide or a plain Bitmap; with neither, the chooser opens at
 * once. Picking camera or gallery first checks the runtime permission through EasyPermissions and
 * then starts an external activity. onActivityResult passes the result to one of two background
 * tasks, whose onPostExecute calls setImage to show the file and store it as a ZCBitmap. A flag
 * set at launch lets onResume treat the return from that activity as in-app navigation.
 */
package com.dalledor.apps.iform.core.activities.editors;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dalledor.apps.iform.core.Constants;
import com.dalledor.apps.iform.core.EMApplication;
import com.dalledor.apps.iform.core.R;
import com.dalledor.apps.iform.core.data.ZCBitmap;
import com.dalledor.apps.iform.core.dialogFragments.ImageChooserDialogFragment;
import com.dalledor.apps.iform.core.multiPhoto.common.AsyncTaskExecutor;
import com.dalledor.apps.iform.core.multiPhoto.common.FileSystem;
import com.dalledor.apps.iform.core.util.UIHelper;
import com.dalledor.apps.iform.core.util.Util;
import com.evnevia.iform.apps.commonresources.CommonUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.IOUtils;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

import timber.log.Timber;

public class ImageEditor extends EditorBase implements ImageChooserDialogFragment.ImageChoiceHandler, EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks {
    public static final String TAG = ImageEditor.class.getSimpleName();
    /**
     * Result code set by onSaveClick, so the calling activity can recognise a save coming from
     * this editor.
     */
    public static final int IMAGE_EDITOR_RESULT_CODE = 0x11c;

    private ImageView _imageView;

    protected Handler _handler;

    private UIHelper uiHelper;

    /**
     * True from the moment a camera or gallery activity starts until the next onResume clears it;
     * it marks that resume as a return from that activity.
     */
    private boolean mIsTakingOrSelectingPicture;

    @Override
    public int getLayoutResourceId() {
        return R.layout.editor_image;
    }

    @Override
    public void saveToDataObject() {

    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onLayoutInflated(ViewStub stub, View inflated) {
        // Created here because they need the inflated activity; the background tasks reach
        // uiHelper through getUiHelper, so it must exist before any task runs.
        _handler = new Handler();
        uiHelper = new UIHelper(this);

        _imageView = findViewById(R.id.image);

        // Tapping the image reopens the chooser so the user can replace the current picture.
        _imageView.setOnClickListener((view) -> {
            showAlertDialog();
        });

        // A ZCBitmap with a path is loaded from disk with both Glide caches off, so a file
        // rewritten under the same path is never shown stale.
        if (_dataObject instanceof ZCBitmap && ((ZCBitmap) _dataObject).getPhotoPath() != null) {
            File file = new File(((ZCBitmap) _dataObject).getPhotoPath());
            Glide.with(this)
                    .load(file)
                    .fitCenter()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(_imageView);
        } else if(_dataObject instanceof Bitmap) {
            _imageView.setImageBitmap((Bitmap)_dataObject);
        } else {
            showAlertDialog();
        }
    }

    @Override
    public void onSaveClick(View view) {
        // The result is set before the base save runs, so it is already in place whatever the base
        // class does next.
        setResult(IMAGE_EDITOR_RESULT_CODE, new Intent());
        super.onSaveClick(view);
    }

    @Override
    public void onDestroy() {
        // uiHelper stays null if the layout was never inflated; otherwise any open loading dialog
        // is dismissed along with the activity.
        if (uiHelper != null) {
            uiHelper.dismissLoadingDialog();
        }

        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Coming back from the camera or gallery is not treated as returning from the background
        if (mIsTakingOrSelectingPicture) {
            // The flag is read before super.onResume and cleared after it, so the base resume
            // logic already sees the background marker reset.
            EMApplication.getInstance().mWasInBackground = false;
        }

        super.onResume();

        mIsTakingOrSelectingPicture = false;
    }

    /**
     * Runs on the main thread from a task's onPostExecute, since it touches the ImageView. The
     * data object becomes a ZCBitmap with the file's absolute path, which onLayoutInflated reloads
     * if the layout is inflated again.
     */
    private void setImage(File photoFile) {
        Glide.with(this)
                .load(photoFile)
                .fitCenter()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(_imageView);
        _dataObject = new ZCBitmap(photoFile.getAbsolutePath());
    }

    /**
     * <p>
     *     Copy an image file to local Pictures gallery
     * </p>
     *
     * @param pathToFile the path to image file
     */
    private void copyImageFile(String pathToFile) {
        try {
            File file = new File(pathToFile);
            OutputStream outputStream;

            // From Android 10 the copy is inserted through MediaStore into Pictures by relative
            // path; older versions write straight into the public Pictures directory, creating it
            // when absent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues values = new ContentValues(4);
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
                values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);

                Uri collection = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
                Uri fileUri = getContentResolver().insert(collection, values);
                outputStream = getContentResolver().openOutputStream(fileUri);
            } else {
                File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

                if (!pictures.exists()) {
                    pictures.mkdir();
                }

                outputStream = new FileOutputStream(new File(pictures, file.getName()));
            }

            // Try-with-resources closes both streams whichever branch opened the output. Any
            // exception is only logged, so a failed copy never stops the captured image from being
            // used.
            try (InputStream inputStream = new FileInputStream(file); OutputStream target = outputStream) {
                IOUtils.copy(inputStream, target);
            }
        } catch (Exception e) {
            Timber.e(e);
            e.printStackTrace();
        }
    }

    /**
     * Builds a cache-directory file named from the current time as yyyyMMdd_HHmmss, so two
     * captures in the same second share a name. It records the path in the inherited
     * _currentPhotoPath for onActivityResult and returns a FileProvider content Uri that the
     * camera app can write to.
     */
    private Uri createImageFileUri() throws IllegalArgumentException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        String imageFileName = "PNG_" + timeStamp + "_" + ".jpg";
        File image = new File(getCacheDir(), imageFileName);

        _currentPhotoPath = image.getAbsolutePath();

        return FileProvider.getUriForFile(this, Constants.PROVIDER_AUTHORITY, image);
    }

    /**
     * EasyPermissions calls this again when request 4, the camera request from onSelectCamera, is
     * granted.
     */
    @AfterPermissionGranted(4)
    private void takePicture() {
        Uri imgUri = null;

        try {
            imgUri = createImageFileUri();

            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // With EXTRA_OUTPUT the camera writes the image into the Uri's file rather than into
            // the result intent, which is why case 1 below reads _currentPhotoPath instead of the
            // returned data.
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);

            startActivityForResult(takePictureIntent, 1);

            // Set only after the launch succeeds, so a missing camera app leaves onResume's
            // background handling unchanged.
            mIsTakingOrSelectingPicture = true;
        } catch (ActivityNotFoundException anfe) {
            Timber.e(anfe);
            FirebaseCrashlytics.getInstance().recordException(anfe);
        }
    }

    /**
     * EasyPermissions calls this again when request 5, the read-media request from
     * onSelectGallery, is granted.
     */
    @AfterPermissionGranted(5)
    private void launchGallery() {
        try {
            Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
            photoPickerIntent.setType("image/*");

            startActivityForResult(photoPickerIntent, 0);

            mIsTakingOrSelectingPicture = true;
        }  catch (ActivityNotFoundException anfe) {
            Timber.e(anfe);
            FirebaseCrashlytics.getInstance().recordException(anfe);
        }
    }

    /**
     * <p>
     *     Show the image chooser dialog
     * </p>
     *
     * Whether to show the camera, gallery, or both is determined by the elements's referenceId1 string value
     *
     *
     */
    private void showAlertDialog() {
        // Only these two exact values change behaviour, and each skips the dialog by going
        // straight to the other source; null or any other value shows the full chooser.
        String cameraStatus = _element.getReferenceId1();

        boolean cameraDisabled = "CAMERA_DISABLED".equals(cameraStatus);

        boolean photoLibraryDisabled = "PHOTO_LIBRARY_DISABLED".equals(cameraStatus);

        if (cameraDisabled) {
            onSelectGallery();
        } else if (photoLibraryDisabled) {
            onSelectCamera();
        } else {
            FragmentManager fragmentManager = getSupportFragmentManager();
            ImageChooserDialogFragment imageChooserDialogFragment = new ImageChooserDialogFragment();
            // onSelectCamera and onSelectGallery implement
            // ImageChooserDialogFragment.ImageChoiceHandler, the interface through which the
            // chooser reports the choice.
            imageChooserDialogFragment.show(fragmentManager, "tag_image_chooser");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results start no task, so the current image stays.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0: {
                    ClipData clipData = null;

                    if ((data != null) && (data.getData() != null)) {
                        // The single picked Uri is wrapped in a ClipData because
                        // ProcessGalleryImgTask reads item 0 of its input; a result without a Uri
                        // starts no task.
                        clipData = new ClipData(new ClipDescription("*/*", new String[]{"*/*"}), new ClipData.Item(data.getData()));
                    }

                    if (clipData != null) {
                        ProcessGalleryImgTask processGalleryImgTask = new ProcessGalleryImgTask();
                        processGalleryImgTask.executeAsync(clipData);
                    }
                    break;
                }
                case 1: {
                    ProcessCapturedImgTask processCapturedImgTask = new ProcessCapturedImgTask();
                    // _currentPhotoPath was set by createImageFileUri before the camera launched,
                    // so it names the file the camera just wrote.
                    processCapturedImgTask.executeAsync(_currentPhotoPath);

                    break;
                }
            }
        }

    }

    @Override
    public void onSelectCamera() {
        String[] perms = {Manifest.permission.CAMERA};

        // Request code 4 matches takePicture's AfterPermissionGranted annotation, so a later grant
        // resumes the capture.
        if (EasyPermissions.hasPermissions(this, perms)) {
            takePicture();
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.camera_rationale), 4, perms);
        }
    }

    @Override
    public void onSelectGallery() {
        Timber.e("onSelectGallery()");

        // The read permission name comes from CommonUtil; request code 5 matches launchGallery's
        // annotation.
        String[] perms = {CommonUtil.Companion.getReadMediaPermission()};

        if (EasyPermissions.hasPermissions(this, perms)) {
            launchGallery();
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.image_rationale), 5, perms);
        }
    }

    /**
     * <p>Method executed after the user allows one of the requested permissions</p>
     *
     * @param requestCode - Android permission request code, set within each request
     * @param perms
     */
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // No work is needed here, because granted requests resume through the
        // AfterPermissionGranted methods.
        Timber.d("onPermissionsGranted() " + perms);
    }

    /**
     * <p>Method executed after the user denies one of the requested permissions</p>
     *
     * @param requestCode - Android permission request code, set within each request
     * @param perms
     */
    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        Timber.d("onPermissionsDenied() " + perms.toString());

        // Only a permanent denial opens the app settings dialog; an ordinary denial leaves the
        // editor as it is.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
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

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }


    /**
     * Background task for a camera capture. It passes the raw file path to
     * FileSystem.processCapturedImg, may copy the result into the Pictures gallery, and shows it
     * when done. newPath carries the processed file from doInBackground to onPostExecute.
     */
    public class ProcessCapturedImgTask extends AsyncTaskExecutor<String> {
        File newPath;
        public ProcessCapturedImgTask() {
            newPath = null;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            getUiHelper(ImageEditor.this).showLoadingDialog(getString(R.string.loading));
        }

        @Override
        public final Void doInBackground(String... imgPaths) {
            try {
                String imgPath = imgPaths[0];
                getUiHelper(ImageEditor.this).showLoadingDialog(getString(R.string.loading));
                newPath = FileSystem.processCapturedImg(ImageEditor.this, imgPath);
                // A null or missing processed file skips the gallery copy.
                if (null == newPath || !newPath.exists())
                    return null;

                // The saveImageCopy preference decides whether a copy goes to the gallery; when
                // unset, it falls back to the prefs_default_save_drawing_copy_in_album boolean
                // resource.
                if (PreferenceManager.getDefaultSharedPreferences(ImageEditor.this).getBoolean("saveImageCopy", getResources().getBoolean(R.bool.prefs_default_save_drawing_copy_in_album))) {
                    copyImageToGallery(ImageEditor.this, newPath.getAbsolutePath());
                }
            } catch (OutOfMemoryError oome) {
                // On memory exhaustion a toast is shown and the task is cancelled rather than
                // rethrowing the error.
                Util.displayToast(ImageEditor.this, getResources().getString(R.string.msg_camera_insufficient_memory));
                cancel(true);
            }
            return null;
        }

        @Override
        public void onPostExecute() {
            getUiHelper(ImageEditor.this).dismissLoadingDialog();
            // Only a non-null result replaces the image, through setImage, which updates both the
            // view and the data object.
            if (newPath != null) {
                setImageFromFile(ImageEditor.this, newPath);
            }
        }

        @Override
        public void onCancelled() {
            getUiHelper(ImageEditor.this).dismissLoadingDialog();
        }

        @Override
        public void onError(Exception e) {
            Util.displayToast(ImageEditor.this, e.getMessage());
            getUiHelper(ImageEditor.this).dismissLoadingDialog();
        }
    }

    /**
     * Background task for a gallery pick. The Uri of the first ClipData item goes to
     * FileSystem.processGalleryImg, and the returned File is shown by onPostExecute; unlike the
     * camera task, it makes no gallery copy.
     */
    public class ProcessGalleryImgTask extends AsyncTaskExecutor<ClipData> {

        File newPath;

        public ProcessGalleryImgTask() {
            newPath = null;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            getUiHelper(ImageEditor.this).showLoadingDialog(getString(R.string.loading));
        }

        @Override
        public final Void doInBackground(ClipData... clipDatas) {
            try {
                getUiHelper(ImageEditor.this).showLoadingDialog(getString(R.string.loading));

                Uri selectedImage = clipDatas[0].getItemAt(0).getUri();

                Timber.e("selectedImage uri: " + selectedImage);
                newPath = FileSystem.processGalleryImg(ImageEditor.this, selectedImage);

                if (null != newPath) {
                    boolean exists = newPath.exists();
                }

            } catch (OutOfMemoryError oome) {
                // Unlike the camera task, memory exhaustion here is rethrown with the localized
                // message instead of cancelling the task.
                throw new OutOfMemoryError(getResources().getString(R.string.msg_camera_insufficient_memory));
            }
            return null;
        }

        @Override
        public void onPostExecute() {
            getUiHelper(ImageEditor.this).dismissLoadingDialog();
            if (newPath != null) {
                setImageFromFile(ImageEditor.this, newPath);
            }
        }

        @Override
        public void onCancelled() {
            getUiHelper(ImageEditor.this).dismissLoadingDialog();
        }

        @Override
        public void onError(Exception e) {
            Util.displayToast(ImageEditor.this, e.getMessage());
            getUiHelper(ImageEditor.this).dismissLoadingDialog();
        }
    }

    /**
     * The static helpers here and below give the inner tasks access to the editor's private
     * members through an explicit editor reference.
     */
    public static void copyImageToGallery(ImageEditor imageEditor, String absolutePath) {
        imageEditor.copyImageFile(absolutePath);
    }

    /**
     * Returns the helper created in onLayoutInflated, or null before inflation.
     */
    public static UIHelper getUiHelper(ImageEditor imageEditor) {
        return imageEditor.uiHelper;
    }

    /**
     * Called by both tasks from onPostExecute, so setImage runs on the main thread as its view
     * update requires.
     */
    public static void setImageFromFile(ImageEditor imageEditor, File newPath) {
        imageEditor.setImage(newPath);
    }
}
