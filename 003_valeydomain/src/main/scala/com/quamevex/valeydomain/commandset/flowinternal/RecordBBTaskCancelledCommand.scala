/*
 * Defines the command that records a cancelled task in a flow, taking a flow id and task name as
 * input. An actor mixing in ActorFragment receives a QMessage and runs the inherited
 * executeAllTheWay with the command set's domain logic reference. createPre, prod and createPost
 * assemble the command's pre-state, its result, and a post-state. prod hands the Pre to
 * FlowInternalCommandSetCode.recordBBTaskCancelled and pairs the result with an empty Output.
 * Input and Output serialise to JSON through the Writes in their companions.
 */
package com.quamevex.valeydomain.commandset.flowinternal 

import com.quamevex.valeystream._
import com.quamevex.valeystream.stream._

import com.iteration3.Smile
import com.iteration3.smile._
import com.iteration3.smile.common._
import com.iteration3.smile.domain.command._
import com.iteration3.smile.stream._

import akka.actor._
import scala.concurrent._
import scala.util._
import scala.concurrent.ExecutionContext.Implicits.global
import play.api.libs.json._

object RecordBBTaskCancelledCommand
  extends Command[RecordBBTaskCancelledCommandTypes] {
  

  type DomainLogicRef = com.quamevex.valeydomain.commandset.flowinternal.DomainLogicRef
  case class QMessage(
    commandSet : FlowInternalCommandSet,
    input : Input,
    ack : Boolean)
    extends CommandQMessage

  trait ActorFragment {
    // The self-type restricts this fragment to actors, so sender() is available.
    this :  Actor =>

    def act(actorMessage : QMessage) = {
      // Try catches any exception, so a failure without ack is dropped silently.
      val t = Try { executeAllTheWay(actorMessage.input, actorMessage.commandSet.domainLogicRef)}
      // A reply is sent only when ack is true; the sender then gets either the output or a
      // Status.Failure, so an ask pattern completes either way.
      if(actorMessage.ack == true)
        t match {
          case Success(output) => 
          sender() ! output
          case Failure(e) => 
            sender() ! akka.actor.Status.Failure(e)
        }
    }

    def actInFuture(actorMessage : QMessage) = {
      val f = Future { executeAllTheWay(actorMessage.input, actorMessage.commandSet.domainLogicRef)}
      // sender() is read now, on the actor's thread, because by the time onComplete runs it may
      // refer to a later message's sender.
      val recipient = sender()
      if(actorMessage.ack == true)
        f.onComplete {
          case Success(output) => 
          recipient ! output
          case Failure(e) => 
            recipient ! akka.actor.Status.Failure(e)
        }
    }
  }

  case class Input(flowId:Id,taskName:String)
    extends CommandInput
  {
    /**
     * Json.toJson picks up the implicit jsonWrites in the Input companion; that Writes builds a
     * JsObject, so the cast matches it.
     */
    def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]
/**
 * Null fields print as "flowId=null" rather than calling toString on null.
 */
override def toString() : String = {
      "RecordBBTaskCancelledCommand.Input(" +
        (if(flowId==null) "flowId=null" else "flowId="  + flowId.toString) + "," +
        (if(taskName==null) "taskName=null" else "taskName="  + taskName.toString) + 
      ")"
}
      
  }
  object Input {
    implicit val jsonWrites = new Writes[Input] {
      def writes(me: Input): JsObject = Json.obj(
         "flowId"-> Json.toJson(me.flowId),
         "taskName"-> Json.toJson(me.taskName)
      )
    }
  }

  case class Pre(
    input : Input,
    domainLogicRef : DomainLogicRef)
    extends CommandPre
  {
    def forceCompute() = { }
    
    def clist = List[Constraint](
      
    )
    /**
     * Lazy, so the constraints are checked once on first access and cached; failFirst re-runs them
     * on every call.
     */
    lazy val require = { ConstraintsChecker.checkConstraints(clist) }
    def failFirst() = { ConstraintsChecker.checkConstraintsFailFirst(clist) }
  }

  case class Output()
    extends CommandOutput
  {
    def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]
override def toString() : String = {
      "Output()"
}
  }
  object Output {
    implicit val jsonWrites = new Writes[Output] {
      def writes(me: Output): JsObject = Json.obj(
      )
    }
  }

  class EventRaised(
    val recorded:BBTaskCancelledRecorded)(val tagging:Tagging = new Tagging()) extends CommandEventRaised
 {
     val eventList = List(recorded)

    /**
     * Keeps the current tagging, whereas withTagging swaps the tagging and keeps the event.
     */
    def copy(recorded:BBTaskCancelledRecorded = recorded) = {
      new EventRaised(recorded)(tagging)
    }

    def withTagging(tag: Tagging) = new EventRaised(recorded)(tag)
  }
  

  object EventRaised
  {
    
    def apply(recorded:BBTaskCancelledRecorded) = {
      new EventRaised(recorded)()
    }
   
  }

  class Post(
    input : Input,
    domainLogicRef: DomainLogicRef,
    pre : Pre,
    output : Output,
    eventRaised :  EventRaised)
    extends CommandPost
   {
    
    
    lazy val require = {
      def clist = List[Constraint](
        
      )
      ConstraintsChecker.checkConstraints(clist)
    }
  }

  def createDomainLogicRef = { Smile.grab[DomainLogicRef]() }
  
  def createPre(input: Input, domainLogicRef: DomainLogicRef) = {
    Pre(input, domainLogicRef)
  }
  
  def createPost(domainLogicRef: DomainLogicRef, pre : Pre, output : Output, eventRaised : EventRaised) = {
    new Post(pre.input, domainLogicRef: DomainLogicRef, pre, output, eventRaised)
  }
  
  def prod(pre : Pre, domainLogicRef: DomainLogicRef) =
  {
    // Returns a tuple of the recordBBTaskCancelled result and an empty Output.
    new FlowInternalCommandSetCode(domainLogicRef).recordBBTaskCancelled(pre) -> Output()
  }
  

  // Stream handler, looked up lazily by its named annotation
  lazy val streamHandler = Try {
    Smile.grabWithNamedAnnotated[DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent")
  }
    

  // Always Some, so a stream writer is present for this command.
  lazy val streamWriter: Option[StreamWriter] = Some(ValeyStreamWriter)
    

  // Qualified name of the form "Domain::CommandSet.command".
  val fqName = "ValeyDomain::FlowInternal.recordBBTaskCancelled"

  // Identity helper so a Pre => EventRaised function can be passed without an explicit type.
  def pre(f:Pre=>EventRaised) = f

  // Adapts a handler that needs only the Input into one taking a Pre, by reading pre.input.
  def apply(f: Input => EventRaised): Pre => EventRaised =
  {
    (pre) => f(pre.input)
  }
}

/**
 * Binds the abstract types of CommandTypes to this command's nested classes, so generic command
 * code sees the concrete types.
 */
trait RecordBBTaskCancelledCommandTypes extends CommandTypes {
  type Input = RecordBBTaskCancelledCommand.Input
  type Output = RecordBBTaskCancelledCommand.Output
  type EventRaised = RecordBBTaskCancelledCommand.EventRaised
  type DomainLogicRef = com.quamevex.valeydomain.commandset.flowinternal.DomainLogicRef
  type Pre = RecordBBTaskCancelledCommand.Pre
  type Post = RecordBBTaskCancelledCommand.Post
}
