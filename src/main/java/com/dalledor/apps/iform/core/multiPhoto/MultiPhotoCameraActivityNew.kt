/*
 * The activity reads the caller's count and MAX_IMG_ALLOW, then restores any paths and pending
 * file from a saved state. It obtains the CameraX provider asynchronously and binds a preview and
 * an ImageCapture to the chosen lens. Each capture writes a JPEG into cacheDir, either through
 * ImageCapture or through an external camera app when no capture is bound. addPicture appends the
 * path and finishes once count plus the pictures taken reaches the limit. The paths list and
 * pendingFile are the shared state that survives activity recreation, through onSaveInstanceState.
 */
package com.dalledor.apps.iform.core.multiPhoto

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.view.ScaleGestureDetector
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.dalledor.apps.iform.core.Constants
import com.dalledor.apps.iform.core.R
import com.dalledor.apps.iform.core.databinding.ActivityMyCameraNewBinding
import com.dalledor.apps.iform.core.databinding.CameraUiContainerBinding
import com.dalledor.apps.iform.core.multiPhoto.common.Utils
import timber.log.Timber
import java.io.File
import java.util.Locale

/**
 * CameraX camera of the multi-photo editor: takes pictures until "count" + taken reaches "MAX_IMG_ALLOW"
 * and returns their paths in the "list" extra. Without a usable CameraX camera, each picture comes from
 * the device's camera app (ACTION_IMAGE_CAPTURE).
 */
class MultiPhotoCameraActivityNew : AppCompatActivity() {

    private lateinit var binding: ActivityMyCameraNewBinding
    /**
     * Camera controls inflated into cameraContainer and attached to it.
     */
    private lateinit var ui: CameraUiContainerBinding
    /**
     * Absolute paths of pictures taken in this session; count comes from the caller, so the total
     * is always count + paths.size.
     */
    private val paths = ArrayList<String>()
    private var count = 0
    /**
     * If the extra is missing this stays 0, and takePicture refuses the first tap because 0 + 0 >=
     * 0.
     */
    private var maxImgAllow = 0
    private var cameraProvider: ProcessCameraProvider? = null
    private var camera: Camera? = null
    /**
     * Stays null until binding succeeds; while it is null, takePicture hands the shot to an
     * external camera app instead.
     */
    private var imageCapture: ImageCapture? = null
    private var lensFacing = CameraSelector.LENS_FACING_BACK
    private var flashMode = ImageCapture.FLASH_MODE_OFF
    /**
     * File handed to the external camera app; it is saved in the instance state because this
     * activity may be recreated while that app is in front.
     */
    private var pendingFile: File? = null

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMyCameraNewBinding.inflate(layoutInflater)
        setContentView(binding.root)
        Utils.setSystemUiOptionsForFullscreen(this)
        supportActionBar?.hide()
        ui = CameraUiContainerBinding.inflate(layoutInflater, binding.cameraContainer, true)

        count = intent.getIntExtra("count", 0)
        maxImgAllow = intent.getIntExtra("MAX_IMG_ALLOW", 0)
        savedInstanceState?.let {
            it.getStringArrayList("list")?.let { list -> paths.addAll(list) }
            it.getString("pending")?.let { path -> pendingFile = File(path) }
        }
        // Runs after the restore so the counter already includes pictures from before recreation.
        updateCount()

