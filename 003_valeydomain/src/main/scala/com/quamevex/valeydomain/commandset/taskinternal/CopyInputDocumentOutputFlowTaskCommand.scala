package com.quamevex.valeydomain.commandset.taskinternal

import com.iteration3.Smile
import com.iteration3.smile._
import com.iteration3.smile.common.{Constraint, ConstraintsChecker}
import com.iteration3.smile.domain.command._
import com.iteration3.smile.stream.{StreamWriter, Tagging}
import com.quamevex.valeystream.ValeyStreamWriter
import com.quamevex.valeystream.stream.TaskOutputSaved
import play.api.libs.json._
import scala.concurrent.Future
import scala.util._
/** Groups all types used by the command. */
trait CopyInputDocumentOutputFlowTaskCommandTypes extends CommandTypes{
	type Input = CopyInputDocumentOutputFlowTaskCommand.Input
	type Output = CopyInputDocumentOutputFlowTaskCommand.Output
	type EventRaised = CopyInputDocumentOutputFlowTaskCommand.EventRaised
	type DomainLogicRef = com.quamevex.valeydomain.commandset.taskinternal.DomainLogicRef
	type Pre = CopyInputDocumentOutputFlowTaskCommand.Pre
	type Post = CopyInputDocumentOutputFlowTaskCommand.Post
}

/** Companion object for the command */
object CopyInputDocumentOutputFlowTaskCommand  extends  Command[CopyInputDocumentOutputFlowTaskCommandTypes]{

	/* ----- AKKA MESSAGE DEFINITON ---- */
	case class QMessage(commandSet: TaskInternalCommandSet, input: Input, ack: Boolean) extends CommandQMessage

	trait ActorFragment {
		this: akka.actor.Actor =>

		def act(actorMessage: QMessage): Unit ={
			val t = Try {
				executeAllTheWay(actorMessage.input, actorMessage.commandSet.domainLogicRef)
			}
			// Without ack the result is discarded, so a failure is never reported back to anyone.
			if (actorMessage.ack) {
				t match {
					case Success(output) => sender() ! output
					// Wrapping the exception in Status.Failure makes an ask-style caller's future
					// fail instead of completing with the exception as a value.
					case Failure(e) => sender() ! akka.actor.Status.Failure(e)
				}
			}
		}
		def actInFuture (actorMessage: QMessage): Unit ={
			import scala.concurrent.ExecutionContext.Implicits.global
			val future = Future {
				executeAllTheWay(actorMessage.input, actorMessage.commandSet.domainLogicRef)
			}
			// Capture the sender before the future runs, because sender() read later in the
			// callback would point at whatever message the actor handles by then.
			val recipient = sender()
			if (actorMessage.ack) {
				future.onComplete {
					case Success(output) => recipient ! output
					case Failure(e) => recipient ! akka.actor.Status.Failure(e)
				}
			}
		}
	}


	/** Input key of the command */
	case class Input(taskId: Id) extends CommandInput  {

		def toJson: JsObject = {
			// The cast holds because jsonWrites always builds a JsObject.
			Json.toJson(this)(Input.jsonWrites).asInstanceOf[JsObject]
		}

		override def toString(): String = {
			// Guards against a null taskId so toString never throws.
			val taskIdStr = if (taskId == null) "taskId=null" else ("taskId=" + taskId.toString)
			"CopyInputDocumentOutputFlowTaskCommand.Input(" + taskIdStr + ")"
		}
	}

	/** Output value of the command */
	case class Output() extends CommandOutput {
		def toJson: JsObject = {
			Json.toJson(this)(Output.jsonWrites).asInstanceOf[JsObject]
		}
		override def toString(): String = "Output()"
	}

	/**
	 * Tagging sits in a second parameter list with a default, so EventRaised(outputSaved) gets
	 * fresh tagging while copy and withTagging choose it explicitly.
	 */
	class EventRaised(val outputSaved: TaskOutputSaved)(val tagging: Tagging = new Tagging()) extends CommandEventRaised {

