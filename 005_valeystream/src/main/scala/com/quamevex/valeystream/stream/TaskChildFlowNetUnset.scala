package com.quamevex.valeystream.stream
import play.api.libs.json._
import org.bson.Document
import com.iteration3.smile.mongo.DocumentWrapper
import com.iteration3.smile.{JsonReader,DocumentReader}

/**
  * A SmileObject representing TaskChildFlowNetUnset
  */
case class TaskChildFlowNetUnset(
  fqTaskName : String
) extends  ValeyStreamEvent  
{
  def this(wrapper:com.iteration3.smile.mongo.DocumentWrapper) =
     this(
       wrapper.getString("fqTaskName") // fqTaskName : String
     ) 


  def toJson: JsObject =  Json.toJson(this).asInstanceOf[JsObject]  
  
  /**
   * A null fqTaskName prints as fqTaskName=null, because the field is checked before toString is
   * called on it.
   */
  override def toString():String = {
           "TaskChildFlowNetUnset(" +
      (if (this.fqTaskName == null) "fqTaskName=null" else "fqTaskName=" + this.fqTaskName.toString()) +
")"    
   }

  override def resolve:TaskChildFlowNetUnset = this

  def toDocument:Document = {
    val ret = new Document()
    val wrapper = new DocumentWrapper(ret)
  
    wrapper.putString("fqTaskName", fqTaskName) // fqTaskName : String
    ret
  }
  
}

/**
  * Companion Object for TaskChildFlowNetUnset case class.
  * Contains various implicits and helper methods.
  */
object TaskChildFlowNetUnset extends JsonReader[TaskChildFlowNetUnset] with DocumentReader[TaskChildFlowNetUnset]{

  implicit val jsonWrites = new Writes[TaskChildFlowNetUnset] {
    def writes(me : TaskChildFlowNetUnset): JsObject = Json.obj(
      "fqTaskName" -> Json.toJson(me.fqTaskName)
    )
  }

  def fromJson( json : JsObject ) : JsResult[TaskChildFlowNetUnset] = {
     json.validate[TaskChildFlowNetUnset](jsonReads)
  }
  
  /**
   * A single field needs map instead of the combinator syntax; a missing or non-string fqTaskName
   * makes fromJson return a JsError.
   */
  implicit val jsonReads: Reads[TaskChildFlowNetUnset] = (
    (JsPath \ "fqTaskName").read[String]
  ).map(TaskChildFlowNetUnset(_))

  def fromDocument(document: Document):TaskChildFlowNetUnset = {
    new TaskChildFlowNetUnset(new DocumentWrapper(document));
  }
}
