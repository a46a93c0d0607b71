/*
 * Defines the command that fires a named connector on a flow, identified by a flow id and a
 * connector name. Pre checks that the connector can be fired, and the check is skipped when force
 * is set. prod hands the Pre to the fireConnector logic of FlowInternalCommandSetCode, which
 * yields one of seven EventRaised shapes. Each shape pairs a FlowConnectorFired event with the
 * events of one outcome. The actor mixin runs the inherited executeAllTheWay pipeline on a
 * QMessage and replies to the sender only when the message asks for an acknowledgement.
 */
package com.quamevex.valeydomain.commandset.flowinternal

import play.api.libs.json._
import scala.util.{Try, Success, Failure}
import com.iteration3.Smile
import com.iteration3.smile._
import com.iteration3.smile.domain.command._
import com.iteration3.smile.stream.{StreamWriter, Tagging}

import com.quamevex.valeystream.stream.{
  ChildFlowCompleted,
  FlowCompleted,
  FlowConnectorException,
  FlowConnectorFired,
  FlowExitCheckException,
  FlowExitCheckFailed,
  FlowTaskInputCreationException,
  NopTaskFound,
  SkippedTaskFound,
  TaskCreateRequested
}
import com.quamevex.valeystream.ValeyStreamWriter

import scala.concurrent.ExecutionContext.Implicits.global

import com.iteration3.smile.common.{ConstraintsChecker, Constraint}

/**
 * Fixes the command's member types through FireConnectorCommandTypes, so Input, Pre, Post and
 * EventRaised in the Command contract resolve to the classes declared here.
 */
object FireConnectorCommand extends Command[FireConnectorCommandTypes] {

  type DomainLogicRef = com.quamevex.valeydomain.commandset.flowinternal.DomainLogicRef
  val fqName = "ValeyDomain::FlowInternal.fireConnector"

  /**
   * Lookup happens on first access; wrapping it in Try turns a failed lookup into a Failure value
   * instead of an exception thrown at that access.
   */
  lazy val streamHandler: Try[DomainStreamHandler] =
    Try { Smile.grabWithNamedAnnotated[DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent") }

  /**
   * Events are written through ValeyStreamWriter; the Option is Some here, so a writer is present
   * for this command.
   */
  lazy val streamWriter: Option[StreamWriter] = Some(ValeyStreamWriter)

  case class Input(
    flowId:Id,
    connectorName:String,
    force:Boolean = false
  ) extends CommandInput {

    /**
     * Goes through the implicit Writes in the Input companion, which builds a Json.obj, so the
     * cast to JsObject matches the value produced.
     */
    def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]

    /**
     * Exact, case-sensitive match on "END"; a null connectorName gives false, because Scala's ==
     * handles a null left side.
     */
    lazy val isEndConnector = connectorName == "END"

    /**
     * Each reference field is checked for null first, so printing a partly built Input never
     * throws; force is a primitive and needs no check.
     */
    override def toString(): String =
      "FireConnectorCommand.Input(" +
        (if (flowId == null) "flowId=null" else "flowId=" + flowId.toString) + "," +
        (if (connectorName == null) "connectorName=null" else "connectorName=" + connectorName.toString) + "," +
        "force=" + force.toString + ")"
  }

  case class Output() extends CommandOutput {

    /**
     * Serializes to an empty JSON object {}, since the Output companion writer adds no fields.
     */
    def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]

    override def toString(): String = "Output()"
  }

  trait ActorFragment { self: akka.actor.Actor =>

    /**
     * Runs the whole command synchronously on the actor's thread; Try captures any exception from
     * input handling, constraints or prod.
     */
    def act(actorMessage: QMessage) = {

      val t = Try {
        executeAllTheWay(
          actorMessage.input,
          actorMessage.commandSet.domainLogicRef)
      }

      // Without ack the result, and any failure, is dropped and the sender gets no reply.
      if (actorMessage.ack == true) {
        t match {
          case Success(o) ⇒ sender ! o
          case Failure(e) ⇒ {
            // Replying with Status.Failure makes a caller that used the ask pattern see its future
            // fail with e rather than receive e as a normal message.
            sender ! akka.actor.Status.Failure(e)
          }
        }
      }
    }

