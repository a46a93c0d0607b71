/*
 * Defines the task "stall" command: an Input naming a flow, a task and an optional net, a Pre that
 * checks the request against the domain logic, and a prod step that asks TaskCommandSetCode to
 * stall the task, returning the raised event with an empty Output. Pre's checks are lazy and
 * chained, so each check after a failed one passes without querying the domain. ActorFragment runs
 * the whole command for a queued QMessage, either on the actor's own thread or in a Future, and
 * replies to the sender only when the message asks for an acknowledgement. Post adds no
 * constraints of its own.
 */
package com.quamevex.valeydomain.commandset.task

import scala.util.Try
import scala.util.Failure
import scala.util.Success
import scala.concurrent.Future

import akka.actor.Actor
import akka.actor.Status

import play.api.libs.json.JsObject
import play.api.libs.json.Json
import play.api.libs.json.Writes

import com.iteration3.Smile

import com.iteration3.smile.stream.Tagging
import com.iteration3.smile.stream.StreamWriter
import com.quamevex.valeystream.ValeyStreamWriter

import com.iteration3.smile.common.Constraint
import com.iteration3.smile.common.ConstraintsChecker

import com.iteration3.smile.domain.command.Command
import com.iteration3.smile.domain.command.CommandPre
import com.iteration3.smile.domain.command.CommandPost
import com.iteration3.smile.domain.command.CommandInput
import com.iteration3.smile.domain.command.CommandOutput
import com.iteration3.smile.domain.command.CommandEventRaised
import com.iteration3.smile.domain.command.CommandTypes
import com.iteration3.smile.domain.command.CommandQMessage

import com.iteration3.smile.domain.command.DomainStreamHandler

import com.quamevex.valeystream.stream.TaskStallSet

object StallCommand extends Command[StallCommandTypes] {
		val fqName = "ValeyDomain::Task.stall"

