/*
 * Defines the createTask command of the task-internal command set: its input record and empty
 * output, both serialisable to JSON, a precondition and a postcondition object that each check an
 * empty constraint list, and the four kinds of event the command may raise. prod hands a Pre to
 * TaskInternalCommandSetCode.createTask and pairs the raised event with an empty Output. The actor
 * fragment lets an actor run executeAllTheWay for a QMessage either inline or in a Future,
 * replying only when ack is set. The stream handler is looked up once through Smile, the stream
 * writer is fixed, and the domain logic reference is looked up on demand.
 */
package com.quamevex.valeydomain.commandset.taskinternal

import akka.actor.{Actor, Status}
import com.iteration3.Smile
import com.iteration3.smile._
import com.iteration3.smile.common.{Constraint, ConstraintsChecker}
import com.iteration3.smile.domain.command._
import com.iteration3.smile.stream.{StreamWriter, Tagging}
import com.quamevex.valeystream.ValeyStreamWriter
import com.quamevex.valeystream.stream.{TaskCreated, TaskCreationException, TaskDropped, TaskStalled}
import play.api.libs.json._

import scala.concurrent.ExecutionContext.Implicits.global
import scala.concurrent.Future
import scala.util.{Failure, Success, Try}

/** CreateTask command is responsible for creating a new task.
 */
object CreateTaskCommand extends Command[CreateTaskCommandTypes] {
  val fqName = "ValeyDomain::TaskInternal.createTask"

  /**
   * parentTaskId and source default to None, so callers may omit them.
   */
  case class Input(fqFlowName: String,
                   flowId: Id,
                   taskId: Id,
                   index: Int,
                   taskName: String,
                   taskType: String,
                   priority: Int,
                   inputData: String,
                   parentTaskId: Option[Id] = None,
                   source: Option[String] = None
                  ) extends CommandInput {
    /**
     * Relies on Input.jsonWrites in the companion; the cast holds because that writer builds its
     * value with Json.obj.
     */
    def toJson: JsObject =
      Json.toJson(this).asInstanceOf[JsObject]

    /**
     * Hand-written so that a null reference field prints as name=null instead of throwing; index
     * and priority are Ints and cannot be null, so they print directly, and the Option fields
     * print as Some(...) or None.
     */
    override def toString(): String =
      "CreateTaskCommand.Input(" +
        (if (fqFlowName == null) "fqFlowName=null" else "fqFlowName=" + fqFlowName.toString) + "," +
        (if (flowId == null) "flowId=null" else "flowId=" + flowId.toString) + "," +
        (if (taskId == null) "taskId=null" else "taskId=" + taskId.toString) + "," +
        ("index=" + index.toString) + "," +
        (if (taskName == null) "taskName=null" else "taskName=" + taskName.toString) + "," +
        (if (taskType == null) "taskType=null" else "taskType=" + taskType.toString) + "," +
        ("priority=" + priority.toString) + "," +
        (if (inputData == null) "inputData=null" else "inputData=" + inputData.toString) + "," +
        (if (parentTaskId == null) "parentTaskId=null" else "parentTaskId=" + parentTaskId.toString) + "," +
        (if (source == null) "source=null" else "source=" + source.toString) +
        ")"
  }

  object Input {
    /**
     * Writes every field by name; the Option fields go through Json.toJson, so None appears as a
     * JSON null value under its key rather than being left out.
     */
    implicit val jsonWrites = new Writes[Input] {
      def writes(me: Input) = Json.obj(
        "fqFlowName" -> Json.toJson(me.fqFlowName),
        "flowId" -> Json.toJson(me.flowId),
        "taskId" -> Json.toJson(me.taskId),
        "index" -> Json.toJson(me.index),
        "taskName" -> Json.toJson(me.taskName),
        "taskType" -> Json.toJson(me.taskType),
        "priority" -> Json.toJson(me.priority),
        "inputData" -> Json.toJson(me.inputData),
        "parentTaskId" -> Json.toJson(me.parentTaskId),
        "source" -> Json.toJson(me.source)
      )
    }
  }

  case class Output() extends CommandOutput {
    def toJson: JsObject =
      Json.toJson(this).asInstanceOf[JsObject]

    override def toString(): String = "Output()"
  }

