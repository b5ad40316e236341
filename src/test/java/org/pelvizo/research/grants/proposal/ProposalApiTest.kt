/*
 * Tests proposals and what hangs under them: opportunities, and packages with their assistance
 * listings, forms and submission options. A post without an id creates a row, and a post with an
 * existing id updates that same row. The tests also check that ids belonging to another proposal
 * answer 404, that only the newest linked opportunity or package stays linked, and that updating a
 * package replaces its child lists.
 */
package org.pelvizo.research.grants.proposal

import org.assertj.core.api.Assertions.assertThat
import org.junit.jupiter.api.Test
import org.pelvizo.research.grants.ApiTestSupport
import org.springframework.http.MediaType
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post
import org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath
import org.springframework.test.web.servlet.result.MockMvcResultMatchers.status

class ProposalApiTest : ApiTestSupport() {

    private fun proposal() = postJson("/api/v1/proposals", """{"proposalNumber":"P-1","title":"Study"}""").id()

    /**
     * Every opportunity made here is linked unless told otherwise, so a second call on the same
     * proposal unlinks the first.
     */
    private fun opportunity(proposalId: Long, linked: Boolean = true) =
        postJson("/api/v1/proposals/$proposalId/opportunities",
            """{"opportunityNumber":"RFA-1","opportunityTitle":"Research","linked":$linked,"ggOpportunityId":42}""").id()

    /**
     * Reads the linked flag of every item in whatever collection _embedded holds, in the order the
     * list answers them.
     */
    private fun linked(url: String) = mockMvc.perform(get(url).authorized()).andReturn().response.contentAsString
        .read<List<Boolean>>("$._embedded.*[*].linked")

    @Test
    fun `proposals are created, updated, read and deleted`() {
        val id = proposal()
        // Posting with the id updates that proposal: the number and sponsor change, and the title
        // stays as given.
        postJson("/api/v1/proposals", """{"id":$id,"proposalNumber":"P-2","title":"Study","sponsorName":"NIH"}""")

        mockMvc.perform(get("/api/v1/proposals/$id").authorized())
            .andExpect(status().isOk)
            .andExpect(jsonPath("$.proposalNumber").value("P-2"))
            .andExpect(jsonPath("$.sponsorName").value("NIH"))
            .andExpect(jsonPath("$._links.self.href").value("http://localhost/api/v1/proposals/$id"))
        mockMvc.perform(get("/api/v1/proposals").authorized())
            .andExpect(status().isOk)
            .andExpect(jsonPath("$._embedded.proposals[?(@.id == $id)].title").value("Study"))
        mockMvc.perform(delete("/api/v1/proposals/$id").authorized()).andExpect(status().isNoContent)
        mockMvc.perform(get("/api/v1/proposals/$id").authorized()).andExpect(status().isNotFound)
        // A second delete of the same id answers 404, not 204.
        mockMvc.perform(delete("/api/v1/proposals/$id").authorized()).andExpect(status().isNotFound)
    }

    @Test
    fun `a linked opportunity unlinks the one before, and another proposal's ids answer 404`() {
        val proposalId = proposal()
        val first = opportunity(proposalId)
        val second = opportunity(proposalId)
        val url = "/api/v1/proposals/$proposalId/opportunities"

        // Creating the second linked opportunity left the first unlinked. containsExactly checks
        // the order as well, so the answer must read false for the first and true for the second.
        assertThat(linked(url)).containsExactly(false, true)
        mockMvc.perform(get("$url/$second").authorized())
            .andExpect(jsonPath("$.linked").value(true))
            .andExpect(jsonPath("$._links.self.href").value("http://localhost$url/$second"))

        // The new proposal's opportunities path is used with the first proposal's opportunity id.
        // Reading it, updating it through a post with that id, and deleting it must all answer
        // 404, and the opportunity stays until it is deleted under its own proposal.
        val otherUrl = "/api/v1/proposals/${proposal()}/opportunities"
        mockMvc.perform(get("$otherUrl/$first").authorized()).andExpect(status().isNotFound)
        mockMvc.perform(post(otherUrl).authorized().contentType(MediaType.APPLICATION_JSON)
            .content("""{"id":$first,"opportunityNumber":"X","opportunityTitle":"X","linked":false,"ggOpportunityId":1}"""))
            .andExpect(status().isNotFound)
        mockMvc.perform(delete("$otherUrl/$first").authorized()).andExpect(status().isNotFound)
        mockMvc.perform(delete("$url/$first").authorized()).andExpect(status().isNoContent)
        mockMvc.perform(get("$url/$first").authorized()).andExpect(status().isNotFound)
    }

