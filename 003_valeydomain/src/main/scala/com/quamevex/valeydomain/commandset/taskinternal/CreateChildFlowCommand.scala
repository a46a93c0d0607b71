/*
 * Defines the createChildFlow command as nested types and factory methods for a generic command
 * framework. An Input carrying a task id is paired with a domain logic reference into a Pre. prod
 * passes that Pre to TaskInternalCommandSetCode to get the raised event and pairs it with an empty
 * Output. createPost then bundles input, Pre, Output and event for post-condition checks. The
 * raised event is either a task map exception or a flow-create request, each with its own tagging.
 * Actors mixing in ActorFragment run the command for a QMessage, inline or on a future, and reply
 * only when ack is set.
 */
package com.quamevex.valeydomain.commandset.taskinternal

import play.api.libs.json.Json
import play.api.libs.json.Writes
import play.api.libs.json.JsObject
import scala.util.{Try, Success, Failure}
import com.iteration3.Smile
import com.iteration3.smile.Id
import com.iteration3.smile.IdWrites
import com.iteration3.smile.common._
import com.iteration3.smile.stream._
import com.iteration3.smile.domain.command._
import scala.concurrent.ExecutionContext.Implicits.global
import scala.concurrent.Future
import akka.actor.{Actor, Status}

import com.quamevex.valeystream.ValeyStreamWriter
import com.quamevex.valeystream.stream._

import ConstraintsChecker._

/**
 * The createChildFlow command.
 */
object CreateChildFlowCommand extends Command[CreateChildFlowCommandTypes] {
  val fqName = "ValeyDomain::TaskInternal.createChildFlow"

  type DomainLogicRef = com.quamevex.valeydomain.commandset.taskinternal.DomainLogicRef

  // Stream handler registered under the ValeyStream event name.
  lazy val streamHandler: Try[DomainStreamHandler] = Try(Smile.grabWithNamedAnnotated[DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent"))
  
  lazy val streamWriter: Option[StreamWriter] = Some(ValeyStreamWriter)

  def prod(pre: Pre, domainLogicRef: DomainLogicRef): (EventRaised, Output) = {
    // The event comes from createChildFlow on a fresh TaskInternalCommandSetCode; Output has no
    // fields, so it is always empty.
    new TaskInternalCommandSetCode(domainLogicRef).createChildFlow(pre) -> Output()
  }

  /**
   * Returns f unchanged.
   */
  def pre(f: Pre => EventRaised): Pre => EventRaised = f

  // Lifts a function of the input into a function of the pre.
  def apply(f: Input => EventRaised): Pre => EventRaised = pre => f(pre.input)

  def createDomainLogicRef: DomainLogicRef = Smile.grab[DomainLogicRef]

  def createPre(input: Input, domainLogicRef: DomainLogicRef): Pre = new Pre(input, domainLogicRef)

  def createPost(domainLogicRef: DomainLogicRef, pre: Pre, output: Output, eventRaised: EventRaised): Post = {
    new Post(pre.input, domainLogicRef, pre, output, eventRaised)
  }

  case class Input(
    taskId: Id
  ) extends CommandInput {
    def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]
	  /**
	   * A null taskId prints as "null" instead of calling toString on it, which would throw a
	   * NullPointerException.
	   */
	  override def toString(): String = s"CreateChildFlowCommand.Input(taskId=${taskId == null match { case true => "null"; case false => taskId.toString() } })"
  }

  object Input {
    implicit val jsonWrites = new Writes[Input] {
      def writes(me: Input) = Json.obj(
        "taskId" -> Json.toJson(me.taskId)
      )
    }
  }

  case class Pre(
     input: Input,
     domainLogicRef: DomainLogicRef
  ) extends CommandPre {
    def forceCompute(): Unit = {}
    /**
     * With an empty constraint list, require and failFirst check nothing; require is lazy, so it
     * is computed at most once per Pre.
     */
    def clist: List[Constraint] = List()
    lazy val require: Map[String, String] = checkConstraints(clist)
    def failFirst(): Option[String] = checkConstraintsFailFirst(clist)
  }

  case class Output(
  ) extends CommandOutput {
    def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]
    override def toString(): String = "Output()"
  }

