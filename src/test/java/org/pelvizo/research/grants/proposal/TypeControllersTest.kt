/*
 * Tests the read-only lists of revision types and submission types. Each test saves one retired
 * type straight through its repository, then reads the lists and single types through the API, so
 * both the seeded rows and the saved one are in play.
 */
package org.pelvizo.research.grants.proposal

import org.hamcrest.Matchers.contains
import org.junit.jupiter.api.Test
import org.pelvizo.research.grants.ApiTestSupport
import org.pelvizo.research.grants.proposal.internal.entity.RevisionType
import org.pelvizo.research.grants.proposal.internal.entity.SubmissionType
import org.pelvizo.research.grants.proposal.internal.repository.RevisionTypeRepository
import org.pelvizo.research.grants.proposal.internal.repository.SubmissionTypeRepository
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get
import org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath
import org.springframework.test.web.servlet.result.MockMvcResultMatchers.status

/**
 * Each list holds the seeded types by default and only the retired ones with active=false.
 */
class TypeControllersTest : ApiTestSupport() {

    @Autowired
    lateinit var revisionTypeRepository: RevisionTypeRepository

    @Autowired
    lateinit var submissionTypeRepository: SubmissionTypeRepository

    @Test
    fun `revision types are listed by their active flag and read by id`() {
        // The saved id is kept only to build the id one above it, which the test expects to match
        // no row.
        val retired = revisionTypeRepository.save(RevisionType(code = "Z", description = "Retired", active = false)).id

        // contains checks the exact codes in order, so the retired Z must not appear, and the five
        // seeded codes must come in this order.
        mockMvc.perform(get("/api/v1/revision-types").authorized())
            .andExpect(status().isOk)
            .andExpect(jsonPath("$._embedded.revisionTypes[*].code", contains("A", "B", "C", "D", "E")))
        // value() on this list passes only when the list holds exactly one element, the retired
        // code.
        mockMvc.perform(get("/api/v1/revision-types?active=false").authorized())
            .andExpect(jsonPath("$._embedded.revisionTypes[*].code").value("Z"))
        // Id 1 is expected to be the seeded revision type whose description is Increase Award.
        mockMvc.perform(get("/api/v1/revision-types/1").authorized())
            .andExpect(jsonPath("$.description").value("Increase Award"))
            .andExpect(jsonPath("$._links.self.href").value("http://localhost/api/v1/revision-types/1"))
        mockMvc.perform(get("/api/v1/revision-types/${retired!! + 1}").authorized()).andExpect(status().isNotFound)
    }

    @Test
    fun `submission types are listed by their active flag and read by id`() {
        // Follows the same pattern as the revision types, with three seeded codes and OLD as the
        // retired one.
        val retired = submissionTypeRepository.save(SubmissionType(code = "OLD", description = "Retired", active = false)).id

        mockMvc.perform(get("/api/v1/submission-types").authorized())
            .andExpect(status().isOk)
            .andExpect(jsonPath("$._embedded.submissionTypes[*].code", contains("PREAPPLICATION", "APPLICATION", "CHANGED_CORRECTED")))
        mockMvc.perform(get("/api/v1/submission-types?active=false").authorized())
            .andExpect(jsonPath("$._embedded.submissionTypes[*].code").value("OLD"))
        mockMvc.perform(get("/api/v1/submission-types/2").authorized())
            .andExpect(jsonPath("$._links.self.href").value("http://localhost/api/v1/submission-types/2"))
        mockMvc.perform(get("/api/v1/submission-types/${retired!! + 1}").authorized()).andExpect(status().isNotFound)
    }
}
