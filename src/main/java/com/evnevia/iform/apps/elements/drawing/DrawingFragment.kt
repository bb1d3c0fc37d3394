/*
 * Runs a drawing editor screen over a shared DrawingViewModel. On first creation it picks a
 * background (the drawing being edited, a default background file, or none) and hands the view
 * model to the floating menu, the drawing view and the text, icon, shape and overlay layers. It
 * then reacts to the view model's one-shot events by showing dialogs, switching the undo, redo and
 * save controls, and bringing the active layer to the front. Camera and gallery images first pass
 * a permission check, then an activity result launcher, and are stored in viewModel.uriData until
 * ImageLayerChoiceDialog makes them the background or an overlay. Saving passes the root's
 * children to SaveHelper and saveDrawing; when the save finishes, cache files are deleted and the
 * path goes to the activity as a CompletionListener.
 */
package com.evnevia.iform.apps.elements.drawing

import android.Manifest
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.OrientationEventListener
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.Toolbar
import androidx.core.content.FileProvider
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.children
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.android.material.snackbar.Snackbar
import com.evnevia.iform.apps.commonresources.CommonUtil
import com.evnevia.iform.apps.commonresources.FirebaseAnalytics
import com.evnevia.iform.apps.commonresources.FlowObserver
import com.evnevia.iform.apps.commonresources.filerepository.AndroidFileRepository
import com.evnevia.iform.apps.commonresources.requestPermission
import com.evnevia.iform.apps.elements.CompletionListener
import com.evnevia.iform.apps.elements.EditorArgs
import com.evnevia.iform.apps.elements.EditorFragment
import com.evnevia.iform.apps.elements.Event
import com.evnevia.iform.apps.elements.ImageSourceViewModel
import com.evnevia.iform.apps.elements.R
import com.evnevia.iform.apps.elements.databinding.FragmentDrawingBinding
import com.evnevia.iform.apps.elements.drawing.DrawingViewModel.BackgroundEvent
import com.evnevia.iform.apps.elements.drawing.DrawingViewModel.UriData
import com.evnevia.iform.apps.elements.drawing.dialogs.AttributeDialog
import com.evnevia.iform.apps.elements.drawing.dialogs.ClearDrawingDialog
import com.evnevia.iform.apps.elements.drawing.dialogs.ColorPickerDialog
import com.evnevia.iform.apps.elements.drawing.dialogs.DeleteObjectDialog
import com.evnevia.iform.apps.elements.drawing.dialogs.FontDialog
import com.evnevia.iform.apps.elements.drawing.dialogs.ImageLayerChoiceDialog
import com.evnevia.iform.apps.elements.drawing.dialogs.LeaveEditorDialog
import com.evnevia.iform.apps.elements.drawing.dialogs.ModifyTextDialog
import com.evnevia.iform.apps.elements.drawing.dialogs.SliderDialog
import com.evnevia.iform.apps.elements.drawing.floatingmenu.FloatingMenuDragListener
import com.evnevia.iform.apps.elements.drawing.undoredo.BackgroundAction
import java.io.File
import kotlinx.coroutines.flow.onEach
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

/**
 * Editor fragment whose state lives in the fragment-scoped DrawingViewModel, so undo history,
 * background and locked orientation survive view recreation.
 */
class DrawingFragment : EditorFragment<DrawingArgs>() {
    internal lateinit var viewModel: DrawingViewModel
    internal lateinit var binding: FragmentDrawingBinding
    /**
     * View id of the menu button that currently shows the clicked highlight, or -1 for none; it is
     * saved across recreation and reapplied only when greater than zero.
     */
    internal var selectedIconId = -1
    private lateinit var pictureLauncher: ActivityResultLauncher<Uri>
    private lateinit var galleryLauncher: ActivityResultLauncher<String>
    /**
     * Save menu item, assigned in onViewCreated; the undo, redo and action observers enable and
     * disable it together with the undo button.
     */
    private lateinit var check: MenuItem
    /**
     * Re-reads the parcelable from the arguments bundle on every access and throws if
     * KEY_DRAWING_ARGS is absent, which is why callers copy it into a local first.
     */
    override val args: DrawingArgs
        get() = requireArguments().getParcelable(KEY_DRAWING_ARGS)!!

