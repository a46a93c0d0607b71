/*
 * Defines a command that asks to fire a named connector of a flow, with lazily checked
 * preconditions, an empty output and a raised event carrying a FireConnectorRequested. A Pre is
 * built from the Input and a domain logic reference; its lazy flags query flowDomain and feed the
 * constraint list. prod hands the Pre to FlowCommandSetCode.fireConnectorIfPossible and pairs the
 * resulting event with an empty Output. The actor fragment runs executeAllTheWay either on the
 * actor's thread or in a Future, and replies to the sender only when the message asks for an
 * acknowledgement.
 */
package com.quamevex.valeydomain.commandset.flow

import akka.actor.{Actor, Status}
import com.iteration3.Smile.{grab, grabWithNamedAnnotated}
import com.iteration3.smile._
import com.iteration3.smile.common._
import com.iteration3.smile.domain.command._
import com.iteration3.smile.stream.{StreamWriter, Tagging}
import com.quamevex.valeystream.ValeyStreamWriter
import com.quamevex.valeystream.stream.FireConnectorRequested
import play.api.libs.json.{JsObject, Json, Writes}

import scala.concurrent.ExecutionContext.Implicits.global
import scala.concurrent.Future
import scala.util.{Failure, Success, Try}

object FireConnectorIfPossibleCommand extends Command[FireConnectorIfPossibleCommandTypes] {
  type DomainLogicRef = com.quamevex.valeydomain.commandset.flow.DomainLogicRef

  val fqName = "ValeyDomain::Flow.fireConnectorIfPossible"

