/*
 * Supplies the pieces a generic command framework needs to run a flow recreate: an input naming
 * the old and new flow ids with an optional reason and actor, an event pairing a
 * FlowCreateRequested with a FlowResetLinked, an empty output, and pre and post holders with empty
 * constraint lists. prod builds the event by handing the Pre to
 * FlowInternalCommandSetCode.recreate and pairs it with an empty Output. The actor fragment runs
 * the whole command through executeAllTheWay, either inline or in a Future, and replies to the
 * sender only when the message asks for an acknowledgement.
 */
package com.quamevex.valeydomain.commandset.flowinternal

import akka.actor.{Actor, Status}
import com.iteration3.Smile
import com.iteration3.smile.{Id, IdWrites}
import com.iteration3.smile.common.{Constraint, ConstraintsChecker}
import com.iteration3.smile.domain.command._
import com.iteration3.smile.stream.{StreamWriter, Tagging}
import com.quamevex.valeystream.ValeyStreamWriter
import com.quamevex.valeystream.stream.{FlowCreateRequested, FlowResetLinked}
import play.api.libs.json._

import scala.concurrent.ExecutionContext.Implicits.global
import scala.concurrent.Future
import scala.util.{Failure, Success, Try}

/**
 * Binds the abstract type members of CommandTypes to the nested classes below, so
 * Command[RecreateCommandTypes] is typed against them.
 */
trait RecreateCommandTypes extends CommandTypes {
    type Input = RecreateCommand.Input
    type Output = RecreateCommand.Output
    type EventRaised = RecreateCommand.EventRaised
    type DomainLogicRef = com.quamevex.valeydomain.commandset.flowinternal.DomainLogicRef
    type Pre = RecreateCommand.Pre
    type Post = RecreateCommand.Post
}

object RecreateCommand extends Command[RecreateCommandTypes] {
  type DomainLogicRef = com.quamevex.valeydomain.commandset.flowinternal.DomainLogicRef

  /**
   * Lazy defers the named lookup until first use, and Try keeps a lookup failure as a value
   * instead of throwing at that point.
   */
  lazy val streamHandler: Try[DomainStreamHandler] = Try(Smile.grabWithNamedAnnotated[DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent"))
  lazy val streamWriter: Option[StreamWriter] = Some(ValeyStreamWriter)
  val fqName: String = "ValeyDomain::FlowInternal.recreate"

  case class Input(flowId: Id, newFlowId: Id, resetReason: Option[String] = None, whoDidIt: Option[String] = None) extends CommandInput {
    /**
     * Json.toJson finds jsonWrites in the companion object, and the cast holds because that writer
     * builds a Json.obj.
     */
    def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]
    /**
     * Each field is null-checked, so an instance built with null ids still prints, e.g.
     * "flowId=null".
     */
    override def toString = "RecreateCommand.Input(" + (if (flowId == null) "flowId=null" else "flowId=" + flowId.toString) + "," + (if (newFlowId == null) "newFlowId=null" else "newFlowId=" + newFlowId.toString) + "," + (if (resetReason == null) "resetReason=null" else "resetReason=" + resetReason.toString) + "," + (if (whoDidIt == null) "whoDidIt=null" else "whoDidIt=" + whoDidIt.toString) + ")"
  }

  object Input {
    implicit val jsonWrites = new Writes[Input]{
      def writes(me: Input) = Json.obj(
        "flowId" -> Json.toJson(me.flowId),
        "newFlowId" -> Json.toJson(me.newFlowId),
        "resetReason" -> Json.toJson(me.resetReason),
        "whoDidIt" -> Json.toJson(me.whoDidIt)
      )
    }
  }

  /**
   * Tagging sits in a second parameter list; copy keeps the current tagging while withTagging
   * swaps it, and eventList orders the create request before the link.
   */
  class EventRaised(
                     val flowCreateRequested: FlowCreateRequested,
                     val linked: FlowResetLinked
                   )(val tagging: Tagging = new Tagging()) extends CommandEventRaised {


    def copy(flowCreateRequested: FlowCreateRequested = flowCreateRequested, linked: FlowResetLinked = linked) = {
      new EventRaised(flowCreateRequested, linked)(tagging)
    }

    def withTagging(tag: Tagging) =
      new EventRaised(flowCreateRequested, linked)(tag)

    val eventList = List(flowCreateRequested, linked)
  }

  object EventRaised {
    def apply(
               flowCreateRequested: FlowCreateRequested,
               linked: FlowResetLinked
             ): EventRaised = {
      // The companion apply always starts with a fresh default Tagging.
      new EventRaised(flowCreateRequested, linked)()
    }
  }

  /**
   * With clist empty, require and failFirst check no constraints; require is lazy, so it is
   * computed at most once per Pre.
   */
  case class Pre(input: Input, domainLogicRef: DomainLogicRef) extends CommandPre {
    def forceCompute(): Unit = {}

    def clist: List[Constraint] = List(

    )

    lazy val require = ConstraintsChecker.checkConstraints(clist)

    def failFirst() = ConstraintsChecker.checkConstraintsFailFirst(clist)
  }

  case class Output() extends CommandOutput {
    def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]
    override def toString = "Output()"
  }

