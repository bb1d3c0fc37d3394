/*
 * A list row that shows the element's label icon scaled to the full display width, keeping its
 * aspect ratio, or clears the image when the element has no icon.
 */
package com.dalledor.apps.iform.core.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalledor.apps.iform.core.R;
import com.dalledor.apps.iform.core.data.ZCElement;

public class ImageLabelListViewItem extends ZCListViewItem {
    public TextView _details;
	protected ImageView _labelImageView;
	
	public ImageLabelListViewItem(Context context, AttributeSet attrs)
    {
		super(context, attrs);
	}

	/**
	 * The cast requires the view's context to be an Activity, and any other Context throws
	 * ClassCastException.
	 */
	private int getDisplayWidth()
    {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		((Activity)getContext()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		return displayMetrics.widthPixels;
	}

	public void onFinishInflate()
    {
		super.onFinishInflate();
		_labelImageView = (ImageView)findViewById(R.id.element_image_label);
	}

	public void setElementAndDataObject(ZCElement element, Object dataObject)
    {
		super.setElementAndDataObject(element, dataObject);

		if (mElement.getLabelIcon() != null && mElement.getLabelIcon() instanceof Bitmap)
        {

			Bitmap imageViewSrcBitmap = mElement.getLabelIcon();

			int srcImageWidth = imageViewSrcBitmap.getWidth();
			int srcImageHeight = imageViewSrcBitmap.getHeight();

			int parentWidth = getDisplayWidth();
			// The width ratio scales the height to keep the aspect ratio. For example, a 200x100
			// icon on a 1080-pixel display gives ratio 5.4 and a 1080x540 bitmap, with the height
			// truncated to an int. A new scaled bitmap is created on every call.
			float widthRatio = ((float) parentWidth / (float) srcImageWidth);

			int newWidth = parentWidth;
			int newHeight = (int) (srcImageHeight * widthRatio);

			Bitmap newImage = Bitmap.createScaledBitmap(imageViewSrcBitmap, newWidth, newHeight, true);

			_labelImageView.setImageBitmap(newImage);
		}
		else
        {
			_labelImageView.setImageBitmap(null);
		}


	}
}
