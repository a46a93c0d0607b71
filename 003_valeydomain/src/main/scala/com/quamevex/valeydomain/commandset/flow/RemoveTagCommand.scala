/*
 * Defines a command that removes a tag key from a flow. An Input holds the flow id and key, and
 * the Output is empty. The EventRaised wraps one FlowTagRemoved event, and Pre and Post hold the
 * checks that surround execution. Pre requires that the flow id exists and that the flow is
 * active. prod hands the Pre to FlowCommandSetCode.removeTag to build the event, and ActorFragment
 * runs the whole command through executeAllTheWay, replying to the sender only when ack is set.
 */
package com.quamevex.valeydomain.commandset.flow

import akka.actor.{Actor, Status}
import com.iteration3.Smile
import com.iteration3.smile.common.{Constraint, ConstraintsChecker}
import com.iteration3.smile.domain.command._
import com.iteration3.smile.stream._
import com.iteration3.smile._
import com.quamevex.valeystream.stream.FlowTagRemoved
import play.api.libs.json.{Json, _}

import scala.util.{Failure, Success, Try}

object RemoveTagCommand extends Command[RemoveTagCommandTypes] {

  type DomainLogicRef = com.quamevex.valeydomain.commandset.flow.DomainLogicRef

  /**
   * The domain code receives the whole Pre, not just the Input, so it can reuse the checks Pre has
   * already computed. The Output is a new empty instance.
   */
  def prod(pre: Pre, domainLogicRef: DomainLogicRef): (EventRaised, Output) = (new FlowCommandSetCode(domainLogicRef).removeTag(pre), new Output)

  def pre(f: Pre => EventRaised): Pre => EventRaised = f

  /**
   * Adapts a function on Input into one on Pre by reading pre.input.
   */
  def apply(f: Input => EventRaised): Pre => EventRaised = pre => f(pre.input)

  val fqName = "ValeyDomain::Flow.removeTag"

