/*
 * Binds a drawing menu layout to a DrawingViewModel. Twenty-three of its twenty-four image views
 * forward clicks to the model, and seven LinearLayout groups are shown or hidden from the model's
 * drawing state LiveData. setDrawingViewModel, invalidateAll and onFieldChange only set bits in
 * mDirtyFlags under a lock and ask for a rebind. executeBindings later takes and clears those
 * bits, reads the state once, and writes the visibilities; after invalidateAll it also sets the
 * click listeners. Clicks come back through _internalCallbackOnClick with a source id fixed in the
 * constructor, and the model is read at click time, so a new model needs no listener rewiring.
 */
package com.evnevia.iform.apps.elements.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evnevia.iform.apps.elements.BR;

/**
 * The binding passes itself to every click listener it creates, which is why it implements the
 * Listener interface; the int given with it is the source id that _internalCallbackOnClick
 * switches on.
 */
public class DrawingFloatingMenuBindingLandImpl extends DrawingFloatingMenuBinding implements com.evnevia.iform.apps.elements.generated.callback.OnClickListener.Listener {

    /**
     * Both lookups stay null, so mapBindings gets no included layouts and no extra id-only views;
     * every bound view is reached through the 31 slots passed to the constructor below.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback27;
    /**
     * Each listener field's number is its source id plus 23: mCallback24 carries id 1, mCallback27
     * carries id 4 and mCallback46 carries id 23. The fields are final and built once in the
     * constructor.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback39;
    @Nullable
    private final android.view.View.OnClickListener mCallback35;
    @Nullable
    private final android.view.View.OnClickListener mCallback43;
    @Nullable
    private final android.view.View.OnClickListener mCallback30;
    @Nullable
    private final android.view.View.OnClickListener mCallback42;
    @Nullable
    private final android.view.View.OnClickListener mCallback28;
    @Nullable
    private final android.view.View.OnClickListener mCallback36;
    @Nullable
    private final android.view.View.OnClickListener mCallback24;
    @Nullable
    private final android.view.View.OnClickListener mCallback32;
    @Nullable
    private final android.view.View.OnClickListener mCallback44;
    @Nullable
    private final android.view.View.OnClickListener mCallback31;
    @Nullable
    private final android.view.View.OnClickListener mCallback25;
    @Nullable
    private final android.view.View.OnClickListener mCallback37;
    @Nullable
    private final android.view.View.OnClickListener mCallback45;
    @Nullable
    private final android.view.View.OnClickListener mCallback33;
    @Nullable
    private final android.view.View.OnClickListener mCallback29;
    @Nullable
    private final android.view.View.OnClickListener mCallback40;
    @Nullable
    private final android.view.View.OnClickListener mCallback38;
    @Nullable
    private final android.view.View.OnClickListener mCallback26;
    @Nullable
    private final android.view.View.OnClickListener mCallback34;
    @Nullable
    private final android.view.View.OnClickListener mCallback46;
    @Nullable
    private final android.view.View.OnClickListener mCallback41;

    /**
     * mapBindings walks the root views and fills an array of 31 slots, indices 0 to 30. The
     * private constructor casts 24 of them to ImageView and 7 to LinearLayout and hands them to
     * the base class.
     */
    public DrawingFloatingMenuBindingLandImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View[] roots) {
        this(bindingComponent, roots, mapBindings(bindingComponent, roots, 31, sIncludes, sViewsWithIds));
    }
    private DrawingFloatingMenuBindingLandImpl(androidx.databinding.DataBindingComponent bindingComponent, View[] roots, Object[] bindings) {
        // The 1 after the root is the number of observed local fields: only field 0, the drawing
        // state LiveData, which executeBindings registers and onFieldChange handles. Only roots[0]
        // goes to the base class; the full roots array is used again only for setRootTag.
        super(bindingComponent, roots[0], 1
            , (android.widget.ImageView) bindings[26]
            , (android.widget.ImageView) bindings[30]
            , (android.widget.ImageView) bindings[23]
            , (android.widget.ImageView) bindings[19]
            , (android.widget.ImageView) bindings[13]
            , (android.widget.ImageView) bindings[14]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.ImageView) bindings[25]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.ImageView) bindings[0]
            , (android.widget.ImageView) bindings[9]
            , (android.widget.ImageView) bindings[10]
            , (android.widget.ImageView) bindings[11]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.ImageView) bindings[28]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.ImageView) bindings[21]
            , (android.widget.ImageView) bindings[22]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.ImageView) bindings[29]
            , (android.widget.ImageView) bindings[16]
            , (android.widget.ImageView) bindings[18]
            , (android.widget.ImageView) bindings[17]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.LinearLayout) bindings[12]
            , (android.widget.LinearLayout) bindings[24]
            , (android.widget.LinearLayout) bindings[27]
            , (android.widget.LinearLayout) bindings[1]
            , (android.widget.LinearLayout) bindings[8]
            , (android.widget.LinearLayout) bindings[20]
            , (android.widget.LinearLayout) bindings[15]
            );
        // Each view is now held in a field, so the tag the layout put on it for mapBindings is
        // cleared and does not stay on the view.
        this.btnChooseIcon.setTag(null);
        this.btnChoosePhoto.setTag(null);
        this.btnChooseShape.setTag(null);
        this.btnEditText.setTag(null);
        this.btnEraserDraw.setTag(null);
        this.btnEraserLineWeight.setTag(null);
        this.btnEraserTool.setTag(null);
        this.btnIconDraw.setTag(null);
        this.btnIconTool.setTag(null);
        this.btnPaletteTool.setTag(null);
        this.btnPencilDraw.setTag(null);
        this.btnPencilLineWeight.setTag(null);
        this.btnPencilOpacity.setTag(null);
        this.btnPencilTool.setTag(null);
        this.btnPhotoDraw.setTag(null);
        this.btnPhotoTool.setTag(null);
        this.btnShapeDraw.setTag(null);
        this.btnShapeLineWeight.setTag(null);
        this.btnShapeTool.setTag(null);
        this.btnTakePhoto.setTag(null);
        this.btnTextDraw.setTag(null);
        this.btnTextFontSize.setTag(null);
        this.btnTextFontType.setTag(null);
        this.btnTextTool.setTag(null);
        this.llDrawingGroupEraser.setTag(null);
        this.llDrawingGroupIcons.setTag(null);
        this.llDrawingGroupImages.setTag(null);
        this.llDrawingGroupMain.setTag(null);
        this.llDrawingGroupPencil.setTag(null);
        this.llDrawingGroupShapes.setTag(null);
        this.llDrawingGroupText.setTag(null);
        // setRootTag ties this binding to the root views, so the binding can be found from them
        // later.
        setRootTag(roots);
        // listeners
        mCallback27 = new com.evnevia.iform.apps.elements.generated.callback.OnClickListener(this, 4);
        // Source ids across the 23 listeners run 1 to 23 with no gaps or repeats, and each must
        // have a case in _internalCallbackOnClick; a listener given an id with no case would do
        // nothing when clicked.
        mCallback39 = new com.evnevia.iform.apps.elements.generated.callback.OnClickListener(this, 16);
        mCallback35 = new com.evnevia.iform.apps.elements.generated.callback.OnClickListener(this, 12);
        mCallback43 = new com.evnevia.iform.apps.elements.generated.callback.OnClickListener(this, 20);
        mCallback30 = new com.evnevia.iform.apps.elements.generated.callback.OnClickListener(this, 7);
        mCallback42 = new com.evnevia.iform.apps.elements.generated.callback.OnClickListener(this, 19);
        mCallback28 = new com.evnevia.iform.apps.elements.generated.callback.OnClickListener(this, 5);
        mCallback36 = new com.evnevia.iform.apps.elements.generated.callback.OnClickListener(this, 13);
        mCallback24 = new com.evnevia.iform.apps.elements.generated.callback.OnClickListener(this, 1);
        mCallback32 = new com.evnevia.iform.apps.elements.generated.callback.OnClickListener(this, 9);
        mCallback44 = new com.evnevia.iform.apps.elements.generated.callback.OnClickListener(this, 21);
        mCallback31 = new com.evnevia.iform.apps.elements.generated.callback.OnClickListener(this, 8);
        mCallback25 = new com.evnevia.iform.apps.elements.generated.callback.OnClickListener(this, 2);
        mCallback37 = new com.evnevia.iform.apps.elements.generated.callback.OnClickListener(this, 14);
        mCallback45 = new com.evnevia.iform.apps.elements.generated.callback.OnClickListener(this, 22);
        mCallback33 = new com.evnevia.iform.apps.elements.generated.callback.OnClickListener(this, 10);
        mCallback29 = new com.evnevia.iform.apps.elements.generated.callback.OnClickListener(this, 6);
        mCallback40 = new com.evnevia.iform.apps.elements.generated.callback.OnClickListener(this, 17);
        mCallback38 = new com.evnevia.iform.apps.elements.generated.callback.OnClickListener(this, 15);
        mCallback26 = new com.evnevia.iform.apps.elements.generated.callback.OnClickListener(this, 3);
        mCallback34 = new com.evnevia.iform.apps.elements.generated.callback.OnClickListener(this, 11);
        mCallback46 = new com.evnevia.iform.apps.elements.generated.callback.OnClickListener(this, 23);
        mCallback41 = new com.evnevia.iform.apps.elements.generated.callback.OnClickListener(this, 18);
        // Runs after every listener exists, because invalidateAll sets bit 0x4 and the first
        // executeBindings pass then wires all 23 buttons and computes every visibility.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Returns true while any bit is set, including bits from setDrawingViewModel or a state
        // change that no executeBindings pass has consumed yet.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only BR.drawingViewModel is accepted; any other id returns false and changes nothing. For
     * that id, a value that is not a DrawingViewModel fails the cast with ClassCastException,
     * while null is accepted and detaches the model.
     */
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.drawingViewModel == variableId) {
            setDrawingViewModel((com.evnevia.iform.apps.elements.drawing.DrawingViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Stores the model, then sets bit 0x2 and requests a rebind. Observation of the old model's
     * state LiveData is replaced only in the next executeBindings, through
     * updateLiveDataRegistration. A null model is allowed and makes that pass hide every group.
     */
    public void setDrawingViewModel(@Nullable com.evnevia.iform.apps.elements.drawing.DrawingViewModel DrawingViewModel) {
        this.mDrawingViewModel = DrawingViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.drawingViewModel);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeDrawingViewModelDrawingState((androidx.lifecycle.MutableLiveData<com.evnevia.iform.apps.elements.drawing.DrawingFragment.STATE>) object, fieldId);
        }
        return false;
    }
    /**
     * Only a change reported as BR._all marks bit 0x1; other field ids return false and leave
     * mDirtyFlags as it is.
     */
    private boolean onChangeDrawingViewModelDrawingState(androidx.lifecycle.MutableLiveData<com.evnevia.iform.apps.elements.drawing.DrawingFragment.STATE> DrawingViewModelDrawingState, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    /**
     * Takes and clears the dirty bits under the lock before any work, so a change that arrives
     * while views are being updated sets fresh bits and triggers a later pass instead of being
     * erased. Everything after the copy works on the local dirtyFlags only.
     */
    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        androidx.lifecycle.LiveData<com.evnevia.iform.apps.elements.drawing.DrawingFragment.STATE> drawingViewModelDrawingState = null;
        com.evnevia.iform.apps.elements.drawing.DrawingFragment.STATE drawingViewModelDrawingStateGetValue = null;
        boolean drawingViewModelDrawingStateEraser = false;
        boolean drawingViewModelDrawingStateIcons = false;
        boolean drawingViewModelDrawingStateNone = false;
        boolean drawingViewModelDrawingStateImages = false;
        boolean drawingViewModelDrawingStateShapes = false;
        boolean drawingViewModelDrawingStatePencil = false;
        boolean drawingViewModelDrawingStateText = false;
        int drawingViewModelDrawingStateEraserVisibility = 0;
        int drawingViewModelDrawingStateIconsVisibility = 0;
        int drawingViewModelDrawingStateNoneVisibility = 0;
        int drawingViewModelDrawingStateImagesVisibility = 0;
        int drawingViewModelDrawingStateShapesVisibility = 0;
        int drawingViewModelDrawingStatePencilVisibility = 0;
        int drawingViewModelDrawingStateTextVisibility = 0;
        com.evnevia.iform.apps.elements.drawing.DrawingViewModel drawingViewModel = mDrawingViewModel;

        // Any of bit 0x1 (state changed), 0x2 (new model) or 0x4 (full invalidate) makes the pass
        // reread the state.
        if ((dirtyFlags & 0x7L) != 0) {



                // With a null model the LiveData stays null, so the registration call below stops
                // observing slot 0.
                if (drawingViewModel != null) {
                    // read drawingViewModel.drawingState
                    drawingViewModelDrawingState = drawingViewModel.getDrawingState();
                }
            // Registering on every pass keeps slot 0 pointed at the current model's LiveData, so
            // after a model swap only the new LiveData's changes reach onFieldChange.
            updateLiveDataRegistration(0, drawingViewModelDrawingState);


                // A null LiveData or a null value leaves all seven comparisons false; every group
                // then gets 8, so even llDrawingGroupMain is hidden.
                if (drawingViewModelDrawingState != null) {
                    // read drawingViewModel.drawingState.value
                    drawingViewModelDrawingStateGetValue = drawingViewModelDrawingState.getValue();
                }


                // read drawingViewModel.drawingState.value == com.evnevia.iform.apps.elements.drawing.DrawingFragment.STATE.ERASER
                drawingViewModelDrawingStateEraser = (drawingViewModelDrawingStateGetValue) == (com.evnevia.iform.apps.elements.drawing.DrawingFragment.STATE.ERASER);
                // read drawingViewModel.drawingState.value == com.evnevia.iform.apps.elements.drawing.DrawingFragment.STATE.ICONS
                drawingViewModelDrawingStateIcons = (drawingViewModelDrawingStateGetValue) == (com.evnevia.iform.apps.elements.drawing.DrawingFragment.STATE.ICONS);
                // read drawingViewModel.drawingState.value == com.evnevia.iform.apps.elements.drawing.DrawingFragment.STATE.NONE
                drawingViewModelDrawingStateNone = (drawingViewModelDrawingStateGetValue) == (com.evnevia.iform.apps.elements.drawing.DrawingFragment.STATE.NONE);
                // read drawingViewModel.drawingState.value == com.evnevia.iform.apps.elements.drawing.DrawingFragment.STATE.IMAGES
                drawingViewModelDrawingStateImages = (drawingViewModelDrawingStateGetValue) == (com.evnevia.iform.apps.elements.drawing.DrawingFragment.STATE.IMAGES);
                // read drawingViewModel.drawingState.value == com.evnevia.iform.apps.elements.drawing.DrawingFragment.STATE.SHAPES
                drawingViewModelDrawingStateShapes = (drawingViewModelDrawingStateGetValue) == (com.evnevia.iform.apps.elements.drawing.DrawingFragment.STATE.SHAPES);
                // read drawingViewModel.drawingState.value == com.evnevia.iform.apps.elements.drawing.DrawingFragment.STATE.PENCIL
                drawingViewModelDrawingStatePencil = (drawingViewModelDrawingStateGetValue) == (com.evnevia.iform.apps.elements.drawing.DrawingFragment.STATE.PENCIL);
                // read drawingViewModel.drawingState.value == com.evnevia.iform.apps.elements.drawing.DrawingFragment.STATE.TEXT
                drawingViewModelDrawingStateText = (drawingViewModelDrawingStateGetValue) == (com.evnevia.iform.apps.elements.drawing.DrawingFragment.STATE.TEXT);
                // Each comparison sets one of a pair of bits in the local copy only, for example
                // ERASER true gives 0x40 and false gives 0x20. The 0x7 test already held on entry,
                // so each of these inner tests passes, and mDirtyFlags itself is not touched.
                if((dirtyFlags & 0x7L) != 0) {
                    if(drawingViewModelDrawingStateEraser) {
                            dirtyFlags |= 0x40L;
                    }
                    else {
                            dirtyFlags |= 0x20L;
                    }
                }
                if((dirtyFlags & 0x7L) != 0) {
                    if(drawingViewModelDrawingStateIcons) {
                            dirtyFlags |= 0x100L;
                    }
                    else {
                            dirtyFlags |= 0x80L;
                    }
                }
                if((dirtyFlags & 0x7L) != 0) {
                    if(drawingViewModelDrawingStateNone) {
                            dirtyFlags |= 0x400L;
                    }
                    else {
                            dirtyFlags |= 0x200L;
                    }
                }
                if((dirtyFlags & 0x7L) != 0) {
                    if(drawingViewModelDrawingStateImages) {
                            dirtyFlags |= 0x10000L;
                    }
                    else {
                            dirtyFlags |= 0x8000L;
                    }
                }
                if((dirtyFlags & 0x7L) != 0) {
                    if(drawingViewModelDrawingStateShapes) {
                            dirtyFlags |= 0x4000L;
                    }
                    else {
                            dirtyFlags |= 0x2000L;
                    }
                }
                if((dirtyFlags & 0x7L) != 0) {
                    if(drawingViewModelDrawingStatePencil) {
                            dirtyFlags |= 0x1000L;
                    }
                    else {
                            dirtyFlags |= 0x800L;
                    }
                }
                if((dirtyFlags & 0x7L) != 0) {
                    if(drawingViewModelDrawingStateText) {
                            dirtyFlags |= 0x10L;
                    }
                    else {
                            dirtyFlags |= 0x8L;
                    }
                }
                    // read drawingViewModel.drawingState.value == NONE ? View.VISIBLE : View.GONE
                    drawingViewModelDrawingStateNoneVisibility = (drawingViewModelDrawingStateNone) ? (0) : (8);
                    // read drawingViewModel.drawingState.value == IMAGES ? View.VISIBLE : View.GONE
                    drawingViewModelDrawingStateImagesVisibility = (drawingViewModelDrawingStateImages) ? (0) : (8);
                    // read drawingViewModel.drawingState.value == SHAPES ? View.VISIBLE : View.GONE
                    drawingViewModelDrawingStateShapesVisibility = (drawingViewModelDrawingStateShapes) ? (0) : (8);
                    // read drawingViewModel.drawingState.value == PENCIL ? View.VISIBLE : View.GONE
                    drawingViewModelDrawingStatePencilVisibility = (drawingViewModelDrawingStatePencil) ? (0) : (8);
                    // read drawingViewModel.drawingState.value == TEXT ? View.VISIBLE : View.GONE
                    drawingViewModelDrawingStateTextVisibility = (drawingViewModelDrawingStateText) ? (0) : (8);
                    // read drawingViewModel.drawingState.value == ERASER ? View.VISIBLE : View.GONE
                    drawingViewModelDrawingStateEraserVisibility = (drawingViewModelDrawingStateEraser) ? (0) : (8);
                    // read drawingViewModel.drawingState.value == ICONS ? View.VISIBLE : View.GONE
                    drawingViewModelDrawingStateIconsVisibility = (drawingViewModelDrawingStateIcons) ? (0) : (8);
        }
        // Bit 0x4 comes only from invalidateAll, so listeners are set after construction or a full
        // invalidate, not when the model changes; this works because the listeners read
        // mDrawingViewModel at click time. btnPaletteTool gets no listener here.
        if ((dirtyFlags & 0x4L) != 0) {

            // btnChooseIcon gets mCallback43, which carries id 20; the id only picks a switch
            // case, and the clicked view is what reaches the model.
            this.btnChooseIcon.setOnClickListener(mCallback43);
            this.btnChoosePhoto.setOnClickListener(mCallback46);
            this.btnChooseShape.setOnClickListener(mCallback41);
            this.btnEditText.setOnClickListener(mCallback38);
            this.btnEraserDraw.setOnClickListener(mCallback33);
            this.btnEraserLineWeight.setOnClickListener(mCallback34);
            this.btnEraserTool.setOnClickListener(mCallback25);
            this.btnIconDraw.setOnClickListener(mCallback42);
            this.btnIconTool.setOnClickListener(mCallback28);
            this.btnPencilDraw.setOnClickListener(mCallback30);
            this.btnPencilLineWeight.setOnClickListener(mCallback31);
            this.btnPencilOpacity.setOnClickListener(mCallback32);
            this.btnPencilTool.setOnClickListener(mCallback24);
            this.btnPhotoDraw.setOnClickListener(mCallback44);
            this.btnPhotoTool.setOnClickListener(mCallback27);
            this.btnShapeDraw.setOnClickListener(mCallback39);
            this.btnShapeLineWeight.setOnClickListener(mCallback40);
            this.btnShapeTool.setOnClickListener(mCallback29);
            this.btnTakePhoto.setOnClickListener(mCallback45);
            this.btnTextDraw.setOnClickListener(mCallback35);
            this.btnTextFontSize.setOnClickListener(mCallback37);
            this.btnTextFontType.setOnClickListener(mCallback36);
            this.btnTextTool.setOnClickListener(mCallback26);
        }
        // NONE shows llDrawingGroupMain, and each tool state shows its own group. For PENCIL,
        // llDrawingGroupPencil gets 0 (VISIBLE) and the other six get 8 (GONE). The seven
        // comparisons are against distinct values, so at most one group is visible at a time.
        if ((dirtyFlags & 0x7L) != 0) {

            this.llDrawingGroupEraser.setVisibility(drawingViewModelDrawingStateEraserVisibility);
            this.llDrawingGroupIcons.setVisibility(drawingViewModelDrawingStateIconsVisibility);
            this.llDrawingGroupImages.setVisibility(drawingViewModelDrawingStateImagesVisibility);
            this.llDrawingGroupMain.setVisibility(drawingViewModelDrawingStateNoneVisibility);
            this.llDrawingGroupPencil.setVisibility(drawingViewModelDrawingStatePencilVisibility);
            this.llDrawingGroupShapes.setVisibility(drawingViewModelDrawingStateShapesVisibility);
            this.llDrawingGroupText.setVisibility(drawingViewModelDrawingStateTextVisibility);
        }
    }
    /**
     * Reads mDrawingViewModel into a local once, so the null check and the call see the same
     * object even if setDrawingViewModel runs meanwhile. With no model the click is dropped, and
     * an id outside 1 to 23 matches no case and also does nothing.
     */
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        boolean drawingViewModelJavaLangObjectNull = false;
        android.view.View view = callbackArg_0;
        com.evnevia.iform.apps.elements.drawing.DrawingViewModel drawingViewModel = mDrawingViewModel;
        // drawingViewModel != null
        drawingViewModelJavaLangObjectNull = (drawingViewModel) != (null);
        // Every case from 1 to 23 does the same thing, so the model receives only the clicked
        // view, not the source id.
        switch(sourceId) {
            case 1: {
                if (drawingViewModelJavaLangObjectNull) {
                    drawingViewModel.onClick(view);
                }
                break;
            }
            case 2: {
                if (drawingViewModelJavaLangObjectNull) {
                    drawingViewModel.onClick(view);
                }
                break;
            }
            case 3: {
                if (drawingViewModelJavaLangObjectNull) {
                    drawingViewModel.onClick(view);
                }
                break;
            }
            case 4: {
                if (drawingViewModelJavaLangObjectNull) {
                    drawingViewModel.onClick(view);
                }
                break;
            }
            case 5: {
                if (drawingViewModelJavaLangObjectNull) {
                    drawingViewModel.onClick(view);
                }
                break;
            }
            case 6: {
                if (drawingViewModelJavaLangObjectNull) {
                    drawingViewModel.onClick(view);
                }
                break;
            }
            case 7: {
                if (drawingViewModelJavaLangObjectNull) {
                    drawingViewModel.onClick(view);
                }
                break;
            }
            case 8: {
                if (drawingViewModelJavaLangObjectNull) {
                    drawingViewModel.onClick(view);
                }
                break;
            }
            case 9: {
                if (drawingViewModelJavaLangObjectNull) {
                    drawingViewModel.onClick(view);
                }
                break;
            }
            case 10: {
                if (drawingViewModelJavaLangObjectNull) {
                    drawingViewModel.onClick(view);
                }
                break;
            }
            case 11: {
                if (drawingViewModelJavaLangObjectNull) {
                    drawingViewModel.onClick(view);
                }
                break;
            }
            case 12: {
                if (drawingViewModelJavaLangObjectNull) {
                    drawingViewModel.onClick(view);
                }
                break;
            }
            case 13: {
                if (drawingViewModelJavaLangObjectNull) {
                    drawingViewModel.onClick(view);
                }
                break;
            }
            case 14: {
                if (drawingViewModelJavaLangObjectNull) {
                    drawingViewModel.onClick(view);
                }
                break;
            }
            case 15: {
                if (drawingViewModelJavaLangObjectNull) {
                    drawingViewModel.onClick(view);
                }
                break;
            }
            case 16: {
                if (drawingViewModelJavaLangObjectNull) {
                    drawingViewModel.onClick(view);
                }
                break;
            }
            case 17: {
                if (drawingViewModelJavaLangObjectNull) {
                    drawingViewModel.onClick(view);
                }
                break;
            }
            case 18: {
                if (drawingViewModelJavaLangObjectNull) {
                    drawingViewModel.onClick(view);
                }
                break;
            }
            case 19: {
                if (drawingViewModelJavaLangObjectNull) {
                    drawingViewModel.onClick(view);
                }
                break;
            }
            case 20: {
                if (drawingViewModelJavaLangObjectNull) {
                    drawingViewModel.onClick(view);
                }
                break;
            }
            case 21: {
                if (drawingViewModelJavaLangObjectNull) {
                    drawingViewModel.onClick(view);
                }
                break;
            }
            case 22: {
                if (drawingViewModelJavaLangObjectNull) {
                    drawingViewModel.onClick(view);
                }
                break;
            }
            // Id 23 comes from mCallback46, the listener set on btnChoosePhoto.
            case 23: {
                if (drawingViewModelJavaLangObjectNull) {
                    drawingViewModel.onClick(view);
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): drawingViewModel.drawingState
        flag 1 (0x2L): drawingViewModel
flag mapping end*/
}
