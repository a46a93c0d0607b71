/*
 * Defines the command that sets a flow's default net, and binds the command framework's abstract
 * types to the nested Input, Pre, Output, EventRaised and Post classes. An actor that mixes in
 * ActorFragment handles a QMessage by running executeAllTheWay with the message input and the
 * command set's domainLogicRef. It replies with the Output or a Status.Failure only when ack is
 * set. prod builds the event by passing the Pre to FlowCommandSetCode.setDefaultNetName. Pre
 * lazily checks that the flow exists and that the net exists for it, and reports those checks
 * through ConstraintsChecker.
 */
package com.quamevex.valeydomain.commandset.flow
import com.iteration3.smile.common.Constraint
import com.iteration3.smile.common.ConstraintsChecker
import scala.concurrent.ExecutionContext.Implicits.global
import scala.util.Failure
import scala.util.Success
import scala.concurrent.Future
import scala.util.Try

//-- Command Object --------------------------------------------------------------------------------------------------//

// Handle all trait and function boiler plate here. Someone has to know this boring stuff
// Extending command with types allows DomianLogicRef to be pseudo strongly typed i.e. a compound of possible Refs

trait SetDefaultNetNameCommandTypes extends com.iteration3.smile.domain.command.CommandTypes {
    /**
     * These aliases point the framework's abstract types at the concrete classes nested in
     * SetDefaultNetNameCommand, so the generic command methods are typed against this command's
     * schemas.
     */
    type Input          = SetDefaultNetNameCommand.Input
    type Output         = SetDefaultNetNameCommand.Output
    type EventRaised    = SetDefaultNetNameCommand.EventRaised
    type DomainLogicRef = com.quamevex.valeydomain.commandset.flow.DomainLogicRef
    type Pre            = SetDefaultNetNameCommand.Pre
    type Post           = SetDefaultNetNameCommand.Post
}

object SetDefaultNetNameCommand extends com.iteration3.smile.domain.command.Command[SetDefaultNetNameCommandTypes] {
    
    //-- Refine Types From Command Types ------------------------------------------------------------------------------- //
    
    type DomainLogicRef = com.quamevex.valeydomain.commandset.flow.DomainLogicRef
    
    //-- Name ---------------------------------------------------------------------------------------------------------- //
    
    val fqName = "ValeyDomain::Flow.setDefaultNetName"
    
    //-- QMessage ------------------------------------------------------------------------------------------------------ //
    
    // TODO: Macro generate QMessage?
    
    case class QMessage(
            commandSet  : com.quamevex.valeydomain.commandset.flow.FlowCommandSet,   //TODO: Macro generate this based on CommandSet it belongs to
            input       : Input, 
            ack         : Boolean) extends com.iteration3.smile.domain.command.CommandQMessage
    
    
    //-- Domain Actor Fragment ----------------------------------------------------------------------------------------- //
            
    // TODO: Macro generate
    trait ActorFragment {
        this : akka.actor.Actor => 
    
        /**
         * Runs the command on the actor's own thread; Try turns a non-fatal exception from
         * executeAllTheWay into a Failure, so it becomes a reply instead of escaping the message
         * handler.
         */
        def act(actorMessage : QMessage) {
            val t : Try[Output] = Try {
                    SetDefaultNetNameCommand.executeAllTheWay(
                        actorMessage.input,
                        actorMessage.commandSet.domainLogicRef)
                }
                
            // Now Ack the sender (if required)
            if (actorMessage.ack) { //TODO: Macro gen from noAck
                t match {
                    // sender is read while this message is still being handled, so the reply
                    // reaches the actor that sent it.
                    case Success(output)    => sender ! output
                    // Wrapping the exception in Status.Failure makes an ask-based caller's future
                    // complete as failed rather than with an ordinary value.
                    case Failure(e)         => sender ! akka.actor.Status.Failure(e)
                }
            }
        }
        
