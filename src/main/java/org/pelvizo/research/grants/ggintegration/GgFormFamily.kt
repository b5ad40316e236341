package org.pelvizo.research.grants.ggintegration

/**
 * A family of forms that the form search service lists for a form.
 */
data class GgFormFamily(
    val id: String,
    val name: String,
    val shortName: String
)
