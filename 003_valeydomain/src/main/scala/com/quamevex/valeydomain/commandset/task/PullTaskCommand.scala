/*
 * Defines the pull-task command: an Input naming a task and a user, a Pre that checks the task
 * exists and that isInToBePulled holds for it, a prod step that asks TaskCommandSetCode.pullTask
 * for the event, and a Post with no constraints. Actors run it by mixing in ActorFragment and
 * handling a QMessage, either on their own thread (act) or on the global execution context
 * (actInFuture). Both paths hand the input and the command set's domainLogicRef to
 * executeAllTheWay and reply only when ack is set.
 */
package com.quamevex.valeydomain.commandset.task

import com.iteration3.Smile._
import com.iteration3.smile.{ Id, IdWrites }
import com.iteration3.smile.stream._
import com.iteration3.smile.common._
import com.iteration3.smile.domain.command._
import com.quamevex.valeystream.stream.TaskAllocated
import scala.util.{Try, Success, Failure}
import scala.concurrent._
import akka.actor.{ Actor, Status, ActorRef }
import ExecutionContext.Implicits.global

object PullTaskCommand extends Command[PullTaskCommandTypes] {
  //for Q
  case class QMessage(commandSet: TaskCommandSet, input: Input, ack: Boolean) extends CommandQMessage
  trait ActorFragment {
    this: Actor =>
    def act(actorMessage: QMessage) = {
      // Try turns any exception from execution into a value, so it can be sent as Status.Failure
      // instead of escaping the handler.
      val t = Try(executeAllTheWay(actorMessage.input, actorMessage.commandSet.domainLogicRef))
      if (actorMessage.ack)
        t match {
          case Success(output) => sender() ! output
          case Failure(e)      => sender() ! Status.Failure(e)
        }

    }
    def actInFuture(actorMessage: QMessage) = {
      val future = Future {
        executeAllTheWay(actorMessage.input, actorMessage.commandSet.domainLogicRef)
      }
      // sender() is read here, on the actor's thread, because by the time the Future completes the
      // actor may be handling another message and sender() would name someone else.
      val recipient = sender()
      if (actorMessage.ack)
        future onComplete {
          case Success(output) =>
            recipient ! output
          case Failure(e) => recipient ! Status.Failure(e)
        }
    }
  }
  type DomainLogicRef = com.quamevex.valeydomain.commandset.task.DomainLogicRef
  val fqName: String = "ValeyDomain::Task.pullTask"
  lazy val streamHandler: Try[DomainStreamHandler] =
    // Wrapped in Try, so a failed lookup shows up as a Failure on first access instead of
    // throwing.
    Try(grabWithNamedAnnotated[DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent"))
  lazy val streamWriter: Option[StreamWriter] = {

    import com.quamevex.valeystream.ValeyStreamWriter

    Some(ValeyStreamWriter)
  }

  def prod(pre: Pre, domainLogicRef: DomainLogicRef): (EventRaised, Output) =
    // Output has no fields, so the only result of pulling is the event returned by pullTask.
    new TaskCommandSetCode(domainLogicRef).pullTask(pre) -> Output()

  def pre(f: Pre => EventRaised) = f
  /**
   * Adapts a function of Input alone to take a Pre, ignoring the domainLogicRef the Pre carries.
   */
  def apply(f: Input => EventRaised): Pre => EventRaised = pre => f(pre.input)
  def createDomainLogicRef: DomainLogicRef = grab[DomainLogicRef]
  def createPre(input: Input, domainLogicRef: DomainLogicRef) = new Pre(input, domainLogicRef)
  def createPost(domainLogicRef: DomainLogicRef, pre: Pre, output: Output, eventRaised: EventRaised) =
    new Post(pre.input, domainLogicRef, pre, output, eventRaised)

  import play.api.libs.json._

  case class Input(taskId: Id, userName: String) extends CommandInput {
    def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]
    /**
     * The null checks avoid calling toString on a null field; for example, Input(null, "ann")
     * prints PullTaskCommand.Input(taskId=null,userName=ann).
     */
    override def toString =
      "PullTaskCommand.Input(" +
        { if (taskId == null) "taskId=null" else "taskId=" + taskId.toString() } +
        "," +
        { if (userName == null) "userName=null" else "userName=" + userName.toString() } +
        ")"

  }

  object Input {

    implicit val jsonWrites: Writes[Input] = new Writes[Input] {
      def writes(me: Input): JsObject = Json.obj("taskId" -> Json.toJson(me.taskId), "userName" -> Json.toJson(me.userName))
    }
  }

  case class Pre(input: Input, domainLogicRef: DomainLogicRef) extends CommandPre {

    def forceCompute(): Unit = {}

    /**
     * Lazy, so the domain lookup runs at most once per Pre and only when first read.
     */
    lazy val taskIdExists: Boolean = {
      domainLogicRef.taskDomain.taskIdExists(input.taskId)
    }
    lazy val taskState: Boolean = {
      domainLogicRef.taskDomain.isInToBePulled(input.taskId)
    }

    import com.iteration3.smile.common.{ConstraintsChecker, Constraint}

    /**
     * Each constraint holds a thunk, so building this list evaluates neither lazy check; the
     * checker decides when to call them.
     */
    def clist: List[Constraint] = {
      List(Constraint("taskIdExists", "failed:taskIdExists", () => taskIdExists),
           Constraint("taskState", "failed:taskState", () => taskState))
    }

    lazy val require: Map[String, String] = {
      com.iteration3.smile.common.ConstraintsChecker.checkConstraints(clist)
    }
    /**
     * Unlike require, this is recomputed on every call and yields at most one string.
     */
    def failFirst(): Option[String] = {
      com.iteration3.smile.common.ConstraintsChecker.checkConstraintsFailFirst(clist)
    }

  }

  case class Output() extends CommandOutput {

    def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]
    override def toString = "Output()"

  }

