/*
 * Defines the command that creates a flow. An Input names the flow, an optional net, a priority
 * and the initial document. A Pre wraps that Input with a DomainLogicRef and lazily asks the flow
 * domain and flow connector for the values its constraints need. prod hands the Pre to
 * FlowCommandSetCode.create, which returns an EventRaised (either Apply with a FlowCreated or
 * Stalled with a FlowStalled) and an Output holding the new flowId. Post checks no constraints.
 * ActorFragment runs the command for an actor message and replies only when the message asks for
 * an acknowledgement.
 */
package com.quamevex.valeydomain.commandset.flow

//smile --------------------------------------------------------------------------------------

import com.iteration3._
import com.iteration3.smile.common._
import com.iteration3.smile.domain.command._
import com.iteration3.smile.stream._
import com.iteration3.smile._

//--------------------------------------------------------------------------------------------

import scala.concurrent.Future
import scala.util.{Failure, Success, Try}

import play.api.libs.json._

import com.quamevex.valeystream.stream._
import com.quamevex.valeystream._

//--------------------------------------------------------------------------------------------

object CreateCommand extends Command[CreateCommandTypes] {

	type DomainLogicRef = com.quamevex.valeydomain.commandset.flow.DomainLogicRef

	val fqName = "ValeyDomain::Flow.create"

	/**
	 * The Try turns a failed handler lookup into a Failure value instead of an exception. Being
	 * lazy, the lookup happens on first access.
	 */
	lazy val streamHandler = scala.util.Try(Smile.grabWithNamedAnnotated[DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent"))

	lazy val streamWriter : Option[StreamWriter] = Some(ValeyStreamWriter)

	/**
	 * A new FlowCommandSetCode is built around the given domainLogicRef on every call.
	 */
	def prod(pre : Pre, domainLogicRef : DomainLogicRef) : (EventRaised, Output) = (new FlowCommandSetCode(domainLogicRef)).create(pre)

	/**
	 * Returns f unchanged.
	 */
	def pre(f :  (Pre) => (EventRaised, Output)) : (Pre) => (EventRaised, Output) = f

	/**
	 * Adapts a function that needs only the Input, so any derived Pre values are ignored.
	 */
	def apply(f : (Input) => (EventRaised, Output)) : (Pre) => (EventRaised, Output) = (pre : Pre) => f(pre.input)

	def createDomainLogicRef : DomainLogicRef = Smile.grab[DomainLogicRef]

	def createPre(input : Input, domainLogicRef : DomainLogicRef) : Pre = Pre(input, domainLogicRef)

	/**
	 * The Post receives pre.input as its input, so its input always matches the Pre it came from.
	 */
	def createPost(domainLogicRef : DomainLogicRef, pre : Pre, output : Output, eventRaised : EventRaised) : Post = new Post(pre.input, domainLogicRef, pre, output, eventRaised)

	//********************
	// INPUT
	//********************

	object Input {

		implicit val jsonWrites = new Writes[Input] {			
			def writes(me: Input) = Json.obj(
			    "fqFlowName"->me.fqFlowName,
			    "netName"->me.netName,
			    "priority"->me.priority,
			    "initDocument"->me.initDocument,
			    "teamCode"->me.teamCode,
			    "source"->me.source,
			    "whoCreated"->me.whoCreated,
			    "parentTaskId"->me.parentTaskId,
				"withFlowId"->me.withFlowId)
		}
	}

	case class Input(
		fqFlowName : String, 
		netName : Option[String] = None, 
		priority : Int = 1, 
		initDocument : String = "{}",
		teamCode : Option[String] = None,
		source : Option[String] = None,
		whoCreated : Option[String] = None,
		parentTaskId : Option[Id] = None,
		withFlowId : Option[Id] = None) extends CommandInput {

		/**
		 * The cast holds because the companion's Writes always builds its value with Json.obj.
		 */
		def toJson = Json.toJson(this).asInstanceOf[JsObject]

		/**
		 * Each reference field is checked for null first, so printing a partly built Input never
		 * throws. priority is an Int and cannot be null.
		 */
		override def toString() : String = s"CreateCommand.Input(${
			if(fqFlowName == null) "fqFlowName=null" else s"fqFlowName=${fqFlowName.toString}"},${
			if(netName == null) "netName=null" else s"netName=${netName.toString}"},${
			s"priority=${priority.toString}"},${
			if(initDocument == null) "initDocument=null" else s"initDocument=${initDocument.toString}"},${
			if(teamCode == null) "teamCode=null" else s"teamCode=${teamCode.toString}"},${
			if(source == null) "source=null" else s"source=${source.toString}"},${
			if(whoCreated == null) "whoCreated=null" else s"whoCreated=${whoCreated.toString}"},${
			if(parentTaskId == null) "parentTaskId=null" else s"parentTaskId=${parentTaskId.toString}"},${
			if(withFlowId == null) "withFlowId=null" else s"withFlowId=${withFlowId.toString}"})"
	}

