/*
 * Defines the reset-and-down command of the task-internal command set: an Input of two ids, a Pre
 * with no constraints, an empty Output, three shapes of raised event and a Post with no checks.
 * The actor mixin takes a queued message and passes its input and the command set's domainLogicRef
 * to executeAllTheWay, either inline or inside a Future. prod produces the event by calling
 * resetAndDown of TaskInternalCommandSetCode with the Pre, and pairs it with an empty Output.
 * ResetAndDownCommandTypes binds the abstract CommandTypes members to these nested classes.
 */
package com.quamevex.valeydomain.commandset.taskinternal

import scala.concurrent.Future
import scala.util.{Failure, Success, Try}
import akka.actor.{Actor, Status}
import play.api.libs.json.{JsObject, Json, Writes}
import com.iteration3.Smile
import com.iteration3.smile.{Id, IdWrites}
import com.iteration3.smile.common.{Constraint, ConstraintsChecker}
import com.iteration3.smile.domain.command.{Command, CommandEventRaised, CommandInput, CommandOutput, CommandPost, CommandPre, CommandQMessage, CommandTypes, DomainStreamHandler}
import com.iteration3.smile.stream.{StreamWriter, Tagging}
import com.quamevex.valeystream.ValeyStreamWriter
import com.quamevex.valeystream.stream._

object ResetAndDownCommand extends Command[ResetAndDownCommandTypes] {

  import scala.concurrent.ExecutionContext.Implicits.global
  type DomainLogicRef = com.quamevex.valeydomain.commandset.taskinternal.DomainLogicRef

  /**
   * The ack flag decides whether the sender gets a reply; with ack false, both results and
   * failures are discarded.
   */
  case class QMessage(commandSet: TaskInternalCommandSet, input: Input, ack: Boolean) extends CommandQMessage

  trait ActorFragment { _: Actor =>
    def act(actorMessage: QMessage): Unit = {
      // Try catches non-fatal exceptions from the command, so they become a Status.Failure reply
      // instead of escaping act.
      val t = Try(executeAllTheWay(actorMessage.input, actorMessage.commandSet.domainLogicRef))
      if(actorMessage.ack){
        t match {
          case Success(output) => sender() ! output
          case Failure(e) => sender() ! Status.Failure(e)
        }
      }
    }
    def actInFuture(actorMessage: QMessage): Unit = {
      // The work runs on the global execution context imported above, not on the actor's own
      // thread. It starts even when ack is false.
      val future = Future {executeAllTheWay(actorMessage.input, actorMessage.commandSet.domainLogicRef)}
      // sender() is read now, while the message is being handled, because by the time the future
      // completes it may refer to a later message's sender.
      val recipient = sender()
      if(actorMessage.ack){
        future onComplete {
          case Success(output) => recipient ! output
          case Failure(e) => recipient ! Status.Failure(e)
        }
      }
    }
  }

  case class Input(taskId: Id, sourceFlowId: Id) extends CommandInput {
    /**
     * The cast holds because jsonWrites always builds its value with Json.obj.
     */
    def toJson: JsObject = Json.toJson(this)(Input.jsonWrites).asInstanceOf[JsObject]

    /**
     * Each id is checked for null before toString is called on it, so a partly built Input still
     * prints.
     */
    override def toString(): String = "ResetAndDownCommand.Input(" +
      (if (taskId == null) "taskId=null" else s"taskId=${taskId.toString}") + "," +
      (if (sourceFlowId == null) "sourceFlowId=null" else s"sourceFlowId=${sourceFlowId.toString}") + ")"
  }

  object Input {
    implicit val jsonWrites = new Writes[Input] {
      def writes(me: Input): JsObject =
        Json.obj(
          "taskId" -> Json.toJson(me.taskId),
          "sourceFlowId" -> Json.toJson(me.sourceFlowId)
        )
    }
  }

  case class Pre(input: Input, domainLogicRef: DomainLogicRef) extends CommandPre {
    def forceCompute(): Unit = {
      // no preconditions to evaluate
    }

    def clist: List[Constraint] = List()

    /**
     * clist is empty, so both require and failFirst run the checker over no constraints. require
     * is computed once, on first access.
     */
    lazy val require: Map[String, String] = ConstraintsChecker.checkConstraints(clist)
    def failFirst(): Option[String] = ConstraintsChecker.checkConstraintsFailFirst(clist)
  }

  case class Output() extends CommandOutput {
    def toJson: JsObject = Json.toJson(this)(Output.jsonWrites).asInstanceOf[JsObject]

    override def toString(): String = "Output()"
  }

  object Output{
    implicit val jsonWrites = new Writes[Output] {
      def writes(me: Output): JsObject = Json.obj()
    }
  }

  trait EventRaised extends CommandEventRaised {
    /**
     * The cast is wrapped in Try, so a wrong subtype gives None instead of throwing. For example,
     * a FlowParent gives None from asApply and Some from asFlowParent.
     */
    def asApply: Option[EventRaised.Apply] = Try{asInstanceOf[EventRaised.Apply]}.toOption
    def asFlowParent: Option[EventRaised.FlowParent] = Try{asInstanceOf[EventRaised.FlowParent]}.toOption
    def asMiParent: Option[EventRaised.MiParent] = Try{asInstanceOf[EventRaised.MiParent]}.toOption
  }

