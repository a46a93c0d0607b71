// Stands in for the unpublished framework com.iteration3.smile (not the original code).
package com.iteration3.smile.utils

import com.iteration3.smile._
import org.bson.types.ObjectId
import play.api.libs.json._

object MapUtil {

  /** The JSON object of a request's data; strings stay strings, for the readers to interpret. */
  def toJson(map: Map[String, Any]): JsObject = JsObject(map.toSeq.map { case (key, value) => key -> toJsValue(value) })

  private def toJsValue(value: Any): JsValue = value match {
    case null | None => JsNull
    case Some(v) => toJsValue(v)
    case v: JsValue => v
    case s: String => JsString(s)
    case b: Boolean => JsBoolean(b)
    case i: Int => JsNumber(i)
    case l: Long => JsNumber(l)
    case s: Short => JsNumber(s.toInt)
    case d: Double => JsNumber(d)
    case f: Float => JsNumber(f.toDouble)
    case d: BigDecimal => JsNumber(d)
    case id: ObjectId => IdWrites.writes(id)
    case dateTime: DateTime => DateTimeWrites.writes(dateTime)
    case m: Map[_, _] => JsObject(m.toSeq.map { case (k, v) => k.toString -> toJsValue(v) })
    case items: Iterable[_] => JsArray(items.toSeq.map(toJsValue))
    case items: Array[_] => JsArray(items.toSeq.map(toJsValue))
    case other => JsString(other.toString)
  }
}
