/*
 * Carries two strings as a ValeyStreamEvent and converts them both ways, to JSON and to a BSON
 * Document. JSON uses the companion's Writes and Reads under the same two keys. The Document path
 * writes those keys through a DocumentWrapper, and fromDocument reads them back through the
 * auxiliary constructor.
 */
package com.quamevex.valeystream.stream
import play.api.libs.json._
import play.api.libs.functional.syntax._
import org.bson.Document
import com.iteration3.smile.mongo.DocumentWrapper
import com.iteration3.smile.{JsonReader,DocumentReader}

/**
  * A SmileObject representing TaskChildFlowNetSet
  */
case class TaskChildFlowNetSet(
  fqTaskName : String,
  childFlowNetName : String
) extends  ValeyStreamEvent  
{
  def this(wrapper:com.iteration3.smile.mongo.DocumentWrapper) =
     this(
       wrapper.getString("fqTaskName"), // fqTaskName : String
       wrapper.getString("childFlowNetName") // childFlowNetName : String
     ) 


  /**
   * Finds the companion's jsonWrites implicitly; the cast holds because that Writes always builds
   * a JsObject.
   */
  def toJson: JsObject =  Json.toJson(this).asInstanceOf[JsObject]  
  
  /**
   * Each field is checked for null before toString is called on it, so a null field prints as
   * fqTaskName=null instead of throwing.
   */
  override def toString():String = {
           "TaskChildFlowNetSet(" +
      (if (this.fqTaskName == null) "fqTaskName=null" else "fqTaskName=" + this.fqTaskName.toString()) + 
"," +       (if (this.childFlowNetName == null) "childFlowNetName=null" else "childFlowNetName=" + this.childFlowNetName.toString()) +
")"    
   }

  override def resolve:TaskChildFlowNetSet = this

  def toDocument:Document = {
    val ret = new Document()
    val wrapper = new DocumentWrapper(ret)
  
    wrapper.putString("fqTaskName", fqTaskName) // fqTaskName : String
    wrapper.putString("childFlowNetName", childFlowNetName) // childFlowNetName : String
    ret
  }
  
}

/**
  * Companion Object for TaskChildFlowNetSet case class.
  * Contains various implicits and helper methods.
  */
object TaskChildFlowNetSet extends JsonReader[TaskChildFlowNetSet] with DocumentReader[TaskChildFlowNetSet]{

  implicit val jsonWrites = new Writes[TaskChildFlowNetSet] {
    def writes(me : TaskChildFlowNetSet): JsObject = Json.obj(
      "fqTaskName" -> Json.toJson(me.fqTaskName),
      "childFlowNetName" -> Json.toJson(me.childFlowNetName)
    )
  }

  def fromJson( json : JsObject ) : JsResult[TaskChildFlowNetSet] = {
     json.validate[TaskChildFlowNetSet](jsonReads)
  }
  
  /**
   * Both keys are required strings, so fromJson returns a JsError instead of throwing:
   * {"fqTaskName":"a"} fails on childFlowNetName.
   */
  implicit val jsonReads: Reads[TaskChildFlowNetSet] = (
    (JsPath \ "fqTaskName").read[String] and
    (JsPath \ "childFlowNetName").read[String]
  )(TaskChildFlowNetSet(_,_))

  def fromDocument(document: Document):TaskChildFlowNetSet = {
    new TaskChildFlowNetSet(new DocumentWrapper(document));
  }
}
