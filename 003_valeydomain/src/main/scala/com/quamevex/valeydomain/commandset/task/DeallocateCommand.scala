/*
 * Defines a task-deallocation command. Input carries a task id and an optional user name. Pre
 * checks five preconditions against the task domain. prod gets the raised event from
 * TaskCommandSetCode.deallocate and pairs it with an empty Output. Post has no postconditions.
 * createPre and createPost build Pre and Post for the framework, and createPost passes along the
 * same Pre. ActorFragment runs the whole command through executeAllTheWay, either inline or in a
 * Future, and replies to the sender only when ack is set.
 */
package com.quamevex.valeydomain.commandset.task

import play.api.libs.json._
import com.iteration3.Smile
import com.iteration3.smile._
import com.iteration3.smile.stream._
import com.iteration3.smile.common._
import com.iteration3.smile.domain.command._
import com.quamevex.valeystream.stream.TaskDeallocated

import scala.util.Try
import akka.actor.Actor
import scala.concurrent.Future
import Smile._

object DeallocateCommand extends Command[DeallocateCommandTypes] {
  val fqName = "ValeyDomain::Task.deallocate"
  case class Input (
    taskId: Id,
    whoDidItUserName: Option[String] = None) extends CommandInput {

    /**
     * Json.toJson(this) resolves to Input.jsonWrites, which always builds a JsObject, so the cast
     * cannot fail.
     */
    def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]
    /**
     * Each field is null-checked before toString is called on it, so an Input with a null taskId
     * prints "taskId=null" instead of throwing.
     */
    override def toString = s"DeallocateCommand.Input(${if (taskId == null) "taskId=null" else s"taskId=${taskId.toString}"},${if (whoDidItUserName == null) "whoDidItUserName=null" else s"whoDidItUserName=${whoDidItUserName.toString}"})"
  }
  object Input {
    implicit val jsonWrites: Writes[DeallocateCommand.Input] = new Writes[DeallocateCommand.Input] {
      override def writes(me: DeallocateCommand.Input): JsObject = Json.obj(
        "taskId" -> Json.toJson(me.taskId),
        "whoDidItUserName" -> Json.toJson(me.whoDidItUserName))
    }
  }
  case class Pre(input: DeallocateCommand.Input, domainLogicRef: DomainLogicRef) extends CommandPre {
    def forceCompute(): Unit = {
    }

    // the commandRequire
    lazy val taskIdExists: Boolean = domainLogicRef.taskDomain.taskIdExists(input.taskId)
    /**
     * When the task id is unknown, this and the next three checks return true without querying the
     * domain, so a missing task fails only taskIdExists.
     */
    lazy val active: Boolean = if (taskIdExists) domainLogicRef.taskDomain.isActive(input.taskId) else true
    lazy val notSuspended: Boolean = if (taskIdExists) domainLogicRef.taskDomain.notSuspended(input.taskId) else true
    lazy val manualTask: Boolean = if (taskIdExists) domainLogicRef.taskDomain.isManualTask(input.taskId) else true
    lazy val assigned: Boolean = if (taskIdExists) domainLogicRef.taskDomain.isAssigned(input.taskId) else true

    /**
     * The closures read lazy vals, so each domain query runs at most once per Pre, even if both
     * require and failFirst evaluate the list.
     */
    def clist = List(
      Constraint("taskIdExists", "failed:taskIdExists", () => taskIdExists),
      Constraint("active", "failed:active", () => active),
      Constraint("notSuspended", "failed:notSuspended", () => notSuspended),
      Constraint("manualTask", "failed:manualTask", () => manualTask),
      Constraint("assigned", "failed:assigned", () => assigned))

    lazy val require = ConstraintsChecker.checkConstraints(clist)
    def failFirst(): Option[String] = ConstraintsChecker.checkConstraintsFailFirst(clist)
  }
  case class Output () extends CommandOutput {

    def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]
    override def toString = "Output()"
  }
  object Output {
    implicit val jsonWrites: Writes[DeallocateCommand.Output] = new Writes[DeallocateCommand.Output] {
      override def writes(me: DeallocateCommand.Output): JsObject = Json.obj()
    }
  }
  /**
   * Tagging sits in a second parameter list. copy keeps the current tagging, while withTagging
   * replaces it and keeps the same event.
   */
  class EventRaised(val deallocated: TaskDeallocated)(val tagging: Tagging = Tagging()) extends CommandEventRaised {
    val  eventList = List(deallocated)

    def copy(
      deallocated: TaskDeallocated = this.deallocated) = new EventRaised(
        deallocated)(tagging)

    def withTagging(tag: Tagging) = new EventRaised(deallocated)(tag)
  }
  object EventRaised {
    /**
     * Building through apply gives the event the default Tagging().
     */
    def apply(
      deallocated: TaskDeallocated) = new EventRaised(
        deallocated)()
  }
  class Post(input: DeallocateCommand.Input, domainLogicRef: DomainLogicRef, pre: DeallocateCommand.Pre, output: DeallocateCommand.Output, eventRaised: DeallocateCommand.EventRaised) extends CommandPost {
    lazy val require = {
      // The empty list means the Post check has no constraints to evaluate.
      def clist = List()
      ConstraintsChecker.checkConstraints(clist)
    }
  }

  type DomainLogicRef = com.quamevex.valeydomain.commandset.task.DomainLogicRef

  override def createDomainLogicRef: DomainLogicRef = grab[DomainLogicRef]

  def prod(pre: Pre, domainLogicRef: DomainLogicRef):
      (EventRaised, Output) =
    // A fresh TaskCommandSetCode is built per call. Output carries no data, so only the event
    // matters.
    new TaskCommandSetCode(domainLogicRef).deallocate(pre) -> new Output()

  def pre(f: Pre => EventRaised): Pre => EventRaised = f
  /**
   * Adapts a handler written against Input into one over Pre, so handlers that ignore the
   * precondition values can still be plugged in.
   */
  def apply(f: Input => EventRaised): Pre => EventRaised = pre => f(pre.input)

  override def createPre(input: Input, domainLogicRef: DomainLogicRef): Pre =
    new Pre(input, domainLogicRef)

  // Wire in the post-conditions.
  override def createPost(domainLogicRef: DomainLogicRef, pre: Pre, output: Output, eventRaised: EventRaised): Post =
    new Post(
      pre.input,
      domainLogicRef,
      pre,
      output,
      eventRaised)

  // Hook for the stream support
  override lazy val streamHandler: Try[DomainStreamHandler] = Try(grabWithNamedAnnotated[DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent"))

  // Hook for the stream support
  override lazy val streamWriter: Option[StreamWriter] = Some(com.quamevex.valeystream.ValeyStreamWriter)

  case class QMessage(commandSet: TaskCommandSet, input: DeallocateCommand.Input, ack: Boolean) extends CommandQMessage

  trait ActorFragment { this: Actor =>

    /**
     * Runs on the actor's own thread. When ack is false, both the result and any exception are
     * discarded.
     */
    def act(actorMessage: QMessage) = {
      val t = Try {
        executeAllTheWay(actorMessage.input)(actorMessage.commandSet.domainLogicRef)
      }

      if (actorMessage.ack) {
        t match {
          case scala.util.Success(s) =>
            sender ! s

          case scala.util.Failure(f) =>
            // Wrapping the error in Status.Failure fails an ask-style Future on the caller's side
            // instead of sending a plain Throwable as a result.
            sender ! akka.actor.Status.Failure(f)
        }
      }
    }

    def actInFuture(actorMessage: QMessage) = {
      import scala.concurrent.ExecutionContext.Implicits.global
      val future = Future {
        executeAllTheWay(actorMessage.input)(actorMessage.commandSet.domainLogicRef)
      }

      // sender must be captured here, on the actor thread, because the onComplete callback runs
      // later when sender may point to another message's sender.
      val recipient = sender
      if (actorMessage.ack) {
        future.onComplete {
          case scala.util.Success(s) =>
            recipient ! s

          case scala.util.Failure(f) =>
            recipient ! akka.actor.Status.Failure(f)
        }
      }
    }
  }
}

/**
 * Binds the framework's abstract type members to this command's concrete classes.
 */
trait DeallocateCommandTypes extends CommandTypes {
  type Input = DeallocateCommand.Input
  type Output = DeallocateCommand.Output
  type EventRaised = DeallocateCommand.EventRaised
  type DomainLogicRef = com.quamevex.valeydomain.commandset.task.DomainLogicRef
  type Pre = DeallocateCommand.Pre
  type Post = DeallocateCommand.Post
}
