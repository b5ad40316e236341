/*
 * Tests the form details endpoint, which looks a form up in the form search service and adds its
 * families. The form search client's calls go to a mock server of their own at localhost port
 * 8092. Each test scripts the calls it expects, and verify() fails if any of them was not made.
 * form() builds the form JSON so that one test can send ISO values and another can send values
 * that do not convert.
 */
package org.pelvizo.research.grants.form

import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.pelvizo.research.grants.ApiTestSupport
import org.pelvizo.research.grants.ggintegration.FormSearchRestClient
import org.pelvizo.research.grants.ggintegration.internal.client.FormSearchRestClientImpl
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.http.MediaType
import org.springframework.test.web.client.MockRestServiceServer
import org.springframework.test.web.client.match.MockRestRequestMatchers.requestTo
import org.springframework.test.web.client.response.MockRestResponseCreators.withResourceNotFound
import org.springframework.test.web.client.response.MockRestResponseCreators.withSuccess
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get
import org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath
import org.springframework.test.web.servlet.result.MockMvcResultMatchers.status

class FormDetailsApiTest : ApiTestSupport() {

    @Autowired
    lateinit var formSearchRestClient: FormSearchRestClient

    private lateinit var formSearch: MockRestServiceServer

    private val families = """[{"id":"SF424","name":"SF 424 Family","shortName":"SF424"}]"""

    private fun form(assistUpdateDate: String, pdfUrl: String) = """{"id":1001,"name":"SF424_Mandatory",
        "agency":"Grants.gov","description":"SF 424 Mandatory","version":"3.0","assistUpdateDate":"$assistUpdateDate",
        "expirationDate":"2027-12-31","ombNumber":"4040-0004","fillable":true,"retiredDate":null,"contourFormId":"CF-1",
        "pdfUrl":"$pdfUrl","readOnlyPdfUrl":null,"schemaUrl":"https://forms.example/f.xsd","dataAnalysisUrl":null,
        "instructionsUrl":null,"active":true,"lastUpdateDate":"2024-02-01"}"""

    /**
     * Runs after ApiTestSupport's own setup; reset clears any expectations a previous test left on
     * the form search server.
     */
    @BeforeEach
    fun resetFormSearch() {
        formSearch = restClientCustomizer.getServer((formSearchRestClient as FormSearchRestClientImpl).restClientBuilder)
        formSearch.reset()
    }

    /**
     * Each expectation defaults to exactly one matching request, which is answered with the given
     * JSON.
     */
    private fun expect(path: String, json: String) =
        formSearch.expect(requestTo("http://localhost:8092$path")).andRespond(withSuccess(json, MediaType.APPLICATION_JSON))

    @Test
    fun `form details by id carry the converted fields, the families and a self link`() {
        expect("/api/v1/forms/1001", form("2024-01-15", "https://forms.example/f.pdf"))
        expect("/api/v1/forms/1001/families", families)

        // Upstream the id 1001 is a JSON number, yet the answer carries it as the string "1001".
        // The dates and URLs come back in the same form they were sent.
        mockMvc.perform(get("/api/v1/forms/details/1001").authorized())
            .andExpect(status().isOk)
            .andExpect(jsonPath("$.id").value("1001"))
            .andExpect(jsonPath("$.assistUpdateDate").value("2024-01-15"))
            .andExpect(jsonPath("$.expirationDate").value("2027-12-31"))
            .andExpect(jsonPath("$.pdfUrl").value("https://forms.example/f.pdf"))
            .andExpect(jsonPath("$.schemaUrl").value("https://forms.example/f.xsd"))
            .andExpect(jsonPath("$.families[0].shortName").value("SF424"))
            .andExpect(jsonPath("$._links.self.href").value("http://localhost/api/v1/forms/details/1001"))
        formSearch.verify()
    }

    @Test
    fun `form details by name and version, with values that do not convert given as null`() {
        // The lookup by name and version goes to the query form of the forms path. Its form
        // carries a date that is not ISO and a pdfUrl that is not a URL.
        expect("/api/v1/forms?name=SF424_Mandatory&version=3.0", form("15 January", "not a url"))
        expect("/api/v1/forms/1001/families", families)

        // isEmpty also accepts a null value, so the two fields that do not convert are expected to
        // be null, while lastUpdateDate, which does convert, keeps its value.
        mockMvc.perform(get("/api/v1/forms/details/?name=SF424_Mandatory&version=3.0").authorized())
            .andExpect(status().isOk)
            .andExpect(jsonPath("$.name").value("SF424_Mandatory"))
            .andExpect(jsonPath("$.assistUpdateDate").isEmpty)
            .andExpect(jsonPath("$.pdfUrl").isEmpty)
            .andExpect(jsonPath("$.lastUpdateDate").value("2024-02-01"))
        formSearch.verify()
    }

    @Test
    fun `an unknown form and a blank name answer 404`() {
        // Only the id 5 lookup is scripted, so the blank-name request must answer 404 without
        // reaching form search. Any further call would find no expectation and fail verify().
        formSearch.expect(requestTo("http://localhost:8092/api/v1/forms/5")).andRespond(withResourceNotFound())

        mockMvc.perform(get("/api/v1/forms/details/5").authorized()).andExpect(status().isNotFound)
        mockMvc.perform(get("/api/v1/forms/details/?name= &version=3.0").authorized()).andExpect(status().isNotFound)
        formSearch.verify()
    }
}