  /**
   * Being lazy, the lookup runs on first access, and a failed lookup becomes a Failure value
   * instead of an exception.
   */
  lazy val streamHandler: Try[DomainStreamHandler] = Try {
    Smile.grabWithNamedAnnotated[DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent")
  }

  lazy val streamWriter: Option[StreamWriter] = Some(com.quamevex.valeystream.ValeyStreamWriter)

  case class Input(
      flowId: Id,
      key: String) extends CommandInput {
    def toJson = Json.toJson(this).asInstanceOf[JsObject]

    /**
     * Each field is null-checked before printing, so Input(null, "k") prints
     * "RemoveTagCommand.Input(flowId=null,key=k)".
     */
    override def toString() = s"RemoveTagCommand.Input(" + (if (flowId == null) "flowId=null" else "flowId=" + flowId.toString) + "," + (if (key == null) "key=null" else "key=" + key.toString) + ")"

  }

  object Input {
    import com.iteration3.smile._

    implicit val jsonWrites = new Writes[Input] {
      def writes(me: Input): JsObject = Json.obj(
        "flowId" -> Json.toJson[Id](me.flowId),
        "key" -> Json.toJson(me.key))
    }

  }

  case class Output() extends CommandOutput {
    def toJson = Json.toJson(this).asInstanceOf[JsObject]

    override def toString() = "Output()"
  }

  object Output {

    implicit val jsonWrites = new Writes[Output] {
      def writes(me: Output): JsObject = Json.obj()
    }

  }

  class EventRaised(
      val flowTagRemoved: FlowTagRemoved)(
          val tagging: Tagging = new Tagging()) extends CommandEventRaised {
    def copy(
        flowTagRemoved: FlowTagRemoved = this.flowTagRemoved) = new EventRaised(flowTagRemoved)(tagging)
    def withTagging(tag: Tagging) = new EventRaised(flowTagRemoved)(tag)
    val eventList = List(
        flowTagRemoved)
  }

  object EventRaised {
    def apply(
        flowTagRemoved: FlowTagRemoved) = new EventRaised(
                flowTagRemoved)()
  }

  case class Pre(
      input: Input,
      domainLogicRef: DomainLogicRef) extends CommandPre {

    def forceCompute(): Unit = {}

    /**
     * Being lazy, the domain is queried at most once per Pre and only when a constraint reads it.
     */
    lazy val flowIdExists = domainLogicRef.flowDomain.flowIdExists(input.flowId)

    // an unknown flow counts as active, so only flowIdExists fails for it
    lazy val flowActive = flowIdExists match {
      case true => domainLogicRef.flowDomain.isActive(input.flowId)
      case _    => true
    }

    /**
     * This is a def, so each call builds new Constraint objects, but their thunks read the lazy
     * vals and add no new domain queries. flowIdExists is listed before flowActive.
     */
    def clist = List(
      new Constraint("flowIdExists", s"failed:flowIdExists", () => flowIdExists, Nil),
      new Constraint("flowActive", s"failed:flowActive", () => flowActive, Nil))

    lazy val require = ConstraintsChecker.checkConstraints(clist: _*)

    def failFirst(): Option[String] = ConstraintsChecker.checkConstraintsFailFirst(clist: _*)
  }

  class Post(
      input: Input,
      domainLogicRef: DomainLogicRef,
      pre: Pre,
      output: Output,
      eventRaised: EventRaised) extends CommandPost {
    /**
     * Post has no constraints, so the check runs over an empty list.
     */
    lazy val require = {
      def clist: List[Constraint] = List()
      ConstraintsChecker.checkConstraints(clist: _*)
    }
  }

  def createDomainLogicRef: DomainLogicRef = Smile.grab[DomainLogicRef]

  def createPre(
      input: Input,
      domainLogicRef: DomainLogicRef) = new Pre(input, domainLogicRef)

  def createPost(
      domainLogicRef: DomainLogicRef,
      pre: Pre,
      output: Output,
      eventRaised: EventRaised) = new Post(pre.input, domainLogicRef, pre, output, eventRaised)

  case class QMessage(commandSet: FlowCommandSet, input: Input, ack: Boolean) extends CommandQMessage

  trait ActorFragment { this: Actor =>
    def act(actorMessage: QMessage): Unit = {
      // Any exception from executing the command is captured in the Try rather than thrown inside
      // the actor.
      val t = Try { executeAllTheWay(actorMessage.input, actorMessage.commandSet.domainLogicRef) }
      // Without ack, both the result and any failure are discarded.
      if (actorMessage.ack) {
        t match {
          case Success(output) => sender ! output
          case Failure(e)      => sender ! Status.Failure(e)
        }
      }
    }

    def actInFuture(actorMessage: QMessage): Unit = {
      import scala.concurrent.Future
      import scala.concurrent.ExecutionContext.Implicits.global
      // Runs on the global execution context, so the actor can take its next message while this
      // one executes.
      val future = Future(executeAllTheWay(actorMessage.input, actorMessage.commandSet.domainLogicRef))
      // sender is read before the Future completes because, inside the callback, it would refer to
      // whatever message the actor is handling at that time.
      val recipient = sender
      if (actorMessage.ack) {
        future onComplete {
          case Success(output) => recipient ! output
          case Failure(e)      => recipient ! Status.Failure(e)
        }
      }
    }
  }

}

/**
 * Binds the abstract types of CommandTypes to this command's classes; RemoveTagCommand uses this
 * trait as its type parameter.
 */
trait RemoveTagCommandTypes extends CommandTypes {
  type Input = RemoveTagCommand.Input
  type Output = RemoveTagCommand.Output
  type EventRaised = RemoveTagCommand.EventRaised
  type DomainLogicRef = com.quamevex.valeydomain.commandset.flow.DomainLogicRef
  type Pre = RemoveTagCommand.Pre
  type Post = RemoveTagCommand.Post
}
