package org.pelvizo.research.grants.sys.authintegration

/**
 * The user that the auth service's GET /api/v1/users/current answers with for a token.
 */
data class AuthUser(
    val id: String,
    val username: String,
    val email: String?
)
