/*
 * Defines the recordBBTaskCreated command of the flow-internal command set: an input of a flow id
 * and a task name, an empty output, the single event it raises, and Pre and Post holders for
 * constraint checks. createPre wraps the input with a DomainLogicRef. prod hands that Pre to
 * FlowInternalCommandSetCode to build the EventRaised and pairs it with an empty Output.
 * createPost bundles input, ref, pre, output and event. Actors mixing in ActorFragment run the
 * whole command through executeAllTheWay and reply only when the message asks for an ack.
 */
package com.quamevex.valeydomain.commandset.flowinternal

import scala.util.Failure
import scala.util.Success
import scala.util.Try

import com.quamevex.valeystream._
import com.quamevex.valeystream.stream._
import akka.actor.Status
import com.iteration3._
import com.iteration3.smile.common.{Constraint, ConstraintsChecker}
import com.iteration3.smile.{Id, IdWrites}
import com.iteration3.smile.domain.command._
import com.iteration3.smile.stream._
import play.api.libs.json._

object RecordBBTaskCreatedCommand extends Command[RecordBBTaskCreatedCommandTypes] {
    
    val fqName = "ValeyDomain::FlowInternal.recordBBTaskCreated"
    
    type DomainLogicRef = com.quamevex.valeydomain.commandset.flowinternal.DomainLogicRef
    
    
    lazy val streamHandler = {
        // The lookup is wrapped in Try, so a failed grab is stored as a Failure when streamHandler
        // is first read rather than thrown; the value's type is Try[DomainStreamHandler].
        val tryStreamHandler = Try{
            Smile.grabWithNamedAnnotated[DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent")
        }
        tryStreamHandler
    }
    
    lazy val streamWriter: Option[StreamWriter] = Some(
        ValeyStreamWriter
    )
    
     
    def prod(pre:Pre, domainLogicRef: DomainLogicRef): (EventRaised, Output) =
        // Output has no fields, so the command's whole effect is carried by the returned
        // EventRaised.
        new FlowInternalCommandSetCode(domainLogicRef).recordBBTaskCreated(pre) -> Output()
    
    /**
     * Returns f unchanged; it only fixes the function's type to Pre => EventRaised.
     */
    def pre(f: Pre => EventRaised): Pre => EventRaised = f
    
    /**
     * Adapts a function of Input into one of Pre by passing it pre.input.
     */
    def apply(f: Input => EventRaised) : Pre => EventRaised = (pre) => f(pre.input)
    
    def createDomainLogicRef: DomainLogicRef = Smile.grab[DomainLogicRef]
    
    def createPre(input: Input, domainLogicRef: DomainLogicRef) = Pre(input, domainLogicRef)
    
    def createPost(
        domainLogicRef: DomainLogicRef,
        pre: Pre, output: Output,
        eventRaised: EventRaised) =
        new Post(pre.input, domainLogicRef, pre, output, eventRaised)            
    
    case class QMessage(
        commandSet: FlowInternalCommandSet,
        input:Input,
        ack: Boolean) 
        extends CommandQMessage
    
    
    trait ActorFragment {
        this: akka.actor.Actor =>
        
        import scala.concurrent._
        import ExecutionContext.Implicits.global
        
        /**
         * Act on the message, replying with the Output to the sender if ack is set
         */
        def act(actorMessage: QMessage) {
            
            // Exceptions from executeAllTheWay are caught so they can be sent back as
            // Status.Failure; when ack is false, both the result and any error are dropped.
            val t = Try(executeAllTheWay(
                actorMessage.input, actorMessage.commandSet.domainLogicRef))
               
            if(actorMessage.ack) {
                t match {
                    case Success(output) =>
                        sender ! output
                    case Failure(e) =>
                        sender ! Status.Failure(e)
                }
            }
            
        }
        
        /**
         * Act on the message in a Future, replying with the Output to the sender if ack is set
         */
        def actInFuture(actorMessage: QMessage) {
            val f = Future(executeAllTheWay(
                actorMessage.input, actorMessage.commandSet.domainLogicRef))
            // sender is read here on the actor's thread, because by the time the Future completes
            // it may name the sender of a later message.
            val recipient = sender
            if(actorMessage.ack) {
                f onComplete {
                    case Success(output)  => recipient ! output
                    case Failure(e) => recipient ! Status.Failure(e)
                }
            }
        }        
    }
    
        
            
    case class Input(
        
        flowId: Id,
        
        taskName: String)
        extends CommandInput
    {
        /**
         * Json.toJson picks up the implicit jsonWrites in the companion, whose writes returns a
         * JsObject, so the cast holds.
         */
        def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]
        /**
         * Null fields print as "field=null" instead of failing, e.g. flowId null and taskName "x"
         * give "RecordBBTaskCreatedCommand.Input(flowId=null,taskName=x)".
         */
        override def toString() = "RecordBBTaskCreatedCommand.Input(" + 
            {if (flowId ==null) "flowId=null" else "flowId="+ flowId.toString()} + "," +
            {if (taskName ==null) "taskName=null" else "taskName="+ taskName.toString()} + ")"
    }
    
