/*
 * Defines the flow cancel command: an input naming a flow with an optional reason and actor, an
 * empty output, and an event wrapper holding one FlowCancelRequested. Pre checks against the
 * domain logic that the flow exists and is active, and prod runs the cancel logic of
 * FlowCommandSetCode to build the event and output. Post adds no constraints. ActorFragment runs
 * the whole command through executeAllTheWay, either on the actor thread or in a Future, and
 * replies to the sender only when the message asks for an acknowledgement.
 */
package com.quamevex.valeydomain.commandset.flow

import akka.actor.{Status, Actor}
import com.iteration3.Smile
import com.iteration3.smile.{Id, IdWrites}
import com.iteration3.smile.common.{Constraint, ConstraintsChecker}
import com.iteration3.smile.domain.command._
import com.iteration3.smile.stream.{StreamWriter, Tagging}
import com.quamevex.valeystream.ValeyStreamWriter
import com.quamevex.valeystream.stream.FlowCancelRequested
import play.api.libs.json._
import scala.concurrent.Future
import scala.util.{Failure, Success, Try}

object CancelCommand extends Command[CancelCommandTypes] {
  import scala.concurrent.ExecutionContext.Implicits.global

  case class Input(
             flowId: Id,
             reason: Option[String] = None,
             whoDidIt: Option[String] = None)
            extends CommandInput {
    /**
     * Uses the companion's jsonWrites; the cast holds because writes always builds a Json.obj.
     */
    def toJson = Json.toJson(this).asInstanceOf[JsObject]

    /**
     * Each field is null-checked so printing never throws; Input(null) prints
     * "CancelCommand.Input(flowId=null,reason=None,whoDidIt=None)".
     */
    override def toString(): String =
      "CancelCommand.Input(" +
            (if (flowId == null) "flowId=null" else "flowId="+flowId.toString) + "," +
            (if (reason == null) "reason=null" else "reason="+reason.toString) + "," +
            (if (whoDidIt == null) "whoDidIt=null" else "whoDidIt="+whoDidIt.toString) + ")"
  }

  object Input {
    implicit val jsonWrites = new Writes[Input] {
      def writes(me: Input): JsObject = {
        // Options go through Json.toJson, so a None reason or whoDidIt is written as JSON null and
        // the key is kept.
        Json.obj(
          "flowId" -> Json.toJson(me.flowId),
          "reason" -> Json.toJson(me.reason),
          "whoDidIt" -> Json.toJson(me.whoDidIt))
      }
    }
  }

  case class Output() extends CommandOutput {
    def toJson = Json.toJson(this).asInstanceOf[JsObject]
    override def toString(): String = s"Output()"
  }

  object Output {
    implicit val jsonWrites = new Writes[Output] {
      def writes(me: Output): JsObject = {
        // Output has no fields, so it always serializes as {}.
        Json.obj(
        )
      }
    }
  }

  type DomainLogicRef = com.quamevex.valeydomain.commandset.flow.DomainLogicRef

  /**
   * Tagging sits in a second parameter list with a fresh Tagging as default; copy keeps the
   * current tagging, while withTagging swaps it and keeps the event.
   */
  class EventRaised(
                     val flowCancelRequested: FlowCancelRequested)(
                     val tagging: Tagging = new Tagging) extends CommandEventRaised {

    def copy(
               flowCancelRequested: FlowCancelRequested = flowCancelRequested) = {
      new EventRaised(
        flowCancelRequested)(
        tagging)
    }
    def withTagging(tag: Tagging) = {
      new EventRaised(
        flowCancelRequested)(
        tag)
    }

    /**
     * Always exactly one event, the cancel request.
     */
    val eventList = List(flowCancelRequested)
  }

  object EventRaised {
    def apply(
               flowCancelRequested: FlowCancelRequested) = {
      new EventRaised(
        flowCancelRequested)()
    }
  }

  case class Pre(

             input: Input,
             domainLogicRef: DomainLogicRef) extends CommandPre {
    def forceCompute(): Unit = {}

    /**
     * Lazy, so the domain is queried only when require or failFirst reads it, and then only once.
     */
    lazy val flowIdExists = domainLogicRef.flowDomain.flowIdExists(input.flowId)

    // an unknown flow is treated as active; flowIdExists reports that failure
    lazy val flowActive = flowIdExists match {
      case true => domainLogicRef.flowDomain.isActive(input.flowId)
      case false => true
    }

    /**
     * require gathers every constraint result, while failFirst stops at the first failure.
     */
    lazy val require = ConstraintsChecker.checkConstraints(clist)
    /**
     * flowIdExists comes first, so for an unknown flow, where flowActive defaults to true,
     * failFirst reports failed:flowIdExists.
     */
    def clist = {
      List[Constraint](
        Constraint(
          "flowIdExists",
          "failed:flowIdExists",
          flowIdExists == true,
          List()),
        Constraint(
          "flowActive",
          "failed:flowActive",
          flowActive == true,
          List()))
    }

    def failFirst() = {
      ConstraintsChecker.checkConstraintsFailFirst(clist)
    }
  }

