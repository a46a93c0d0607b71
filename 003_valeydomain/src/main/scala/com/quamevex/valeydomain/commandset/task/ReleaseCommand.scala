/*
 * Defines the task release command: an Input naming a flow, a task and an optional net, a Pre
 * whose lazily computed domain checks form the constraint list, and a Post with no constraints.
 * prod hands the Pre to TaskCommandSetCode's release, which yields the raised events, and pairs
 * them with an empty Output. ActorFragment runs executeAllTheWay for a queued message, either
 * inline or in a Future, and replies to the sender only when ack is set.
 */
package com.quamevex.valeydomain.commandset.task

import com.iteration3.Smile
import com.iteration3.smile._
import com.iteration3.smile.domain.command._
import com.iteration3.smile.common._
import com.iteration3.smile.stream._
import play.api.libs.json._
import scala.util.{ Failure, Success }
import scala.concurrent.ExecutionContext.Implicits.global
import scala.concurrent.Future
import com.quamevex.valeystream.stream._
import com.quamevex.valeystream.ValeyStreamWriter

object ReleaseCommand extends Command[ReleaseCommandTypes] {
	type DomainLogicRef = com.quamevex.valeydomain.commandset.task.DomainLogicRef

	val fqName = "ValeyDomain::Task.release"

	case class Input (
									fqFlowName: String,
									taskName: String,
									netName: Option[String] = None
								 ) extends CommandInput {
		def toJson:JsObject = Json.toJson(this).asInstanceOf[JsObject]

		/**
		 * Each field is null-guarded; netName prints as the Option itself, e.g. Input("f","t")
		 * gives "ReleaseCommand.Input(fqFlowName=f,taskName=t,netName=None)".
		 */
		override def toString(): String = "ReleaseCommand.Input(" +
			(if (fqFlowName == null) "fqFlowName=null" else "fqFlowName=" + fqFlowName.toString) + "," +
			(if (taskName == null) "taskName=null" else "taskName=" + taskName.toString) + "," +
			(if (netName == null) "netName=null" else "netName=" + netName.toString) + ")"
	}

	object Input {
		implicit val jsonWrites = new Writes[Input] {
			def writes(me:Input) = Json.obj(
				"fqFlowName" -> me.fqFlowName,
				"taskName" -> me.taskName,
				"netName" -> me.netName
			)
		}
	}
	
	case class Pre (
									 input: ReleaseCommand.Input,
									 domainLogicRef: DomainLogicRef
								 ) extends CommandPre {
		/**
		 * Does nothing, so each lazy check runs only when clist first reads it.
		 */
		def forceCompute(): Unit = {}

		lazy val flowNameExists : Boolean = domainLogicRef.flowDomain.flowNameExists(input.fqFlowName)

		lazy val taskNameExists : Boolean = domainLogicRef.taskDomain.taskNameExists(input.fqFlowName, input.taskName)

		// a net is only checked when the flow exists and a net name is given
		lazy val netExists: Boolean  = if (flowNameExists && input.netName.present) domainLogicRef.flowDomain.netExistsForFlow(input.fqFlowName, input.netName.get) else
			// A missing flow or absent net name passes here, so a bad flow is reported once, by
			// flowNameExists.
			true

		/**
		 * An unknown task counts as stalled, leaving taskNameExists as the only failing check;
		 * netName is passed on as the Option.
		 */
		lazy val stalled : Boolean = if (taskNameExists) domainLogicRef.taskDomain.isTaskStalled(input.fqFlowName, input.taskName, input.netName) else true

		/**
		 * Rebuilt on every call, but the lazy vals mean each domain query runs at most once per
		 * Pre; the list order is flow, task, net, stalled.
		 */
		def clist = 
			List(
						Constraint(
							"flowNameExists",
							"failed:flowNameExists",
							flowNameExists,
							Nil
						),
						Constraint(
							"taskNameExists",
							"failed:taskNameExists",
							taskNameExists,
							Nil
						),
						Constraint(
							"netExists",
							"failed:netExists",
							netExists,
							Nil
						),
						Constraint(
							"stalled",
							"failed:stalled",
							stalled,
							Nil
						)					
			)

		/**
		 * Lazy, so the full check runs once and is cached, while failFirst recomputes on each
		 * call.
		 */
		lazy val require = ConstraintsChecker.checkConstraints(clist)
		
		def failFirst() = ConstraintsChecker.checkConstraintsFailFirst(clist)
	}

	case class Output () extends CommandOutput {
		def toJson:JsObject = Json.toJson(this).asInstanceOf[JsObject]

		override def toString(): String = "Output()"
	}

