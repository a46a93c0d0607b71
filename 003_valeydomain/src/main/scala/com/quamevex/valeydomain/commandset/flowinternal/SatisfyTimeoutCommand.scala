/*
 * Defines the satisfyTimeout command of the flow-internal command set: its input, an empty output,
 * precondition and postcondition holders, and the event it raises. prod hands the Pre to
 * FlowInternalCommandSetCode.satisfyTimeout, built from the DomainLogicRef, and pairs the returned
 * event with an empty Output. ActorFragment lets an actor run the command through
 * executeAllTheWay, either on its own thread or in a Future on the global execution context, and
 * it replies to the sender only when the message asks for an ack. Both constraint lists are empty.
 */
package com.quamevex.valeydomain.commandset.flowinternal

import com.iteration3._
import play.api.libs.json.Json
import play.api.libs.json.Writes
import scala.util.{Try,Success,Failure}
import scala.concurrent.Future
import com.iteration3.smile._
import com.iteration3.smile.domain.command._
import com.iteration3.smile.stream.{StreamWriter, Tagging}

import com.quamevex.valeystream.stream.FlowTimeoutSatisfied
object SatisfyTimeoutCommand extends Command[SatisfyTimeoutCommandTypes] {

   type DomainLogicRef = com.quamevex.valeydomain.commandset.flowinternal.DomainLogicRef
  
   val fqName = "ValeyDomain::FlowInternal.satisfyTimeout"
   
   def prod(
   		pre: Pre,
   		domainLogicRef: DomainLogicRef):
       Tuple2[EventRaised,Output] =
   {
       // The domain code decides the raised event. This command never produces any output data.
       new FlowInternalCommandSetCode(domainLogicRef).satisfyTimeout(pre) -> Output()
   }

   def pre(f: Pre => EventRaised) = f
   /**
    * Turns a function that reads only Input into one that takes a Pre, by passing it pre.input.
    */
   def apply(f: Input => EventRaised) = (pre: Pre) => f(pre.input)   
   
   /**
    * Try turns a failed lookup of the named handler into a Failure instead of an exception.
    * Because the val is lazy, the lookup runs on first access.
    */
   lazy val streamHandler: Try[DomainStreamHandler] = Try(Smile.grabWithNamedAnnotated[DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent"))   
   lazy val streamWriter: Option[StreamWriter] = Some(com.quamevex.valeystream.ValeyStreamWriter)
  
    def createDomainLogicRef: DomainLogicRef = {
      Smile.grab[DomainLogicRef]
    }

    def createPre(input: Input, domainLogicRef: DomainLogicRef): Pre = {
      Pre(input, domainLogicRef)
    }
    
    def createPost(domainLogicRef: DomainLogicRef, pre: Pre, output: Output, eventRaised: EventRaised): Post = {
      new Post(pre.input, domainLogicRef, pre, output, eventRaised)
    }
    
    import akka.actor.{Actor,Status}
    import scala.concurrent.ExecutionContext.Implicits.global
    
    case class QMessage(commandSet: FlowInternalCommandSet, input: Input, ack: Boolean) extends CommandQMessage
    
    
  trait ActorFragment {
    this: Actor =>
    def act(actorMessage: QMessage) {
      // Runs on the actor's own thread. Try catches any exception, so the command's failure does
      // not crash the actor.
      val t = Try(executeAllTheWay(actorMessage.input, actorMessage.commandSet.domainLogicRef))
      
      // When ack is false, the output and any failure are both discarded.
      if(actorMessage.ack) {
        t match {
          case Success(output) =>
            sender ! output
          case Failure(e) =>  
            sender ! Status.Failure(e)  
        }  
      }

    }  
    def actInFuture(actorMessage: QMessage) {
      val f = Future(executeAllTheWay(actorMessage.input, actorMessage.commandSet.domainLogicRef))
      // sender is read here, while the current message is still being handled. Reading it inside
      // onComplete could reply to whichever actor sent a later message.
      val recipient = sender
      if(actorMessage.ack) {
        f onComplete {
          case Success(output) =>
            recipient ! output
          case Failure(e) =>  
            recipient ! Status.Failure(e)  
        }
      }      
    }
  }        
    
  case class Input(flowId: Id,state: String) extends CommandInput {
  
    def toJson = Json.toJson(this).asInstanceOf[play.api.libs.json.JsObject] 

    /**
     * Prints "flowId=null" or "state=null" for a null field instead of throwing on toString.
     */
    override def toString() = 
      "SatisfyTimeoutCommand.Input(" +                   
          (if (flowId == null) "flowId=null" else "flowId=" + flowId.toString()) + "," +            
          (if (state == null) "state=null" else "state=" + state.toString()) + ")"    
  }  
  
  
  object Input {
    implicit val jsonWrites = new Writes[Input] {
      def writes(me: Input) = Json.obj(           
          "flowId" -> Json.toJson(me.flowId),           
          "state" -> Json.toJson(me.state)
      )
    }    
  }
  
  case class Pre(
      input: Input,
      domainLogicRef: DomainLogicRef
  ) extends CommandPre 
  {
    import com.iteration3.smile.common._
    def forceCompute() = {  }

    /**
     * No constraints are declared, so require and failFirst have nothing to evaluate.
     */
    def clist = List[Constraint](
    )
    // Derived values
    lazy val require = ConstraintsChecker.checkConstraints(clist)

    def failFirst() = ConstraintsChecker.checkConstraintsFailFirst(clist)
  }
    
  case class Output(
  ) extends CommandOutput
  {
    def toJson = Json.toJson(this).asInstanceOf[play.api.libs.json.JsObject] 
     
    override def toString() = 
         "Output(" +                            
      ")"    
  }
  object Output {
    implicit val jsonWrites = new Writes[Output] {
      def writes(me: Output) = Json.obj(   
      )
    }        
  } 
  
  class EventRaised(
    val scheduled: FlowTimeoutSatisfied                           
  )(
    val tagging: Tagging = new Tagging() 
  ) extends CommandEventRaised 
  {  
    
    /**
     * Keeps the current tagging, since the second parameter list is left out. Use withTagging to
     * change it.
     */
    def copy(
        scheduled: FlowTimeoutSatisfied = this.scheduled
    ) = new EventRaised(
      scheduled          
    )(tagging) 
    
    def withTagging(tag: Tagging) =
      new EventRaised(scheduled)(tag)      
    
          
    /**
     * The only event this command publishes is the FlowTimeoutSatisfied value.
     */
    val eventList = List(scheduled)    
  }

  object EventRaised {
    def apply(scheduled: FlowTimeoutSatisfied): EventRaised = new EventRaised(scheduled)()
  }
        
  class Post(
      input: Input,
      domainLogicRef: DomainLogicRef,
      pre: Pre,
      output: Output,
      eventRaised: EventRaised
  ) extends CommandPost
  {
    import com.iteration3.smile.common._
    lazy val require = {
      def clist = List[Constraint](
      )
      ConstraintsChecker.checkConstraints(clist)
    }
  }  

}

/**
 * Binds the abstract type members of Command to the classes nested in SatisfyTimeoutCommand.
 */
trait SatisfyTimeoutCommandTypes extends CommandTypes
{
  type Input = SatisfyTimeoutCommand.Input
  type Output = SatisfyTimeoutCommand.Output
  type EventRaised = SatisfyTimeoutCommand.EventRaised
  type DomainLogicRef = com.quamevex.valeydomain.commandset.flowinternal.DomainLogicRef
  type Pre = SatisfyTimeoutCommand.Pre
  type Post = SatisfyTimeoutCommand.Post
}
