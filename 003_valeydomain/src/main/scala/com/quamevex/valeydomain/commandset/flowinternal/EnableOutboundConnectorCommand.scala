/*
 * Declares the enableOutboundConnector command of the flow-internal command set: an Input naming a
 * flow and a task, an Output with no fields, a Pre and a Post with no constraints, and one event,
 * OutboundConnectorEnabled. prod passes the Pre to FlowInternalCommandSetCode, which builds the
 * event. ActorFragment runs executeAllTheWay for an actor from a QMessage and replies only when
 * ack is set.
 */
package com.quamevex.valeydomain.commandset.flowinternal

import akka.actor.{Actor, Status}
import com.iteration3.Smile
import com.iteration3.smile._
import com.iteration3.smile.common.{Constraint, ConstraintsChecker}
import com.iteration3.smile.domain.command._
import com.iteration3.smile.stream.{StreamWriter, Tagging}
import com.quamevex.valeystream.ValeyStreamWriter
import com.quamevex.valeystream.stream.OutboundConnectorEnabled
import play.api.libs.json._

import scala.concurrent.ExecutionContext.Implicits.global
import scala.concurrent.Future
import scala.util.{Failure, Success, Try}

/** EnableOutboundConnector command enables, for a task that is done, the outbound connector of the flow's net.
 */
object EnableOutboundConnectorCommand extends Command[EnableOutboundConnectorCommandTypes] {
  val fqName = "ValeyDomain::FlowInternal.enableOutboundConnector"

  case class Input(flowId: Id, taskName: String) extends CommandInput {
    def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]

    /**
     * Each field is checked for null before toString is called on it, so printing a half-built
     * Input shows field=null instead of throwing.
     */
    override def toString(): String =
      "EnableOutboundConnectorCommand.Input(" +
        (if (flowId == null) "flowId=null" else "flowId=" + flowId.toString) + "," +
        (if (taskName == null) "taskName=null" else "taskName=" + taskName) + ")"
  }

  object Input {
    implicit val jsonWrites: Writes[Input] = new Writes[Input] {
      def writes(me: Input) = Json.obj(
        "flowId" -> Json.toJson(me.flowId),
        "taskName" -> Json.toJson(me.taskName))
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
     * There is nothing to force here, and clist is empty, so the command adds no precondition of
     * its own.
     */
    def forceCompute(): Unit = {}
    def clist: List[Constraint] = List()
    lazy val require = ConstraintsChecker.checkConstraints(clist)
    def failFirst(): Option[String] = ConstraintsChecker.checkConstraintsFailFirst(clist)
  }
  /**
   * pre passes a handler that needs the whole Pre through unchanged, while apply adapts a handler
   * that needs only the Input by reading pre.input, so both fit Pre => EventRaised.
   */
  def pre(f: Pre => EventRaised): Pre => EventRaised = f
  def apply(f: Input => EventRaised): Pre => EventRaised = pre => f(pre.input)

  def createPre(input: Input, domainLogicRef: DomainLogicRef): Pre = Pre(input, domainLogicRef)

  /** Events raised by this Command: the one connector enabled. */
  class EventRaised(val enabled: OutboundConnectorEnabled)(val tagging: Tagging = new Tagging()) extends CommandEventRaised {
    /**
     * copy swaps the event but keeps this instance's tagging, while withTagging keeps the event
     * and replaces the tagging.
     */
    def copy(enabled: OutboundConnectorEnabled = this.enabled): EventRaised = new EventRaised(enabled)(tagging)
    def withTagging(tag: Tagging): EventRaised = new EventRaised(enabled)(tag)
    val eventList: List[OutboundConnectorEnabled] = List(enabled)
  }

  object EventRaised {
    def apply(enabled: OutboundConnectorEnabled): EventRaised = new EventRaised(enabled)()
  }

  // Command PROD
  def prod(pre: Pre, domainLogicRef: DomainLogicRef): (EventRaised, Output) =
    // Builds a new FlowInternalCommandSetCode around domainLogicRef on each call; its
    // enableOutboundConnector picks the event, and the Output is always empty.
    new FlowInternalCommandSetCode(domainLogicRef).enableOutboundConnector(pre) -> Output()

  // Command POST
  class Post(input: Input, domainLogicRef: DomainLogicRef, pre: Pre, output: Output, eventRaised: EventRaised) extends CommandPost {
    lazy val require = ConstraintsChecker.checkConstraints(List[Constraint]())
  }
  def createPost(domainLogicRef: DomainLogicRef, pre: Pre, output: Output, eventRaised: EventRaised): Post =
    new Post(pre.input, domainLogicRef, pre, output, eventRaised)

  // ---- Q API
  case class QMessage(commandSet: FlowInternalCommandSet, input: Input, ack: Boolean) extends CommandQMessage

  trait ActorFragment { _: Actor =>
    /**
     * Runs on the actor's thread, and Try turns any exception into a Failure. With ack the sender
     * gets the Output or a Status.Failure; without ack, the result and any error are both dropped.
     */
    def act(actorMessage: QMessage): Unit = {
      val t = Try(executeAllTheWay(actorMessage.input, actorMessage.commandSet.domainLogicRef))
      if (actorMessage.ack) t match {
        case Success(output) => sender() ! output
        case Failure(e) => sender() ! Status.Failure(e)
      }
    }

    def actInFuture(actorMessage: QMessage): Unit = {
      // Runs on the global ExecutionContext, so the actor is free for its next message while this
      // one works; replies follow the same ack rule as act.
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
   * Lazy and inside Try, so the handler is looked up on first use and a failed lookup is kept as a
   * Failure rather than thrown.
   */
  lazy val streamHandler: Try[DomainStreamHandler] =
    Try(Smile.grabWithNamedAnnotated[DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent"))
  lazy val streamWriter: Option[StreamWriter] = Some(ValeyStreamWriter)

  type DomainLogicRef = com.quamevex.valeydomain.commandset.flowinternal.DomainLogicRef
  def createDomainLogicRef: DomainLogicRef = Smile.grab[DomainLogicRef]
}

/**
 * Binds the abstract types of CommandTypes to this command's classes; Command above is
 * parameterised by this trait.
 */
trait EnableOutboundConnectorCommandTypes extends CommandTypes {
  type Input = EnableOutboundConnectorCommand.Input
  type Output = EnableOutboundConnectorCommand.Output
  type EventRaised = EnableOutboundConnectorCommand.EventRaised
  type DomainLogicRef = com.quamevex.valeydomain.commandset.flowinternal.DomainLogicRef
  type Pre = EnableOutboundConnectorCommand.Pre
  type Post = EnableOutboundConnectorCommand.Post
}
