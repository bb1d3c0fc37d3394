/*
 * Stores company attributes for the domain SDK in the application's company-info writable
 * database. Saving replaces the whole ZCCompanyAttribute table with one row holding the profile ID
 * and the string from getAttributesAsJsonString. It reports the outcome through LocalResponse.
 */
package com.dalledor.apps.iform.core.sdkimplementations

import android.content.ContentValues
import androidx.core.content.contentValuesOf
import com.dalledor.apps.iform.core.EMApplication
import com.evnevia.iformdomainsdk.domain.repository.LocalResponse
import com.evnevia.iformdomainsdk.domain.repository.companyinfo.CompanyInfo
import com.evnevia.iformdomainsdk.domain.repository.companyinfo.CompanyInfoLocalRepository

class CompanyInfoSqliteRepository : CompanyInfoLocalRepository {
    override suspend fun get(params: Unit): LocalResponse<CompanyInfo> {
        TODO("Not yet implemented")
    }

    override suspend fun save(data: CompanyInfo): LocalResponse<CompanyInfo> {
        val db = EMApplication.getInstance().companyInfoWritableDatabase
        // Deleting every row first means the table holds at most the one row inserted below; if
        // that insert fails, the table is left empty.
        db.execSQL("Delete from ZCCompanyAttribute")
        val values = contentValuesOf(
            "Profile_Id" to data.profileId,
            "Attributes" to data.getAttributesAsJsonString()
        )
        val rowId = db.insert("ZCCompanyAttribute", null, values)
        // insert returns -1 on failure and SQLite row IDs start at 1, so any positive value means
        // the row was written.
        return if (rowId > 0) {
            LocalResponse.Success(data)
        } else {
            LocalResponse.Failure("Failed to save Company Attributes")
        }
    }

    override suspend fun getRsaKey(): String {
        TODO("Not yet implemented")
    }

    override suspend fun updateCompanyData(name: String, values: ContentValues) {
        TODO("Not yet implemented")
    }
}
