/*
 * Defines the task retry command as a Command object. Its Input carries a task id, and its Pre
 * works out three lazy constraints against the task domain. Its prod asks TaskCommandSetCode to
 * build the raised event and returns an empty Output. The base Command builds the pre- and
 * post-condition objects around prod through createPre and createPost, and Post checks nothing.
 * ActorFragment lets an actor run the whole command either inline or on a future, replying to the
 * sender only when ack is set. RetryCommandTypes binds the abstract command types to these nested
 * classes.
 */
package com.quamevex.valeydomain.commandset.task

import akka.actor.Actor
import com.iteration3.Smile
import com.iteration3.smile.{Id, IdWrites}
import com.iteration3.smile.common.{Constraint, ConstraintsChecker}
import com.iteration3.smile.domain.command._
import com.iteration3.smile.stream.{StreamWriter, Tagging}
import com.quamevex.valeystream.ValeyStreamWriter
import com.quamevex.valeystream.stream.TaskRetryRequested
import play.api.libs.json.{JsObject, Json, Writes}

import scala.concurrent.Future
import scala.util.{Failure, Success, Try}

object RetryCommand extends Command[RetryCommandTypes] {
  type DomainLogicRef = com.quamevex.valeydomain.commandset.task.DomainLogicRef

  val fqName: String = "ValeyDomain::Task.retry"

