/*
 * CancelFlowCommand defines the pieces of a command that cancels a flow: an Input, a Pre that
 * checks constraints, an empty Output, four kinds of raised events and a Post. prod passes the Pre
 * to FlowInternalCommandSetCode.cancelFlow and pairs the event it returns with an empty Output.
 * ActorFragment runs executeAllTheWay on a QMessage's input, either on the actor's thread or in a
 * Future, and replies to the sender only when ack is set. CancelFlowCommandTypes binds the generic
 * command type members to these classes.
 */
package com.quamevex.valeydomain.commandset.flowinternal

import scala.util.{Try, Success, Failure}
import scala.concurrent.Future

import akka.actor.Actor
import akka.actor.Status
import play.api.libs.json._

import com.iteration3._
import com.iteration3.smile._
import com.iteration3.smile.common._
import com.iteration3.smile.domain.command._
import com.iteration3.smile.stream._

import com.quamevex.valeystream.stream._
import com.quamevex.valeystream.ValeyStreamWriter

/**
 * The code for the Cancel Flow Command
 *
 * The `fqName` is the fully-qualified name of the command.
 *
 * The actual logic of the command is written in the [[FlowInternalCommandSetCode]].
 */
object CancelFlowCommand extends Command[CancelFlowCommandTypes] {
  type DomainLogicRef = com.quamevex.valeydomain.commandset.flowinternal.DomainLogicRef

  /**
   * flowId and sourceId must be given, while reason and whoDidIt default to None; toJson relies on
   * the Writes in the companion, whose Json.obj result makes the JsObject cast hold.
   */
  case class Input(flowId: Id, reason: Option[String] = None, whoDidIt: Option[String] = None, sourceId: Id) extends CommandInput {
    def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]

