// Stands in for the unpublished framework com.iteration3.smile (not the original code).
package com.iteration3.smile

import org.bson.Document
import play.api.libs.json.{JsObject, JsResult}

/** Builds a T from its JSON object. */
trait JsonReader[T] {
  def fromJson(json: JsObject): JsResult[T]
}

/** Builds a T from its stored document. */
trait DocumentReader[T] {
  def fromDocument(document: Document): T
}

/** A value that renders itself as a JSON object. */
trait Jsonable {
  def toJson: JsObject
  def toJsonString(): String = toJson.toString()
}

/** Marker of the values sent between actors. */
trait Message