    def actInFuture(actorMessage: QMessage) = {
      // Runs on the global execution context imported above, so the actor returns to its mailbox
      // before the command finishes.
      val f = scala.concurrent.Future {
        executeAllTheWay(
          actorMessage.input,
          actorMessage.commandSet.domainLogicRef)
      }

      val recipient = sender // captured now; the future completes outside the actor's message handling
      // Reply handling is attached only when ack is set; the future still runs either way.
      if (actorMessage.ack == true) {
        f onComplete {
          case Success(o) ⇒ {
            recipient ! o
          }
          case Failure(e) ⇒ {
            recipient ! akka.actor.Status.Failure(e)
          }
        }
      }
    }
  }

  trait EventRaised extends CommandEventRaised {

    /**
     * asInstanceOf to a class type is checked at run time, so a wrong variant throws
     * ClassCastException, which Try turns into None; e.g. asApply on a Completed gives None.
     */
    def asConnectorEx: Option[EventRaised.ConnectorEx] = Try { this.asInstanceOf[EventRaised.ConnectorEx] }.toOption
    def asApply: Option[EventRaised.Apply] = Try { this.asInstanceOf[EventRaised.Apply] }.toOption
    def asTaskcreationEx: Option[EventRaised.TaskcreationEx] = Try { this.asInstanceOf[EventRaised.TaskcreationEx] }.toOption
    def asExitEx: Option[EventRaised.ExitEx] = Try { this.asInstanceOf[EventRaised.ExitEx] }.toOption
    def asExitCheck: Option[EventRaised.ExitCheck] = Try { this.asInstanceOf[EventRaised.ExitCheck] }.toOption
    def asCompleted: Option[EventRaised.Completed] = Try { this.asInstanceOf[EventRaised.Completed] }.toOption
    def asChildCompleted: Option[EventRaised.ChildCompleted] = Try { this.asInstanceOf[EventRaised.ChildCompleted] }.toOption
  }

  case class Pre(
    input:Input,
    domainLogicRef:DomainLogicRef
  ) extends CommandPre {

    /**
     * Nothing to precompute, because the only precondition value is the lazy canBeFired.
     */
    def forceCompute(): Unit = {}

    /** ------------- Pre-condition computations --------------  */

    lazy val canBeFired: Boolean = {
      // The || short-circuits: with force = true the flow domain is never consulted, so a forced
      // fire proceeds even if connectorCanBeFired would return false.
      input.force == true || domainLogicRef.flowDomain.connectorCanBeFired(input.flowId, input.connectorName)
    }

    /** ------------- Require computation --------------  */
    def clist =
      // Rebuilt on every call, but the closure reads the lazy canBeFired, so the domain check runs
      // at most once per Pre.
      List(
        new Constraint("canBeFired", "failed:canBeFired", () => canBeFired, List())
      )

    /**
     * Runs all constraints and caches the result; failFirst re-checks the same list through the
     * fail-first variant and yields a message as an Option.
     */
    lazy val require: Map[String,String] = ConstraintsChecker.checkConstraints(clist)

    def failFirst(): Option[String] = ConstraintsChecker.checkConstraintsFailFirst(clist)

  }

  /**
   * No postconditions are declared, so require is the checker's result for an empty constraint
   * list.
   */
  class Post(input:Input, domainLogicRef:DomainLogicRef, pre:Pre, output:Output, eventRaised: EventRaised) extends CommandPost {
    /** ------------- Require computation --------------  */
    lazy val require:Map[String,String] = ConstraintsChecker.checkConstraints(List())
  }

  // prod

  override def prod(pre:Pre, domainLogicRef:DomainLogicRef): (EventRaised, Output) =
    (
      new com.quamevex.valeydomain.commandset.flowinternal.FlowInternalCommandSetCode(domainLogicRef).
        fireConnector.apply(pre),
      Output()
    )

  // convenience methods

  def pre(f:Pre => EventRaised):Pre => EventRaised = f

  /**
   * Adapts logic that needs only the Input into the Pre => EventRaised shape that fireConnector is
   * expected to be built from.
   */
  def apply(f:Input => EventRaised):Pre => EventRaised = pre => f(pre.input)

  override def createDomainLogicRef: DomainLogicRef =
    // Obtains the domain logic from the Smile container, and Pre reads connectorCanBeFired from
    // it.
    Smile.grab[DomainLogicRef]

  override def createPre(
    input:Input,
    domainLogicRef:DomainLogicRef
  ):Pre =
    Pre(input, domainLogicRef)

  override def createPost(
    domainLogicRef:DomainLogicRef,
    pre:Pre,
    output:Output,
    eventRaised:EventRaised
  ):Post =
    // Input is taken from pre, so Post sees the same Input that was checked in Pre.
    new Post(pre.input, domainLogicRef, pre, output, eventRaised)

