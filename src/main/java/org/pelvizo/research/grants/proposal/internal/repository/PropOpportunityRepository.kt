/*
 * Spring Data derives these opportunity queries from their method names, each filtered by
 * proposalId.
 */
package org.pelvizo.research.grants.proposal.internal.repository

import java.util.Optional
import org.pelvizo.research.grants.proposal.internal.entity.PropOpportunity
import org.springframework.data.jpa.repository.JpaRepository

interface PropOpportunityRepository : JpaRepository<PropOpportunity, Long> {
  fun findByProposalId(proposalId: Long): List<PropOpportunity>
  fun findByProposalIdAndId(proposalId: Long, id: Long): Optional<PropOpportunity>
  /**
   * Matches the proposal's opportunity whose linked flag is true; more than one such row fails the
   * Optional.
   */
  fun findSingleByProposalIdAndLinkedTrue(proposalId: Long): Optional<PropOpportunity>
}
