/*
 * Defines the force-fire-connector command for a flow. An Input naming a flow and a connector is
 * wrapped with a domain logic reference into a Pre, whose constraints reject the START connector,
 * unknown flow ids and inactive flows. prod hands the Pre to FlowCommandSetCode to build the
 * raised event, paired with an empty Output. Actors that mix in ActorFragment run the command
 * through executeAllTheWay and, when ack is set, reply with the output or a Status.Failure.
 */
package com.quamevex.valeydomain.commandset.flow

import akka.actor.{Actor, Status}
import com.iteration3.Smile._
import com.iteration3.smile._
import com.iteration3.smile.common._
import com.iteration3.smile.domain.command._
import com.iteration3.smile.stream.{StreamWriter, Tagging}
import com.quamevex.valeystream.ValeyStreamWriter
import com.quamevex.valeystream.stream.ForceFireConnectorRequested
import play.api.libs.json.{JsObject, Json, Writes, _}

import scala.concurrent.ExecutionContext.Implicits.global
import scala.concurrent.Future
import scala.util.{Failure, Success, Try}

object ForceFireConnectorCommand extends Command[ForceFireConnectorCommandTypes] {
val fqName = "ValeyDomain::Flow.forceFireConnector"

case class QMessage(commandSet: FlowCommandSet, input: Input, ack: Boolean) extends CommandQMessage
trait ActorFragment {
	this: Actor =>

	def act(actorMessage: QMessage): Unit = {
		// Try turns an exception thrown while executing into a Status.Failure reply; when ack is
		// false the result, failure included, is dropped.
		val t = Try(executeAllTheWay(actorMessage.input, actorMessage.commandSet.domainLogicRef))
		if (actorMessage.ack) {
			t match {
				case Success(output) => sender() ! output
				case Failure(e) => sender() ! Status.Failure(e)
			}
		}
	}

