/*
 * Defines the flow "recheck" command: an input holding a flow id, precondition checks, an empty
 * output, four event variants and the actor hooks that run it. An actor receiving a QMessage
 * passes its input and the command set's domainLogicRef to executeAllTheWay, and replies only when
 * ack is set. prod hands the Pre to FlowCommandSetCode.recheck, which chooses the event, and pairs
 * it with an empty Output. Pre's checks are lazy values read through constraint closures, and each
 * event keeps a Tagging in a second parameter list.
 */
package com.quamevex.valeydomain.commandset.flow

import akka.actor.Actor
import com.iteration3.Smile.{grab, grabWithNamedAnnotated}
import com.iteration3.smile.{Id, IdWrites}
import com.iteration3.smile.common.{Constraint, ConstraintsChecker}
import com.iteration3.smile.domain.command.{Command, CommandInput, CommandOutput, CommandPost, CommandPre, CommandQMessage, CommandTypes, DomainStreamHandler}
import com.iteration3.smile.stream.{StreamWriter, Tagging}
import play.api.libs.json.{JsObject, Json, Writes}

import scala.concurrent.Future
import scala.util.{Failure, Success, Try}
import scala.concurrent.ExecutionContext.Implicits.global
import com.quamevex.valeystream.ValeyStreamWriter
import com.quamevex.valeystream.stream.{ChildFlowCompleted, FlowCompleted, FlowExitCheckException, FlowExitCheckFailed}

object RecheckCommand extends Command[RecheckCommandTypes] {

  case class QMessage(commandSet: FlowCommandSet, input: RecheckCommand.Input, ack: Boolean) extends CommandQMessage
  trait ActorFragment { this:Actor =>
    /**
     * Runs on the actor's own thread; Try turns any exception into a Failure, which is sent as
     * Status.Failure so an ask-based caller gets a failed future rather than a timeout.
     */
    def act(actorMessage: QMessage): Unit = {
      val t = Try {
         executeAllTheWay(actorMessage.input, actorMessage.commandSet.domainLogicRef)
      }
      if (actorMessage.ack) {
        t match {
          case Success (output) => sender ! output
          case Failure (e) => sender ! akka.actor.Status.Failure(e)
        }
      }
    }
    /**
     * Same work as act, but on the global execution context, so the actor can take further
     * messages while the command runs.
     */
    def actInFuture(actorMessage: QMessage): Unit ={
      val future = Future{
        executeAllTheWay(actorMessage.input, actorMessage.commandSet.domainLogicRef)
      }
      // sender must be read here: inside onComplete it would give the sender of whatever message
      // the actor is handling at that moment, not this one.
      val recipient = sender
      if (actorMessage.ack){
        future.onComplete{
          case Success (output) => recipient ! output
          case Failure (e) => recipient ! akka.actor.Status.Failure(e)
        }
      }
    }
  }