  object Output {
    implicit val jsonWrites = new Writes[Output] {
      def writes(me: Output) = Json.obj(
      )
    }
  }

  trait EventRaised extends CommandEventRaised {
    /**
     * A wrong cast throws ClassCastException, which Try turns into None, so calling asMapEx on an
     * Apply gives None rather than failing.
     */
    def asMapEx: Option[EventRaised.MapEx] = Try(this.asInstanceOf[EventRaised.MapEx]).toOption
    def asApply: Option[EventRaised.Apply] = Try(this.asInstanceOf[EventRaised.Apply]).toOption
  }

  object EventRaised {
    class MapEx (
      val mapEx: TaskMapException
    )(
      val tagging: Tagging = new Tagging()
    )
      extends EventRaised
    {
      /**
       * copy keeps the current tagging, while withTagging keeps the event and swaps only the
       * tagging.
       */
      def copy(mapEx: TaskMapException = this.mapEx): MapEx = new MapEx(mapEx)(tagging)
      def withTagging(tag: Tagging): MapEx = new MapEx(mapEx)(tag)
      val eventList = List(mapEx)
    }

    class Apply (
      val flowCreateRequested: FlowCreateRequested
    )(
        val tagging: Tagging = new Tagging()
      )
        extends EventRaised
      {
        def copy(flowCreateRequested: FlowCreateRequested = this.flowCreateRequested): Apply = new Apply(flowCreateRequested)(tagging)
        def withTagging(tag: Tagging): Apply = new Apply(flowCreateRequested)(tag)
        val eventList = List(flowCreateRequested)
      }

    /**
     * Both factories start the event with a new default Tagging.
     */
    def mapEx(mapEx: TaskMapException): MapEx = new MapEx(mapEx)()

    def apply(flowCreateRequested: FlowCreateRequested): Apply = new Apply(flowCreateRequested)()
  }

  case class QMessage (
    commandSet: TaskInternalCommandSet,
    input: Input,
    ack: Boolean
  ) extends CommandQMessage

  trait ActorFragment { this: Actor =>
    def act(actorMessage: QMessage): Unit = {
      // Try captures any exception from executeAllTheWay; when ack is false, both the result and
      // any failure are dropped.
      val t = Try(CreateChildFlowCommand.executeAllTheWay(actorMessage.input, actorMessage.commandSet.domainLogicRef))

      if (actorMessage.ack) {
        t match {
          case Success(output) =>  sender() ! output
          // Wrapping the exception in Status.Failure lets an ask-style caller see the error as a
          // failed reply.
          case Failure(e) => sender() ! Status.Failure(e)
        }
      }
    }

    def actInFuture(actorMessage: QMessage): Unit = {
      // The command runs on the global execution context, not on the actor's own thread, so this
      // method returns before the command finishes.
      val future: Future[Output] = Future { CreateChildFlowCommand.executeAllTheWay(actorMessage.input, actorMessage.commandSet.domainLogicRef) }

      val recipient = sender() // captured before the future completes on another thread
      if (actorMessage.ack) {
        future.onComplete({
          case Success(output) =>  recipient ! output
          case Failure(e) => recipient ! Status.Failure(e)
        })
      }
    }
  }

  class Post (
    input: Input,
    domainLogicRef: DomainLogicRef,
    pre: Pre,
    output: Output,
    eventRaised: EventRaised
  ) extends CommandPost {
    /**
     * No post-conditions are checked, since the constraint list is empty.
     */
    lazy val require: Map[String, String] = checkConstraints(List())
  }
}

trait CreateChildFlowCommandTypes extends CommandTypes {
  type Input = CreateChildFlowCommand.Input
  type Output = CreateChildFlowCommand.Output
  type EventRaised = CreateChildFlowCommand.EventRaised 
  type DomainLogicRef = com.quamevex.valeydomain.commandset.taskinternal.DomainLogicRef
  type Pre = CreateChildFlowCommand.Pre
  type Post = CreateChildFlowCommand.Post
}
