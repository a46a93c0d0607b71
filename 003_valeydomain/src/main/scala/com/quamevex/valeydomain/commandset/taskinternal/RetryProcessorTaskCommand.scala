package com.quamevex.valeydomain.commandset.taskinternal

//region -- Imports

import com.iteration3.Smile
import com.iteration3.smile._
import com.iteration3.smile.common._
import com.iteration3.smile.domain.command._
import com.iteration3.smile.stream._
import com.quamevex.valeydomain.commandset._
import com.quamevex.valeystream.ValeyStreamWriter
import com.quamevex.valeystream.stream.TaskAllocated
import play.api.libs.json.Json.toJson
import play.api.libs.json._

import scala.concurrent.Future
import scala.util.{Failure, Success, Try}

//endregion

/**
  * This is a command. The input for the command is `RetryProcessorTaskCommand.Input` and the resulting event when
  * the command is executed is `RetryProcessorTaskCommand.EventRaised`.
  */
object RetryProcessorTaskCommand extends Command[RetryProcessorTaskCommandTypes] {

  //region -- Imports

  import scala.concurrent.ExecutionContext.Implicits.global
  //endregion

  val fqName = "ValeyDomain::TaskInternal.retryProcessorTask" // fq stands for Fully Qualified

  /**
    * This is the actor message associated with this command.
    *
    * Arguments:
    *
    * - commandSet: the command set in which this command resides
    * - input: input for this command
    * - ack: a boolean indicating whether a reply to the sender is needed after the message is processed
    */
  case class QMessage(commandSet: TaskInternalCommandSet,
                      input: Input,
                      ack: Boolean)
    extends CommandQMessage

  /**
    * This trait implements an act method to process the command's actor message, and helps with the coding of the actor
    * that executes the command.
    */
  trait ActorFragment {
    this: akka.actor.Actor =>

    // This [[act]] variant executes the command in the thread of the actor.
    def act(actorMessage: QMessage) = {
      // Wrapping in Try keeps a failing command from throwing out of the actor, so the actor is
      // not restarted; when ack is false the failure is simply dropped.
      val t = Try(executeAllTheWay(actorMessage.input, actorMessage.commandSet.domainLogicRef))
      if (actorMessage.ack) t match {
        case Success(output) => sender() ! output
        case Failure(e) => sender() ! akka.actor.Status.Failure(e)
      }
    }

    // This [[actInFuture]] variant executes the command in a future, and can handle many commands concurrently.
    def actInFuture(actorMessage: QMessage) = {
      // This runs on the global execution context imported above, not on the actor's dispatcher,
      // so several commands may execute at the same time and must not rely on the actor's
      // single-threaded ordering.
      val future = Future(executeAllTheWay(actorMessage.input, actorMessage.commandSet.domainLogicRef))
      val recipient = sender() // The sender() method must be called on the actor thread that called the receive method, and not inside the future,
                               //  otherwise sender() will not be the expected requester!
      if (actorMessage.ack) future onComplete {
        case Success(output) => recipient ! output
        case Failure(e) => recipient ! akka.actor.Status.Failure(e)
      }
    }
  }

  // Shortcut to types
  type DomainLogicRef = taskinternal.DomainLogicRef
  /**
   * Being a lazy Try, the lookup happens only on first access, and a failed lookup is kept as a
   * Failure instead of throwing while this object is initialised.
   */
  lazy val streamHandler = Try(Smile.grabWithNamedAnnotated[DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent"))
  lazy val streamWriter: Option[StreamWriter] = Some(ValeyStreamWriter)

  //
  // -- IMPLEMENTATION
  //

  /**
    * Runs the command set's retryProcessorTask logic on the pre and pairs the raised event with an empty output.
    */
  def prod(pre: Pre, domainLogicRef: DomainLogicRef): (EventRaised, Output) = new TaskInternalCommandSetCode(domainLogicRef).retryProcessorTask(pre) -> new Output()

  /**
    * This is syntactic sugar to help with type inference. Use this to wrap up your prod, eventRaised or output method implementations.
    */
  def pre(f: Pre => EventRaised): Pre => EventRaised = f

  /**
    * This is syntactic sugar for prod, implement this instead if the prod is implemented solely in terms of the input.
    */
  def apply(f: Input => EventRaised): Pre => EventRaised = pre => f(pre.input)

  /**
    * Grabs the domain logic reference from Smile.
    */
  def createDomainLogicRef = Smile.grab[DomainLogicRef]

  /**
    * Creates the pre-execution instance for the given input.
    */
  def createPre(input: Input, domainLogicRef: DomainLogicRef): Pre = new Pre(input, domainLogicRef)

  /**
    * Creates the post-execution instance.
    */
  def createPost(domainLogicRef: DomainLogicRef, pre: Pre, output: Output, eventRaised: EventRaised): Post = new Post(pre.input, domainLogicRef, pre, output, eventRaised)

  /**
    * This is the input for the command.
    */
  case class Input(taskId: Id) extends CommandInput {
    /**
     * This uses the implicit jsonWrites from the companion object, which always builds a JsObject,
     * so the cast holds.
     */
    def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]

    /**
     * A null taskId is printed as "taskId=null" instead of throwing from taskId.toString.
     */
    override def toString(): String =
      "RetryProcessorTaskCommand.Input(" + (if (taskId == null) "taskId=null" else "taskId=" + taskId.toString) + ")"
  }

  /**
    * This object holds the JSON writes for this Input.
    */
  object Input {
    implicit val jsonWrites = new Writes[Input] {
      def writes(me: Input): JsObject = Json.obj(
        "taskId" -> toJson(me.taskId))
    }
  }

  /**
    * This is the output for this command.
    */
  case class Output() extends CommandOutput {
    /**
     * Output has no fields, so this always yields an empty JSON object.
     */
    def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]

    override def toString(): String = "Output()"
  }

