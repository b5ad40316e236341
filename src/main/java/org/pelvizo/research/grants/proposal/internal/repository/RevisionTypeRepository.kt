/*
 * findByActive(true) returns the revision types with the active flag set, and false returns the
 * rest.
 */
package org.pelvizo.research.grants.proposal.internal.repository

import org.pelvizo.research.grants.proposal.internal.entity.RevisionType
import org.springframework.data.jpa.repository.JpaRepository

interface RevisionTypeRepository : JpaRepository<RevisionType, Long> {
  fun findByActive(active: Boolean): List<RevisionType>
}