	//********************
	// OUTPUT
	//********************

	object Output {
		implicit val jsonWrites = new Writes[Output] {			
			def writes(me : Output) = Json.obj("flowId"->me.flowId)
		}
	}

	case class Output(
			flowId : Id) extends CommandOutput {

		def toJson = Json.toJson(this).asInstanceOf[JsObject]

		override def toString() : String = s"Output(${if(flowId == null) "flowId=null" else s"flowId=${flowId.toString}"})"
	}

	//********************
	// EVENT RAISED
	//********************

	object EventRaised {
		
		/**
		 * tagging sits in a second parameter list. copy keeps the current tagging, and withTagging
		 * swaps it while keeping flowCreated.
		 */
		class Apply( 
			val flowCreated : FlowCreated)(val tagging : Tagging = new Tagging()) extends EventRaised {

			def copy(flowCreated : FlowCreated = flowCreated) = new Apply(flowCreated)(tagging)

			def withTagging(tag : Tagging) = new Apply(flowCreated)(tag)
			
			val eventList = List(flowCreated)
		}

		/**
		 * Mirrors Apply but carries a FlowStalled. Its eventList holds just that event.
		 */
		class Stalled(			
			val stalled : FlowStalled)(val tagging : Tagging = new Tagging()) extends EventRaised {

			def copy(stalled : FlowStalled = stalled) = new Stalled(stalled)(tagging)

			def withTagging(tag : Tagging) = new Stalled(stalled)(tag)
			
			val eventList = List(stalled)
		}

		/**
		 * Both factories start from a fresh default Tagging.
		 */
		def apply(flowCreated : FlowCreated) = new Apply(flowCreated)()

		def stalled(stalled : FlowStalled) = new Stalled(stalled)()		
	}

	abstract trait EventRaised extends CommandEventRaised {
		/**
		 * A failed cast becomes None through the Try. For a Stalled value, asApply gives None and
		 * asStalled gives Some.
		 */
		def asApply : Option[EventRaised.Apply] = scala.util.Try(this.asInstanceOf[EventRaised.Apply]).toOption
		def asStalled : Option[EventRaised.Stalled] = scala.util.Try(this.asInstanceOf[EventRaised.Stalled]).toOption
	}

	//********************
	// PRE
	//********************