  /**
   * The lookup is lazy and wrapped in Try, so a missing annotated binding shows up as a Failure on
   * first access instead of an exception when the object is initialised.
   */
  override lazy val streamHandler: Try[DomainStreamHandler] =
    Try(Smile.
      grabWithNamedAnnotated[DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent"))

  override lazy val streamWriter:Option[StreamWriter] = Some(ValeyStreamWriter)

  override def createDomainLogicRef: DomainLogicRef = Smile.grab[DomainLogicRef]

  case class Input(taskId: Id) extends CommandInput {
    def toJson: JsObject = Json.toJson(this)(Input.jsonWrites).asInstanceOf[JsObject]

    override def toString(): String =
      // A null taskId is printed as the literal "null" instead of calling toString on it, so
      // logging an incomplete input does not throw.
      s"RetryCommand.Input(taskId=${if(taskId == null) "null" else taskId.toString})"
  }

  object Input {
    /**
     * Only taskId is written, through the Id JSON writes in scope. The cast in Input.toJson holds
     * because Json.obj builds a JsObject.
     */
    implicit val jsonWrites = new Writes[Input] {
      def writes(me: Input): JsObject = Json.obj(
        "taskId" -> Json.toJson(me.taskId)
      )
    }
  }

  case class Output() extends CommandOutput {
    def toJson: JsObject = Json.toJson(this)(Output.jsonWrites).asInstanceOf[JsObject]

    override def toString(): String = "Output()"
  }

  object Output {
    implicit val jsonWrites = new Writes[Output] {
      def writes(me: Output): JsObject = Json.obj()
    }
  }

  /**
   * Tagging sits in its own parameter list with a default. This lets copy keep the current tagging
   * while swapping the event, and lets withTagging keep the event while swapping the tagging.
   */
  class EventRaised(val retryRequested: TaskRetryRequested)
  (override val tagging: Tagging = new Tagging()) extends CommandEventRaised {
    def copy(retryRequested: TaskRetryRequested = retryRequested) = new EventRaised(retryRequested)(tagging)

    def withTagging(tag: Tagging) = new EventRaised(retryRequested)(tag)

    /**
     * Each EventRaised carries exactly one event.
     */
    override val eventList: List[TaskRetryRequested] = List(retryRequested)
  }

  object EventRaised {
    def apply(retryRequested: TaskRetryRequested) = new EventRaised(retryRequested)()
  }

  case class Pre(input: Input, domainLogicRef: DomainLogicRef) extends CommandPre {
    /**
     * forceCompute does nothing, so the lazy checks run only when clist reads them.
     */
    def forceCompute(): Unit = {}

    lazy val taskIdExists: Boolean = domainLogicRef.taskDomain.taskIdExists(input.taskId)
    // A missing task is reported by taskIdExists alone, so the checks below pass for it
    lazy val taskSelfOrProcessor: Boolean =
      if (taskIdExists)
        domainLogicRef.taskDomain.isSelfTask(input.taskId) ||
          domainLogicRef.taskDomain.isProcessorTask(input.taskId)
      else true
    lazy val taskInException: Boolean =
      if (taskIdExists) {
        domainLogicRef.taskDomain.isInExceptionQ(input.taskId) ||
          domainLogicRef.taskDomain.isInExitQ(input.taskId)
      } else true

    /**
     * The values are lazy vals, so each domain query runs at most once per Pre even though clist
     * is rebuilt on every call. For a task that does not exist, only the taskIdExists entry is
     * false, because the other two default to true.
     */
    def clist: List[Constraint] = List(
      new Constraint("taskIdExists", "failed:taskIdExists", taskIdExists, Nil),
      new Constraint("taskSelfOrProcessor", "failed:taskSelfOrProcessor", taskSelfOrProcessor, Nil),
      new Constraint("taskInException", "failed:taskInException", taskInException, Nil)
    )

    /**
     * require passes every constraint to ConstraintsChecker and gets a map back. failFirst gives
     * an Option built from the same list, in list order.
     */
    lazy val require: Map[String, String] = ConstraintsChecker.checkConstraints(clist)
    def failFirst(): Option[String] = ConstraintsChecker.checkConstraintsFailFirst(clist)
  }

  class Post(input: Input, domainLogicRef: DomainLogicRef, pre: Pre,
             output: Output, eventRaised: EventRaised) extends CommandPost {
    lazy val require: Map[String, String] = {
      // There are no post-conditions, so require is built from an empty list.
      def clist: List[Constraint] = Nil
      ConstraintsChecker.checkConstraints(clist)
    }
  }

  case class QMessage(commandSet: TaskCommandSet,
                      input: Input, ack: Boolean) extends CommandQMessage

  trait ActorFragment {
    this: Actor =>

    def act(actorMessage: QMessage) = {
      // Try catches any exception from running the command, so it can be sent back as
      // Status.Failure instead of escaping act.
      val t = Try {
        executeAllTheWay(actorMessage.input)(actorMessage.commandSet.domainLogicRef)
      }
      // When ack is false, both the output and any failure are dropped without a reply.
      if (actorMessage.ack) t match {
        case Success(output) => sender ! output
        case Failure(e) => sender ! akka.actor.Status.Failure(e)
      }
    }

    def actInFuture(actorMessage: QMessage) = {
      // The command runs on the global execution context, away from the actor's message handling.
      val future = Future {
        executeAllTheWay(actorMessage.input)(actorMessage.commandSet.domainLogicRef)
      }(concurrent.ExecutionContext.Implicits.global)
      // The sender must be captured before the future completes
      val recipient = sender
      if (actorMessage.ack) future.onComplete {
        case Success(output) => recipient ! output
        case Failure(e) => recipient ! akka.actor.Status.Failure(e)
      }(concurrent.ExecutionContext.Implicits.global)
    }
  }

  /**
   * pre returns its function unchanged, giving a typed way to write logic that reads the whole
   * Pre. apply adapts a function that needs only the Input to the same Pre => EventRaised shape.
   */
  def pre(f: Pre => EventRaised) = f

  def apply(f: Input => EventRaised) = (pre: Pre) => f(pre.input)

  /**
   * The event comes from TaskCommandSetCode.retry given the Pre, and the Output is always empty.
   */
  override def prod(pre: Pre, domainLogicRef: DomainLogicRef): (EventRaised, Output) =
    (
      new TaskCommandSetCode(domainLogicRef).retry(pre),
      Output()
    )

  override def createPre(input: Input, domainLogicRef: DomainLogicRef): Pre =
    Pre(input, domainLogicRef)

  override def createPost(domainLogicRef: DomainLogicRef, pre: Pre, output: Output,
                          eventRaised: EventRaised): Post =
    // Post is given pre.input, so its input always matches the one the Pre checked.
    new Post(pre.input, domainLogicRef, pre, output, eventRaised)
}

trait RetryCommandTypes extends CommandTypes {
  type Input = RetryCommand.Input
  type Output = RetryCommand.Output
  type EventRaised = RetryCommand.EventRaised
  type DomainLogicRef = com.quamevex.valeydomain.commandset.task.DomainLogicRef
  type Pre = RetryCommand.Pre
  type Post = RetryCommand.Post
}
