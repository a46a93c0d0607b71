package com.quamevex.valeystream

package stream {

  import com.iteration3.smile._
  import com.iteration3.smile.mongo.DocumentWrapper
  import org.bson.Document
  import play.api.libs.functional.syntax._
  import play.api.libs.json._

  object FlowStalled extends JsonReader[FlowStalled] with DocumentReader[FlowStalled] {
    /**
     * Writes all twelve keys under the names that jsonReads expects, so an object written here
     * reads back into an equal value.
     */
    implicit val jsonWrites: Writes[FlowStalled] {def writes(me: FlowStalled): JsObject} = new Writes[FlowStalled] {
      def writes(me: FlowStalled): JsObject = Json.obj(
        "flowId" -> me.flowId,
        "teamCode" -> me.teamCode,
        "fqFlowName" -> me.fqFlowName,
        "netName" -> me.netName,
        "netLabel" -> me.netLabel,
        "priority" -> me.priority,
        "documentData" -> me.documentData,
        "cid" -> me.cid,
        "displayId" -> me.displayId,
        "parentTaskId" -> me.parentTaskId,
        "source" -> me.source,
        "whoCreated" -> me.whoCreated
      )
    }

    /**
     * Uses the implicit jsonReads from this object, so bad input comes back as a JsError rather
     * than an exception.
     */
    def fromJson(json: JsObject): JsResult[FlowStalled] = {
      json.validate[FlowStalled]
    }

    /**
     * The combinators feed FlowStalled.apply by position, so their order must match the
     * constructor's parameter order. flowId, fqFlowName, netName, priority, documentData, cid and
     * displayId are required. For example, JSON without "teamCode" yields teamCode = None, while
     * JSON without "cid" yields a JsError.
     */
    implicit val jsonReads: Reads[FlowStalled] = (
      (JsPath \ "flowId").read[Id] and
        (JsPath \ "teamCode").readNullable[String] and
        (JsPath \ "fqFlowName").read[String] and
        (JsPath \ "netName").read[String] and
        (JsPath \ "netLabel").readNullable[String] and
        (JsPath \ "priority").read[Int] and
        (JsPath \ "documentData").read[String] and
        (JsPath \ "cid").read[String] and
        (JsPath \ "displayId").read[String] and
        (JsPath \ "parentTaskId").readNullable[Id] and
        (JsPath \ "source").readNullable[String] and
        (JsPath \ "whoCreated").readNullable[String]
      ) (FlowStalled.apply _)

    /**
     * Delegates to the secondary constructor, which reads each field from the wrapped document.
     */
    def fromDocument(document: Document) = new FlowStalled(new DocumentWrapper(document))
  }

  case class FlowStalled(
                          flowId: Id, teamCode: Option[String] = None, fqFlowName: String, netName: String, netLabel: Option[String] = None,
                          priority: Int, documentData: String, cid: String, displayId: String, parentTaskId: Option[Id] = None,
                          source: Option[String] = None, whoCreated: Option[String] = None
                        ) extends ValeyStreamEvent with FlowEventTag {

    def this(wrapper: DocumentWrapper) {
      this(
        wrapper.getId("flowId"),
        wrapper.getStringOption("teamCode"),
        wrapper.getString("fqFlowName"),
        wrapper.getString("netName"),
        wrapper.getStringOption("netLabel"),
        wrapper.getInt("priority"),
        wrapper.getString("documentData"),
        wrapper.getString("cid"),
        wrapper.getString("displayId"),
        wrapper.getIdOption("parentTaskId"),
        wrapper.getStringOption("source"),
        wrapper.getStringOption("whoCreated")
      )
    }

    /**
     * Passes jsonWrites explicitly; the cast holds because those writes always build a JsObject.
     */
    def toJson = {
      Json.toJson(this)(FlowStalled.jsonWrites).asInstanceOf[JsObject]
    }

    /**
     * Checks each reference field for null before calling toString, so printing a value built with
     * null arguments does not throw. priority is an Int and needs no check.
     */
    override def toString = {
      "FlowStalled(" +
        (if (flowId == null) "flowId=null" else "flowId=" + flowId.toString) + "," +
        (if (teamCode == null) "teamCode=null" else "teamCode=" + teamCode.toString) + "," +
        (if (fqFlowName == null) "fqFlowName=null" else "fqFlowName=" + fqFlowName.toString) + "," +
        (if (netName == null) "netName=null" else "netName=" + netName.toString) + "," +
        (if (netLabel == null) "netLabel=null" else "netLabel=" + netLabel.toString) + "," +
        s"priority=$priority" + "," +
        (if (documentData == null) "documentData=null" else "documentData=" + documentData.toString) + "," +
        (if (cid == null) "cid=null" else "cid=" + cid.toString) + "," +
        (if (displayId == null) "displayId=null" else "displayId=" + displayId.toString) + "," +
        (if (parentTaskId == null) "parentTaskId=null" else "parentTaskId=" + parentTaskId.toString) + "," +
        (if (source == null) "source=null" else "source=" + source.toString) + "," +
        (if (whoCreated == null) "whoCreated=null" else "whoCreated=" + whoCreated.toString) +
        ")"
    }

    /**
     * The event is already complete, so resolving it returns the same instance.
     */
    override def resolve: FlowStalled = this

    /**
     * Builds a fresh Document on each call and fills it through a wrapper, with put*Option calls
     * for the optional fields.
     */
    def toDocument: Document = {
      val ret: Document = new Document
      val wrapper: DocumentWrapper = new DocumentWrapper(ret)
      wrapper.putId("flowId", flowId)
      wrapper.putStringOption("teamCode", teamCode)
      wrapper.putString("fqFlowName", fqFlowName)
      wrapper.putString("netName", netName)
      wrapper.putStringOption("netLabel", netLabel)
      wrapper.putInt("priority", priority)
      wrapper.putString("documentData", documentData)
      wrapper.putString("cid", cid)
      wrapper.putString("displayId", displayId)
      wrapper.putIdOption("parentTaskId", parentTaskId)
      wrapper.putStringOption("source", source)
      wrapper.putStringOption("whoCreated", whoCreated)
      // The wrapper wrote straight into ret, so ret now holds every field.
      return ret
    }
  }

}