		/**
		 * copy keeps the current tagging; only withTagging replaces it.
		 */
		def copy(outputSaved: TaskOutputSaved = outputSaved): EventRaised = {
			new EventRaised(outputSaved)(tagging)
		}

		def withTagging(tag: Tagging): EventRaised =   new EventRaised(outputSaved)(tag)

		val eventList: List[TaskOutputSaved] = List(outputSaved)
	}

	object EventRaised {
		def apply(outputSaved: TaskOutputSaved): EventRaised = new EventRaised(outputSaved)()
	}

	/** Implicit converters for [[Input]] */
	object Input {
		implicit val jsonWrites = new Writes[Input] {
			def writes(me: Input): JsObject = {
				Json.obj(
					"taskId" -> Json.toJson(me.taskId)(IdWrites)
				)}
		}
	}
	/** Implicit converters for [[Output]] */
	object Output {
		implicit val jsonWrites = new Writes[Output] {
			def writes(me: Output): JsObject = {
				Json.obj(
				)}
		}
	}

	def pre(f: Pre=>EventRaised) = f

	/** Apply for Pre. It hides some boilerplate inside pre-processor */
	/** Use this apply instead of [[Pre.apply]] */
	def apply(f: Input=>EventRaised): Pre => EventRaised = pre => f(pre.input)

	type DomainLogicRef = com.quamevex.valeydomain.commandset.taskinternal.DomainLogicRef

	/* ---- TASK INTERNAL TASK FACTORY ----- */

	def createDomainLogicRef: DomainLogicRef = Smile.grab[DomainLogicRef]

	/* ---- PRODUCER ----- */
	def prod(pre: Pre, domainLogicRef: DomainLogicRef): (EventRaised, Output) = {
		val produced = (new TaskInternalCommandSetCode(domainLogicRef).copyInputDocumentOutputFlowTask(pre))
		produced -> Output()
	}

	/** Command fully qualified name */
	val fqName: String = "ValeyDomain::TaskInternal.copyInputDocumentOutputFlowTask"

	/**
	 * Lookup failure is kept inside the Try rather than thrown when the object is first touched,
	 * and lazy defers the lookup until first use.
	 */
	lazy val streamHandler = Try[DomainStreamHandler]{Smile.grabWithNamedAnnotated[DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent")}
	lazy val streamWriter: Option[StreamWriter] = Some(ValeyStreamWriter)

	/** Precondition ([[Pre]]) for the command. <br/>
	 * Preprocessor are called in before producer to check the input for requirements. <br/>
	 * This is the primariy and preferred location for invariant checking.
	 *
	 * In pre-processor, we check the following:
	 *  - Constraints provided in [[Pre.require]] val.
	 */
	case class Pre(input: Input, domainLogicRef: DomainLogicRef)
		extends CommandPre with Serializable
	{
		def clist: List[Constraint] = List[Constraint]()

		def forceCompute(): Unit = {
		}
		/**
		 * Lazy, so the constraints are checked once on first access; clist is empty, so there is
		 * nothing to check.
		 */
		lazy val require = {
			ConstraintsChecker.checkConstraints(clist)
		}

		def failFirst(): Option[String] = {
			ConstraintsChecker.checkConstraintsFailFirst(clist)
		}
	}

	/** Creates the default pre-processor for this object */
	def createPre(input: Input, domainLogicRef: DomainLogicRef): Pre =
		Pre(input, domainLogicRef)

	class Post(input: Input, domainLogicRef: DomainLogicRef, pre: Pre, output: Output, eventRaised: EventRaised) extends CommandPost {
		lazy val require = {
			def clist: List[Constraint] = List[Constraint]()
			ConstraintsChecker.checkConstraints(clist)
		}
	}

	/** Creates the post processor for this object */
	def createPost(domainLogicRef: DomainLogicRef, pre: Pre, output: Output, eventRaised: EventRaised): Post =
		new Post(pre.input,domainLogicRef, pre, output, eventRaised)
}
