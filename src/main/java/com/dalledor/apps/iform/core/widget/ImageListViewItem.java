/*
 * A list row that shows an element's image and, for elements of data type 52, a photo count
 * against a limit. The data object picks the image source. A ZCBitmap's photo path, a list's first
 * entry and a MediaData's data are loaded through Glide with disk and memory caching turned off, a
 * Bitmap is set directly, and anything else clears the image. The limit comes from the
 * MULTIPHOTOLIMIT server value unless the element's multi_photo_element_limit attribute is
 * non-empty.
 */
package com.dalledor.apps.iform.core.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dalledor.apps.iform.core.R;
import com.dalledor.apps.iform.core.data.ZCBitmap;
import com.dalledor.apps.iform.core.data.ZCElement;
import com.dalledor.apps.iform.core.data.ZCServerConfig;
import com.evnevia.iform.apps.commonresources.FormData;

import java.io.File;
import java.util.ArrayList;

import timber.log.Timber;

public class ImageListViewItem extends ZCListViewItem {
	protected ImageView _imageView;

	public ImageListViewItem(Context context, AttributeSet attrs)
    {
		super(context, attrs);
	}

	public void onFinishInflate()
    {
		super.onFinishInflate();
		_imageView = (ImageView)findViewById(R.id.element_details);
	}

	public void setElementAndDataObject(ZCElement element, Object dataObject)
    {
		super.setElementAndDataObject(element, dataObject);

		if (mDataObject instanceof ZCBitmap)
        {
			ZCBitmap zcBitmap = (ZCBitmap)mDataObject;
			// The path is loaded as a File here, whereas the list branch below passes it to Glide
			// as a string.
			if (zcBitmap.getPhotoPath() != null)
				Glide.with(mContext).load(new File(zcBitmap.getPhotoPath())).fitCenter().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(_imageView);
			else
				_imageView.setImageBitmap(null);
		}
		else if (mDataObject instanceof Bitmap)
        {
			Bitmap bitmap = (Bitmap)mDataObject;
			_imageView.setImageBitmap(bitmap);
		}
		else if (mDataObject instanceof FormData.MediaData)
        {
			Glide.with(mContext).load(((FormData.MediaData)mDataObject).getData()).fitCenter().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(_imageView);
		}
        else if (mDataObject instanceof ArrayList && element.getDataType() == 52)
        {
			if (((ArrayList)mDataObject).size() > 0)
            {
                ZCBitmap zcBitmap = (ZCBitmap)(((ArrayList)mDataObject).get(0));

                if (zcBitmap.getPhotoPath() != null)
                {
                    Glide.with(mContext).load(zcBitmap.getPhotoPath()).fitCenter().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(_imageView);
                }
                else
                {
                    _imageView.setImageBitmap(null);
                }
		    }
            else
            {
		        _imageView.setImageBitmap(null);
			}
		}
        else
        {
		    _imageView.setImageBitmap(null);
		}

		if (element.getDataType() == 52)
        {
			TextView tv     = (TextView)findViewById(R.id.element_image_count);

			// check element specific limit
			String limit    = ZCServerConfig.getValueByName("MULTIPHOTOLIMIT");

			// A non-empty per-element attribute overrides the server-wide limit.
			if (element.getDynamicAttributesMap().containsKey("multi_photo_element_limit"))
			{
				String dynamicAttr = element.getDynamicAttributesMap().get("multi_photo_element_limit");
				Timber.e("dynamicAttr: " + dynamicAttr);

				if (dynamicAttr != null && dynamicAttr.length() > 0)
				{
					limit = dynamicAttr;
				}
			}

			Timber.e("limit: " + limit);

			// For example, a three-item list with limit "5" shows "(3/5)". A data object that is
			// not a list shows a count of 0, and a null limit shows 0.
			tv.setText("(" + (mDataObject != null && mDataObject instanceof ArrayList ? ((ArrayList)mDataObject).size() : "0") + "/" + (limit != null ? limit : "0") + ")");	
		}
	}
}
