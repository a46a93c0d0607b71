package com.quamevex.valeydomain.commandset.task

import akka.actor.{Actor, Status}
import com.iteration3.Smile
import com.iteration3.smile._
import com.iteration3.smile.common._
import com.iteration3.smile.domain.command._
import com.iteration3.smile.stream.{StreamWriter, Tagging}
import com.quamevex.valeystream.ValeyStreamWriter
import com.quamevex.valeystream.stream.TaskStarted
import play.api.libs.json._

import scala.concurrent.Future
import scala.util.{Failure, Success, Try}

object StartCommand extends Command[StartCommandTypes] {
  type DomainLogicRef = com.quamevex.valeydomain.commandset.task.DomainLogicRef

  val fqName: String = "ValeyDomain::Task.start"

  lazy val streamHandler: Try[DomainStreamHandler] = Try {
    Smile.grabWithNamedAnnotated[DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent")
  }

  lazy val streamWriter: Option[StreamWriter] = Some(ValeyStreamWriter)

  case class QMessage(commandSet: TaskCommandSet, input: StartCommand.Input, ack: Boolean) extends CommandQMessage

  trait ActorFragment {
    this: Actor =>

    def act(actorMessage: StartCommand.QMessage): Unit = {
      val t = Try(executeAllTheWay(actorMessage.input, actorMessage.commandSet.domainLogicRef))

      if (actorMessage.ack) {
        t match {
          case Success(output) => sender() ! output
          case Failure(e) => sender() ! Status.Failure(e)
        }
      }
    }

    def actInFuture(actorMessage: StartCommand.QMessage): Unit = {
      import scala.concurrent.ExecutionContext.Implicits.global
      val future = Future {
        executeAllTheWay(actorMessage.input, actorMessage.commandSet.domainLogicRef)
      }
      val recipient = sender()

      if (actorMessage.ack) {
        future onComplete {
          case Success(output) => recipient ! output
          case Failure(e) => recipient ! Status.Failure(e)
        }
      }
    }
  }

  case class Input
  (taskId: Id)
    extends CommandInput {
    def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]

    override def toString(): String = {
      def taskIdToString: String = if (taskId == null) "taskId=null" else "taskId=" + taskId.toString

      "StartCommand.Input(" +
        taskIdToString +
        ")"
    }
  }

  object Input {
    implicit val jsonWrites: Writes[Input] {
      def writes(me: Input): JsObject
    } = new Writes[Input] {
      def writes(me: Input): JsObject = {
        Json.obj(
          "taskId" -> Json.toJson(me.taskId)
        )
      }
    }
  }

  /**
    * Preconditions of the command, each checked lazily against the task domain logic.
    */
  case class Pre(input: StartCommand.Input, domainLogicRef: DomainLogicRef) extends CommandPre {
    def forceCompute(): Unit = {}

    lazy val taskIdExists: Boolean = domainLogicRef.taskDomain.taskIdExists(input.taskId)

    lazy val notSuspended: Boolean = {
      if (!taskIdExists) true else domainLogicRef.taskDomain.notSuspended(input.taskId)
    }

    lazy val isInAllocatedState: Boolean = {
      if (!domainLogicRef.taskDomain.isAllocatableTask(input.taskId)) true else domainLogicRef.taskDomain.isInAllocated(input.taskId)
    }

    def clist: List[Constraint] = {
      List(
        Constraint(
          "taskIdExists",
          "failed:taskIdExists",
          taskIdExists _,
          List()),
        Constraint(
          "notSuspended",
          "failed:notSuspended",
          notSuspended _,
          List()),
        Constraint(
          "isInAllocatedState",
          "failed:isInAllocatedState",
          isInAllocatedState _,
          List())
      )
    }

    lazy val require: Map[String, String] = ConstraintsChecker.checkConstraints(clist)

    def failFirst(): Option[String] = ConstraintsChecker.checkConstraintsFailFirst(clist)
  }

  case class Output
  ()
    extends CommandOutput {
    def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]

    override def toString(): String = "Output()"
  }

  object Output {
    implicit val jsonWrites: Writes[Output] {
      def writes(me: Output): JsObject
    } = new Writes[Output] {
      def writes(me: Output): JsObject = {
        Json.obj()
      }
    }
  }

  class EventRaised
  (val started: TaskStarted)
  (val tagging: Tagging = Tagging())
    extends CommandEventRaised {
    def copy(started: TaskStarted = this.started): EventRaised = new EventRaised(started)(tagging)

    def withTagging(tag: Tagging): EventRaised = new EventRaised(started)(tag)

    val eventList: List[TaskStarted] = List(started)
  }

  object EventRaised {
    def apply(started: TaskStarted): EventRaised = new EventRaised(started)()
  }

  /**
    * Post-conditions of the command; this command declares none.
    */
  class Post(
              input: StartCommand.Input,
              domainLogicRef: DomainLogicRef,
              pre: StartCommand.Pre,
              output: StartCommand.Output,
              eventRaised: StartCommand.EventRaised
            ) extends CommandPost {
    lazy val require: Map[String, String] = ConstraintsChecker.checkConstraints(List())
  }

  def prod(pre: Pre, domainLogicRef: DomainLogicRef): (EventRaised, Output) = {

    new TaskCommandSetCode(domainLogicRef).start(pre) -> Output()
  }

  def pre(f: Pre => EventRaised): Pre => EventRaised = f

  /**
    * Lifts a function of the command input to a function of the Pre.
    */
  def apply(f: Input => EventRaised): Pre => EventRaised = pre => f(pre.input)

  ////////////////////////////////////////////////////////////////////////////////////////////
  // DO NOT EDIT BELOW. SCROLL UP
  ////////////////////////////////////////////////////////////////////////////////////////////

  def createDomainLogicRef: DomainLogicRef = Smile.grab[DomainLogicRef]

  def createPre(input: StartCommand.Input, domainLogicRef: DomainLogicRef): Pre = Pre(input, domainLogicRef)

  def createPost(
                  domainLogicRef: DomainLogicRef,
                  pre: StartCommand.Pre,
                  output: StartCommand.Output,
                  eventRaised: StartCommand.EventRaised): Post = new Post(
    pre.input,
    domainLogicRef,
    pre,
    output,
    eventRaised
  )
}

trait StartCommandTypes extends CommandTypes {
  type Input = StartCommand.Input
  type Output = StartCommand.Output
  type EventRaised = StartCommand.EventRaised

  type DomainLogicRef = com.quamevex.valeydomain.commandset.task.DomainLogicRef

  type Pre = StartCommand.Pre
  type Post = StartCommand.Post
}
