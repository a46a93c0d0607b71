/*
 * Defines the command that releases a net from a flow. Pre checks three things: the flow exists,
 * the net exists for that flow, and the flow is stalled. prod then calls the flow domain's release
 * and pairs it with an empty Output. The actor mixin runs executeAllTheWay for a queued message,
 * either inline or on a Future, and replies to the sender only when ack is set. The raised event
 * pairs a FlowStallNetUnset with a list of FlowCreated, and streamWriter supplies
 * ValeyStreamWriter.
 */
package com.quamevex.valeydomain.commandset.flow

import com.iteration3.smile.domain.command.Command
import scala.util.Try
import com.iteration3.Smile
import com.iteration3.smile.domain.command.DomainStreamHandler
import com.iteration3.smile.stream.StreamWriter
import com.quamevex.valeystream.ValeyStreamWriter
import com.iteration3.smile.common.Constraint
import com.iteration3.smile.common.ConstraintsChecker
import com.quamevex.valeystream.stream.FlowStallNetUnset
import com.iteration3.smile.stream.Tagging
import com.quamevex.valeystream.stream.FlowCreated
import com.iteration3.smile.domain.command.CommandPre
import com.iteration3.smile.domain.command.CommandPost
import play.api.libs.json.JsObject
import play.api.libs.json.Json
import play.api.libs.json.Writes
import com.iteration3.smile.domain.command.CommandInput
import com.iteration3.smile.domain.command.CommandOutput
import com.iteration3.smile.domain.command.CommandEventRaised
import akka.actor.Actor
import com.iteration3.smile.domain.command.CommandQMessage
import scala.util.Failure
import scala.util.Success
import akka.actor.ActorRef
import akka.actor.Status.{Failure => ActorStatusFailure}

object ReleaseCommand extends Command[ReleaseCommandTypes] {

  val fqName = "ValeyDomain::Flow.release"
  type DomainLogicRef = com.quamevex.valeydomain.commandset.flow.DomainLogicRef

  /**
   * Builds a new FlowCommandSetCode from the logic ref, runs release with the checked Pre, and
   * pairs its result with an empty Output.
   */
  def prod(pre:Pre, domainLogicRef:DomainLogicRef) = new FlowCommandSetCode(domainLogicRef).release(pre) -> Output()

  // Helpers for building Pre => EventRaised functions
  def pre(f:Pre => EventRaised) = f
  /**
   * Adapts a function that needs only the Input so it can take a Pre, by passing pre.input to it.
   */
  def apply(f:Input => EventRaised) = ((pre:Pre) => f(pre.input))

  case class QMessage(commandSet: FlowCommandSet, input: ReleaseCommand.Input, ack:Boolean) extends CommandQMessage
  trait ActorFragment {
    this: Actor =>
    def act(actorMessage: QMessage) = {
      val t = Try {
        ReleaseCommand.executeAllTheWay(actorMessage.input, actorMessage.commandSet.domainLogicRef)          
      }

      // Without ack, the result or exception is silently dropped; with ack, a failure is sent as
      // Status.Failure so an ask caller's future fails instead of timing out.
      if(actorMessage.ack) {
        t match {
          case Success(output) => sender ! output
          case Failure(e) => sender ! ActorStatusFailure(e)
        }
      }

    }

    def actInFuture(actorMessage: QMessage) = {
      import scala.concurrent.ExecutionContext.Implicits.global
      
      val f = scala.concurrent.Future {
        ReleaseCommand.executeAllTheWay(actorMessage.input, actorMessage.commandSet.domainLogicRef)
      }

      // sender() is captured before the Future finishes because the actor's sender changes as it
      // handles later messages, so reading it inside onComplete could reply to the wrong actor.
      val recipient:ActorRef = sender()

      if(actorMessage.ack) {
        f onComplete {

          case Success(output) => {
            recipient ! output
          }

          case Failure(e) => {
            recipient ! ActorStatusFailure(e)
          }

        }
      }
    }
  }

