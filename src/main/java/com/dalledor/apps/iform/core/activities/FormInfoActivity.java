/*
 * Shows one form page's name, version, description and icon, and lists the API errors the view
 * model loads for that page. onCreate reads the "PageId" extra and loads the page. It fills the
 * header views from that page and observes the error list, which reveals a warning banner once it
 * is non-empty. The toolbar menu then uses the page, its id, its label and the validation flag set
 * in onCreate to open either the pages map or list screen (closing this one) or the properties
 * screen.
 */
package com.dalledor.apps.iform.core.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalledor.apps.iform.core.R;
import com.dalledor.apps.iform.core.adapters.FormInfoApiErrorsAdapter;
import com.dalledor.apps.iform.core.data.ZCPage;
import com.dalledor.apps.iform.core.repositories.RepositoriesObject;
import com.dalledor.apps.iform.core.util.Util;
import com.dalledor.apps.iform.core.viewmodels.FormInfoViewModel;
import com.dalledor.apps.iform.core.viewmodels.FormInfoViewModelFactory;

import java.util.HashMap;

public class FormInfoActivity extends IdleTimeoutActivity {
    private Toolbar mToolbar;

    // Data objects
    private ZCPage mPage;
    private String mPageName;
    private Long mPageId;
    /**
     * Read from the "PageValidationCheck" extra, defaulting to false; only when true does opening
     * the page first require a valid page structure.
     */
    private Boolean pageStatusCheck;
    private FormInfoViewModel mFormInfoViewModel;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set the view layout
        setContentView(R.layout.activity_form_info);


        // update api errors layout
        RecyclerView rvErrors = (RecyclerView) findViewById(R.id.rv_form_info_api_errors);
        // The adapter starts empty and receives rows only through the error observer below.
        FormInfoApiErrorsAdapter formInfoApiErrorsAdapter = new FormInfoApiErrorsAdapter();
        rvErrors.setLayoutManager(new LinearLayoutManager(this));
        rvErrors.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        rvErrors.setAdapter(formInfoApiErrorsAdapter);

        // get selected form page Id
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // Requires the launching intent to carry extras; a missing "PageId" key reads as 0.
        long pageId = extras.getLong("PageId");
        // The provider keys the view model to this activity, and the factory hands it the shared
        // repositories object that supplies the page's errors.
        mFormInfoViewModel = new ViewModelProvider(this, new FormInfoViewModelFactory(RepositoriesObject.INSTANCE)).get(FormInfoViewModel.class);
        mFormInfoViewModel.loadErrorsForPage(pageId);
        // The observer runs with each error list the view model publishes while this activity is
        // started.
        mFormInfoViewModel.getApiErrors().observe(this, errors -> {
            // An empty list leaves the banner in its layout state and the adapter unchanged, so
            // only non-empty results show anything.
            if (!errors.isEmpty()) {
                LinearLayout llErrorContainer = (LinearLayout) findViewById(R.id.ll_error_warning);
                llErrorContainer.setVisibility(View.VISIBLE);
                ImageView ivErrorIcon = (ImageView) findViewById(R.id.iv_error_icon);
                Drawable iconDrawable = getDrawable(R.drawable.ic_outline_report_problem_24);
                // SRC_ATOP tints only the icon's drawn pixels black, so the outline sits over the
                // filled background drawable set on the next line.
                iconDrawable.setColorFilter(Color.parseColor("#000000"), PorterDuff.Mode.SRC_ATOP);
                ivErrorIcon.setBackground(getDrawable(R.drawable.ic_baseline_report_problem_24));
                ivErrorIcon.setImageDrawable(iconDrawable);
                formInfoApiErrorsAdapter.updateErrors(errors);
            }
        });
        pageStatusCheck = intent.getBooleanExtra("PageValidationCheck",false);
        // create the data object
        mPage = new ZCPage(pageId);
        // load() fills the page from storage, so the key and label read next come from the loaded
        // record rather than from the extra.
        mPage.load();
        mPageId = mPage.getPrimaryKey();
        mPageName = mPage.getLabel();

        // set up the toolbar
        mToolbar = findViewById(R.id.toolbar);
        Util.setToolBar(this, mToolbar);
        Util.prepareSupportActionBar(this, getString(R.string.activity_form_info_title), true);
        Util.prepareViewBackground(this, findViewById(R.id.form_info_activity_background));

        // show the name
        TextView formNameTextView = (TextView)findViewById(R.id.form_info_activity_form_name);
        formNameTextView.setText(mPageName);

