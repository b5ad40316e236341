package org.pelvizo.research.grants.proposal.internal.model

/**
 * A stored file without its data.
 */
data class FileModel(
    val id: Long,
    val name: String,
    val contentType: String,
    val size: Long
)