    /**
     * While undo is enabled there are edits, so back asks through LeaveEditorDialog; otherwise the
     * callback turns itself off first so the forwarded onBackPressed is not caught by this
     * callback again.
     */
    override val callback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            if (binding.btnUndo.isEnabled) {
                LeaveEditorDialog.getInstance(false).show(childFragmentManager, "")
            }
            else {
                isEnabled = false
                requireActivity().supportFragmentManager.popBackStack()
                requireActivity().onBackPressed()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // TakePicture writes into the uri passed at launch; takePicture already stored it in
        // viewModel.uriData, so a successful capture only needs the layer choice dialog.
        pictureLauncher = registerForActivityResult(ActivityResultContracts.TakePicture()) { photoSuccess ->
            if (photoSuccess) {
                ImageLayerChoiceDialog().show(childFragmentManager, "")
            }
        }

        // GetContent yields null when the user backs out of the picker, in which case nothing is
        // stored and no dialog appears.
        galleryLauncher = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
            uri?.let {
                viewModel.uriData = UriData.UriDataGallery(it)
                ImageLayerChoiceDialog().show(childFragmentManager, "")
            }
        }
    }

    /**
     * The highlighted button id is written before the superclass call so it is part of the saved
     * state restored in onCreateView.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt(KEY_SELECTED_ID, selectedIconId)
        super.onSaveInstanceState(outState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        viewModel = ViewModelProvider(this)[DrawingViewModel::class.java]
        // Local copy avoids parsing the parcelable again on each use below.
        val args = args
        viewModel.args = args
        binding = FragmentDrawingBinding.inflate(inflater)
        val root = binding.root

        // Fixed location of the optional default background inside the media folder; it is checked
        // again when the drawing is cleared.
        val defaultFilepath = File(args.mediaFolder, "background/background.png")
        if (savedInstanceState != null) {
            // getInt returns 0 when the key is missing, so the > 0 test skips both a missing key
            // and the -1 "none" value.
            if (savedInstanceState.getInt(KEY_SELECTED_ID) > 0) {
                root.findViewById<View>(savedInstanceState.getInt(KEY_SELECTED_ID)).background = ResourcesCompat.getDrawable(resources, R.drawable.icon_clicked_background, null)
            }

            // The view model kept the last background event, so replaying it reloads ivBackground
            // into the freshly inflated view.
            viewModel.handleBackgroundEvent(viewModel.backgroundEvent)
        }
        else {
            // Precedence on first creation: an existing drawing wins, then the default background
            // file, then an empty background. With existingPath null and background.png present,
            // the default background is loaded.
            val event = if (args.existingPath != null) {
                BackgroundEvent.SetExistingDrawingEvent(UriData.UriDataExisting(Uri.fromFile(File(args.existingPath))))
            }
            else {
                if (defaultFilepath.exists()) {
                    BackgroundEvent.SetDefaultBackgroundEvent(UriData.UriDataDefaultBackground(Uri.fromFile(defaultFilepath)))
                }
                else {
                    BackgroundEvent.EmptyBackgroundEvent()
                }
            }
            viewModel.handleBackgroundEvent(event)
            // Stored as the current background so a later BackgroundAction can record it as the
            // previous state for undo.
            viewModel.backgroundEvent = event

            if (args.existingPath == null && !defaultFilepath.exists()) {
                // With nothing to start from, posts -1 to photoEvent, which the
                // ImageSourceSelectedObserver registered below receives.
                viewModel.photoEvent.postValue(Event(-1))
            }
        }


        binding.dummyView.setParentBinding(binding)

        // Palette button starts tinted with the view model's current drawing color, so a recreated
        // view shows the colour already chosen.
        binding.drawingFloatingMenu.binding.btnPaletteTool.setColorFilter(viewModel.drawingData.color)
        binding.drawingFloatingMenu.binding.btnPaletteTool.setOnClickListener {
            ColorPickerDialog().show(childFragmentManager, "")
        }

        // On a new colour the palette button is always retinted; the shape button only while
        // visible, and the icon button only for internal icons. The icon tint is cleared first so
        // a non-internal icon keeps its own colours.
        viewModel.pickColorEvent.observe(viewLifecycleOwner) { event ->
            event.contentIfNotHandled?.let { c ->
                binding.drawingFloatingMenu.binding.btnPaletteTool.setColorFilter(c)

                binding.drawingFloatingMenu.binding.btnChooseIcon.drawable?.clearColorFilter()
                if (binding.drawingFloatingMenu.binding.btnChooseShape.visibility == View.VISIBLE) {
                    binding.drawingFloatingMenu.binding.btnChooseShape.setColorFilter(c)
                }

                if (viewModel.drawingData.icon.iconItem?.isInternal == true) {
                    binding.drawingFloatingMenu.binding.btnChooseIcon.setColorFilter(c)
                }
            }
        }

        root.setOnDragListener(FloatingMenuDragListener())

        //Pass the viewModel down to hook everything up
        binding.drawingFloatingMenu.setDrawingViewModel(viewModel, this, args)
        binding.drawingview.setViewModel(viewModel)
        binding.drawingTextLayout.setDrawingViewModel(viewModel)
        binding.drawingTextLayout.setKeyboardIcon(binding.drawingFloatingMenu.binding.btnEditText)
        binding.drawingIconLayout.setDrawingViewModel(viewModel)
        binding.drawingShapeLayout.setDrawingViewModel(viewModel)
        binding.drawingImageOverlayLayout.setDrawingViewModel(viewModel)

        // A view model surviving recreation may still hold history, so each button starts disabled
        // only when its stack is empty.
        if (!viewModel.undoRedoManager.canUndo()) {
            binding.btnUndo.disable()
        }
        if (!viewModel.undoRedoManager.canRedo()) {
            binding.btnRedo.disable()
        }

        // When undo() returns true the undo button and save item are disabled; redo is enabled
        // after every undo click. Redo is the mirror: true disables redo, and undo and save are
        // enabled every time.
        binding.btnUndo.setOnClickListener {
            if (viewModel.undoRedoManager.undo()) {
                binding.btnUndo.disable()
                check.disable()
            }
            binding.btnRedo.enable()
        }

        binding.btnRedo.setOnClickListener {
            if (viewModel.undoRedoManager.redo()) {
                binding.btnRedo.disable()
            }
            binding.btnUndo.enable()
            check.enable()
        }

        // Last raw degree reading taken while no orientation is locked; stays -1 until the
        // listener first reports.
        var deviceDegrees = -1
        // Every new action disables redo and enables undo and save. The first action that is not a
        // BackgroundAction while orientation is still -1 locks the activity to its current
        // orientation.
        viewModel.enableDisableUndoRedoButtonEvent.observe(viewLifecycleOwner) { event ->
            event.contentIfNotHandled?.let { action ->
                if (viewModel.orientation == -1 && action !is BackgroundAction) {
                    val config = resources.configuration
                    if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
                        requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                        viewModel.orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    }
                    else {
                        // Landscape side is chosen from the raw reading: 0..180 gives reverse
                        // landscape and 180..360 landscape, with 180 itself taking the first
                        // branch. If no reading arrived yet (-1), nothing is locked and the next
                        // action tries again. For example, a reading of 270 locks
                        // SCREEN_ORIENTATION_LANDSCAPE.
                        if (deviceDegrees in 0..180) {
                            requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                            viewModel.orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                        }
                        else if (deviceDegrees in 180..360) {
                            requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                            viewModel.orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                        }
                    }
                }

                binding.btnRedo.disable()
                binding.btnUndo.enable()
                check.enable()
            }
        }

        val orientationEventListener = object : OrientationEventListener(requireContext()) {
            override fun onOrientationChanged(orientation: Int) {
                // Until an orientation is locked, readings are only recorded for the lock decision
                // above.
                if (viewModel.orientation == -1) {
                    deviceDegrees = orientation
                    return
                }

                //Adjust the menu icons
                val leftShiftHorizontal = orientation == -1 || orientation in 0..45 || orientation in 316..360
                val topShiftHorizontal = orientation in 46..135
                val rightShiftHorizontal = orientation in 136..225
                val bottomShiftHorizontal = orientation in 226..315

                // Picks the icon rotation for the locked orientation and the device quadrant. For
                // example, locked portrait with a reading of 270 falls in 226..315 and rotates
                // icons by 90; locked landscape with a reading of 100 rotates them by 180.
                val shiftAmount = when(viewModel.orientation) {
                    ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE -> {
                        when {
                            leftShiftHorizontal -> -90
                            topShiftHorizontal -> 180
                            rightShiftHorizontal -> 90
                            bottomShiftHorizontal -> 0
                            else -> -90
                        }
                    }
                    ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE -> {
                        when {
                            leftShiftHorizontal -> 90
                            topShiftHorizontal -> 0
                            rightShiftHorizontal -> -90
                            bottomShiftHorizontal -> -180
                            else -> 90
                        }
                    }
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT -> {
                        when {
                            leftShiftHorizontal -> 0
                            topShiftHorizontal -> -90
                            rightShiftHorizontal -> 180
                            bottomShiftHorizontal -> 90
                            else -> 0
                        }
                    }
                    else -> 0
                }

                binding.drawingFloatingMenu.rotateIcons(shiftAmount)
            }
        }

        // The sensor listener runs only when the device can report orientation, and it is turned
        // off when the view lifecycle is destroyed so it stops touching the old binding.
        if (orientationEventListener.canDetectOrientation()) {
            orientationEventListener.enable()
        }
        viewLifecycleOwner.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                orientationEventListener.disable()
            }
        })

        binding.btnClearDrawing.setOnClickListener {
            ClearDrawingDialog().show(childFragmentManager, "")
        }

        // A confirmed clear first empties the background, then reloads the default background if
        // its file exists, and leaves both undo and redo disabled.
        viewModel.clearDrawingDialogCloseEvent.observe(viewLifecycleOwner) { event ->
            event.contentIfNotHandled?.let { clear ->
                if (clear) {
                    viewModel.handleBackgroundEvent(BackgroundEvent.EmptyBackgroundEvent())

                    if (defaultFilepath.exists()) {
                        viewModel.handleBackgroundEvent(BackgroundEvent.SetDefaultBackgroundEvent(UriData.UriDataDefaultBackground(Uri.fromFile(defaultFilepath))))
                    }

                    binding.btnRedo.disable()
                    binding.btnUndo.disable()
                }
            }
        }

        // Each state brings its own layer in front of the others. SHAPES and ICONS also post a
        // chooser request whose flag is true when nothing is chosen yet. NONE puts the dummy view
        // on top and detaches the text, shape and icon observers.
        viewModel.drawingState.observe(viewLifecycleOwner) { state ->
            when(state) {
                STATE.SHAPES -> {
                    binding.drawingShapeLayout.bringToFront()
                    viewModel.chooserEvent.postValue(Event(Pair(R.id.btn_choose_shape, (viewModel.drawingData.shape.shapeIcon == null))))
                }
                STATE.PENCIL, STATE.ERASER -> binding.drawingview.bringToFront()
                STATE.TEXT -> binding.drawingTextLayout.bringToFront()
                STATE.ICONS -> {
                    viewModel.chooserEvent.postValue(Event(Pair(R.id.btn_choose_icon, (viewModel.drawingData.icon.iconItem == null || viewModel.drawingData.icon.iconItem?.drawable == null))))
                    binding.drawingIconLayout.bringToFront()
                }
                STATE.IMAGES -> binding.drawingImageOverlayLayout.bringToFront()
                STATE.NONE -> {
                    binding.dummyView.bringToFront()
                    viewModel.textObserverHelper.updateObserver(null)
                    viewModel.shapeObserverHelper.updateObserver(null)
                    viewModel.iconObserverHelper.updateObserver(null)
                }
                else -> {}
            }
        }

        // Chooser requests and finished choices are handled by separate observer classes that get
        // the root view and this fragment.
        viewModel.chooserEvent.observe(viewLifecycleOwner, ChooserRequestObserver(root, this))
        viewModel.chooserDoneEvent.observe(viewLifecycleOwner, SelectedIconObserver(root, this))

        // The event pairs the anchor button with a value; the button is highlighted, its id
        // recorded for restoring, and the value is converted to Int for SliderDialog.
        viewModel.sliderEvent.observe(viewLifecycleOwner) { event ->
            event.contentIfNotHandled?.let { anchorPair ->
                selectedIconId = anchorPair.first.id
                anchorPair.first.background = ResourcesCompat.getDrawable(resources, R.drawable.icon_clicked_background, null)
                SliderDialog.getInstance(anchorPair.second.toInt()).show(childFragmentManager, "")
            }
        }

        viewModel.fontTypeEvent.observe(viewLifecycleOwner) { event ->
            event.contentIfNotHandled?.let { fontType ->
                fontType.background = ResourcesCompat.getDrawable(resources, R.drawable.icon_clicked_background, null)
                FontDialog().show(childFragmentManager, "")
            }
        }

        // Also fragment-scoped, so the source choice reaches both the photoEvent observer and the
        // selectedImageSource observer below.
        val imageSourceViewModel = ViewModelProvider(this)[ImageSourceViewModel::class.java]
        viewModel.photoEvent.observe(viewLifecycleOwner, ImageSourceSelectedObserver(imageSourceViewModel, args, this))

        val scope = this
        // Set events load the event's uri into ivBackground with its options, skipping Glide's
        // memory and disk caches so every load reads the file's current contents. An empty event
        // clears the image view.
        val observable = viewModel.eventsFlow.onEach { event ->
            when (event) {
                is BackgroundEvent.SetDefaultBackgroundEvent, is BackgroundEvent.SetExistingDrawingEvent, is BackgroundEvent.SetUserBackgroundEvent -> Glide.with(scope).load(event.uriData.uri).apply(event.options).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(binding.ivBackground)
                is BackgroundEvent.EmptyBackgroundEvent -> Glide.with(scope).clear(binding.ivBackground)
                else -> {}
            }
        }
        // The flow is handed to FlowObserver with the view lifecycle owner; all work happens in
        // onEach, so the extra block is empty.
        FlowObserver(viewLifecycleOwner, observable) {}

        // Camera capture needs the CAMERA permission and the gallery needs
        // CommonUtil.readMediaPermission. Each request passes the matching launcher plus one
        // action for the granted path and one for requesting.
        imageSourceViewModel.selectedImageSource.observe(viewLifecycleOwner) { event ->
            event.contentIfNotHandled?.let { source ->
                if (source == ImageSourceViewModel.SOURCE_NEW_IMAGE) {
                    //Call a permissions check
                    requireActivity().requestPermission(Manifest.permission.CAMERA, cameraPermissionLauncher, TakePictureAction(this), RequestCameraPermissionAction(
                        this
                    ))
                }
                else if (source == ImageSourceViewModel.SOURCE_GALLERY) {
                    //Call a permissions check
                    requireActivity().requestPermission(CommonUtil.readMediaPermission, libraryPermissionLauncher, OpenGalleryAction(this), RequestLibraryPermissionAction(this))
                }
            }
        }

        // For the background layer, the undo action is recorded before backgroundEvent is
        // overwritten, because it needs the previous event. The new background is then applied and
        // uriData reset. For an overlay, the state switches to IMAGES first, and only if needed.
        viewModel.photoLayerChoiceEvent.observe(viewLifecycleOwner) { event ->
            event.contentIfNotHandled?.let { source ->
                if (source == ImageLayerChoiceDialog.LAYER_CHOICE_BACKGROUND) {
                    val newEvent = BackgroundEvent.SetUserBackgroundEvent(viewModel.uriData)
                    viewModel.saveAction(BackgroundAction(viewModel, newEvent, viewModel.backgroundEvent))

                    viewModel.handleBackgroundEvent(newEvent)
                    viewModel.backgroundEvent = newEvent

                    viewModel.uriData = UriData.UriDataNone
                }
                else if (source == ImageLayerChoiceDialog.LAYER_CHOICE_OVERLAY) {
                    if (viewModel.drawingState.value != STATE.IMAGES) {
                        // setValue runs the drawingState observer at once, so the overlay layer is
                        // in front before addOverlay adds the image.
                        viewModel.drawingState.setValue(STATE.IMAGES)
                    }

                    binding.drawingImageOverlayLayout.addOverlay()
                }
            }
        }

        // Finds the menu button that opened the closed attribute dialog, from the current state
        // and button type, and clears its highlight. Pairings not listed give null and leave every
        // button unchanged; selectedIconId is reset either way.
        viewModel.attributeDialogCloseEvent.observe(viewLifecycleOwner) { event ->
            event.contentIfNotHandled?.let { button ->
                when (viewModel.drawingState.value) {
                    STATE.PENCIL -> {
                        when (button) {
                            AttributeDialog.LINE_WEIGHT -> binding.drawingFloatingMenu.binding.btnPencilLineWeight
                            AttributeDialog.OPACITY -> binding.drawingFloatingMenu.binding.btnPencilOpacity
                            else -> null
                        }
                    }
                    STATE.ERASER -> if (button == AttributeDialog.LINE_WEIGHT) binding.drawingFloatingMenu.binding.btnEraserLineWeight else null
                    STATE.SHAPES -> if (button == AttributeDialog.LINE_WEIGHT) binding.drawingFloatingMenu.binding.btnShapeLineWeight else null
                    STATE.TEXT -> {
                        when (button) {
                            AttributeDialog.FONT_SIZE -> binding.drawingFloatingMenu.binding.btnTextFontSize
                            AttributeDialog.FONT_TYPE -> binding.drawingFloatingMenu.binding.btnTextFontType
                            else -> null
                        }
                    }
                    else -> null
                }?.background = null

                selectedIconId = -1
            }
        }

        viewModel.createTextEvent.observe(viewLifecycleOwner) { event ->
            event.contentIfNotHandled?.let { callback ->
                binding.drawingFloatingMenu.binding.btnEditText.background = ResourcesCompat.getDrawable(resources, R.drawable.icon_clicked_background, null)
                // The text dialog gets the callback from the event, and the edit-text button stays
                // highlighted until textEnteredEvent arrives.
                ModifyTextDialog.getInstance(callback).show(childFragmentManager, "")
                selectedIconId = binding.drawingFloatingMenu.binding.btnEditText.id
            }
        }

        // The highlight is cleared even when the content was already handled, so a re-delivered
        // event still resets the button.
        viewModel.textEnteredEvent.observe(viewLifecycleOwner) { event ->
            val entry = event.contentIfNotHandled
            binding.drawingFloatingMenu.binding.btnEditText.background = null
            selectedIconId = -1

            entry?.let {
                // While a text observer is active the entry replaces that text; otherwise it is
                // added as a new text object.
                if (viewModel.textObserverHelper.isActive()) {
                    viewModel.textObserverHelper.textChanged(it)
                }
                else {
                    binding.drawingTextLayout.addNewText(entry)
                }
            }
        }

        viewModel.deleteObjectDialogShowEvent.observe(viewLifecycleOwner) { event ->
            event.contentIfNotHandled?.let { tag ->
                DeleteObjectDialog.getInstance(tag).show(childFragmentManager, "")
            }
        }

        // The tag's prefix before the first dash picks the layer that owns the object. For example
        // "icon-3" goes to drawingIconLayout.deleteByTag("icon-3"); an unknown prefix throws.
        viewModel.deleteObjectDialogCloseEvent.observe(viewLifecycleOwner) { event ->
            event.contentIfNotHandled?.let { tag ->
                val type = tag.split("-")[0]
                when (type) {
                    "overlay" -> binding.drawingImageOverlayLayout
                    "icon" -> binding.drawingIconLayout
                    "text" -> binding.drawingTextLayout
                    "shape" -> binding.drawingShapeLayout
                    else -> throw IllegalArgumentException("Invalid layout $type")
                }.deleteByTag(tag)
            }
        }

        // The progress bar is hidden on every emission, but cleanup and completion run only for
        // the first delivery of a path.
        viewModel.saveCompleteEvent.observe(viewLifecycleOwner) { event ->
            binding.pb.hide()

            event.contentIfNotHandled?.let { path ->
                // Delete existing drawing the user started with (if applicable), now that save is successful
                if (args.existingPath != null) {
                    // Inside apply, name is this File's name. The file is deleted only when
                    // cacheDir lists exactly one entry with that name and that entry equals this
                    // File, so drawings outside the cache directory are kept.
                    File(args.existingPath).apply {
                        val files = requireActivity().cacheDir.listFiles { _, filename -> name == filename }
                        if (!files.isNullOrEmpty() && files.size == 1) {
                            if (files[0] == this) {
                                delete()
                            }
                        }
                    }
                }

                // Delete temp drawing files left in the cache
                val files = requireActivity().cacheDir.listFiles { _, filename -> filename.startsWith("drawing-") }
                if (!files.isNullOrEmpty()) {
                    files.forEach { f -> f.delete() }
                }

                // The hosting activity must implement CompletionListener; otherwise the cast
                // throws ClassCastException.
                val completionListener = requireActivity() as CompletionListener
                completionListener.onComplete(path)
            }
        }

        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val args = args
        // Every ImageView directly inside the bottom menu is tinted with the title colour using
        // SRC_ATOP, which keeps each icon's shape and replaces its colour.
        val colorFilter = PorterDuffColorFilter(args.titleColor, PorterDuff.Mode.SRC_ATOP)
        binding.llBottomMenu.children.filterIsInstance<ImageView>().forEach {
            it.drawable.colorFilter = colorFilter
        }
        binding.llBottomMenu.setBackgroundColor(args.backgroundColor)

        // Saving always goes through LeaveEditorDialog(true). The item is kept in check so the
        // undo and redo logic can toggle it.
        view.findViewById<Toolbar>(R.id.editor_toolbar).menu.findItem(R.id.action_save).also { save ->
            check = save
            save.setOnMenuItemClickListener {
                LeaveEditorDialog.getInstance(true).show(childFragmentManager, "")
                true
            }
        }

        // Save starts disabled until an action or redo enables it.
        check.disable()
    }

    /**
     * Registered as a property initializer, so registration happens before the fragment is
     * created, as registerForActivityResult requires. It is internal so the permission action
     * objects can reach it.
     */
    internal val cameraPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()) { isGranted ->
        if (isGranted) {
            takePicture()
        } else {
            permissionDenied()
        }
    }

    internal val libraryPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()) { isGranted ->
            if (isGranted) {
                launchGallery()
            } else {
                permissionDenied()
            }
    }

    /**
     * After a denial, the snackbar's action opens this app's details page in system settings,
     * where the permission can be granted by hand.
     */
    private fun permissionDenied() {
        val snackbar = Snackbar.make(requireView(), R.string.permissions_denied_go_to_settings, Snackbar.LENGTH_LONG)
        snackbar.setAction(R.string.menu_settings) {
            val goToSettings = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", requireContext().packageName, null))
            goToSettings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(goToSettings)
        }
        snackbar.show()
    }

    /**
     * The drawing- prefix lets the save-complete cleanup find this capture. The authority
     * packageName + ".fileprovider" must match the FileProvider declared for the app, or
     * getUriForFile throws.
     */
    internal fun takePicture() {
        // The camera writes into a cache file shared through the FileProvider
        val file = File(requireContext().cacheDir, "drawing-${System.currentTimeMillis()}")
        val uri =
            FileProvider.getUriForFile(requireContext(), requireContext().packageName + ".fileprovider", file)
        val data = UriData.UriDataPhoto(uri)
        viewModel.uriData = data
        pictureLauncher.launch(data.uri)
    }

    /**
     * Setting NONE runs the NONE branch of the drawingState observer (dummy view to front, object
     * observers detached) before the root's children are handed to SaveHelper. The output is a
     * cache file named only by the timestamp, so the drawing- cleanup does not delete it.
     */
    private fun performSave() {
        viewModel.drawingState.value = STATE.NONE
        binding.pb.show()

        SaveHelper(binding.dummyView.width, binding.dummyView.height, binding.root.children).also { saveHelper ->
            viewModel.saveDrawing(requireContext(), File(requireContext().cacheDir, System.currentTimeMillis().toString()), saveHelper, args.saveToExternalStorage, AndroidFileRepository(requireContext()))
        }
    }

    /**
     * The save starts before the analytics event is logged; completion arrives later through
     * saveCompleteEvent.
     */
    override fun save() {
        performSave()
        viewModel.logEvent(FirebaseAnalytics)
    }

    internal fun launchGallery() {
        galleryLauncher.launch("image/*")
    }

    /**
     * Active tool; the drawingState observer maps each value to the layer that receives input.
     */
    enum class STATE {
        NONE,
        PENCIL,
        ERASER,
        TEXT,
        SHAPES,
        ICONS,
        IMAGES
    }

    companion object {
        const val EXTRA_FILE_PATH = "extra_file_path"

        const val KEY_SELECTED_ID = "key_selected_id"
        const val KEY_DRAWING_ARGS = "key_drawing_args"

        /**
         * Camera and photo library are disabled by a case-insensitive flag anywhere in the script,
         * and an explicit attribute overrides that flag. For example, a script containing
         * camera_disabled plus disable_camera="false" leaves the camera on; any attribute value
         * other than "true", in any case, counts as false. drawing_custom_icons must hold JSON for
         * the icon list, or decoding throws.
         */
        fun createArgs(attributes: Map<String, String>, javascript: String?, mediaFolder: File, existingPath: String?, saveToExternalStorage: Boolean, editorArgs: EditorArgs): DrawingArgs {
            var disablePhotoLibrary = false
            var disableCamera = false
            if (!javascript.isNullOrEmpty()) {
                disablePhotoLibrary = javascript.contains("PHOTO_LIBRARY_DISABLED", true)
                disableCamera = javascript.contains("CAMERA_DISABLED", true)
            }

            disablePhotoLibrary = if (attributes.containsKey("disable_photo_library")) attributes["disable_photo_library"].toBoolean() else disablePhotoLibrary
            disableCamera = if (attributes.containsKey("disable_camera")) attributes["disable_camera"].toBoolean() else disableCamera

            return DrawingArgs(
                disableCamera,
                disablePhotoLibrary,
                if (attributes.containsKey("drawing_custom_icons")) Json.decodeFromString(attributes["drawing_custom_icons"]!!) else listOf(),
                mediaFolder.absolutePath,
                existingPath,
                saveToExternalStorage,
                editorArgs.backgroundColor,
                editorArgs.titleColor,
                editorArgs.title)
        }
    }
}