		/**
		 * The lookup is wrapped in Try, so a failed lookup is kept as a Failure value and does not
		 * throw; being lazy, it happens on first access.
		 */
		lazy val streamHandler: scala.util.Try[DomainStreamHandler] = Try(Smile.grabWithNamedAnnotated[DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent"))

		lazy val streamWriter: Option[StreamWriter] = Some(ValeyStreamWriter)
    
		type DomainLogicRef = com.quamevex.valeydomain.commandset.task.DomainLogicRef

    // ack decides whether the sender gets a reply; with ack false, both results and errors are
    // dropped.
    case class QMessage(val commandSet: TaskCommandSet, val input: Input, val ack: Boolean) extends CommandQMessage
    trait ActorFragment {
        this: Actor =>
        /**
         * Runs on the actor's thread, so the actor processes nothing else until the command
         * finishes; Try turns exceptions into Status.Failure, so an asking caller's future fails
         * instead of timing out.
         */
        def act(actorMessage:QMessage) = {
            val t = Try(executeAllTheWay(actorMessage.input, actorMessage.commandSet.domainLogicRef))
            if (actorMessage.ack)
                t match {
                    case Success(output) => sender ! output
                    case Failure(e)      => sender ! Status.Failure(e)
                }
        }

        def actInFuture(actorMessage:QMessage) = {
            import scala.concurrent.ExecutionContext.Implicits.global
            
            val future = Future(executeAllTheWay(actorMessage.input, actorMessage.commandSet.domainLogicRef))
            // sender is read here, while the current message is still being handled; inside
            // onComplete it could point at the sender of a later message.
            val recipient = sender
            
            if (actorMessage.ack) {
                future onComplete {
                    case Success(output) =>
                        recipient ! output
                    case Failure(e) => 
                        recipient ! Status.Failure(e)
                }
            }
        }
    }
    
    // netName None means no specific net; netExists then passes without a lookup.
    case class Input(fqFlowName: String,taskName: String,netName: Option[String] =  None) extends CommandInput {
			def toJson: JsObject = {
					Json.toJson(this).asInstanceOf[JsObject]
			}

			override def toString(): String = {
				"StallCommand.Input(" +
					(if (fqFlowName == null) "fqFlowName=null" else "fqFlowName=" + fqFlowName.toString()) + "," +
					(if (taskName == null) "taskName=null" else "taskName=" + taskName.toString()) + "," +
					(if (netName == null) "netName=null" else "netName=" + netName.toString()) + ")"
			}
    }

    object Input {
			implicit val jsonWrites = new Writes[Input] {
				def writes(me: Input): JsObject = {
					Json.obj(
						"fqFlowName" -> Json.toJson(me.fqFlowName),
						"taskName" -> Json.toJson(me.taskName),
						"netName" -> Json.toJson(me.netName))
				}
			}
    }

    case class Output() extends CommandOutput {
			def toJson: JsObject = {
					Json.toJson(this).asInstanceOf[JsObject]
			}

			override def toString(): String = {
				"Output(" +
					")"
			}
    }

    object Output {
			implicit val jsonWrites = new Writes[Output] {
			def writes(me: Output): JsObject = {
				Json.obj(
				)
			}}
    }

    // Tagging sits in a second parameter list, so copy keeps the current tagging while withTagging
    // swaps it and keeps the set.
    class EventRaised(val set: TaskStallSet)(val tagging: Tagging = new Tagging()) extends CommandEventRaised {
				def copy(set: TaskStallSet = set): EventRaised = {
					new EventRaised(set)(tagging);
				}

				def withTagging(tag: Tagging) = {
					new EventRaised(set)(tag)
				}

        // The event carries exactly one stream item, the TaskStallSet.
        val eventList = List(set)
    }

    object EventRaised {
				def apply(set: TaskStallSet): EventRaised = {
					new EventRaised(set)()
				}
    }

    case class Pre(val input: Input, val domainLogicRef : DomainLogicRef) extends CommandPre {
			import com.iteration3.smile.RichOption
				
			// ------------------------------------------------
		  def forceCompute(): Unit = {
			}

			// Later checks return true when the check they depend on fails. For example, with an
			// unknown flow, flowNameExists is false, and taskNameExists, notANopTask, netExists
			// and notAlreadyStalled are all true without any domain call, so only the root cause
			// fails.
			lazy val flowNameExists: Boolean = {
			  domainLogicRef.flowDomain.flowNameExists(input.fqFlowName)
			}
	
			// -----------------------------------------------

			lazy val taskNameExists: Boolean = {
					if (flowNameExists)
						domainLogicRef.taskDomain.taskNameExists(input.fqFlowName,input.taskName)
					else
						true
			}

			// -----------------------------------------------

			lazy val notANopTask: Boolean = {
					if (taskNameExists)
							!domainLogicRef.taskDomain.isNopTask(input.fqFlowName,input.taskName)
					else
							true
			}

			// -----------------------------------------------

			lazy val netExists: Boolean = {
					// netExists is only checked when a net name is given and the flow exists; None
					// passes.
					if (flowNameExists && input.netName.present)
							domainLogicRef.flowDomain.netExistsForFlow(input.fqFlowName,input.netName.get)
					else
							true
			}

			// -----------------------------------------------

			lazy val notAlreadyStalled: Boolean = {
					if (taskNameExists) {
							// The net name goes through as an Option, so the stalled check is made
							// for that net or for none.
							!domainLogicRef.taskDomain.isTaskStalled(input.fqFlowName,input.taskName,input.netName)
					}
					else
							true
			}

			// ------------------------------------------------

			def clist = List[Constraint](
				Constraint("flowNameExists", "failed:flowNameExists", flowNameExists, List(
				)),
				Constraint("taskNameExists", "failed:taskNameExists", taskNameExists, List(
				)),
				Constraint("notANopTask", "failed:notANopTask", notANopTask, List(
				)),
				Constraint("netExists", "failed:netExists", netExists, List(
				)),
				Constraint("notAlreadyStalled", "failed:notAlreadyStalled", notAlreadyStalled, List(
				))
			)

			// Lazy, so the constraints are checked once and the result is reused; failFirst builds
			// clist again each time, but the lazy values it reads are already cached.
			lazy val require = {
					ConstraintsChecker.checkConstraints(clist)
			}
			
			def failFirst() = {
					ConstraintsChecker.checkConstraintsFailFirst(clist)
			}
    }

    // Checks an empty constraint list, so nothing is required after the command runs.
    class Post(input: Input, domainLogicRef: DomainLogicRef, pre: Pre, output: Output, eventRaised: EventRaised) extends CommandPost {
			lazy val require = {
				ConstraintsChecker.checkConstraints(List[Constraint](
				))
			}
    }
		
    // The event comes from TaskCommandSetCode.stall; the Output is always empty.
    def prod(pre: Pre, domainLogicRef: DomainLogicRef) = {
			(new TaskCommandSetCode(domainLogicRef).stall(pre), Output())
    }

    // Returns f unchanged, so a lambda gets the Pre => EventRaised type.
    def pre(f: StallCommand.Pre => StallCommand.EventRaised): StallCommand.Pre => StallCommand.EventRaised = {
        f
    }

// -----------------------------------------------
        
    def apply(f: Input => EventRaised): Pre => EventRaised = {
        // Only pre.input reaches f; domainLogicRef is not passed on.
        pre:Pre =>
            f(pre.input)
    }

		/**
		 * Asks Smile for a DomainLogicRef on every call; nothing is cached here.
		 */
		def createDomainLogicRef: DomainLogicRef = {
				Smile.grab[DomainLogicRef]()
		}

	def createPre(input: StallCommand.Input, domainLogicRef: DomainLogicRef) = 
			StallCommand.Pre(input, domainLogicRef)

	def createPost(domainLogicRef: DomainLogicRef, pre: Pre, output: Output, eventRaised: EventRaised) : Post = {
		new Post(pre.input, domainLogicRef, pre, output, eventRaised)
	}

	// -----------------------------------------------

}

/**
 * Binds Command's abstract types to the classes defined in StallCommand.
 */
trait StallCommandTypes extends CommandTypes {
		type Input = StallCommand.Input
		type Output = StallCommand.Output
		type EventRaised = StallCommand.EventRaised
		type DomainLogicRef = com.quamevex.valeydomain.commandset.task.DomainLogicRef
		type Pre = StallCommand.Pre
		type Post = StallCommand.Post
		
}
