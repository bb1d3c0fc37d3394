/*
 * Produces upload text for an assignment field, preferring a user name looked up from the numeric
 * value.
 */
package com.evnevia.iformdomainsdk.data.repositoryimplementations.record.uploadfields

import com.evnevia.iformdomainsdk.domain.repository.user.UserLocalRepository

class AssignToUploadField(id: Long,
                          elementType: Int,
                          elementId: Long,
                          encrypt: Boolean,
                          valueTxt: String?,
                          valueNum: Double?,
                          private val userLocalRepository: UserLocalRepository)
: BaseUploadField(id, elementType, elementId, encrypt, valueTxt, valueNum) {


    override suspend fun getValue(): String {
        // valueNum is a user id with any fraction dropped, so 12.0 looks up user 12. With neither
        // value set the result is empty.
        return if(valueNum!=null) userLocalRepository.getUserName(valueNum.toLong())
        else if(valueTxt!=null) valueTxt
        else ""
    }

    override suspend fun getDataFieldId() = id

}