        // add the version number to the string
        TextView formVersionTextView = (TextView)findViewById(R.id.form_info_activity_form_version);
        // Combines the version label string and the page's integer version; for example a label
        // "Version" and version 3 gives "Version 3".
        String versionNumber = String.format("%s %d", getString(R.string.prefs_version), mPage.getVersion());
        formVersionTextView.setText(versionNumber);

        // deal with the description and icon images
        boolean descriptionExists = false;
        String descriptionString = mPage.getDescription();
        TextView descriptionTextView = (TextView)findViewById(R.id.form_info_activity_form_description);
        // A description counts only when it is non-null, non-empty and not the literal
        // "Description"; otherwise the text view keeps its layout text.
        if (descriptionString != null && descriptionString.length() > 0 &&
                !descriptionString.equals("Description")) {
            descriptionExists = true;
            descriptionTextView.setText(mPage.getDescription());
        }

        /*
        1) Ensure the screen size is large enough to accommodate the description
        2) Ensure a description exists
        3) If both conditions are met display the icon

        Otherwise, EXPAND the description to fill entire row, hiding the icon view
         */

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Display width in pixels; getDimension below also returns pixels, so the two compare in
        // the same units.
        int width = size.x;

        // get the minimum size for icon view
        int screenMinSize = (int) getResources().getDimension(R.dimen.form_info_view_show_icon_minimum_width);
        ImageView formIconImageView = (ImageView)findViewById(R.id.form_info_activity_form_icon);
        Bitmap formIconBitmap = mPage.getIcon();

        // All three conditions must hold; a narrow screen, a missing icon or an absent description
        // each leave the icon hidden.
        if (descriptionExists && formIconBitmap != null && width >= screenMinSize) {
            // show the icon
            formIconImageView.setImageBitmap(mPage.getIcon());
        } else {
            // hide the icon view and align the layout to the left
            View descriptionView = findViewById(R.id.form_info_activity_form_description_scroll);
            formIconImageView.setVisibility(View.GONE);
            // Assumes the description scroll view sits in a RelativeLayout; pinning it to the
            // parent's start and left lets it take the row the hidden icon would have used.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)descriptionView.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_START, 1);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Determine the menu resource and inflate
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.activity_form_info_action, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // add icons to the action bar menu
        HashMap<Integer,Integer> idMap = new HashMap<Integer,Integer>();
        // Maps each action menu item id to the drawable that prepareActionBarMenuItems puts on it.
        idMap.put( R.id.activity_form_info_action_open, R.drawable.action_bar_right_arrow);
        idMap.put( R.id.activity_form_info_action_info, R.drawable.action_bar_info);
        Util.prepareActionBarMenuItems(this, menu, idMap);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // process navigation events
        int itemId = item.getItemId();
        // The toolbar's up arrow behaves like the back button.
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (itemId == R.id.activity_form_info_action_open) {
            Intent intent;
            // Pages that allow location changes open the map when a network is available; without
            // a network they fall back to the list with a toast, and other pages always open the
            // list.
            if (mPage.isLocationChangeAllowed()) {
                if (Util.isNetworkAvailable(FormInfoActivity.this)) {
                // launch the map view
                    intent = new Intent(FormInfoActivity.this, PagesMapActivity.class);
                } else {
                    intent = new Intent(FormInfoActivity.this, PagesActivity.class);
                    Util.displayToast(FormInfoActivity.this, getString(R.string.msg_map_requires_internet));
                }
            } else {
                intent = new Intent(FormInfoActivity.this, PagesActivity.class);
            }
            // When validation was requested and the structure is invalid, a toast is shown and the
            // prepared intent is dropped, so the user stays on this screen.
            if(pageStatusCheck && !mPage.isValidPageStructure()) {
                Util.displayToast(FormInfoActivity.this, mPageName +" "+ getString(R.string.broken_form_message));
            } else {


                // add selected form information to intent
                intent.putExtra("PageId", mPageId);
                intent.putExtra("FormName", mPageName);

                // display the activity
                startActivity(intent);
                // Finishing removes this screen, so backing out of the pages screen does not
                // return here.
                finish();
            }
            return true;
        }
        else if(itemId== R.id.activity_form_info_action_info){
            // launch the form properties view
            Intent intent = new Intent(FormInfoActivity.this, FormInfoPropertiesActivity.class);

            // add selected form information to intent
            intent.putExtra("PageId", mPageId);

            // display the activity
            startActivity(intent);
            return true;
        }
        // Invoke the superclass to ensure any remaining events are handled as needed
        return super.onOptionsItemSelected(item);
    }
}
