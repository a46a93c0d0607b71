/*
 * Declares the allocateTask command of the task-internal command set: an Input naming one task, an
 * Output with no fields, a Pre and a Post with no constraints, and an EventRaised that is one of
 * four subclasses. Each subclass holds the single event of one outcome: TaskAllocated,
 * TaskToBePulled, TaskToBeAllocatedBySupervisor or ResourceUnavailble. prod passes the Pre to
 * TaskInternalCommandSetCode, which picks the outcome. ActorFragment runs executeAllTheWay for an
 * actor and replies only when ack is set.
 */
package com.quamevex.valeydomain.commandset.taskinternal

import akka.actor.{Actor, Status}
import com.iteration3.Smile
import com.iteration3.smile._
import com.iteration3.smile.common.{Constraint, ConstraintsChecker}
import com.iteration3.smile.domain.command._
import com.iteration3.smile.stream.{StreamWriter, Tagging}
import com.quamevex.valeystream.ValeyStreamWriter
import com.quamevex.valeystream.stream.{ResourceUnavailble, TaskAllocated, TaskToBeAllocatedBySupervisor, TaskToBePulled}
import play.api.libs.json._

import scala.concurrent.ExecutionContext.Implicits.global
import scala.concurrent.Future
import scala.util.{Failure, Success, Try}

/** AllocateTask command gives a created task to a user, or queues it to be pulled or allocated.
 */
object AllocateTaskCommand extends Command[AllocateTaskCommandTypes] {
  val fqName = "ValeyDomain::TaskInternal.allocateTask"

  case class Input(taskId: Id) extends CommandInput {
    def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]

