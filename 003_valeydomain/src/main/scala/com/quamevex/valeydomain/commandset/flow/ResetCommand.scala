/*
 * Defines the command that resets a flow: an Input naming the flow and optionally a reason and who
 * did it, an Output carrying a new flow id, and an EventRaised wrapping a FlowResetRequested. Pre
 * checks three constraints, each of which becomes true when an earlier one fails, so later domain
 * queries never run against a missing or inactive flow. prod hands the reset itself to
 * FlowCommandSetCode. ActorFragment runs executeAllTheWay either on the actor thread or in a
 * Future, and replies to the sender only when the message asks for an acknowledgement.
 */
package com.quamevex.valeydomain
package commandset.flow

import akka.actor._
import com.iteration3.Smile
import com.iteration3.smile.{Id, IdWrites}
import com.iteration3.smile.common._
import com.iteration3.smile.domain.command._
import com.iteration3.smile.stream.{StreamWriter, Tagging}
import com.quamevex.valeystream.ValeyStreamWriter

import play.api.libs.json._
import scala.concurrent._
import scala.util.{Try, Success, Failure}

import scala.concurrent.ExecutionContext.Implicits.global

import com.quamevex.valeystream.stream.FlowResetRequested

/**
 * Execute a reset on the given Flow.
 */
object ResetCommand extends Command[ResetCommandTypes]{

  /**
   * When ack is false, the actor sends no reply, not even on failure.
   */
  case class QMessage(
    commandSet: FlowCommandSet,
    input: Input,
    ack: Boolean
  )
    extends CommandQMessage

  val fqName = "ValeyDomain::Flow.reset"

  /**
   * The lookup is wrapped in Try, so a failed lookup is kept as a Failure value instead of being
   * thrown on first access.
   */
  lazy val streamHandler = Try{Smile.grabWithNamedAnnotated[DomainStreamHandler](
                                      "com.quamevex.valeystream.stream.ValeyStreamEvent")}
  lazy val streamWriter: Option[StreamWriter] = Some(ValeyStreamWriter)

  /**
   * Returns f unchanged; it only fixes the function type to one over Pre.
   */
  def pre(
    f: Pre => (EventRaised, Output)
  ): Pre => (EventRaised, Output) = f

  // lifts a function of the input alone into one of the Pre
  def apply(f: Input
      => (EventRaised, Output)
  ): ResetCommand.Pre => (EventRaised, Output) = (
    pre: Pre
  ) => f(pre.input)

  def prod(
    pre: Pre,
    domainLogicRef: DomainLogicRef
  ): (EventRaised, Output) = {
    // A new FlowCommandSetCode is built from the given ref on every call, so no state carries over
    // between resets.
    new FlowCommandSetCode(domainLogicRef).reset(pre)
  }

  /**
   * Tagging sits in a second parameter list, so copy and withTagging can carry it over or replace
   * it on their own.
   */
  class EventRaised(
    val flowResetRequested: FlowResetRequested
  )(
    val tagging: Tagging = new Tagging()
  )
    extends CommandEventRaised
  {
    def copy(
      flowResetRequested: FlowResetRequested = this.flowResetRequested
    ) = new EventRaised(flowResetRequested)(this.tagging)

    def withTagging(tag: Tagging) = new EventRaised(this.flowResetRequested)(tag)

    val eventList = List(flowResetRequested)
  }

  object EventRaised {
    def apply(
      flowResetRequested: FlowResetRequested
    ) = new EventRaised(flowResetRequested)()
  }

  case class Output(
    newFlowId: Id
  )
    extends CommandOutput
  {
    /**
     * Relies on the implicit Output.jsonWrites below, which builds its result with Json.obj, so
     * the cast to JsObject holds.
     */
    def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]

