// Stands in for the unpublished framework com.iteration3.smile (not the original code).
package com.iteration3.smile.flow

import com.iteration3.smile.Jsonable
import play.api.libs.json.{JsNull, JsObject}

/** The input a task instance is created with. */
trait TaskInput extends Jsonable

/** What a task instance produced. */
trait TaskOutput extends Jsonable

/** The working document of a flow instance. */
trait DocumentData extends Jsonable

/** The document a flow instance is created with; `cid` is its business correlation id. */
trait InitDocumentData extends Jsonable {
  def cid(flowId: String): String
}

/** Gives the display id of a flow or task instance. */
trait Displayable {
  def displayId(id: String, document: DocumentData): String
}

/**
 * Documents, init documents, task inputs and task outputs are plain JSON objects. The correlation id
 * and the display id are the instance's own id.
 */
case class JsonData(json: JsObject) extends TaskInput with TaskOutput with DocumentData with InitDocumentData with Displayable {
  def toJson: JsObject = json
  def cid(flowId: String): String = flowId
  def displayId(id: String, document: DocumentData): String = id
}

object JsonData {
  /** Each required field that is absent or null in the object, with what is wrong with it. */
  private[flow] def missingFields(requiredFieldList: List[String], json: JsObject): Map[String, String] =
    requiredFieldList.filter(field => json.value.get(field).forall(_ == JsNull)).map(_ -> "missing").toMap
}
