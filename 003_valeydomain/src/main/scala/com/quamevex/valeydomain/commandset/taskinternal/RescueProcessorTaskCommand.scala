/*
 * Declares the rescueProcessorTask command of the task-internal command set: an Input naming a
 * task and the output given for it as JSON text, an Output with no fields, a Pre and a Post with
 * no constraints, and an EventRaised that is one of four subclasses. Each subclass pairs
 * TaskOutputSaved with one second event: TaskExitCheckFailed, TaskExitCheckException,
 * ChildTaskCompleted or TaskCompleted. prod passes the Pre to TaskInternalCommandSetCode, which
 * picks the subclass. ActorFragment runs executeAllTheWay for an actor and replies only when ack
 * is set.
 */
package com.quamevex.valeydomain.commandset.taskinternal

import akka.actor.{Actor, Status}
import com.iteration3.Smile
import com.iteration3.smile._
import com.iteration3.smile.common.{Constraint, ConstraintsChecker}
import com.iteration3.smile.domain.command._
import com.iteration3.smile.stream.{StreamWriter, Tagging}
import com.quamevex.valeystream.ValeyStreamWriter
import com.quamevex.valeystream.stream.{ChildTaskCompleted, TaskCompleted, TaskExitCheckException, TaskExitCheckFailed, TaskOutputSaved}
import play.api.libs.json._

import scala.concurrent.ExecutionContext.Implicits.global
import scala.concurrent.Future
import scala.util.{Failure, Success, Try}

/** RescueProcessorTask command saves the output given for a processor task and completes it if its exit check passes.
 */
object RescueProcessorTaskCommand extends Command[RescueProcessorTaskCommandTypes] {
  val fqName = "ValeyDomain::TaskInternal.rescueProcessorTask"

  /**
   * outputJson is a String, not parsed JSON. The Writes below therefore puts its text into the
   * JSON as a quoted, escaped string value, not as a nested object.
   */
  case class Input(taskId: Id, outputJson: String) extends CommandInput {
    def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]

