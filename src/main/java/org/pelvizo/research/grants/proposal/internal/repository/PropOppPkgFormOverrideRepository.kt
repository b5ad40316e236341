/*
 * Reads the form overrides of a package. Each query reaches the package through the fo.package
 * association and its opportunity through an explicit join on propOpportunityId, so every lookup
 * is scoped by proposal, opportunity and package at once. Any id that doesn't fit that chain gives
 * an empty result rather than an override from elsewhere.
 */
package org.pelvizo.research.grants.proposal.internal.repository

import java.util.Optional
import org.pelvizo.research.grants.proposal.internal.entity.PropOppPkgFormOverride
import org.springframework.data.jpa.repository.JpaRepository
import org.springframework.data.jpa.repository.Query
import org.springframework.data.repository.query.Param

interface PropOppPkgFormOverrideRepository : JpaRepository<PropOppPkgFormOverride, Long> {

  @Query(
    """
  SELECT fo FROM PropOppPkgFormOverride fo
  JOIN fo.package p
  JOIN PropOpportunity o ON p.propOpportunityId = o.id
  WHERE o.proposalId = :proposalId AND p.propOpportunityId = :propOpportunityId AND p.id = :packageId
  """
  )
  /**
   * Lists all overrides of the package; the list is empty when the package has none or the three
   * ids don't line up.
   */
  fun findByProposalIdAndPropOpportunityIdAndPropOppPackageId(
    @Param("proposalId") proposalId: Long,
    @Param("propOpportunityId") propOpportunityId: Long,
    @Param("packageId") packageId: Long
  ): List<PropOppPkgFormOverride>

  @Query(
    """
  SELECT fo FROM PropOppPkgFormOverride fo
  JOIN fo.package p
  JOIN PropOpportunity o ON p.propOpportunityId = o.id
  WHERE o.proposalId = :proposalId AND p.propOpportunityId = :propOpportunityId AND p.id = :packageId and fo.id = :id
  """
  )
  /**
   * Narrows the same chain to a single override by its own id.
   */
  fun findByProposalIdAndPropOpportunityIdAndPropOppPackageIdAndId(
    @Param("proposalId") proposalId: Long,
    @Param("propOpportunityId") propOpportunityId: Long,
    @Param("packageId") packageId: Long,
    @Param("id") id: Long
  ): Optional<PropOppPkgFormOverride>

  @Query(
    """
  SELECT fo FROM PropOppPkgFormOverride fo
  JOIN fo.package p
  JOIN PropOpportunity o ON p.propOpportunityId = o.id
  WHERE o.proposalId = :proposalId AND p.propOpportunityId = :propOpportunityId AND p.id = :packageId and fo.name = :name and fo.formVersion = :formVersion
  """
  )
  /**
   * Finds the override for one form name and formVersion within the package; if more than one row
   * matched, the Optional return would fail rather than pick one.
   */
  fun findByProposalIdAndPropOpportunityIdAndPropOppPackageIdAndNameAndVersion(
    @Param("proposalId") proposalId: Long,
    @Param("propOpportunityId") propOpportunityId: Long,
    @Param("packageId") packageId: Long,
    @Param("name") name: String,
    @Param("formVersion") formVersion: String,
  ): Optional<PropOppPkgFormOverride>
}
