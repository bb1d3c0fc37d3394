/*
 * Maps a stored field row to the UploadField subclass that produces its upload value, chosen by
 * element type code. Most subclasses get only the six shared constructor values. Three get extra
 * inputs: the range counter one gets referenceId, the assign-to one a UserSqlRepository, and the
 * multi-select one optionListId and an OptionSqlRepository. Both repositories are built over the
 * given SQLCipher database. Callers then use the returned field's toUploadFieldBody.
 */
package com.evnevia.iformdomainsdk.domain.repository.record

import com.evnevia.iformdomainsdk.data.repositoryimplementations.optionlistoption.OptionSqlRepository
import com.evnevia.iformdomainsdk.data.repositoryimplementations.record.uploadfields.AssignToUploadField
import com.evnevia.iformdomainsdk.data.repositoryimplementations.record.uploadfields.DateTimeUploadField
import com.evnevia.iformdomainsdk.data.repositoryimplementations.record.uploadfields.DateUploadField
import com.evnevia.iformdomainsdk.data.repositoryimplementations.record.uploadfields.EmptyUploadField
import com.evnevia.iformdomainsdk.data.repositoryimplementations.record.uploadfields.MultiPhotoUploadField
import com.evnevia.iformdomainsdk.data.repositoryimplementations.record.uploadfields.MultiSelectUploadField
import com.evnevia.iformdomainsdk.data.repositoryimplementations.record.uploadfields.NumberUploadField
import com.evnevia.iformdomainsdk.data.repositoryimplementations.record.uploadfields.RangeCounterUploadField
import com.evnevia.iformdomainsdk.data.repositoryimplementations.record.uploadfields.ReadOnlyUploadField
import com.evnevia.iformdomainsdk.data.repositoryimplementations.record.uploadfields.TextUploadField
import com.evnevia.iformdomainsdk.data.repositoryimplementations.record.uploadfields.TimeUploadField
import com.evnevia.iformdomainsdk.data.repositoryimplementations.record.uploadfields.TimerUploadField
import com.evnevia.iformdomainsdk.data.repositoryimplementations.user.UserSqlRepository

import net.sqlcipher.database.SQLiteDatabase

/**
 * Holds no state; a call for code 24 or 9 constructs a new repository each time, and nothing is
 * cached between calls.
 */
object UploadFieldFactory {
    // Picks the upload field implementation by numeric element type code
    fun createUploadField(
        id: Long,
        elementType: Int,
        elementId: Long,
        optionListId: Long,
        valueTxt: String?,
        valueNum: Double?,
        referenceId: String?,
        encrypt: Boolean,
        userDatabase: SQLiteDatabase
    ): UploadField {
        // optionListId, referenceId and userDatabase are used only by the branches for codes
        // 10/46, 24 and 9. Any code not listed falls through to TextUploadField, so an unlisted
        // code is uploaded as text rather than rejected.
        return when(elementType) {
            15 -> EmptyUploadField(
                id, elementType, elementId, encrypt, valueTxt, valueNum
            )
            33 -> ReadOnlyUploadField(
                id, elementType, elementId, encrypt, valueTxt, valueNum
            )
            52 -> MultiPhotoUploadField(
                id, elementType, elementId, encrypt, valueTxt, valueNum
            )
            // These thirteen codes map explicitly to TextUploadField, which gives the same result
            // as the else branch.
            1, 7, 8, 19, 20, 21, 22, 23, 37, 44, 45, 50, 53 -> TextUploadField(
                id, elementType, elementId, encrypt, valueTxt, valueNum
            )
            2,
            6,
            18 -> NumberUploadField(
                id, elementType, elementId, encrypt, valueTxt, valueNum
            )
            3 -> DateUploadField(
                id, elementType, elementId, encrypt, valueTxt, valueNum
            )
            4 -> TimeUploadField(
                id, elementType, elementId, encrypt, valueTxt, valueNum
            )
            5 -> DateTimeUploadField(
                id, elementType, elementId, encrypt, valueTxt, valueNum
            )
            47 -> TimerUploadField(
                id, elementType, elementId, encrypt, valueTxt, valueNum
            )
            // Codes 10 and 46 also pass referenceId along exactly as given, including when it is
            // null.
            10,
            46 -> RangeCounterUploadField(
                id = id,
                elementType = elementType,
                elementId = elementId,
                encrypt = encrypt,
                valueTxt = valueTxt,
                valueNum = valueNum,
                referenceId = referenceId
            )
            // Code 24 receives a UserSqlRepository built on userDatabase, passed in as
            // userLocalRepository.
            24 -> AssignToUploadField(
                id = id,
                elementType = elementType,
                elementId = elementId,
                encrypt = encrypt,
                valueTxt = valueTxt,
                valueNum = valueNum,
                userLocalRepository = UserSqlRepository(userDatabase)
            )
            // Example: elementType 9 with optionListId 12 yields a MultiSelectUploadField carrying
            // 12 and an OptionSqlRepository on the same database. elementType 99 matches no branch
            // and yields a TextUploadField.
            9 -> MultiSelectUploadField(
                id = id,
                elementType = elementType,
                elementId = elementId,
                encrypt = encrypt,
                valueTxt = valueTxt,
                valueNum = valueNum,
                optionListId = optionListId,
                optionLocalRepository = OptionSqlRepository(userDatabase)
            )
            else -> TextUploadField(id, elementType, elementId, encrypt, valueTxt, valueNum)
        }
    }
}
