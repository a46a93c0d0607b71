/*
 * Runs the nextInline step for a task. An Input naming a user, a flow and a task is wrapped with a
 * domain logic reference into a Pre, whose lazy constraints check first the flow and then the
 * task. prod hands that Pre to TaskCommandSetCode, which returns one of four EventRaised outcomes
 * and an Output with an optional task id. Post adds no constraints of its own. ActorFragment runs
 * the whole command for a QMessage, either inline or in a Future, and replies only when the
 * message asks for an acknowledgement.
 */
package com.quamevex.valeydomain.commandset.task

import akka.actor.{Actor, Status}
import com.iteration3.Smile
import com.iteration3.smile.{Id, IdWrites}
import com.iteration3.smile.common.{Constraint, ConstraintsChecker}
import com.iteration3.smile.domain.command.{Command, CommandEventRaised, CommandInput, CommandOutput, CommandPost, CommandPre, CommandQMessage, CommandTypes, DomainStreamHandler}
import com.iteration3.smile.stream.{StreamWriter, Tagging}
import com.quamevex.valeystream.ValeyStreamWriter
import com.quamevex.valeystream.stream.{TaskAllocated, TaskStarted}
import play.api.libs.json.{JsObject, Json, Writes}

import scala.concurrent.ExecutionContext.Implicits.global
import scala.concurrent.Future
import scala.util.{Failure, Success, Try}

object NextInlineCommand extends Command[NextInlineCommandTypes] {
  type DomainLogicRef = com.quamevex.valeydomain.commandset.task.DomainLogicRef

  val fqName = "ValeyDomain::Task.nextInline"

  /**
   * Being lazy, the named lookup runs on first access, and the Try keeps a lookup failure as a
   * value instead of throwing.
   */
  override lazy val streamHandler = Try(Smile.grabWithNamedAnnotated[DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent"))
  override lazy val streamWriter: Option[StreamWriter] = Some(ValeyStreamWriter)

  /**
   * A fresh TaskCommandSetCode is built on each call, around the given reference.
   */
  override def prod(pre: Pre, domainLogicRef: DomainLogicRef): (EventRaised, Output) =
    new TaskCommandSetCode(domainLogicRef).nextInline.apply(pre)

  /**
   * Adapts logic that needs only the Input into the Pre-based shape by passing p.input. The pre
   * method below accepts logic that also reads the Pre's constraint values.
   */
  def apply(f: (Input) => (EventRaised, Output)): (Pre) => (EventRaised, Output) = {
    (p: Pre) => f(p.input)
  }

  def pre(f: (Pre) => (EventRaised, Output)): (Pre) => (EventRaised, Output) = {
    f
  }

  override def createDomainLogicRef: DomainLogicRef = Smile.grab[DomainLogicRef]

  case class Input(userName: String, fqFlowName: String, taskName: String) extends CommandInput {
    /**
     * The cast holds because the companion's jsonWrites always builds a Json.obj.
     */
    def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]

    /**
     * Null fields print as "=null" instead of throwing. For example, Input("u", null, "t") prints
     * as NextInlineCommand.Input(userName=u,fqFlowName=null,taskName=t).
     */
    override def toString(): String =
      "NextInlineCommand.Input(" +
        (if (userName == null) "userName=null" else "userName=" + userName.toString) + "," +
        (if (fqFlowName == null) "fqFlowName=null" else "fqFlowName=" + fqFlowName.toString) + "," +
        (if (taskName == null) "taskName=null" else "taskName=" + taskName.toString) + ")"
  }

  object Input {
    implicit val jsonWrites = new Writes[Input] {
      def writes(me: Input) = Json.obj(
        "userName" -> Json.toJson(me.userName),
        "fqFlowName" -> Json.toJson(me.fqFlowName),
        "taskName" -> Json.toJson(me.taskName)
      )
    }
  }

  override def createPre(input: Input,
                domainLogicRef: DomainLogicRef): Pre = Pre(input, domainLogicRef)
  
  case class Pre(input: Input,
                 domainLogicRef: DomainLogicRef) extends CommandPre {

    import domainLogicRef._

    def forceCompute(): Unit = {}

    /**
     * Lazy, so the flow lookup runs at most once for each Pre and only when it is first read.
     */
    lazy val flowNameExists = flowDomain.flowNameExists(input.fqFlowName)
    // without an existing flow this check passes, the flow check reports the failure
    lazy val taskNameExists =
      if (flowNameExists) taskDomain.taskNameExists(input.fqFlowName, input.taskName) else true

    /**
     * The list is rebuilt on each call, but its thunks read the lazy vals, so repeated checks do
     * not repeat lookups. The flow check comes first, so with a missing flow failFirst names
     * flowNameExists.
     */
    def clist: List[Constraint] = List(
      Constraint("flowNameExists", "failed:flowNameExists", () => flowNameExists, Nil),
      Constraint("taskNameExists", "failed:taskNameExists", () => taskNameExists, Nil)
    )

    /**
     * The full check is computed once and cached. failFirst is a def and re-walks the list on each
     * call.
     */
    lazy val require = ConstraintsChecker.checkConstraints(clist)
    def failFirst(): Option[String] = ConstraintsChecker.checkConstraintsFailFirst(clist)
  }

  case class Output(taskId: Option[Id] = None) extends CommandOutput {
    def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]

    override def toString(): String =
      "Output(" + (if (taskId == null) "taskId=null" else "taskId=" + taskId.toString) + ")"
  }

