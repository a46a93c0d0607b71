/*
 * Defines the task rescue command: its input (task id plus output JSON), an empty output, the
 * raised event and the precondition checks. createDomainLogicRef fetches the domain logic and
 * createPre wraps the input in a Pre, whose lazy values query the task domain and feed three
 * constraints. prod passes that Pre to TaskCommandSetCode.rescue to get the EventRaised, paired
 * with an empty Output. createPost builds a Post with no constraints. ActorFragment lets an actor
 * run executeAllTheWay for a queued QMessage and reply only when ack is set.
 */
package com.quamevex.valeydomain.commandset.task

import akka.actor.Actor
import com.iteration3.Smile
import com.iteration3.smile._
import com.iteration3.smile.common.{Constraint, ConstraintsChecker}
import com.iteration3.smile.domain.command._
import com.iteration3.smile.stream.{StreamWriter, Tagging}
import com.quamevex.valeystream.stream.TaskRescueRequested
import play.api.libs.json.{JsObject, Json, Writes}

import scala.util.Try

object RescueCommand extends Command[RescueCommandTypes] {
  type DomainLogicRef = com.quamevex.valeydomain.commandset.task.DomainLogicRef

  val fqName = "ValeyDomain::Task.rescue"

  /**
   * Tagging sits in a second parameter list, so copy keeps the current tagging while withTagging
   * replaces it.
   */
  class EventRaised(
    val requested: TaskRescueRequested)(
    val tagging: Tagging = new Tagging())
    extends CommandEventRaised {
    def copy(
      requested: TaskRescueRequested = this.requested) = {
      new EventRaised(
        requested )(
        tagging)
    }

    def withTagging(tag: Tagging) = new EventRaised(
      requested)(tag)

    val eventList = List(
      requested)
  }

  object EventRaised {
    def apply(
      requested: TaskRescueRequested) = {
      new EventRaised(
        requested )()
    }
  }

  case class Input(
    taskId: Id,
    outputJson: String)
    extends CommandInput {
    def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]

