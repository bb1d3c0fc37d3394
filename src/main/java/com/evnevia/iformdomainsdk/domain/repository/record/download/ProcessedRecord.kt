/*
 * The result of processing one downloaded record: Success carries the record, its datafields and
 * its parent page id, and Error carries every failure collected.
 */
package com.evnevia.iformdomainsdk.domain.repository.record.download

import com.evnevia.iformdomainsdk.domain.repository.LocalResponse
import com.evnevia.iformdomainsdk.domain.repository.datafield.Datafield
import com.evnevia.iformdomainsdk.domain.repository.record.Record

sealed class ProcessedRecord {
    data class Success(
        val record: Record,
        val datafields: List<Datafield>,
        val parentPageId: Long
    ) : ProcessedRecord()

    data class Error(
        val list: List<LocalResponse.Failure>
    ) : ProcessedRecord()
}
