/*
 * Defines the save-and-complete task command. An Input carries a task id and output JSON. A Pre
 * lazily checks the task's state and merges the output through the task domain. Each of four
 * EventRaised variants pairs a TaskOutputSaved with one outcome event. prod passes a Pre to
 * TaskCommandSetCode.saveAndComplete and pairs the resulting event with an empty Output.
 * ActorFragment runs the command from a QMessage, either inline or on a Future, and replies to the
 * sender only when ack is set.
 */
package com.quamevex.valeydomain.commandset.task

import com.iteration3.Smile
import com.iteration3.smile.common.ConstraintsChecker
import com.iteration3.smile.common.Constraint
import com.iteration3.smile.{ Id, IdWrites, RichOption }
import com.iteration3.smile.domain.command._
import play.api.libs.json.{ Json, JsObject }

import com.iteration3.smile.stream.StreamWriter
import com.quamevex.valeystream.ValeyStreamWriter

import com.quamevex.valeystream.stream.TaskOutputSaved
import com.quamevex.valeystream.stream.TaskExitCheckException
import com.quamevex.valeystream.stream.TaskCompleted
import com.quamevex.valeystream.stream.ChildTaskCompleted
import com.quamevex.valeystream.stream.TaskExitCheckFailed
import com.iteration3.smile.stream.Tagging

/**
 * Binds the command to SaveAndCompleteCommandTypes, so the framework's Input, Output, Pre and Post
 * types resolve to the classes below.
 */
object SaveAndCompleteCommand extends Command[SaveAndCompleteCommandTypes] {

	type DomainLogicRef = com.quamevex.valeydomain.commandset.task.DomainLogicRef

	case class Input(

	  taskId : Id,
	  outputJson : String

	) extends CommandInput {

	  /**
	   * Serializes through the implicit Writes in the companion; the cast holds because that
	   * Writes builds its result with Json.obj.
	   */
	  def toJson : JsObject = {
	      Json.toJson(this).asInstanceOf[JsObject]
	  }

	  override def toString() : String = {
	      // Prints a field as name=null when it is null rather than calling toString on it, so
	      // printing a partly built input does not throw.
	      s"SaveAndCompleteCommand.Input(${if (taskId == null) "taskId=null" else s"taskId=${taskId.toString()}"},${if (outputJson == null) "outputJson=null" else s"outputJson=${outputJson.toString()}"})"
	  }
	  
	  
	}

	object Input {

	  /**
	   * Writes the two fields under the keys taskId and outputJson; outputJson goes out as a JSON
	   * string and is not parsed.
	   */
	  implicit val jsonWrites = new play.api.libs.json.Writes[Input] {

	    def writes(me : Input) = Json.obj(

	      "taskId" -> Json.toJson(me.taskId),
	      "outputJson" -> Json.toJson(me.outputJson)

	    )

	  }

	}

	trait EventRaised extends CommandEventRaised {

		/**
		 * Each asX accessor returns Some only when this event is that variant; the failed cast
		 * throws ClassCastException, which Try turns into None.
		 */
		def asExitEx : Option[EventRaised.ExitEx] = {
			scala.util.Try { this.asInstanceOf[EventRaised.ExitEx] }.toOption
		}

		def asApply : Option[EventRaised.Apply] = {
			scala.util.Try { this.asInstanceOf[EventRaised.Apply] }.toOption
		}

		def asCompleted : Option[EventRaised.Completed] = {
			scala.util.Try { this.asInstanceOf[EventRaised.Completed] }.toOption
		}

		def asChildCompleted : Option[EventRaised.ChildCompleted] = {
			scala.util.Try { this.asInstanceOf[EventRaised.ChildCompleted] }.toOption
		}

	}

	object EventRaised {

		/**
		 * Every variant takes its two events in the first parameter list and its Tagging in a
		 * second, so copy can change the events while keeping the tag, and withTagging can swap
		 * only the tag.
		 */
		class ExitEx(

			val saved : TaskOutputSaved,
			val exitCheckException : TaskExitCheckException

		)(

			val tagging : Tagging = new Tagging()

		) extends EventRaised {

			def copy(
				saved : TaskOutputSaved = this.saved,
				exitCheckException : TaskExitCheckException = this.exitCheckException

			) : ExitEx = {
				// Passes the current tagging on, where new ExitEx(...)() would reset it to a fresh
				// Tagging.
				new ExitEx(saved, exitCheckException)(tagging = this.tagging)
			}

			def withTagging(tag : Tagging) : ExitEx = {
				new ExitEx(saved, exitCheckException)( tag )
			}

			/**
			 * The saved-output event comes first in the list, then the outcome event.
			 */
			val eventList = List(

				saved,
				exitCheckException

			)

		}