    override def toString(): String =
      "Output(" +
        (if (newFlowId == null) "newFlowId=null" else "newFlowId=" + newFlowId.toString) +
        ")"
  }

  case class Pre(
      input: Input,
      domainLogicRef: DomainLogicRef
  )
    extends CommandPre
  {

    def forceCompute() {
    }

    lazy val flowIdExists = domainLogicRef.flowDomain.flowIdExists(this.input.flowId)

    /**
     * A missing flow yields true here, so only the flowIdExists constraint reports it and isActive
     * is never queried for an unknown id.
     */
    lazy val flowActive: Boolean = if (!flowIdExists) {
      // short-circuit
      true
    } else {
      domainLogicRef.flowDomain.isActive(this.input.flowId)
    }

    /**
     * The same short-circuit applies: a missing or inactive flow is never asked whether it is a
     * child flow.
     */
    lazy val mustBeAChildFlow: Boolean = if (!flowIdExists || !flowActive) {
      // short-circuit
      true
    } else {
      domainLogicRef.flowDomain.isAChildFlow(input.flowId)
    }

    /**
     * The list is rebuilt on each call, but the lazy vals it reads are computed at most once per
     * Pre, so require and failFirst share their domain queries.
     */
    def clist: List[Constraint] = List(
      new Constraint("flowIdExists",
        "failed:flowIdExists",
        () => flowIdExists,
        Nil
      ),
      new Constraint("flowActive",
        "failed:flowActive"
        , () => flowActive
        , Nil
      ),
      new Constraint("mustBeAChildFlow",
        "failed:mustBeAChildFlow"
        , () => mustBeAChildFlow
        , Nil
      )
    )
    lazy val require: Map[String,String] =
      ConstraintsChecker.checkConstraints(
        clist
      )

    def failFirst(): Option[String] =
      ConstraintsChecker.checkConstraintsFailFirst(
        clist
      )

  }

  type DomainLogicRef = commandset.flow.DomainLogicRef

  trait ActorFragment {
    this: Actor =>

    /**
     * Exceptions are caught by Try. Without ack, a failure is dropped with no reply and no
     * rethrow.
     */
    def act(actorMessage: QMessage) {
      val t = Try {
        executeAllTheWay(
          actorMessage.input,
          actorMessage.commandSet.domainLogicRef
        )
      }

      if (actorMessage.ack) {
        t match {
          case Success(output) =>
            sender ! output
          case Failure(e) =>
            sender ! Status.Failure(e)
        }
      }
    }

    def actInFuture(actorMessage: QMessage) {
      val future = Future {
        executeAllTheWay(
          actorMessage.input,
          actorMessage.commandSet.domainLogicRef
        )
      }
      // In Akka, sender refers to the message being processed now, so it is captured before the
      // Future completes. Reading it later inside the callback could reach the wrong actor.
      val recipient = sender

      if (actorMessage.ack) {
        future onComplete {
          case Success(output) =>
            recipient ! output
          case Failure(e) =>
            recipient ! Status.Failure(e)
        }
      }
    }

  }

  override def createDomainLogicRef = Smile.grab[DomainLogicRef]
  override def createPre(input: Input, domainLogicRef: DomainLogicRef) = Pre(input, domainLogicRef)

  override def createPost(
   domainLogicRef: ResetCommand.DomainLogicRef,
   pre: ResetCommand.Pre,
   output: ResetCommand.Output,
   eventRaised: ResetCommand.EventRaised
  ): Post = new Post(pre.input, domainLogicRef, pre, output, eventRaised)

  class Post(
    input: ResetCommand.Input,
    domainLogicRef: DomainLogicRef,
    pre: Pre,
    output: ResetCommand.Output,
    eventRaised: EventRaised
  )
    extends CommandPost
  {
    // no post conditions
    lazy val require: Map[String,String] = {
      // Post has no constraints, so require is an empty-list check.
      def clist: List[Constraint] = Nil
      ConstraintsChecker.checkConstraints(
        clist
      )
    }

  }
  case class Input(
    flowId: Id,
    reason: Option[String] = None,
    whoDidIt: Option[String] = None
  )
    extends CommandInput
  {
    /**
     * Uses the implicit Input.jsonWrites below, which always writes all three keys.
     */
    def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]

    override def toString(): String =
      "ResetCommand.Input(" +
        (if (flowId == null) "flowId=null" else "flowId=" + flowId.toString) +
        "," +
        (if (reason == null) "reason=null" else "reason=" + reason.toString) +
        "," +
        (if (whoDidIt == null) "whoDidIt=null" else "whoDidIt=" + whoDidIt.toString) +
        ")"
  }

  object Input {
    implicit val jsonWrites = new Writes[Input] {
      def writes(me: Input) = Json.obj(
        "flowId" -> Json.toJson(me.flowId),
        "reason" -> Json.toJson(me.reason),
        "whoDidIt" -> Json.toJson(me.whoDidIt)
      )
    }
  }

  object Output {
    implicit val jsonWrites = new Writes[Output] {
      def writes(me: Output) = Json.obj(
        "newFlowId" -> Json.toJson(me.newFlowId)
      )
    }
  }

}

/**
 * Binds CommandTypes' abstract types to the concrete classes of ResetCommand.
 */
trait ResetCommandTypes extends CommandTypes {
  type Input = ResetCommand.Input
  type Output = ResetCommand.Output
  type EventRaised = ResetCommand.EventRaised
  type DomainLogicRef = commandset.flow.DomainLogicRef
  type Pre = ResetCommand.Pre
  type Post = ResetCommand.Post
}