  /** Companion objects ***/

  object EventRaised {

    /**
     * Outcome in which firing the connector raised a FlowConnectorException; tagging is a separate
     * parameter list, so the pair of events defines the value.
     */
    class ConnectorEx(
      val fired:FlowConnectorFired,
      val connectorException:FlowConnectorException
    )(val tagging:Tagging = new Tagging()
    ) extends EventRaised {

      /**
       * Unlike a case-class copy, this keeps the current tagging instead of resetting it to a new
       * Tagging.
       */
      def copy(
        fired:FlowConnectorFired = this.fired,
        connectorException:FlowConnectorException = this.connectorException
      ):ConnectorEx =
        new ConnectorEx(
          fired,
          connectorException
        )(tagging)

      /**
       * Events in emission order: the fired event first, then the exception.
       */
      val eventList = List(fired, connectorException)
      /**
       * Same events with a replacement tagging, leaving this instance unchanged.
       */
      def withTagging(tag:Tagging) =
        new ConnectorEx(
          fired,
          connectorException
        )(tag)
    }

    /**
     * Successful outcome; the three task lists default to empty, so a fire that yields no tasks
     * carries only the fired event plus empty lists.
     */
    class Apply(
      val fired:FlowConnectorFired,
      val taskCreateRequestedList:List[TaskCreateRequested] = List(),
      val nopTaskList:List[NopTaskFound] = List(),
      val skippedTaskList:List[SkippedTaskFound] = List()
    )(val tagging:Tagging = new Tagging()
    ) extends EventRaised {

      def copy(
        fired:FlowConnectorFired = this.fired,
        taskCreateRequestedList:List[TaskCreateRequested] = this.taskCreateRequestedList,
        nopTaskList:List[NopTaskFound] = this.nopTaskList,
        skippedTaskList:List[SkippedTaskFound] = this.skippedTaskList
      ):Apply =
        new Apply(
          fired,
          taskCreateRequestedList,
          nopTaskList,
          skippedTaskList
        )(tagging)

      /**
       * The three lists are held as nested elements rather than spread out, so eventList always
       * has four entries, whatever the list sizes.
       */
      val eventList = List(fired, taskCreateRequestedList, nopTaskList, skippedTaskList)
      def withTagging(tag:Tagging) =
        new Apply(
          fired,
          taskCreateRequestedList,
          nopTaskList,
          skippedTaskList
        )(tag)
    }

    /**
     * Outcome in which building a task's input threw, carried as FlowTaskInputCreationException.
     */
    class TaskcreationEx(
      val fired:FlowConnectorFired,
      val taskCreationEx:FlowTaskInputCreationException
    )(val tagging:Tagging = new Tagging()
    ) extends EventRaised {

      def copy(
        fired:FlowConnectorFired = this.fired,
        taskCreationEx:FlowTaskInputCreationException = this.taskCreationEx
      ):TaskcreationEx =
        new TaskcreationEx(
          fired,
          taskCreationEx
        )(tagging)

      val eventList = List(fired, taskCreationEx)
      def withTagging(tag:Tagging) =
        new TaskcreationEx(
          fired,
          taskCreationEx
        )(tag)
    }

    /**
     * Outcome in which the flow exit check itself threw an exception.
     */
    class ExitEx(
      val fired:FlowConnectorFired,
      val exitCheckException:FlowExitCheckException
    )(val tagging:Tagging = new Tagging()
    ) extends EventRaised {

      def copy(
        fired:FlowConnectorFired = this.fired,
        exitCheckException:FlowExitCheckException = this.exitCheckException
      ):ExitEx =
        new ExitEx(
          fired,
          exitCheckException
        )(tagging)

      val eventList = List(fired, exitCheckException)
      def withTagging(tag:Tagging) =
        new ExitEx(
          fired,
          exitCheckException
        )(tag)
    }

    /**
     * Outcome in which the exit check ran and reported a failure, as distinct from ExitEx.
     */
    class ExitCheck(
      val fired:FlowConnectorFired,
      val flowExitCheck:FlowExitCheckFailed
    )(val tagging:Tagging = new Tagging()
    ) extends EventRaised {

      def copy(
        fired:FlowConnectorFired = this.fired,
        flowExitCheck:FlowExitCheckFailed = this.flowExitCheck
      ):ExitCheck =
        new ExitCheck(
          fired,
          flowExitCheck
        )(tagging)

      val eventList = List(fired, flowExitCheck)
      def withTagging(tag:Tagging) =
        new ExitCheck(
          fired,
          flowExitCheck
        )(tag)
    }

