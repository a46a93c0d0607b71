// Stands in for the unpublished framework com.iteration3.smile (not the original code).
package com.iteration3.smile.domain.command

import play.api.libs.json.{JsObject, Writes}
import com.iteration3.smile.common.Constraint
import com.iteration3.smile.stream.Tagging

/** What a command is invoked with. */
trait CommandInput {
  def toJson: JsObject
}

object CommandInput {
  /** Fallback for inputs whose companion `jsonWrites` is not usable where `Json.toJson` is called: delegates to it. */
  implicit def companionWrites[T <: CommandInput]: Writes[T] = delegateToCompanion[T]

  private[command] def delegateToCompanion[T]: Writes[T] = Writes[T] { value =>
    val companionClass = Class.forName(value.getClass.getName + "$", true, value.getClass.getClassLoader)
    val companion = companionClass.getField("MODULE$").get(null)
    companionClass.getMethod("jsonWrites").invoke(companion).asInstanceOf[Writes[T]].writes(value)
  }
}

/** What a command answers. */
trait CommandOutput {
  def toJson: JsObject
}

object CommandOutput {
  implicit def companionWrites[T <: CommandOutput]: Writes[T] = CommandInput.delegateToCompanion[T]
}

/** The pre-conditions of a command; `require` maps each failed constraint to its failure, empty when all pass. */
trait CommandPre {
  def input: CommandInput
  def domainLogicRef: Any
  def clist: List[Constraint]
  def require: Map[String, String]
  def failFirst(): Option[String]
  def forceCompute(): Unit
}

/** The post-conditions of a command, checked on what it produced. */
trait CommandPost {
  def require: Map[String, String]
}

/** The events a command raises; each element of `eventList` is an event, an Option of events or a List of them. */
trait CommandEventRaised {
  def eventList: List[Any]
  def tagging: Tagging
  def withTagging(tag: Tagging): CommandEventRaised
}

/** A command invocation sent to a queue; `ack` asks for the output (or the failure) to be sent back. */
trait CommandQMessage {
  def input: CommandInput
  def ack: Boolean
}

/** A command refused: `require` maps each failed constraint to its failure. */
case class CommandRequireException(commandName: String, require: Map[String, String])
  extends RuntimeException(commandName + " failed: " + require.map { case (name, failure) => s"$name -> $failure" }.mkString(", "))