  /**
   * Wrapped in Try and lazy, so a failed lookup is held as a Failure on first access rather than
   * thrown while the object initialises.
   */
  lazy val streamHandler:Try[DomainStreamHandler] = Try(grabWithNamedAnnotated[DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent"))
  lazy val streamWriter: Option[StreamWriter] = Some(ValeyStreamWriter)

  def prod(pre:Pre, domainLogicRef:DomainLogicRef) =
        new FlowCommandSetCode(domainLogicRef).fireConnectorIfPossible.apply(pre) -> Output()

  def pre(f:Pre=>EventRaised):Pre=>EventRaised = f
  /**
   * Adapts logic written against Input to the Pre-based signature by passing it pre.input only.
   */
  def apply(f:Input=>EventRaised):Pre=>EventRaised = (pre:Pre)=> f(pre.input)

  override def createDomainLogicRef:DomainLogicRef = grab[DomainLogicRef]

  override def createPre(input:Input,domainLogicRef:DomainLogicRef):Pre = Pre(input, domainLogicRef)
  override def createPost( domainLogicRef:DomainLogicRef
                 , pre:Pre
                 , output:Output
                 , eventRaised:EventRaised
                 ):Post = new Post(pre.input, domainLogicRef, pre, output, eventRaised)

  trait ActorFragment { this: Actor =>
    def act(actorMessage:QMessage) {
      // Any exception is caught by Try; when ack is false both the output and the failure are
      // dropped without a reply.
      val t = Try{executeAllTheWay(actorMessage.input,actorMessage.commandSet.domainLogicRef)}
      if(actorMessage.ack) {
        t match {
          case Success(output) => sender() ! output
          case Failure(e) => sender() ! Status.Failure(e)
        }
      }
    }
    def actInFuture(actorMessage:QMessage) {
      // Runs on the global execution context, so the work leaves the actor's thread and must not
      // touch actor state.
      val f = Future{executeAllTheWay(actorMessage.input,actorMessage.commandSet.domainLogicRef)}
      // capture the sender now, it is no longer valid once the future completes
      val recipient = sender()
      if(actorMessage.ack) {
        f.onComplete {
          case Success(output) => recipient ! output
          case Failure(e) => recipient ! Status.Failure(e)
        }
      }
    }
  }

  case class QMessage(commandSet:FlowCommandSet, input:Input,ack:Boolean) extends CommandQMessage

  case class Input(flowId:Id, connectorName:String) extends CommandInput {
    /**
     * Exact, case-sensitive comparison; a null connectorName yields false rather than throwing.
     */
    lazy val isStartConnector:Boolean = connectorName == "START"
    def toJson:JsObject = Json.toJson(this).asInstanceOf[JsObject]

    override def toString(): String = "FireConnectorIfPossibleCommand.Input(" +
      (if (flowId == null) "flowId=null" else "flowId=" + flowId.toString) + "," +
      (if (connectorName == null) "connectorName=null" else "connectorName=" + connectorName.toString) + ")"
  }

  object Input {
    implicit val jsonWrites = new Writes[Input] {
      def writes(me: Input): JsObject = Json.obj(
        "flowId" -> Json.toJson(me.flowId)
        ,"connectorName" -> Json.toJson(me.connectorName)
      )}
  }

  case class Pre(input:Input, domainLogicRef:DomainLogicRef) extends CommandPre {
    def forceCompute() {
    }

    lazy val canNotBeStart:Boolean = input.isStartConnector == false
    lazy val flowIdExists:Boolean =  domainLogicRef.flowDomain.flowIdExists(input.flowId)
    /**
     * Defaults to true for an unknown flow, so a missing flow is reported only by flowIdExists and
     * isActive is never queried for it.
     */
    lazy val flowActive:Boolean = if (flowIdExists) domainLogicRef.flowDomain.isActive(input.flowId) else true
    /**
     * Defaults to true for START, leaving that case to canNotBeStart and skipping the
     * connectorCanBeFired query. Example: START on an unknown flow gives canNotBeStart false,
     * flowIdExists false, flowActive true and canBeFired true, so exactly two constraints fail.
     */
    lazy val canBeFired:Boolean = if(canNotBeStart) domainLogicRef.flowDomain.connectorCanBeFired(input.flowId, input.connectorName) else true

    lazy  val require =  ConstraintsChecker.checkConstraints(clist)

    /**
     * Rebuilt on each call, but the flags are lazy vals, so each domain query runs at most once
     * per Pre. The list order decides which failure failFirst reports.
     */
    def clist = List[Constraint](
      Constraint("canNotBeStart","failed:canNotBeStart",canNotBeStart,List())
      , Constraint("flowIdExists","failed:flowIdExists",flowIdExists,List())
      , Constraint("flowActive","failed:flowActive",flowActive,List())
      , Constraint("canBeFired","failed:canBeFired",canBeFired,List())
    )
    def failFirst() =  ConstraintsChecker.checkConstraintsFailFirst(clist)
  }

  case class Output() extends CommandOutput {
    def toJson:JsObject = Json.toJson(this).asInstanceOf[JsObject]

    override def toString(): String = "Output()"
  }
  object Output {
    implicit val jsonWrites = new Writes[Output] {
      def writes(me: Output): JsObject = Json.obj(
      )}
  }

  /**
   * Tagging sits in a second parameter list with a fresh default. copy keeps the current tagging,
   * while withTagging swaps it and keeps the event.
   */
  class EventRaised(
                     val requested:FireConnectorRequested)(
                      val tagging:Tagging = new Tagging())
    extends CommandEventRaised {

    val eventList = List[FireConnectorRequested](
      requested
    )

    def copy(
              requested:FireConnectorRequested = requested
              ) = new EventRaised(
      requested)(
      tagging
    )

    def withTagging(tag:Tagging):EventRaised = new EventRaised(
      requested)(
      tag
    )
  }

  object EventRaised {
    def apply(requested:FireConnectorRequested):EventRaised = new EventRaised(requested)()
  }

  class Post(input:Input, domainLogicRef:DomainLogicRef,
          pre:Pre
          ,output:Output
          ,eventRaised:EventRaised) extends CommandPost {

    /**
     * The constraint list is empty, so this check places no condition after the command runs.
     */
    lazy  val require = {
      def clist = List[Constraint](
      )
      ConstraintsChecker.checkConstraints(clist)
    }

  }
}

/**
 * Binds the abstract command types to the nested classes above, so the generic Command machinery
 * works with this command's concrete Input, Pre, Post and event.
 */
trait FireConnectorIfPossibleCommandTypes extends CommandTypes {
  type Input         = FireConnectorIfPossibleCommand.Input
  type Output        = FireConnectorIfPossibleCommand.Output
  type EventRaised   = FireConnectorIfPossibleCommand.EventRaised
  type DomainLogicRef = com.quamevex.valeydomain.commandset.flow.DomainLogicRef
  type Pre                    = FireConnectorIfPossibleCommand.Pre
  type Post                    = FireConnectorIfPossibleCommand.Post
}
