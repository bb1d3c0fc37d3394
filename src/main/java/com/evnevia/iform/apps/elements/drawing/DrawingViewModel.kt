/*
 * Holds the drawing screen's shared state and turns UI actions into one-shot Event values that the
 * screen observes through LiveData. Clicks reach onClick, which either switches drawingState
 * between a tool and NONE or posts an event that opens a slider, chooser, font or photo flow. A
 * picked color is written to drawingData and then pushed to the text, shape and icon observer
 * helpers. Background changes are stored in backgroundEvent and also queued on a buffered channel
 * that is read as eventsFlow. args must be assigned before loadIcons runs, and undo history lives
 * in undoRedoManager, which saveAction fills and clearDrawingDialogClosed empties.
 */
package com.evnevia.iform.apps.elements.drawing

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.View
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bumptech.glide.request.RequestOptions
import com.evnevia.iform.apps.commonresources.Analytics
import com.evnevia.iform.apps.commonresources.FormData
import com.evnevia.iform.apps.commonresources.filerepository.FileRepository
import com.evnevia.iform.apps.elements.Event
import com.evnevia.iform.apps.elements.R
import com.evnevia.iform.apps.elements.drawing.DrawingFragment.STATE
import com.evnevia.iform.apps.elements.drawing.dialogs.AttributeDialog
import com.evnevia.iform.apps.elements.drawing.dialogs.ChooserItem
import com.evnevia.iform.apps.elements.drawing.dialogs.DrawingIconRecyclerAdapter
import com.evnevia.iform.apps.elements.drawing.dialogs.IconChooserDialog
import com.evnevia.iform.apps.elements.drawing.objects.IconObserverHelper
import com.evnevia.iform.apps.elements.drawing.objects.ShapeObserverHelper
import com.evnevia.iform.apps.elements.drawing.objects.TextObserverHelper
import com.evnevia.iform.apps.elements.drawing.undoredo.Action
import com.evnevia.iform.apps.elements.drawing.undoredo.UndoRedoManager
import java.io.File
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

class DrawingViewModel : ViewModel(){

    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException; loadIcons
     * reads mediaFolder and icons from it inside its coroutine.
     */
    lateinit var args: DrawingArgs

    /**
     * Records where a background image came from; UriDataNone is the only subtype whose uri is
     * null.
     */
    abstract class UriData(val uri:Uri?){
        class UriDataPhoto(uri:Uri):UriData(uri)
        class UriDataGallery(uri:Uri):UriData(uri)
        class UriDataDefaultBackground(uri:Uri):UriData(uri)
        class UriDataExisting(uri:Uri):UriData(uri)
        object UriDataNone: UriData(null)
    }

    /**
     * Pairs a UriData with the Glide RequestOptions used to load that image.
     */
    abstract class BackgroundEvent(val uriData: UriData){
        /**
         * Its getter builds new RequestOptions with no transform on each read, unlike the
         * fitCenter options the other events keep.
         */
        class EmptyBackgroundEvent: BackgroundEvent(UriData.UriDataNone){
            override val options: RequestOptions
                get() = RequestOptions()
        }

        open class SetExistingDrawingEvent(uriData: UriData): BackgroundEvent(uriData){
            override val options: RequestOptions = RequestOptions.fitCenterTransform()
        }

        /**
         * Inherits the fitCenter options, so an "is SetExistingDrawingEvent" check also matches
         * this type.
         */
        class SetUserBackgroundEvent(uriData: UriData): SetExistingDrawingEvent(uriData)

        class SetDefaultBackgroundEvent(uriData: UriData):BackgroundEvent(uriData){
            override val options: RequestOptions = RequestOptions.fitCenterTransform()
        }
        abstract val options:RequestOptions
    }

    val drawingState: MutableLiveData<STATE> = MutableLiveData(STATE.NONE)

    val textObserverHelper = TextObserverHelper()
    val shapeObserverHelper = ShapeObserverHelper()
    val iconObserverHelper = IconObserverHelper()

    /**
     * Its color is read when loadIcons builds each icon, so icons loaded before a color change
     * keep the old color.
     */
    var drawingData = DrawingData()

    val undoRedoManager = UndoRedoManager()

    var uriData: UriData = UriData.UriDataNone

    /**
     * Starts as an empty event and is replaced by each call to handleBackgroundEvent.
     */
    var backgroundEvent: BackgroundEvent = BackgroundEvent.EmptyBackgroundEvent()

    /**
     * Starts at -1, and nothing in this class changes it.
     */
    var orientation = -1