        /**
         * The command runs on the global execution context, so the actor returns at once and can
         * take its next message before this one has finished.
         */
        def actInFuture(actorMessage : QMessage) {
            val future = Future[Output] { SetDefaultNetNameCommand.executeAllTheWay(
                        actorMessage.input,
                        actorMessage.commandSet.domainLogicRef)
                }
                
            // Now Ack the sender (if required)
            val recipient = sender
            if (actorMessage.ack) { //TODO: Macro gen from noAck
                // The callback runs later on a pool thread, when sender may already name another
                // message's sender, which is why it replies to recipient, captured beforehand;
                // with ack false the outcome, failures included, is reported to no one.
                future.onComplete {
                    case Success(output)    => recipient ! output
                    case Failure(e)         => recipient ! akka.actor.Status.Failure(e)
                }
            }
        }
    }
    
    //-- Production ---------------------------------------------------------------------------------------------------- //
    
    def prod(pre : Pre, domainLogicRef : DomainLogicRef) : (EventRaised, Output) = {
        // The domain code produces the event from the Pre; Output has no fields, so the pair's
        // second element is always an empty Output().
        val eventRaised = new com.quamevex.valeydomain.commandset.flow.FlowCommandSetCode(domainLogicRef)
                                            .setDefaultNetName(pre) //TODO: Macro generate boiler plate

        return eventRaised -> Output()
    }
    
    //-- Pre Processing ------------------------------------------------------------------------------------------------ //
    
    // TODO: Macro write the rest of the command ..... 
    def pre(f : Pre => EventRaised) : Pre => EventRaised = f

    /**
     * Lifts a function over Input to one over Pre; for example Pre(Input("a","b"), ref) calls f
     * with Input("a","b").
     */
    def apply(f : Input => EventRaised) : Pre => EventRaised = (pre : Pre) => f(pre.input)
    
    /**
     * Resolved on first access; Try stores a lookup failure as a Failure value, so a failed lookup
     * is kept and not retried on later reads.
     */
    lazy val streamHandler :scala.util.Try[com.iteration3.smile.domain.command.DomainStreamHandler]= scala.util.Try(com.iteration3.Smile.grabWithNamedAnnotated[com.iteration3.smile.domain.command.DomainStreamHandler](
                "com.quamevex.valeystream.stream.ValeyStreamEvent"))
    lazy val streamWriter : Option[com.iteration3.smile.stream.StreamWriter] = Some(com.quamevex.valeystream.ValeyStreamWriter)
    
    /**
     * Each call asks Smile.grab for a DomainLogicRef afresh; nothing here caches it.
     */
    def createDomainLogicRef = com.iteration3.Smile.grab[DomainLogicRef]
    
    def createPre(input : Input, domainLogicRef : DomainLogicRef) = Pre(input, domainLogicRef)
            
    /**
     * Post gets pre.input, so it sees the same Input that the Pre checks ran against.
     */
    def createPost(
            domainLogicRef : DomainLogicRef,
            pre             : Pre,
            output          : Output,
            eventRaised     : EventRaised) = new Post(
                    input = pre.input,
                    domainLogicRef,
                    pre,
                    output,
                    eventRaised)
    
    //-- Input Schema -------------------------------------------------------------------------------------------------- //
    
    case class Input(
            val fqFlowName  : String,
            val netName     : String) extends com.iteration3.smile.domain.command.CommandInput {
        /**
         * The cast holds because jsonWrites in the companion builds its value with Json.obj.
         */
        def toJson : play.api.libs.json.JsObject = play.api.libs.json.Json.toJson(this).asInstanceOf[play.api.libs.json.JsObject]

        /**
         * Null fields are printed explicitly, for example Input(null, "n") gives
         * "SetDefaultNetNameCommand.Input(fqFlowName=null,netName=n)".
         */
        override def toString() : String = s"SetDefaultNetNameCommand.Input(${if (fqFlowName == null) "fqFlowName=null" else s"fqFlowName=${fqFlowName.toString}"},${if (netName == null) "netName=null" else s"netName=${netName.toString}"})"
    }

    object Input {
        /**
         * Input("f", "n") is written as {"fqFlowName":"f","netName":"n"}.
         */
        implicit val jsonWrites = new play.api.libs.json.Writes[Input] {
            def writes(me: Input) = play.api.libs.json.Json.obj(
                ("fqFlowName" -> play.api.libs.json.Json.toJson(me.fqFlowName)),
                ("netName" -> play.api.libs.json.Json.toJson(me.netName)))
        }
    }
    