  type DomainLogicRef = com.quamevex.valeydomain.commandset.flow.DomainLogicRef
  case class Input (
                     flowId:Id
                     ) extends CommandInput{
    /**
     * The cast holds because jsonWrites always builds a JsObject.
     */
    def toJson: JsObject = Json.toJson(this)(Input.jsonWrites).asInstanceOf[JsObject]
    override def toString(): String =
      "RecheckCommand.Input(" + (if (flowId == null) "flowId=null" else "flowId=" + flowId.toString) + ")"
  }
  object Input {
    /**
     * Writes flowId through IdWrites explicitly, giving {"flowId": <id>}.
     */
    implicit val jsonWrites = new Writes[Input] {
      def writes(me: Input): JsObject = Json.obj(
        "flowId" -> Json.toJson(me.flowId)(IdWrites)
      )
    }
  }
  case class Pre(
                  input: Input,
                  domainLogicRef:RecheckCommand.DomainLogicRef
                  ) extends CommandPre{
    def forceCompute(): Unit = {
    }
    /**
     * Lazy, so flowDomain is queried once per Pre and only when a constraint or another value
     * reads it.
     */
    lazy val flowIdExists: Boolean = domainLogicRef.flowDomain.flowIdExists(input.flowId)
    // a flow that does not exist counts as being in the exit queue
    lazy val flowInExitQ: Boolean = if (flowIdExists) domainLogicRef.flowDomain.isInExitQ(input.flowId) else true

    /**
     * A def, so a fresh list is built on each call, but the closures read the lazy vals, so the
     * domain lookups still run at most once. For a missing flow, flowIdExists is false and
     * flowInExitQ is true, so only the first constraint yields false.
     */
    def clist: List[Constraint] = { 
      List[Constraint](
        Constraint[Boolean]("flowIdExists", "failed:flowIdExists", () => flowIdExists),
        Constraint[Boolean]("flowInExitQ", "failed:flowInExitQ", () => flowInExitQ)
  )
    }

    /**
     * Lazy, so every constraint is evaluated once and the resulting map is reused.
     */
    lazy val require: Map[String, String] = ConstraintsChecker.checkConstraints(clist)

    /**
     * Re-runs the checker on each call, in list order, so the flowIdExists result is always
     * checked first.
     */
    def failFirst():Option[String] = ConstraintsChecker.checkConstraintsFailFirst(clist)

  }
  case class Output(
                   ) extends CommandOutput{
    def toJson: JsObject = Json.toJson(this)(Output.jsonWrites).asInstanceOf[JsObject]
    override def toString(): String = "Output()"
  }
  object Output {
    implicit val jsonWrites = new Writes[Output] {
      def writes(me: Output): JsObject = Json.obj(
      )
    }
  }
    trait EventRaised extends com.iteration3.smile.domain.command.CommandEventRaised {
      /**
       * An event of another variant makes the cast throw ClassCastException, which Try turns into
       * None.
       */
      def asExitEx:Option[EventRaised.ExitEx] = Try{this.asInstanceOf[EventRaised.ExitEx]}.toOption
      def asExitCheck:Option[EventRaised.ExitCheck] = Try{this.asInstanceOf[EventRaised.ExitCheck]}.toOption
      def asCompleted:Option[EventRaised.Completed] = Try{this.asInstanceOf[EventRaised.Completed]}.toOption
      def asChildCompleted:Option[EventRaised.ChildCompleted] = Try{this.asInstanceOf[EventRaised.ChildCompleted]}.toOption
  }
    object EventRaised {
      /**
       * The factory gives the event a new, empty Tagging.
       */
      def exitEx(exitCheckException: FlowExitCheckException): ExitEx =
      new ExitEx(
        exitCheckException)()
      class ExitEx(
        val exitCheckException:FlowExitCheckException
)(val tagging:Tagging = new Tagging()) extends EventRaised {
          /**
           * copy carries the current tagging over to the new payload, while withTagging keeps the
           * payload and replaces the tagging.
           */
          def copy(exitCheckException: FlowExitCheckException = this.exitCheckException): ExitEx = new ExitEx(
        exitCheckException)(tagging)
          def withTagging(tag:Tagging): ExitEx = new ExitEx(
        exitCheckException)(tagging = tag)
      /**
       * The wrapped stream event as a one-element list.
       */
      val eventList: List[FlowExitCheckException] = List(
        exitCheckException)
      }

      def exitCheck(flowExitCheck: FlowExitCheckFailed): ExitCheck =
      new ExitCheck(
        flowExitCheck)()
      class ExitCheck(
        val flowExitCheck:FlowExitCheckFailed
)(val tagging:Tagging = new Tagging()) extends EventRaised {
          def copy(flowExitCheck: FlowExitCheckFailed = this.flowExitCheck): ExitCheck = new ExitCheck(
        flowExitCheck)(tagging)
          def withTagging(tag:Tagging): ExitCheck = new ExitCheck(
        flowExitCheck)(tagging = tag)
      val eventList: List[FlowExitCheckFailed] = List(
        flowExitCheck)
      }