    /**
     * Each field is checked for null before use, so a half-built Input prints field=null instead
     * of throwing; outputJson is printed in full.
     */
    override def toString(): String =
      "RescueProcessorTaskCommand.Input(" +
        (if (taskId == null) "taskId=null" else "taskId=" + taskId.toString) + "," +
        (if (outputJson == null) "outputJson=null" else "outputJson=" + outputJson) + ")"
  }

  object Input {
    implicit val jsonWrites: Writes[Input] = new Writes[Input] {
      def writes(me: Input) = Json.obj(
        "taskId" -> Json.toJson(me.taskId),
        "outputJson" -> Json.toJson(me.outputJson))
    }
  }

  case class Output() extends CommandOutput {
    def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]

    override def toString(): String = "Output()"
  }

  object Output {
    implicit val jsonWrites: Writes[Output] = new Writes[Output] {
      def writes(me: Output) = Json.obj()
    }
  }

  // Command PRE
  case class Pre(input: Input, domainLogicRef: DomainLogicRef) extends CommandPre {
    /**
     * clist is empty, so the command adds no precondition of its own, and forceCompute has nothing
     * to evaluate.
     */
    def forceCompute(): Unit = {}
    def clist: List[Constraint] = List()
    lazy val require = ConstraintsChecker.checkConstraints(clist)
    def failFirst(): Option[String] = ConstraintsChecker.checkConstraintsFailFirst(clist)
  }
  def pre(f: Pre => EventRaised): Pre => EventRaised = f
  /**
   * apply adapts an Input-only handler by reading pre.input, while pre passes a whole-Pre handler
   * through unchanged.
   */
  def apply(f: Input => EventRaised): Pre => EventRaised = pre => f(pre.input)

  def createPre(input: Input, domainLogicRef: DomainLogicRef): Pre = Pre(input, domainLogicRef)

  /** Events raised by this Command: the rescued output is saved, then the exit check decides the rest. */
  trait EventRaised extends CommandEventRaised

  /**
   * Each subclass holds TaskOutputSaved plus one outcome event; it keeps its tagging through copy
   * and replaces it only through withTagging.
   */
  object EventRaised {
    class Apply(val saved: TaskOutputSaved, val failed: TaskExitCheckFailed)(val tagging: Tagging = new Tagging()) extends EventRaised {
      def copy(saved: TaskOutputSaved = this.saved, failed: TaskExitCheckFailed = this.failed): Apply = new Apply(saved, failed)(tagging)
      def withTagging(tag: Tagging): Apply = new Apply(saved, failed)(tag)
      /**
       * The saved event comes first in each subclass's eventList, ahead of the outcome event.
       */
      val eventList = List(saved, failed)
    }

    class ExitEx(val saved: TaskOutputSaved, val exitCheckException: TaskExitCheckException)(val tagging: Tagging = new Tagging()) extends EventRaised {
      def copy(saved: TaskOutputSaved = this.saved, exitCheckException: TaskExitCheckException = this.exitCheckException): ExitEx =
        new ExitEx(saved, exitCheckException)(tagging)
      def withTagging(tag: Tagging): ExitEx = new ExitEx(saved, exitCheckException)(tag)
      val eventList = List(saved, exitCheckException)
    }

    class ChildCompleted(val saved: TaskOutputSaved, val childCompleted: ChildTaskCompleted)(val tagging: Tagging = new Tagging()) extends EventRaised {
      def copy(saved: TaskOutputSaved = this.saved, childCompleted: ChildTaskCompleted = this.childCompleted): ChildCompleted =
        new ChildCompleted(saved, childCompleted)(tagging)
      def withTagging(tag: Tagging): ChildCompleted = new ChildCompleted(saved, childCompleted)(tag)
      val eventList = List(saved, childCompleted)
    }

    class Completed(val saved: TaskOutputSaved, val completed: TaskCompleted)(val tagging: Tagging = new Tagging()) extends EventRaised {
      def copy(saved: TaskOutputSaved = this.saved, completed: TaskCompleted = this.completed): Completed = new Completed(saved, completed)(tagging)
      def withTagging(tag: Tagging): Completed = new Completed(saved, completed)(tag)
      val eventList = List(saved, completed)
    }

    /**
     * Because this factory is named apply, EventRaised(saved, failed) builds an Apply; each
     * factory starts with a fresh Tagging from the default.
     */
    def apply(saved: TaskOutputSaved, failed: TaskExitCheckFailed): Apply = new Apply(saved, failed)()
    def exitEx(saved: TaskOutputSaved, exitCheckException: TaskExitCheckException): ExitEx = new ExitEx(saved, exitCheckException)()
    def childCompleted(saved: TaskOutputSaved, childCompleted: ChildTaskCompleted): ChildCompleted = new ChildCompleted(saved, childCompleted)()
    def completed(saved: TaskOutputSaved, completed: TaskCompleted): Completed = new Completed(saved, completed)()
  }

  // Command PROD
  def prod(pre: Pre, domainLogicRef: DomainLogicRef): (EventRaised, Output) =
    // A new TaskInternalCommandSetCode wraps domainLogicRef on each call; its rescueProcessorTask
    // returns the chosen subclass, paired with the empty Output.
    new TaskInternalCommandSetCode(domainLogicRef).rescueProcessorTask(pre) -> Output()

  // Command POST
  class Post(input: Input, domainLogicRef: DomainLogicRef, pre: Pre, output: Output, eventRaised: EventRaised) extends CommandPost {
    lazy val require = ConstraintsChecker.checkConstraints(List[Constraint]())
  }
  def createPost(domainLogicRef: DomainLogicRef, pre: Pre, output: Output, eventRaised: EventRaised): Post =
    new Post(pre.input, domainLogicRef, pre, output, eventRaised)

  // ---- Q API
  case class QMessage(commandSet: TaskInternalCommandSet, input: Input, ack: Boolean) extends CommandQMessage

  trait ActorFragment { _: Actor =>
    /**
     * Runs on the actor's thread inside Try. With ack the sender gets the Output or a
     * Status.Failure; without ack neither the result nor the error is sent.
     */
    def act(actorMessage: QMessage): Unit = {
      val t = Try(executeAllTheWay(actorMessage.input, actorMessage.commandSet.domainLogicRef))
      if (actorMessage.ack) t match {
        case Success(output) => sender() ! output
        case Failure(e) => sender() ! Status.Failure(e)
      }
    }

    def actInFuture(actorMessage: QMessage): Unit = {
      // Runs on the global ExecutionContext, so the actor can take further messages meanwhile; the
      // ack rule is the same as in act.
      val future = Future(executeAllTheWay(actorMessage.input, actorMessage.commandSet.domainLogicRef))
      // sender() must be read on the actor's thread, before the future completes.
      val recipient = sender()
      if (actorMessage.ack) future onComplete {
        case Success(output) => recipient ! output
        case Failure(e) => recipient ! Status.Failure(e)
      }
    }
  }

  /**
   * Lazy and inside Try, so the handler is looked up on first use and a failed lookup is held as a
   * Failure.
   */
  lazy val streamHandler: Try[DomainStreamHandler] =
    Try(Smile.grabWithNamedAnnotated[DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent"))
  lazy val streamWriter: Option[StreamWriter] = Some(ValeyStreamWriter)

  type DomainLogicRef = com.quamevex.valeydomain.commandset.taskinternal.DomainLogicRef
  def createDomainLogicRef: DomainLogicRef = Smile.grab[DomainLogicRef]
}

/**
 * Binds the abstract types of CommandTypes to this command's classes for
 * Command[RescueProcessorTaskCommandTypes].
 */
trait RescueProcessorTaskCommandTypes extends CommandTypes {
  type Input = RescueProcessorTaskCommand.Input
  type Output = RescueProcessorTaskCommand.Output
  type EventRaised = RescueProcessorTaskCommand.EventRaised
  type DomainLogicRef = com.quamevex.valeydomain.commandset.taskinternal.DomainLogicRef
  type Pre = RescueProcessorTaskCommand.Pre
  type Post = RescueProcessorTaskCommand.Post
}
