package com.evnevia.iformdomainsdk.domain.repository.accesstoken

import com.evnevia.iformdomainsdk.domain.repository.Delete
import com.evnevia.iformdomainsdk.domain.repository.Get
import com.evnevia.iformdomainsdk.domain.repository.LocalResponse
import com.evnevia.iformdomainsdk.domain.repository.Save

/** Stored token of the current user; delete removes it whatever is passed. */
interface AccessTokenLocalRepository : Get<AccessTokenParams, LocalResponse<StoredAccessToken>>,
    Save<StoredAccessToken, LocalResponse<Boolean>>, Delete<String?, Unit>
