/*
 * An activity that edits one text value, either as a free-text field or, when the intent names a
 * table and a column, as a single-select picklist of the values stored for that column.
 * onLayoutInflated reads the intent extras "multiline", "number", "size", "tableName",
 * "columnName" and "referenceId". From them it builds the input type, the length limit, the
 * starting text and the isListMode flag. That flag decides which layout is visible, whether the
 * search menu item appears, and whether onResume shows or hides the keyboard. saveToDataObject
 * writes the typed text or a Double into _dataObject, while in list mode onItemClick sets
 * _dataObject directly.
 */
package com.dalledor.apps.iform.core.activities.editors;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.core.view.MenuItemCompat;

import com.dalledor.apps.iform.core.EMApplication;
import com.dalledor.apps.iform.core.R;
import com.dalledor.apps.iform.core.data.ZCCompanyInfo;
import com.dalledor.apps.iform.core.data.ZCElement;
import com.dalledor.apps.iform.core.data.ZCPage;
import com.dalledor.apps.iform.core.util.Util;
import com.dalledor.apps.iform.core.util.ZLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Format;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class TextEditor extends
        MaskedEditor implements  AdapterView.OnItemClickListener, SearchView.OnQueryTextListener {
    private EditText _editText = null;
    /**
     * Overlay drawn by updateHintMask: the typed part of the mask in transparent colour, followed
     * by the remaining hint.
     */
    private TextView _editTextMask;
    private TextView _editDescription = null;
        private ImageView mAttachmentButton;
    protected ListView mPicklist;
    protected OptionListAdapter mPicklistAdapter;
    /**
     * Built only in list mode; each row holds the same stored string under both "label" and
     * "key_value".
     */
    protected ArrayList<HashMap<String, Object>> mOptionList = null;
    protected SearchView mSearchView;
    /**
     * Set once in onLayoutInflated and read by onPrepareOptionsMenu, onResume and
     * saveToDataObject, so those see false until the layout has been inflated.
     */
    private boolean isListMode = false;

    @Override
    public void onLayoutInflated(ViewStub stub, View inflated) {
       
        RelativeLayout textViewLayout = (RelativeLayout)findViewById(R.id.text_view);
        RelativeLayout listViewLayout = (RelativeLayout)findViewById(R.id.list_view);
        
        _editText = (EditText) this.findViewById(R.id.edit_text);
                _editTextMask = (TextView) this.findViewById(R.id.edit_text_mask);
        _editDescription = (TextView) this
                .findViewById(R.id.element_description);
        mAttachmentButton = (ImageView) this.findViewById(R.id.iv_attachment);
        

        // The button is shown only for a non-null, non-empty link; otherwise its visibility is
        // left as the layout defines it.
        if(_element.getAttachmentLink() != null && !_element.getAttachmentLink().isEmpty()){
            mAttachmentButton.setVisibility(View.VISIBLE);
            // Captured because inside the anonymous listener "this" refers to the listener, not
            // the activity.
            final Context context = this;
            mAttachmentButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent attachmentIntent = _controller.getAttachmentIntent(
                            context, _element);
                    startActivity(attachmentIntent);

                }
            });
        }

        // Each completed edit calls startTimer on the inherited idle-timeout timer; the other two
        // callbacks are empty.
        _editText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                mIdleTimeoutTimer.startTimer();
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }
        });

        // The base class runs here, after the views are looked up; the mask watcher tested further
        // down is read only after this call.
        super.onLayoutInflated(stub, inflated);
       
        // hide typing or not
        boolean isHideTyping = _element.shouldHideTyping();
        // A keyboard type of zero or less keeps plain TYPE_CLASS_TEXT, and a positive one is
        // mapped by Util; hidden typing then ORs in the password variation.
        int type = InputType.TYPE_CLASS_TEXT;
        if(_element.getKeyboardType() > 0){
            type = Util.getTextEditInputType(_element.getKeyboardType());
        }
        if (isHideTyping) {
            type |= InputType.TYPE_TEXT_VARIATION_PASSWORD;
        }
        // multi-line
        boolean isMultilineEditor = this.getIntent().getBooleanExtra(
                "multiline", false);
        // The multi-line flag is added only when all the TYPE_CLASS_TEXT bits are present in the
        // chosen type.
        if (isMultilineEditor) {
            _editText.setLines(10); // TODO: tie this to a resource or to
                                                                    // the font size
            if ((type & InputType.TYPE_CLASS_TEXT) == InputType.TYPE_CLASS_TEXT) {
                type |= InputType.TYPE_TEXT_FLAG_MULTI_LINE;
            }
        } else {
            boolean isNumber = this.getIntent().getBooleanExtra("number",
                    false);
            // The "number" extra applies only to single-line editors and only when the type lacks
            // the number-class bits. It replaces the whole type with a signed decimal number type,
            // using the number password variation when typing is hidden.
            if (isNumber && (type & InputType.TYPE_CLASS_NUMBER) != InputType.TYPE_CLASS_NUMBER) {
                if (isHideTyping) {
                    type = InputType.TYPE_CLASS_NUMBER
                            | InputType.TYPE_NUMBER_FLAG_DECIMAL
                            | InputType.TYPE_NUMBER_FLAG_SIGNED
                            | InputType.TYPE_NUMBER_VARIATION_PASSWORD;
                } else {
                    type = InputType.TYPE_CLASS_NUMBER
                            | InputType.TYPE_NUMBER_FLAG_DECIMAL
                            | InputType.TYPE_NUMBER_FLAG_SIGNED;

                }
            }
        }

        _editText.setInputType(type);

        // set the max number of characters if it was specified on the intent
       int maxLength = this.getIntent().getIntExtra("size", -1);
        
        // The default of -1, or a size of 0, leaves input unlimited; a size of 20 replaces the
        // field's filters with a 20-character limit.
        if (maxLength > 0) {
            _editText
                    .setFilters(new InputFilter[] { new InputFilter.LengthFilter(
                            maxLength) });
        }
    
        // Added after the input type and length filter are in place, so the watcher formats text
        // typed under those settings.
        if (_maskFormattingTextWatcher != null) {
            _editText.addTextChangedListener(_maskFormattingTextWatcher);
            
        }
       
        if (_dataObject != null) {
            if (_dataObject instanceof String) {
                _editText.setText(_dataObject.toString());
            } else if (_dataObject instanceof Number) {
                // US symbols and no grouping, with up to 13 fractional digits: 2.0 shows as "2",
                // 1234.5 as "1234.5" and 0.25 as "0.25".
                Format formatter = new DecimalFormat(
                        "0.#############", new DecimalFormatSymbols(Locale.US)); 
                        
                _editText.setText(formatter.format(_dataObject));
                
                // When this resource flag is true, a NaN Double leaves the field empty instead of
                // showing the formatted NaN.
                if (EMApplication.getInstance().getApplicationContext()
                        .getResources()
                        .getBoolean(R.bool.prefs_number_element_js)) {
                    if (_dataObject instanceof Double) {
                        Double value = (Double) _dataObject;
                        if (value.isNaN())
                                _editText.getText().clear();
                    }
                }
            }
        }

        if (this.elementDescription != null)
            _editDescription.setText(this.elementDescription);
    
        _editText.setOnEditorActionListener(new TextView.OnEditorActionListener() { 
            public boolean onEditorAction(TextView v, int actionId,
                    KeyEvent event ) {
                // On Done the value is saved and the activity finished only if validation passes;
                // the action is consumed either way, and other actions return false so default
                // handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (TextEditor.this.validate()) {
                        saveToDataObject();
                        finish();
                        
                        TextEditor.this._controller.saveObject(
                                TextEditor.this._dataObject,
                                _element.getPrimaryKey());
                    }

                    return true;
                }
                
                return false;
            }
        });
        
       String tableName = this.getIntent().getStringExtra(
                "tableName");
        String columnName = this.getIntent().getStringExtra(
                "columnName");
        String referenceId = this.getIntent().getStringExtra(
                "referenceId");
        
      
        // List mode needs both a table and a column name. "DISABLE_LIST" as referenceId turns it
        // off, and any other value, including null or empty, turns it on. For example, table "T",
        // column "C" and a null referenceId give a picklist.
        if(tableName != null && columnName != null && !tableName.equals("") && !columnName.equals("")){
            
            if(referenceId != null && !referenceId.equals("")){
                if(referenceId.equals("DISABLE_LIST")){
                    isListMode = false;  
                } else{
                    isListMode = true;
                }
                
            } else {
                isListMode = true;
            }
            
        } else {
            isListMode = false;
        }
        
        if(isListMode){
            textViewLayout.setVisibility(View.GONE);
            listViewLayout.setVisibility(View.VISIBLE);
            
            // The table name resolves to a page id and the column name to an element id within
            // that page; that element id keys the query.
            long targetPageId = ZCPage.getPageIdFromPageName(tableName);
            long columnElementId = ZCElement.getElementIdFromElementName(columnName, targetPageId);

         
            mOptionList = new ArrayList<HashMap<String, Object>>();
            // No de-duplication is done, so a value stored in several records appears once per
            // record, in cursor order.
            String query = "SELECT VALUE_TXT FROM ZCDataField WHERE ELEMENT_ID=?";

            Cursor optionCursor = EMApplication.getInstance().getDatabase()
                    .rawQuery(query, new String[] { Long.toString(columnElementId) });

            try{
            if (optionCursor.moveToFirst()) {
                do {
                    String option = optionCursor.getString(0);
                    HashMap<String, Object> option_row = new HashMap<String, Object>();
                    option_row.put("label", option);
                    option_row.put("key_value", option);
                    mOptionList.add(option_row);
                } while (optionCursor.moveToNext());
            }
            }catch (Throwable e){
                if (optionCursor != null)
                    optionCursor.close();
                throw e;
            }
            optionCursor.close();

            mPicklist = (ListView) findViewById(R.id.picklist);
            mPicklistAdapter = new OptionListAdapter(this, mOptionList);

            // Single-select mode, then the selection is cleared and re-seeded with the current
            // value so the existing answer shows as selected.
            mPicklistAdapter.setIsSingleSelect(true);
           
            mPicklistAdapter.resetSelectedKeyValue();
            if (_dataObject != null) {
                mPicklistAdapter.addSelectedKeyValue(_dataObject);
            }
            mPicklist.setAdapter(mPicklistAdapter);
            mPicklist.setOnItemClickListener(this);
        }
        
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        HashMap<Integer, Integer> iconMap = new HashMap<Integer, Integer>();
        iconMap.put(R.id.activity_searchable_element_editor_action_search, R.drawable.action_bar_search);
        Util.prepareActionBarMenuItems(this, menu, iconMap);

        // The item starts hidden and is made visible further down only in list mode.
        MenuItem searchItem = menu
                .findItem(R.id.activity_searchable_element_editor_action_search);

            searchItem.setVisible(false);

        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true; 
                
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Collapsing the search item drops focus from the search field.
                TextEditor.this.mSearchView.clearFocus();
                return true;
            }
        });

        mSearchView = (SearchView) searchItem.getActionView();
        mSearchView.setOnQueryTextListener(this);

        if(isListMode){
            searchItem.setVisible(true);
        }

        int topTextcolor = ZCCompanyInfo.getSharedCompanyInfo().getTopTextColorInt();
        // Styling relies on the framework search view's internal id, class and private field; any
        // exception is logged and the default look is kept.
        try {
                int searchSrcTextId = getResources().getIdentifier(
                                "android:id/search_src_text", null, null);
                EditText searchEditText = (EditText) mSearchView
                                .findViewById(searchSrcTextId);
                // set text color
                searchEditText.setTextColor(topTextcolor);
                // set hint icon
                Class<?> clazz = Class.forName("android.widget.SearchView$SearchAutoComplete");
        
                // The icon span covers only the middle of three spaces, so it sits with one space
                // on each side.
                SpannableStringBuilder stopHint = new SpannableStringBuilder("   ");
                Drawable searchIcon = getResources().getDrawable(R.drawable.action_bar_search).mutate();
                searchIcon.setColorFilter(topTextcolor, PorterDuff.Mode.MULTIPLY);
                // Set the size of the image span hight and width
                /**
                 * Getting Text size
                 */
                Method mt = clazz.getMethod("getTextSize");
                float rawSize = (Float) mt.invoke(searchEditText);
                // The icon is 1.25 times the field's text size, so a 40 px text size gives a 50 px
                // square icon.
                int size = (int) ( rawSize * 1.25);
                searchIcon.setBounds(0, 0, size, size);
                stopHint.setSpan(new ImageSpan(searchIcon), 1, 2,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                Method setHintMethod = clazz.getMethod("setHint",
                                CharSequence.class);
                setHintMethod.invoke(searchEditText, stopHint);
                // The close button is a private SearchView field, reached by reflection so its
                // icon can be tinted with the top text colour.
                Field mCloseButton = SearchView.class
                                .getDeclaredField("mCloseButton");
                mCloseButton.setAccessible(true);

                ImageView closeButtonImage = (ImageView) mCloseButton
                                .get(mSearchView);

                Drawable closeIcon = getResources().getDrawable(
                                R.drawable.action_bar_search_view_cancel).mutate();

                closeIcon.setColorFilter(topTextcolor, PorterDuff.Mode.SRC_IN);
                closeButtonImage.setImageDrawable(closeIcon);

        } catch (Exception e) {
                ZLog.d("Alden", "Failed to customize search view: " + e.getMessage());
        }
        // Returning true keeps the menu displayed.
        return true;
}

    @Override
    public boolean onQueryTextChange(String queryString) {
        // The adapter receives the query string and is told its data changed so the list redraws.
        mPicklistAdapter.setQueryString(queryString);
        mPicklistAdapter.notifyDataSetChanged();
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        mSearchView.clearFocus();
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        
        // The keyboard is kept hidden for the picklist; the text field forces it visible, requests
        // it for the field and puts the cursor after the existing text.
        if(isListMode){
            this.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } else {

            // show the IME when the activity starts up
            this.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
     

            InputMethodManager imm = (InputMethodManager) this
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(_editText, InputMethodManager.SHOW_IMPLICIT);
            _editText.setSelection(_editText.getText().length());
        }


    }

    @Override
    public void saveToDataObject() {
        boolean isNumber = this.getIntent().getBooleanExtra("number",
                false);
        // With the "number" extra, empty text is stored as an empty string and other text as a
        // Double. Text that does not parse, such as "-" or "1,5", stores an empty string.
        if (isNumber) {
            try {
                if (_editText == null || _editText.length() == 0)
                    _dataObject = _editText.getText().toString();
                else
                    _dataObject = Double.valueOf(_editText.getText()
                        .toString());
      
            } catch (NumberFormatException e) {
                _dataObject = "";
            }
        } else {
            // In list mode _dataObject is left as onItemClick set it.
            if(!isListMode){
                _dataObject = _editText.getText().toString();
            }
        }
    }

    @Override
    public EditText getTextWatcherEditText(
            MaskFormattingTextWatcher maskFormattingTextWatcher) {
        // The mask watcher attaches to and formats this field.
        return _editText;
    }
    
    @Override
    public void updateHintMask(MaskFormattingTextWatcher maskFormattingTextWatcher, String maskedValue , String hint) {
       
        // The masked value is drawn transparent so it takes the same width as the typed text, and
        // the hint is appended in the hint colour. For a masked value "123" and a hint "-4567",
        // only "-4567" is visible, right after the typed digits.
        SpannableString spanText = new SpannableString(maskedValue);
        spanText.setSpan(
                new ForegroundColorSpan(Color.TRANSPARENT), 0,
                spanText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
          
        _editTextMask.setText(spanText);
     
        spanText = new SpannableString(hint);

        spanText.setSpan(
                new ForegroundColorSpan(getResources().getColor(R.color.widget_mask_hint)), 0,
                spanText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        _editTextMask.append(spanText);
        
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.editor_text;
    }

    @Override
    public int getMenuResourceId() {
        return R.menu.activity_searchable_element_editor_action;
    }
    @Override
    public String getValidationErrorMessage() {
        return this.getResources().getString(
                R.string.msg_invalid_masked_text);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping the current value again deselects it and sets _dataObject to null; tapping any
        // other row selects it and makes it the value.
        Object oldValue = _dataObject; 
        Object selectedValue =
                ((HashMap<String, Object>) mPicklistAdapter
                        .getItem(position)).get("key_value");

        // clicking the selected option again deselects it
        if (selectedValue.equals(oldValue)) {
            mPicklistAdapter.removeSelectedKeyValue(selectedValue);
            _dataObject = null;
        } else {
            mPicklistAdapter.addSelectedKeyValue(selectedValue);
            _dataObject = selectedValue;
        }

        // refresh the visible rows so their selection state is redrawn
        int firstVisible = mPicklist.getFirstVisiblePosition();
        int lastVisible = mPicklist.getLastVisiblePosition();
        for (int i = firstVisible; i <= lastVisible; i++) {
            View convertView = mPicklist.getChildAt(i - firstVisible);
            mPicklistAdapter.getView(i, convertView, mPicklist);
        }
    }
}
