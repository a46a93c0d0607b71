// Stands in for the unpublished framework com.iteration3.smile (not the original code).
package com.iteration3.smile.kplay.action

import play.api.libs.json.JsResult
import play.api.mvc.RequestHeader

/** The Input and Pre types of one action. */
trait ActionTypes {
  type Input <: ActionInput
  type Pre <: ActionPre[Input]
}

/** The parsed parameters of a request. */
trait ActionInput

/** Marks an Input posted without credentials. */
trait Postable

/** Marks an Input posted by a signed-in user. */
trait SecuredPostable extends Postable

/** Marks an Input read from the query string. */
trait Getable

/** The checked input of a request: a non-empty `require` names the failed constraints. */
trait ActionPre[I] {
  def input: I
  def require: Map[String, String]
}

/** Decides whether the user holds one of the contextual roles for this very input. */
trait ContextualRoleResolver[T <: ActionTypes] {
  def resolve(requestHeader: RequestHeader, input: T#Input, contextualList: List[String]): Boolean
}

/** A hook around an action; the project only names the type. */
trait Interceptor[T <: ActionTypes]

/** One web endpoint: its security, how it reads its Input and how it builds its Pre. */
trait Action[T <: ActionTypes] {
  type This = T
  def appId: String
  def fqName: String
  def authenticate: Boolean
  def roleList: List[String]
  def allowed: Option[Boolean]
  def orConnector: Option[Boolean]
  def contextualList: List[String]
  /** Status codes for failed condition names, in place of the defaults (400, or 401/403 for "authenticate"/"authorise"). */
  def conditionStatusCodeList: List[(String, Int)]
  def contextualRoleResolverClazz: Option[Class[_ <: ContextualRoleResolver[T]]] = None
  def createInput(data: Map[String, Any]): JsResult[T#Input]
  def createPre(request: RequestHeader, input: T#Input): T#Pre
}
