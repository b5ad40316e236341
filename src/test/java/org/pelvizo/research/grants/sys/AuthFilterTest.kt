/*
 * Tests the auth filter and the sign-in client. API requests need a Bearer token that the sign-in
 * service resolves to a user. Browser requests without the auth cookie are redirected to sign in,
 * with a verification token kept in the session, and excluded URLs pass without a token. Tests
 * that need exact lookups reset the sign-in server and script it with lookUp, which replaces the
 * catch-all TOKEN expectation from ApiTestSupport.
 */
package org.pelvizo.research.grants.sys

import jakarta.servlet.http.Cookie
import java.io.IOException
import java.net.URLDecoder
import kotlin.text.Charsets.UTF_8
import org.assertj.core.api.Assertions.assertThat
import org.junit.jupiter.api.Test
import org.pelvizo.research.grants.ApiTestSupport
import org.springframework.http.MediaType
import org.springframework.mock.web.MockHttpSession
import org.springframework.test.web.client.ExpectedCount.once
import org.springframework.test.web.client.ExpectedCount.times
import org.springframework.test.web.client.match.MockRestRequestMatchers.header
import org.springframework.test.web.client.match.MockRestRequestMatchers.requestTo
import org.springframework.test.web.client.response.MockRestResponseCreators.withException
import org.springframework.test.web.client.response.MockRestResponseCreators.withSuccess
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get
import org.springframework.test.web.servlet.result.MockMvcResultMatchers.status
import org.springframework.web.util.UriComponentsBuilder

class AuthFilterTest : ApiTestSupport() {

    /**
     * Expects the current-user lookup for this token exactly count times, answered with the given
     * body; the tests send an empty body where the token is to have no user.
     */
    private fun lookUp(token: String, count: Int, user: String) =
        authServer.expect(times(count), requestTo("$AUTH_URI/api/v1/users/current"))
            .andExpect(header("Authorization", "Bearer $token"))
            .andRespond(withSuccess(user, MediaType.APPLICATION_JSON))

    @Test
    fun `an api request passes with a token of a user, else answers 401`() {
        authServer.reset()
        lookUp("nobody", 1, "")
        lookUp(TOKEN, 1, USER)

        // A missing header, an empty Bearer token and the nobody token all answer 401; only
        // TOKEN's lookup yields a user.
        mockMvc.perform(get("/api/v1/revision-types")).andExpect(status().isUnauthorized)
        mockMvc.perform(get("/api/v1/revision-types").header("Authorization", "Bearer ")).andExpect(status().isUnauthorized)
        mockMvc.perform(get("/api/v1/revision-types").authorized("nobody")).andExpect(status().isUnauthorized)
        mockMvc.perform(get("/api/v1/revision-types").authorized()).andExpect(status().isOk)
    }

    @Test
    fun `a browser request without the cookie is sent to sign in, and comes back with its verification token`() {
        val session = MockHttpSession()
        // The redirect goes to AUTH_URI's authorize path. Its state is the verification token that
        // the filter stored in the session, and redirect_uri is the requested URL, query kept,
        // with verificationToken appended.
        val location = mockMvc.perform(get("/grants/home?tab=1").session(session))
            .andExpect(status().isFound)
            .andReturn().response.redirectedUrl!!
        val login = UriComponentsBuilder.fromUriString(location).build()
        val state = login.queryParams.getFirst("state")!!

        assertThat(location).startsWith("$AUTH_URI/auth/authorize?")
        assertThat(login.queryParams.toSingleValueMap()).containsEntry("client_id", "grants").containsEntry("response_type", "code")
        assertThat(session.getAttribute("verificationToken")).isEqualTo(state)
        assertThat(URLDecoder.decode(login.queryParams.getFirst("redirect_uri"), UTF_8))
            .isEqualTo("http://localhost/grants/home?tab=1&verificationToken=$state")
        // Coming back with the session's token and the cookie gets through the filter, which shows
        // as a 404 from no handler. A token unlike the session's answers 401.
        mockMvc.perform(get("/grants/home").param("verificationToken", state).session(session).cookie(Cookie("authToken", TOKEN)))
            .andExpect(status().isNotFound)
        mockMvc.perform(get("/grants/home").param("verificationToken", "forged").session(session).cookie(Cookie("authToken", TOKEN)))
            .andExpect(status().isUnauthorized)
    }

    @Test
    fun `excluded urls pass without a token`() {
        // /public/info matches the excluded pattern set in ApiTestSupport, so it reaches dispatch
        // without a token and answers 404.
        mockMvc.perform(get("/public/info")).andExpect(status().isNotFound)
    }

    @Test
    fun `a found user is cached by token, and no user is asked for again`() {
        authServer.reset()
        lookUp("cached-token", 1, USER)
        lookUp("unknown-token", 2, "")

        // The loop runs two rounds. The cached token is looked up once and then served from the
        // cache, while the unknown token is looked up both times. verify checks both counts.
        repeat(2) {
            mockMvc.perform(get("/api/v1/revision-types").authorized("cached-token")).andExpect(status().isOk)
            mockMvc.perform(get("/api/v1/revision-types").authorized("unknown-token")).andExpect(status().isUnauthorized)
        }
        authServer.verify()
    }

    @Test
    fun `service info reports the sign-in service connected while its health check answers`() {
        authServer.reset()
        // The first health check succeeds and the second throws an IOException. The same client is
        // expected to report connected and then not connected, without the exception escaping
        // serviceInfo().
        authServer.expect(once(), requestTo("$AUTH_URI/cor/main/api/v1/health/integrity")).andRespond(withSuccess())
        authServer.expect(once(), requestTo("$AUTH_URI/cor/main/api/v1/health/integrity")).andRespond(withException(IOException("down")))

        val up = authRestClient.serviceInfo()
        assertThat(up.id).isEqualTo("COREAUTH")
        assertThat(up.uri).isEqualTo(AUTH_URI)
        assertThat(up.connected).isTrue()
        assertThat(authRestClient.serviceInfo().connected).isFalse()
    }
}
