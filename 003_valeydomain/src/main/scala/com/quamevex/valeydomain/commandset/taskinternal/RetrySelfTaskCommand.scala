/*
 * Defines a command that takes a task id, returns an empty output, and raises either a
 * saved-output event or a task-execution-exception event. Actor code runs the command through
 * executeAllTheWay, using the domain logic reference carried by the queued message, and replies
 * only when that message asks for an acknowledgement. prod builds a TaskInternalCommandSetCode
 * from the reference, passes the Pre to its retrySelfTask, and pairs the returned event with
 * Output(). Pre and Post both check an empty constraint list, so they impose no conditions.
 */
package com.quamevex.valeydomain.commandset.taskinternal

import akka.actor.Actor
import com.iteration3.Smile
import com.iteration3.smile.common.ConstraintsChecker
import com.iteration3.smile.{Id, IdWrites}
import com.iteration3.smile.domain.command.{Command, CommandEventRaised, CommandInput, CommandOutput, CommandPost, CommandPre, CommandQMessage, CommandTypes, DomainStreamHandler}
import com.iteration3.smile.common.Constraint
import com.iteration3.smile.stream.{StreamWriter, Tagging}
import com.quamevex.valeystream.ValeyStreamWriter
import play.api.libs.json._

import scala.concurrent.Future
import scala.util.{Failure, Success, Try}

object RetrySelfTaskCommand extends Command[RetrySelfTaskCommandTypes] {

  /**
   * Being lazy and wrapped in Try, the lookup runs on first access, and a failure is kept as a
   * Failure value instead of being thrown.
   */
  lazy val streamHandler = Try(Smile.grabWithNamedAnnotated[DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent"))

  lazy val streamWriter: Option[StreamWriter] = Some(ValeyStreamWriter)

  //ACTOR
  case class QMessage(commandSet: TaskInternalCommandSet, input: Input, ack: Boolean) extends CommandQMessage

  trait ActorFragment { this: Actor =>

    import scala.concurrent.ExecutionContext.Implicits.global

    /**
     * Runs on the actor's own thread. When ack is false, the result is dropped, including any
     * exception. When ack is true, a failure goes back as Status.Failure, so an ask caller's
     * future fails instead of waiting for its timeout.
     */
    def act(actorMessage: QMessage): Unit = {
      val result = Try(executeAllTheWay(actorMessage.input, actorMessage.commandSet.domainLogicRef))
      if (actorMessage.ack) result match {
        case Success(output) => sender ! output
        case Failure(e) => sender ! akka.actor.Status.Failure(e)
      }
    }

    def actInFuture(actorMessage: QMessage): Unit = {
      // sender is copied into recipient before the callback is registered, because sender changes
      // once the actor takes its next message, while onComplete runs later on the global execution
      // context.
      val future = Future{ executeAllTheWay(actorMessage.input, actorMessage.commandSet.domainLogicRef) }; val recipient = sender // Protect from close-over
      if (actorMessage.ack) future.onComplete{
        case Success(output) => recipient ! output
        case Failure(e) => recipient ! akka.actor.Status.Failure(e)
      }
    }
  }
  //~ACTOR

  //DOMAINREF
  type DomainLogicRef = com.quamevex.valeydomain.commandset.taskinternal.DomainLogicRef
  def prod(pre: Pre, domainLogicRef: DomainLogicRef): (EventRaised, Output) = new com.quamevex.valeydomain.commandset.taskinternal.TaskInternalCommandSetCode(domainLogicRef).retrySelfTask(pre) -> Output()

  /**
   * pre returns its argument unchanged, while apply adapts an Input-based function by reading
   * pre.input.
   */
  def pre(f: Pre => EventRaised): Pre => EventRaised = f

  def apply(f: Input => EventRaised): Pre => EventRaised = pre => f(pre.input)

  def createDomainLogicRef: DomainLogicRef = Smile.grab[DomainLogicRef]

  def createPre(input: Input, domainLogicRef: DomainLogicRef): Pre = Pre(input, domainLogicRef)

  def createPost(domainLogicRef: DomainLogicRef, pre: Pre, output: Output, eventRaised: EventRaised): Post = new Post(pre.input, domainLogicRef, pre, output, eventRaised)

  //INPUT
  object Input { implicit val jsonWrites = new Writes[Input] { def writes(me: Input) = Json.obj("taskId" -> Json.toJson(me .taskId)) } }

  case class Input(taskId: Id) extends CommandInput { def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]

    /**
     * A null taskId is written out explicitly, so Input(null) prints
     * RetrySelfTaskCommand.Input(taskId=null).
     */
    override def toString(): String = "RetrySelfTaskCommand.Input(" + (if (taskId == null) "taskId=null" else "taskId=" + taskId.toString) + ")"
  }

  //PRE
  case class Pre(input: Input, domainLogicRef: DomainLogicRef) extends CommandPre { def forceCompute(): Unit = {}

    def clist: List[Constraint] = List()

    /**
     * require is computed once, on first access, and then cached, whereas failFirst runs the check
     * again on every call.
     */
    lazy val require = ConstraintsChecker.checkConstraints(clist)

    def failFirst() = ConstraintsChecker.checkConstraintsFailFirst(clist)
  }

  object Output { implicit val jsonWrites = new Writes[Output] { def writes(me: Output) = Json.obj() } }

  //OUTPUT
  case class Output() extends CommandOutput { def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]

    override def toString(): String = "Output()"
  }

