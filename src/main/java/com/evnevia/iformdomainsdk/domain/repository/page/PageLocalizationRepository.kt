package com.evnevia.iformdomainsdk.domain.repository.page

import com.evnevia.iformdomainsdk.domain.repository.Localization
import com.evnevia.iformdomainsdk.domain.repository.Save

/** Saves (page id, labels). */
interface PageLocalizationRepository : Save<Pair<Long, List<Localization>>, Unit>
