/*
 * Edits the caption of one picture. It reads position, imgPath and caption from the launching
 * intent's extras, shows the image file and the caption text, and waits for the tick action.
 * onSaveClick returns RESULT_OK with the new caption and position only when the text differs from
 * the original caption; otherwise it returns RESULT_CANCELED. Both back and home finish through
 * onBackPressed.
 */
package com.dalledor.apps.iform.core.multiPhoto

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.dalledor.apps.iform.core.R
import com.dalledor.apps.iform.core.activities.IdleTimeoutActivity
import com.dalledor.apps.iform.core.databinding.ActivityMediaCaptionBinding
import com.dalledor.apps.iform.core.util.Util
import java.io.File
import java.util.HashMap

class MediaCaptionActivity : IdleTimeoutActivity() {
    /**
     * Stays -1 only when the intent has no extras; if extras exist without the key, getInt gives
     * 0.
     */
    private var position: Int = -1
    private var imgPath: String? = null
    private var caption: String? = null

    private lateinit var binding: ActivityMediaCaptionBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityMediaCaptionBinding.inflate(LayoutInflater.from(this))

        setContentView(binding.root)

        Util.setToolBar(this, binding.toolbar.root)
        Util.prepareSupportActionBar(this, getString(R.string.title_edit_caption), true)

        Util.prepareViewBackground(this, binding.rootView)

        intent.extras?.let {
            position = it.getInt("position")
            imgPath = it.getString("imgPath")
            caption = it.getString("caption")
        }

        setUpUI()
    }

    private fun setUpUI() {
        imgPath?.let { imgPath ->
            Glide.with(this)
                    .load(File(imgPath))
                    .apply {
                        // Glide neither reads nor writes its caches here, so the picture always
                        // comes from the file's current contents.
                        diskCacheStrategy(DiskCacheStrategy.NONE)
                        skipMemoryCache(true)
                    }
                    .into(binding.picture)
        }
        val caption = caption
        binding.ipCaption.setText(caption)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {

        menuInflater.inflate(R.menu.activity_element_editor_action, menu)

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        if (item.itemId == android.R.id.home) {

            onBackPressed()

            return true
        }

        if (item.itemId == R.id.activity_element_editor_action_done) {
            onSaveClick()
            return true
        }


        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {

        val menuIds = HashMap<Int, Int>()
        menuIds[R.id.activity_element_editor_action_done] = R.drawable.action_bar_tick

        Util.prepareActionBarMenuItems(this, menu, menuIds)

        return true
    }

    fun onSaveClick() {
        // The edited text is compared with the caption passed in. For example, a null caption and
        // an empty field give "" != null, so an empty caption is returned as RESULT_OK.
        if (binding.ipCaption.text.toString() != caption) {
            if (intent == null) {
                intent = Intent()
            }

            // The launching intent is reused, so the result also still carries the original
            // imgPath extra alongside the new caption and position.
            intent.apply {
                putExtra("caption", binding.ipCaption.text.toString())
                putExtra("position", position)
            }

            setResult(Activity.RESULT_OK, intent)
        } else {
            setResult(Activity.RESULT_CANCELED)
        }
        finish()
    }

}
