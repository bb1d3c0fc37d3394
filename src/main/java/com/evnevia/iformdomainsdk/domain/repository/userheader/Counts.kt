/*
 * Plain holder of three integer counts, with no Gson serialization annotations.
 */
package com.evnevia.iformdomainsdk.domain.repository.userheader

data class Counts(
    val userPageCount: Int,
    val userGroupCount: Int,
    val pageGroupCount: Int
)
