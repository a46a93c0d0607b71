/*
 * Implements the command that completes a task, given a task id. An actor mixin runs the whole
 * command through executeAllTheWay, either on the actor's thread or in a Future, and replies only
 * when ack is set. Pre checks three lazily computed domain conditions: the task exists, it is not
 * suspended, and, for allocatable tasks, it is partially completed. prod hands the Pre to
 * TaskCommandSetCode.complete and pairs the result with an empty Output. That result is one of
 * four EventRaised variants, each wrapping a single stream event with a Tagging. Post has no
 * conditions.
 */
package com.quamevex.valeydomain.commandset.task

import akka.actor.{Actor, Status}
import com.iteration3.Smile
import com.iteration3.smile.{Id, IdWrites}
import com.iteration3.smile.common.{Constraint, ConstraintsChecker}
import com.iteration3.smile.domain.command._
import com.iteration3.smile.stream.{StreamWriter, Tagging}
import com.quamevex.valeystream.ValeyStreamWriter
import com.quamevex.valeystream.stream.{ChildTaskCompleted, TaskCompleted, TaskExitCheckException, TaskExitCheckFailed}
import play.api.libs.json._

import scala.util.{Failure, Success, Try}

object CompleteCommand extends Command[CompleteCommandTypes] {
  // BEGIN actor stuff

  case class QMessage(commandSet: TaskCommandSet, input: Input, ack: Boolean) extends CommandQMessage

  trait ActorFragment {
    this: Actor =>

    /**
     * Runs on the actor's own thread. Try turns any exception into a Status.Failure reply, which
     * an ask caller sees as a failed future. When ack is false, both the result and any failure
     * are dropped.
     */
    def act(actorMessage: QMessage): Unit = {
      val t = Try(executeAllTheWay(actorMessage.input, actorMessage.commandSet.domainLogicRef))

      if (actorMessage.ack) {
        t match {
          case Success(v) => sender ! v
          case Failure(x) => sender ! Status.Failure(x)
        }
      }
    }

    def actInFuture(actorMessage: QMessage): Unit = {
      import scala.concurrent.ExecutionContext.Implicits.global
      import scala.concurrent.Future

      // Runs on the global execution context, so the actor returns at once and may take its next
      // message while this one is still executing.
      val future = Future { executeAllTheWay(actorMessage.input, actorMessage.commandSet.domainLogicRef) }
      // sender is captured here because it reads the actor's current message context. Inside
      // onComplete it could name the sender of a later message.
      val recipient = sender

      if (actorMessage.ack) {
        future onComplete {
          case Success(v) => recipient ! v
          case Failure(x) => recipient ! Status.Failure(x)
        }
      }
    }
  }

  // END akka stuff

  // BEGIN Command definition

  val fqName = "ValeyDomain::Task.complete"

  case class Output()
      extends  CommandOutput {

    /**
     * Output's Writes builds an empty Json.obj, so this always yields {}. The cast holds because
     * Json.obj returns a JsObject.
     */
    def toJson = Json.toJson(this).asInstanceOf[JsObject]

    override def toString() = "Output()"
  }

  object Output {
    implicit val jsonWrites = new Writes[Output] {
      def writes(me: Output) =
        Json.obj(
        )
    }
  }

  def createDomainLogicRef = Smile.grab[DomainLogicRef]()

  def createPre(input: Input, domainLogicRef: DomainLogicRef) = Pre(input, domainLogicRef)