    object Input {
        implicit val jsonWrites = new Writes[Input] {
            def writes(me: Input): JsObject = Json.obj(
                "flowId" -> Json.toJson(me.flowId),
                "taskName" -> Json.toJson(me.taskName)
            )
        }
    }
    
                
    
            
    case class Pre(        
        input: Input,
        domainLogicRef: DomainLogicRef) extends CommandPre 
    {
    
    	def forceCompute(): Unit = ()
		
		/**
		 * The list is empty, so require and failFirst have no constraints to check.
		 */
		def clist: List[Constraint] = List(
		
		)
		
		/**
		 * Lazy, so the check runs once, on first access, and its result is reused.
		 */
		lazy val require = ConstraintsChecker.checkConstraints(clist)
		
		def failFirst() = ConstraintsChecker.checkConstraintsFailFirst(clist)
	}
	
	
	
	        
    
    case class Output(
        
        )
        extends CommandOutput
    {
        def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]
        override def toString() = "Output(" + ")"
    }
    
    object Output {
        implicit val jsonWrites = new Writes[Output] {
            def writes(me: Output): JsObject = Json.obj(
            )
        }
    }
    
                
            
    // Two parameter lists let tagging default to a new Tagging while copy and withTagging rebuild
    // the event keeping the other part; eventList holds just the one recorded event.
    class EventRaised(
        
        val recorded: BBTaskCreatedRecorded)(val tagging: Tagging = new Tagging())
        extends CommandEventRaised
    {
        val eventList = List(recorded)
        
        /**
         * Keeps the current tagging; withTagging below instead keeps recorded and swaps the
         * tagging.
         */
        def copy(recorded: BBTaskCreatedRecorded = this.recorded) =
            new EventRaised(recorded)(tagging)
            
        def withTagging(tag: Tagging) =
            new EventRaised(recorded)(tag)
        
    }
    
    object EventRaised {
        def apply(recorded: BBTaskCreatedRecorded) = 
            new EventRaised(recorded)()
    
    }
    
    
    
    
    class Post(
        input: Input,
        domainLogicRef: DomainLogicRef,
        pre: Pre,
        output: Output,
        eventRaised: EventRaised)
        extends CommandPost
    {
       
    	/**
    	 * Like Pre, Post checks an empty constraint list.
    	 */
    	lazy val require = ConstraintsChecker.checkConstraints(List(
		
		))
		
    }
    
    
    
}

/**
 * Binds the abstract types of CommandTypes to the classes nested in RecordBBTaskCreatedCommand, so
 * Command's methods are typed against them.
 */
trait RecordBBTaskCreatedCommandTypes extends CommandTypes {
    
    type Input = RecordBBTaskCreatedCommand.Input
    type Output = RecordBBTaskCreatedCommand.Output
    
    type EventRaised = RecordBBTaskCreatedCommand.EventRaised
        
    type DomainLogicRef = com.quamevex.valeydomain.commandset.flowinternal.DomainLogicRef
    
    type Pre = RecordBBTaskCreatedCommand.Pre
    type Post = RecordBBTaskCreatedCommand.Post
}