  object Output {
    /**
     * Output carries no data, so its JSON form is the empty object.
     */
    implicit val jsonWrites = new Writes[Output] {
      def writes(me: Output) = Json.obj(
      )
    }
  }

  // Command PRE
  case class Pre(input: Input, domainLogicRef: DomainLogicRef) extends CommandPre {
    /**
     * Nothing needs precomputing for this command, so forcing is a no-op.
     */
    def forceCompute(): Unit = {}

    /**
     * No preconditions are declared; require is lazy, so the check runs once on first access and
     * its result is cached.
     */
    def clist: List[Constraint] = List(
    )
    lazy val require = ConstraintsChecker.checkConstraints(clist)
    /**
     * Unlike require this is a def, so the fail-first check runs again on every call.
     */
    def failFirst(): Option[String] = {
      ConstraintsChecker.checkConstraintsFailFirst(clist)
    }
  }
  /**
   * Identity: lets a handler that needs the whole Pre, including its domainLogicRef, be written
   * with the same Pre ⇒ EventRaised type that apply produces.
   */
  def pre(f: Pre => EventRaised): Pre ⇒ EventRaised = {
    f
  }
  /**
   * Adapts a handler that needs only the Input into a Pre ⇒ EventRaised by projecting pre.input.
   */
  def apply(f: Input => EventRaised): Pre ⇒ EventRaised = {
    pre ⇒ f(pre.input)
  }

  def createPre(input: Input, domainLogicRef: DomainLogicRef): Pre =
    Pre(
      input,
      domainLogicRef
    )

  /** Events raised by this Command */
  trait EventRaised extends CommandEventRaised {
    /**
     * Each asX casts inside Try, so a mismatched subtype yields None instead of a
     * ClassCastException; for example an Ex gives None from asApply and Some from asEx.
     */
    def asApply: Option[EventRaised.Apply] = Try(this.asInstanceOf[EventRaised.Apply]).toOption
    def asStalled: Option[EventRaised.Stalled] = Try(this.asInstanceOf[EventRaised.Stalled]).toOption
    def asDropped: Option[EventRaised.Dropped] = Try(this.asInstanceOf[EventRaised.Dropped]).toOption
    def asEx: Option[EventRaised.Ex] = Try(this.asInstanceOf[EventRaised.Ex]).toOption
  }

  object EventRaised {
    /**
     * Each event class takes its payload and, in a second parameter list, a Tagging that defaults
     * to a fresh one; copy keeps the current tagging while withTagging replaces it, and eventList
     * wraps the single payload.
     */
    class Apply(val taskCreated: TaskCreated)(val tagging: Tagging = new Tagging()) extends EventRaised {
      def copy(taskCreated: TaskCreated = this.taskCreated): Apply = new Apply(taskCreated)(tagging)
      def withTagging(tag: Tagging): Apply = new Apply(taskCreated)(tag)
      val eventList: List[TaskCreated] = List(taskCreated)
    }

    class Stalled(val taskStalled: TaskStalled)(val tagging: Tagging = new Tagging()) extends EventRaised {
      def copy(taskStalled: TaskStalled = this.taskStalled): Stalled = new Stalled(taskStalled)(tagging)
      def withTagging(tag: Tagging): Stalled = new Stalled(taskStalled)(tag)
      val eventList: List[TaskStalled] = List(taskStalled)
    }

    class Dropped(val taskDropped: TaskDropped)(val tagging: Tagging = new Tagging()) extends EventRaised {
      def copy(taskDropped: TaskDropped = this.taskDropped): Dropped = new Dropped(taskDropped)(tagging)
      def withTagging(tag: Tagging): Dropped = new Dropped(taskDropped)(tag)
      val eventList: List[TaskDropped] = List(taskDropped)
    }

    class Ex(val exception: TaskCreationException)(val tagging: Tagging = new Tagging()) extends EventRaised {
      def copy(exception: TaskCreationException = this.exception): Ex = new Ex(exception)(tagging)
      def withTagging(tag: Tagging): Ex = new Ex(exception)(tag)
      val eventList: List[TaskCreationException] = List(exception)
    }

