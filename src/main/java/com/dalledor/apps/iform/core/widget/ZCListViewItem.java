/*
 * Abstract base for element list rows: it holds the bound element, its data, the controller, the
 * read-only flag and a font helper. onFinishInflate styles the optional element_label view and the
 * right arrow when the layout contains them. Subclasses call super.setElementAndDataObject first
 * and then rely on mElement, mDataObject and the composed mElementLabel. setController must be
 * called before any path that uses mController.
 */
package com.dalledor.apps.iform.core.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalledor.apps.iform.core.Constants;
import com.dalledor.apps.iform.core.R;
import com.dalledor.apps.iform.core.data.ZCCompanyInfo;
import com.dalledor.apps.iform.core.data.ZCElement;
import com.dalledor.apps.iform.core.data.ZCFormula;
import com.dalledor.apps.iform.core.util.ZCFont;
import com.dalledor.apps.iform.core.util.ZLog;

/**
 * Base class for the row items of the element list. It holds the element, its
 * data object and the label view.
 */
public abstract class ZCListViewItem extends RelativeLayout {

	protected ZCElement mElement;
	protected Object mDataObject;
	protected TextView mElementLabelTextView;
	protected Context mContext;
	protected String mElementLabel;
	protected PageEditController mController;
	protected ZCFont zcFont;
    /**
     * True when the controller's data record has a server id greater than zero.
     */
    boolean isAssigned;
	private ImageView mRightArrowImageView;
	private boolean mIsReadOnly;
	private ZCFormula zcFormula;
	
	public ZCListViewItem(Context context, AttributeSet attrs){
		super(context, attrs);
		mContext = context;
		zcFont =new ZCFont(context);
		zcFormula = ZCFormula.getInstance();
	}


	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		 // Styling is skipped when the view is shown in a design-time editor.
		 if (!isInEditMode()) {
             View labelView = findViewById(R.id.element_label);
             if (labelView != null && labelView instanceof TextView) {
                 mElementLabelTextView = (TextView) labelView;
                 ZCCompanyInfo sharedCompInfo = ZCCompanyInfo.getSharedCompanyInfo();
                 try{
                     mElementLabelTextView.setTextColor(sharedCompInfo.getTextColorInt());
                     mElementLabelTextView.setShadowLayer((float) 2.0,(float)2.0,(float)2.0, sharedCompInfo.getTextHighlightColorInt());

                 } catch (IllegalArgumentException e) {
                     ZLog.e("EM2", "Error parsing color string" + e.toString());
                 }
                 mElementLabelTextView.setTextSize(zcFont.defaultFontSize());
                 mElementLabelTextView.setTypeface(zcFont.defaultFontType());
             }
             View rightArrowView = findViewById(R.id.right_arrow);
             if (rightArrowView != null) {
                 mRightArrowImageView = (ImageView) rightArrowView;
                 // The arrow is hidden for read-only rows. setReadOnly applies the same rule, so
                 // the result is the same whether it is called before or after inflation.
                 mRightArrowImageView.setVisibility(mIsReadOnly ? View.GONE : View.VISIBLE);
             }
         }
	}
	
	public void setController(PageEditController controller) {
	    mController = controller;
	    // The controller and its data record must be non-null here.
	    isAssigned = (mController.getDataRecord().getServerId() > 0);
    }
	
	public void setElementAndDataObject(ZCElement element, Object dataObject){

        if (zcFormula == null) {
            ZCFormula.getInstance();
        }

        mElement = element;
		mDataObject = dataObject;
		// Example: a required, read-only "Name" with data 42 becomes "Name *:\n42". The data is
		// shown through its string form.
		mElementLabel = mElement.getLabelToDisplay();
		if(mElement.isRequired()){
			mElementLabel += " *";
		}
		if (mElement.isReadOnly() && mDataObject != null) {
		    mElementLabel += ":\n" + mDataObject;
        }
		if(mElementLabelTextView != null){
			mElementLabelTextView.setText(mElementLabel);
			setElementIcon(element,mElementLabelTextView);
		}

	}

    /**
     * Scales the icon the same way as the check box version does, then places it left of the text
     * with 10 px padding. A null icon removes any compound drawable left from an earlier bind.
     */
    public void setElementIcon(ZCElement element,TextView textView){
        Bitmap labIcon = element.getLabelIcon();
        if(labIcon != null) {
            float ratio = (float)labIcon.getWidth()/(float)labIcon.getHeight();
            float density = getResources().getDisplayMetrics().density;

            int w = (int) Math.min(labIcon.getWidth() * density, Constants.ELEMENT_LABEL_IC_DIM * density);
            int h = Math.round( w / ratio);

            BitmapDrawable ico = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(labIcon, w, h, true));
            textView.setCompoundDrawablesWithIntrinsicBounds(ico, null, null, null);
            textView.setCompoundDrawablePadding(10);
        } else {
            textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }

	/**
	 * The arrow may be missing from the layout, or not yet bound before inflation, hence the null
	 * check.
	 */
	public void setReadOnly(boolean readOnly) {
	    mIsReadOnly = readOnly;
	    if (mRightArrowImageView != null)
		    mRightArrowImageView.setVisibility(mIsReadOnly ? View.GONE : View.VISIBLE);
	}
	
	public boolean isReadOnly(){
		return mIsReadOnly;
	}

}
