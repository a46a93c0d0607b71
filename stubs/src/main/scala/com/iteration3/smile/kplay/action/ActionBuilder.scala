// Stands in for the unpublished framework com.iteration3.smile (not the original code).
package com.iteration3.smile.kplay.action

import com.iteration3.Smile
import com.iteration3.smile.domain.command.CommandRequireException
import play.api.Logger
import play.api.libs.json._
import play.api.mvc.{AnyContent, Request, RequestHeader, Result, Results}

import scala.concurrent.{ExecutionContext, Future}
import scala.util.Try
import scala.util.control.NonFatal

/**
 * Turns an action's handler into a Play action. A request is signed in (401 without a user when the
 * action authenticates), read into the action's Input from the query string and the JSON or form body
 * (400 with the reasons when it does not parse), authorised (403 on a refusal) and checked through its
 * Pre (400 with the failed constraints); only then does the handler run. A handler failing with
 * CommandRequireException answers with the command's failed constraints, any other failure with 500.
 * `handlerMap` (also named `argumentMap`) is kept but not read.
 */
class ActionBuilder[T <: ActionTypes](
    action: Action[T],
    @deprecatedName(Symbol("actionBuilder")) playActionBuilder: play.api.mvc.ActionBuilder[Request, AnyContent],
    @deprecatedName(Symbol("argumentMap")) handlerMap: Map[String, Any] = Map()) {

  private implicit val executionContext: ExecutionContext = ExecutionContext.global
  private val logger = Logger(getClass)

  def asyncRequestToResult(f: Request[T#Pre] => Future[Result]): play.api.mvc.Action[AnyContent] =
    playActionBuilder.async { request => run(request, f) }

  def requestToResult(f: Request[T#Pre] => Result): play.api.mvc.Action[AnyContent] =
    playActionBuilder.async { request => run(request, (preRequest: Request[T#Pre]) => Future.fromTry(Try(f(preRequest)))) }

  private def run(request: Request[AnyContent], f: Request[T#Pre] => Future[Result]): Future[Result] = try {
    if (action.authenticate && Smile.grab[AuthSpi].getAuthenticatedUser(request).isEmpty)
      error(status("authenticate", 401), "failed:authenticate")
    else data(request) match {
      case Left(message) => error(400, message)
      case Right(map) => action.createInput(map) match {
        case failure: JsError => error(400, "failed:input", Json.obj("errors" -> JsError.toJson(failure)))
        case JsSuccess(input, _) =>
          if (!authorised(request, input)) error(status("authorise", 403), "failed:authorise")
          else {
            val pre = action.createPre(request, input)
            val require = pre.require
            if (require.nonEmpty) error(status(require), require.values.head, Json.obj("require" -> require))
            else f(request.map(_ => pre)).recoverWith {
              case CommandRequireException(_, commandRequire) =>
                error(status(commandRequire), commandRequire.values.headOption.getOrElse("failed"), Json.obj("require" -> commandRequire))
              case NonFatal(e) => failed(e)
            }
          }
      }
    }
  } catch { case NonFatal(e) => failed(e) }

  /** The query string's first value per key, plus the fields of a JSON object body or of a form body. */
  private def data(request: Request[AnyContent]): Either[String, Map[String, Any]] = {
    val query: Map[String, Any] = request.queryString.collect { case (key, values) if values.nonEmpty => key -> values.head }
    val body: Either[String, Map[String, Any]] = request.body match {
      case b if b.asJson.isDefined => b.asJson.get match {
        case json: JsObject => Right(json.value.toMap)
        case _ => Left("error.expected.jsobject")
      }
      case b if b.asFormUrlEncoded.isDefined => Right(firstValues(b.asFormUrlEncoded.get))
      case b if b.asMultipartFormData.isDefined => Right(firstValues(b.asMultipartFormData.get.dataParts))
      case _ => Right(Map.empty)
    }
    body.map(query ++ _)
  }

  private def firstValues(form: Map[String, Seq[String]]): Map[String, Any] =
    form.collect { case (key, values) if values.nonEmpty => key -> values.head }

  private def authorised(request: RequestHeader, input: T#Input): Boolean = action.allowed match {
    case Some(allowed) => allowed
    case None =>
      val roleOk = if (action.roleList.isEmpty) None
        else Some(Smile.grab[AuthSpi].getUserRoleList(request).exists(action.roleList.contains))
      val contextualOk = if (action.contextualList.isEmpty) None
        else Some(action.contextualRoleResolverClazz.exists(_.getDeclaredConstructor().newInstance().resolve(request, input, action.contextualList)))
      (roleOk, contextualOk) match {
        case (None, None) => true
        case (Some(role), None) => role
        case (None, Some(contextual)) => contextual
        case (Some(role), Some(contextual)) => if (action.orConnector.contains(true)) role || contextual else role && contextual
      }
  }

  private def status(key: String, default: Int): Int =
    action.conditionStatusCodeList.collectFirst { case (k, code) if k == key => code }.getOrElse(default)

  private def status(require: Map[String, String]): Int =
    require.keys.flatMap(key => action.conditionStatusCodeList.collectFirst { case (k, code) if k == key => code }).headOption.getOrElse(400)

  private def failed(e: Throwable): Future[Result] = {
    logger.error(s"${action.fqName} failed", e)
    error(500, String.valueOf(e.getMessage))
  }

  /** The body follows the Swagger errorModel {code, message}, with the details beside them. */
  private def error(code: Int, message: String, details: JsObject = Json.obj()): Future[Result] =
    Future.successful(Results.Status(code)(Json.obj("code" -> code, "message" -> message) ++ details))
}

object ActionBuilder {
  def apply[T <: ActionTypes](action: Action[T], playActionBuilder: play.api.mvc.ActionBuilder[Request, AnyContent],
                              params: Map[String, Any]): ActionBuilder[T] = new ActionBuilder[T](action, playActionBuilder, params)
}
