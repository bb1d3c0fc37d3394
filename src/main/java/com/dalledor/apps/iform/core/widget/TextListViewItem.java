/*
 * Shows an element's data as text under its label, with an attachment button that opens an Intent
 * supplied by the controller. Rows can be bound again and again, so every call to
 * setElementAndDataObject resets the button, its listener and the text colour before it sets the
 * new text.
 */
package com.dalledor.apps.iform.core.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalledor.apps.iform.core.EMApplication;
import com.dalledor.apps.iform.core.R;
import com.dalledor.apps.iform.core.data.ZCElement;

/**
 * A row item in the element list that shows the element's data as text,
 * with an optional attachment button.
 */
public class TextListViewItem extends ZCListViewItem {

	private ImageView mAttachmentButton; 
	public TextView _details;
	
    public TextListViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		_details = (TextView) findViewById(R.id.element_details);
		mAttachmentButton = (ImageView)findViewById(R.id.iv_attachment);
		_details.setTextSize(zcFont.defaultFontSize());
		_details.setTypeface(zcFont.defaultFontType());
	}
	
	@Override
	public void setElementAndDataObject(ZCElement element, Object dataObject){
		super.setElementAndDataObject(element, dataObject);		

		// The button appears only for a non-null, non-empty attachment link. The layout may have
		// no such button, which is why it is null-checked in both branches.
		if(mAttachmentButton != null && element.getAttachmentLink() != null && !element.getAttachmentLink().isEmpty()){
			mAttachmentButton.setVisibility(View.VISIBLE);
			mAttachmentButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = mController.getAttachmentIntent(mContext, element);
					mContext.startActivity(intent);					
				}
			});
		} else if(mAttachmentButton != null){
			mAttachmentButton.setVisibility(View.GONE);
			// The old listener is cleared so that a reused row does not open the previous
			// element's attachment.
			mAttachmentButton.setOnClickListener(null);
		}
		boolean dispDblAsInt = EMApplication.getInstance().getApplicationContext().getResources()
				.getBoolean(R.bool.prefs_number_element_js);
		// The colour is reset on every bind because the NaN case below may have made it
		// transparent for an earlier element.
		int color = EMApplication.getInstance().getApplicationContext().getResources().getColor(R.color.title_text_alt);
		 _details.setTextColor(color);

	    // When the element asks to hide typing, getDisplayData receives true.
	    boolean flag = false;
	    if(element.shouldHideTyping())
	        flag = true;
        if (mDataObject != null){
        	if (dispDblAsInt) {
        	    if(mDataObject instanceof Double){
                    // With the resource flag set, a Double NaN value is still given to
                    // getDisplayData, but it is drawn in a transparent colour so nothing shows.
                    if (((Double) mDataObject).isNaN())
                    {
                        _details.setTextColor(Color.TRANSPARENT);
                    }
                }
        		_details.setText(mElement.getDisplayData(mDataObject, flag, mElement.getDynamicAttributesMap()));
    		} else{
    			_details.setText(mElement.getDisplayData(mDataObject, flag, mElement.getDynamicAttributesMap()));
    		}
        } else {
            // Null data clears any text left from an earlier bind.
            _details.setText(null);
        }
	}

}
