/*
 * Defines a command that gives a user a task for a given flow and task name within a team, along
 * with its input, output, raised events and pre/post constraint checks. An actor mixing in
 * ActorFragment receives a QMessage and runs executeAllTheWay on the message input, using the
 * command set's domain logic ref. When ack is set, it replies to the sender with either the output
 * or a Status.Failure. prod passes a Pre to TaskCommandSetCode.nextInlineForTeam. Pre's lazy
 * values query the user, flow and task domains, and its constraints decide whether the request may
 * proceed; Post declares no constraints.
 */
package com.quamevex.valeydomain.commandset.task

import scala.util.Try
import scala.util.Success
import scala.util.Failure
import akka.actor.Actor
import play.api.libs.json._
import com.iteration3.Smile
import com.iteration3.smile._
import com.iteration3.smile.domain.command._
import com.iteration3.smile.stream.StreamWriter
import com.iteration3.smile.stream.Tagging
import com.quamevex.valeydomain.ValeyDomainObject
import com.quamevex.valeystream.ValeyStreamWriter
import com.quamevex.valeystream.stream.TaskStarted
import com.quamevex.valeystream.stream.TaskAllocated

import scala.concurrent.ExecutionContext.Implicits.global

object NextInlineForTeamCommand extends Command[NextInlineForTeamCommandTypes] {

  val fqName = "ValeyDomain::Task.nextInlineForTeam"

  /**
   * The lookup is wrapped in Try, so a missing handler is held as a Failure instead of being
   * thrown. Being lazy, the lookup runs on first access, not when the object initialises.
   */
  lazy val streamHandler = Try(Smile.grabWithNamedAnnotated[DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent"))
  
  lazy val streamWriter: Option[StreamWriter] = Some(ValeyStreamWriter)

  trait ActorFragment {

    this: Actor =>

    def act(actorMessage: QMessage) = {

      // Any exception is captured so it can be sent back as Status.Failure rather than escaping
      // the actor. When ack is false, the result is dropped, and so are failures.
      val t = Try(executeAllTheWay(actorMessage.input)(actorMessage.commandSet.domainLogicRef))

      if (actorMessage.ack == true) {
        t match {
          case Success(output) => sender ! output
          case Failure(e)      => sender ! akka.actor.Status.Failure(e)
        }
      }
    }

    def actInFuture(actorMessage: QMessage) = {

      val future = scala.concurrent.Future {
        executeAllTheWay(actorMessage.input)(actorMessage.commandSet.domainLogicRef)
      }

      // sender() is read on the actor's thread before the Future completes, because the onComplete
      // callback runs elsewhere and sender() may by then belong to another message.
      val recipient = sender()

      if (actorMessage.ack == true) {
        future onComplete {
          case Success(output) => recipient ! output
          case Failure(e)      => recipient ! akka.actor.Status.Failure(e)
        }
      }
    }
  }

  type DomainLogicRef = com.quamevex.valeydomain.commandset.task.DomainLogicRef

  def prod(pre: Pre, domainLogicRef: DomainLogicRef): (EventRaised, Output) = new TaskCommandSetCode(domainLogicRef).nextInlineForTeam(pre)

  case class QMessage(
    commandSet: TaskCommandSet,
    input:      Input,
    ack:        Boolean) extends CommandQMessage

  trait EventRaised extends CommandEventRaised {
    /**
     * A cast to the wrong subclass throws ClassCastException, which Try turns into None. Each as*
     * method therefore returns Some only for its own subclass.
     */
    def asAlreadyStartedOrNotFound: Option[EventRaised.AlreadyStartedOrNotFound] = Try(this.asInstanceOf[EventRaised.AlreadyStartedOrNotFound]).toOption
    def asStarted: Option[EventRaised.Started] = Try(this.asInstanceOf[EventRaised.Started]).toOption
    def asAllocatedStarted: Option[EventRaised.AllocatedStarted] = Try(this.asInstanceOf[EventRaised.AllocatedStarted]).toOption
  }

  object EventRaised {
    /**
     * tagging sits in a second parameter list with a fresh default. copy keeps the current
     * tagging, while withTagging swaps it.
     */
    class AlreadyStartedOrNotFound()(val tagging: Tagging = new Tagging()) extends EventRaised {
      def copy(): AlreadyStartedOrNotFound = new AlreadyStartedOrNotFound()(tagging)
      def withTagging(tag: Tagging): AlreadyStartedOrNotFound = new AlreadyStartedOrNotFound()(tag)
      /**
       * Nothing was started or allocated, so no stream events are raised.
       */
      val eventList = List()
    }

    class Started(val started: TaskStarted)(val tagging: Tagging = new Tagging()) extends EventRaised {
      def copy(started: TaskStarted = started): Started = new Started(started)(tagging)
      def withTagging(tag: Tagging): Started = new Started(started)(tag)
      val eventList = List(started)
    }

    class AllocatedStarted(val allocated: TaskAllocated, val started: TaskStarted)(val tagging: Tagging = new Tagging()) extends EventRaised {
      def copy(allocated: TaskAllocated = allocated, started: TaskStarted = started): AllocatedStarted = new AllocatedStarted(allocated, started)(tagging)
      def withTagging(tag: Tagging): AllocatedStarted = new AllocatedStarted(allocated, started)(tag)
      /**
       * Events are listed with the allocation before the start.
       */
      val eventList = List(allocated, started)
    }

    def alreadyStartedOrNotFound() = new AlreadyStartedOrNotFound()()
    def started(started: TaskStarted) = new Started(started)()
    def allocatedStarted(allocated: TaskAllocated, started: TaskStarted) = new AllocatedStarted(allocated, started)()
  }

  case class Input(
    teamCode:   String,
    fqFlowName: String,
    taskName:   String,
    userName:   String) extends CommandInput {
    def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]
    override def toString(): String =
      // A null field prints as name=null instead of failing on toString.
      s"NextInlineForTeamCommand.Input(${if (teamCode == null) "teamCode=null" else s"teamCode=${teamCode.toString}"},${if (fqFlowName == null) "fqFlowName=null" else s"fqFlowName=${fqFlowName.toString}"},${if (taskName == null) "taskName=null" else s"taskName=${taskName.toString}"},${if (userName == null) "userName=null" else s"userName=${userName.toString}"})"
  }

  object Input {
    implicit val jsonWrites = new Writes[Input] {
      def writes(me: Input) = Json.obj(
        "teamCode" -> Json.toJson(me.teamCode),
        "fqFlowName" -> Json.toJson(me.fqFlowName),
        "taskName" -> Json.toJson(me.taskName),
        "userName" -> Json.toJson(me.userName))
    }
  }

  case class Output(
    taskId: Option[Id] = None) extends CommandOutput {
    def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]
    /**
     * taskId defaults to None, which is written to JSON through the Option writer.
     */
    override def toString(): String = s"Output(${if (taskId == null) "taskId=null" else s"taskId=${taskId.toString}"})"
  }

