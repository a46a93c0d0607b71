/*
 * Defines the flow "rescue" command: its input (flow id plus a document as a JSON string), the
 * preconditions checked before running it, an empty output, and the four event pairs the domain
 * logic may raise. prod hands the Pre to FlowCommandSetCode.rescue, which decides the raised
 * event, and pairs it with an empty Output. An Akka actor mixin runs the whole command through
 * executeAllTheWay, on the actor's thread or in a Future, and replies to the sender only when the
 * message asks for an acknowledgement. RescueCommandTypes binds the Command base's abstract types
 * to these nested classes.
 */
package com.quamevex.valeydomain.commandset.flow

import scala.util.Try
import play.api.libs.json.Json
import play.api.libs.json.JsObject
import play.api.libs.json.Writes

import scala.concurrent.Future
import com.iteration3.smile.domain.command.DomainStreamHandler
import com.iteration3.smile.domain.command.{Command, CommandEventRaised, CommandInput, CommandOutput, CommandPost, CommandPre, CommandQMessage, CommandTypes}

import scala.concurrent.ExecutionContext.Implicits.global

import com.quamevex.valeystream.stream.FlowDocumentUpdated
import com.quamevex.valeystream.stream.FlowCompleted
import com.quamevex.valeystream.stream.FlowExitCheckException
import com.quamevex.valeystream.stream.FlowExitCheckFailed
import com.quamevex.valeystream.stream.ChildFlowCompleted
import com.quamevex.valeystream.ValeyStreamWriter
import com.iteration3.smile.stream.StreamWriter
import com.iteration3.smile.common.Constraint
import com.iteration3.smile.common.ConstraintsChecker._

import com.iteration3.smile.stream.Tagging
import scala.util.Failure
import com.iteration3.Smile
import com.iteration3.smile._

object RescueCommand extends Command[RescueCommandTypes] {
    type DomainLogicRef = com.quamevex.valeydomain.commandset.flow.DomainLogicRef
    
    val fqName = "ValeyDomain::Flow.rescue"
        
