/*
 * Lets the user draw on a canvas, import a camera or gallery photo onto it, add text, pick pen
 * colour and width, and save the result. onLayoutInflated builds the view model and DrawingView,
 * paints any existing _dataObject onto the canvas, records each stroke into a PathNode and wires
 * the toolbar buttons. Photo import goes through a permission check, then an external activity,
 * then onActivityResult, which downsamples to about 500 px on the longest side, applies EXIF
 * rotation and draws the bitmap. mIsTakingOrSelectingPicture links the launch methods with
 * onResume, and the layout listeners fill the heights that text drawing reads.
 */
package com.dalledor.apps.iform.core.activities.editors;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProviders;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dalledor.apps.iform.core.Constants;
import com.dalledor.apps.iform.core.EMApplication;
import com.dalledor.apps.iform.core.R;
import com.dalledor.apps.iform.core.data.ZCBitmap;
import com.dalledor.apps.iform.core.data.ZCDataField;
import com.dalledor.apps.iform.core.dialogFragments.ImageChooserDialogFragment;
import com.dalledor.apps.iform.core.repositories.RepositoriesObject;
import com.dalledor.apps.iform.core.util.Util;
import com.dalledor.apps.iform.core.viewmodels.DrawingViewModel;
import com.dalledor.apps.iform.core.viewmodels.DrawingViewModelFactory;
import com.dalledor.apps.iform.core.widget.ColorPickerDialog;
import com.dalledor.apps.iform.core.widget.DrawingView;
import com.dalledor.apps.iform.core.widget.OnPathListener;
import com.dalledor.apps.iform.core.widget.PathNode;
import com.dalledor.apps.iform.core.widget.UserInfo;
import com.evnevia.iform.apps.commonresources.CommonUtil;
import com.evnevia.iform.apps.commonresources.FormData;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

import timber.log.Timber;