      def completed(flowCompleted: FlowCompleted): Completed =
      new Completed(
        flowCompleted)()
      class Completed(
        val flowCompleted:FlowCompleted
)(val tagging:Tagging = new Tagging()) extends EventRaised {
          def copy(flowCompleted: FlowCompleted = this.flowCompleted): Completed = new Completed(
        flowCompleted)(tagging)
          def withTagging(tag:Tagging): Completed = new Completed(
        flowCompleted)(tagging = tag)
      val eventList: List[FlowCompleted] = List(
        flowCompleted)
      }

      def childCompleted(childFlowCompleted: ChildFlowCompleted): ChildCompleted =
      new ChildCompleted(
        childFlowCompleted)()
      class ChildCompleted(
        val childFlowCompleted:ChildFlowCompleted
)(val tagging:Tagging = new Tagging()) extends EventRaised {
          def copy(childFlowCompleted: ChildFlowCompleted = this.childFlowCompleted): ChildCompleted = new ChildCompleted(
        childFlowCompleted)(tagging)
          def withTagging(tag:Tagging): ChildCompleted = new ChildCompleted(
        childFlowCompleted)(tagging = tag)
      val eventList: List[ChildFlowCompleted] = List(
        childFlowCompleted)
      }

  }
  /**
   * Post checks nothing: its constraint list is empty, so require is built from no constraints.
   */
  class Post(
              input: Input,
              domainLogicRef:RecheckCommand.DomainLogicRef,
              pre:RecheckCommand.Pre,
              output:RecheckCommand.Output,
              eventRaised:RecheckCommand.EventRaised
            ) extends CommandPost{
    lazy val require: Map[String, String] = ConstraintsChecker.checkConstraints(List())
  }

  /**
   * The event comes from recheck on the current Pre, and the Output is always empty.
   */
  def prod(pre:Pre, domainLogicRef:DomainLogicRef): (EventRaised, Output) =
    new FlowCommandSetCode(domainLogicRef).recheck(pre) -> Output()

  /**
   * pre returns the function unchanged; apply lifts an Input-based function by reading pre.input.
   */
  def pre(f:Pre => EventRaised):Pre => EventRaised = f
  def apply(f:Input => EventRaised):Pre => EventRaised = (pre:Pre)=>f(pre.input)

  def createDomainLogicRef: DomainLogicRef = grab[DomainLogicRef]
  def createPre(input:Input,domainLogicRef: DomainLogicRef): Pre = new Pre(input,domainLogicRef)
  /**
   * input is taken from pre, so Post always sees the same Input that Pre checked.
   */
  def createPost(domainLogicRef: DomainLogicRef, pre: Pre, output: Output, eventRaised: EventRaised): Post =
    new Post(input = pre.input,domainLogicRef = domainLogicRef,pre = pre,output = output,eventRaised = eventRaised)

  /**
   * Looked up on first access; Try keeps a failed lookup as a Failure instead of throwing it.
   */
  lazy val streamHandler = Try{grabWithNamedAnnotated[DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent")}
  /**
   * Always Some, so events always have the ValeyStreamWriter as their writer.
   */
  lazy val streamWriter: Option[StreamWriter] = Some(ValeyStreamWriter)

  val fqName: String = "ValeyDomain::Flow.recheck"
}

/**
 * Binds the abstract type members to this command's classes, so Command[RecheckCommandTypes] works
 * with them.
 */
trait RecheckCommandTypes extends CommandTypes {
  type Input = com.quamevex.valeydomain.commandset.flow.RecheckCommand.Input
  type Output = com.quamevex.valeydomain.commandset.flow.RecheckCommand.Output
  type EventRaised = com.quamevex.valeydomain.commandset.flow.RecheckCommand.EventRaised
  type DomainLogicRef = com.quamevex.valeydomain.commandset.flow.DomainLogicRef
  type Pre = com.quamevex.valeydomain.commandset.flow.RecheckCommand.Pre
  type Post = com.quamevex.valeydomain.commandset.flow.RecheckCommand.Post
}