  object Output {
    implicit val jsonWrites = new Writes[Output] {
      def writes(me: Output) = Json.obj(
        "taskId" -> Json.toJson(me.taskId))
    }
  }

  case class Pre(input: Input, domainLogicRef: DomainLogicRef) extends CommandPre {

    /**
     * These lazy queries run on first use only; forceCompute below triggers all six at once.
     */
    lazy val alreadyStartedTaskId = domainLogicRef.userDomain.getFirstStartedTaskId(input.userName, input.fqFlowName, input.taskName)
    lazy val alreadyAllocatedTaskId = domainLogicRef.userDomain.getFirstAllocatedTaskId(input.userName, input.fqFlowName, input.taskName)
    lazy val toBePulledTaskId = domainLogicRef.userDomain.getNextToBePullTaskId(input.userName, input.teamCode, input.fqFlowName, input.taskName)
    /**
     * True only when the user has neither a started nor an allocated task for this flow and task,
     * so a new one must be pulled.
     */
    lazy val needToBePulled = alreadyStartedTaskId.isEmpty && alreadyAllocatedTaskId.isEmpty
    /**
     * The .get fails when the distribution-role lookup yields nothing. Because this is lazy, that
     * only happens once the value is read.
     */
    lazy val maxQSizeForUser = domainLogicRef.flowConnector.getMaxTaskSizeByRoleName(input.userName, input.teamCode, ValeyDomainObject.getDistributionRole(input.fqFlowName, input.taskName).get)
    lazy val usersTaskSize = domainLogicRef.userDomain.getNoOfActiveTasks(input.userName, input.fqFlowName, input.taskName)

    /**
     * Referencing each lazy val forces its query now instead of at some later first read.
     */
    def forceCompute(): Unit = {
      alreadyStartedTaskId
      alreadyAllocatedTaskId
      toBePulledTaskId
      needToBePulled
      maxQSizeForUser
      usersTaskSize
    }

    import com.iteration3.smile.common.Constraint
    import com.iteration3.smile.common.ConstraintsChecker._
    override lazy val require = checkConstraints(clist)

    lazy val flowNameExists = domainLogicRef.flowDomain.flowNameExists(input.fqFlowName)
    /**
     * When the flow does not exist this yields true, so a missing flow is reported only by
     * flowNameExists and not also as a missing task. The same pattern guards taskNameDistribution.
     */
    lazy val taskNameExists = if (flowNameExists == true) domainLogicRef.taskDomain.taskNameExists(input.fqFlowName, input.taskName) else true
    lazy val taskNameDistribution = if (taskNameExists == true) domainLogicRef.taskDomain.taskDistributionPulled(input.fqFlowName, input.taskName) else true
    /**
     * Team and permission checks apply only when a pull is needed; a user who already holds a
     * started or allocated task passes them.
     */
    lazy val flowTeamCodeMatch = if (needToBePulled == true) domainLogicRef.flowConnector.teamCodeExistForFlowName(input.teamCode, input.fqFlowName) else true
    lazy val userCanPull = if (needToBePulled == true) domainLogicRef.flowConnector.userCanWorkOnTask(input.teamCode, input.fqFlowName, input.taskName, input.userName) else true
    /**
     * The user may pull only while below the limit. For example, max 5 with 4 active gives true,
     * but max 5 with 5 active gives false. The check is skipped, yielding true, unless a pull is
     * needed and the task's distribution check passed.
     */
    lazy val userMaxLimit = if (needToBePulled == true && taskNameDistribution == true) (maxQSizeForUser > usersTaskSize) else true
    
    /**
     * Each Constraint pairs a name, a message and its boolean result. For userMaxLimit the message
     * is chosen at run time: a failing check carries "you have reached the max q of N", using the
     * computed maximum.
     */
    def clist = {
      List(
        Constraint("flowNameExists", "failed:flowNameExists", flowNameExists == true, List()),
        Constraint("taskNameExists", "failed:taskNameExists", taskNameExists == true, List()),
        Constraint("taskNameDistribution", "failed:taskNameDistribution", taskNameDistribution == true, List()),
        Constraint("flowTeamCodeMatch", "failed:flowTeamCodeMatch", flowTeamCodeMatch == true, List()),
        Constraint("userCanPull", "failed:userCanPull", userCanPull == true, List()),
        Constraint("userMaxLimit", if (userMaxLimit == true) "failed:userMaxLimit" else s"you have reached the max q of $maxQSizeForUser", userMaxLimit == true, List()))
    }
    /**
     * Runs the same constraint list through the fail-first checker.
     */
    def failFirst() = checkConstraintsFailFirst(clist)
  }

