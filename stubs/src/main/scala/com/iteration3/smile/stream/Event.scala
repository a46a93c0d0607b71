// Stands in for the unpublished framework com.iteration3.smile (not the original code).
package com.iteration3.smile.stream

import com.iteration3.smile.{DateTime, Message}
import com.iteration3.smile.actor.SmileActorController
import org.bson.Document
import play.api.libs.json._
import scala.reflect.ClassTag

/** An event of a stream: stored as its type name (etype) and its data document (toDocument). */
trait Event extends Message {
  def resolve: Event
  def toDocument: Document
  def toJson: JsObject
  def toJsonString: String = Json.stringify(toJson)
  /** The name the resolver matches on: the simple class name. */
  def etype: String = getClass.getSimpleName.stripSuffix("$")
  def payloadData: Document = toDocument
}

/**
 * Fallback JSON codecs for every event: they delegate to the `jsonWrites` / `jsonReads` of the event's
 * own companion, so an event that uses its codec before the companion declares it (without a type)
 * still gets that codec.
 */
object Event {
  private def companionCodec[C](eventClass: Class[_], name: String): C = {
    val companion = Class.forName(eventClass.getName + "$", true, eventClass.getClassLoader).getField("MODULE$").get(null)
    companion.getClass.getMethod(name).invoke(companion).asInstanceOf[C]
  }

  implicit def eventWrites[E <: Event]: OWrites[E] = new OWrites[E] {
    def writes(event: E): JsObject = companionCodec[Writes[E]](event.getClass, "jsonWrites").writes(event).as[JsObject]
  }

  implicit def eventReads[E <: Event](implicit eventTag: ClassTag[E]): Reads[E] = new Reads[E] {
    def reads(json: JsValue): JsResult[E] = companionCodec[Reads[E]](eventTag.runtimeClass, "jsonReads").reads(json)
  }
}

/** What a retired event type resolves to; handlers ignore it. */
case object PastEvent extends Event {
  def resolve: Event = this
  def toDocument: Document = new Document
  def toJson: JsObject = Json.obj()
}

/** Tags stored with an event (key -> value). */
case class Tagging(tags: Map[String, Any] = Map.empty)

/** Where an event sits in its stream: its sequence number, the time it was stored and its tags. */
case class EventContext(seqNo: Long, timestamp: DateTime, tagging: Option[Tagging])

/** Turns a stored event (type name and data) back into the event. */
trait EventResolver {
  def resolveEvent(etype: String, data: Document): Event
}

/** Applies events to the read models; answers false when applying failed. */
trait StreamHandler {
  def streamWriter: StreamWriter
  def handleGeneric(event: Event, context: EventContext, actorController: SmileActorController): Boolean
}