  object EventRaised {
    class Apply(val taskReset: TaskReset) (
      val tagging: Tagging = new Tagging()
    ) extends EventRaised {
      /**
       * copy carries over the existing tagging, while withTagging keeps the fields and replaces
       * only the tagging.
       */
      def copy(taskReset: TaskReset = taskReset): Apply = new Apply(taskReset)(tagging)
      def withTagging(tag: Tagging): Apply = new Apply(taskReset)(tag)
      // format off
      val eventList = List(taskReset)
      // format on
    }

    def apply(taskReset: TaskReset): Apply = new Apply(taskReset)()

    /**
     * eventList holds the Option itself, so with the default it is List(taskReset, None) and not a
     * one-element list.
     */
    class FlowParent(val taskReset: TaskReset, val childFlowResetRequested: Option[FlowResetRequestedInternal] = None) (
      val tagging: Tagging = new Tagging()
    ) extends EventRaised {
      def copy(taskReset: TaskReset = taskReset, childFlowResetRequested: Option[FlowResetRequestedInternal] = childFlowResetRequested): FlowParent =
        new FlowParent(taskReset, childFlowResetRequested)(tagging)
      def withTagging(tag: Tagging): FlowParent = new FlowParent(taskReset, childFlowResetRequested)(tag)
      // format off
      val eventList = List(taskReset, childFlowResetRequested)
      // format on
    }

    def flowParent(taskReset: TaskReset, childFlowResetRequested: Option[FlowResetRequestedInternal] = None): FlowParent =
      new FlowParent(taskReset, childFlowResetRequested)()

    /**
     * eventList has two elements whatever the number of children, because the whole child list is
     * stored as a single element.
     */
    class MiParent(val taskReset: TaskReset, val childrenTaskResetRequestedList: List[TaskResetRequestedInternal] = List()) (
      val tagging: Tagging = new Tagging()
    ) extends EventRaised {
      def copy(taskReset: TaskReset = taskReset, childrenTaskResetRequestedList: List[TaskResetRequestedInternal] = childrenTaskResetRequestedList): MiParent =
        new MiParent(taskReset, childrenTaskResetRequestedList)(tagging)
      def withTagging(tag: Tagging): MiParent = new MiParent(taskReset, childrenTaskResetRequestedList)(tag)
      // format off
      val eventList = List(taskReset, childrenTaskResetRequestedList)
      // format on
    }

    def miParent(taskReset: TaskReset, childrenTaskResetRequestedList: List[TaskResetRequestedInternal] = List()): MiParent =
      new MiParent(taskReset, childrenTaskResetRequestedList)()
  }

  class Post(input: Input,
             domainLogicRef: DomainLogicRef,
             pre: Pre,
             output: Output,
             eventRaised: EventRaised
            ) extends CommandPost {
    lazy val require: Map[String, String] = ConstraintsChecker.checkConstraints(List())
  }

  /**
   * The handler is looked up by its annotation name on first access. A lookup failure is kept in
   * the Try instead of being thrown.
   */
  lazy val streamHandler: Try[DomainStreamHandler] = Try{Smile.grabWithNamedAnnotated[DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent")}
  lazy val streamWriter: Option[StreamWriter] = Some(ValeyStreamWriter)
  val fqName: String = "ValeyDomain::TaskInternal.resetAndDown"

  /*
   * Calls resetAndDown of TaskInternalCommandSetCode.
   */
  override def prod(pre: Pre, domainLogicRef: DomainLogicRef): (EventRaised, Output) = {
    (
      new TaskInternalCommandSetCode(domainLogicRef).resetAndDown(pre),
      Output()
    )
  }
  def pre(f: Pre => EventRaised): Pre => EventRaised = f
  /**
   * Adapts a function that reads only the Input into the Pre-based form that pre expects, by
   * passing it pre.input.
   */
  def apply(f: Input => EventRaised): Pre => EventRaised = pre=> f(pre.input)
  override def createDomainLogicRef: DomainLogicRef = Smile.grab[DomainLogicRef]
  override def createPre(input: Input, domainLogicRef: DomainLogicRef): Pre = Pre(input, domainLogicRef)
  override def createPost(domainLogicRef: DomainLogicRef, pre: Pre, output: Output, eventRaised: EventRaised): Post =
    // Post gets its input from the Pre, so it always matches what prod computed with.
    new Post(pre.input, domainLogicRef, pre, output, eventRaised)
}

/**
 * Binds each abstract type of CommandTypes to the matching nested type of ResetAndDownCommand, so
 * generic command code can name them.
 */
trait ResetAndDownCommandTypes extends CommandTypes {
  type Input = ResetAndDownCommand.Input
  type Output = ResetAndDownCommand.Output
  type EventRaised = ResetAndDownCommand.EventRaised
  type DomainLogicRef = com.quamevex.valeydomain.commandset.taskinternal.DomainLogicRef
  type Pre = ResetAndDownCommand.Pre
  type Post = ResetAndDownCommand.Post
}