public class DrawingEditor extends EditorBase
        implements ImageChooserDialogFragment.ImageChoiceHandler,
        EasyPermissions.PermissionCallbacks,
        EasyPermissions.RationaleCallbacks {

    /**
     * Used only by saveToInternalStorage, to write an extra copy of the drawing when the
     * preference allows it.
     */
    private DrawingViewModel mDrawingViewModel;

    /**
     * The canvas. It is assigned in onLayoutInflated, and every handler, onActivityResult and
     * saveToDataObject assume it is already set.
     */
    private DrawingView _drawingView;

    /**
     * Set after a camera or gallery intent starts. onResume reads it once and then resets it to
     * false.
     */
    private boolean mIsTakingOrSelectingPicture;

    /**
     * Display rotation, recorded on each configuration change.
     */
    private int rotation;

    /**
     * Colour and width the picker opens with. They are seeded from the view in onLayoutInflated
     * and replaced on each pick, so reopening the picker shows the last choice.
     */
    private int colorPickerInitialColor;
    private int colorPickerInitialWidth;
    /**
     * Both heights are filled asynchronously by one-shot global layout listeners.
     * drawingViewHeight is the editor height minus the menu height minus 100, and it is passed to
     * drawText.
     */
    private int drawingMenuHeight;
    private int drawingViewHeight;

    /**
     * Held so onConfigurationChanged can dismiss a picker that is still showing.
     */
    private ColorPickerDialog colorPickerDialog;
    /**
     * Receives every recorded touch node from the OnPathListener, and is emptied when the drawing
     * is cleared.
     */
    private PathNode pathNode;

    /**
     * Spinner index for where text is placed. It falls back to 0 when nothing is selected.
     */
    private int textPosition;

    @Override
    public int getLayoutResourceId() {
        return R.layout.editor_drawing;
    }

    /**
     * Create temporary file to store image
     */
    private Uri createImageFileUri() throws IllegalArgumentException {

        File filesDir = getFilesDir();
        // Locale.US keeps the timestamp digits ASCII whatever the device locale. The name has
        // one-second resolution.
        String fileName = "PNG_" + new SimpleDateFormat( "yyyyMMdd_HHmmss", Locale.US ).format( new Date() ) + "_.png";
        File file = new File( getFilesDir(), fileName );

        // The absolute path is kept in _currentPhotoPath because the camera result returns no
        // data, so case 1 of onActivityResult reopens the file from this path.
        _currentPhotoPath = file.getAbsolutePath();
        // Hands the camera app a content URI it can write to. FileProvider throws
        // IllegalArgumentException if the file lies outside the authority's configured paths.
        return FileProvider.getUriForFile(this, Constants.PROVIDER_AUTHORITY, file);
    }

    /**
     * Get the real path from a content uri
     */
    private String getRealPathFromUri(Uri contentUri) {
        // Asks the resolver for the DATA column and returns the first row's value. In the gallery
        // branch any exception from here is caught, leaving the rotation at 0.
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(contentUri, projection, null, null, null);
        try {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            cursor.close();
        }
    }

    /**
     * Open the gallery to choose a picture
     */
    @AfterPermissionGranted(5)
    //This is for choosing an image from the file system.
    private void launchGallery() {
        // Request code 0 sends the result to the gallery branch of onActivityResult. The flag is
        // set only after startActivityForResult returns, so an ActivityNotFoundException leaves it
        // false.
        try {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, 0);
            mIsTakingOrSelectingPicture = true;
        } catch (ActivityNotFoundException e) {
            Timber.e(e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }



    /**
     * The optional storage copy is written before onSaveClick, from the same current canvas
     * bitmap.
     */
    private void save(){
        saveToInternalStorage();
        onSaveClick(null);
    }

    private void saveToInternalStorage(){


        // The copy is saved only when the boolean preference under this key is true in the default
        // preference file.
        if (RepositoriesObject.INSTANCE.getSharedPreferenceRepository(Constants.PREFERENCE_FILE_DEFAULT)
                .getBoolean(this.getString(R.string.prefs_key_drawing_element_save_copy))){
            mDrawingViewModel.saveBitmapToStorage(_drawingView.getBitmap());
        }
    }

    /**
     * Display options to choose a picture
     */
    private void showAlertDialog() {
        // The fragment reports the user's choice back through the ImageChoiceHandler methods
        // onSelectCamera and onSelectGallery.
        FragmentManager fm = getSupportFragmentManager();
        ImageChooserDialogFragment imageChooser = new ImageChooserDialogFragment();
        imageChooser.show(fm, "tag_image_chooser");
    }

    /**
     * Ask whether user wants to clear drawing
     */
    private void showClearDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.clear_draw_pad)
                .setCancelable(false)
                .setMessage(R.string.clear_drawing_confirm)
                .setPositiveButton(R.string.clear_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Canvas, recorded path and undo/redo lists are cleared together, so no
                        // history remains that refers to strokes already wiped.
                        _drawingView.clean();
                        pathNode.clearList();
                        _drawingView.clearReUnList();
                    }
                })
                .setNegativeButton(R.string.cancel_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * EasyPermissions calls this again once request code 4, the one used by onSelectCamera, is
     * granted.
     */
    @AfterPermissionGranted(4)
    private void takePicture() {
        try {
            // The file URI is created first so _currentPhotoPath is set before the camera runs.
            // Request code 1 selects the camera branch of onActivityResult.
            Uri uri = createImageFileUri();
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(intent, 1);
            mIsTakingOrSelectingPicture = true;
        } catch (ActivityNotFoundException e) {
            Timber.e(e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Builds a new text-entry dialog on each call. Typing, spinner touches, selection changes,
     * cancel and confirm all restart the idle timer, so an open dialog with activity doesn't time
     * out.
     */
    public Dialog drawTextDialog(){

        final Dialog dialog;
        dialog = new Dialog(DrawingEditor.this);

        dialog.setTitle("Input text");
        dialog.setContentView(R.layout.dialog_drawtext);

        EditText textInput = (EditText) dialog.findViewById(R.id.drawingText);
        textInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mIdleTimeoutTimer.startTimer();
            }
        });

        Spinner spinner = (Spinner) dialog.findViewById(R.id.positionSpinner);
        // Consumes the touch and opens the spinner with performClick, so each touch restarts the
        // idle timer.
        spinner.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                spinner.performClick();
                mIdleTimeoutTimer.startTimer();
                return true;
            }
        });

        Button cancel = (Button) dialog.findViewById(R.id.cancel_drawingText);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mIdleTimeoutTimer.startTimer();
                dialog.dismiss();
            }
        });

        Button confirm = (Button) dialog.findViewById(R.id.confirm_drawingText);



        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                textPosition = position;
                mIdleTimeoutTimer.startTimer();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                textPosition = 0;
                mIdleTimeoutTimer.startTimer();
            }
        });



        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);

                LinearLayout drawingMenu = (LinearLayout) DrawingEditor.this.findViewById(R.id.drawing_menu);

                ViewTreeObserver drawingMenuTreeObserver = drawingMenu.getViewTreeObserver();
                // These one-shot listeners only run on a later layout pass. drawText below
                // therefore reads drawingViewHeight as last computed, such as by the listeners
                // registered in onCreateOptionsMenu.
                drawingMenuTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {


                    @Override
                    public void onGlobalLayout() {
                        drawingMenuHeight = drawingMenu.getHeight();
                        drawingMenu.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                });

                RelativeLayout layout = (RelativeLayout) DrawingEditor.this.findViewById(R.id.drawing_editor);
                ViewTreeObserver editorTreeObserver = layout.getViewTreeObserver();

                editorTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {


                    @Override
                    public void onGlobalLayout() {
                        // Example: editor height 1800 and menu height 200 give 1800 - 200 - 100 =
                        // 1500.
                        drawingViewHeight = layout.getHeight() - drawingMenuHeight - 100;
                        layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                });

                // Passes the text, the spinner position index, the character count and the
                // computed available height.
                _drawingView.drawText(textInput.getText().toString(), textPosition, textInput.length(), drawingViewHeight);
                mIdleTimeoutTimer.startTimer();
                dialog.dismiss();
            }
        });

        return dialog;
    }

    /**
     * Set the image after the picture is taken or after the picture is selected
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The bitmap stays null if decoding throws OutOfMemoryError or IOException, if no data
        // arrives, or if the request code is neither 0 nor 1. In those cases null still reaches
        // drawBitmapToCanvas.
        Bitmap bitmap = null;

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:

                    try {
                        File imgFile = new File(_currentPhotoPath);

                        // First decode with inJustDecodeBounds=true to check dimensions
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(_currentPhotoPath, options);
                        // The bounds pass leaves outWidth or outHeight at -1 when the file can't
                        // be decoded, and the method returns without drawing.
                        if (options.mCancel || options.outWidth == -1
                                || options.outHeight == -1) {
                            return;
                        }

                        // Rotate it if necessary according to orientation value
                        int rotationAngle = 0;
                        try {
                            // An IOException reading EXIF leaves rotationAngle at 0, so the image
                            // is drawn unrotated.
                            ExifInterface exif = new ExifInterface(imgFile.getAbsolutePath());
                            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                                    ExifInterface.ORIENTATION_NORMAL);

                            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                                rotationAngle = 90;
                            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                                rotationAngle = 180;
                            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                                rotationAngle = 270;
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        // maximum width or height allowed
                        int maxSize = 500;

                        int srcWidth = options.outWidth;
                        int srcHeight = options.outHeight;
                        //this calculates the maximum size, regardless of an image's orientation
                        int maxImageSize = srcWidth >= srcHeight ? srcWidth : srcHeight;
                        // Example: a 4000x3000 photo gives maxImageSize 4000, scale 8.0 and
                        // inSampleSize 8. A 1200x900 image gives scale 2.4 and inSampleSize 2.
                        // Anything up to 500 keeps scale 1.0.
                        double scale = maxImageSize <= maxSize ? 1.0
                                : ((double) maxImageSize / (double) maxSize);
                        // Determine how much to scale down the image
                        options.inSampleSize = (int) Math.round(scale);
                        options.inJustDecodeBounds = false;
                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        options.inDither = false;

                        Bitmap decodedBitmap = BitmapFactory.decodeFile(
                                _currentPhotoPath, options);
                        // Sampling alone only gets close to the target, so the decoded image is
                        // rescaled to exact original/scale dimensions. Example: 1200x900 with
                        // scale 2.4 becomes 500x375.
                        bitmap = Bitmap.createScaledBitmap(
                                decodedBitmap,
                                (int) Math.round(srcWidth / scale),
                                (int) Math.round(srcHeight / scale), true);
                        if (rotationAngle != 0) {
                            // Rotation is applied after scaling. For 90 or 270 degrees the
                            // output's width and height are swapped, such as 500x375 becoming
                            // 375x500.
                            Matrix matrix = new Matrix();
                            matrix.postRotate(rotationAngle);
                            // Rotate the bitmap
                            bitmap = Bitmap.createBitmap(bitmap, 0, 0,
                                    bitmap.getWidth(), bitmap.getHeight(),
                                    matrix, true);
                        }

                    } catch (OutOfMemoryError e) {
                        // Shows a toast and leaves the bitmap null.
                        Util.displayToast(this, getResources().getString(R.string.msg_camera_insufficient_memory));
                    }
                    break;
                case 0:

                    try {
                        // First decode with inJustDecodeBounds=true to check
                        // dimensions
                        if (data != null && data.getData() != null) {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inJustDecodeBounds = true;
                            // The bounds pass consumes its stream, so the full decode below opens
                            // a second stream on the same URI. try-with-resources closes both.
                            try (InputStream boundsStream = getContentResolver().openInputStream(
                                    data.getData())) {
                                BitmapFactory.decodeStream(boundsStream, null, options);
                            }

                            if (options.mCancel || options.outWidth == -1
                                    || options.outHeight == -1) {
                                return;
                            }

                            // Rotate it if necessary according to orientation value
                            int rotationAngle = 0;
                            try {
                                // EXIF is read from the file path the resolver reports. Any
                                // exception, such as a missing column or unreadable path, is
                                // caught and leaves rotationAngle at 0.
                                String mCurrentPhotoPath = getRealPathFromUri(data.getData());

                                ExifInterface exif = new ExifInterface(mCurrentPhotoPath);
                                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                                        ExifInterface.ORIENTATION_NORMAL);

                                if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                                    rotationAngle = 90;
                                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                                    rotationAngle = 180;
                                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                                    rotationAngle = 270;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // maximum width or height allowed
                            int maxSize = 500;

                            int srcWidth = options.outWidth;
                            int srcHeight = options.outHeight;
                            //this calculates the maximum size, regardless of an image's orientation
                            int maxImageSize = srcWidth >= srcHeight ? srcWidth : srcHeight;
                            double scale = maxImageSize <= maxSize ? 1.0
                                    : ((double) maxImageSize / (double) maxSize);
                            // Determine how much to scale down the image
                            options.inSampleSize = (int) Math.round(scale);
                            options.inJustDecodeBounds = false;
                            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                            options.inDither = false;

                            Bitmap decodedBitmap;
                            try (InputStream fullStream = getContentResolver().openInputStream(
                                    data.getData())) {
                                decodedBitmap = BitmapFactory.decodeStream(fullStream, null, options);
                            }
                            bitmap = Bitmap.createScaledBitmap(
                                    decodedBitmap,
                                    (int) Math.round(srcWidth / scale),
                                    (int) Math.round(srcHeight / scale), true);
                            if (rotationAngle != 0) {
                                Matrix matrix = new Matrix();
                                matrix.postRotate(rotationAngle);
                                // Rotate the bitmap
                                bitmap = Bitmap.createBitmap(bitmap, 0, 0,
                                        bitmap.getWidth(), bitmap.getHeight(),
                                        matrix, true);
                            }
                        }
                    } catch (FileNotFoundException e) {
                        // Stream and file errors are only printed, and the bitmap stays null.
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (OutOfMemoryError e) {
                        Util.displayToast(this,getResources().getString(R.string.msg_camera_insufficient_memory));
                    }
                    break;
            }

            _drawingView.drawBitmapToCanvas(bitmap);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The chosen colour and width survive in fields, so dismissing the picker here loses no
        // selection.
        rotation = getWindowManager().getDefaultDisplay().getRotation();

        if (colorPickerDialog != null && colorPickerDialog.isShowing()){
            colorPickerDialog.dismiss();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Registers one-shot listeners that record the menu height and the available drawing
        // height after the first layout, before the text dialog needs them.
        getMenuInflater().inflate(R.menu.activity_element_editor_drawing, menu);


        LinearLayout drawingMenu = (LinearLayout) DrawingEditor.this.findViewById(R.id.drawing_menu);
        ViewTreeObserver drawingMenuTreeObserver = drawingMenu.getViewTreeObserver();
        drawingMenuTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {


            @Override
            public void onGlobalLayout() {
                drawingMenuHeight = drawingMenu.getHeight();
                drawingMenu.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        RelativeLayout layout = (RelativeLayout) DrawingEditor.this.findViewById(R.id.drawing_editor);
        ViewTreeObserver editorTreeObserver = layout.getViewTreeObserver();

        editorTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {


            @Override
            public void onGlobalLayout() {
                // Uses whatever drawingMenuHeight holds when this listener runs.
                drawingViewHeight = layout.getHeight() - drawingMenuHeight - 100;
                layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        return true;

    }

    @Override
    public void onLayoutInflated(ViewStub viewStub, View inflated) {
        // The factory supplies the shared repositories object to the view model.
        mDrawingViewModel = ViewModelProviders.
                of(this, new DrawingViewModelFactory(RepositoriesObject.INSTANCE)).
                get(DrawingViewModel.class);

        _drawingView = (DrawingView) findViewById(R.id.drawing_surface);
        // The canvas gets the same idle timer the editor's dialogs restart.
        _drawingView.setTimeoutTimer(mIdleTimeoutTimer);
        /*
         * Obtain the _dataObject (which is the image) and display it.
         */
        if (_dataObject instanceof Bitmap) {
            _drawingView.drawBitmapToCanvas((Bitmap) _dataObject);
        } else if (_dataObject instanceof ZCBitmap) {
            _drawingView.drawBitmapToCanvas(((ZCBitmap) _dataObject).getImageBitmap());
        } else if (_dataObject instanceof String) {
            /*
             * If this is an old form then we need to generate a bitmap from it
             */
            ZCDataField _dataField = ZCDataField.getDataFieldForRecord(
                    _controller.getRecordId(), _element.getPrimaryKey());
            
            if (_dataField != null) {
                _dataField.load(); // Retrieve saved image value from the
                // database
                if (_dataField.getValue() instanceof Bitmap) {
                    _drawingView.drawBitmapToCanvas((Bitmap) _dataField.getValue());
                }
            } else {
                /*
                 * the image must have come from the camera roll so lets decode
                 * the bitmap and send it through
                 */
                Bitmap bm = BitmapFactory.decodeFile((String) _dataObject);
                if (bm != null) {
                    _drawingView.drawBitmapToCanvas(bm);
                    // The bitmap is recycled as soon as drawBitmapToCanvas returns, so that method
                    // must not keep this reference.
                    bm.recycle();
                }
            }
        } else if (_dataObject instanceof FormData.MediaData){
            Bitmap bm = BitmapFactory.decodeFile(((FormData.MediaData) _dataObject).getData().getAbsolutePath());
            if (bm != null){
                _drawingView.drawBitmapToCanvas(bm);
                bm.recycle();
            }
        }


        // Turns on path recording. Each touch reported through the listener becomes a node in this
        // PathNode.
        pathNode = new PathNode();
        _drawingView.setIsRecordPath(true, pathNode);
        _drawingView.setOnPathListener(new OnPathListener() {
            @Override
            public void addNodeToPath(float x, float y, int touchEvent, boolean isPaint) {
                // Coordinates are stored in dip. Paint nodes carry pen colour and width, eraser
                // nodes carry only eraser width, and each node is stamped with the current time.
                PathNode.Node node = pathNode.new Node();
                node.x = _drawingView.px2dip(x);
                node.y = _drawingView.px2dip(y);
                if (isPaint) {
                    node.PenColor = UserInfo.PaintColor;
                    node.PenWidth = UserInfo.PaintWidth;
                } else {
                    node.EraserWidth = UserInfo.EraserWidth;
                }
                node.IsPaint = isPaint;
                node.TouchEvent = touchEvent;
                node.time = System.currentTimeMillis();
                pathNode.addNode(node);
            }
        });

        ImageButton drawImageButton = (ImageButton) findViewById(R.id.drawing_image_button);
        String referenceId1 = _element.getReferenceId1();
        // Both flags are exact matches on the same reference id, so at most one is true. When one
        // is true the chooser is skipped and the other source opens directly.
        final boolean disableCamera = "CAMERA_DISABLED".equals(referenceId1);
        final boolean disablePhotoLib = "PHOTO_LIBRARY_DISABLED".equals(referenceId1);
        drawImageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (disableCamera){
                    onSelectGallery();
                } else if (disablePhotoLib){
                    onSelectCamera();
                } else{
                    showAlertDialog();
                }
            }
        });

        colorPickerInitialWidth = _drawingView.getPaintWidth();
        colorPickerInitialColor = _drawingView.getPaintColor();

        ImageButton drawColorButton = (ImageButton) findViewById(R.id.drawing_paint_button);
        drawColorButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // A new picker is built on each click, starting from the last chosen colour and
                // width. The idle timer is stopped while it shows, and the timer is handed to the
                // dialog.
                colorPickerDialog = new ColorPickerDialog(DrawingEditor.this, colorPickerInitialColor, colorPickerInitialWidth,
                        new ColorPickerDialog.OnColorSelectedListener() {

                            @Override
                            public void colorSelected(Integer color,
                                                      Integer width) {
                                _drawingView.setPaintColor(color);
                                _drawingView.setPaintWidth(width);
                                colorPickerInitialColor = color;
                                colorPickerInitialWidth = width;
                            }
                        }, mIdleTimeoutTimer);
                mIdleTimeoutTimer.stopTimer();
                colorPickerDialog.show();
            }
        });

        ImageButton drawText = (ImageButton) findViewById(R.id.drawing_text_button);
        drawText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // A new text dialog is created on each click.
                drawTextDialog().show();
            }
        });

        ImageButton drawPen = (ImageButton) findViewById(R.id.pen);
        drawPen.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Switches the canvas to pen mode, and restarts the idle timer.
                mIdleTimeoutTimer.startTimer();
                _drawingView.Paint();
            }
        });

        ImageButton drawEraser = (ImageButton) findViewById(R.id.eraser);
        drawEraser.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Switches the canvas to eraser mode, and restarts the idle timer.
                mIdleTimeoutTimer.startTimer();
                _drawingView.Eraser();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Done saves, clear asks for confirmation, and home goes back. Unknown ids are still
        // reported as handled.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == R.id.activity_element_editor_action_done) {
            save();
            return true;
        } else if (id == R.id.activity_element_editor_action_clear) {
            showClearDialog();
            return true;
        }
        return true;
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        Timber.d("onPermissionsDenied() " + perms.toString());
        // Once a permission is permanently denied the system won't ask again, so the user is sent
        // to the app settings screen instead.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)){
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        Timber.d("onPermissionsGranted() " + perms);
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
        // Hands results to EasyPermissions, which calls the callbacks above and reruns the method
        // annotated with the matching request code, 4 or 5.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onResume() {
        // Returning from the camera or gallery resets the application's background flag. The flag
        // is reset after super.onResume, so only the first resume after a launch does this.
        if (mIsTakingOrSelectingPicture)

            EMApplication.getInstance().mWasInBackground = false;

        super.onResume();
        mIsTakingOrSelectingPicture = false;
    }

    @Override
    public void onSelectCamera() {
        // Request code 4 ties a later grant to takePicture through its annotation.
        if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)){
            takePicture();
        } else {
            EasyPermissions.requestPermissions(
                    this,
                    getString(R.string.camera_rationale),
                    4,
                    Manifest.permission.CAMERA
            );
        }
    }

    @Override
    public void onSelectGallery() {
        // The read permission comes from CommonUtil. Request code 5 ties a later grant to
        // launchGallery.
        String permission = CommonUtil.Companion.getReadMediaPermission();
        if (EasyPermissions.hasPermissions(this, permission)){
            launchGallery();
        } else {
            EasyPermissions.requestPermissions(
                    this,
                    getString(R.string.image_rationale),
                    5,
                    permission
            );
        }
    }

    @Override
    public void saveToDataObject() {
        // Replaces _dataObject with the canvas's current bitmap.
        _dataObject = _drawingView.getBitmap();
    }
}