    /**
     * These factories build each event with a fresh default Tagging.
     */
    def apply(taskCreated: TaskCreated): Apply = new Apply(taskCreated)()
    def stalled(taskStalled: TaskStalled): Stalled = new Stalled(taskStalled)()
    def dropped(taskDropped: TaskDropped): Dropped = new Dropped(taskDropped)()
    def ex(exception: TaskCreationException): Ex = new Ex(exception)()
  }

  // Command PROD
  def prod (pre: Pre, domainLogicRef: DomainLogicRef): (EventRaised, Output) = {
    // A new TaskInternalCommandSetCode is built on every call from the domainLogicRef argument;
    // the Output paired with the event is always empty.
    new TaskInternalCommandSetCode(domainLogicRef).createTask(pre) -> Output()
  }

  // Command POST
  class Post(input: Input, domainLogicRef: DomainLogicRef, pre: Pre, output: Output, eventRaised: EventRaised) extends CommandPost
  {
    /**
     * No postconditions are declared; as in Pre, the lazy require is computed on first access and
     * cached.
     */
    lazy val require = {
      def clist: List[Constraint] = List(
      )
      ConstraintsChecker.checkConstraints(clist)
    }
  }
  def createPost(domainLogicRef: DomainLogicRef,
                 pre: Pre, output: Output, eventRaised: EventRaised
                ): Post =
    // Takes the input from pre, so Post sees the same Input the precondition was built from.
    new Post(
      pre.input,
      domainLogicRef,
      pre,
      output,
      eventRaised
    )

  // ---------------------------------------------------------------------------------------------
  // ---- Q API

  // Q Message Use
  case class QMessage(commandSet: TaskInternalCommandSet,
                      input: Input,
                      ack: Boolean
                     ) extends CommandQMessage

  // Q Actor Fragment
  trait ActorFragment { _: Actor ⇒
    /**
     * Runs the command on the actor's own thread; any exception is caught and, when ack is set,
     * returned as Status.Failure so an asking sender completes with that failure; without ack both
     * outcomes are silent.
     */
    def act(actorMessage: QMessage): Unit = {
      val req = actorMessage
      Try {
        executeAllTheWay(req.input, req.commandSet.domainLogicRef)
      } match {
        case Success(output) ⇒ if (req.ack) sender() ! output
        case Failure(e) ⇒ if (req.ack) sender() ! Status.Failure(e)
      }
    }

    def actInFuture(actorMessage: QMessage): Unit = {
      val req = actorMessage
      // Runs on the global ExecutionContext imported above, off the actor's thread.
      val futureOfOutput = Future {
        executeAllTheWay(req.input, req.commandSet.domainLogicRef)
      }
      // sender() is captured now because it refers to the message currently being processed;
      // reading it inside onComplete could address whoever sent a later message.
      val recipient = sender()
      // Without ack the Future still runs, but its result and any failure are discarded.
      if (req.ack) futureOfOutput onComplete {
        case Success(output) ⇒ recipient ! output
        case Failure(e) ⇒ recipient ! Status.Failure(e)
      }
    }
  }

  /**
   * A failed lookup is held as a Failure rather than thrown, so missing stream setup does not
   * break initialisation of this object; being lazy, the lookup runs once.
   */
  lazy val streamHandler: Try[DomainStreamHandler] =
    Try(
      Smile.grabWithNamedAnnotated[DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent")
    )     // In case stream is not setup

  lazy val streamWriter: Option[StreamWriter] = Some(ValeyStreamWriter)

  type DomainLogicRef = com.quamevex.valeydomain.commandset.taskinternal.DomainLogicRef
  /**
   * Being a def, this performs a Smile.grab lookup on every call instead of caching the result.
   */
  def createDomainLogicRef: DomainLogicRef = Smile.grab[DomainLogicRef]
}

/**
 * Binds the abstract type members of CommandTypes to CreateTaskCommand's own types, which is how
 * Command[CreateTaskCommandTypes] learns its input, output, event and condition types.
 */
trait CreateTaskCommandTypes extends CommandTypes {
  type Input = CreateTaskCommand.Input
  type Output = CreateTaskCommand.Output
  type EventRaised = CreateTaskCommand.EventRaised
  type DomainLogicRef = com.quamevex.valeydomain.commandset.taskinternal.DomainLogicRef
  type Pre = CreateTaskCommand.Pre
  type Post = CreateTaskCommand.Post
}