  object Output {
    implicit val jsonWrites = new Writes[Output]{
      def writes(me: Output) = Json.obj(
      )
    }
  }

  class Post(
              input: Input,
              domainLogicRef: DomainLogicRef,
              pre: Pre,
              output: Output,
              eventRaised: EventRaised
            ) extends CommandPost {

    lazy val require = {
      def clist: List[Constraint] = List(
      )
      ConstraintsChecker.checkConstraints(clist)
    }

  }

  /**
   * pre passes a Pre-aware function through unchanged, while apply adapts a function of the Input
   * alone by reading _pre.input and ignoring domainLogicRef.
   */
  def pre(f: Pre => EventRaised): Pre => EventRaised = f

  def apply(f: Input => EventRaised): Pre => EventRaised = _pre => f(_pre.input)

  def createDomainLogicRef =  {
    com.iteration3.Smile.grab[DomainLogicRef]()
  }

  def createPre(input: Input, domainLogicRef: DomainLogicRef) =  {
    Pre(input, domainLogicRef)
  }

  def createPost(domainLogicRef: DomainLogicRef, pre: Pre, output: Output, eventRaised: EventRaised) = {
    // The input comes from pre.input, so Post's input and pre cannot disagree.
    new Post(pre.input, domainLogicRef, pre, output, eventRaised)
  }

  def prod(pre: Pre, domainLogicRef: DomainLogicRef) = {
    (new FlowInternalCommandSetCode(domainLogicRef).recreate(pre), Output())
  }

  //////////////Command Actor boilerplate code
  case class QMessage(commandSet: FlowInternalCommandSet, input: Input, ack: Boolean) extends CommandQMessage
  trait ActorFragment { _: Actor =>

    /**
     * Runs on the actor's own thread; when ack is false the output and any failure are dropped.
     */
    def act(actorMessage: QMessage) = {
      val t = Try {
        RecreateCommand.executeAllTheWay(actorMessage.input)(actorMessage.commandSet.domainLogicRef)
      }
      if(actorMessage.ack) {
        t match {
          case Success(output) => sender() ! output
          case Failure(e) => sender() ! Status.Failure(e)
        }

      }
    }

    def actInFuture(actorMessage: QMessage) = {
      val future = Future {
        RecreateCommand.executeAllTheWay(actorMessage.input)(actorMessage.commandSet.domainLogicRef)
      }
      // sender() is read before the Future finishes because it is only valid while this message is
      // being handled; reading it inside onComplete could address a later sender.
      val recipient = sender()
      if(actorMessage.ack) {
        future.onComplete {
          case Success(output) => recipient ! output
          case Failure(e) => recipient ! Status.Failure(e)
        }
      }
    }

  }

}