  case class Pre(input: Input, domainLogicRef: DomainLogicRef)
      extends  CommandPre {

    /**
     * Does nothing, so the lazy vals below are evaluated only when a constraint thunk reads them.
     */
    def forceCompute() = {
    }

    lazy val taskIdExists = domainLogicRef.taskDomain.taskIdExists(input.taskId)
    /**
     * The suspension check runs only for an existing task. A missing id gives true here, so only
     * taskIdExists reports the failure.
     */
    lazy val notSuspended = if (taskIdExists) domainLogicRef.taskDomain.notSuspended(input.taskId) else true
    /**
     * Only allocatable tasks must be partially completed. Any other task passes with true,
     * whatever its state.
     */
    lazy val isInPartiallyCompleted = if (domainLogicRef.taskDomain.isAllocatableTask(input.taskId)) (
      domainLogicRef.taskDomain.isInPartiallyCompleted(input.taskId)
    )
    else true

    /**
     * A def, so each call builds fresh Constraint objects. Their thunks read the lazy vals,
     * though, so each domain query runs at most once per Pre. The list order is the order in which
     * the checkers receive the constraints.
     */
    def clist = (
      List(
        new Constraint("taskIdExists", "failed:taskIdExists",
          () => taskIdExists,
          List(
          )
        )
        , new Constraint("notSuspended", "failed:notSuspended",
          () => notSuspended,
          List(
          )
        )
        , new Constraint("isInPartiallyCompleted", "failed:isInPartiallyCompleted",
          () => isInPartiallyCompleted,
          List(
          )
        )
      )
      )

    /**
     * Lazy, so the full check runs once per Pre and the result is then cached.
     */
    lazy val require = ConstraintsChecker.checkConstraints(clist)

    def failFirst() = ConstraintsChecker.checkConstraintsFailFirst(clist)
  }

  def createPost(domainLogicRef: DomainLogicRef, pre: Pre, output: Output, eventRaised: EventRaised): Post =
        new Post(pre.input, domainLogicRef,
          pre, output, eventRaised
        )

  class Post(input: Input, domainLogicRef: DomainLogicRef,
    pre: Pre, output: Output, eventRaised: EventRaised
  )
      extends  CommandPost {

    /**
     * The list is empty, so the check has nothing to evaluate.
     */
    lazy val require = {
      // this command has no post-conditions
      def clist: List[Constraint] = (
        List(
        )
        )

      ConstraintsChecker.checkConstraints(clist)
    }
  }

  type DomainLogicRef = com.quamevex.valeydomain.commandset.task.DomainLogicRef

  trait EventRaised extends CommandEventRaised {
    /**
     * A cast to a mismatched class throws ClassCastException, which Try turns into None. For an
     * instance of one of the four classes below, only its matching accessor returns Some.
     */
    def asExitEx = Try(this.asInstanceOf[EventRaised.ExitEx]).toOption
    def asExitFailed = Try(this.asInstanceOf[EventRaised.ExitFailed]).toOption
    def asCompleted = Try(this.asInstanceOf[EventRaised.Completed]).toOption
    def asChildCompleted = Try(this.asInstanceOf[EventRaised.ChildCompleted]).toOption
  }

  object EventRaised {
    /**
     * tagging sits in a second parameter list with a fresh default. copy keeps the current
     * tagging, while withTagging replaces it and keeps the event.
     */
    class ExitEx(
                  val exitCheckException: TaskExitCheckException
                )(
                  val tagging: Tagging = new Tagging()
                ) extends  EventRaised {

      def copy(exitCheckException: TaskExitCheckException = this.exitCheckException) = new ExitEx(
        exitCheckException
      )(
        tagging
      )

      def withTagging(tag: Tagging) = new ExitEx(
        exitCheckException
      )(
        tag
      )

      val eventList = List(
        exitCheckException
      )
    }

    /**
     * The empty second argument list picks up the default, a new Tagging.
     */
    def exitEx(
                exitCheckException: TaskExitCheckException
              ) = new ExitEx(
      exitCheckException
    )(
    )

    /**
     * Same shape as ExitEx, wrapping a TaskExitCheckFailed.
     */
    class ExitFailed(
                      val failed: TaskExitCheckFailed
                    )(
                      val tagging: Tagging = new Tagging()
                    ) extends  EventRaised {

      def copy(failed: TaskExitCheckFailed = this.failed) = new ExitFailed(
        failed
      )(
        tagging
      )

      def withTagging(tag: Tagging) = new ExitFailed(
        failed
      )(
        tag
      )

      val eventList = List(
        failed
      )
    }

