/*
 * Declares the rescueSelfMiFlowTask command of the task-internal command set: an Input naming a
 * task and the output given for it as JSON text, an Output with no fields, and a Pre and a Post
 * with no constraints. Its one event is TaskOutputSaved, with no outcome event beside it. prod
 * passes the Pre to TaskInternalCommandSetCode. ActorFragment runs executeAllTheWay for an actor
 * and replies only when ack is set.
 */
package com.quamevex.valeydomain.commandset.taskinternal

import akka.actor.{Actor, Status}
import com.iteration3.Smile
import com.iteration3.smile._
import com.iteration3.smile.common.{Constraint, ConstraintsChecker}
import com.iteration3.smile.domain.command._
import com.iteration3.smile.stream.{StreamWriter, Tagging}
import com.quamevex.valeystream.ValeyStreamWriter
import com.quamevex.valeystream.stream.TaskOutputSaved
import play.api.libs.json._

import scala.concurrent.ExecutionContext.Implicits.global
import scala.concurrent.Future
import scala.util.{Failure, Success, Try}

/** RescueSelfMiFlowTask command saves the output given for a self, MI or flow task.
 */
object RescueSelfMiFlowTaskCommand extends Command[RescueSelfMiFlowTaskCommandTypes] {
  val fqName = "ValeyDomain::TaskInternal.rescueSelfMiFlowTask"

  /**
   * outputJson is kept as text; the Writes below puts it into the JSON as a string value, not as a
   * nested object.
   */
  case class Input(taskId: Id, outputJson: String) extends CommandInput {
    def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]

    override def toString(): String =
      "RescueSelfMiFlowTaskCommand.Input(" +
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
     * clist is empty, so the command adds no precondition of its own.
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

  /** Events raised by this Command: the one output saved. */
  class EventRaised(val saved: TaskOutputSaved)(val tagging: Tagging = new Tagging()) extends CommandEventRaised {
    /**
     * copy swaps the saved event but keeps this instance's tagging, while withTagging keeps the
     * event and replaces the tagging.
     */
    def copy(saved: TaskOutputSaved = this.saved): EventRaised = new EventRaised(saved)(tagging)
    def withTagging(tag: Tagging): EventRaised = new EventRaised(saved)(tag)
    val eventList: List[TaskOutputSaved] = List(saved)
  }

  object EventRaised {
    /**
     * Lets EventRaised(saved) build the event with a fresh Tagging from the default.
     */
    def apply(saved: TaskOutputSaved): EventRaised = new EventRaised(saved)()
  }

  // Command PROD
  def prod(pre: Pre, domainLogicRef: DomainLogicRef): (EventRaised, Output) =
    // A new TaskInternalCommandSetCode wraps domainLogicRef on each call; its rescueSelfMiFlowTask
    // returns the EventRaised, paired with the empty Output.
    new TaskInternalCommandSetCode(domainLogicRef).rescueSelfMiFlowTask(pre) -> Output()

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
     * Status.Failure; without ack nothing is sent either way.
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
   * Lazy and inside Try, so a failed lookup on first use is held as a Failure rather than thrown.
   */
  lazy val streamHandler: Try[DomainStreamHandler] =
    Try(Smile.grabWithNamedAnnotated[DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent"))
  lazy val streamWriter: Option[StreamWriter] = Some(ValeyStreamWriter)

  type DomainLogicRef = com.quamevex.valeydomain.commandset.taskinternal.DomainLogicRef
  def createDomainLogicRef: DomainLogicRef = Smile.grab[DomainLogicRef]
}

/**
 * Binds the abstract types of CommandTypes to this command's classes for
 * Command[RescueSelfMiFlowTaskCommandTypes].
 */
trait RescueSelfMiFlowTaskCommandTypes extends CommandTypes {
  type Input = RescueSelfMiFlowTaskCommand.Input
  type Output = RescueSelfMiFlowTaskCommand.Output
  type EventRaised = RescueSelfMiFlowTaskCommand.EventRaised
  type DomainLogicRef = com.quamevex.valeydomain.commandset.taskinternal.DomainLogicRef
  type Pre = RescueSelfMiFlowTaskCommand.Pre
  type Post = RescueSelfMiFlowTaskCommand.Post
}