		class Apply(

			val saved : TaskOutputSaved,
			val failed : TaskExitCheckFailed

		)(

			val tagging : Tagging = new Tagging()

		) extends EventRaised {

			def copy(
				saved : TaskOutputSaved = this.saved,
				failed : TaskExitCheckFailed = this.failed

			) : Apply = {
				new Apply(saved, failed)(tagging = this.tagging)
			}

			def withTagging(tag : Tagging) : Apply = {
				new Apply(saved, failed)( tag )
			}

			val eventList = List(

				saved,
				failed

			)

		}

		class Completed(

			val saved : TaskOutputSaved,
			val completed : TaskCompleted

		)(

			val tagging : Tagging = new Tagging()

		) extends EventRaised {

			def copy(
				saved : TaskOutputSaved = this.saved,
				completed : TaskCompleted = this.completed

			) : Completed = {
				new Completed(saved, completed)(tagging = this.tagging)
			}

			def withTagging(tag : Tagging) : Completed = {
				new Completed(saved, completed)( tag )
			}

			val eventList = List(

				saved,
				completed

			)

		}

		class ChildCompleted(

			val saved : TaskOutputSaved,
			val childCompleted : ChildTaskCompleted

		)(

			val tagging : Tagging = new Tagging()

		) extends EventRaised {

			def copy(
				saved : TaskOutputSaved = this.saved,
				childCompleted : ChildTaskCompleted = this.childCompleted

			) : ChildCompleted = {
				new ChildCompleted(saved, childCompleted)(tagging = this.tagging)
			}

			def withTagging(tag : Tagging) : ChildCompleted = {
				new ChildCompleted(saved, childCompleted)( tag )
			}

			val eventList = List(

				saved,
				childCompleted

			)

		}

		/**
		 * Each factory builds its variant with a fresh default Tagging; because this one is named
		 * apply, EventRaised(saved, failed) yields the Apply variant.
		 */
		def exitEx(saved : TaskOutputSaved, exitCheckException : TaskExitCheckException) : ExitEx = {
			new ExitEx(saved, exitCheckException)()
		}

		def apply(saved : TaskOutputSaved, failed : TaskExitCheckFailed) : Apply = {
			new Apply(saved, failed)()
		}

		def completed(saved : TaskOutputSaved, completed : TaskCompleted) : Completed = {
			new Completed(saved, completed)()
		}

		def childCompleted(saved : TaskOutputSaved, childCompleted : ChildTaskCompleted) : ChildCompleted = {
			new ChildCompleted(saved, childCompleted)()
		}

	}

	case class Output() extends com.iteration3.smile.domain.command.CommandOutput {

	  /**
	   * Yields an empty JSON object, since the Writes below writes no fields.
	   */
	  def toJson : JsObject = {
	      Json.toJson(this).asInstanceOf[JsObject]
	  }

	  override def toString() : String = {
	      s"Output()"
	  }
	  
	  
	}

	object Output {

	  implicit val jsonWrites = new play.api.libs.json.Writes[Output] {

	    def writes(me : Output) = Json.obj(

	    )

	  }

	}

	/**
	 * Holds the precondition state for one command run; every check is lazy, so each one queries
	 * the task domain at most once per Pre.
	 */
	case class Pre(

		val input : Input,
		val domainLogicRef : DomainLogicRef

	) extends CommandPre {

		/**
		 * None means the domain could not merge the output into the task; canMergeOutput turns
		 * that into a failed constraint.
		 */
		lazy val mergedOutput : Option[String] = domainLogicRef.taskDomain.mergeOutput(input.taskId, input.outputJson)

		def forceCompute() : Unit = {
			
			// Reading the lazy value forces the merge.
			mergedOutput

		}

		// Checks below pass trivially when the task does not exist; taskIdExists reports that case.
		lazy val taskIdExists : Boolean = domainLogicRef.taskDomain.taskIdExists(input.taskId)
		lazy val notSuspended : Boolean = if (!taskIdExists) true else domainLogicRef.taskDomain.notSuspended(input.taskId)
		lazy val isManualTask : Boolean = if (!taskIdExists) true else domainLogicRef.taskDomain.isManualTask(input.taskId)
		/**
		 * A task is saveable while it is started or partially completed; the second lookup runs
		 * only when the first is false.
		 */
		lazy val taskInSaveState : Boolean = if (!taskIdExists) true else domainLogicRef.taskDomain.isInStarted(input.taskId) || domainLogicRef.taskDomain.isInPartiallyCompleted(input.taskId)
		lazy val canMergeOutput : Boolean = if (!taskIdExists) true else mergedOutput.present

		/**
		 * Each constraint receives its value as a function through eta-expansion, so a lazy value
		 * is read only when the checker calls that function.
		 */
		def clist : List[Constraint] = List (
			Constraint("taskIdExists", "failed:taskIdExists", taskIdExists _),
			Constraint("notSuspended", "failed:notSuspended", notSuspended _),
			Constraint("isManualTask", "failed:isManualTask", isManualTask _),
			Constraint("taskInSaveState", "failed:taskInSaveState", taskInSaveState _),
			Constraint("canMergeOutput", "failed:canMergeOutput", canMergeOutput _)
		)

		/**
		 * Lazy, so the full check runs once and later reads reuse the same map.
		 */
		lazy val require : Map[String, String] = ConstraintsChecker.checkConstraints( clist )

		def failFirst() : Option[String] = ConstraintsChecker.checkConstraintsFailFirst( clist )

	}

