/*
 * Runs the cancellation of a leaf task as a command. A Pre wraps the Input, prod hands it to
 * TaskInternalCommandSetCode.cancelLeafTask, and a Post is built from the Pre, the empty Output
 * and the event raised. That event is one of three kinds: the task was cancelled, a child task was
 * cancelled, or the task had already terminated. Actors run the whole command through
 * ActorFragment, which calls the inherited executeAllTheWay and answers the sender only when the
 * message asks for an acknowledgement.
 */
package com.quamevex.valeydomain.commandset.taskinternal

import com.iteration3.Smile
import scala.collection.immutable._
import scala.util.Try

import com.iteration3.smile._
import com.iteration3.smile.common._
import com.iteration3.smile.domain.command._
import com.iteration3.smile.stream._

import com.quamevex.valeystream.ValeyStreamWriter
import com.quamevex.valeystream.stream.{ ChildTaskCancelled, TaskAlreadyTerminated, TaskCancelled }

object CancelLeafTaskCommand extends Command[CancelLeafTaskCommandTypes] {
  type DomainLogicRef = com.quamevex.valeydomain.commandset.taskinternal.DomainLogicRef

  val fqName = "ValeyDomain::TaskInternal.cancelLeafTask"
  /**
   * Wrapped in Try, so a failed registry lookup is kept as a Failure on first access instead of
   * being thrown.
   */
  lazy val streamHandler = Try { Smile.grabWithNamedAnnotated[DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent") }
  lazy val streamWriter: Option[StreamWriter] = Some(ValeyStreamWriter)

  /**
   * A new TaskInternalCommandSetCode is built on every call, and the Output is always empty, so
   * any result lives only in the raised event.
   */
  def prod(pre: Pre, domainLogicRef: DomainLogicRef): (EventRaised, Output) = (new TaskInternalCommandSetCode(domainLogicRef).cancelLeafTask(pre), Output())
  def pre(f: (Pre) => EventRaised): (Pre) => EventRaised = f
  /**
   * Adapts a function over Input to one over Pre by reading pre.input.
   */
  def apply(f: (Input) => EventRaised): (Pre) => EventRaised = { pre => f(pre.input) }

  /**
   * Only taskId and sourceId are required; reason and whoDidIt default to None.
   */
  case class Input(taskId: Id, reason: Option[String] = None, whoDidIt: Option[String] = None, sourceId: Id) extends CommandInput {
    def toJson: play.api.libs.json.JsObject = {
      import play.api.libs.json._
      // Json.toJson picks up the companion's implicit Writes, and the cast holds because that
      // Writes always builds a JsObject.
      Json.toJson(this).asInstanceOf[play.api.libs.json.JsObject]
    }

    /**
     * Each field is checked for null, so printing an Input with null fields writes "null" rather
     * than throwing.
     */
    override def toString(): String = "CancelLeafTaskCommand.Input(" +
      (if (taskId == null) "taskId=null" else "taskId=" + taskId.toString) + "," +
      (if (reason == null) "reason=null" else "reason=" + reason.toString) + "," +
      (if (whoDidIt == null) "whoDidIt=null" else "whoDidIt=" + whoDidIt.toString) + "," +
      (if (sourceId == null) "sourceId=null" else "sourceId=" + sourceId.toString) + ")"
  }
  object Input {
    implicit val jsonWrites = new play.api.libs.json.Writes[Input] {
      def writes(me: Input): play.api.libs.json.JsObject = {
        play.api.libs.json.Json.obj(
          "taskId" -> play.api.libs.json.Json.toJson(me.taskId),
          "reason" -> play.api.libs.json.Json.toJson(me.reason),
          "whoDidIt" -> play.api.libs.json.Json.toJson(me.whoDidIt),
          "sourceId" -> play.api.libs.json.Json.toJson(me.sourceId))

      }
    }
  }

  override def createDomainLogicRef = Smile.grab[DomainLogicRef]
  override def createPre(input: CancelLeafTaskCommand.Input, domainLogicRef: DomainLogicRef) = new Pre(input, domainLogicRef)
  /**
   * The Post reads its input from the Pre, so the input is the one the Pre was built with.
   */
  override def createPost(domainLogicRef: DomainLogicRef, pre: Pre, output: Output, eventRaised: EventRaised): Post = {
    new Post(pre.input, domainLogicRef, pre, output, eventRaised)
  }

  class Post(input: Input, domainLogicRef: DomainLogicRef, pre: Pre, output: Output, eventRaised: EventRaised) extends CommandPost {
    /**
     * The constraint list is empty, so checkConstraints runs on Nil.
     */
    lazy val require: Map[String, String] = {
      def clist: List[Constraint] = {
        Nil
      }
      ConstraintsChecker.checkConstraints(clist)
    }

  }

  case class Pre(input: Input, domainLogicRef: DomainLogicRef) extends CommandPre {

    def forceCompute() = {

    }

    def clist: List[Constraint] = {
      Nil
    }
    /**
     * require is computed once and cached, while failFirst runs the checks again on each call.
     */
    lazy val require: Map[String, String] = ConstraintsChecker.checkConstraints(clist)
    def failFirst(): Option[String] = ConstraintsChecker.checkConstraintsFailFirst(clist)
  }

  trait ActorFragment { me: akka.actor.Actor =>
    def act(actorMessage: QMessage): Unit = {

      // Try catches any exception from the run, so it can be returned as Status.Failure; when ack
      // is false, both the result and the failure are dropped.
      val t = Try { CancelLeafTaskCommand.executeAllTheWay(actorMessage.input, actorMessage.commandSet.domainLogicRef) }
      if (actorMessage.ack) {
        val recipient = me.sender()
        t match {
          case scala.util.Success(output) =>
            recipient ! output
          case scala.util.Failure(exc) =>
            recipient ! akka.actor.Status.Failure(exc)
        }
      }
    }

    def actInFuture(actorMessage: QMessage): Unit = {
      import scala.concurrent.ExecutionContext.Implicits.global

      // The command runs on the global execution context, so act returns before the command
      // finishes.
      val f = scala.concurrent.Future {
        CancelLeafTaskCommand.executeAllTheWay(actorMessage.input, actorMessage.commandSet.domainLogicRef)
      }

      // sender() reflects whichever message the actor is handling now, so it must be read before
      // the callback runs on another thread.
      val recipient = me.sender(); //yes; has to be done here
      if (actorMessage.ack) {
        f onComplete {
          case scala.util.Success(output) =>
            recipient ! output
          case scala.util.Failure(exc) =>
            recipient ! akka.actor.Status.Failure(exc)
        }
      }
    }

  }

  case class QMessage(commandSet: TaskInternalCommandSet, input: Input, ack: Boolean) extends CommandQMessage

  trait EventRaised extends CommandEventRaised {
    /**
     * The cast inside Try yields Some only when this event is that subclass; otherwise the
     * ClassCastException becomes None.
     */
    def asApply = Try { this.asInstanceOf[EventRaised.Apply] }.toOption
    def asChild = Try { this.asInstanceOf[EventRaised.Child] }.toOption
    def asTerminated = Try { this.asInstanceOf[EventRaised.Terminated] }.toOption
  }
  object EventRaised {
    /**
     * The tagging sits in a second parameter list: copy keeps the current tagging, and withTagging
     * swaps it while keeping the event.
     */
    class Apply(val cancelled: TaskCancelled)(val tagging: Tagging = new Tagging()) extends EventRaised {
      def copy(cancelled: TaskCancelled = cancelled) = new Apply(cancelled)(tagging)
      def withTagging(tag: Tagging) = new Apply(cancelled)(tag)
      val eventList = List(cancelled)
    }
    /**
     * Builds an Apply with a fresh default Tagging.
     */
    def apply(cancelled: TaskCancelled): Apply = new Apply(cancelled)()
    class Child(val cancelled: ChildTaskCancelled)(val tagging: Tagging = new Tagging()) extends EventRaised {
      def copy(cancelled: ChildTaskCancelled = cancelled) = new Child(cancelled)(tagging)
      def withTagging(tag: Tagging) = new Child(cancelled)(tag)
      val eventList = List(cancelled)
    }
    def child(cancelled: ChildTaskCancelled): Child = new Child(cancelled)()
    class Terminated(val terminated: TaskAlreadyTerminated)(val tagging: Tagging = new Tagging()) extends EventRaised {
      def copy(terminated: TaskAlreadyTerminated = terminated) = new Terminated(terminated)(tagging)
      def withTagging(tag: Tagging) = new Terminated(terminated)(tag)
      val eventList = List(terminated)
    }
    def terminated(terminated: TaskAlreadyTerminated): Terminated = new Terminated(terminated)()
  }

  /**
   * Output carries no fields, so its JSON is always an empty object.
   */
  case class Output() extends CommandOutput {
    def toJson: play.api.libs.json.JsObject = {
      import play.api.libs.json._
      Json.toJson(this).asInstanceOf[play.api.libs.json.JsObject]
    }

    override def toString(): String = "Output()"
  }
  object Output {
    implicit val jsonWrites = new play.api.libs.json.Writes[Output] {
      def writes(me: Output): play.api.libs.json.JsObject = {
        play.api.libs.json.Json.obj()

      }
    }
  }

}

/**
 * Binds the abstract types of CommandTypes to this command's nested classes, so
 * Command[CancelLeafTaskCommandTypes] works on concrete Input, Pre, Post and event types.
 */
trait CancelLeafTaskCommandTypes extends CommandTypes {
  type Input = com.quamevex.valeydomain.commandset.taskinternal.CancelLeafTaskCommand.Input
  type Output = com.quamevex.valeydomain.commandset.taskinternal.CancelLeafTaskCommand.Output
  type EventRaised = com.quamevex.valeydomain.commandset.taskinternal.CancelLeafTaskCommand.EventRaised
  type DomainLogicRef = com.quamevex.valeydomain.commandset.taskinternal.DomainLogicRef
  type Pre = com.quamevex.valeydomain.commandset.taskinternal.CancelLeafTaskCommand.Pre
  type Post = com.quamevex.valeydomain.commandset.taskinternal.CancelLeafTaskCommand.Post
}