    /**
     * Checks each field for null so that printing an input built with null values still works,
     * e.g. "taskId=null".
     */
    override def toString(): String = {
      val taskIdPart = if (taskId == null) "taskId=null" else s"taskId=${taskId.toString}"
      val outputJsonPart = if (outputJson == null) "outputJson=null" else s"outputJson=${outputJson.toString}"
      s"RescueCommand.Input($taskIdPart,$outputJsonPart)"
    }
  }

  object Input {
    implicit val jsonWrites = new Writes[Input] {
      def writes(me: Input): JsObject = {
        Json.obj(
          "taskId" -> Json.toJson(me.taskId),
          "outputJson" -> Json.toJson(me.outputJson))
      }
    }
  }

  case class Output(
    )
    extends CommandOutput {
    def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]

    override def toString(): String = "Output()"
  }

  object Output {
    implicit val jsonWrites = new Writes[Output] {
      def writes(me: Output): JsObject = {
        Json.obj(
          )
      }
    }
  }

  case class Pre(
    input: Input,
    domainLogicRef: RescueCommand.DomainLogicRef)
    extends CommandPre {

    /**
     * Lazy, so mergeOutput runs only when canMergeOutput or forceCompute reads it, and at most
     * once per Pre.
     */
    lazy val mergedOutput = domainLogicRef.taskDomain.mergeOutput(input.taskId, input.outputJson)
    lazy val taskIdExists = domainLogicRef.taskDomain.taskIdExists(input.taskId)
    /**
     * Returns true for an unknown id, so a missing task fails only the taskIdExists constraint
     * rather than all three.
     */
    lazy val taskInExceptionOrExitQ: Boolean = {
      if (taskIdExists)
        domainLogicRef.taskDomain.isInExceptionQ(input.taskId) || domainLogicRef.taskDomain.isInExitQ(input.taskId)
      else
        true
    }
    /**
     * Also true for an unknown id, which skips mergeOutput entirely; otherwise it requires the
     * merged output to be present.
     */
    lazy val canMergeOutput: Boolean = {
      if (taskIdExists)
        mergedOutput.present
      else
        true
    }

    /**
     * Rebuilt on each call, but the lambdas read the lazy values, so each domain query still runs
     * at most once per Pre.
     */
    def clist = List[Constraint](
      Constraint(
        cname = "taskIdExists",
        msg = "failed:taskIdExists",
        f = () => taskIdExists
      ),
      Constraint(
        cname = "taskInExceptionOrExitQ",
        msg = "failed:taskInExceptionOrExitQ",
        f = () => taskInExceptionOrExitQ
      ),
      Constraint(
        cname = "canMergeOutput",
        msg = "failed:canMergeOutput",
        f = () => canMergeOutput
      )
    )

    lazy val require = ConstraintsChecker.checkConstraints(clist)

    def failFirst(): Option[String] = ConstraintsChecker.checkConstraintsFailFirst(clist)

    /**
     * Reading mergedOutput forces the merge to be computed now; the method itself returns Unit.
     */
    def forceCompute() = {
      mergedOutput
      ()
    }
  }

  class Post(
    input: Input,
    domainLogicRef: RescueCommand.DomainLogicRef,
    pre: Pre,
    output: Output,
    eventRaised: EventRaised)
    extends CommandPost {
    /**
     * The empty list means post-conditions place no limits on this command.
     */
    lazy val require = {
      def clist = List[Constraint]()

      ConstraintsChecker.checkConstraints(clist)
    }
  }

  case class QMessage(
    commandSet: TaskCommandSet,
    input: RescueCommand.Input,
    ack: Boolean)
    extends CommandQMessage

  /**
   * Identity helper that lets rescue logic be written against the full Pre, with its computed
   * checks.
   */
  def pre(f: RescueCommand.Pre => EventRaised): RescueCommand.Pre => EventRaised = f

  /**
   * Adapts logic that needs only the input by ignoring the rest of the Pre.
   */
  def apply(f: Input => EventRaised): RescueCommand.Pre => EventRaised = (pre: RescueCommand.Pre) => f(pre.input)

  /**
   * Try keeps a failed lookup as a Failure value instead of throwing when first accessed.
   */
  lazy val streamHandler: Try[DomainStreamHandler] = Try(Smile.grabWithNamedAnnotated[DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent"))
  lazy val streamWriter: Option[StreamWriter] = Some(com.quamevex.valeystream.ValeyStreamWriter)

  trait ActorFragment { this: Actor =>
    import akka.actor.Status

    import scala.concurrent.Future
    import scala.util.{Failure, Success}
    import scala.concurrent.ExecutionContext.Implicits.global

    def act(actorMessage: RescueCommand.QMessage): Unit = {
      // Runs on the actor's own thread; Try turns exceptions into a value, so with ack false both
      // results and failures are dropped.
      val t = Try(executeAllTheWay(actorMessage.input, actorMessage.commandSet.domainLogicRef))
      if (actorMessage.ack) {
        t match {
          case Success(output) => sender ! output
          case Failure(e) => sender ! Status.Failure(e)
        }
      }
    }

    def actInFuture(actorMessage: RescueCommand.QMessage): Unit = {
      val f = Future { executeAllTheWay(actorMessage.input, actorMessage.commandSet.domainLogicRef) }
      // sender is captured before the future completes because it changes as the actor handles
      // later messages; reading it in the callback could reply to the wrong actor.
      val recipient = sender

      if (actorMessage.ack) {
        f onComplete {
          case Success(output) => recipient ! output
          case Failure(e) => recipient ! Status.Failure(e)
        }
      }
    }
  }

  override def createPre(input: RescueCommand.Input, domainLogicRef: RescueCommand.DomainLogicRef): RescueCommand.Pre = {
    Pre(input, domainLogicRef)
  }

  override def createDomainLogicRef: DomainLogicRef = {
    Smile.grab[DomainLogicRef]
  }

  override def createPost(domainLogicRef: RescueCommand.DomainLogicRef, pre: RescueCommand.Pre, output: RescueCommand.Output, eventRaised: RescueCommand.EventRaised): RescueCommand.Post = {
    new Post(pre.input, domainLogicRef, pre, output, eventRaised)
  }

  /**
   * Whatever event rescue returns is paired with an empty Output, since this command returns no
   * data.
   */
  override def prod(pre: RescueCommand.Pre, domainLogicRef: DomainLogicRef) = {
    new TaskCommandSetCode(domainLogicRef).rescue.apply(pre) -> Output()
  }
}

trait RescueCommandTypes extends CommandTypes {
  type Input = RescueCommand.Input
  type Output = RescueCommand.Output
  type EventRaised = RescueCommand.EventRaised
  type DomainLogicRef = com.quamevex.valeydomain.commandset.task.DomainLogicRef
  type Pre = RescueCommand.Pre
  type Post = RescueCommand.Post
}
