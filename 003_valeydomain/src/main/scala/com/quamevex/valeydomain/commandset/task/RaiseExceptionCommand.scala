/*
 * Defines the task command that raises an exception on a task. Input carries a task id with an
 * exception summary and details, and Pre checks that id against the task domain. `prod` asks
 * TaskCommandSetCode.raiseException for the raised event and pairs it with an empty Output. Actors
 * receive the command as a QMessage and run it through `executeAllTheWay`, either inline or in a
 * Future. They reply to the sender only when `ack` is set. Post has no constraints, and the stream
 * handler and writer are resolved lazily.
 */
package com.quamevex.valeydomain.commandset.task

import com.quamevex.valeystream.ValeyStreamWriter
import com.iteration3.Smile
import com.iteration3.smile.stream.StreamWriter
import com.iteration3.smile.common.ConstraintsChecker
import com.iteration3.smile.common.Constraint
import com.iteration3.smile.stream.Tagging
import scala.util.Try
import com.iteration3.smile._
import com.iteration3.smile.domain.command.Command
import com.iteration3.smile.domain.command._
import com.quamevex.valeystream.stream.TaskExecutionException

import akka.actor.Actor
import com.iteration3.smile.domain.command.CommandQMessage
import scala.concurrent.Future
import scala.concurrent.ExecutionContext.Implicits.global
import scala.util.Failure
import scala.util.Success
import akka.actor.Status

import play.api.libs.json.JsObject
import play.api.libs.json.Json
import play.api.libs.json.Writes

object RaiseExceptionCommand extends Command[RaiseExceptionCommandTypes] {
  type DomainLogicRef = com.quamevex.valeydomain.commandset.task.DomainLogicRef

  case class QMessage(commandSet: TaskCommandSet, input: Input, ack: Boolean) extends CommandQMessage

  trait ActorFragment { this: Actor =>

    /**
     * Runs the command on the actor's own thread. In ask mode the sender gets the Output or a
     * Status.Failure, so an ask completes with the error instead of timing out. When `ack` is
     * false, a thrown failure is dropped.
     */
    def act(actorMessage: QMessage) = {

      val t = Try {
        executeAllTheWay(actorMessage.input, actorMessage.commandSet.domainLogicRef)
      }

      if (actorMessage.ack) { // Ask mode
        t match {
          case Success(output) => sender ! output
          case Failure(e)      => sender ! Status.Failure(e)
        }
      }

      //Ignore exception for Tell mode.

    }

    def actInFuture(actorMessage: QMessage) = {
      val future = Future {
        executeAllTheWay(actorMessage.input, actorMessage.commandSet.domainLogicRef)
      }

      // The sender is captured here, before the Future completes. The onComplete callback runs on
      // another thread, where the actor's sender may already refer to a later message.
      val recipient = sender

      if (actorMessage.ack) { // Ask mode
        future onComplete {
          case Success(output) => recipient ! output
          case Failure(e)      => recipient ! Status.Failure(e)
        }
      }
      //Ignore exception for Tell mode.

    }
  }

  case class Input(

    taskId: Id,

    exceptionSummary: String,

    exceptionDetails: String) extends CommandInput {
    /**
     * Uses the companion's implicit `jsonWrites`. The cast holds because `writes` builds a
     * JsObject.
     */
    def toJson = Json.toJson(this).asInstanceOf[JsObject]

    /**
     * Each field prints as `name=null` when null, so logging a partly built Input never throws.
     */
    override def toString(): String = "RaiseExceptionCommand.Input(" +
      (if (taskId == null) "taskId=null" else "taskId=" + taskId.toString) + "," +
      (if (exceptionSummary == null) "exceptionSummary=null" else "exceptionSummary=" + exceptionSummary.toString) + "," +
      (if (exceptionDetails == null) "exceptionDetails=null" else "exceptionDetails=" + exceptionDetails.toString) + ")"
  }

  object Input {
    implicit val jsonWrites = new Writes[Input] {
      def writes(me: Input): JsObject = Json.obj(
        "taskId" -> me.taskId,
        "exceptionSummary" -> me.exceptionSummary,
        "exceptionDetails" -> me.exceptionDetails)
    }
  }

  case class Output() extends CommandOutput {
    def toJson = Json.toJson(this).asInstanceOf[JsObject]

    override def toString(): String = "Output()"
  }

  object Output {
    implicit val jsonWrites = new Writes[Output] {
      def writes(me: Output): JsObject = Json.obj()
    }
  }

