/*
 * Stores and queries the options of option lists in ZCOptions. save replaces a list's options
 * wholesale inside one transaction: it first deletes the list's rows from ZCOptions and their
 * labels from ZCOptionsLabel, then inserts each option. The other methods read sort orders by key,
 * check a key against a form element's list, and write icon bytes onto an existing option row.
 */
package com.evnevia.iformdomainsdk.data.repositoryimplementations.optionlistoption

import android.content.ContentValues

import com.evnevia.iformdomainsdk.domain.repository.optionlistoptions.Option
import com.evnevia.iformdomainsdk.domain.repository.optionlistoptions.OptionLocalRepository

import net.sqlcipher.database.SQLiteDatabase

class OptionSqlRepository(private val userDatabase: SQLiteDatabase) : OptionLocalRepository {

    override suspend fun getKeySortOrderMap(optionListId: Long): Map<String, Int> {
        userDatabase.query(
            TABLE, arrayOf("KEY_VALUE", "SORT_ORDER"),
            "OPTION_LIST_ID=?", arrayOf("$optionListId"), null, null, null
        )
            .use {
                // Keys are map keys, so if two rows share a KEY_VALUE, the later cursor row wins.
                val optionKeySortOrderMap = mutableMapOf<String, Int>()
                while (it.moveToNext()) {
                    val key = it.getString(it.getColumnIndex("KEY_VALUE"))
                    val sortOrder = it.getInt(it.getColumnIndex("SORT_ORDER"))
                    optionKeySortOrderMap[key] = sortOrder
                }
                return optionKeySortOrderMap
            }
    }

    override suspend fun isValidOption(key: String, elementId: Long): Boolean {
        val query =
            "select $TABLE.OPTION_ID from $TABLE" +
                    " where $TABLE.KEY_VALUE=?" +
                    " and $TABLE.OPTION_LIST_ID in (select ZCElement.OPTION_LIST_ID from ZCElement where ZCElement.ID=?)"
        val args = arrayOf(key, "$elementId")
        userDatabase.rawQuery(query, args).use {
            // This is true only when exactly one row matches the key within the option lists
            // referenced by the ZCElement row with this id. Zero matches, or the same key found in
            // several matching lists, gives false.
            return it.count == 1 && it.moveToFirst()
        }
    }

    override suspend fun saveOptionIcon(optionId: Long, byteArray: ByteArray) {
        val contentValues = ContentValues(1)
        contentValues.put("ICON", byteArray)
        // This is only an update, so if no row has this option id, nothing is written.
        userDatabase.update(TABLE, contentValues, "OPTION_ID=?", arrayOf("$optionId"))
    }

    private fun deleteExisting(optionListId: Long) {
        userDatabase.execSQL("Delete from $TABLE where OPTION_LIST_ID=?", arrayOf("$optionListId"))
        // The list's labels are cleared as well; OptionLocalizationSqlRepository writes to this
        // same table.
        userDatabase.delete("ZCOptionsLabel", "OPTION_LIST_ID=?", arrayOf("$optionListId"))
    }

    override suspend fun save(data: Pair<Long, List<Option>>) {
        userDatabase.run {
            beginTransaction()
            // Deleting first means options missing from the new data are removed rather than kept.
            deleteExisting(data.first)
            data.second.forEach { option ->
                save(data.first, option)
            }
            setTransactionSuccessful()
            endTransaction()
        }
    }

    private fun save(optionListId: Long, option: Option) {
        with(option) {
            val contentValues = ContentValues()
            contentValues.put("OPTION_ID", id)
            contentValues.put("OPTION_LIST_ID", optionListId)
            contentValues.put("KEY_VALUE", key)
            contentValues.put("LABEL", label)
            contentValues.put("SORT_ORDER", sortOrder)
            contentValues.put("CONDITION_VALUE", conditionValue)
            contentValues.put("JUMP_OPTION_LIST_ID", jumpOptionListId)
            contentValues.put("JUMP_OPTION_LIST_INDEX", jumpOptionListIndex)
            userDatabase.insertWithOnConflict(TABLE, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE)
        }
    }

    companion object {
        const val TABLE = "ZCOptions"
    }
}
