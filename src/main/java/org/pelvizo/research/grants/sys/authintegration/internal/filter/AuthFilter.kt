/*
 * Lets a request through only when it carries a token that the auth service resolves to a user.
 * Requests under /api/ read the token from the Authorization header and get 401 on failure. Other
 * requests read the authToken cookie; on failure they are redirected to the auth service's
 * authorize page with a random verification token, which is kept in the session and sent both as
 * state and inside the return URL. When the user comes back with that parameter, it must equal the
 * session's value; otherwise the request gets 401 instead of another redirect.
 */
package org.pelvizo.research.grants.sys.authintegration.internal.filter

import jakarta.servlet.FilterChain
import jakarta.servlet.http.HttpServletRequest
import jakarta.servlet.http.HttpServletResponse
import java.util.UUID
import org.pelvizo.research.grants.sys.authintegration.AuthRestClient
import org.pelvizo.research.grants.sys.authintegration.AuthUser
import org.springframework.web.filter.OncePerRequestFilter
import org.springframework.web.util.UriComponentsBuilder

class AuthFilter(val excludedUrls: Set<String>, val authRestClient: AuthRestClient) : OncePerRequestFilter() {
    override fun shouldNotFilter(request: HttpServletRequest): Boolean {
        // Each excluded entry is a regex that must match the whole request URI, not just a prefix;
        // for example "/health.*" matches "/health/x", but "/health" does not. Any match skips the
        // filter entirely.
        return excludedUrls.any { Regex(it).matches(request.requestURI) }
    }

    override fun doFilterInternal(
        request: HttpServletRequest,
        response: HttpServletResponse,
        filterChain: FilterChain
    ) {
        // A token passes this local check only if it is non-null and not blank; whether it is
        // valid is decided later by the auth service.
        fun verification(token: String?) = !token.isNullOrBlank()
        fun successResponse(authUser: AuthUser) {
            filterChain.doFilter(request, response)
        }
        fun failureResponse() {
            response.sendError(HttpServletResponse.SC_UNAUTHORIZED)
        }

        if (isApiCall(request)) {
            doAuthorize(
                tokenFetch = { getBearerToken(request) },
                verification = ::verification,
                successResponse = ::successResponse,
                failureResponse = ::failureResponse
            )
        } else {
            doAuthorize(
                tokenFetch = { getCookieToken(request) },
                verification = { token ->
                    val verificationToken = request.getParameter(VERIFICATION_TOKEN)
                    verification(token) && (verificationToken == null || verificationToken == request.session.getAttribute(VERIFICATION_TOKEN))
                },
                successResponse = ::successResponse,
                failureResponse = {
                    // without a verification token, store a fresh one in the session and redirect to the login page
                    if (request.getParameter(VERIFICATION_TOKEN) != null) {
                        // A request that already carries the parameter is not redirected again,
                        // which keeps a failed return from login from looping back to the login
                        // page.
                        failureResponse()
                    } else {
                        val verificationToken = UUID.randomUUID().toString()
                        request.session.setAttribute(VERIFICATION_TOKEN, verificationToken)
                        // requestURL carries no query, so the original query is added back before
                        // the token is appended; for example /page?x=1 becomes
                        // /page?x=1&verificationToken=<uuid>.
                        val builder = UriComponentsBuilder.fromUriString(request.requestURL.toString())
                            .query(request.queryString)
                        val returnUrl = builder.queryParam(VERIFICATION_TOKEN, verificationToken).build().toUriString()
                        // The same UUID goes out as state and inside redirect_uri, so the
                        // returning request can be matched against the session.
                        response.sendRedirect(redirectToLoginUrl(returnUrl, verificationToken))
                    }
                }
            )
        }
    }

    /**
     * Runs the same sequence for both request kinds: fetch the token, run the local check, then
     * look the user up in the auth service. failureResponse runs once, either for a failed check
     * or for a null user.
     */
    private fun doAuthorize(
        tokenFetch: () -> String?,
        verification: (String?) -> Boolean,
        successResponse: (AuthUser) -> Unit,
        failureResponse: () -> Unit
    ) {
        val token = tokenFetch()

        if (!verification(token)) {
            failureResponse()
        } else {
            // The !! holds because both verification functions passed in reject a null token
            // first. Exceptions thrown by the client are not caught here and propagate out of the
            // filter.
            val authUser = authRestClient.current(token!!)
            if (authUser == null) {
                failureResponse()
            } else {
                successResponse(authUser)
            }
        }
    }

    private fun isApiCall(request: HttpServletRequest): Boolean {
        // This prefix match on requestURI decides both where the token comes from and how a
        // failure is answered.
        return request.requestURI.startsWith("/api/")
    }

    private fun getBearerToken(request: HttpServletRequest): String? {
        // Yields null when the header is missing, the text after the first "Bearer " otherwise,
        // and the whole header value when that prefix is absent.
        return request.getHeader("Authorization")?.substringAfter("Bearer ")
    }

    private fun getCookieToken(request: HttpServletRequest): String? {
        // Yields null when the request has no cookies at all; if several authToken cookies are
        // sent, the first one wins.
        return request.cookies?.firstOrNull { it.name == "authToken" }?.value
    }

    /**
     * Builds the authorize URL on the auth service base URI with client_id, state, response_type
     * and redirect_uri as query parameters.
     */
    fun redirectToLoginUrl(returnUrl: String, verificationToken: String): String {
        val loginUrlBuilder = UriComponentsBuilder.fromUriString(authRestClient.serviceUri())
            .path("/auth/authorize")
        loginUrlBuilder.queryParam(CLIENT_ID, CLIENT_ID_PARAM)
        loginUrlBuilder.queryParam(AUTH_STATE, verificationToken)
        loginUrlBuilder.queryParam(RESPONSE_TYPE, AUTH_CODE_PARAM)
        loginUrlBuilder.queryParam(REDIRECT_URI, returnUrl)

        return loginUrlBuilder.toUriString()
    }

    /**
     * VERIFICATION_TOKEN names both the request parameter and the session attribute that the
     * return check compares.
     */
    companion object {
        const val CLIENT_ID = "client_id"
        const val CLIENT_ID_PARAM = "grants"
        const val AUTH_CODE_PARAM = "code"
        const val REDIRECT_URI = "redirect_uri"
        const val AUTH_STATE = "state"
        const val RESPONSE_TYPE = "response_type"
        const val VERIFICATION_TOKEN = "verificationToken"
    }
}