    /**
     * taskId is checked for null before toString is called, so a half-built Input prints
     * taskId=null instead of throwing.
     */
    override def toString(): String =
      "AllocateTaskCommand.Input(" + (if (taskId == null) "taskId=null" else "taskId=" + taskId.toString) + ")"
  }

  object Input {
    /**
     * Written by hand; the cast to JsObject in toJson holds because this returns Json.obj.
     */
    implicit val jsonWrites: Writes[Input] = new Writes[Input] {
      def writes(me: Input) = Json.obj("taskId" -> Json.toJson(me.taskId))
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
     * clist is empty, so allocation adds no precondition here; which outcome applies is left to
     * prod.
     */
    def forceCompute(): Unit = {}
    def clist: List[Constraint] = List()
    lazy val require = ConstraintsChecker.checkConstraints(clist)
    def failFirst(): Option[String] = ConstraintsChecker.checkConstraintsFailFirst(clist)
  }
  def pre(f: Pre => EventRaised): Pre => EventRaised = f
  def apply(f: Input => EventRaised): Pre => EventRaised = pre => f(pre.input)

  def createPre(input: Input, domainLogicRef: DomainLogicRef): Pre = Pre(input, domainLogicRef)

  /** Events raised by this Command: exactly one of the four outcomes of an allocation. */
  trait EventRaised extends CommandEventRaised

  /**
   * Each subclass keeps its tagging in a second parameter list, so copy keeps it while withTagging
   * replaces it, and eventList always has exactly one entry.
   */
  object EventRaised {
    class Allocated(val allocated: TaskAllocated)(val tagging: Tagging = new Tagging()) extends EventRaised {
      def copy(allocated: TaskAllocated = this.allocated): Allocated = new Allocated(allocated)(tagging)
      def withTagging(tag: Tagging): Allocated = new Allocated(allocated)(tag)
      val eventList: List[TaskAllocated] = List(allocated)
    }

    class ToBePulled(val toBePulled: TaskToBePulled)(val tagging: Tagging = new Tagging()) extends EventRaised {
      def copy(toBePulled: TaskToBePulled = this.toBePulled): ToBePulled = new ToBePulled(toBePulled)(tagging)
      def withTagging(tag: Tagging): ToBePulled = new ToBePulled(toBePulled)(tag)
      val eventList: List[TaskToBePulled] = List(toBePulled)
    }

    class ToBeAllocated(val toBeAllocated: TaskToBeAllocatedBySupervisor)(val tagging: Tagging = new Tagging()) extends EventRaised {
      def copy(toBeAllocated: TaskToBeAllocatedBySupervisor = this.toBeAllocated): ToBeAllocated = new ToBeAllocated(toBeAllocated)(tagging)
      def withTagging(tag: Tagging): ToBeAllocated = new ToBeAllocated(toBeAllocated)(tag)
      val eventList: List[TaskToBeAllocatedBySupervisor] = List(toBeAllocated)
    }

    /**
     * Ru carries the ResourceUnavailble outcome.
     */
    class Ru(val resourceUnavailable: ResourceUnavailble)(val tagging: Tagging = new Tagging()) extends EventRaised {
      def copy(resourceUnavailable: ResourceUnavailble = this.resourceUnavailable): Ru = new Ru(resourceUnavailable)(tagging)
      def withTagging(tag: Tagging): Ru = new Ru(resourceUnavailable)(tag)
      val eventList: List[ResourceUnavailble] = List(resourceUnavailable)
    }

    /**
     * Factories that give each outcome a fresh Tagging from its default, so a caller writes
     * EventRaised.allocated(event) instead of applying both parameter lists.
     */
    def allocated(allocated: TaskAllocated): Allocated = new Allocated(allocated)()
    def toBePulled(toBePulled: TaskToBePulled): ToBePulled = new ToBePulled(toBePulled)()
    def tobeAllocated(toBeAllocated: TaskToBeAllocatedBySupervisor): ToBeAllocated = new ToBeAllocated(toBeAllocated)()
    def ru(resourceUnavailable: ResourceUnavailble): Ru = new Ru(resourceUnavailable)()
  }

  // Command PROD
  def prod(pre: Pre, domainLogicRef: DomainLogicRef): (EventRaised, Output) =
    // A new TaskInternalCommandSetCode wraps domainLogicRef on each call; its allocateTask returns
    // the outcome's EventRaised, which is paired with the empty Output.
    new TaskInternalCommandSetCode(domainLogicRef).allocateTask(pre) -> Output()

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
     * Runs synchronously on the actor's thread. With ack the sender gets the Output or a
     * Status.Failure wrapping the exception; without ack nothing is sent.
     */
    def act(actorMessage: QMessage): Unit = {
      val t = Try(executeAllTheWay(actorMessage.input, actorMessage.commandSet.domainLogicRef))
      if (actorMessage.ack) t match {
        case Success(output) => sender() ! output
        case Failure(e) => sender() ! Status.Failure(e)
      }
    }

    def actInFuture(actorMessage: QMessage): Unit = {
      // Runs on the global ExecutionContext instead of the actor's thread; the ack rule is the
      // same as in act.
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
   * Looked up on first use; a failed lookup stays a Failure instead of breaking this object's
   * initialisation.
   */
  lazy val streamHandler: Try[DomainStreamHandler] =
    Try(Smile.grabWithNamedAnnotated[DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent"))
  lazy val streamWriter: Option[StreamWriter] = Some(ValeyStreamWriter)

  type DomainLogicRef = com.quamevex.valeydomain.commandset.taskinternal.DomainLogicRef
  /**
   * Obtains the task-internal DomainLogicRef through Smile.grab on each call.
   */
  def createDomainLogicRef: DomainLogicRef = Smile.grab[DomainLogicRef]
}

/**
 * Binds the abstract types of CommandTypes to this command's classes, so
 * Command[AllocateTaskCommandTypes] is typed by them.
 */
trait AllocateTaskCommandTypes extends CommandTypes {
  type Input = AllocateTaskCommand.Input
  type Output = AllocateTaskCommand.Output
  type EventRaised = AllocateTaskCommand.EventRaised
  type DomainLogicRef = com.quamevex.valeydomain.commandset.taskinternal.DomainLogicRef
  type Pre = AllocateTaskCommand.Pre
  type Post = AllocateTaskCommand.Post
}
