/*
 * Base screen for map views with two modes, reading and picking a location, held in mMapViewState.
 * Subclasses supply the layout and the reading-mode title. Every mode change goes through
 * changeMapViewState, which updates the action-bar title, the locator overlay and the options menu
 * together. Back, home and the select action all return the screen to READ.
 */
package com.dalledor.apps.iform.core.map;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.dalledor.apps.iform.core.R;
import com.dalledor.apps.iform.core.server.SyncActivity;
import com.dalledor.apps.iform.core.util.Util;

import java.util.HashMap;

public abstract class MapFragment extends SyncActivity {
    protected GoogleMap googleMap = null;
    protected MapViewState mMapViewState = MapViewState.READ;
    public abstract String getActionBarTitle();

    public enum MapViewState {
        READ, SELECT_LOCATION
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getLayoutResourceId is called here, so it must not depend on state that a subclass sets
        // later in its own onCreate.
        setContentView(getLayoutResourceId());
    }

    @Override
    public void onBackPressed() {
        // In SELECT_LOCATION the first back press only leaves that mode; a second press closes the
        // screen as usual.
        if (mMapViewState != MapViewState.READ) {
            changeMapViewState(MapViewState.READ);

        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (itemId == R.id.activity_page_map_action_select) {
            onSelectLocation();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        HashMap<Integer, Integer> items = new HashMap<Integer, Integer>();
        // Maps the select action to the tick icon for the shared action-bar helper.
        items.put(R.id.activity_page_map_action_select, R.drawable.action_bar_tick);

        Util.prepareActionBarMenuItems(this, menu, items);

        MenuItem selectItem = menu.findItem(R.id.activity_page_map_action_select);

        if (selectItem != null) {
            // The tick is visible only in SELECT_LOCATION; the menu is re-prepared on each mode
            // change through invalidateOptionsMenu below.
            selectItem.setVisible(mMapViewState == MapViewState.SELECT_LOCATION);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    public abstract int getLayoutResourceId();
    public void refreshActionBar() {
        String title = (mMapViewState == MapViewState.READ) ? getActionBarTitle() :
            ((mMapViewState == MapViewState.SELECT_LOCATION) ? getString(R.string.activity_page_map_action_select_description) : "");
        Util.prepareSupportActionBar(this, title, true);
    }
    public void onSelectLocation(){
        changeMapViewState(MapViewState.READ);
    }
    public void changeMapViewState(final MapViewState state) {
        // Returning early skips a redundant title, overlay and menu refresh when nothing changes.
        if (mMapViewState == state) {
            return;
        }

        mMapViewState = state;
        refreshActionBar();

        View locatorView = findViewById(R.id.map_locator);

        if (locatorView != null) {
            // INVISIBLE hides the locator but keeps its layout space.
            locatorView.setVisibility((mMapViewState == MapViewState.SELECT_LOCATION) ? View.VISIBLE : View.INVISIBLE);
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().invalidateOptionsMenu();
        }
    }
}
