/*
 * findByActive(true) returns the submission types with the active flag set, and false returns the
 * rest.
 */
package org.pelvizo.research.grants.proposal.internal.repository

import org.pelvizo.research.grants.proposal.internal.entity.SubmissionType
import org.springframework.data.jpa.repository.JpaRepository

interface SubmissionTypeRepository : JpaRepository<SubmissionType, Long> {
  fun findByActive(active: Boolean): List<SubmissionType>
}
