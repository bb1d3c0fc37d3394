/*
 * Holds typed references to the ten views of the activity_page_list layout under a
 * CoordinatorLayout root: a bottom app bar with delete and map actions, a floating action button,
 * a background image, a RecyclerView inside a SwipeRefreshLayout, a search container with its
 * SearchView, and an included toolbar. inflate builds the layout and passes the root to bind,
 * which looks every id up in a fixed order. The result is either a binding with all fields filled
 * or a NullPointerException naming the first id it did not find, so callers can use any field
 * without null checks.
 */
package com.dalledor.apps.iform.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dalledor.apps.iform.core.R;

public final class ActivityPageListBinding implements ViewBinding {
    /**
     * Layout root returned by getRoot(); bind casts it from the argument rather than looking it
     * up.
     */
    @NonNull
    private final CoordinatorLayout rootView;

    /**
     * Declared as ImageView while babActionMap is ImageButton; each must match the class of the
     * view in the layout, or bind throws ClassCastException at the assignment.
     */
    @NonNull
    public final ImageView babActionDelete;

    @NonNull
    public final ImageButton babActionMap;

    @NonNull
    public final BottomAppBar babPagesActivity;

    @NonNull
    public final FloatingActionButton fabPagesActivity;

    @NonNull
    public final ImageView listBackground;

    @NonNull
    public final RecyclerView rvPagesActivity;

    @NonNull
    public final FrameLayout searchContainer;

    @NonNull
    public final SearchView searchview;

    @NonNull
    public final SwipeRefreshLayout swipeRefreshRecordList;

    @NonNull
    public final ToolbarBinding toolbar;

    private ActivityPageListBinding(@NonNull CoordinatorLayout rootView,
            @NonNull ImageView babActionDelete, @NonNull ImageButton babActionMap,
            @NonNull BottomAppBar babPagesActivity,
            @NonNull FloatingActionButton fabPagesActivity, @NonNull ImageView listBackground,
            @NonNull RecyclerView rvPagesActivity, @NonNull FrameLayout searchContainer,
            @NonNull SearchView searchview, @NonNull SwipeRefreshLayout swipeRefreshRecordList,
            @NonNull ToolbarBinding toolbar) {
        this.rootView = rootView;
        this.babActionDelete = babActionDelete;
        this.babActionMap = babActionMap;
        this.babPagesActivity = babPagesActivity;
        this.fabPagesActivity = fabPagesActivity;
        this.listBackground = listBackground;
        this.rvPagesActivity = rvPagesActivity;
        this.searchContainer = searchContainer;
        this.searchview = searchview;
        this.swipeRefreshRecordList = swipeRefreshRecordList;
        this.toolbar = toolbar;
    }

    @Override
    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityPageListBinding inflate(@NonNull LayoutInflater inflater) {
        // Without a parent the root is neither attached nor given layout params from a container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityPageListBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater never attaches; attaching is done by hand below, so attachToParent true
        // with a null parent throws NullPointerException.
        View root = inflater.inflate(R.layout.activity_page_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityPageListBinding bind(@NonNull View rootView) {
        // Updated before each lookup, so after an early break it still holds the id of the first
        // missing view for the error message.
        int id;
        missingId: {
            // Order matters for the error: with both fab_pages_activity and searchview missing,
            // only fab_pages_activity is reported, because the block is left at the first miss.
            id = R.id.bab_action_delete;
            ImageView babActionDelete = ViewBindings.findChildViewById(rootView, id);
            if (babActionDelete == null) {
                break missingId;
            }

            id = R.id.bab_action_map;
            ImageButton babActionMap = ViewBindings.findChildViewById(rootView, id);
            if (babActionMap == null) {
                break missingId;
            }

            id = R.id.bab_pages_activity;
            BottomAppBar babPagesActivity = ViewBindings.findChildViewById(rootView, id);
            if (babPagesActivity == null) {
                break missingId;
            }

            id = R.id.fab_pages_activity;
            FloatingActionButton fabPagesActivity = ViewBindings.findChildViewById(rootView, id);
            if (fabPagesActivity == null) {
                break missingId;
            }

            id = R.id.list_background;
            ImageView listBackground = ViewBindings.findChildViewById(rootView, id);
            if (listBackground == null) {
                break missingId;
            }

            id = R.id.rv_pages_activity;
            RecyclerView rvPagesActivity = ViewBindings.findChildViewById(rootView, id);
            if (rvPagesActivity == null) {
                break missingId;
            }

            id = R.id.search_container;
            FrameLayout searchContainer = ViewBindings.findChildViewById(rootView, id);
            if (searchContainer == null) {
                break missingId;
            }

            id = R.id.searchview;
            SearchView searchview = ViewBindings.findChildViewById(rootView, id);
            if (searchview == null) {
                break missingId;
            }

            id = R.id.swipe_refresh_record_list;
            SwipeRefreshLayout swipeRefreshRecordList = ViewBindings.findChildViewById(rootView, id);
            if (swipeRefreshRecordList == null) {
                break missingId;
            }

            // The toolbar is looked up last; a found toolbar is then bound on its own and can
            // still throw for views missing inside it.
            id = R.id.toolbar;
            View toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }
            ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

            // The root is cast only after every lookup succeeds, so a root that is not a
            // CoordinatorLayout fails here with ClassCastException.
            return new ActivityPageListBinding((CoordinatorLayout) rootView, babActionDelete,
                    babActionMap, babPagesActivity, fabPagesActivity, listBackground,
                    rvPagesActivity, searchContainer, searchview, swipeRefreshRecordList,
                    binding_toolbar);
        }
        // getResourceName turns the numeric id into a package:type/entry string appended to the
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
