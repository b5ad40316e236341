/*
 * Plain value carrying one form family's id, name and short name.
 */
package org.pelvizo.research.grants.form.internal.model

data class FamilyModel (
    val id: String,
    val name: String,
    val shortName: String
)
