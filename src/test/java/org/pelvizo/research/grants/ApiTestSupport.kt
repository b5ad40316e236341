/*
 * Base of the API tests: boots the whole application, drives it through MockMvc and answers its
 * sign-in calls from a MockRestServiceServer bound to the auth client's RestClient builder. Before
 * each test the sign-in server is reset and taught to answer the current-user lookup for TOKEN
 * with USER any number of times, so requests made with authorized() pass the auth filter.
 * Subclasses add expectations of their own after this setup, or reset the server to script the
 * sign-in calls themselves. The helpers post JSON and read values out of answers with JsonPath.
 */
package org.pelvizo.research.grants

import com.jayway.jsonpath.JsonPath
import org.junit.jupiter.api.BeforeEach
import org.pelvizo.research.grants.sys.authintegration.AuthRestClient
import org.pelvizo.research.grants.sys.authintegration.internal.client.AuthRestClientImpl
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.boot.test.autoconfigure.web.client.AutoConfigureMockRestServiceServer
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc
import org.springframework.boot.test.context.SpringBootTest
import org.springframework.boot.test.web.client.MockServerRestClientCustomizer
import org.springframework.http.MediaType
import org.springframework.test.web.client.ExpectedCount
import org.springframework.test.web.client.MockRestServiceServer
import org.springframework.test.web.client.match.MockRestRequestMatchers.header
import org.springframework.test.web.client.match.MockRestRequestMatchers.requestTo
import org.springframework.test.web.client.response.MockRestResponseCreators.withSuccess
import org.springframework.test.web.servlet.MockMvc
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post
import org.springframework.test.web.servlet.result.MockMvcResultMatchers.status

/**
 * The whole application with its outside servers (sign-in, form search) mocked at the HTTP level;
 * the sign-in service knows TOKEN.
 */
@SpringBootTest(properties = ["pelvizo.auth.excluded-urls=/error,/public/.*"])
@AutoConfigureMockMvc
@AutoConfigureMockRestServiceServer
abstract class ApiTestSupport {

    @Autowired
    lateinit var mockMvc: MockMvc

    @Autowired
    lateinit var restClientCustomizer: MockServerRestClientCustomizer

    @Autowired
    lateinit var authRestClient: AuthRestClient

    /**
     * The customizer keeps one mock server per RestClient builder it customized, so passing the
     * auth client's own builder picks the server that sees that client's calls.
     */
    val authServer: MockRestServiceServer
        get() = restClientCustomizer.getServer((authRestClient as AuthRestClientImpl).restClientBuilder)

    @BeforeEach
    fun knowToken() {
        // reset drops whatever expectations a previous test left, including ones it never
        // consumed.
        authServer.reset()
        authServer.expect(ExpectedCount.manyTimes(), requestTo("$AUTH_URI/api/v1/users/current"))
            .andExpect(header("Authorization", "Bearer $TOKEN"))
            .andRespond(withSuccess(USER, MediaType.APPLICATION_JSON))
    }

    fun MockHttpServletRequestBuilder.authorized(token: String = TOKEN) = header("Authorization", "Bearer $token")

    /** Posts JSON with the known token, expects 200 and answers the body. */
    fun postJson(url: String, json: String): String =
        mockMvc.perform(post(url).authorized().contentType(MediaType.APPLICATION_JSON).content(json))
            .andExpect(status().isOk)
            .andReturn().response.contentAsString

    fun <T> String.read(path: String): T = JsonPath.read(this, path)

    /**
     * JsonPath answers small JSON integers as Int, so the id is read as a Number and widened; an
     * id of 3 reads as Int 3 and answers 3L.
     */
    fun String.id(): Long = read<Number>("$.id").toLong()

    companion object {
        const val AUTH_URI = "https://auth-tst.example"
        const val TOKEN = "test-token"
        const val USER = """{"id":"7","username":"tester","email":"tester@example.org"}"""
    }
}