    /**
     * Outcome in which firing the connector completed the flow.
     */
    class Completed(
      val fired:FlowConnectorFired,
      val flowCompleted:FlowCompleted
    )(val tagging:Tagging = new Tagging()
    ) extends EventRaised {

      def copy(
        fired:FlowConnectorFired = this.fired,
        flowCompleted:FlowCompleted = this.flowCompleted
      ):Completed =
        new Completed(
          fired,
          flowCompleted
        )(tagging)

      val eventList = List(fired, flowCompleted)
      def withTagging(tag:Tagging) =
        new Completed(
          fired,
          flowCompleted
        )(tag)
    }

    /**
     * Outcome in which the completed flow was a child flow, reported with ChildFlowCompleted.
     */
    class ChildCompleted(
      val fired:FlowConnectorFired,
      val childFlowCompleted:ChildFlowCompleted
    )(val tagging:Tagging = new Tagging()
    ) extends EventRaised {

      def copy(
        fired:FlowConnectorFired = this.fired,
        childFlowCompleted:ChildFlowCompleted = this.childFlowCompleted
      ):ChildCompleted =
        new ChildCompleted(
          fired,
          childFlowCompleted
        )(tagging)

      val eventList = List(fired, childFlowCompleted)
      def withTagging(tag:Tagging) =
        new ChildCompleted(
          fired,
          childFlowCompleted
        )(tag)
    }

    /**
     * Each factory below supplies an empty second parameter list, so every new event starts with a
     * fresh default Tagging.
     */
    def connectorEx(
      fired:FlowConnectorFired,
      connectorException:FlowConnectorException
    ):ConnectorEx =
      new ConnectorEx(
        fired,
        connectorException
      )()

    /**
     * Named apply, so EventRaised(fired) builds the success variant with all task lists empty.
     */
    def apply(
      fired:FlowConnectorFired,
      taskCreateRequestedList:List[TaskCreateRequested] = List(),
      nopTaskList:List[NopTaskFound] = List(),
      skippedTaskList:List[SkippedTaskFound] = List()
    ):Apply =
      new Apply(
        fired,
        taskCreateRequestedList,
        nopTaskList,
        skippedTaskList
      )()

    def taskcreationEx(
      fired:FlowConnectorFired,
      taskCreationEx:FlowTaskInputCreationException
    ):TaskcreationEx =
      new TaskcreationEx(
        fired,
        taskCreationEx
      )()

    def exitEx(
      fired:FlowConnectorFired,
      exitCheckException:FlowExitCheckException
    ):ExitEx =
      new ExitEx(
        fired,
        exitCheckException
      )()

    def exitCheck(
      fired:FlowConnectorFired,
      flowExitCheck:FlowExitCheckFailed
    ):ExitCheck =
      new ExitCheck(
        fired,
        flowExitCheck
      )()

    def completed(
      fired:FlowConnectorFired,
      flowCompleted:FlowCompleted
    ):Completed =
      new Completed(
        fired,
        flowCompleted
      )()

    def childCompleted(
      fired:FlowConnectorFired,
      childFlowCompleted:ChildFlowCompleted
    ):ChildCompleted =
      new ChildCompleted(
        fired,
        childFlowCompleted
      )()
  }

  object Input {

    /**
     * Writes flowId through the Writes for Id that is implicitly in scope; a null connectorName
     * would be written as JSON null.
     */
    implicit val jsonWrites = new Writes[Input] {
      def writes(me: Input) = Json.obj(
        "flowId" -> me.flowId,
        "connectorName"->me.connectorName,
        "force"-> me.force
      )
    }
  }

  object Output {

    implicit val jsonWrites = new Writes[Output] {
      // Output has no fields, so the writer emits an empty object.
      def writes(me: Output) = Json.obj(
      )
    }
  }

  /** QMessage for actor */
  case class QMessage(
    commandSet: FlowInternalCommandSet,
    input:Input,
    ack:Boolean) extends CommandQMessage
}

/**
 * Binds the abstract member types of CommandTypes to this command's concrete classes.
 */
trait FireConnectorCommandTypes extends CommandTypes {
  type Input = FireConnectorCommand.Input
  type Output = FireConnectorCommand.Output
  type EventRaised = FireConnectorCommand.EventRaised
  type DomainLogicRef = com.quamevex.valeydomain.commandset.flowinternal.DomainLogicRef
  type Pre = FireConnectorCommand.Pre
  type Post = FireConnectorCommand.Post
}
