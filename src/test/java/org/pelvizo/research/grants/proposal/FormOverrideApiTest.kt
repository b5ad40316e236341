/*
 * Tests form overrides, which hang under a package of a linked opportunity of a proposal.
 * packageUrl() builds that chain through the API and answers the package's path. Each override
 * posts a Base64 PDF and optional attachments, and the answers show file sizes, a generated XML
 * file and links. Only one override is kept per form name and version, and an override is
 * reachable only under its own package.
 */
package org.pelvizo.research.grants.proposal

import java.util.Base64
import org.assertj.core.api.Assertions.assertThat
import org.junit.jupiter.api.Test
import org.pelvizo.research.grants.ApiTestSupport
import org.springframework.http.MediaType
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post
import org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath
import org.springframework.test.web.servlet.result.MockMvcResultMatchers.status

class FormOverrideApiTest : ApiTestSupport() {

    /**
     * The PDF text is 13 characters long, so once the server decodes the Base64, the file size is
     * expected to read 13.
     */
    private val pdf = Base64.getEncoder().encodeToString("%PDF-1.7 form".toByteArray())

    private val budget = """{"fileKey":"budget","fileName":"budget.txt",
        "attachmentFile":{"name":"budget.txt","contentType":"text/plain","data":"aGVsbG8="}}"""

    /**
     * attachments is spliced raw into the JSON array, so the empty default gives an empty list.
     */
    private fun override(url: String, attachments: String = "") = postJson(url, """{"name":"SF424_Mandatory",
        "formVersion":"3.0","active":true,"pdfFile":{"name":"sf424.pdf","contentType":"application/pdf","data":"$pdf"},
        "formOvrdAttachments":[$attachments]}""")

    /** A proposal, a linked opportunity and a package with the SF424_Mandatory 3.0 form: the package URL. */
    private fun packageUrl(): String {
        val proposalId = postJson("/api/v1/proposals", """{"proposalNumber":"P-9","title":"Overrides"}""").id()
        val opportunities = "/api/v1/proposals/$proposalId/opportunities"
        // Each id() reads the created row's id out of the answer, so every path segment is built
        // from ids the server assigned.
        val packages = "$opportunities/${postJson(opportunities,
            """{"opportunityNumber":"O","opportunityTitle":"O","linked":true,"ggOpportunityId":1}""").id()}/packages"
        return "$packages/" + postJson(packages, """{"packageId":"PKG","provider":"GG","schemaUrl":"https://forms.example/p.xsd",
            "linked":true,"forms":[{"name":"SF424_Mandatory","formVersion":"3.0","mandatory":true}]}""").id()
    }

    @Test
    fun `an override is saved with its files and marks the package's form overridden`() {
        val packageUrl = packageUrl()
        val url = "$packageUrl/form-overrides"
        val saved = override(url, budget)
        val id = saved.id()

        // The attachment data is eight Base64 characters, one of them padding, which gives size 5.
        // The XML file is one the server makes, named from the form name, the version with its dot
        // turned into an underscore, and the version again.
        assertThat(saved.read<Int>("$.pdfFile.size")).isEqualTo(13)
        assertThat(saved.read<String>("$.xmlFile.name")).isEqualTo("SF424_Mandatory_3_0-V3.0.xml")
        assertThat(saved.read<Int>("$.xmlFile.size")).isGreaterThan(0)
        assertThat(saved.read<Int>("$.formOvrdAttachments[0].attachmentFile.size")).isEqualTo(5)
        assertThat(saved.read<Number>("$.formOvrdAttachments[0].propOppPkgFormOverrideId").toLong()).isEqualTo(id)
        assertThat(saved.read<String>("$.package.href")).isEqualTo("http://localhost$packageUrl")
        assertThat(saved.read<String>("$._links.self.href")).isEqualTo("http://localhost$url/$id")
        mockMvc.perform(get(packageUrl).authorized())
            .andExpect(jsonPath("$.forms[0].overridden").value(true))
        mockMvc.perform(get(url).authorized())
            .andExpect(jsonPath("$._embedded.propOppPkgFormOverrides[0].id").value(id))
        // A fresh package belonging to another proposal cannot reach this override by its id.
        mockMvc.perform(get("${packageUrl()}/form-overrides/$id").authorized()).andExpect(status().isNotFound)
        mockMvc.perform(delete("$url/$id").authorized()).andExpect(status().isNoContent)
        mockMvc.perform(get("$url/$id").authorized()).andExpect(status().isNotFound)
        // Cutting the package id off and putting 0 in its place posts to a package that does not
        // exist, which answers 404.
        mockMvc.perform(post("${packageUrl.substringBeforeLast('/')}/0/form-overrides").authorized()
            .contentType(MediaType.APPLICATION_JSON).content("""{"name":"X","formVersion":"1","active":true,
            "pdfFile":{"name":"x.pdf","contentType":"application/pdf","data":"$pdf"}}"""))
            .andExpect(status().isNotFound)
    }

    @Test
    fun `posting the same name and version replaces the override, and deleting the package deletes it`() {
        val url = "${packageUrl()}/form-overrides"
        val first = override(url).id()
        val second = override(url, budget).id()

        assertThat(second).isNotEqualTo(first)
        mockMvc.perform(get("$url/$first").authorized()).andExpect(status().isNotFound)
        // value() on a list path passes only when the list holds exactly one element equal to it,
        // so the replaced override must be gone from the list. toInt matches the Integer that
        // JsonPath reads.
        mockMvc.perform(get(url).authorized())
            .andExpect(jsonPath("$._embedded.propOppPkgFormOverrides[*].id").value(second.toInt()))

        // The URL without its last segment is the package itself, and deleting the package also
        // removes its override.
        mockMvc.perform(delete(url.substringBeforeLast('/')).authorized()).andExpect(status().isNoContent)
        mockMvc.perform(get("$url/$second").authorized()).andExpect(status().isNotFound)
    }
}