    def exitFailed(
                    failed: TaskExitCheckFailed
                  ) = new ExitFailed(
      failed
    )(
    )

    /**
     * Same shape as ExitEx, wrapping a TaskCompleted.
     */
    class Completed(
                     val completed: TaskCompleted
                   )(
                     val tagging: Tagging = new Tagging()
                   ) extends  EventRaised {

      def copy(completed: TaskCompleted = this.completed) = new Completed(
        completed
      )(
        tagging
      )

      def withTagging(tag: Tagging) = new Completed(
        completed
      )(
        tag
      )

      val eventList = List(
        completed
      )
    }

    def completed(
                   completed: TaskCompleted
                 ) = new Completed(
      completed
    )(
    )

    /**
     * Same shape as ExitEx, wrapping a ChildTaskCompleted.
     */
    class ChildCompleted(
                          val childCompleted: ChildTaskCompleted
                        )(
                          val tagging: Tagging = new Tagging()
                        ) extends  EventRaised {

      def copy(childCompleted: ChildTaskCompleted = this.childCompleted) = new ChildCompleted(
        childCompleted
      )(
        tagging
      )

      def withTagging(tag: Tagging) = new ChildCompleted(
        childCompleted
      )(
        tag
      )

      val eventList = List(
        childCompleted
      )
    }

    def childCompleted(
                        childCompleted: ChildTaskCompleted
                      ) = new ChildCompleted(
      childCompleted
    )(
    )

  }

  case class Input(
                    taskId: Id
                  )
      extends  CommandInput {

    def toJson = Json.toJson(this).asInstanceOf[JsObject]

    /**
     * Guards against a null id. For example, Input(null) prints as
     * CompleteCommand.Input(taskId=null).
     */
    override def toString() =
      "CompleteCommand.Input(" + (if (taskId == null) "taskId=null" else "taskId=" + taskId.toString) + ")"
  }

  object Input {
    /**
     * Serialises as {"taskId": ...}. Json.toJson(me.taskId) needs an implicit Writes[Id] in scope.
     */
    implicit val jsonWrites = new Writes[Input] {
      def writes(me: Input) =
        Json.obj(
          "taskId" -> Json.toJson(me.taskId)
        )
    }
  }

  /**
   * Identity. It only fixes the function's type, so callers can write logic against the Pre
   * directly.
   */
  def pre(f: Pre => EventRaised): Pre => EventRaised = f

  // lifts a function of the input to a function of the pre
  def apply(
             f: Input => EventRaised
           ): Pre => EventRaised = pre => f(pre.input)

  /**
   * Builds a new TaskCommandSetCode on each call and applies its complete to the pre. The result
   * is paired with an empty Output as a tuple.
   */
  def prod(pre: Pre, domainLogicRef: DomainLogicRef) =
    (new TaskCommandSetCode(domainLogicRef).complete) (pre) -> Output()

  // END Command definition

  lazy val streamHandler = {
    // Try keeps a failed lookup as a Failure rather than throwing when streamHandler is first
    // accessed.
    Try(Smile.grabWithNamedAnnotated[DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent"))
  }

  /**
   * Always Some.
   */
  lazy val streamWriter: Option[StreamWriter] = Some(ValeyStreamWriter)
}

/**
 * Binds CommandTypes' abstract type members to this object's classes, so
 * Command[CompleteCommandTypes] is typed over them.
 */
trait CompleteCommandTypes extends CommandTypes {
  type Input = CompleteCommand.Input
  type Output = CompleteCommand.Output
  type EventRaised = CompleteCommand.EventRaised
  type DomainLogicRef = com.quamevex.valeydomain.commandset.task.DomainLogicRef
  type Pre = CompleteCommand.Pre
  type Post = CompleteCommand.Post
}
