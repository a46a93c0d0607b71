// Stands in for the unpublished framework com.iteration3.smile (not the original code).
package com.iteration3.smile.kplay.action

import com.google.inject.ImplementedBy
import play.api.mvc.RequestHeader

/** The sign-in service: who made a request, and which roles that user holds. */
@ImplementedBy(classOf[HeaderAuthSpi])
trait AuthSpi {
  def getAuthenticatedUser(request: RequestHeader): Option[String]
  def getUserRoleList(request: RequestHeader): List[String] = Nil
}

/**
 * A plain stand-in for the sign-in service: takes the user name from the `smile_auth_token` header that
 * the Swagger spec declares, with no password or token check.
 */
class HeaderAuthSpi extends AuthSpi {
  def getAuthenticatedUser(request: RequestHeader): Option[String] =
    request.headers.get("smile_auth_token").map(_.trim).filter(_.nonEmpty)
}