  object Output {
    implicit val jsonWrites = new Writes[Output] {
      def writes(me: Output) = Json.obj(
        "taskId" -> Json.toJson(me.taskId)
      )
    }
  }

  object EventRaised {
    /**
     * Tagging sits in a second parameter list, so copy keeps the current tagging while withTagging
     * swaps it. eventList is empty here and for NotFound, holds one event for Started, and holds
     * allocated then started for AllocatedStarted.
     */
    class AlreadyStarted()(val tagging: Tagging = new Tagging()) extends EventRaised {
      def copy() = new AlreadyStarted()(tagging)
      override def withTagging(tag: Tagging) = new AlreadyStarted()(tag)
      val eventList: List[Nothing] = Nil
    }

    class Started(val started: TaskStarted)(val tagging: Tagging = new Tagging()) extends EventRaised {
      def copy(started: TaskStarted = this.started) = new Started(started)(tagging)
      override def withTagging(tag: Tagging) = new Started(started)(tag)
      val eventList       = List(started)
    }

    class AllocatedStarted(val allocated: TaskAllocated, val started: TaskStarted)(val tagging: Tagging = new Tagging()) extends EventRaised {
      def copy(allocated: TaskAllocated = this.allocated, started: TaskStarted = this.started) = new AllocatedStarted(allocated, started)(tagging)
      override def withTagging(tag: Tagging) = new AllocatedStarted(allocated, started)(tag)
      val eventList       = List(allocated, started)
    }

    class NotFound()(val tagging: Tagging = new Tagging()) extends EventRaised {
      def copy() = new NotFound()(tagging)
      override def withTagging(tag: Tagging) = new NotFound()(tag)
      val eventList: List[Nothing] = Nil
    }

    /**
     * Each factory applies the default, a new empty Tagging.
     */
    def alreadyStarted() = new AlreadyStarted()()
    def started(started: TaskStarted) = new Started(started)()
    def allocatedStarted(allocated: TaskAllocated,  started: TaskStarted) = new AllocatedStarted(allocated, started)()
    def notFound() = new NotFound()()

  }

  trait EventRaised extends CommandEventRaised {
    /**
     * A failed cast throws ClassCastException, and Try turns it into None. Each asX is Some only
     * for its own subclass.
     */
    def asAlreadyStarted = Try(this.asInstanceOf[EventRaised.AlreadyStarted]).toOption
    def asStarted = Try(this.asInstanceOf[EventRaised.Started]).toOption
    def asAllocatedStarted = Try(this.asInstanceOf[EventRaised.AllocatedStarted]).toOption
    def asNotFound = Try(this.asInstanceOf[EventRaised.NotFound]).toOption
  }

  override def createPost(domainLogicRef: DomainLogicRef,
                 pre: Pre,
                 output: Output,
                 eventRaised: EventRaised): Post = new Post(pre.input, domainLogicRef, pre, output, eventRaised)

  class Post(input: Input,
             domainLogicRef: DomainLogicRef,
             pre: Pre,
             output: Output,
             eventRaised: EventRaised) extends CommandPost {
    /**
     * The constraint list is empty, so this check has nothing to fail on.
     */
    lazy val require = {
      def clist: List[Constraint] = List()
      ConstraintsChecker.checkConstraints(clist)
    }
  }

  trait ActorFragment {
    this: Actor =>
    /**
     * Runs on the actor's own thread, so the actor handles nothing else until the command
     * finishes. Failures go back as Status.Failure, which fails an ask's future.
     */
    def act(actorMessage: NextInlineCommand.QMessage) : Unit = {
      Try(executeAllTheWay(actorMessage.input,
        actorMessage.commandSet.domainLogicRef)) match {
        case Success(output) => {
          if (actorMessage.ack) sender() ! output
        }
        case Failure(e) => {
          if (actorMessage.ack) sender() ! Status.Failure(e)
        }
      }
    }

    def actInFuture(actorMessage: NextInlineCommand.QMessage): Unit = {
      // The command starts on the global execution context whether or not ack is set. Without ack,
      // its result and any failure are dropped.
      val future = Future(executeAllTheWay(actorMessage.input, actorMessage.commandSet.domainLogicRef))
      // sender() is only valid while handling the message, so capture it before the future completes
      val recipient = sender()

      if (actorMessage.ack) {
        future onComplete {
          case Success(output) => recipient ! output
          case Failure(e) => recipient ! Status.Failure(e)
        }
      }
    }
  }

  /**
   * ack decides whether the sender gets the Output or the failure back.
   */
  case class QMessage (commandSet: TaskCommandSet, input: Input, ack: Boolean) extends CommandQMessage
}

/**
 * Binds the abstract types of Command to the classes defined in NextInlineCommand.
 */
trait NextInlineCommandTypes extends CommandTypes {
  type Input = com.quamevex.valeydomain.commandset.task.NextInlineCommand.Input
  type Output = com.quamevex.valeydomain.commandset.task.NextInlineCommand.Output
  type EventRaised = com.quamevex.valeydomain.commandset.task.NextInlineCommand.EventRaised
  type DomainLogicRef = com.quamevex.valeydomain.commandset.task.DomainLogicRef
  type Pre = com.quamevex.valeydomain.commandset.task.NextInlineCommand.Pre
  type Post = com.quamevex.valeydomain.commandset.task.NextInlineCommand.Post
}
