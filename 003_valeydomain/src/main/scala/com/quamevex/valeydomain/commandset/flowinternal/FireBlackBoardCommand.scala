/*
 * Defines a command that takes a flow id and, in prod, gets its event from
 * FlowInternalCommandSetCode.fireBlackBoard while returning an empty Output. QMessage carries the
 * input and command set to an actor, and ActorFragment runs executeAllTheWay either inline or in a
 * Future, replying only when ack is set. EventRaised has six variants, each wrapping stream events
 * from the valeystream package and a Tagging held in a second parameter list. Pre and Post both
 * check empty constraint lists. FireBlackBoardCommandTypes binds the abstract type members to the
 * nested types.
 */
package com.quamevex.valeydomain.commandset.flowinternal

import akka.actor.{ Actor, Status }
import com.iteration3.Smile
import com.iteration3.smile._
import com.iteration3.smile.common._
import com.iteration3.smile.domain.command._
import com.iteration3.smile.stream.{ StreamWriter, Tagging }
import play.api.libs.json._
import scala.concurrent._
import scala.util.{ Try, Failure, Success }

import com.quamevex.valeystream.stream.{FlowExitCheckException, FlowExitCheckFailed, FlowTaskInputCreationException, FlowCompleted, ChildFlowCompleted,TaskCreateRequested, BBConditionsExecuted}

object FireBlackBoardCommand extends Command[FireBlackBoardCommandTypes] {

  type DomainLogicRef = com.quamevex.valeydomain.commandset.flowinternal.DomainLogicRef

  /**
   * Identity function; it only fixes the parameter type to Pre, so a lambda passed here needs no
   * type annotation.
   */
  def pre(f: Pre => EventRaised): Pre => EventRaised = f

  // Adapts a function over the input to one over the Pre
  def apply(f: Input => EventRaised): Pre => EventRaised = pre => f(pre.input)

  val fqName = "ValeyDomain::FlowInternal.fireBlackBoard"