  /**
    * This object holds the JSON writes for this Output.
    */
  object Output {
    implicit val jsonWrites = new Writes[Output] {
      def writes(me: Output): JsObject = Json.obj(
      )
    }
  }

  /**
    * Create an instance of this class to raise this event.
    */
  class EventRaised(val allocated: TaskAllocated)
                   (val tagging: Tagging = new Tagging()) extends CommandEventRaised {

    // Copy constructor
    def copy(allocated: TaskAllocated = this.allocated) = new EventRaised(allocated)(tagging)

    // -- Fluent methods for changing eventRaised attributes
    def withTagging(tag: Tagging): EventRaised = new EventRaised(allocated)(tag)

    /**
     * The list always holds exactly one event, the allocated one.
     */
    val eventList = List(allocated)
  }

  /**
    * This companion object allows an instance to be created without using the `new` keyword.
    * For instance: `EventRaised(...)` instead of `new EventRaised(...)`.
    */
  object EventRaised {
    /**
     * Each event made this way gets its own default Tagging; use withTagging to replace it.
     */
    def apply(allocated: TaskAllocated): EventRaised = new EventRaised(allocated)()
  }

  /**
    * This is the class for the domain rules checked as PRE conditions of the command execution.
    */
  case class Pre(input: Input, domainLogicRef: DomainLogicRef) extends CommandPre {

    /**
     * There is nothing to precompute for this command, so this does nothing.
     */
    def forceCompute() = {}

    /**
      * @return a list of constraints to check for this command at the PRE stage.
      */
    def clist: List[Constraint] = List[Constraint](
    )

    /**
      * The results of checking the PRE constraints of the command.
      */
    lazy val require = ConstraintsChecker.checkConstraints(clist)

    /**
      * @return The first constraint failure in the list of constraints for this command as defined in `clist`.
      */
    def failFirst(): Option[String] = ConstraintsChecker.checkConstraintsFailFirst(clist)
  }

  /**
    * This is the class for the domain rules checked as POST conditions of the command execution.
    *
    * @param eventRaised  the one and only event raised by this command
    */
  class Post(input: Input,
             domainLogicRef: DomainLogicRef,
             pre: Pre,
             output: Output,
             eventRaised: EventRaised) extends CommandPost {

    /**
      * The results of checking the POST constraints of the command.
      */
    lazy val require = {
      // Constraints to check for this command at the POST stage.
      def clist: List[Constraint] = List[Constraint](
      )

      // The list is empty, so no POST rule is checked here; being a lazy val, the result is
      // computed once, on first access.
      ConstraintsChecker.checkConstraints(clist)
    }
  }

}

trait RetryProcessorTaskCommandTypes extends CommandTypes {

  //region -- Types

  // Shortcuts to types
  type Input = RetryProcessorTaskCommand.Input
  type Output = RetryProcessorTaskCommand.Output
  type EventRaised = RetryProcessorTaskCommand.EventRaised
  type DomainLogicRef = taskinternal.DomainLogicRef
  type Pre = RetryProcessorTaskCommand.Pre
  type Post = RetryProcessorTaskCommand.Post

  //endregion

}
