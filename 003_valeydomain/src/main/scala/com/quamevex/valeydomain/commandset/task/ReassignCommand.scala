/*
 * Defines the reassign command for tasks. An Input names the task and the target user. Pre
 * evaluates four preconditions against the domain logic ref. prod asks TaskCommandSetCode.reassign
 * for the raised event and pairs it with an empty Output, while Post checks no postconditions. The
 * actor fragment passes each queued message's input and domain logic ref to executeAllTheWay,
 * either inline or in a Future, and replies to the sender only when ack is set.
 */
package com.quamevex.valeydomain.commandset.task

import com.iteration3.Smile
import com.iteration3.smile._
import com.iteration3.smile.domain.command._
import com.iteration3.smile.common._
import com.iteration3.smile.stream._
import scala.util.Try
import com.quamevex.valeystream.stream._

import com.quamevex.valeydomain.commandset.task.TaskCommandSet
import com.quamevex.valeystream.ValeyStreamWriter

object ReassignCommand extends Command[ReassignCommandTypes] {

  val fqName = "ValeyDomain::Task.reassign"

  /**
   * Wrapped in Try so a failed lookup is held as a Failure instead of throwing, and lazy so the
   * lookup happens only on first access.
   */
  lazy val streamHandler =
    Try(
      Smile.grabWithNamedAnnotated[DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent")
    )

  lazy val streamWriter: Option[StreamWriter] =
    Some(ValeyStreamWriter)

  // Command Messaging

  case class QMessage(
    commandSet: TaskCommandSet,
    input: Input,
    ack: Boolean
  ) extends CommandQMessage

  trait ActorFragment { this: akka.actor.Actor =>

    /**
     * Runs on the actor's own thread. Any exception is captured by the Try, and a failure is sent
     * back as Status.Failure so an ask caller's future fails. When ack is false, both the output
     * and any exception are discarded.
     */
    def act(actorMessage: QMessage): Unit = {

      val t = Try {
        executeAllTheWay(actorMessage.input, actorMessage.commandSet.domainLogicRef)
      }

      if (actorMessage.ack) {
        t match {
          case scala.util.Success(output) =>
            sender ! output

          case scala.util.Failure(e) =>
            sender ! akka.actor.Status.Failure(e)
        }
      }
    }

    def actInFuture(actorMessage: QMessage): Unit = {
      import scala.concurrent.Future
      import scala.concurrent.ExecutionContext.Implicits.global

      val f = Future {
        executeAllTheWay(actorMessage.input, actorMessage.commandSet.domainLogicRef)
      }
      // sender must be read here, while the current message is still being processed; the
      // onComplete callback runs later on the global pool, when sender may refer to a different
      // message.
      val recipient = sender

      if (actorMessage.ack) {
        f onComplete {
          case scala.util.Success(output) =>
            recipient ! output

          case scala.util.Failure(e) =>
            recipient ! akka.actor.Status.Failure(e)
        }
      }
    }
  }

  // Types

  type DomainLogicRef = com.quamevex.valeydomain.commandset.task.DomainLogicRef

  case class Input(
    taskId: Id,
    toUserName: String,
    whoDidItUserName: Option[String] = None
  ) extends CommandInput {
    def toJson: play.api.libs.json.JsObject =
      play.api.libs.json.Json.toJson(this)(Input.jsonWrites).asInstanceOf[play.api.libs.json.JsObject]

    /**
     * Each field is null-guarded so printing a partly built Input cannot throw.
     */
    override def toString(): String =
      "ReassignCommand.Input(" +
        (if (taskId == null) "taskId=null" else "taskId=" + taskId.toString) + "," +
        (if (toUserName == null) "toUserName=null" else "toUserName=" + toUserName.toString) + "," +
        (if (whoDidItUserName == null) "whoDidItUserName=null" else "whoDidItUserName=" + whoDidItUserName.toString) +
        ")"
  }

  case class Output(
  ) extends CommandOutput {
    def toJson: play.api.libs.json.JsObject =
      play.api.libs.json.Json.toJson(this)(Output.jsonWrites).asInstanceOf[play.api.libs.json.JsObject]

    override def toString(): String = "Output()"
  }

  /**
   * tagging sits in a second parameter list, so copy and withTagging are written by hand. copy
   * keeps the current tagging, while withTagging swaps it and keeps the event.
   */
  class EventRaised (
    val reassigned: TaskReassigned
  )(val tagging: Tagging = new Tagging()) extends CommandEventRaised {
    def copy(
      reassigned: TaskReassigned = this.reassigned
  ): EventRaised = new EventRaised (
      reassigned
  )(tagging = this.tagging)

    def withTagging(tag: Tagging): EventRaised = new EventRaised (
      reassigned
    )(tag)

    val eventList = List(reassigned)
  }

  object EventRaised {
    def apply(
      reassigned: TaskReassigned
  ): EventRaised = new EventRaised (
      reassigned
  )()

  }

  // Command Methods

  def prod(
    pre: Pre,
    domainLogicRef: DomainLogicRef
  ): (EventRaised, Output) = {

    // The event comes entirely from the reassign call; the Output carries no fields.
    new TaskCommandSetCode(domainLogicRef).reassign(pre) -> Output(
      
    )
  }

  def pre(f: Pre => EventRaised): Pre => EventRaised = f

  /**
   * Adapts a function over Input into one over Pre by reading pre.input.
   */
  def apply(f: Input => EventRaised): Pre => EventRaised =
    (pre) => f(pre.input)

  def createDomainLogicRef: DomainLogicRef =
    Smile.grab[DomainLogicRef]

  def createPre(input: Input, domainLogicRef: DomainLogicRef) =
    Pre(input, domainLogicRef)

  def createPost(domainLogicRef: DomainLogicRef, pre: Pre, output: Output, eventRaised: EventRaised) =
    new Post(pre.input, domainLogicRef, pre, output, eventRaised)

  import play.api.libs.json.Writes

  case class Pre(
    input: Input,
    domainLogicRef: DomainLogicRef
  ) extends CommandPre {

    def forceCompute(): Unit = {}

    /**
     * Lazy, so the task domain is queried at most once per Pre even though several checks read it.
     */
    lazy val taskIdExists = {
      domainLogicRef.taskDomain.taskIdExists(input.taskId)
    }

    // the remaining checks pass trivially when the task does not exist
    lazy val notSuspended = {
      if(taskIdExists) {

      domainLogicRef.taskDomain.notSuspended(input.taskId)
      } else true
    }

    lazy val manualTask = {
      if(taskIdExists) {

      domainLogicRef.taskDomain.isManualTask(input.taskId)
      } else true
    }

    lazy val assigned = {
      if(taskIdExists) {

      domainLogicRef.taskDomain.isAssigned(input.taskId)
      } else true
    }

    /**
     * A def, so the list is rebuilt on every call, but the lazy vals behind it are each computed
     * only once. Because the later three checks return true for a missing task, an unknown taskId
     * makes only taskIdExists fail.
     */
    def clist = List (
      Constraint(
        "taskIdExists",
        "failed:taskIdExists",
        taskIdExists _
      ),
      Constraint(
        "notSuspended",
        "failed:notSuspended",
        notSuspended _
      ),
      Constraint(
        "manualTask",
        "failed:manualTask",
        manualTask _
      ),
      Constraint(
        "assigned",
        "failed:assigned",
        assigned _
      )
    )

    /**
     * Lazy, so the full constraint check runs once per Pre and its result is reused.
     */
    lazy val require: Map[String, String] =
      ConstraintsChecker.checkConstraints(clist)

    def failFirst(): Option[String] =
      ConstraintsChecker.checkConstraintsFailFirst(clist)
  }

  object Input {

    /**
     * Writes all three fields under the same names as the case class.
     */
    implicit val jsonWrites =
      new Writes[Input] {
        import play.api.libs.json.Json
        import play.api.libs.json.JsObject

        def writes(me: Input): JsObject =
          Json.obj (
            "taskId" -> me.taskId,
            "toUserName" -> me.toUserName,
            "whoDidItUserName" -> me.whoDidItUserName
          )
      }
  }

  object Output {

    implicit val jsonWrites =
      new Writes[Output] {
        import play.api.libs.json.Json
        import play.api.libs.json.JsObject

        def writes(me: Output): JsObject =
          Json.obj (
          )
      }
  }

  class Post(
      input: Input,
      domainLogicRef: DomainLogicRef,
      pre: Pre,
      output: Output,
      eventRaised: EventRaised
  ) extends CommandPost {

    /**
     * Post has no postconditions, so the checker always runs over an empty list.
     */
    lazy val require: Map[String, String] = {
      def clist: List[Constraint] = Nil
      ConstraintsChecker.checkConstraints(clist)
    }
  }
}

/**
 * Binds the abstract command types to the concrete classes defined in ReassignCommand.
 */
trait ReassignCommandTypes extends CommandTypes {
  type Input = ReassignCommand.Input
  type Output = ReassignCommand.Output
  type EventRaised = ReassignCommand.EventRaised
  type DomainLogicRef = com.quamevex.valeydomain.commandset.task.DomainLogicRef
  type Pre = ReassignCommand.Pre
  type Post = ReassignCommand.Post
}
