package com.evnevia.iformdomainsdk.domain.repository.page

import com.evnevia.iformdomainsdk.domain.repository.DynamicAttribute
import com.evnevia.iformdomainsdk.domain.repository.Get
import com.evnevia.iformdomainsdk.domain.repository.Save

/** save takes (page id, dynamic attributes JSON); get reads a page's attributes. */
interface PageDynamicAttributeRepository : Save<List<Pair<Long, String>>, Unit>, Get<Long, List<DynamicAttribute>>
