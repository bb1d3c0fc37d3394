/*
 * Hosts DrawingFragment and hands its result back to whoever started the activity. On first
 * creation the activity adds the fragment to its container and passes along the launching intent's
 * "key_drawing_args" parcelable. When onComplete is called, it returns the form data with
 * RESULT_OK and finishes. Back presses go to any enabled dispatcher callbacks before falling back
 * to default handling.
 */
package com.dalledor.apps.iform.core.activities.editors

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.add
import androidx.fragment.app.commit
import com.dalledor.apps.iform.core.R
import com.evnevia.iform.apps.commonresources.FormData
import com.evnevia.iform.apps.elements.CompletionListener
import com.evnevia.iform.apps.elements.drawing.DrawingFragment

class EditorHostActivity : AppCompatActivity(), CompletionListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_editor_host)

        // This runs only on first creation. After recreation the fragment manager restores the
        // fragment itself, so adding it here again would stack a second copy.
        if (savedInstanceState == null) {
            supportFragmentManager.commit {
                setReorderingAllowed(true)
                add<DrawingFragment>(
                    R.id.fragment_container,
                    args = Bundle().apply {
                        putParcelable(
                            "key_drawing_args",
                            intent.getParcelableExtra("key_drawing_args")
                        )
                    }
                )
            }
        }
    }

    override fun onComplete(data: FormData<*>) {
        val newIntent = Intent().apply {
            putExtra("extra_element_form_data", data)
        }
        setResult(Activity.RESULT_OK, newIntent)
        finish()
    }

    override fun onBackPressed() {
        if (onBackPressedDispatcher.hasEnabledCallbacks()) {
            onBackPressedDispatcher.onBackPressed()
        } else {
            super.onBackPressed()
            finish()
        }
    }
}
