/*
 * Resolves a bearer token to its AuthUser, or null when none comes back.
 */
package org.pelvizo.research.grants.sys.authintegration

import org.pelvizo.research.grants.sys.service.StandardWebServiceClient

interface AuthRestClient : StandardWebServiceClient {

  fun current(token: String): AuthUser?
}