    @Test
    fun `a package is saved with its children, and an update replaces them`() {
        val proposalId = proposal()
        val url = "/api/v1/proposals/$proposalId/opportunities/${opportunity(proposalId)}/packages"
        // submissionTypeId 2 and revisionTypeId 1 point at seeded types, which are read back below
        // as APPLICATION and A.
        val saved = postJson(url, """{"packageId":"PKG-1","provider":"GG","schemaUrl":"https://forms.example/p.xsd",
            "linked":true,"assistanceListings":[{"alNumber":"93.847","title":"Diabetes"}],
            "forms":[{"name":"SF424_Mandatory","formVersion":"3.0","mandatory":true}],
            "submissionOptions":{"submissionTypeId":2,"revisionTypeId":1}}""")
        val id = saved.id()
        val packageUrl = "http://localhost$url/$id"

        assertThat(saved.read<String>("$._links.self.href")).isEqualTo(packageUrl)
        assertThat(saved.read<String>("$.assistanceListings[0].alNumber")).isEqualTo("93.847")
        assertThat(saved.read<String>("$.assistanceListings[0].parentLink.href")).isEqualTo(packageUrl)
        assertThat(saved.read<Boolean>("$.forms[0].overridden")).isFalse()
        assertThat(saved.read<String>("$.forms[0].package.href")).isEqualTo(packageUrl)
        // Another proposal's package cannot take these children by naming their ids.
        val otherProposalId = proposal()
        val otherUrl = "/api/v1/proposals/$otherProposalId/opportunities/${opportunity(otherProposalId)}/packages"
        val other = postJson(otherUrl, """{"packageId":"PKG-2","provider":"GG","schemaUrl":"https://forms.example/p.xsd","linked":true}""").id()
        // This post names the first package's child ids, taken from saved. It answers 404, and the
        // read below shows that the first package's children are unchanged.
        mockMvc.perform(post(otherUrl).authorized().contentType(MediaType.APPLICATION_JSON).content("""{"id":$other,"packageId":"PKG-2",
            "provider":"GG","schemaUrl":"https://forms.example/p.xsd","linked":true,"assistanceListings":[{"id":${saved.read<Int>("$.assistanceListings[0].id")},
            "alNumber":"X"}],"forms":[{"id":${saved.read<Int>("$.forms[0].id")},"name":"X","formVersion":"1","mandatory":false}],
            "submissionOptions":{"id":${saved.read<Int>("$.submissionOptions.id")}}}"""))
            .andExpect(status().isNotFound)
        mockMvc.perform(get("$url/$id").authorized())
            .andExpect(status().isOk)
            .andExpect(jsonPath("$.assistanceListings[0].alNumber").value("93.847"))
            .andExpect(jsonPath("$.forms[0].name").value("SF424_Mandatory"))
            .andExpect(jsonPath("$.submissionOptions.submissionType.code").value("APPLICATION"))
            .andExpect(jsonPath("$.submissionOptions.revisionType.code").value("A"))
            .andExpect(jsonPath("$.submissionOptions.parentLink.href").value(packageUrl))

        // The update sends no assistance listings or forms, so both lists come back empty.
        // submissionTypeId 3 reads as CHANGED_CORRECTED, and since no revisionTypeId is sent, the
        // revision type is null.
        val updated = postJson(url, """{"id":$id,"packageId":"PKG-1","provider":"GG",
            "schemaUrl":"https://forms.example/p.xsd","linked":true,"submissionOptions":{"submissionTypeId":3}}""")
        assertThat(updated.read<List<Any>>("$.assistanceListings")).isEmpty()
        assertThat(updated.read<List<Any>>("$.forms")).isEmpty()
        mockMvc.perform(get("$url/$id").authorized())
            .andExpect(jsonPath("$.submissionOptions.submissionType.code").value("CHANGED_CORRECTED"))
            .andExpect(jsonPath("$.submissionOptions.revisionType").isEmpty)

        mockMvc.perform(delete("$url/$id").authorized()).andExpect(status().isNoContent)
        mockMvc.perform(get("$url/$id").authorized()).andExpect(status().isNotFound)
    }

    @Test
    fun `one package of a linked opportunity stays linked`() {
        val proposalId = proposal()
        val url = "/api/v1/proposals/$proposalId/opportunities/${opportunity(proposalId)}/packages"
        // Three linked packages are posted in turn, and each new one unlinks the one before, so
        // only the third stays linked.
        repeat(3) {
            postJson(url, """{"packageId":"PKG-$it","provider":"GG","schemaUrl":"https://forms.example/p.xsd","linked":true}""")
        }

        assertThat(linked(url)).containsExactly(false, false, true)
    }
}
