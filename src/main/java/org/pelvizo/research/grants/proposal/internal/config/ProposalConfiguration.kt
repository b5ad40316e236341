/*
 * Wires the proposal module's web layer by building each controller together with the assembler
 * that turns its entities into hypermedia models. Spring calls every bean method once per context
 * under the default singleton scope. It resolves each method parameter by type, taking
 * repositories from the context and assemblers from the methods here. The form override assembler
 * is the one assembler shared by two consumers: its controller and the package model assembler.
 * Spring derives creation order from these parameter dependencies, not from the order of the
 * methods.
 */
package org.pelvizo.research.grants.proposal.internal.config

import org.pelvizo.research.grants.proposal.internal.assembler.PropOppPackageModelAssembler
import org.pelvizo.research.grants.proposal.internal.assembler.PropOppPkgFormOverrideAssembler
import org.pelvizo.research.grants.proposal.internal.assembler.PropOpportunityModelAssembler
import org.pelvizo.research.grants.proposal.internal.assembler.ProposalModelAssembler
import org.pelvizo.research.grants.proposal.internal.assembler.RevisionTypeModelAssembler
import org.pelvizo.research.grants.proposal.internal.assembler.SubmissionTypeModelAssembler
import org.pelvizo.research.grants.proposal.internal.controller.PropOppPackageController
import org.pelvizo.research.grants.proposal.internal.controller.PropOppPkgFormOverrideController
import org.pelvizo.research.grants.proposal.internal.controller.PropOpportunityController
import org.pelvizo.research.grants.proposal.internal.controller.ProposalController
import org.pelvizo.research.grants.proposal.internal.controller.RevisionTypeController
import org.pelvizo.research.grants.proposal.internal.controller.SubmissionTypeController
import org.pelvizo.research.grants.proposal.internal.entity.PropOpportunity
import org.pelvizo.research.grants.proposal.internal.entity.Proposal
import org.pelvizo.research.grants.proposal.internal.entity.RevisionType
import org.pelvizo.research.grants.proposal.internal.entity.SubmissionType
import org.pelvizo.research.grants.proposal.internal.model.PropOpportunityModel
import org.pelvizo.research.grants.proposal.internal.model.ProposalModel
import org.pelvizo.research.grants.proposal.internal.model.RevisionTypeModel
import org.pelvizo.research.grants.proposal.internal.model.SubmissionTypeModel
import org.pelvizo.research.grants.proposal.internal.repository.PropOppPackageRepository
import org.pelvizo.research.grants.proposal.internal.repository.PropOppPkgFormOverrideRepository
import org.pelvizo.research.grants.proposal.internal.repository.PropOpportunityRepository
import org.pelvizo.research.grants.proposal.internal.repository.ProposalRepository
import org.pelvizo.research.grants.proposal.internal.repository.RevisionTypeRepository
import org.pelvizo.research.grants.proposal.internal.repository.SubmissionTypeRepository
import org.springframework.context.annotation.Bean
import org.springframework.context.annotation.Configuration
import org.springframework.hateoas.server.RepresentationModelAssembler

@Configuration
class ProposalConfiguration {

    /**
     * Returned as the generic interface, so consumers are matched on the entity and model type
     * arguments. A second bean with the same pair would make injection ambiguous.
     */
    @Bean
    fun revisionTypeModelAssembler(): RepresentationModelAssembler<RevisionType, RevisionTypeModel> {
        return RevisionTypeModelAssembler()
    }

    @Bean
    fun revisionTypeController(
        revisionTypeRepository: RevisionTypeRepository,
        revisionTypeModelAssembler: RepresentationModelAssembler<RevisionType, RevisionTypeModel>
    ): RevisionTypeController {
        // Receives the assembler bean above by generic type, and the repository from the context.
        return RevisionTypeController(revisionTypeRepository, revisionTypeModelAssembler)
    }