	class Post(

		input : Input,
		domainLogicRef : DomainLogicRef,
		pre : Pre,
		output : Output,
		eventRaised : EventRaised

	) extends CommandPost {

		/**
		 * Checks an empty list, so this command has no postconditions.
		 */
		lazy val require : Map[String, String] = ConstraintsChecker.checkConstraints( Nil )

	}

	val fqName = "ValeyDomain::Task.saveAndComplete"

	/**
	 * Wraps the annotated lookup in Try, so a missing binding becomes a Failure value instead of
	 * an exception on first access.
	 */
	lazy val streamHandler : scala.util.Try[com.iteration3.smile.domain.command.DomainStreamHandler] = {
	  scala.util.Try {
	    Smile.grabWithNamedAnnotated[DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent")
	  }
	}

	lazy val streamWriter : Option[StreamWriter] = Some( ValeyStreamWriter )

	def pre(f : Pre => EventRaised) : Pre => EventRaised = f
	/**
	 * Turns a handler of Input into a handler of Pre by reading pre.input, for handlers that need
	 * no precondition state.
	 */
	def apply(f : Input => EventRaised) : Pre => EventRaised = (pre : Pre) => f(pre.input)

	/**
	 * Builds a new TaskCommandSetCode on each call and pairs its event with a new empty Output.
	 */
	def prod(pre : Pre, domainLogicRef : DomainLogicRef) : (EventRaised, Output) = {
	   	(new TaskCommandSetCode(domainLogicRef)).saveAndComplete( pre ) -> ( new Output() )
	}

	def createDomainLogicRef = {
		Smile.grab[DomainLogicRef]
	}

	def createPre(input : Input, domainLogicRef : DomainLogicRef) = {
		new Pre(input, domainLogicRef)
	}

	def createPost(domainLogicRef : DomainLogicRef, pre : Pre, output : Output, eventRaised : EventRaised) : Post = {
		new Post(pre.input, domainLogicRef, pre, output, eventRaised)
	}

	import scala.concurrent.Future

	import akka.actor.Actor
	import akka.actor.Status

	import scala.util.{ Failure, Success }
	import scala.concurrent.ExecutionContext.Implicits.global

	/**
	 * ack tells the actor whether the caller expects a reply.
	 */
	case class QMessage(commandSet : com.quamevex.valeydomain.commandset.task.TaskCommandSet, input : Input, ack : Boolean) extends CommandQMessage

    /**
     * The self-type allows mixing in only into an Actor, which gives act and actInFuture access to
     * sender.
     */
    trait ActorFragment { _ : Actor =>

      def act(actorMessage : QMessage) : Unit = {

        import actorMessage._

        // Runs the whole command on the calling thread; Try keeps an exception from escaping act.
        val t = scala.util.Try( executeAllTheWay(actorMessage.input, actorMessage.commandSet.domainLogicRef) )

        if ( ack ) {
          t match {

            case Success(output) =>
              sender ! output

            case Failure(e) =>
              // Status.Failure lets a caller that used ask see the error as a failed future.
              sender ! Status.Failure(e)
          }
        }

      }

      def actInFuture(actorMessage : QMessage) : Unit = {
     
        import actorMessage._

        // Runs on the global execution context instead of the calling thread.
        val future = Future( executeAllTheWay(actorMessage.input, actorMessage.commandSet.domainLogicRef) )
        // sender must be captured now, because by the time the future completes the actor may be
        // handling another message and sender would point elsewhere.
        val recipient = sender

        // Without ack, both the result and any exception are dropped.
        if ( ack ) {
          future onComplete {
            case Success(output) =>
              recipient ! output
       
            case Failure(e) =>
              recipient ! Status.Failure(e)
          }  
        }     

      }

    }

}