	case class Pre(input : Input, domainLogicRef : DomainLogicRef) extends CommandPre {

		lazy val defaultNet : Option[String] = domainLogicRef.flowDomain.findDefaultNetForFlow(input.fqFlowName)

		lazy val selectedNet : String = domainLogicRef.flowDomain.selectNet(input.netName, defaultNet)

		/**
		 * Evaluates both lazy nets now, so later reads reuse the cached values instead of calling
		 * the domain again.
		 */
		def forceCompute() : Unit = {			
			defaultNet
			selectedNet
		}

		lazy val flowNameExists : Boolean = domainLogicRef.flowDomain.flowNameExists(input.fqFlowName)

		/**
		 * True if either net source exists. For example, netName None with a defaultNet of
		 * Some("x") gives true.
		 */
		lazy val netNamePresent : Boolean = input.netName.present || defaultNet.present 

		/**
		 * For a known flow, an explicit net name is checked against the domain; without one, only
		 * the presence of a default net counts. An unknown flow yields true, so only
		 * flowNameExists fails in that case.
		 */
		lazy val netExists : Boolean = if(flowNameExists) {
			if(input.netName.present) domainLogicRef.flowDomain.netExistsForFlow(input.fqFlowName, input.netName.get) else defaultNet.present
		} else {
			true
		}

		/**
		 * Reports true when the flow or the net is missing, so that case fails on flowNameExists or
		 * netExists alone and selectedNet is never checked against the domain.
		 */
		lazy val activeNet : Boolean = if(flowNameExists && netExists) domainLogicRef.flowDomain.isActiveNet(input.fqFlowName, selectedNet) else true

		/**
		 * Like activeNet, the domain is consulted only when both the flow and the net exist. This
		 * also keeps selectedNet from being computed for an unknown flow.
		 */
		lazy val canCreateDocument = if(flowNameExists && netExists) domainLogicRef.flowDomain.canCreateDocument(input.fqFlowName, selectedNet, input.initDocument) else true

		lazy val canCreateDisplayId = if(flowNameExists && netExists) domainLogicRef.flowDomain.canCreateDisplayId(input.fqFlowName, selectedNet, input.initDocument) else true

		/**
		 * Passes when no team code was given, or when the flow is unknown and flowNameExists
		 * already fails.
		 */
		lazy val teamCodeMatches = if(input.teamCode.present && flowNameExists) domainLogicRef.flowConnector.teamCodeExistForFlowName(input.teamCode.get, input.fqFlowName) else true

		//--------------------------------------------------

		def clist = List(
			Constraint("flowNameExists")("failed:flowNameExists"){flowNameExists},
			Constraint("netNamePresent")("failed:netNamePresent"){netNamePresent},
			Constraint("netExists")("failed:netExists"){netExists},
			Constraint("activeNet")("failed:activeNet"){activeNet},
			Constraint("canCreateDocument")("failed:canCreateDocument"){canCreateDocument},
			Constraint("canCreateDisplayId")("failed:canCreateDisplayId"){canCreateDisplayId},
			Constraint("teamCodeMatches")("failed:teamCodeMatches"){teamCodeMatches}
		)

		/**
		 * Lazy, so the constraints are checked at most once for each Pre.
		 */
		lazy val require = ConstraintsChecker.checkConstraints(clist: _*)

		def failFirst() : Option[String] = ConstraintsChecker.checkConstraintsFailFirst(clist: _*)
	}

	//********************
	// POST
	//********************

	class Post(
		input : Input,
		domainLogicRef : DomainLogicRef,
		pre : Pre,
		output : Output,
		eventRaised : EventRaised) extends CommandPost {

		/**
		 * Post defines no constraints, so the checker is called with none.
		 */
		lazy val require = ConstraintsChecker.checkConstraints()
	}

	//********************
	// ACTOR FRAGMENT
	//********************

	import scala.concurrent._
	import ExecutionContext.Implicits.global
	import akka.actor._

	/**
	 * ack decides whether the sender gets a reply.
	 */
	case class QMessage(
		commandSet : FlowCommandSet,
		input : Input,
		ack : Boolean) extends CommandQMessage

	trait ActorFragment { this : Actor => 

		/**
		 * Runs on the actor's own thread. The Try turns any exception into a Status.Failure reply.
		 * When ack is false, both the result and the error are dropped.
		 */
		def act(actorMessage : QMessage) : Unit = {
			val t = Try(executeAllTheWay(actorMessage.input)(actorMessage.commandSet.domainLogicRef))

			if(actorMessage.ack) {
				t match {
					case Success(output) => sender ! output
					case Failure(e) => sender ! akka.actor.Status.Failure(e)
				}
			}
		}

		/**
		 * Runs on the global execution context, so the actor can take its next message before this
		 * one finishes. When ack is false, no completion handler is registered.
		 */
		def actInFuture(actorMessage : QMessage) : Unit = {
			val f = Future { executeAllTheWay(actorMessage.input)(actorMessage.commandSet.domainLogicRef) }
			// capture the sender now, it is no longer valid when the future completes
			val recipient = sender

			if(actorMessage.ack) {
				f onComplete {
					case Success(output) => recipient ! output
					case Failure(e) => recipient ! akka.actor.Status.Failure(e)
				}
			}
		}
	}
}

/**
 * Binds each abstract command type to the matching member of CreateCommand, so
 * Command[CreateCommandTypes] resolves to them.
 */
trait CreateCommandTypes extends CommandTypes {
	type Input = CreateCommand.Input
	type Output = CreateCommand.Output
	type EventRaised = CreateCommand.EventRaised
	type DomainLogicRef = com.quamevex.valeydomain.commandset.flow.DomainLogicRef
	type Pre = CreateCommand.Pre
	type Post = CreateCommand.Post
}