        ui.icBack.setImageResource(R.drawable.ic_arrow_back_white_24dp)
        ui.icBack.setOnClickListener { finishWithResult() }
        ui.buttonCapture.setImageResource(android.R.drawable.ic_menu_camera)
        ui.buttonCapture.setOnClickListener { takePicture() }
        ui.toggleCam.setImageResource(android.R.drawable.ic_menu_rotate)
        ui.toggleCam.setOnClickListener {
            lensFacing = if (lensFacing == CameraSelector.LENS_FACING_BACK) CameraSelector.LENS_FACING_FRONT
            else CameraSelector.LENS_FACING_BACK
            // Rebinding is what applies the new lens; bindCamera builds new use cases for it.
            bindCamera()
        }
        ui.cameraFlash.setImageResource(R.drawable.flash_button_off)
        ui.cameraFlash.setOnClickListener {
            flashMode = if (flashMode == ImageCapture.FLASH_MODE_OFF) ImageCapture.FLASH_MODE_ON else ImageCapture.FLASH_MODE_OFF
            // Applies the change to the live capture at once; later rebinds pick it up from
            // flashMode.
            imageCapture?.flashMode = flashMode
            ui.cameraFlash.setImageResource(if (flashMode == ImageCapture.FLASH_MODE_ON) R.drawable.flash_button_on else R.drawable.flash_button_off)
        }
        ui.btn1x.setOnClickListener { setZoom(1f) }
        ui.btn2x.setOnClickListener { setZoom(2f) }
        val scaleDetector = ScaleGestureDetector(this, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
            override fun onScale(detector: ScaleGestureDetector): Boolean {
                // Pinching scales the current ratio. For example, 2.0 with a scale factor of 1.1
                // asks for 2.2, which setZoom then clamps to the camera's range.
                setZoom((camera?.cameraInfo?.zoomState?.value?.zoomRatio ?: 1f) * detector.scaleFactor)
                return true
            }
        })
        // Touches on the viewfinder are used only for pinch zoom.
        binding.viewFinder.setOnTouchListener { _, event -> scaleDetector.onTouchEvent(event) }

        startCamera()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putStringArrayList("list", paths)
        pendingFile?.let { outState.putString("pending", it.absolutePath) }
    }

    private fun startCamera() {
        try {
            val future = ProcessCameraProvider.getInstance(this)
            // The listener runs on the main thread; if getting the provider fails, cameraProvider
            // stays null and captures fall back to the external app.
            future.addListener({
                try {
                    cameraProvider = future.get()
                    bindCamera()
                } catch (e: Exception) {
                    Timber.e(e, "CameraX unavailable")
                }
            }, ContextCompat.getMainExecutor(this))
        } catch (e: Exception) {
            Timber.e(e, "CameraX unavailable")
        }
    }

    private fun bindCamera() {
        val provider = cameraProvider ?: return
        // Clears earlier bindings so a lens switch replaces the old preview and capture instead of
        // adding to them.
        provider.unbindAll()
        val preview = Preview.Builder().build().also { it.setSurfaceProvider(binding.viewFinder.surfaceProvider) }
        val capture = ImageCapture.Builder()
            .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
            .setFlashMode(flashMode)
            .build()
        try {
            // Throws when no camera matches the lens; the catch then nulls camera and
            // imageCapture, which sends captures to the external app.
            camera = provider.bindToLifecycle(this, CameraSelector.Builder().requireLensFacing(lensFacing).build(), preview, capture)
            imageCapture = capture
            // Keeps the zoom label and buttons in step with each zoom change, including pinch
            // changes.
            camera?.cameraInfo?.zoomState?.observe(this) { state -> updateZoomUi(state.zoomRatio) }
        } catch (e: Exception) {
            Timber.e(e, "Camera binding failed")
            camera = null
            imageCapture = null
        }
    }

    private fun setZoom(ratio: Float) {
        val state = camera?.cameraInfo?.zoomState?.value ?: return
        // Clamps the request, so asking 2x of a camera whose maximum is 1.5 sets 1.5.
        camera?.cameraControl?.setZoomRatio(ratio.coerceIn(state.minZoomRatio, state.maxZoomRatio))
    }

    private fun updateZoomUi(ratio: Float) {
        val label = String.format(Locale.US, "%.1fx", ratio)
        ui.zoomLevelLabel.text = label
        // Ratios below 1.05 count as 1x. At 1.0 the 1x button is highlighted; at 1.5 the 2x button
        // is highlighted and shows "1.5x".
        val is1x = ratio < 1.05f
        ui.btn1x.setBackgroundResource(if (is1x) R.drawable.btn_grey else 0)
        ui.btn2x.setBackgroundResource(if (is1x) 0 else R.drawable.btn_grey)
        ui.btn2x.text = if (is1x) "2x" else label
    }

    private fun updateCount() {
        // For example, count 3 with 2 taken and a maximum of 10 shows "5/10".
        ui.textImgCount.text = "${count + paths.size}/$maxImgAllow"
    }

    private fun takePicture() {
        if (count + paths.size >= maxImgAllow) {
            Toast.makeText(this, String.format(getString(R.string.img_limit_exceed), maxImgAllow), Toast.LENGTH_SHORT).show()
            return
        }
        // The file name comes from the current time in milliseconds, inside the app's cache
        // directory.
        val file = File(cacheDir, "IMG_${System.currentTimeMillis()}.jpg")
        val capture = imageCapture
        if (capture != null) {
            // Disabled until a callback fires, so a second tap cannot start an overlapping
            // capture.
            ui.buttonCapture.isEnabled = false
            capture.takePicture(ImageCapture.OutputFileOptions.Builder(file).build(), ContextCompat.getMainExecutor(this),
                object : ImageCapture.OnImageSavedCallback {
                    override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
                        ui.buttonCapture.isEnabled = true
                        addPicture(file)
                    }

                    override fun onError(exception: ImageCaptureException) {
                        ui.buttonCapture.isEnabled = true
                        Timber.e(exception)
                        Toast.makeText(this@MultiPhotoCameraActivityNew, getString(R.string.camera_framework_error) + exception.message, Toast.LENGTH_LONG).show()
                    }
                })
        } else {
            try {
                // A FileProvider URI with a write grant lets the external camera app write into
                // the app's cache file.
                val uri = FileProvider.getUriForFile(this, Constants.PROVIDER_AUTHORITY, file)
                pendingFile = file
                startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri)
                    .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION), REQUEST_IMAGE_CAPTURE)
            } catch (e: ActivityNotFoundException) {
                // No app handles ACTION_IMAGE_CAPTURE, so nothing is pending.
                pendingFile = null
                Toast.makeText(this, getString(R.string.camera_framework_error) + e.message, Toast.LENGTH_LONG).show()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_IMAGE_CAPTURE) {
            val file = pendingFile
            // Cleared before the checks so a later result never reuses this file.
            pendingFile = null
            // A picture counts only when the app reports OK and actually wrote a non-empty file.
            if (resultCode == RESULT_OK && file != null && file.length() > 0) addPicture(file)
        }
    }

    private fun addPicture(file: File) {
        paths.add(file.absolutePath)
        updateCount()
        // Reaching the limit ends the session immediately with the collected paths.
        if (count + paths.size >= maxImgAllow) finishWithResult()
    }

    private fun finishWithResult() {
        // The list extra is always attached, even when it is empty and the result is
        // RESULT_CANCELED.
        setResult(if (paths.isEmpty()) RESULT_CANCELED else RESULT_OK, Intent().putStringArrayListExtra("list", paths))
        finish()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Back returns the pictures taken so far rather than discarding them.
        finishWithResult()
    }

    companion object {
        private const val REQUEST_IMAGE_CAPTURE = 2
    }
}
