/*
 * Defines the releaseAll flow command: the command object fixes its Input, Pre, Post, Output and
 * EventRaised types and how each is built. A flow name comes in as Input, and createPre pairs it
 * with the domain logic reference. Pre carries the single flowNameExists constraint, and prod
 * turns the Pre into an event while returning an empty Output. Events go out through
 * ValeyStreamWriter. An actor mixin runs the whole command with executeAllTheWay, either inline or
 * in a Future, and replies to the sender only when ack is set.
 */
package com.quamevex.valeydomain.commandset.flow

import com.iteration3.Smile
import com.iteration3.smile.common.{Constraint, ConstraintsChecker}
import com.iteration3.smile.domain.command._
import com.iteration3.smile.stream.{StreamWriter, Tagging}
import com.quamevex.valeydomain.commandset.flow
import com.quamevex.valeystream.stream._
import play.api.libs.json.Json._
import play.api.libs.json._

import com.quamevex.valeystream.ValeyStreamWriter
import akka.actor.Actor
import akka.actor.Status.Failure
import scala.concurrent.Future
import scala.util.{ Try, Success => TrySuccess, Failure => TryFailure }

trait ReleaseAllCommandTypes extends CommandTypes {
  override type Input = ReleaseAllCommand.Input
  override type Output = ReleaseAllCommand.Output
  override type EventRaised = ReleaseAllCommand.EventRaised
  override type DomainLogicRef = flow.DomainLogicRef
  override type Pre = ReleaseAllCommand.Pre
  override type Post = ReleaseAllCommand.Post
}

object ReleaseAllCommand extends Command[ReleaseAllCommandTypes] {
  type DomainLogicRef = flow.DomainLogicRef

  override val fqName = "ValeyDomain::Flow.releaseAll"
  /**
   * Wrapped in Try so that a failed lookup becomes a Failure value instead of throwing; being
   * lazy, the lookup happens on first access.
   */
  override lazy val streamHandler = Try(Smile.grabWithNamedAnnotated[DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent"))

  override lazy val streamWriter: Option[StreamWriter] = Some(ValeyStreamWriter)
  /**
   * Builds FlowCommandSetCode on the given reference and applies its releaseAll function to pre to
   * get the event; Output carries no data.
   */
  override def prod(pre: Pre, domainLogicRef: DomainLogicRef): (EventRaised, Output) = {
    (new FlowCommandSetCode(domainLogicRef).releaseAll.apply(pre), Output())
  }

  case class QMessage(commandSet: FlowCommandSet, input: Input, ack: Boolean) extends CommandQMessage

  trait ActorFragment { this: Actor =>
    def act(actorMessage: QMessage) = {
      // Try catches any exception from the command run so that it can be sent back as a
      // Status.Failure.
      val t = Try(executeAllTheWay(actorMessage.input, actorMessage.commandSet.domainLogicRef))

      // Without ack, both the output and any failure are dropped without a reply.
      if (actorMessage.ack)
      	t match {
      		case TrySuccess(output) => sender ! output
      		case TryFailure(e) => sender ! Failure(e)
      	}
    }

    def actInFuture(actorMessage: QMessage) = {
      import scala.concurrent.ExecutionContext.Implicits.global

      val future = Future {
        executeAllTheWay(actorMessage.input, actorMessage.commandSet.domainLogicRef)
      }

      // sender is read here on the actor's thread, because by the time onComplete fires it may
      // point at a different message's sender.
      val recipient = sender

      if (actorMessage.ack)
        future onComplete {
          case TrySuccess(output) => recipient ! output
          case TryFailure(e) => recipient ! Failure(e)
        }
    }
  }

  override def createDomainLogicRef: DomainLogicRef = Smile.grab[DomainLogicRef]
  /**
   * Identity function that fixes the type of a Pre => EventRaised literal.
   */
  def pre(f: Pre => EventRaised) = f
  // Adapts a function of the input alone to one taking the whole Pre
  def apply(f: Input => EventRaised): Pre => EventRaised = (pre: Pre) => f(pre.input)
  override def createPre(input: Input, domainLogicRef: DomainLogicRef) = Pre(input, domainLogicRef)
  override def createPost(domainLogicRef: DomainLogicRef, pre: Pre, output: Output, eventRaised: EventRaised) = new Post(pre.input, domainLogicRef, pre, output, eventRaised)

  case class Input(fqFlowName: String) extends CommandInput {
    def toJson = Json.toJson(this).asInstanceOf[JsObject]
    /**
     * A null flow name prints as fqFlowName=null rather than throwing.
     */
    override def toString(): String = "ReleaseAllCommand.Input(" + (if (fqFlowName == null) "fqFlowName=null" else "fqFlowName=" + fqFlowName.toString) + ")"
  }
  object Input {
    implicit val jsonWrites = new Writes[Input] {
    	def writes(me: Input) = Json.obj(
    		"fqFlowName" -> Json.toJson(me.fqFlowName)
    	)
    }
  }

  case class Output() extends CommandOutput {
    def toJson = Json.toJson(this).asInstanceOf[JsObject]
    override def toString(): String = "Output()"
  }
  object Output {
    implicit val jsonWrites = new Writes[Output] {
    	def writes(me: Output) = Json.obj(
    	)
    }
  }

  case class Pre(val input: Input, val domainLogicRef: DomainLogicRef) extends CommandPre {
    /**
     * Lazy, so the flow domain is queried at most once, when the constraint thunk first evaluates
     * it.
     */
    lazy val flowNameExists = domainLogicRef.flowDomain.flowNameExists(input.fqFlowName)
    def clist = List(Constraint("flowNameExists" , "failed:flowNameExists" , () => flowNameExists) )
    def forceCompute(): Unit = {}
    /**
     * require checks all constraints once and caches the result; failFirst is re-run on every
     * call.
     */
    lazy val require = ConstraintsChecker.checkConstraints       (clist:_*)
    def failFirst()  = ConstraintsChecker.checkConstraintsFailFirst(clist:_*)
  }

  class EventRaised(val set: FlowStallAllNetUnset, val created:List[FlowCreated]=Nil)(val tagging: Tagging = new Tagging()) extends CommandEventRaised {
    /**
     * copy keeps the current tagging; withTagging swaps it.
     */
    def copy(set: FlowStallAllNetUnset=this.set,created:List[FlowCreated]=this.created) = new EventRaised(set,created)(tagging)
    def withTagging(tag:Tagging) = new EventRaised(set,created)(tag)
    /**
     * Always two elements: the set event and the whole created list as one entry.
     */
    val eventList = List(set,created)
  }
  object EventRaised {
    def apply(set: FlowStallAllNetUnset, created: List[FlowCreated] = Nil) = new EventRaised(set, created)()
  }

  class Post(input: ReleaseAllCommand.Input, domainLogicRef: flow.DomainLogicRef, pre: ReleaseAllCommand.Pre, output: ReleaseAllCommand.Output, eventRaised: ReleaseAllCommand.EventRaised) extends CommandPost {
    /**
     * Post has no constraints, so require checks an empty list.
     */
    private def clist = List[Constraint]()
    lazy val require = ConstraintsChecker.checkConstraints(clist:_*)
  }
}
