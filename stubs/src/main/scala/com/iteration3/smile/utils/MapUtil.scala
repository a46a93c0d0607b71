// Stands in for the unpublished framework com.iteration3.smile (not the original code).
package com.iteration3.smile.utils

import play.api.libs.json._

object MapUtil {

  /** The JSON object of a request's data; strings stay strings, for the readers to interpret. */
  def toJson(map: Map[String, Any]): JsObject = JsObject(map.toSeq.map { case (key, value) => key -> toJsValue(value) })

  /** The data ActionBuilder gathers holds JSON values (a JSON body) and strings (query string, form). */
  private def toJsValue(value: Any): JsValue = value match {
    case v: JsValue => v
    case other => JsString(other.toString)
  }
}
