/*
 * Declares a list row view that adds a public details text view to its base row and passes
 * construction straight to the base class.
 */
package com.dalledor.apps.iform.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class LabelListViewItem extends ZCListViewItem {

	public TextView _details;
	
	public LabelListViewItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}


}