    //-- Pre Schema ---------------------------------------------------------------------------------------------------- //
    
    // TODO: Macro Gen Boilerplate
    case class Pre(val input : Input, domainLogicRef : DomainLogicRef) extends com.iteration3.smile.domain.command.CommandPre {

        /**
         * Does nothing, so the lazy checks below stay deferred until a constraint thunk, require
         * or failFirst reads them.
         */
        def forceCompute() {}

        /**
         * The flow lookup runs at most once per Pre and is cached.
         */
        lazy val flowNameExists = domainLogicRef.flowDomain.flowNameExists(input.fqFlowName)
        // A net is only looked up when its flow exists
        lazy val netExists = flowNameExists match {
            case true => domainLogicRef.flowDomain.netExistsForFlow(input.fqFlowName, input.netName)
            // A missing flow counts as an existing net, so a missing flow shows up as one failure,
            // flowNameExists, and not as two.
            case _ => true
        }
    
        /**
         * A new list is built on each call, but its thunks read the lazy vals, so the domain
         * lookups still run at most once even when require and failFirst are both used.
         */
        def clist : List[Constraint] = List(
            new Constraint("flowNameExists", "failed:flowNameExists", () => flowNameExists, Nil),
            new Constraint("netExists", "failed:netExists", () => netExists, Nil))

        /**
         * Cached after first use, whereas failFirst checks the constraints again on every call.
         */
        lazy val require: Map[String,String] = ConstraintsChecker.checkConstraints(clist)
        def failFirst() : Option[String] = ConstraintsChecker.checkConstraintsFailFirst(clist)
    }
    
    //-- Output Schema ------------------------------------------------------------------------------------------------- //
    // Command output is defined by what it's event(s) update
    
    // TODO: Macro Gen From Event
    case class Output() extends com.iteration3.smile.domain.command.CommandOutput {
        /**
         * Since Output has no fields, this always yields the empty object {}.
         */
        def toJson : play.api.libs.json.JsObject = play.api.libs.json.Json.toJson(this).asInstanceOf[play.api.libs.json.JsObject]

        override def toString() : String = "Output()"
    }

    object Output {
        implicit val jsonWrites = new play.api.libs.json.Writes[Output] {
            def writes(me: Output) = play.api.libs.json.Json.obj(
                )
        }
    }

    
    //-- EventRaised Schema -------------------------------------------------------------------------------------------- //
    
    class EventRaised(
            val defaultNetSet : com.quamevex.valeystream.stream.FlowDefaultNetSet)(
            val tagging : com.iteration3.smile.stream.Tagging = com.iteration3.smile.stream.Tagging()) extends com.iteration3.smile.domain.command.CommandEventRaised {
        
        /**
         * Keeps the current tagging while replacing only defaultNetSet.
         */
        def copy(
            defaultNetSet : com.quamevex.valeystream.stream.FlowDefaultNetSet = this.defaultNetSet) = 
                new EventRaised(
                    defaultNetSet
                    )(tagging)
                
        /**
         * Keeps defaultNetSet and swaps in the given tagging.
         */
        def withTagging(tag : com.iteration3.smile.stream.Tagging) = 
            new EventRaised(
                defaultNetSet
                )(tag)
        
        /**
         * The single FlowDefaultNetSet is wrapped as a one-element list of raised events.
         */
        val eventList = List(defaultNetSet)
    }
    
    object EventRaised {
        /**
         * Builds an event with the default Tagging().
         */
        def apply(defaultNetSet : com.quamevex.valeystream.stream.FlowDefaultNetSet) = new EventRaised(defaultNetSet)()
    }
    
    //-- Post Schema --------------------------------------------------------------------------------------------------- //
    
    class Post(input: Input, domainLogicRef : DomainLogicRef, pre : Pre, output : Output, eventRaised : EventRaised) extends com.iteration3.smile.domain.command.CommandPost {
        /**
         * Post declares no constraints, so require is the result of checking an empty list.
         */
        lazy val require: Map[String,String] = ConstraintsChecker.checkConstraints(List())
    }
    
}
