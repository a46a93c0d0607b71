/*
 * Defines the command that cancels a flow only when its preconditions hold. A Pre is built from
 * the input and a DomainLogicRef. It lazily asks the flow domain whether the flow exists, whether
 * it is pending cancellation, and whether all its contained tasks have terminated, and exposes
 * these as named constraints. prod hands the Pre to FlowCommandSetCode.cancelIfPossible, which
 * yields an EventRaised wrapping either a FlowCancelled or a ChildFlowCancelled stream event,
 * paired with an empty Output. Post declares no postconditions. ActorFragment lets an actor run
 * the command through executeAllTheWay, either inline or in a future, and reply only when the
 * message asks for an ack.
 */
package com.quamevex.valeydomain.commandset.flow

import com.quamevex.valeystream.ValeyStreamWriter
import com.quamevex.valeystream.stream.ChildFlowCancelled
import com.quamevex.valeystream.stream.FlowCancelled
import com.iteration3.Smile
import com.iteration3.smile._
import com.iteration3.smile.common.Constraint
import com.iteration3.smile.common.ConstraintsChecker
import com.iteration3.smile.Id
import com.iteration3.smile.domain.command._
import com.iteration3.smile.stream._
import play.api.libs.json.Json
import play.api.libs.json._

import scala.concurrent.Future
import scala.util.Failure
import scala.util.Success
import scala.util.Try

// ----------------------------------------------------
// CANCELIFPOSSIBLE
// ----------------------------------------------------
object CancelIfPossibleCommand extends Command[CancelIfPossibleCommandTypes] {
  val fqName = "ValeyDomain::Flow.cancelIfPossible"

  override def prod(pre: Pre, domainLogicRef: DomainLogicRef): (EventRaised, Output) =
    // The event comes entirely from FlowCommandSetCode, and the Output carries no fields, so
    // callers learn the outcome only from the event.
    new FlowCommandSetCode(domainLogicRef).cancelIfPossible(pre) -> Output()

  def pre(f: Function[Pre, EventRaised]): Function[Pre, EventRaised] = f
  /**
   * Adapts a function written against the bare Input into one over Pre by passing it pre.input;
   * pre above is the identity for functions that already take a Pre.
   */
  def apply(f: Function[Input, EventRaised]): Function[Pre, EventRaised] = pre => f(pre.input)