  /**
   * Try turns a failed named lookup into a Failure value instead of throwing, and lazy defers the
   * lookup until first access.
   */
  lazy val streamHandler = Try(Smile.grabWithNamedAnnotated[DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent"))
  /**
   * Always Some, unlike streamHandler, which can hold a Failure.
   */
  lazy val streamWriter: Option[StreamWriter] = Some(com.quamevex.valeystream.ValeyStreamWriter)

  /**
   * When ack is false, the actor sends no reply, so a result or error is dropped.
   */
  case class QMessage(
      commandSet: FlowInternalCommandSet,
      input: Input,
      ack: Boolean
  ) extends CommandQMessage

  trait ActorFragment { this: Actor =>

    /**
     * Runs on the actor's own thread. Try catches any exception, and the failure is sent back as
     * Status.Failure so that an ask-based caller sees a failed future rather than a timeout.
     */
    def act(actorMessage: QMessage): Unit = {
      val result = Try(executeAllTheWay(actorMessage.input, actorMessage.commandSet.domainLogicRef))
      if (actorMessage.ack) {
        result match {
          case Success(output) => sender() ! output
          case Failure(e) => sender() ! Status.Failure(e)
        }
      }
    }

    /**
     * Runs the command on the global execution context, so the actor can take its next message
     * before this one finishes.
     */
    def actInFuture(actorMessage: QMessage): Unit = {
      import ExecutionContext.Implicits.global
      val future = Future(executeAllTheWay(actorMessage.input, actorMessage.commandSet.domainLogicRef))
      // capture the sender before the future completes
      val recipient = sender()
      // Without ack, the Future's outcome, including any failure, is never observed.
      if (actorMessage.ack) {
        future.onComplete {
          case Success(output) => recipient ! output
          case Failure(e) => recipient ! Status.Failure(e)
        }
      }
    }
  }

  /**
   * The event comes from the domain logic, and the output is always the empty Output.
   */
  override def prod(pre: Pre, domainLogicRef: DomainLogicRef): (EventRaised, Output) = {
    new FlowInternalCommandSetCode(domainLogicRef).fireBlackBoard(pre) -> Output()
  }

  /**
   * Asks Smile for a DomainLogicRef instance by type.
   */
  override def createDomainLogicRef = Smile.grab[DomainLogicRef]

  override def createPre(input: Input, domainLogicRef: DomainLogicRef) =
    Pre(input, domainLogicRef)

  /**
   * toJson uses the implicit Writes in the companion; the cast holds because that Writes builds
   * its value with Json.obj.
   */
  case class Input(flowId: Id) extends CommandInput {
    override def toJson: JsObject = {
      Json.toJson(this).asInstanceOf[JsObject]
    }
    override def toString(): String = {
      // Guards a null flowId, giving "FireBlackBoardCommand.Input(flowId=null)" instead of a
      // NullPointerException.
      s"FireBlackBoardCommand.Input(${if (flowId == null) "flowId=null" else s"flowId=${flowId.toString}"})"
    }
  }
  object Input {
    implicit val jsonWrites = new Writes[Input] {
      def writes(me: Input) = Json.obj(
        "flowId" -> Json.toJson(me.flowId)
      )
    }
  }

  case class Output(
  ) extends CommandOutput {
    override def toJson: JsObject = {
      Json.toJson(this).asInstanceOf[JsObject]
    }
    override def toString(): String = "Output()"
  }
  object Output {
    /**
     * Writes the field-less Output as an empty JSON object {}.
     */
    implicit val jsonWrites = new Writes[Output] {
      def writes(me: Output) = Json.obj(
      )
    }
  }

  trait EventRaised extends CommandEventRaised {

    /**
     * Each as* helper catches the ClassCastException thrown for another variant, so asApply on a
     * Completed returns None.
     */
    def asApply: Option[EventRaised.Apply] = Try(this.asInstanceOf[EventRaised.Apply]).toOption

    def asTaskcreationEx: Option[EventRaised.TaskcreationEx] = Try(this.asInstanceOf[EventRaised.TaskcreationEx]).toOption

    def asExitEx: Option[EventRaised.ExitEx] = Try(this.asInstanceOf[EventRaised.ExitEx]).toOption

    def asExitCheck: Option[EventRaised.ExitCheck] = Try(this.asInstanceOf[EventRaised.ExitCheck]).toOption

    def asCompleted: Option[EventRaised.Completed] = Try(this.asInstanceOf[EventRaised.Completed]).toOption

    def asChildCompleted: Option[EventRaised.ChildCompleted] = Try(this.asInstanceOf[EventRaised.ChildCompleted]).toOption

  }

  object EventRaised {

    /**
     * Each factory gives the new event a fresh default Tagging.
     */
    def apply(
      executed: BBConditionsExecuted,
      taskCreateRequestedList: List[TaskCreateRequested] = Nil
    ): Apply = {
      new Apply(executed, taskCreateRequestedList)()
    }

    def taskcreationEx(
      executed: BBConditionsExecuted,
      taskCreationEx: FlowTaskInputCreationException
    ): TaskcreationEx = {
      new TaskcreationEx(executed, taskCreationEx)()
    }

    def exitEx(
      exitCheckException: FlowExitCheckException
    ): ExitEx = {
      new ExitEx(exitCheckException)()
    }

    def exitCheck(
      flowExitCheck: FlowExitCheckFailed
    ): ExitCheck = {
      new ExitCheck(flowExitCheck)()
    }

    def completed(
      flowCompleted: FlowCompleted
    ): Completed = {
      new Completed(flowCompleted)()
    }

    def childCompleted(
      childFlowCompleted: ChildFlowCompleted
    ): ChildCompleted = {
      new ChildCompleted(childFlowCompleted)()
    }

    /**
     * Tagging sits in a separate parameter list, so the event fields and the tag can be replaced
     * independently.
     */
    class Apply (
      val executed: BBConditionsExecuted,
      val taskCreateRequestedList: List[TaskCreateRequested] = Nil
    )
    (
      val tagging: Tagging = new Tagging()
    ) extends EventRaised {

      /**
       * The request list is kept whole as the second element and is not flattened, so with three
       * requests eventList still has two elements.
       */
      val eventList = List(executed, taskCreateRequestedList)

      /**
       * copy keeps the current tagging and changes only the fields passed.
       */
      def copy(
        executed: BBConditionsExecuted = this.executed,
        taskCreateRequestedList: List[TaskCreateRequested] = this.taskCreateRequestedList
      ): Apply = {
        new Apply(executed, taskCreateRequestedList)(tagging)
      }

      /**
       * Keeps the event fields and replaces only the tag.
       */
      override def withTagging(tag: Tagging) = {
        new Apply(executed, taskCreateRequestedList)(tag)
      }
    }

    class TaskcreationEx (
      val executed: BBConditionsExecuted,
      val taskCreationEx: FlowTaskInputCreationException
    )
    (
      val tagging: Tagging = new Tagging()
    ) extends EventRaised {

      /**
       * Pairs the conditions-executed event with the task input creation exception.
       */
      val eventList = List(executed, taskCreationEx)

      def copy(
        executed: BBConditionsExecuted = this.executed,
        taskCreationEx: FlowTaskInputCreationException = this.taskCreationEx
      ): TaskcreationEx = {
        new TaskcreationEx(executed, taskCreationEx)(tagging)
      }

      override def withTagging(tag: Tagging) = {
        new TaskcreationEx(executed, taskCreationEx)(tag)
      }
    }

    class ExitEx (
      val exitCheckException: FlowExitCheckException
    )
    (
      val tagging: Tagging = new Tagging()
    ) extends EventRaised {

      /**
       * Holds only the exit check exception; no BBConditionsExecuted is recorded with it.
       */
      val eventList = List(exitCheckException)

      def copy(
        exitCheckException: FlowExitCheckException = this.exitCheckException
      ): ExitEx = {
        new ExitEx(exitCheckException)(tagging)
      }

      override def withTagging(tag: Tagging) = {
        new ExitEx(exitCheckException)(tag)
      }
    }

    class ExitCheck (
      val flowExitCheck: FlowExitCheckFailed
    )
    (
      val tagging: Tagging = new Tagging()
    ) extends EventRaised {

      /**
       * Holds the failed flow exit check as its single event.
       */
      val eventList = List(flowExitCheck)

      def copy(
        flowExitCheck: FlowExitCheckFailed = this.flowExitCheck
      ): ExitCheck = {
        new ExitCheck(flowExitCheck)(tagging)
      }

      override def withTagging(tag: Tagging) = {
        new ExitCheck(flowExitCheck)(tag)
      }
    }

    class Completed (
      val flowCompleted: FlowCompleted
    )
    (
      val tagging: Tagging = new Tagging()
    ) extends EventRaised {

      /**
       * Holds the flow completion event as its single event.
       */
      val eventList = List(flowCompleted)

      def copy(
        flowCompleted: FlowCompleted = this.flowCompleted
      ): Completed = {
        new Completed(flowCompleted)(tagging)
      }

      override def withTagging(tag: Tagging) = {
        new Completed(flowCompleted)(tag)
      }
    }

    class ChildCompleted (
      val childFlowCompleted: ChildFlowCompleted
    )
    (
      val tagging: Tagging = new Tagging()
    ) extends EventRaised {

      /**
       * Holds the child flow completion event as its single event.
       */
      val eventList = List(childFlowCompleted)

      def copy(
        childFlowCompleted: ChildFlowCompleted = this.childFlowCompleted
      ): ChildCompleted = {
        new ChildCompleted(childFlowCompleted)(tagging)
      }

      override def withTagging(tag: Tagging) = {
        new ChildCompleted(childFlowCompleted)(tag)
      }
    }

  }

  /**
   * Bundles the input with the domain logic reference that prod passes to
   * FlowInternalCommandSetCode.
   */
  case class Pre(
      input: Input,
      domainLogicRef: DomainLogicRef
  )
    extends CommandPre
  {
    /**
     * No-op, so nothing is computed eagerly before the checks.
     */
    override def forceCompute() = {}
    /**
     * The constraint list is empty, so require and failFirst check nothing for this command.
     */
    def clist: List[Constraint] = {
      Nil
    }
    /**
     * lazy, so the check runs once on first access and the result is then reused.
     */
    lazy val require = ConstraintsChecker.checkConstraints(clist)
    def failFirst() = ConstraintsChecker.checkConstraintsFailFirst(clist)
  }

  /**
   * The constructor arguments are plain parameters, not fields, and require does not read them.
   */
  class Post(
      input: Input,
      domainLogicRef: DomainLogicRef,
      pre: Pre,
      output: Output,
      eventRaised: EventRaised
  )
    extends CommandPost
  {
    lazy val require = {
      def clist: List[Constraint] = {
        Nil
      }
      ConstraintsChecker.checkConstraints(clist)
    }
  }

  /**
   * Takes the input from pre, so Post always sees the same Input that Pre held.
   */
  def createPost(
    domainLogicRef: DomainLogicRef,
    pre: Pre,
    output: Output,
    eventRaised: EventRaised
  ) = new Post(pre.input, domainLogicRef, pre, output, eventRaised)

}

/**
 * Binds each abstract type member to the nested types of FireBlackBoardCommand so that Command can
 * refer to them.
 */
trait FireBlackBoardCommandTypes extends CommandTypes {
  type Input = FireBlackBoardCommand.Input
  type Output = FireBlackBoardCommand.Output
  type EventRaised = FireBlackBoardCommand.EventRaised
  type DomainLogicRef = com.quamevex.valeydomain.commandset.flowinternal.DomainLogicRef
  type Pre = FireBlackBoardCommand.Pre
  type Post = FireBlackBoardCommand.Post
}