  //EVENTRAISED
  object EventRaised {
    /**
     * tagging sits in a second parameter list, so copy keeps the current tagging while withTagging
     * replaces it. eventList always holds exactly the one wrapped stream event.
     */
    class Apply(val saved: com.quamevex.valeystream.stream.TaskOutputSaved)(val tagging: Tagging = new Tagging()) extends EventRaised {
      def copy(saved: com.quamevex.valeystream.stream.TaskOutputSaved = this.saved) = new Apply(saved)(tagging)
      def withTagging(tag: Tagging) = new Apply(saved)(tag)
      val eventList = List(saved)
    }

    class Ex(val exception: com.quamevex.valeystream.stream.TaskExecutionException)(val tagging: Tagging = new Tagging()) extends EventRaised {
      def copy(exception: com.quamevex.valeystream.stream.TaskExecutionException = this.exception) = new Ex(exception)(tagging)
      def withTagging(tag: Tagging) = new Ex(exception)(tag)
      val eventList = List(exception)
    }

    def apply(saved: com.quamevex.valeystream.stream.TaskOutputSaved): Apply = new Apply(saved)()
    def ex(exception: com.quamevex.valeystream.stream.TaskExecutionException): Ex = new Ex(exception)()
  }
  trait EventRaised extends CommandEventRaised {
    /**
     * The cast is wrapped in Try, so asApply returns None for any other subclass; for example,
     * asApply on an Ex returns None.
     */
    def asApply: Option[EventRaised.Apply] = Try(this.asInstanceOf[EventRaised.Apply]).toOption
    def asEx: Option[EventRaised.Ex] = Try(this.asInstanceOf[EventRaised.Ex]).toOption
  }

  class Post(input: Input, domainLogicRef: DomainLogicRef, pre: Pre, output: Output, eventRaised: EventRaised) extends CommandPost {

    lazy val require = {
      def clist: List[Constraint] = List()
      ConstraintsChecker.checkConstraints(clist)
    }
  }

  val fqName = "ValeyDomain::TaskInternal.retrySelfTask"
}

/**
 * Binds the abstract type members from CommandTypes to the types nested in RetrySelfTaskCommand.
 */
trait RetrySelfTaskCommandTypes extends CommandTypes {
//DOMAIN
  type Input = RetrySelfTaskCommand.Input
  type Output = RetrySelfTaskCommand.Output
  type EventRaised = RetrySelfTaskCommand.EventRaised
  type DomainLogicRef = com.quamevex.valeydomain.commandset.taskinternal.DomainLogicRef
//PRE-POST
  type Pre = RetrySelfTaskCommand.Pre
  type Post = RetrySelfTaskCommand.Post
}
