package com.quamevex.valeydomain.commandset.taskinternal

//------------------------------------------------------------------------------------------
//                            >>> User Area Starts here <<<
//------------------------------------------------------------------------------------------

import scala.concurrent.Future

import scala.util.{Try, Success, Failure}
import akka.actor.Status

import scala.concurrent.ExecutionContext.Implicits.global

import play.api.libs.json.Writes
import play.api.libs.json.Json
import play.api.libs.json.JsObject

import com.iteration3.Smile
import com.iteration3.smile._
import com.iteration3.smile.common._
import com.iteration3.smile.domain.command._
import com.iteration3.smile.stream._

import com.quamevex.valeystream.stream._
import com.quamevex.valeystream.ValeyStreamWriter

//------------------------------------------------------------------------------------------
//                             User Area Ends here
//------------------------------------------------------------------------------------------

/** The customizable types of UpdateDocumentCommand.
  */
trait UpdateDocumentCommandTypes extends CommandTypes {
	type Input = UpdateDocumentCommand.Input
	type Output = UpdateDocumentCommand.Output
	type EventRaised = UpdateDocumentCommand.EventRaised
	type DomainLogicRef = com.quamevex.valeydomain.commandset.taskinternal.DomainLogicRef
	type Pre = UpdateDocumentCommand.Pre
	type Post = UpdateDocumentCommand.Post
}

/** This object captures the static aspects of a Command.
  *
  *  It is a subclass of Command[T] where T captures all
  *  "customizable" types for commands; here T is
  *  UpdateDocumentCommandTypes.
  */
object UpdateDocumentCommand extends Command[UpdateDocumentCommandTypes] {
	type DomainLogicRef = com.quamevex.valeydomain.commandset.taskinternal.DomainLogicRef

	/** Input of this command.
	  *  @param flowId  The flow whose document is updated.
	  *  @param taskId  The task within the flow.
	  */
	case class Input(
		flowId: Id,
		taskId: Id
		) extends CommandInput {

		/**
		 * Uses the implicit Writes in the companion. That Writes always returns a JsObject, so the
		 * cast cannot fail.
		 */
		def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]