  /**
   * Identity: it only fixes the function's type to the Pre-based form.
   */
  def pre(f: (Pre) => (EventRaised, Output)): (Pre) => (EventRaised, Output) = f

  /**
   * Adapts an Input-only function by feeding it pre.input, ignoring the rest of Pre.
   */
  def apply(f: (Input) => (EventRaised, Output)): (Pre) => (EventRaised, Output) = (pre: Pre) => f(pre.input)

  def createDomainLogicRef: DomainLogicRef = Smile.grab[DomainLogicRef]

  def createPre(input: Input, domainLogicRef: DomainLogicRef) = new Pre(input, domainLogicRef)

  /**
   * The constraint list is empty, so require checks nothing after the command runs.
   */
  class Post(input: Input, domainLogicRef: DomainLogicRef, pre: Pre, output: Output, eventRaised: EventRaised) extends CommandPost {
    import com.iteration3.smile.common.ConstraintsChecker._
    override lazy val require = {
      def clist = {
        List()
      }
      checkConstraints(clist)
    }
  }

  def createPost(domainLogicRef: DomainLogicRef, pre: Pre, output: Output, eventRaised: EventRaised): Post = {
    new Post(pre.input, domainLogicRef, pre, output, eventRaised)
  }
}

/**
 * Binds the abstract types of CommandTypes to this command's own classes, so that Command can
 * refer to them generically.
 */
trait NextInlineForTeamCommandTypes extends CommandTypes {
  type Input = NextInlineForTeamCommand.Input
  type Output = NextInlineForTeamCommand.Output
  type EventRaised = NextInlineForTeamCommand.EventRaised
  type DomainLogicRef = com.quamevex.valeydomain.commandset.task.DomainLogicRef
  type Pre = NextInlineForTeamCommand.Pre
  type Post = NextInlineForTeamCommand.Post
}
