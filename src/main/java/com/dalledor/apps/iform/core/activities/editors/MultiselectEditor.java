/*
 * Activity editor for picking any number of options from a searchable list. Its data object is
 * kept as a HashMap whose keys are the selected option key values. onLayoutInflated first replaces
 * that map with a copy, loads the options into mOptionList, and seeds the adapter's selection from
 * the map's keys. Each list click toggles the clicked option's key in both the map and the
 * adapter, so the map is updated as the user goes and saveToDataObject has nothing left to do. The
 * search box, set up in onPrepareOptionsMenu, narrows the list by passing its text to the adapter
 * as a query string.
 */
package com.dalledor.apps.iform.core.activities.editors;

import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;

import androidx.core.view.MenuItemCompat;

import com.dalledor.apps.iform.core.R;
import com.dalledor.apps.iform.core.data.ZCCompanyInfo;
import com.dalledor.apps.iform.core.data.ZCOptionList;
import com.dalledor.apps.iform.core.util.Util;
import com.dalledor.apps.iform.core.util.ZLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public
	class MultiselectEditor
		extends EditorBase
		implements AdapterView.OnItemClickListener, SearchView.OnQueryTextListener	
{
	private static String TAG = "MultiselectEditor";
	
	protected ListView mPicklist;
	protected OptionListAdapter mPicklistAdapter;
	protected SearchView mSearchView;
	
	protected ArrayList<HashMap<String, Object>> mOptionList = null;

	public ArrayList<Object> getSelectedKeyValueList()
	{
		ArrayList<Object> selectedKeyValueList = new ArrayList<Object>();
		
		//	Check the data object is in correct format
		Object dataObject = _dataObject;
		// Anything other than a HashMap, including null, yields an empty list. Only the keys are
		// read, whatever their values, and their order follows HashMap iteration, which is
		// unspecified.
		if (!(dataObject instanceof HashMap))
		{
			return selectedKeyValueList;
		}
		
		HashMap<String, Object> dataObjectSet = (HashMap<String, Object>) dataObject;
		Set<String> keySet = dataObjectSet.keySet();
		
		for (String key : keySet)
		{
			selectedKeyValueList.add(key);
		}
		
		return selectedKeyValueList;
	}
	
	/**
	 * Must run before getSelectedKeyValueList and onItemClick, which cast _dataObject to a
	 * HashMap. A null or non-map value becomes an empty map; an existing map is replaced by a
	 * shallow copy, so clicks edit the copy and not the map held before.
	 */
	public void initializeDataObject()
	{
		//	Check if the data object is null or not a HashMap
		Object dataObject = _dataObject;
		if (dataObject == null || !(dataObject instanceof HashMap))
		{
			_dataObject = new HashMap<String, Boolean>();
			return;
		}
		
		_dataObject = new HashMap<String, Object>((HashMap<String, Object>) _dataObject);
	}
	
	/**
	 * Entries are built index by index from three parallel arrays into maps with keys label,
	 * key_value and sort_order. The loop length comes from the sort order array, so the label and
	 * key arrays must be at least as long. A missing option list leaves mOptionList empty rather
	 * than null.
	 */
	public void initializeOptionList()
	{
		_element.initializeOptionList();
		ZCOptionList optionList = _element.getOptionList();
		mOptionList = new ArrayList<HashMap<String, Object>>();
		if (optionList == null) 
		{
			return;
		}
		
		optionList.load();

		String labelArray[] = optionList.getLabelArray();
		String keyValueArray[] = optionList.getKeyValueArray();
		Integer sortOrderArray[] = optionList.getSortOrderArray();
		
		for (int index = 0; index < sortOrderArray.length; index++)
		{
			String label = labelArray[index];
			String keyValue = keyValueArray[index];
			Integer sortOrder = sortOrderArray[index];
			HashMap<String, Object> option = new HashMap<String, Object>();
			
			option.put("label", label);
			option.put("key_value", keyValue);
			option.put("sort_order", sortOrder);

			mOptionList.add(option);
		}
	}
	
	@Override
	public int getLayoutResourceId()
	{
		return R.layout.editor_multiselect;
	}
	
	@Override
	public int getMenuResourceId()
	{
		return R.menu.activity_searchable_element_editor_action;
	}
			
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onLayoutInflated(final ViewStub stub, final View inflated) 
	{	
        mPicklist = (ListView) findViewById(R.id.picklist);
		
		// Order matters: the data object must be a map before its keys are copied into the
		// adapter's selection, and the options must be loaded before the adapter is built.
		initializeDataObject();
		initializeOptionList();
		
		mPicklistAdapter = new OptionListAdapter(this, mOptionList); 
		// The adapter's selection is cleared and then filled from the map's keys, so the two start
		// out equal.
		mPicklistAdapter.resetSelectedKeyValue();
		for (Object key : getSelectedKeyValueList())
		{
			mPicklistAdapter.addSelectedKeyValue(key);
		}

		mPicklist.setAdapter(mPicklistAdapter);
		mPicklist.setOnItemClickListener(this);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		super.onPrepareOptionsMenu(menu);
		
		HashMap<Integer, Integer> actionBarMenuItemPropertyMap = new HashMap<Integer, Integer>();
		actionBarMenuItemPropertyMap.put(R.id.activity_searchable_element_editor_action_search, R.drawable.action_bar_search);
		Util.prepareActionBarMenuItems(this, menu, actionBarMenuItemPropertyMap);
	
		MenuItem searchViewMenuItem = menu.findItem(R.id.activity_searchable_element_editor_action_search);
		MenuItemCompat.setOnActionExpandListener(searchViewMenuItem, new MenuItemCompat.OnActionExpandListener() {

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
            	mSearchView.clearFocus();
                return true;
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }
        });

		// mSearchView is assigned only here, so onQueryTextSubmit and the collapse listener rely
		// on the menu having been prepared.
		mSearchView = (SearchView) searchViewMenuItem.getActionView();

		mSearchView.setOnQueryTextListener(this);
		
		int topTextColor = ZCCompanyInfo.getSharedCompanyInfo().getTopTextColorInt();
		
		// The styling below reaches platform internals by resource name, class name and a private
		// field; any failure is logged, leaving the search box unstyled or partly styled, and the
		// menu is still shown.
		try
		{
			// Get ID of the edittext component of the SearchView
			int searchPlateId = this.getResources().getIdentifier("android:id/search_src_text", null, null);
			EditText searchText = (EditText) mSearchView.findViewById(searchPlateId);
			
			// Set the color of search text to top of the screen text color
			searchText.setTextColor(topTextColor);
			
			@SuppressWarnings("rawtypes")
			Class searchTextClass = Class.forName("android.widget.SearchView$SearchAutoComplete");

			// Set the search hint for the searchview
			SpannableStringBuilder stopHint = new SpannableStringBuilder("   "); 
			
			// Get the search icon
			Drawable searchIcon = this.getResources().getDrawable(R.drawable.action_bar_search).mutate();
			searchIcon.setColorFilter(topTextColor, PorterDuff.Mode.MULTIPLY); 
			
			Method getTextSizeMethod = searchTextClass.getMethod("getTextSize");
			// The icon side is 1.25 times the text size, truncated, e.g. a 32 px text size gives a
			// 40 px icon.
			int iconSize = (int) (((Float) getTextSizeMethod.invoke(searchText)) * 1.25);
			
			// Set the size of the icon depending on the size of text
			searchIcon.setBounds(0, 0, iconSize, iconSize);

			// Insert the icon to the text string
			ImageSpan leftImageSpan = new ImageSpan(searchIcon); 
			// The span covers index 1 to 2 of the three-space hint, so the icon replaces the
			// middle space with one space on each side.
			stopHint.setSpan(leftImageSpan, 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
			
			Method setHintMethod = searchTextClass.getMethod("setHint", CharSequence.class);
			setHintMethod.invoke(searchText, stopHint);
			
			// Set close button icon
			Field closeButtonField = SearchView.class.getDeclaredField("mCloseButton");
			// mCloseButton is private in SearchView, so access must be forced before its value can
			// be read.
			closeButtonField.setAccessible(true);
			ImageView closeButtonImage = (ImageView) closeButtonField.get(mSearchView);			
			Drawable closeButtonIcon = getResources().getDrawable(R.drawable.action_bar_search_view_cancel).mutate();			
			closeButtonIcon.setColorFilter(topTextColor, PorterDuff.Mode.SRC_IN);
			
			closeButtonImage.setImageDrawable(closeButtonIcon);
		}
		catch (Exception e)
		{
			ZLog.d(TAG, "Failed to customize search view: " + e.getMessage());
		}
		
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		// Both casts assume initializeDataObject and initializeOptionList have already run; the
		// clicked option is looked up through the adapter's getItem.
		HashMap<String, Object> selectedDataObjectSet = (HashMap<String, Object>) _dataObject;
		HashMap<String, Object> optionHashMap = (HashMap<String, Object>) mPicklistAdapter.getItem(position);

		String valueToSelect = (String) optionHashMap.get("key_value");
	
		// A key that is already present is deselected in both places; otherwise it is added to
		// both with the value true, keeping map and adapter in step.
		if (selectedDataObjectSet.containsKey(valueToSelect))
		{
			mPicklistAdapter.removeSelectedKeyValue(valueToSelect);
			selectedDataObjectSet.remove(valueToSelect);
		}
		else
		{
			mPicklistAdapter.addSelectedKeyValue(valueToSelect);
			selectedDataObjectSet.put(valueToSelect, true);
		}
		// Asks the adapter to rebind only the clicked row, passing it as the view to reuse, rather
		// than notifying the whole list.
		mPicklistAdapter.getView(position, view, mPicklist);
	}

	@Override
	public boolean onQueryTextSubmit(String query) 
	{
		mSearchView.clearFocus();
		
		return true;
	}

	@Override
	public boolean onQueryTextChange(String newText) 
	{
		// The query is set before notifying the adapter, so the redraw uses the new filter text.
		mPicklistAdapter.setQueryString(newText);
		mPicklistAdapter.notifyDataSetChanged();
		return true;
	}

	/**
	 * Nothing to copy, because onItemClick already writes each change into _dataObject.
	 */
	@Override
	public void saveToDataObject() 
	{
		//	Not required
	}
}
