/*
 * Saves the translated labels of one option into ZCOptionsLabel. The Triple holds the option list
 * id first, the option id second and the localizations third. Each localization whose label is
 * non-null and non-empty is written in its own transaction and replaces any conflicting row.
 */
package com.evnevia.iformdomainsdk.data.repositoryimplementations.optionlistoption

import android.content.ContentValues

import com.evnevia.iformdomainsdk.domain.repository.Localization
import com.evnevia.iformdomainsdk.domain.repository.optionlistoptions.OptionLocalizationLocalRepository

import net.sqlcipher.database.SQLiteDatabase

class OptionLocalizationSqlRepository(private val userDatabase: SQLiteDatabase) :
    OptionLocalizationLocalRepository {
    override suspend fun save(data: Triple<Long, Long, List<Localization>>) {
        data.third.forEach { localization ->
            localization.label?.let { label ->
                if (label.isEmpty()) return@forEach
                userDatabase.run {
                    beginTransaction()
                    val contentValues = ContentValues(4).apply {
                        // data.second is the option id and data.first is the option list id; the
                        // Triple's order is the reverse of the column order here.
                        put("OPTION_ID", data.second)
                        put("OPTION_LIST_ID", data.first)
                        put("LANG_CODE", localization.languageCode)
                        put("LABEL", localization.label)
                    }
                    insertWithOnConflict(TABLE, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE)
                    setTransactionSuccessful()
                    endTransaction()
                }
            }
        }
    }

    companion object {
        const val TABLE = "ZCOptionsLabel"
    }
}