    @Bean
    fun submissionTypeModelAssembler(): RepresentationModelAssembler<SubmissionType, SubmissionTypeModel> {
        // Its type arguments differ from the revision type assembler's, which keeps the two
        // injection points apart.
        return SubmissionTypeModelAssembler()
    }

    @Bean
    fun submissionTypeController(
        submissionTypeRepository: SubmissionTypeRepository,
        submissionTypeModelAssembler: RepresentationModelAssembler<SubmissionType, SubmissionTypeModel>
    ): SubmissionTypeController {
        return SubmissionTypeController(submissionTypeRepository, submissionTypeModelAssembler)
    }

    //OPPORTUNITY CONTROLLER SETUP
    @Bean
    fun propOpportunityModelAssembler(): RepresentationModelAssembler<PropOpportunity, PropOpportunityModel> {
        // Exposed only through the interface type, as with the other entity assemblers here.
        return PropOpportunityModelAssembler()
    }

    @Bean
    fun propOpportunityController(
        propOpportunityRepository: PropOpportunityRepository,
        propOpportunityModelAssembler: RepresentationModelAssembler<PropOpportunity, PropOpportunityModel>
    ): PropOpportunityController {
        return PropOpportunityController(propOpportunityRepository, propOpportunityModelAssembler)
    }

    //PROP OPP PACKAGE FORM OVERRIDE CONTROLLER SETUP
    @Bean
    fun propOppPkgFormOverrideAssembler(
    ): PropOppPkgFormOverrideAssembler {
        // Unlike the interface-typed assemblers, this bean is exposed by its concrete type, and
        // both consumers below ask for that type.
        return PropOppPkgFormOverrideAssembler()
    }

    @Bean
    fun propOppPkgFormOverrideController(
        repository: PropOppPkgFormOverrideRepository,
        propOppPackageRepository:PropOppPackageRepository,
        propOppPkgFormOverrideAssembler: PropOppPkgFormOverrideAssembler,
    ): PropOppPkgFormOverrideController {
        // Named arguments bind each collaborator to its constructor parameter regardless of
        // position.
        return PropOppPkgFormOverrideController(
            repository = repository,
            propOppPackageRepository = propOppPackageRepository,
            assembler = propOppPkgFormOverrideAssembler
        )
    }

    /**
     * Depends on the override assembler bean, so Spring creates that bean first. The package
     * assembler then holds the same singleton instance that the override controller uses.
     */
    @Bean
    fun propOppPackageModelAssembler(
        propOppPkgFormOverrideAssembler: PropOppPkgFormOverrideAssembler
    ): PropOppPackageModelAssembler {
        return PropOppPackageModelAssembler(propOppPkgFormOverrideAssembler)
    }

    @Bean
    fun propOppPackageController(
        propOppPackageRepository: PropOppPackageRepository,
        revisionTypeRepository: RevisionTypeRepository,
        submissionTypeRepository: SubmissionTypeRepository,
        propOppPackageModelAssembler: PropOppPackageModelAssembler
    ): PropOppPackageController {
        // Arguments are positional, but the four parameter types all differ, so a swap would fail
        // to compile instead of wiring the wrong repository.
        return PropOppPackageController(propOppPackageRepository, revisionTypeRepository, submissionTypeRepository, propOppPackageModelAssembler)
    }

    @Bean
    fun proposalModelAssembler(): RepresentationModelAssembler<Proposal, ProposalModel> {
        // Serves only the proposal controller below, which injects it by its generic interface
        // type.
        return ProposalModelAssembler()
    }

    @Bean
    fun proposalController(
        proposalRepository: ProposalRepository,
        proposalModelAssembler: RepresentationModelAssembler<Proposal, ProposalModel>
    ): ProposalController {
        // Named arguments, as in the override controller, tie the repository and assembler to
        // their constructor parameters.
        return ProposalController(repository = proposalRepository, assembler = proposalModelAssembler)
    }

}
