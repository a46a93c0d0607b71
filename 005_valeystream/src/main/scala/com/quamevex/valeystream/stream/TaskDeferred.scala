package com.quamevex.valeystream.stream

// 3rd parties
import org.bson.Document
import com.iteration3.smile.mongo.DocumentWrapper
import play.api.libs.json._
import play.api.libs.json.Reads._
import play.api.libs.functional.syntax._

// our own stuff
import com.iteration3.smile._

case class TaskDeferred(
    flowName: String,
    taskName: String,
    flowId: Id,
    taskId: Id,
    counter: Int,
    checkAgain: Boolean,
    till: DateTime)
  extends ValeyStreamEvent
  with TaskEventTag
  {

  /**
   * Json.toJson picks up the companion's implicit jsonWrites. The cast holds because that Writes
   * builds its result with Json.obj.
   */
  def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject];

  /**
   * Null guards cover only the reference fields. counter and checkAgain are value types, so they
   * are printed directly.
   */
  override def toString(): String =
    ( "TaskDeferred(" +
        { if (flowName == null)  "flowName=null"  else "flowName=" + flowName.toString  } + "," +
        { if (taskName == null)  "taskName=null"  else "taskName=" + taskName.toString  } + "," +
        { if (flowId == null)    "flowId=null"    else "flowId="   + flowId.toString    } + "," +
        { if (taskId == null)    "taskId=null"    else "taskId="   + taskId.toString    } + "," +
                                 "counter="       + counter.toString                   + "," +
                                 "checkAgain="    + checkAgain.toString                + "," +
        { if (till == null)      "till=null"      else "till="     + till.toString      } +
    ")" )

  override def resolve = this

  def toDocument: Document = {
    val ret: Document = new Document();
    val wrapper: DocumentWrapper = new DocumentWrapper(ret);

    wrapper.putString(  "flowName",   flowName)
    wrapper.putString(  "taskName",   taskName)
    wrapper.putId(      "flowId",     flowId)
    wrapper.putId(      "taskId",     taskId)
    wrapper.putInt(     "counter",    counter)
    wrapper.putBoolean( "checkAgain", checkAgain)
    wrapper.putDateTime("till",       till)

    ret
  }

  def this(wrapper: DocumentWrapper) = this(
    wrapper.getString(  "flowName"),
    wrapper.getString(  "taskName"),
    wrapper.getId(      "flowId"),
    wrapper.getId(      "taskId"),
    wrapper.getInt(     "counter"),
    wrapper.getBoolean( "checkAgain"),
    wrapper.getDateTime("till"))
}

object TaskDeferred
  extends JsonReader[TaskDeferred]
  with DocumentReader[TaskDeferred] {

  implicit val jsonWrites = new Writes[TaskDeferred] {
    def writes(me: TaskDeferred) = Json.obj(
      "flowName"   -> Json.toJson(me.flowName),
      "taskName"   -> Json.toJson(me.taskName),
      "flowId"     -> Json.toJson(me.flowId),
      "taskId"     -> Json.toJson(me.taskId),
      "counter"    -> Json.toJson(me.counter),
      "checkAgain" -> Json.toJson(me.checkAgain),
      "till"       -> Json.toJson(me.till)
    )
  }

  def fromJson(json: JsObject): JsResult[TaskDeferred] = {
    return json.validate(jsonReads)
  }

  /**
   * Play's and combinator collects errors from every missing or mistyped key into one JsError. The
   * seven reads must stay in constructor parameter order to match apply.
   */
  implicit val jsonReads: Reads[TaskDeferred] = (
    (JsPath \ "flowName").read[String]   and
    (JsPath \ "taskName").read[String]   and
    (JsPath \ "flowId").read[Id]         and
    (JsPath \ "taskId").read[Id]         and
    (JsPath \ "counter").read[Int]       and
    (JsPath \ "checkAgain").read[Boolean]and
    (JsPath \ "till").read[DateTime]
  )(TaskDeferred.apply _)

  def fromDocument(document: Document): TaskDeferred = {
    return new TaskDeferred(new DocumentWrapper(document))
  }
}
