/*
 * Describes one outside service: its identity, address, category and whether it answered.
 */
package org.pelvizo.research.grants.sys.service

data class ServiceInfo(
    val id: String,
    val name: String,
    val connected: Boolean,
    val description: String,
    val uri: String,
    val category: ServiceCategory
)