  /**
   * The tagging sits in a second parameter list. `copy` keeps the current tagging, and
   * `withTagging` keeps the current exception.
   */
  class EventRaised(

    val excetion: TaskExecutionException)(val tagging: Tagging = new Tagging()) extends CommandEventRaised {
    def copy(excetion: TaskExecutionException = this.excetion) = new EventRaised(excetion)(tagging)
    def withTagging(tag: Tagging) = new EventRaised(excetion)(tag)
    /**
     * Always holds exactly one event, the wrapped exception.
     */
    val eventList = List(excetion)
  }

  object EventRaised {
    def apply(excetion: TaskExecutionException) = new EventRaised(excetion)()
  }

  /**
   * Builds the event from the checked Pre and pairs it with Output(), which serialises to {}.
   */
  def prod(pre: Pre, domainLogicRef: DomainLogicRef): (EventRaised, Output) = {
    new TaskCommandSetCode(domainLogicRef).raiseException { pre } -> Output()
  }

  case class Pre(

    input: Input,

    domainLogicRef: DomainLogicRef) extends CommandPre {

    def forceCompute() = {}

    import input._

    lazy val taskIdExists = domainLogicRef.taskDomain.taskIdExists(taskId)

    lazy val notSuspended = {
      // checked only if the task exists - this is to avoid duplicate error messages
      if (taskIdExists)
        domainLogicRef.taskDomain.notSuspended(taskId)
      else
        true
    }

    /**
     * Unlike the two guarded checks, this one calls `isManualTask` even when the task does not
     * exist.
     */
    lazy val allocatable = domainLogicRef.taskDomain.isManualTask(taskId)

    lazy val startedOrPartiallyCompleted =
      // checked only if the task exists - this is to avoid duplicate error messages
      if (taskIdExists)
        domainLogicRef.taskDomain.isInStarted(taskId) || domainLogicRef.taskDomain.isInPartiallyCompleted(taskId)
      else
        true

    /**
     * With an unknown id, `notSuspended` and `startedOrPartiallyCompleted` both yield true. That
     * leaves only `taskIdExists` and `allocatable` able to fail.
     */
    def clist: List[Constraint] = List(
      new Constraint("taskIdExists", "failed:taskIdExists", taskIdExists _),
      new Constraint("notSuspended", "failed:notSuspended", notSuspended _),
      new Constraint("allocatable", "failed:allocatable", allocatable _),
      new Constraint("startedOrPartiallyCompleted", "failed:startedOrPartiallyCompleted", startedOrPartiallyCompleted _))

    /**
     * Being lazy, `require` evaluates the list once. `failFirst` is re-run on each call, but the
     * lazy vals behind each constraint are computed only once.
     */
    lazy val require = ConstraintsChecker.checkConstraints(clist)
    def failFirst() = ConstraintsChecker.checkConstraintsFailFirst(clist)
  }

  class Post(

    input: Input,

    domainLogicRef: DomainLogicRef,

    pre: Pre,

    output: Output,

    eventRaised: EventRaised) extends CommandPost {

    /**
     * Raising an exception has no postconditions, so the checker gets an empty list.
     */
    lazy val require = ConstraintsChecker.checkConstraints(List())
  }

  def pre(f: Pre =>

    EventRaised): Pre =>

    // Identity helper: it returns `f` unchanged, only fixing its type as a Pre-to-event function.
    EventRaised = f

  def apply(f: Input =>

    EventRaised): Pre =>

    // Adapts a function of Input alone by reading `pre.input`.
    EventRaised = (pre: Pre) => f(pre.input)

  def createDomainLogicRef = Smile.grab[DomainLogicRef]
  def createPre(input: Input, domainLogicRef: DomainLogicRef) = Pre(input, domainLogicRef)
  def createPost(domainLogicRef: DomainLogicRef, pre: Pre, output: Output, eventRaised: EventRaised) =
    // The input is taken from `pre`, so Post and Pre always see the same Input.
    new Post(pre.input, domainLogicRef, pre, output, eventRaised)

  val fqName = "ValeyDomain::Task.raiseException"

  /**
   * The Try holds a failed lookup rather than throwing when the handler is first accessed.
   */
  lazy val streamHandler: Try[DomainStreamHandler] = Try(Smile.grabWithNamedAnnotated[DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent"))
  lazy val streamWriter: Option[StreamWriter] = Some(ValeyStreamWriter)
}
