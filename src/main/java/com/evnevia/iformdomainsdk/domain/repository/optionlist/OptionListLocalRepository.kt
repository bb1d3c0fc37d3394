/*
 * Narrows Save to store a list of OptionList with no result.
 */
package com.evnevia.iformdomainsdk.domain.repository.optionlist

import com.evnevia.iformdomainsdk.domain.repository.Save

interface OptionListLocalRepository : Save<List<OptionList>, Unit>
