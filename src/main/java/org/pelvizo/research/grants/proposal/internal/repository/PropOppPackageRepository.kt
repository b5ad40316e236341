/*
 * Looks up packages of a proposal's opportunities with JPQL queries that join each package to its
 * PropOpportunity by id. A package is returned only when its opportunity belongs to the given
 * proposal, so a proposalId and propOpportunityId that don't belong together give no rows rather
 * than another proposal's package.
 */
package org.pelvizo.research.grants.proposal.internal.repository

import java.util.Optional
import org.pelvizo.research.grants.proposal.internal.entity.PropOppPackage
import org.springframework.data.jpa.repository.JpaRepository
import org.springframework.data.jpa.repository.Query
import org.springframework.data.repository.query.Param

interface PropOppPackageRepository : JpaRepository<PropOppPackage, Long> {

  @Query(
    """
  SELECT p FROM PropOppPackage p
  JOIN PropOpportunity o ON p.propOpportunityId = o.id
  WHERE o.proposalId = :proposalId AND p.propOpportunityId = :propOpportunityId
  """
  )
  /**
   * Returns every package of the opportunity, or an empty list when the opportunity is not under
   * proposalId or has no packages.
   */
  fun findByProposalIdAndPropOpportunityId(
    @Param("proposalId") proposalId: Long,
    @Param("propOpportunityId") propOpportunityId: Long
  ): List<PropOppPackage>

  @Query(
    """
  SELECT p FROM PropOppPackage p
  JOIN PropOpportunity o ON p.propOpportunityId = o.id
  WHERE o.proposalId = :proposalId AND p.propOpportunityId = :propOpportunityId AND p.id = :id
  """
  )
  /**
   * Adds the package id to the same scoping; the Optional is empty when that package exists but
   * sits under another opportunity or proposal.
   */
  fun findByProposalIdAndPropOpportunityIdAndId(
    @Param("proposalId") proposalId: Long,
    @Param("propOpportunityId") propOpportunityId: Long,
    @Param("id") id: Long
  ): Optional<PropOppPackage>

  /**
   * Besides the ids, the package must be flagged linked; none linked gives empty, and more than
   * one match fails the Optional.
   */
  @Query(
    """
  SELECT p FROM PropOppPackage p
  JOIN PropOpportunity o ON p.propOpportunityId = o.id
  WHERE o.proposalId = :proposalId AND p.propOpportunityId = :propOpportunityId AND p.linked = true
  """
  )
  /**
   * Takes propOpportunityId as well as proposalId, so the search is limited to one opportunity of
   * the proposal.
   */
  fun findSingleByProposalIdAndLinkedTrue(
    @Param("proposalId") proposalId: Long,
    @Param("propOpportunityId") propOpportunityId: Long
  ): Optional<PropOppPackage>
}
