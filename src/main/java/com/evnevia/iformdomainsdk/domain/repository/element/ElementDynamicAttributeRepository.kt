package com.evnevia.iformdomainsdk.domain.repository.element

import com.evnevia.iformdomainsdk.domain.repository.Save

/** Saves (page id, element id, dynamic attributes JSON) per element. */
interface ElementDynamicAttributeRepository : Save<List<Triple<Long, Long, String>>, Unit>
