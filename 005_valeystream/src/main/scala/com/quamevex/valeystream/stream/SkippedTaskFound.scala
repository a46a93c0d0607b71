package com.quamevex.valeystream.stream

import com.iteration3.smile.{ DocumentReader, Id, JsonReader }
import org.bson.Document
import com.iteration3.smile.mongo.DocumentWrapper

case class SkippedTaskFound(flowId: Id, taskName: String, reasonTaskNameList: List[String]) extends ValeyStreamEvent with FlowEventTag { self =>
    def this(wrapper: DocumentWrapper) = this(wrapper.getId("flowId"), wrapper.getString("taskName"), wrapper.getStringList("reasonTaskNameList"))

    import play.api.libs.json._

    /**
     * Uses the companion's implicit jsonWrites, whose Json.obj result is already a JsObject, so
     * the cast holds.
     */
    def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]
    /**
     * A null field prints as name=null, so a partly built event prints without throwing.
     */
    override def toString = "SkippedTaskFound(" + (if (flowId == null) "flowId=null" else "flowId=" + flowId.toString) +  "," + (if (taskName == null) "taskName=null" else "taskName=" + taskName.toString) + "," + (if (reasonTaskNameList == null) "reasonTaskNameList=null" else "reasonTaskNameList=" + reasonTaskNameList.toString) + ")"
    override def resolve = self

    /**
     * Writes the keys that the DocumentWrapper constructor reads back.
     */
    def toDocument: Document = {
        val ret = new Document()
        val wrapper = new DocumentWrapper(ret)
        wrapper.putId("flowId", flowId)
        wrapper.putString("taskName", taskName)
        wrapper.putStringList("reasonTaskNameList", reasonTaskNameList)
        ret
    }

}

object SkippedTaskFound extends JsonReader[SkippedTaskFound] with DocumentReader[SkippedTaskFound] {
    import play.api.libs.json._
    import play.api.libs.functional.syntax._
    import com.iteration3.smile.{ IdReads, IdWrites }

    implicit val jsonWrites = new Writes[SkippedTaskFound] {
        def writes(me: SkippedTaskFound) = Json.obj(
            "flowId" -> me.flowId,
            "taskName" -> me.taskName,
            "reasonTaskNameList" -> me.reasonTaskNameList
        )
    }
    /**
     * A missing or mistyped key gives a JsError rather than an exception.
     */
    def fromJson(json: JsObject) = json.validate[SkippedTaskFound]

    /**
     * Reads are combined in constructor order, flowId, taskName then reasonTaskNameList, to fit apply.
     */
    implicit val jsonReads: Reads[SkippedTaskFound] = (
        (JsPath \ "flowId").read[Id] and
        (JsPath \ "taskName").read[String] and
        (JsPath \ "reasonTaskNameList").read[List[String]]
    )(apply _)

    def fromDocument(document: Document): SkippedTaskFound = {
        new SkippedTaskFound(new DocumentWrapper(document))
    }
}
