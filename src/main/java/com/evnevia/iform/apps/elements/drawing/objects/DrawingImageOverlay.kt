/*
 * A drawing object that shows an image loaded by Glide from its UriData's uri. The image sits in a
 * 200 dp square with 30 dp padding. The one-argument constructor leaves UriDataNone and an empty
 * ImageView. The two-argument constructor fills both and places the image under the object's
 * buttons.
 */
package com.evnevia.iform.apps.elements.drawing.objects

import android.content.Context
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.evnevia.iform.apps.elements.drawing.DrawingViewModel
import com.evnevia.iform.apps.elements.drawing.dpToPx

internal class DrawingImageOverlay : DrawingObject {

    var uriData: DrawingViewModel.UriData
    var imageView: ImageView

    override val prefix: String
        get() = "overlay"

    @Suppress("unused")
    constructor(context: Context): super(context) {
        imageView = ImageView(context)
        uriData = DrawingViewModel.UriData.UriDataNone
    }

    @Suppress("unused")
    constructor(context: Context, uriData: DrawingViewModel.UriData): this(context) {
        this.uriData = uriData
        // ViewGroups skip onDraw by default, and this turns drawing back on.
        setWillNotDraw(false)
        val size = 200.dpToPx(context).toInt()
        setParams(size, size)
        // A value of -1 is MATCH_PARENT, so the image fills the object and is centered.
        val params = FrameLayout.LayoutParams(-1, -1).apply {
            gravity = Gravity.CENTER
        }
        imageView.apply {
            val padding = 30.dpToPx(context).toInt()
            setPadding(padding, padding, padding, padding)
            layoutParams = params
            // Passing this view to Glide ties the load to the view's lifecycle, and fitCenter
            // scales the image to fit inside the padded area.
            Glide.with(this@DrawingImageOverlay).load(uriData.uri).fitCenter().into(this)
        }
        addView(imageView)
        bringButtonsToFront()
        contentView = imageView
    }
}
