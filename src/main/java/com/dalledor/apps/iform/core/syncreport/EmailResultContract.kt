/*
 * Builds a plain-text send intent that attaches an optional report file through FileProvider, then
 * returns that same file as the result once the launched activity finishes.
 */
package com.dalledor.apps.iform.core.syncreport

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.result.contract.ActivityResultContract
import androidx.core.content.FileProvider
import com.dalledor.apps.iform.core.Constants
import com.dalledor.apps.iform.core.R
import java.io.File

class EmailResultContract : ActivityResultContract<Pair<String, File?>, File?>() {
    /**
     * Set by createIntent and read by parseResult, so the result is the file from the most recent
     * launch on this instance.
     */
    private var file: File? = null

    override fun createIntent(context: Context, input: Pair<String, File?>): Intent {
        file = input.second
        // A null file gives a null URI, so the intent is sent with no attachment.
        val uri: Uri? = file?.let {
            FileProvider.getUriForFile(context,
                Constants.PROVIDER_AUTHORITY, it)
        }

        return Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_EMAIL, arrayOf(context.getString(R.string.email_sync_report_to)))
            putExtra(Intent.EXTRA_SUBJECT, "${input.first} iFormbuilder Warning. Issues when syncing.")
            putExtra(Intent.EXTRA_STREAM, uri)
        }
    }

    /**
     * The result code and intent are ignored, so a cancelled send still returns the file.
     */
    override fun parseResult(resultCode: Int, intent: Intent?) = file
}