  class Post(
             input: Input,
             domainLogicRef: DomainLogicRef,
             pre: Pre,
             output: Output,
             eventRaised: EventRaised) extends CommandPost {

    /**
     * The list is empty, so after the command runs there is nothing to check.
     */
    lazy val require = {
      def clist = {
        List[Constraint](
        )
      }
      ConstraintsChecker.checkConstraints(clist)
    }
  }

  trait ActorFragment {
    this: Actor =>

    def act(actorMessage: QMessage) {
      // Try captures any exception from the run so it can be returned as Status.Failure instead of
      // escaping the actor.
      val _t: Try[Output] = Try {
        executeAllTheWay(
          input = actorMessage.input,
          domainLogicRef = actorMessage.commandSet.domainLogicRef)
      }

      actorMessage.ack match {
        // Without ack, both the output and any failure are dropped silently.
        case false => /* noop */
        case true => _t match {
          case Success(output) =>
            sender() ! output
          case Failure(e) =>
            sender() ! Status.Failure(e)
        }
      }
    }

    def actInFuture(actorMessage: QMessage) {
      val _f: Future[Output] = Future {
        executeAllTheWay(
          input = actorMessage.input,
          domainLogicRef = actorMessage.commandSet.domainLogicRef)
      }

      // sender() is read now, because by the time the Future completes the actor may be handling
      // another message and sender() would point elsewhere.
      val recipient = sender()

      actorMessage.ack match {
        case false => /* noop */
        case true => _f onComplete {
          case Success(output) =>
            recipient ! output
          case Failure(e) =>
            recipient ! Status.Failure(e)
        }
      }
    }
  }

  case class QMessage(
                       commandSet: FlowCommandSet,
                       input: Input,
                       ack: Boolean)
    extends CommandQMessage

  /**
   * Identity on the function; it only fixes the parameter type as Pre.
   */
  def pre(f: Pre => EventRaised): Pre => EventRaised = f

  /**
   * Adapts a function of Input to one of Pre by passing pre.input, so that logic never sees the
   * domain reference.
   */
  def apply(f: Input => EventRaised): Pre => EventRaised = { pre: Pre =>
    f.apply(pre.input)
  }

  val fqName = "ValeyDomain::Flow.cancel"

  /**
   * Try holds a failed lookup as a Failure rather than throwing on first access.
   */
  lazy val streamHandler = Try { Smile.grabWithNamedAnnotated[DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent") }
  lazy val streamWriter: Option[StreamWriter] = Some(ValeyStreamWriter)

  def createDomainLogicRef: DomainLogicRef = Smile.grab[DomainLogicRef]

  def createPre(
                 input: Input,
                 domainLogicRef: DomainLogicRef): Pre = {
    Pre(
      input,
      domainLogicRef)
  }

  def createPost(
                  domainLogicRef: DomainLogicRef,
                  pre: Pre,
                  output: Output,
                  eventRaised: EventRaised): Post = {
    new Post(
      pre.input,
      domainLogicRef,
      pre,
      output,
      eventRaised)
  }

  /**
   * The event comes from FlowCommandSetCode's cancel logic applied to pre; the output is always a
   * new empty Output.
   */
  def prod(
            pre: Pre,
            domainLogicRef: DomainLogicRef): Tuple2[EventRaised, Output] = {
    (new FlowCommandSetCode(domainLogicRef).cancel.apply(pre), new Output)
  }
}
/**
 * Binds the generic command type members to this command's nested types.
 */
trait CancelCommandTypes extends CommandTypes {
  type Input = com.quamevex.valeydomain.commandset.flow.CancelCommand.Input
  type Output = com.quamevex.valeydomain.commandset.flow.CancelCommand.Output
  type EventRaised = com.quamevex.valeydomain.commandset.flow.CancelCommand.EventRaised
  type DomainLogicRef = com.quamevex.valeydomain.commandset.flow.DomainLogicRef
  type Pre = com.quamevex.valeydomain.commandset.flow.CancelCommand.Pre
  type Post = com.quamevex.valeydomain.commandset.flow.CancelCommand.Post
}