  /**
   * A failed lookup stays inside the Try rather than throwing when streamHandler is first read.
   */
  lazy val streamHandler = Try {
    Smile.grabWithNamedAnnotated[DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent")
  }

  lazy val streamWriter:Option[StreamWriter] = Some(ValeyStreamWriter)
  def createDomainLogicRef:DomainLogicRef = Smile.grab[DomainLogicRef] 
  def createPre(input:Input, domainLogicRef:DomainLogicRef) = new Pre(input, domainLogicRef)
  def createPost(domainLogicRef:DomainLogicRef, pre:Pre, output:Output, eventRaised:EventRaised) = new Post(pre.input, domainLogicRef, pre, output, eventRaised)
  
  case class Input(fqFlowName: String, netName: String) extends CommandInput {

    def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]

    override def toString(): String =
      s"ReleaseCommand.Input(${if (fqFlowName == null) "fqFlowName=null" else s"fqFlowName=${fqFlowName.toString}"},${if (netName == null) "netName=null" else s"netName=${netName.toString}"})"
  }

  object Input {
    implicit val jsonWrites = new Writes[Input] {
      def writes(me: Input): JsObject = Json.obj(
        "fqFlowName" -> Json.toJson(me.fqFlowName),
        "netName" -> Json.toJson(me.netName)
      )
    }
  }

  case class Pre(input: Input,
            domainLogicRef:DomainLogicRef) extends CommandPre {
  
    import domainLogicRef._                  
  
    def forceCompute():Unit = {}

    lazy val flowNameExists = flowDomain.flowNameExists(input.fqFlowName)
    /**
     * When the flow name is unknown, netExists and stalled default to true, so only the
     * flowNameExists constraint fails and the net and stall queries never run for a missing flow.
     */
    lazy val netExists = if(flowNameExists) flowDomain.netExistsForFlow(input.fqFlowName, input.netName) else true
    lazy val stalled = if(flowNameExists) flowDomain.isFlowStalled(input.fqFlowName, input.netName) else true
  
    /**
     * The list is rebuilt on each call, but the lazy vals mean each domain query runs at most once
     * per Pre.
     */
    def clist = List[Constraint](
      Constraint("flowNameExists", "failed:flowNameExists", flowNameExists),
      Constraint("netExists", "failed:netExists", netExists),
      Constraint("stalled", "failed:stalled", stalled)
    )
  
    /**
     * Computed once, whereas failFirst re-checks the same list on every call.
     */
    lazy val require = ConstraintsChecker.checkConstraints(clist)
  
    def failFirst() = ConstraintsChecker.checkConstraintsFailFirst(clist)
  }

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

  /**
   * Tagging sits in its own parameter list, so copy keeps the current tagging while withTagging
   * swaps it; by default it is a fresh Tagging.
   */
  class EventRaised(val set: FlowStallNetUnset, val created: List[FlowCreated]= List())(val tagging:Tagging = new Tagging()) extends CommandEventRaised {

    def copy(set: FlowStallNetUnset = set, created: List[FlowCreated]= created): EventRaised = new EventRaised(set, created)(tagging)
    def withTagging(tag:Tagging):EventRaised = new EventRaised(set, created)(tag)

    /**
     * Holds two elements: the set event and the whole created list as one entry, not each
     * FlowCreated separately.
     */
    val eventList: List[Product with Serializable] = List(set, created)
  }

  object EventRaised {
    def apply(set: FlowStallNetUnset, created: List[FlowCreated]= List()): EventRaised = new EventRaised(set, created)()
  }

  /**
   * Post declares no postconditions, so require checks an empty list.
   */
  class Post(input: Input, domainLogicRef:DomainLogicRef, pre:Pre, output:Output, eventRaised:EventRaised) extends CommandPost {
  
    lazy val require = ConstraintsChecker.checkConstraints(List[Constraint](
    )) 
  }
}
