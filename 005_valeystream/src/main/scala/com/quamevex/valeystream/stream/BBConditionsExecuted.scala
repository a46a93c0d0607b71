package com.quamevex.valeystream.stream

import org.bson.Document
import play.api.libs.json.{JsObject, Json}
import com.iteration3.smile._
import com.iteration3.smile.mongo._

case class BBConditionsExecuted(flowId: Id, conditionNameList: List[String] = Nil) 
  extends ValeyStreamEvent with FlowEventTag {
/*
              
                  summary: Record executed condition names

                  description: Record executed condition names
                */
  
  def toJson = { 
    // Passes jsonWrites explicitly and casts the result, because Json.toJson returns a JsValue
    // while callers get a JsObject.
    Json.toJson(this)(BBConditionsExecuted.jsonWrites).asInstanceOf[JsObject]
  }

  /**
   * Prints a null field as "name=null" rather than calling toString on it.
   */
  override def toString(): String = "BBConditionsExecuted(" +
    (if (flowId == null) "flowId=null" else "flowId=" + flowId.toString) + "," +
    (if (conditionNameList == null) "conditionNameList=null" else "conditionNameList=" + conditionNameList.toString) + ")"

  override def resolve = this

  def toDocument = {
    val ret = new Document()
    val wrapper = new DocumentWrapper(ret)
    wrapper.putId("flowId", flowId)
    wrapper.putStringList("conditionNameList", conditionNameList)
    ret
  }

  def this(wrapper: DocumentWrapper) {
    this(
      wrapper.getId("flowId"),
      wrapper.getStringList("conditionNameList")  
    )
  }
}

object BBConditionsExecuted extends JsonReader[BBConditionsExecuted] with DocumentReader[BBConditionsExecuted] {
  import play.api.libs.json._
  import play.api.libs.json.Reads._
  import play.api.libs.functional.syntax._

  implicit val jsonWrites = new Writes[BBConditionsExecuted] {
    override def writes(me: BBConditionsExecuted) : JsObject = Json.obj(
      "flowId" -> Json.toJson(me.flowId)(com.iteration3.smile.IdWrites),
      "conditionNameList" -> Json.toJson(me.conditionNameList)
    )
  }

  def fromJson(json: JsObject): JsResult[BBConditionsExecuted] = json.validate(jsonReads)

  /**
   * A missing conditionNameList reads as Nil, matching the constructor default, while a missing
   * flowId makes the JsResult fail.
   */
  implicit val jsonReads: Reads[BBConditionsExecuted] = (
    (JsPath \ "flowId").read[Id](com.iteration3.smile.IdReads) and
    ((JsPath \ "conditionNameList").readWithDefault[List[String]](Nil))
  ) (BBConditionsExecuted.apply _)

  def fromDocument(document: Document) = {
    new BBConditionsExecuted(new DocumentWrapper(document))
  }

}