		/**
		 * Null checks stop toString from throwing on a partly built input.
		 */
		override def toString(): String =
			"UpdateDocumentCommand.Input(" +
			(if (flowId == null) "flowId=null" else "flowId=" + flowId.toString) +
			"," +
			(if (taskId == null) "taskId=null" else "taskId=" + taskId.toString) +
			")"

	} // end-Input

	object Input {
		implicit val jsonWrites = new Writes[Input] {
			def writes(me: Input): JsObject = Json.obj(
				"flowId" -> Json.toJson(me.flowId),
				"taskId" -> Json.toJson(me.taskId)
				)
		}
	}

	/** Pre captures all stuff seen by the user before an
	  *  (attempted) execution of the command.
	  *  Pre is expected to check that the command can indeed
	  *  be executed (ie validation), do whatever is required
	  *  before executing the command, and help the user
	  *  make any decisions about executing the command. In
	  *  simple cases one may not need any of this.
	  *  At the minimal, Pre would typically compute a Set of
	  *  (i) Errors due to which this command cannot be executed, and
	  *  (ii) Outputs which would help the user make a decision
	  *  about executing the command.
	  *  @constructor   Users should not create/use this directly. 
	  *                 The framework calls "createPre(Input, DomainLogicRef)" to
	  *                 create a Pre from Input.
	  *  @param input   The input.
	  */
	case class Pre(
		input: Input,
		val domainLogicRef: DomainLogicRef
		) extends CommandPre {

		/**
		 * Intentionally empty, so notDeferred is still computed only when a constraint is first
		 * read.
		 */
		def forceCompute(): Unit = {}

    // Lazy, so isBeingDeferred is queried at most once per Pre, on the first use of clist, require
    // or failFirst. Later calls reuse that answer even if the task's state changes.
    lazy val notDeferred: Boolean = !(domainLogicRef.taskDomain.isBeingDeferred(input.taskId))

    def clist: List[Constraint] =
    	List(
    		Constraint(
    			"notDeferred",
    			"failed:notDeferred",
    			notDeferred
    			)
    		)

		// ---- Derived Stuff, depends on the code above
		//      SHOULD Be seen as a part of the code above
		//      This is for a human derived 'view' of what's "inside"
		//      formal 'case class Derived()' would not be a bad idea

		lazy val require: Map[String,String] =
			ConstraintsChecker.checkConstraints(clist)

    // Re-evaluates clist on each call, but notDeferred stays cached, so repeated calls give the
    // same answer.
    def failFirst(): Option[String] =
    	ConstraintsChecker.checkConstraintsFailFirst(clist)


	} // end-Pre

	/** Output captures all stuff shown to the user after an
	  *  ATTEMPTED (but possibly failed) Execution of the Command.
	  *  This command returns no values.
	  */
	case class Output(
		// user-area-starts
    // user-area-ends
		) extends CommandOutput {

		def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]

		override def toString(): String = "Output()"

	}  // end-Output

	object Output {
		implicit val jsonWrites = new Writes[Output] {
			def writes(me: Output): JsObject = Json.obj()
		}
	}

	/** This captures the events that were actually
	  *  raised by executing this command.
	  *  @param docUpdated  The document-updated event.
	  *  @param tagging     The tags for the events.
	  */
	class EventRaised(// user-area-starts
	  val docUpdated: FlowDocumentUpdated
		// user-area-ends
	)(val tagging: Tagging = new Tagging())
	extends CommandEventRaised {

		/**
		 * copy keeps the existing tagging. Use withTagging to replace it.
		 */
		def copy(docUpdated: FlowDocumentUpdated = docUpdated): EventRaised =
			new EventRaised(docUpdated)(tagging)

		// ---- Derived Stuff, depends on the code above
		//      SHOULD Be seen as a part of the code above
		//      This is for a human derived 'view' of what's "inside"
		//      formal 'case class Derived()' would not be a bad idea

		/** This sets the tags for this command.
		  *
		  *  @param tag The tags.
		  */
		def withTagging(tag: Tagging): EventRaised = {
			new EventRaised(
				docUpdated
			)(
				tag
			)
		}

		/**
		 * Holds exactly one event and is fixed when the object is built.
		 */
		val eventList: List[FlowDocumentUpdated] = List(
			docUpdated // user-area: modify as needed
			)
 

	}  // end-EventRaised

	object EventRaised {
		def apply(docUpdated: FlowDocumentUpdated): EventRaised =
			// Each event gets its own new Tagging when none is given.
			new EventRaised(docUpdated)()
	}

	/** Post captures all stuff for internal-view
	  *  pertaining to this command.
	  *  @constructor   Users should not use this directly. The framework calls
	  *                 "createPost(DomainLogicRef, Pre, Output, EventRaised)" to
	  *                 generate the object from the command-execution outputs.
	  *  @param input       The input.
	  *  @param pre         The Pre captured before the command execution.
	  *  @param output      The Output from the command execution.
	  *  @param eventRaised The EventRaised by the command execution (if
	  *                     it was actually successfully executed.
	  */
	class Post(
		input: Input,
		domainLogicRef: DomainLogicRef,
		pre: Pre,
		output: Output,
		eventRaised: EventRaised
		) extends CommandPost {

			/**
			 * Post carries no constraints of its own, so checks happen only in Pre.
			 */
			lazy val require: Map[String,String] = {
				def clist: List[Constraint] = List()
				ConstraintsChecker.checkConstraints(clist)
			}

	}  // end-Post

	/** Lifts a function on the Input of this Command
	    to a function on its Pre.
	 */
	def apply(f: (Input) => EventRaised): (Pre) => EventRaised =
		// The lifted function sees only the input, never the domainLogicRef held by Pre.
		given => f(given.input)

	/** Returns the given function on the Pre of this Command.
	 */
	def pre(f: (Pre) => EventRaised): (Pre) => EventRaised = f

  //-----------------------------

	/** Create the domain-logic-ref.
	  */
	def createDomainLogicRef: DomainLogicRef = {
    // Here we pull out the Smile Managed instance of 
    // com.quamevex.valeydomain.commandset.taskinternal.DomainLogicRef
    Smile.grab[DomainLogicRef]
  }

	/** Create a pre object from the Input.
	  */
	def createPre(
		input: Input,
		domainLogicRef: DomainLogicRef
		): Pre = {
		Pre(input, domainLogicRef)
	}

	/** Executes the command on the domain and pairs the
	  *  raised events with the output.
	  */
	def prod(pre: Pre, domainLogicRef: DomainLogicRef): (EventRaised, Output) =
		// Output is always empty because this command returns no values. The result depends only
		// on the events raised by updateDocument.
		new TaskInternalCommandSetCode(domainLogicRef).updateDocument(pre) -> Output()

	/** Create a post object.
	  */
	def createPost(
		domainLogicRef: DomainLogicRef,
		pre: Pre,
		output: Output,
		eventRaised: EventRaised
		): Post = {

		new Post(pre.input, domainLogicRef, pre, output, eventRaised)
	}

  // -- COMMANDQMESSAGE

  /** Represents the unification of Command Name and
   *  Command Input, thus this captures an "invocation"
   *  of the command. This is the Message that a Command
   *  Actor would want to consume.
   *
   *  @param commandSet The command set providing the domain-logic-ref.
   *  @param input      Input to this command invocation.
   *  @param ack        Whether the output (or the failure) is to be
   *                    sent back to the sender.
   */ 
  case class QMessage(
    commandSet: TaskInternalCommandSet,
    input: Input, ack: Boolean) extends CommandQMessage {
  }

  /** This trait must be supplied when creating an Actor
   *  for this command. It provides the functionality of
   *  how to handle an incoming command message and
   *  send the response back.
   */
  trait ActorFragment { this: akka.actor.Actor =>
    /** Call this from "receive" when you receive
     *  the appropriate message. This will invoke the
     *  command and send the outputs back to the "sender"
     *
     *  @param actorMessage The received Message to process.
     */
    def act(actorMessage: QMessage): Unit = {

      // Try turns a non-fatal exception from the command into a value, so the actor does not fail.
      // The caller gets Status.Failure, which makes an ask-style future complete with that
      // exception.
      val t = Try {
        executeAllTheWay(
          actorMessage.input, actorMessage.commandSet.domainLogicRef)
      }

      // When ack is false the Try result is discarded, so a failure is swallowed as well as the
      // output.
      if(actorMessage.ack)
      t match {
        case Success(output) => sender ! output
        case Failure(e)      => sender ! Status.Failure(e)
      }
    }

    /** Identical to act(actorMessage) but performs the action in a Future
     */
    def actInFuture(actorMessage: QMessage): Unit = {

      // Runs on the global execution context imported above, not on the actor's thread, so act and
      // actInFuture can finish in a different order than messages arrived.
      val future = Future {
        executeAllTheWay(
          actorMessage.input, actorMessage.commandSet.domainLogicRef)
      }

      // Capture sender before the Future finishes. Sender is actor state, and by the time
      // onComplete runs it may name the sender of a later message, so the reply could go to the
      // wrong actor.
      val destination = sender
      // The Future has already started whether or not ack is set. When ack is false its result or
      // failure is dropped, and the caller gets no reply.
      if(actorMessage.ack)
      future onComplete {
        case Success(output) => 
          destination ! output
        case Failure(e)      => 
          destination ! Status.Failure(e)
      }
    }
  }

  //-----------------------------------

	/** The fully qualified name of this command.
	  */
	val fqName = "ValeyDomain::TaskInternal.updateDocument"

	lazy val streamHandler =
    // Try holds a failed lookup as a Failure instead of throwing. Being lazy, the lookup runs once
    // on first access, and a Failure stays cached after that.
    Try {
      Smile.grabWithNamedAnnotated[DomainStreamHandler](
        "com.quamevex.valeystream.stream.ValeyStreamEvent")
    }

  // Always Some, so callers never see a missing writer.
  lazy val streamWriter: Option[StreamWriter] = Some(ValeyStreamWriter)

}
