/*
 * Stores an element's labels for each language in ZCElementLabel. The triple carries the page id,
 * the element id and the localizations. Each localization that has a label becomes one row keyed
 * by page, element and language code, and all rows are written in one transaction.
 */
package com.evnevia.iformdomainsdk.data.repositoryimplementations.element

import android.content.ContentValues
import com.evnevia.iformdomainsdk.domain.repository.Localization
import com.evnevia.iformdomainsdk.domain.repository.element.ElementLocalizationRepository
import net.sqlcipher.database.SQLiteDatabase

internal class ElementLocalizationSqlRepository(
    private val userDatabase: SQLiteDatabase
) : ElementLocalizationRepository {

    companion object {

        const val TABLE = "ZCElementLabel"
    }

    override suspend fun save(data: Triple<Long, Long, List<Localization>>) {
        userDatabase.beginTransaction()
        data.third.forEach {
            // A null or empty label is skipped, so a language without text gets no row.
            if (!it.label.isNullOrEmpty()) {
                val contentValues = ContentValues(4).apply {
                    put("PAGE_ID", data.first)
                    put("ELEMENT_ID", data.second)
                    put("LANG_CODE", it.languageCode)
                    put("LABEL", it.label)
                }
                userDatabase.insert(TABLE, null, contentValues)
            }
        }
        userDatabase.setTransactionSuccessful()
        userDatabase.endTransaction()
    }
}
