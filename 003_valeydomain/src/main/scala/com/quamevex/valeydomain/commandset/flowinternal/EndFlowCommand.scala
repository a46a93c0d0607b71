/*
 * Implements the end-flow command: an input carrying one flow id, an empty output, an event
 * wrapping a single FlowEnded, and pre/post checks whose constraint lists are empty. prod hands
 * the Pre to FlowInternalCommandSetCode.endFlow and pairs the event it returns with a fresh
 * Output. The Akka fragment runs executeAllTheWay on the message's input and command set's domain
 * logic ref, either inline or in a Future, and replies only when ack is set. EndFlowCommandTypes
 * binds the generic command type members to these nested classes.
 */
package com.quamevex.valeydomain.commandset.flowinternal

import com.iteration3.Smile
import com.iteration3.smile.common._
import com.iteration3.smile.domain.command._
import com.iteration3.smile.stream._
import com.quamevex.valeystream.stream.FlowEnded

import com.quamevex.valeystream.ValeyStreamWriter
import com.iteration3.smile.Id
import play.api.libs.json._

import scala.util.{Try, Success, Failure}
import akka.actor.{Status, Actor}

import com.iteration3.smile.IdWrites

import scala.concurrent.ExecutionContext.Implicits.global

object EndFlowCommand extends Command[EndFlowCommandTypes] {
  type DomainLogicRef = com.quamevex.valeydomain.commandset.flowinternal.DomainLogicRef

  override def createDomainLogicRef = Smile.grab[DomainLogicRef]

  override val fqName = "ValeyDomain::FlowInternal.endFlow"

  def pre(f: Pre => EventRaised) = f

  /**
   * Lifts logic written against Input alone into a function over Pre by reading pre.input.
   */
  def apply(f: Input => EventRaised): Pre => EventRaised = { pre: Pre => f(pre.input) }

  /**
   * Try turns a failed named lookup into a Failure value instead of an exception, and lazy defers
   * the lookup to first access.
   */
  lazy val streamHandler = Try(Smile.grabWithNamedAnnotated[DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent"))
  lazy val streamWriter: Option[StreamWriter] = Some(ValeyStreamWriter)

  /* -- INPUT -- */

  object Input {
    implicit val jsonWrites = new Writes[Input] {
      def writes(me: Input) = Json.obj(
        "flowId" -> Json.toJson(me.flowId)
      )
    }
  }

  case class Input(flowId: Id) extends CommandInput {
    /**
     * Json.toJson picks up the companion's implicit Writes, which always builds a Json.obj, so the
     * cast holds.
     */
    def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]
    /**
     * A null flowId prints as "flowId=null" rather than calling toString on null.
     */
    override def toString = s"""EndFlowCommand.Input(${if (flowId == null) "flowId=null" else "flowId=" + flowId.toString})"""
  }

  /* -- OUTPUT -- */

  object Output {
    implicit val jsonWrites = new Writes[Output] {
      def writes(me: Output) = Json.obj(
      )
    }
  }

  case class Output() extends CommandOutput {
    def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]
    override def toString = "Output()"
  }

  /* -- EVENT RAISED -- */

  class EventRaised(val ended: FlowEnded)(val tagging: Tagging = new Tagging()) extends CommandEventRaised {

    /**
     * copy keeps the current tagging, while withTagging keeps ended and swaps the tagging.
     */
    def copy(
      ended: FlowEnded = this.ended
    ) = new EventRaised(ended)(tagging)

    def withTagging(tag: Tagging): EventRaised = new EventRaised(this.ended)(tag)

    /**
     * Always exactly one event: the ended value given at construction.
     */
    val eventList: List[FlowEnded] = List(ended)
  }

  object EventRaised {

    def apply(
      ended: FlowEnded
    ) = new EventRaised(ended)()
  }

  /* -- PRECONDITIONS -- */

  case class Pre(input: Input, domainLogicRef: DomainLogicRef) extends CommandPre {

    /**
     * require and failFirst both derive from this list, which is empty for this command.
     */
    def clist: List[Constraint] = {
        List()
    }

    /**
     * lazy, so the check runs once on first access, whereas failFirst re-runs on every call.
     */
    lazy val require: Map[String, String] = ConstraintsChecker.checkConstraints(clist)

    def failFirst(): Option[String] = ConstraintsChecker.checkConstraintsFailFirst(clist)

    def forceCompute() = {
      ()
    }    
  }

  /* -- POSTCONDITIONS -- */

  class Post(input: Input, domainLogicRef: DomainLogicRef, pre: Pre, output: Output, eventRaised: EventRaised) extends CommandPost {

    lazy val require: Map[String, String] = {
      def clist: List[Constraint] = {
          List()
      }
      ConstraintsChecker.checkConstraints(clist)
    }
  }

  def createPre(input: Input, domainLogicRef: DomainLogicRef): Pre = Pre(input, domainLogicRef)

  def createPost(domainLogicRef: DomainLogicRef, pre: Pre, output: Output, eventRaised: EventRaised): Post = new Post(pre.input, domainLogicRef, pre, output, eventRaised)

  /* -- THE PROD FUNCTION -- */

  def prod(pre: Pre, domainLogicRef: DomainLogicRef): (EventRaised , Output) = {
    // The event comes from endFlow; the output carries no data.
    new FlowInternalCommandSetCode(domainLogicRef).endFlow(pre) -> new Output()
  }

  /* -- AKKA SUPPORT -- */

  case class QMessage(
    commandSet: FlowInternalCommandSet,
    input: EndFlowCommand.Input,
    ack: Boolean
  ) extends CommandQMessage

  trait ActorFragment {
    self: Actor =>
    def act(actorMessage: QMessage) = {
      // Try captures any exception so it can be replied as Status.Failure instead of escaping act.
      val t = Try {
        executeAllTheWay(actorMessage.input, actorMessage.commandSet.domainLogicRef)
      }
      // When ack is false, the result and any failure are dropped without a reply.
      if (actorMessage.ack) t match {
        case Success(output) => sender ! output
        case Failure(e) => sender ! Status.Failure(e)
      }
    }
    def actInFuture(actorMessage: QMessage) = {
      val future = scala.concurrent.Future {
        executeAllTheWay(actorMessage.input, actorMessage.commandSet.domainLogicRef)
      }
      // sender is read now because it is only valid while this message is being handled, and the
      // Future callback runs later, possibly on another thread.
      val recipient = sender
      if (actorMessage.ack) future.onComplete {
        case Success(output) => recipient ! output
        case Failure(e) => recipient ! Status.Failure(e)
      }
    }
  }
}

trait EndFlowCommandTypes extends CommandTypes {
  override type Input = EndFlowCommand.Input
  override type Output = EndFlowCommand.Output
  override type EventRaised = EndFlowCommand.EventRaised
  override type DomainLogicRef = com.quamevex.valeydomain.commandset.flowinternal.DomainLogicRef
  override type Pre = EndFlowCommand.Pre
  override type Post = EndFlowCommand.Post
}
