/*
 * Writes a page's localized labels into ZCPageLabel, one row per localization, inside a single
 * transaction.
 */
package com.evnevia.iformdomainsdk.data.repositoryimplementations.page

import android.content.ContentValues

import com.evnevia.iformdomainsdk.domain.repository.Localization
import com.evnevia.iformdomainsdk.domain.repository.page.PageLocalizationRepository

import net.sqlcipher.database.SQLiteDatabase

class PageLocalizationSqlRepository(
    private val userDatabase: SQLiteDatabase
) : PageLocalizationRepository {

    override suspend fun save(data: Pair<Long, List<Localization>>) {
        with(userDatabase) {
            beginTransaction()

            for (item in data.second) {
                // Entries with a null or empty label are skipped, so three localizations with one
                // blank label produce two rows.
                if (!item.label.isNullOrEmpty()) {
                    val contentValues = ContentValues(3).apply {
                        put("PAGE_ID", data.first)
                        put("LANG_CODE", item.languageCode)
                        put("LABEL", item.label)
                    }
                    insert(TABLE, null, contentValues)
                }
            }
            setTransactionSuccessful()
            endTransaction()
        }
    }

    companion object {
        const val TABLE = "ZCPageLabel"
    }
}
