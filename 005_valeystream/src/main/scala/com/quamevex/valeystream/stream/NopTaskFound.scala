package com.quamevex.valeystream.stream

import com.iteration3.smile.{ DocumentReader, Id, JsonReader }
import org.bson.Document
import com.iteration3.smile.mongo.DocumentWrapper

case class NopTaskFound(flowId: Id, taskName: String) extends ValeyStreamEvent with FlowEventTag { self =>
    def this(wrapper: DocumentWrapper) = this(wrapper.getId("flowId"), wrapper.getString("taskName"))

    import play.api.libs.json._

    /**
     * Json.toJson finds jsonWrites in the companion, and the cast holds because that Writes builds
     * its result with Json.obj.
     */
    def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]
    override def toString = "NopTaskFound(" + (if (flowId == null) "flowId=null" else "flowId=" + flowId.toString) +  "," + (if (taskName == null) "taskName=null" else "taskName=" + taskName.toString) + ")"
    override def resolve = self

    def toDocument: Document = {
        val ret = new Document()
        val wrapper = new DocumentWrapper(ret)
        wrapper.putId("flowId", flowId)
        wrapper.putString("taskName", taskName)
        ret
    }

}

object NopTaskFound extends JsonReader[NopTaskFound] with DocumentReader[NopTaskFound] {
    import play.api.libs.json._
    import play.api.libs.functional.syntax._
    import com.iteration3.smile.{ IdReads, IdWrites }

    implicit val jsonWrites = new Writes[NopTaskFound] {
        def writes(me: NopTaskFound) = Json.obj(
            "flowId" -> me.flowId,
            "taskName" -> me.taskName
        )
    }
    def fromJson(json: JsObject) = json.validate[NopTaskFound]

    implicit val jsonReads: Reads[NopTaskFound] = (
        (JsPath \ "flowId").read[Id] and
        (JsPath \ "taskName").read[String]
    )(apply _)

    def fromDocument(document: Document): NopTaskFound = {
        new NopTaskFound(new DocumentWrapper(document))
    }
}