    /**
     * Each LiveData is created on first access through lazy. postValue may be called from any
     * thread, but if it is called several times before the main thread runs, only the last value
     * is delivered.
     */
    val sliderEvent: MutableLiveData<Event<Pair<View,Int>>> by lazy { MutableLiveData() }
    val attributeDialogCloseEvent: MutableLiveData<Event<Int>> by lazy { MutableLiveData() }
    val clearDrawingDialogCloseEvent: MutableLiveData<Event<Boolean>> by lazy { MutableLiveData() }
    val photoEvent: MutableLiveData<Event<Int>> by lazy {MutableLiveData()}
    val photoLayerChoiceEvent: MutableLiveData<Event<Int>> by lazy {MutableLiveData()}
    val pickColorEvent: MutableLiveData<Event<Int>> by lazy {MutableLiveData()}
    val fontTypeEvent: MutableLiveData<Event<View>> by lazy { MutableLiveData() }
    val chooserDoneEvent: MutableLiveData<Event<Int>> by lazy { MutableLiveData() }
    val chooserEvent: MutableLiveData<Event<Pair<Int, Boolean>>> by lazy { MutableLiveData() }
    val enableDisableUndoRedoButtonEvent: MutableLiveData<Event<Action>> by lazy { MutableLiveData() }
    val saveCompleteEvent:MutableLiveData<Event<FormData.MediaData?>> by lazy { MutableLiveData() }
    val createTextEvent: MutableLiveData<Event<String>> by lazy { MutableLiveData() }
    val textEnteredEvent: MutableLiveData<Event<String>> by lazy { MutableLiveData() }
    val deleteObjectDialogShowEvent: MutableLiveData<Event<String>> by lazy { MutableLiveData() }
    val deleteObjectDialogCloseEvent: MutableLiveData<Event<String>> by lazy { MutableLiveData() }

    /**
     * With a BUFFERED channel, send suspends only when the buffer is full. receiveAsFlow hands
     * each event to exactly one collector, so events are not repeated to a second collector.
     */
    private val eventChannel = Channel<BackgroundEvent>(Channel.BUFFERED)
    val eventsFlow = eventChannel.receiveAsFlow()

    fun attributeDialogClosed(type:Int){
        attributeDialogCloseEvent.postValue(Event(type))
    }

    /**
     * History is cleared before the close event is posted.
     */
    fun clearDrawingDialogClosed(){
        undoRedoManager.clearHistory()
        clearDrawingDialogCloseEvent.postValue(Event(true))
    }

    fun photoLayerChosen(layer:Int){
        photoLayerChoiceEvent.postValue(Event(layer))
    }

    /**
     * The new color is stored first, then passed to the three helpers, then announced to
     * observers.
     */
    fun colorPicked(colorInt: Int){
        this.drawingData.color = colorInt
        textObserverHelper.colorChanged(colorInt)
        shapeObserverHelper.colorChanged(colorInt)
        iconObserverHelper.colorChanged(colorInt)
        pickColorEvent.postValue(Event(colorInt))
    }

    fun createText(currentText:String){
        createTextEvent.postValue(Event(currentText))
    }

    fun deleteObjectDialogClosed(tag:String){
        deleteObjectDialogCloseEvent.postValue(Event(tag))
    }

    // type 1 is the icon chooser, type 2 the shape chooser
    fun drawableChosen(type:Int){
        // Any type other than 1 or 2 throws on the caller's thread, and nothing is posted.
        chooserDoneEvent.postValue(Event(
            when(type){
                1 -> R.id.btn_choose_icon
                2 -> R.id.btn_choose_shape
                else -> throw IllegalArgumentException("Invalid Chooser Type")
            }
        ))
    }

    /**
     * The field is updated at once, while the send runs in a coroutine on viewModelScope and can
     * wait while the buffer is full.
     */
    fun handleBackgroundEvent(event: BackgroundEvent){
        backgroundEvent = event
        viewModelScope.launch {
            eventChannel.send(event)
        }
    }

    // Returns the part after the last "/", or the whole string if there is none
    private fun parseIconNameFromUrl(url:String):String{
        // For "a/b/star.png" the last slash is at index 3, so the substring starts at 4 and gives
        // "star.png". A trailing slash gives an empty name.
        var timeStampIndex = url.lastIndexOf("/")
        if(timeStampIndex > -1){
            timeStampIndex += 1
            if(timeStampIndex <= url.length){
                return url.substring(timeStampIndex)
            }
        }
        return url
    }

    fun loadIcons(context: Context, adapter:DrawingIconRecyclerAdapter){
        viewModelScope.launch {
            val icons =  ArrayList<ChooserItem>()

            // The icon folder is a sibling named "drawing-icons" two levels above mediaFolder, so
            // "/x/forms/media" resolves to "/x/drawing-icons".
            val photosFolder = File(File(File(args.mediaFolder).parentFile?.parentFile, "drawing-icons").absolutePath)

            args.icons.forEach {
                    val name = parseIconNameFromUrl(it)

                    // A name that matches a standard icon always uses the built-in drawable, even
                    // when a file with that name exists.
                    val standardIconIndex = IconChooserDialog.standardIconNames.indexOf(name)

                    if(standardIconIndex > -1){
                        icons.add(ChooserItem.IconItem(true, drawingData.color, IconChooserDialog.getStandardDrawable(context,standardIconIndex)))
                    }else{
                        val existingIconFile = File(photosFolder, name)
                        // Missing files, and files that Drawable.createFromPath cannot decode, are
                        // skipped without notice, so the list can be shorter than args.icons.
                        if(existingIconFile.exists()){
                            Drawable.createFromPath(existingIconFile.absolutePath)?.let { drawable -> icons.add(ChooserItem.IconItem(false, drawingData.color, drawable)) }
                        }
                    }
            }

            // viewModelScope runs on the main dispatcher, so the file checks, the decoding and
            // this update all happen on the main thread.
            adapter.updateData(icons)
        }
    }