	// Runs the command off the actor thread; the reply goes to the sender captured before completion
	def actInFuture(actorMessage: QMessage): Unit = {
		// The command runs whether or not ack is set; only the reply depends on it.
		val future = Future(executeAllTheWay(actorMessage.input, actorMessage.commandSet.domainLogicRef))
		// Inside the onComplete callback, sender() could already refer to the sender of a later
		// message.
		val recipient = sender()
		if (actorMessage.ack) {
			future.onComplete {
				case Success(output) => recipient ! output
				case Failure(e) => recipient ! Status.Failure(e)
			}
		}
	}
}

type DomainLogicRef = com.quamevex.valeydomain.commandset.flow.DomainLogicRef

/**
 * The handler lookup runs on first access, and a failed lookup is kept as a Failure rather than
 * thrown while the object initialises.
 */
lazy val streamHandler: Try[DomainStreamHandler] =
	Try(grabWithNamedAnnotated[DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent"))

lazy val streamWriter: Option[StreamWriter] = Some(ValeyStreamWriter)

/**
 * The event is the command's only real result; Output carries no fields.
 */
def prod(pre: Pre, domainLogicRef: DomainLogicRef): (EventRaised, Output) = {
	new FlowCommandSetCode(domainLogicRef).forceFireConnector(pre) -> Output()
}

def pre(f: Pre => EventRaised): Pre => EventRaised = f

/**
 * Adapts a function of the Input alone into one taking a Pre, ignoring the domain logic reference.
 */
def apply(f: Input => EventRaised): Pre => EventRaised = pre => f(pre.input)

def createDomainLogicRef: DomainLogicRef = grab[DomainLogicRef]

def createPre(input: ForceFireConnectorCommand.Input, domainLogicRef: DomainLogicRef): Pre = Pre(input, domainLogicRef)
def createPost(domainLogicRef: DomainLogicRef, pre: Pre, output: Output, eventRaised: EventRaised): Post =
  new Post(pre.input, domainLogicRef, pre, output, eventRaised)

case class Input(flowId: Id, connectorName: String) extends CommandInput {
	def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]

	/**
	 * Exact, case-sensitive match, so "start" does not count as the start connector.
	 */
	lazy val isStartConnector: Boolean = connectorName == "START"

	override def toString(): String =
		// Null fields print as flowId=null or connectorName=null instead of failing inside
		// toString.
		s"ForceFireConnectorCommand.Input(${if (flowId == null) "flowId=null" else s"flowId=${flowId.toString}"},${if (connectorName == null) "connectorName=null" else s"connectorName=${connectorName.toString}"})"
}

object Input {
	implicit val jsonWrites = new Writes[Input] {
		def writes(me: Input) = Json.obj(
			"flowId" -> Json.toJson(me.flowId),
			"connectorName" -> Json.toJson(me.connectorName)
		)
	}
}

case class Output() extends CommandOutput {
	def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]

	override def toString(): String = "Output()"
}

object Output {
	implicit val jsonWrites = new Writes[Output] {
		def writes(me: Output) = Json.obj(
		)
	}
}

case class Pre(input: Input, domainLogicRef: DomainLogicRef) extends CommandPre {
	import input._

	def forceCompute(): Unit = {}

	lazy val canNotBeStart: Boolean = isStartConnector == false
	lazy val flowIdExists: Boolean = domainLogicRef.flowDomain.flowIdExists(flowId)
	/**
	 * For an unknown flow id this is true, so only flowIdExists fails and isActive is never asked
	 * about a missing id.
	 */
	lazy val flowActive: Boolean = if (flowIdExists) domainLogicRef.flowDomain.isActive(flowId) else true

	/**
	 * clist is rebuilt on each call, but the lazy flags it reads are evaluated at most once per
	 * Pre.
	 */
	def clist: List[Constraint] = List(
		Constraint("canNotBeStart", "failed:canNotBeStart", canNotBeStart),
		Constraint("flowIdExists", "failed:flowIdExists", flowIdExists),
		Constraint("flowActive", "failed:flowActive", flowActive)
	)

	lazy val require: Map[String, String] = ConstraintsChecker.checkConstraints(clist)

	def failFirst(): Option[String] = ConstraintsChecker.checkConstraintsFailFirst(clist)
}

class Post(input: Input, domainLogicRef: DomainLogicRef, pre: Pre, output: Output, eventRaised: EventRaised) extends CommandPost {

	lazy val require: Map[String, String] = {
		// Post has no postconditions, so require is computed from an empty list.
		def clist = List()
		ConstraintsChecker.checkConstraints(clist)
	}
}

class EventRaised(
	val requested: ForceFireConnectorRequested
)(val tagging: Tagging = new Tagging()) extends CommandEventRaised {

	/**
	 * copy keeps the current tagging, whereas withTagging replaces it.
	 */
	def copy(
		requested: ForceFireConnectorRequested = requested
	): EventRaised = new EventRaised(
		requested
	)(tagging)

	def withTagging(tag: Tagging): EventRaised =
		new EventRaised(
			requested
		)(tag)

	/**
	 * Always holds exactly the one requested event.
	 */
	val eventList: List[ForceFireConnectorRequested] = List(requested)
}

object EventRaised {
	/**
	 * A new event gets a fresh default Tagging.
	 */
	def apply(
		requested: ForceFireConnectorRequested
	): EventRaised = new EventRaised(
		requested
	)()
}
}

/**
 * Binds the generic command machinery's abstract type members to the classes nested in
 * ForceFireConnectorCommand.
 */
trait ForceFireConnectorCommandTypes extends CommandTypes {
	type Input = ForceFireConnectorCommand.Input
	type Output = ForceFireConnectorCommand.Output
	type EventRaised = ForceFireConnectorCommand.EventRaised
	type DomainLogicRef = com.quamevex.valeydomain.commandset.flow.DomainLogicRef
	type Pre = ForceFireConnectorCommand.Pre
	type Post = ForceFireConnectorCommand.Post
}