  // ------------------------ BOILERPLATE -----------------------------
  lazy val streamHandler = Try(Smile.grabWithNamedAnnotated[DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent"))

  lazy val streamWriter: Option[StreamWriter] = Some(ValeyStreamWriter)

  case class Input(flowId:Id) extends CommandInput {
    def toJson:JsObject = Json.toJson(this).asInstanceOf[JsObject]

    override def toString():String =
      // A null flowId prints as flowId=null instead of throwing on toString.
      s"CancelIfPossibleCommand.Input(${if (flowId == null) "flowId=null" else s"flowId=${flowId.toString}"})"
  }
  object Input {
    implicit val jsonWrites = new Writes[Input] {
        def writes(me:Input):JsObject = Json.obj(
          "flowId" -> Json.toJson(me.flowId)
        )
      }
  } // object

  case class Output() extends CommandOutput {
    def toJson:JsObject = Json.toJson(this).asInstanceOf[JsObject]

    override def toString():String = "Output()"
  }
  object Output {
    implicit val jsonWrites = new Writes[Output] {
      def writes(me:Output):JsObject = Json.obj(
      )
    }
  } // object

  trait EventRaised extends CommandEventRaised {
    /**
     * A cast to the wrong subclass throws ClassCastException, which Try turns into None; for a
     * ChildCancelled, asCancelled gives None and asChildCancelled gives Some.
     */
    def asCancelled: Option[EventRaised.Cancelled] = Try(this.asInstanceOf[EventRaised.Cancelled]).toOption;
    def asChildCancelled: Option[EventRaised.ChildCancelled] = Try(this.asInstanceOf[EventRaised.ChildCancelled]).toOption;
  }
  object EventRaised {
    
    /**
     * tagging sits in a second parameter list and defaults to a fresh Tagging; copy keeps the
     * current tagging, while withTagging swaps it and keeps the event.
     */
    class Cancelled(val cancelled:FlowCancelled)(val tagging:Tagging=new Tagging()) extends EventRaised {
      /**
       * Each event kind carries exactly one stream event.
       */
      val eventList = List(cancelled)

      def copy( cancelled:FlowCancelled=this.cancelled ):Cancelled = {
        new Cancelled(cancelled)(tagging)
      }

      def withTagging( tag:Tagging ):Cancelled = {
        new Cancelled(cancelled)(tag)
      }
    }
    
    class ChildCancelled(val childCancelled:ChildFlowCancelled)(val tagging:Tagging=new Tagging()) extends EventRaised {
      val eventList = List(childCancelled)

      def copy( childCancelled:ChildFlowCancelled=this.childCancelled ):ChildCancelled = {
        new ChildCancelled(childCancelled)(tagging)
      }

      def withTagging( tag:Tagging ):ChildCancelled = {
        new ChildCancelled(childCancelled)(tag)
      }
    }
    
    def cancelled( cancelled:FlowCancelled ):Cancelled = {
      new Cancelled(cancelled)()
    }
    
    def childCancelled( childCancelled:ChildFlowCancelled ):ChildCancelled = {
      new ChildCancelled(childCancelled)()
    }
  } // EventRaised

  type DomainLogicRef = com.quamevex.valeydomain.commandset.flow.DomainLogicRef

  override def createDomainLogicRef:DomainLogicRef = Smile.grab[DomainLogicRef]

  case class Pre(input:Input,domainLogicRef:DomainLogicRef) extends CommandPre {
    def forceCompute():Unit = {}
    lazy val flowIdExists:Boolean = domainLogicRef.flowDomain.flowIdExists(input.flowId)
    /**
     * For a flow that doesn't exist, this and the next check default to true. The domain is then
     * not queried with an unknown id, and only the flowIdExists constraint reports failure.
     */
    lazy val flowPendingCancelled:Boolean = if( flowIdExists ) domainLogicRef.flowDomain.isInPendingCancelled(input.flowId) else true
    lazy val allContainingTasksTerminated:Boolean = if( flowIdExists ) domainLogicRef.flowDomain.allContainingTasksTerminated(input.flowId) else true

    /**
     * A def, so the list is rebuilt on each call, but the lazy vals it reads are computed at most
     * once per Pre.
     */
    def clist:List[Constraint] = List(
      Constraint("flowIdExists","failed:flowIdExists",flowIdExists,Nil),
      Constraint("flowPendingCancelled","failed:flowPendingCancelled",flowPendingCancelled,Nil),
      Constraint("allContainingTasksTerminated","failed:allContainingTasksTerminated",allContainingTasksTerminated,Nil)
    )

    /**
     * Evaluated once; failFirst reruns the checker on a fresh list each time it is called.
     */
    lazy val require:Map[String,String] = ConstraintsChecker.checkConstraints(clist)

    def failFirst():Option[String] = ConstraintsChecker.checkConstraintsFailFirst(clist)
  } // Pre

  class Post(input:Input,domainLogicRef:DomainLogicRef,pre:Pre,output:Output,eventRaised:EventRaised) extends CommandPost {
    lazy val require:Map[String,String] = {
      // Empty, so Post never adds requirements after the event is raised.
      def clist:List[Constraint] = List()
      ConstraintsChecker.checkConstraints(clist)
    }
  }

  override def createPre(input:Input,domainLogicRef:DomainLogicRef):Pre = {
    Pre(input,domainLogicRef)
  }

  override def createPost(domainLogicRef:DomainLogicRef, pre:Pre, output:Output, eventRaised:EventRaised):Post = {
    new Post(pre.input,domainLogicRef,pre,output,eventRaised)
  }

  trait ActorFragment { this:akka.actor.Actor =>
    import akka.actor.Status

    // runs the command and, when an ack is wanted, replies with the output or the failure
    def act(actorMessage: QMessage): Unit = {
      // Any exception from running the command is captured instead of escaping the actor.
      val result = Try {
        executeAllTheWay(actorMessage.input,actorMessage.commandSet.domainLogicRef)
      }
      // Without ack, both the output and any failure are dropped silently.
      if( actorMessage.ack ) {
        result match {
          case Success(output) => sender() ! output
          case Failure(e) => sender() ! Status.Failure(e)
        }
      }
    }

    // same as act, but runs the command in a future and replies to the original sender
    def actInFuture(actorMessage: QMessage): Unit = {
      // Runs on the global execution context, off the actor's own thread.
      val future = Future(executeAllTheWay(actorMessage.input,actorMessage.commandSet.domainLogicRef))(scala.concurrent.ExecutionContext.Implicits.global)
      // sender() must be read here, on the actor's thread; inside the callback it could already
      // point at a later message's sender.
      val recipient = sender()
      if( actorMessage.ack ) {
        future.onComplete {
          case Success(output) => recipient ! output
          case Failure(e) => recipient ! Status.Failure(e)
        }(scala.concurrent.ExecutionContext.Implicits.global)
      }
    }
  }

  /**
   * ack selects whether act and actInFuture send a reply.
   */
  case class QMessage( commandSet:FlowCommandSet, input:Input, ack:Boolean ) extends CommandQMessage
} // CancelIfPossibleCommand

/**
 * Binds the abstract types of CommandTypes to the nested types of CancelIfPossibleCommand.
 */
trait CancelIfPossibleCommandTypes extends CommandTypes {
  override type Input = CancelIfPossibleCommand.Input
  override type Output = CancelIfPossibleCommand.Output
  override type EventRaised = CancelIfPossibleCommand.EventRaised
  override type DomainLogicRef = com.quamevex.valeydomain.commandset.flow.DomainLogicRef
  override type Pre = CancelIfPossibleCommand.Pre
  override type Post = CancelIfPossibleCommand.Post
}