	object Output {
		implicit val jsonWrites = new Writes[Output] {
			def writes(me:Output) = Json.obj(
			)
		}
	}

	/**
	 * Tagging sits in a second parameter list, so copy keeps the current tagging and only
	 * withTagging replaces it.
	 */
	class EventRaised (
		val set:TaskStallUnset,
		val created:List[TaskCreated] = Nil
	)(val tagging:Tagging = Tagging()) extends CommandEventRaised {
		def copy(set:TaskStallUnset = set, created:List[TaskCreated] = created): EventRaised = new EventRaised(set, created)(tagging)

		def withTagging(tag:Tagging): EventRaised = new EventRaised(set, created)(tag)

		/**
		 * Always two entries: the stall-unset event and the whole created list as one element,
		 * however many tasks it holds.
		 */
		val eventList = List(set, created)
	}	

	object EventRaised {
		/**
		 * Builds the event with a default Tagging().
		 */
		def apply (
			set:TaskStallUnset,
			created:List[TaskCreated] = Nil
		) = new EventRaised(set, created)()
	}

	class Post (
										input: ReleaseCommand.Input,
										domainLogicRef: DomainLogicRef,
										pre: ReleaseCommand.Pre,
										output: ReleaseCommand.Output,
										eventRaised :ReleaseCommand.EventRaised
									) extends CommandPost {
		lazy val require = ConstraintsChecker.checkConstraints(List())
	}
	
	/**
	 * Wrapped in Try so a failed lookup is kept as a Failure value instead of throwing on first
	 * access.
	 */
	lazy val streamHandler = scala.util.Try(Smile.grabWithNamedAnnotated[DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent"))
	lazy val streamWriter: Option[StreamWriter] = Some(ValeyStreamWriter)

	override def createDomainLogicRef:DomainLogicRef = Smile.grab[DomainLogicRef]
	override def createPre(
		input: ReleaseCommand.Input, 
		domainLogicRef: DomainLogicRef
	) = Pre(
		input, 
		domainLogicRef
	)

	/**
	 * The result is a pair of the events from release applied to pre and an empty Output.
	 */
	override def prod (
		pre: ReleaseCommand.Pre,
		domainLogicRef: DomainLogicRef
	) = new TaskCommandSetCode(domainLogicRef).release.apply(pre) -> 
		ReleaseCommand.Output()
	
	override def createPost (domainLogicRef: DomainLogicRef, pre:ReleaseCommand.Pre, output:ReleaseCommand.Output, eventRaised:ReleaseCommand.EventRaised) =
		new Post(pre.input, domainLogicRef, pre, output, eventRaised)

	def pre (f: Pre => EventRaised) = f
	/**
	 * Adapts an Input-based body to the Pre-based form by passing only pre.input.
	 */
	def apply (f: Input => EventRaised) = (pre:Pre) => f (pre.input)

	case class QMessage (
		commandSet: TaskCommandSet,
	  input: ReleaseCommand.Input,
	  ack:Boolean
	) extends CommandQMessage

	trait ActorFragment { this: akka.actor.Actor ⇒
		/**
		 * Runs on the actor's own thread; Try turns any exception into a Status.Failure reply, and
		 * nothing is sent when ack is false.
		 */
		def act (actorMessage: ReleaseCommand.QMessage) {
			val t = scala.util.Try(
				executeAllTheWay (
				 	actorMessage.input, 
					actorMessage.commandSet.domainLogicRef
				)
			)

			if (actorMessage.ack) {
				t match {
					case Success(output) => 
						sender ! output

					case Failure(e) => 
						sender ! akka.actor.Status.Failure(e)
				}
			}
		}

		def actInFuture (actorMessage: ReleaseCommand.QMessage) {
			val future = Future {
				executeAllTheWay (
				 	actorMessage.input, 
					actorMessage.commandSet.domainLogicRef
				)
			}

			// Captured before the callback because onComplete runs later, off the actor thread,
			// when sender may already refer to another message.
			val recipient = sender

			if (actorMessage.ack) {
				future onComplete {
					case Success(output) => 
						recipient ! output

					case Failure(e) => 
						recipient ! akka.actor.Status.Failure(e)
				}
			}
		}
	}		
}

/**
 * Binds each generic command type to this command's concrete classes.
 */
trait ReleaseCommandTypes extends CommandTypes {
	type Input = ReleaseCommand.Input
	type Output = ReleaseCommand.Output 
	type EventRaised = ReleaseCommand.EventRaised
	type DomainLogicRef = com.quamevex.valeydomain.commandset.task.DomainLogicRef
	type Pre = ReleaseCommand.Pre
	type Post = ReleaseCommand.Post
}
