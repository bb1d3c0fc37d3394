/*
 * Inflates the generated binding for the thermometer connections layout under the app theme, then
 * checks that the library widgets in it come out with their real types, that the included toolbar
 * keeps its id, and that a string resolves through R.
 */
package com.dalledor.apps.iform.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.dalledor.apps.iform.core.databinding.ActivityBlueThermConnectionsBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The build's resource pipeline: aapt's R ids resolve at run time and AAR views inflate from the app's layouts. */
@RunWith(RobolectricTestRunner.class)
public class BuildPipelineTest {
    @Test
    public void bindingInflatesAppLayoutWithLibraryViews() {
        Context context = RuntimeEnvironment.getApplication();
        // The theme is set before inflating, so that views whose attributes come from the theme
        // can resolve them.
        context.setTheme(R.style.AppTheme);
        ActivityBlueThermConnectionsBinding binding =
                ActivityBlueThermConnectionsBinding.inflate(LayoutInflater.from(context));
        assertTrue(binding.rvBluethermDevices instanceof RecyclerView);
        assertTrue(binding.swipeRefreshBluetherm instanceof SwipeRefreshLayout);
        // The toolbar is an included layout, so the binding exposes it as a nested binding whose
        // root carries the id.
        assertEquals(R.id.toolbar, binding.toolbar.getRoot().getId());
        assertEquals("Forms", context.getString(R.string.app_name));
    }
}
