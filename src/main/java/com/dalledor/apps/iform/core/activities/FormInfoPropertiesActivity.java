/*
 * Lists a form page's properties in two lists: standard metadata rows and custom key/value rows.
 * onCreate loads the page named by the "PageId" extra and builds a lookup of labelled metadata
 * values. It then splits the page's third reference string on semicolons and checks each segment
 * for a metadata name list and a custom pair list. Rows that no segment names are not shown, and
 * the default metadata rows are used when none matched. Both lists are finally sized to their full
 * content height, so each shows every row at once.
 */
package com.dalledor.apps.iform.core.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.dalledor.apps.iform.core.R;
import com.dalledor.apps.iform.core.data.ZCPage;
import com.dalledor.apps.iform.core.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FormInfoPropertiesActivity extends IdleTimeoutActivity {
    private Toolbar mToolbar;
    private ZCPage mPage;
    private ListView mMetaListView;
    private ListView mCustomListView;

    /**
     * Sums the measured height of every row plus one divider between each pair; for example 3 rows
     * of 40 px with a 2 px divider give 120 + 2 * 2 = 124. measure(0, 0) passes UNSPECIFIED both
     * ways, so each row takes its natural size. A list with no rows gets height 0.
     */
    private void setListViewHeightBasedOnChildren(ListView listView) {
        ArrayAdapter listAdapter = (ArrayAdapter)listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // get current page
        setContentView(R.layout.activity_form_info_properties);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // Requires the launching intent to carry extras; a missing "PageId" key reads as 0.
        long mPageId = extras.getLong("PageId");
        mPage = new ZCPage(mPageId);
        mPage.load();

        // set up the toolbar
        mToolbar = findViewById(R.id.toolbar);
        Util.setToolBar(this, mToolbar);
        Util.prepareSupportActionBar(this, getString(R.string.activity_form_info_properties_title), true);
        Util.prepareViewBackground(this, findViewById(R.id.form_info_properties_background_view));

        mMetaListView = findViewById(R.id.form_info_properties_activity_list_view_meta);
        mCustomListView = findViewById(R.id.form_info_properties_activity_list_view_custom);

        // Keys are lowercase names; each value holds a display label at index 0 and the page's
        // value at index 1, which is the layout the adapter expects.
        HashMap<String, String[]>propertyHashmap = new HashMap<String, String[]>();
        propertyHashmap.put("id", new String[]{getString(R.string.form_info_properties_id), Long.toString(mPage.getPrimaryKey())});
        propertyHashmap.put("version", new String[]{getString(R.string.prefs_title_version), Integer.toString(mPage.getVersion())});
        propertyHashmap.put("modified_date", new String[]{getString(R.string.form_info_properties_modified_date), mPage.getModifiedDate().toString()});
        propertyHashmap.put("modified_by", new String[]{getString(R.string.form_info_properties_modified_by), mPage.getModifiedBy()});
        propertyHashmap.put("created_date", new String[]{getString(R.string.form_info_properties_created_date), mPage.getCreatedDate().toString()});
        propertyHashmap.put("created_by", new String[]{getString(R.string.form_info_properties_created_by), mPage.getCreatedBy()});

        final List<String[]> metaValues = new ArrayList<String[]>();
        final List<String[]> customValues = new ArrayList<String[]>();

        // Split by semicolon and check each string for a match
        String pageRef3 = mPage.getReferenceId3();
        if (pageRef3 != null && pageRef3.isEmpty() == false) {
            String[] metaPairs = pageRef3.split(";");
            for (String metaPair : metaPairs) {
                metaPair = metaPair.trim();
                // meta fields
                Pattern metaPattern = Pattern.compile("FORMINFO_PROPERTYLIST=([a-zA-Z0-9_]+(,[a-zA-Z0-9_]+)*)");
                Matcher metaMatcher = metaPattern.matcher(metaPair);
                if (metaMatcher.find()) {
                    String[] listValues = metaMatcher.group(1).split(",");
                    for (String str: listValues) {
                        if (propertyHashmap.containsKey(str.toLowerCase())) {
                            metaValues.add(propertyHashmap.get(str.toLowerCase()));
                        }
                    }
                }
                // custom fields
                Pattern customPattern = Pattern.compile("FORMINFO_CUSTOMPROPERTYLIST=([^,;]+(,[^,;]+)*)");
                Matcher customMatcher = customPattern.matcher(metaPair);

                if (customMatcher.find()) {
                    String[] customValuesArray = customMatcher.group(1).split(",");
                    for (int i = 0; i < customValuesArray.length; i++) {
                        String key = customValuesArray[i];
                        String value = "";
                        if ((i + 1) < customValuesArray.length) {
                            value = customValuesArray[i + 1];
                            ++i;
                        }
                        customValues.add(
                                new String[] { key, value }
                        );
                    }
                }
            }
        }

        // no key/value pairs in referenceID3 show default set
        if (metaValues.isEmpty()) {
            // Default set, used when no segment named a known metadata property.
            metaValues.add(propertyHashmap.get("id"));
            metaValues.add(propertyHashmap.get("version"));
            metaValues.add(propertyHashmap.get("modified_date"));
            metaValues.add(propertyHashmap.get("modified_by"));
            metaValues.add(propertyHashmap.get("created_date"));
            metaValues.add(propertyHashmap.get("created_by"));
        }

        FormInfoPropertiesAdapter metaPropertiesAdapter = new FormInfoPropertiesAdapter(this, metaValues);
        mMetaListView.setAdapter(metaPropertiesAdapter);
        FormInfoPropertiesAdapter customPropertiesAdapter = new FormInfoPropertiesAdapter(this, customValues);
        // The custom list may be empty, which the height pass below sizes to 0.
        mCustomListView.setAdapter(customPropertiesAdapter);
        setListViewHeightBasedOnChildren(mMetaListView);
        setListViewHeightBasedOnChildren(mCustomListView);
    }

    /**
     * Binds each two-element array to the row's key and value text views. The base class first
     * writes the array's toString into the key view, which getView then overwrites with element 0.
     * isEnabled returning false makes each row non-selectable.
     */
    public class FormInfoPropertiesAdapter extends ArrayAdapter<String[]> {
        List<String[]> mPropertyList;

        public FormInfoPropertiesAdapter(Context context, List<String[]> propertyList) {
            super(context, R.layout.list_item_form_info_properties, R.id.form_info_properties_list_key, propertyList);
            mPropertyList = propertyList;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);

            TextView keyView = (TextView)view.findViewById(R.id.form_info_properties_list_key);
            TextView valueView = (TextView)view.findViewById(R.id.form_info_properties_list_value);

            keyView.setText(mPropertyList.get(position)[0]);
            valueView.setText(mPropertyList.get(position)[1]);

            return view;
        }

        @Override
        public boolean areAllItemsEnabled()
        {
            return true;
        }

        @Override
        public boolean isEnabled(int position)
        {
            return false;
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // process navigation events
        int itemId = item.getItemId();

        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        }

        // invoke the superclass to ensure any remaining events are handled as needed
        return super.onOptionsItemSelected(item);
    }

}