    /**
     * Lazy and wrapped in Try, so the lookup runs on first access and a failed lookup is kept as a
     * Failure rather than thrown while the object initializes.
     */
    lazy val streamHandler = Try(Smile.grabWithNamedAnnotated[DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent"))
    lazy val streamWriter: Option[StreamWriter] = Some(ValeyStreamWriter)
        
    
    
    /**
     * A new FlowCommandSetCode is built around the given reference on each call; only its returned
     * event carries information, since Output has no fields.
     */
    override def prod(pre:Pre, domainLogicRef: DomainLogicRef):(EventRaised, Output) = new FlowCommandSetCode(domainLogicRef).rescue(pre) -> Output()
    
    /**
     * Identity helper: returns the function unchanged, only fixing its type as Pre => EventRaised.
     */
    def pre(f: Pre => EventRaised):Pre => EventRaised = f
    
    /**
     * Adapts logic written against Input alone by passing it pre.input.
     */
    def apply(f: Input => EventRaised):Pre => EventRaised = (pre:Pre) => f(pre.input)
    
    override def createDomainLogicRef:DomainLogicRef = Smile.grab[DomainLogicRef]
    override def createPre(input:Input, domainLogicRef: DomainLogicRef) = Pre(input, domainLogicRef)
    /**
     * Post takes its input from pre rather than from a separate argument, so both always see the
     * same Input.
     */
    override def createPost(domainLogicRef: DomainLogicRef, pre:Pre, output:Output, eventRaised:EventRaised) = new Post(pre.input, domainLogicRef, pre, output, eventRaised)
    
    
            
    /**
     * ack decides whether the result or failure is sent back to the sender; with ack false, both
     * are dropped.
     */
    case class QMessage(commandSet:FlowCommandSet, input:Input, ack:Boolean) extends CommandQMessage
    
    trait ActorFragment { _: akka.actor.Actor =>
        
        /**
         * Runs on the actor's own thread, blocking it until the command finishes; Try turns a
         * thrown exception into an Akka Status.Failure reply so an asking caller gets a failed
         * future.
         */
        def act(actorMessage:QMessage) = {
            val t = Try(RescueCommand.executeAllTheWay(actorMessage.input, actorMessage.commandSet.domainLogicRef))
            if (actorMessage.ack)
                t match {
                    case scala.util.Success(output) => 
                        sender ! output
                    case Failure(e) =>
                        import akka.actor.Status.{ Failure => AkkaFailure }
                        sender ! AkkaFailure(e)
                }
        }
        
        def actInFuture(actorMessage:QMessage) = {
            val future = Future(RescueCommand.executeAllTheWay(actorMessage.input, actorMessage.commandSet.domainLogicRef))
            
            // sender is read before the callback because it refers to the message being processed
            // now; read later on the Future's thread, it could point at the sender of a different
            // message.
            val recipient = sender
            if (actorMessage.ack) {
                future onComplete {
                    case scala.util.Success(output) =>
                        recipient ! output
                    case Failure(e) =>
                        import akka.actor.Status.{ Failure => AkkaFailure }
                        recipient ! AkkaFailure(e)
                }
            }                
        }
    }
        
    case class Input (flowId:Id, documentJson:String) extends CommandInput {
        /**
         * The cast holds because the companion's Writes always builds a JsObject.
         */
        def toJson = Json.toJson(this).asInstanceOf[JsObject]
        /**
         * Null fields are printed as "null" instead of throwing; for example Input(null, "{}")
         * prints RescueCommand.Input(flowId=null,documentJson={}).
         */
        override def toString =
              "RescueCommand.Input(" + 
                 (if (flowId == null) "flowId=null"
                 else "flowId=" + (flowId.toString)) + "," + 
                 (if (documentJson == null) "documentJson=null"
                 else "documentJson=" + (documentJson.toString)) + 
               ")"
    }
    
    object Input {
        implicit val jsonWrites = new Writes[Input] {
            def writes(me: Input): JsObject = {
              Json.obj( 
                "flowId" -> Json.toJson(me.flowId),
                "documentJson" -> Json.toJson(me.documentJson)
              )
            }
        }       
    }
    
    case class Pre (input: Input, domainLogicRef: DomainLogicRef) extends CommandPre {    
        def forceCompute():Unit = {}
        
        
        /**
         * Lazy, so the domain is asked at most once per Pre even though clist and the next value
         * both read it.
         */
        lazy val flowIdExists = 
            
            domainLogicRef.flowDomain.flowIdExists(input.flowId)
            
        
        /**
         * For an unknown flow this is true, so the queue lookups are skipped and only flowIdExists
         * fails; an unknown id yields just "failed:flowIdExists", not two failures.
         */
        lazy val flowInExceptionOrExitQ = 
            if (flowIdExists)
            domainLogicRef.flowDomain.isInExceptionQ(input.flowId) || domainLogicRef.flowDomain.isInExitQ(input.flowId)
            else
            true
        
        /**
         * Rebuilt on each call, but the thunks read the lazy vals, so repeated checks don't query
         * the domain again; flowIdExists is listed first.
         */
        def clist = List(
            new Constraint("""flowIdExists""", "failed:flowIdExists", () => flowIdExists, Nil),
            new Constraint("""flowInExceptionOrExitQ""", "failed:flowInExceptionOrExitQ", () => flowInExceptionOrExitQ, Nil)
        )
        /**
         * require is computed once and cached, while failFirst runs its check again on each call
         * over the same constraints.
         */
        lazy val require = checkConstraints(clist)
        def failFirst() = checkConstraintsFailFirst(clist)
    }
    
    /**
     * Carries no data and serializes to an empty JSON object.
     */
    case class Output () extends CommandOutput {
        def toJson = Json.toJson(this).asInstanceOf[JsObject]
        override def toString = "Output()"
    }
    
    object Output {
        implicit val jsonWrites = new Writes[Output] {
            def writes(me: Output) = Json.obj()
        }
        
    }
    
    trait EventRaised extends CommandEventRaised {        
        /**
         * Each asX casts inside Try: a mismatched class throws ClassCastException, giving None, so
         * a Completed value gives Some only from asCompleted.
         */
        def asExitEx:Option[EventRaised.ExitEx] = Try(this.asInstanceOf[EventRaised.ExitEx]).toOption
        def asExitCheck:Option[EventRaised.ExitCheck] = Try(this.asInstanceOf[EventRaised.ExitCheck]).toOption
        def asCompleted:Option[EventRaised.Completed] = Try(this.asInstanceOf[EventRaised.Completed]).toOption
        def asChildCompleted:Option[EventRaised.ChildCompleted] = Try(this.asInstanceOf[EventRaised.ChildCompleted]).toOption
    }
    
    object EventRaised {
        /**
         * tagging sits in a second parameter list with a fresh Tagging as default; copy keeps the
         * current tagging, withTagging swaps it while keeping both events, and eventList always
         * puts the document update first.
         */
        class ExitEx(val docUpdated:FlowDocumentUpdated, val exitCheckException:FlowExitCheckException)(val tagging:Tagging = new Tagging()) extends EventRaised {
            def copy(docUpdated:FlowDocumentUpdated = this.docUpdated, exitCheckException:FlowExitCheckException = this.exitCheckException) = new ExitEx(docUpdated, exitCheckException)(tagging)
            val eventList = List(docUpdated, exitCheckException)
            def withTagging(tag:Tagging) = new ExitEx(docUpdated, exitCheckException)(tag)
        }
        class ExitCheck(val docUpdated:FlowDocumentUpdated, val flowExitCheck:FlowExitCheckFailed)(val tagging:Tagging = new Tagging()) extends EventRaised {
            def copy(docUpdated:FlowDocumentUpdated = this.docUpdated, flowExitCheck:FlowExitCheckFailed = this.flowExitCheck) = new ExitCheck(docUpdated, flowExitCheck)(tagging)
            val eventList = List(docUpdated, flowExitCheck)
            def withTagging(tag:Tagging) = new ExitCheck(docUpdated, flowExitCheck)(tag)
        }
        class Completed(val docUpdated:FlowDocumentUpdated, val flowCompleted:FlowCompleted)(val tagging:Tagging = new Tagging()) extends EventRaised {
            def copy(docUpdated:FlowDocumentUpdated = this.docUpdated, flowCompleted:FlowCompleted = this.flowCompleted) = new Completed(docUpdated, flowCompleted)(tagging)
            val eventList = List(docUpdated, flowCompleted)
            def withTagging(tag:Tagging) = new Completed(docUpdated, flowCompleted)(tag)
        }
        class ChildCompleted(val docUpdated:FlowDocumentUpdated, val childFlowCompleted:ChildFlowCompleted)(val tagging:Tagging = new Tagging()) extends EventRaised {
            def copy(docUpdated:FlowDocumentUpdated = this.docUpdated, childFlowCompleted:ChildFlowCompleted = this.childFlowCompleted) = new ChildCompleted(docUpdated, childFlowCompleted)(tagging)
            val eventList = List(docUpdated, childFlowCompleted)
            def withTagging(tag:Tagging) = new ChildCompleted(docUpdated, childFlowCompleted)(tag)
        }
        
        /**
         * These factories give each event a new default Tagging; use withTagging to attach an
         * existing one.
         */
        def exitEx(docUpdated:FlowDocumentUpdated, exitCheckException:FlowExitCheckException) = new ExitEx(docUpdated, exitCheckException)()
        def exitCheck(docUpdated:FlowDocumentUpdated, flowExitCheck:FlowExitCheckFailed) = new ExitCheck(docUpdated, flowExitCheck)()
        def completed(docUpdated:FlowDocumentUpdated, flowCompleted:FlowCompleted) = new Completed(docUpdated, flowCompleted)()
        def childCompleted(docUpdated:FlowDocumentUpdated, childFlowCompleted:ChildFlowCompleted) = new ChildCompleted(docUpdated, childFlowCompleted)()
    }
    
    /**
     * Post has nothing to check: its constraint list is empty.
     */
    class Post (input: Input, domainLogicRef: DomainLogicRef, pre:Pre, output:Output, eventRaised:EventRaised) extends CommandPost {        
        
        // no post-conditions are declared for this command
        lazy val require = {
            def clist: List[Constraint] = Nil
            checkConstraints(clist)
        }
    }
}

/**
 * Ties the Command base's abstract types to the nested classes so that the base's signatures
 * resolve to RescueCommand's own Input, Pre, Post and event types.
 */
trait RescueCommandTypes extends CommandTypes {
    type Input = RescueCommand.Input
    type Output = RescueCommand.Output
    type EventRaised = RescueCommand.EventRaised
    type DomainLogicRef = com.quamevex.valeydomain.commandset.flow.DomainLogicRef
    type Pre = RescueCommand.Pre
    type Post = RescueCommand.Post
}