    /**
     * Each field is tested for null on its own, so an Input built with nulls prints "field=null"
     * instead of throwing.
     */
    override def toString(): String = "CancelFlowCommand.Input(" +
      (if (flowId == null) "flowId=null" else "flowId=" + flowId.toString) + "," +
      (if (reason == null) "reason=null" else "reason=" + reason.toString) + "," +
      (if (whoDidIt == null) "whoDidIt=null" else "whoDidIt=" + whoDidIt.toString) + "," +
      (if (sourceId == null) "sourceId=null" else "sourceId=" + sourceId.toString) +
      ")"
  }

  object Input {
    implicit val jsonWrites = new Writes[Input] {
      // All four keys are written every time, with Option fields passed to Json.toJson rather than
      // dropped.
      def writes(me: Input): JsObject = Json.obj(
        "flowId" -> Json.toJson(me.flowId),
        "reason" -> Json.toJson(me.reason),
        "whoDidIt" -> Json.toJson(me.whoDidIt),
        "sourceId" -> Json.toJson(me.sourceId)
      )
    }
  }

  /**
   * The constraint list is empty, so require and failFirst check nothing; require is lazy and is
   * computed once on first access, while failFirst rebuilds clist on each call.
   */
  case class Pre(input: Input, domainLogicRef: DomainLogicRef) extends CommandPre {

    /**
     * Has an empty body, so calling it has no effect.
     */
    def forceCompute(): Unit = {}

  lazy val require = ConstraintsChecker.checkConstraints(clist)
  def clist: List[Constraint] = List[Constraint]()

      def failFirst() = ConstraintsChecker.checkConstraintsFailFirst(clist)

 }

  /**
   * Has no fields, and its Writes yields the empty JSON object {}.
   */
  case class Output() extends CommandOutput {
    def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]

    override def toString(): String = "Output()"
  }

  object Output {
    implicit val jsonWrites = new Writes[Output] {
      def writes(me: Output): JsObject = Json.obj(
      )
    }
  }

  trait EventRaised extends CommandEventRaised {
    /**
     * Each as* method wraps asInstanceOf in Try, giving Some when the runtime class matches and
     * None when the cast throws ClassCastException.
     */
    def asApply: Option[EventRaised.Apply] = Try(this.asInstanceOf[EventRaised.Apply]).toOption
    def asCancelled: Option[EventRaised.Cancelled] = Try(this.asInstanceOf[EventRaised.Cancelled]).toOption
    def asChildCancelled: Option[EventRaised.ChildCancelled] = Try(this.asInstanceOf[EventRaised.ChildCancelled]).toOption
    def asTerminated: Option[EventRaised.Terminated] = Try(this.asInstanceOf[EventRaised.Terminated]).toOption
  }

  object EventRaised {
    /**
     * These factories apply the second parameter list with no arguments, so each event gets a
     * fresh default Tagging.
     */
    def apply(pending: FlowPendingCancelled, taskCancelRequestedList: List[TaskCancelRequested] = Nil): EventRaised.Apply = new EventRaised.Apply(pending, taskCancelRequestedList)()
    def cancelled(cancelled: FlowCancelled): EventRaised.Cancelled = new EventRaised.Cancelled(cancelled)()
    def childCancelled(childCancelled: ChildFlowCancelled): EventRaised.ChildCancelled = new EventRaised.ChildCancelled(childCancelled)()
    def terminated(terminated: FlowAlreadyTerminated): EventRaised.Terminated = new EventRaised.Terminated(terminated)()

    /**
     * copy keeps the current tagging, while withTagging swaps it; eventList holds pending and the
     * whole request list as two items, so three TaskCancelRequested still give a list of length 2.
     */
    class Apply(val pending: FlowPendingCancelled, val taskCancelRequestedList: List[TaskCancelRequested] = Nil)(val tagging: Tagging = new Tagging()) extends EventRaised {
      def copy(pending: FlowPendingCancelled = this.pending, taskCancelRequestedList: List[TaskCancelRequested] = this.taskCancelRequestedList) = new Apply(pending, taskCancelRequestedList)(tagging)
      def withTagging(tag: Tagging) = new Apply(pending, taskCancelRequestedList)(tag)
      val eventList: List[Product with Serializable] = List(pending, taskCancelRequestedList)
    }

    class Cancelled(val cancelled: FlowCancelled)(val tagging: Tagging = new Tagging()) extends EventRaised {
      def copy(cancelled: FlowCancelled = this.cancelled) = new Cancelled(cancelled)(tagging)
      def withTagging(tag: Tagging) = new Cancelled(cancelled)(tag)
      val eventList: List[FlowCancelled] = List(cancelled)
    }

    class ChildCancelled(val childCancelled: ChildFlowCancelled)(val tagging: Tagging = new Tagging()) extends EventRaised {
      def copy(childCancelled: ChildFlowCancelled = this.childCancelled) = new ChildCancelled(childCancelled)(tagging)
      def withTagging(tag: Tagging) = new ChildCancelled(childCancelled)(tag)
      val eventList: List[ChildFlowCancelled] = List(childCancelled)
    }

    class Terminated(val terminated: FlowAlreadyTerminated)(val tagging: Tagging = new Tagging()) extends EventRaised {
      def copy(terminated: FlowAlreadyTerminated = this.terminated) = new Terminated(terminated)(tagging)
      def withTagging(tag: Tagging) = new Terminated(terminated)(tag)
      val eventList: List[FlowAlreadyTerminated] = List(terminated)
    }
  }

  class Post(
    input: Input,
    domainLogicRef: DomainLogicRef,
    pre: Pre,
    output: Output,
    eventRaised: EventRaised) extends CommandPost {

  lazy val require = {
    def clist: List[Constraint] = List[Constraint]()
    ConstraintsChecker.checkConstraints(clist)
  }

  }

  val fqName = "ValeyDomain::FlowInternal.cancelFlow"

  /**
   * The lookup is lazy and wrapped in Try, so a missing handler becomes a Failure on first use
   * instead of an exception when the object is set up.
   */
  lazy val streamHandler: Try[DomainStreamHandler] = Try(Smile.grabWithNamedAnnotated[DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent"))

  lazy val streamWriter: Option[StreamWriter] = Some(ValeyStreamWriter)

  case class QMessage(
    commandSet: FlowInternalCommandSet,
    input: Input,
    ack: Boolean
  ) extends CommandQMessage

  trait ActorFragment { _: Actor =>
    /**
     * Runs on the actor's thread and blocks it until the command finishes; a failure is sent as
     * Status.Failure so an ask sees a failed future, and when ack is false the result and any
     * error are discarded.
     */
    def act(actorMessage: QMessage): Unit = {
      val t = Try(executeAllTheWay(actorMessage.input)(actorMessage.commandSet.domainLogicRef))
      if (actorMessage.ack) t match {
        case Success(output) => sender() ! output
        case Failure(e) => sender() ! Status.Failure(e)
      }
    }

    /**
     * Runs the command on the global ExecutionContext so the actor can take its next message while
     * the command runs; with ack false nothing is sent back.
     */
    def actInFuture(actorMessage: QMessage): Unit = {
      import scala.concurrent.ExecutionContext.Implicits.global
      val future = Future(executeAllTheWay(actorMessage.input)(actorMessage.commandSet.domainLogicRef))

      // important to capture sender() as a separate val, accessing sender()
      // from inside a future can give you the wrong ActorRef
      val recipient = sender()
      if (actorMessage.ack) future.onComplete {
        case Success(output) => recipient ! output
        case Failure(e) => recipient ! Status.Failure(e)
      }
    }
  }

  /**
   * The domain logic decides which EventRaised comes back, and the Output is always empty.
   */
  override def prod(pre: Pre, domainLogicRef: DomainLogicRef): (EventRaised, Output) =
    new FlowInternalCommandSetCode(domainLogicRef).cancelFlow(pre) -> Output()

  /**
   * pre returns f unchanged, and apply lifts a function of Input alone into one of Pre by reading
   * pre.input.
   */
  def pre(f: Pre => EventRaised): Pre => EventRaised = f
  def apply(f: Input => EventRaised): Pre => EventRaised = pre => f(pre.input)

  def createDomainLogicRef: DomainLogicRef = Smile.grab[DomainLogicRef]
  def createPre(input: Input, domainLogicRef: DomainLogicRef): Pre = Pre(input, domainLogicRef)
  /**
   * The Post's input is taken from pre.input, so it always matches the Input the Pre was built
   * with.
   */
  def createPost(domainLogicRef: DomainLogicRef, pre: Pre, output: Output, eventRaised: EventRaised) =
    new Post(pre.input, domainLogicRef, pre, output, eventRaised)

}

/**
 * Binds each abstract type of CommandTypes to its CancelFlowCommand counterpart so the generic
 * Command machinery can work with these classes.
 */
trait CancelFlowCommandTypes extends CommandTypes {
  type Input = CancelFlowCommand.Input
  type Output = CancelFlowCommand.Output
  type EventRaised = CancelFlowCommand.EventRaised
  type DomainLogicRef = com.quamevex.valeydomain.commandset.flowinternal.DomainLogicRef
  type Pre = CancelFlowCommand.Pre
  type Post = CancelFlowCommand.Post
}