    fun logEvent(analytics: Analytics){
        undoRedoManager.logActions(analytics)
    }

    // Slider types: 1 line weight, 2 opacity, 3 font size
    fun onClick(view: View){
        // Each tool button enters its state and each matching draw button returns to NONE; ids not
        // listed here are ignored.
        when(view.id){
            R.id.btn_pencil_tool -> drawingState.postValue(STATE.PENCIL)
            R.id.btn_pencil_draw -> drawingState.postValue(STATE.NONE)
            R.id.btn_eraser_tool -> drawingState.postValue(STATE.ERASER)
            R.id.btn_eraser_draw -> drawingState.postValue(STATE.NONE)
            R.id.btn_text_tool -> drawingState.postValue(STATE.TEXT)
            R.id.btn_text_draw -> drawingState.postValue(STATE.NONE)
            R.id.btn_shape_tool -> drawingState.postValue(STATE.SHAPES)
            R.id.btn_shape_draw -> drawingState.postValue(STATE.NONE)
            R.id.btn_icon_tool -> drawingState.postValue(STATE.ICONS)
            R.id.btn_icon_draw -> drawingState.postValue(STATE.NONE)
            R.id.btn_photo_tool -> drawingState.postValue(STATE.IMAGES)
            R.id.btn_photo_draw -> drawingState.postValue(STATE.NONE)
            // Both photo buttons share one event, and the posted view id tells the observer which
            // one was pressed.
            R.id.btn_take_photo, R.id.btn_choose_photo -> photoEvent.postValue(Event(view.id))
            R.id.btn_pencil_line_weight ->sliderEvent.postValue(Event(Pair(view,AttributeDialog.LINE_WEIGHT)))
            R.id.btn_pencil_opacity -> sliderEvent.postValue(Event(Pair(view,AttributeDialog.OPACITY)))
            R.id.btn_eraser_line_weight -> sliderEvent.postValue(Event(Pair(view,AttributeDialog.LINE_WEIGHT)))
            R.id.btn_text_font_size -> sliderEvent.postValue(Event(Pair(view,AttributeDialog.FONT_SIZE)))
            R.id.btn_text_font_type -> fontTypeEvent.postValue(Event(view))
            // When the helper returns null text, nothing is posted.
            R.id.btn_edit_text -> textObserverHelper.getText()?.let { createText(it) }
            R.id.btn_shape_line_weight -> sliderEvent.postValue(Event(Pair(view,AttributeDialog.LINE_WEIGHT)))
            // Both chooser buttons always post true alongside their own id.
            R.id.btn_choose_icon -> chooserEvent.postValue(Event(Pair(view.id,true)))
            R.id.btn_choose_shape -> chooserEvent.postValue(Event(Pair(view.id, true)))
        }
    }

    /**
     * The action is recorded before the event is posted, so observers that query the manager
     * already see it.
     */
    fun saveAction(action: Action){
        undoRedoManager.saveActionForUndo(action)
        enableDisableUndoRedoButtonEvent.postValue(Event(action))
    }

    fun saveDrawing(context: Context,
                    file: File,
                    saveHelper: SaveHelper,
                    saveToExternalStorage:Boolean,
                    fileRepository: FileRepository){
        viewModelScope.launch {
            // The completion event is posted only after save returns and, when requested, after
            // the copy to external storage. It is not posted if either of these throws.
            // A failed save posts null content, which only ends the progress display.
            val saved = saveHelper.save(context,file)
            // The copy to external storage is tried only after a successful save.
            if(saved && saveToExternalStorage){
                fileRepository.saveMediaToExternalStorage(file, "Drawing")
            }
            // Observers get MediaData wrapping the same file on success and null on failure.
            saveCompleteEvent.postValue(Event(if (saved) FormData.MediaData(file) else null))
        }
    }


    /**
     * The tag is passed through unchanged, so the close event can carry the same tag back to
     * deleteObjectDialogClosed.
     */
    fun showDeleteObjectDialog(tag:String){
        deleteObjectDialogShowEvent.postValue(Event(tag))
    }

    fun textEntered(text:String){
        textEnteredEvent.postValue(Event(text))
    }
}