  object Output {

    implicit val jsonWrites: Writes[Output] = new Writes[Output] {
      def writes(me: Output): JsObject = Json.obj()
    }
  }

  /**
   * Tagging sits in a second parameter list with a default: EventRaised(allocated) gets a fresh
   * Tagging, copy keeps the current one, and withTagging replaces it.
   */
  class EventRaised(val allocated: TaskAllocated)(val tagging: Tagging = new Tagging()) extends CommandEventRaised {
    val eventList = List(allocated)

    def copy(
        allocated: TaskAllocated = allocated) = {
      new EventRaised(allocated)(tagging)
    }

    def withTagging(tag: Tagging) = new EventRaised(allocated)(tag)
  }

  object EventRaised {

    def apply(allocated: TaskAllocated) = {
      new EventRaised(allocated)()
    }

  }

  class Post(input: Input,
             domainLogicRef: DomainLogicRef,
             pre: Pre,
             output: Output,
             eventRaised: EventRaised)
      extends CommandPost {

    lazy val require: Map[String, String] = {
      // Post has no constraints, so require is computed from an empty list.
      def clist: List[com.iteration3.smile.common.Constraint] = Nil
      com.iteration3.smile.common.ConstraintsChecker.checkConstraints(clist)
    }

  }

}

/**
 * Binds the abstract type members of CommandTypes to the classes above, so generic command code
 * can name them.
 */
trait PullTaskCommandTypes extends CommandTypes {
  type Input = com.quamevex.valeydomain.commandset.task.PullTaskCommand.Input
  type Output = com.quamevex.valeydomain.commandset.task.PullTaskCommand.Output
  type EventRaised = com.quamevex.valeydomain.commandset.task.PullTaskCommand.EventRaised
  type DomainLogicRef = com.quamevex.valeydomain.commandset.task.DomainLogicRef
  type Pre = com.quamevex.valeydomain.commandset.task.PullTaskCommand.Pre
  type Post = com.quamevex.valeydomain.commandset.task.PullTaskCommand.Post
}
