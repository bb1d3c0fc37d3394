package com.evnevia.iformdomainsdk.domain.repository.page

import com.evnevia.iformdomainsdk.domain.repository.Delete

/** Deletes (page id, attribute name) from the user's stored page attributes. */
interface PageAttributeUserPrefsRepository : Delete<Pair<Long, String>, Unit>
