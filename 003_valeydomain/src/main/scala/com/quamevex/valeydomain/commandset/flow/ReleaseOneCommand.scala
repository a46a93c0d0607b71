/*
 * Defines the flow releaseOne command. Pre checks that the flow id exists and is stalled. prod
 * gets the EventRaised from FlowCommandSetCode.releaseOne and pairs it with an empty Output, and
 * Post has no output constraints. An actor handling a QMessage runs the command through
 * executeAllTheWay, either inline or in a Future, and replies to the sender only when ack is set.
 */
package com.quamevex.valeydomain.commandset.flow

import com.iteration3.Smile
import com.iteration3.smile._
import com.iteration3.smile.common._
import com.iteration3.smile.domain.command._
import com.iteration3.smile.stream._
import com.quamevex.valeystream.ValeyStreamWriter
import com.iteration3.smile.stream.PlayJsonFormats._
import com.quamevex.valeystream.stream._
import play.api.libs.json.{JsObject, Json, Writes}

import scala.concurrent.Future
import scala.util.{Try, Success, Failure}
import akka.actor.Actor

object ReleaseOneCommand extends Command[ReleaseOneCommandTypes] {

  type DomainLogicRef = com.quamevex.valeydomain.commandset.flow.DomainLogicRef

  val fqName = "ValeyDomain::Flow.releaseOne"

  case class QMessage(commandSet: FlowCommandSet, input: Input, ack: Boolean) extends CommandQMessage

  trait ActorFragment {
    this: Actor =>

    def act(actorMessage: QMessage): Unit = {
      // The Try catches failures, so with ack set the sender gets a Status.Failure instead of the
      // exception escaping the actor; without ack, both the result and any error are dropped.
      val t = Try(executeAllTheWay(actorMessage.input, actorMessage.commandSet.domainLogicRef))
      if (actorMessage.ack) {
        t match {
          case Success(output) =>
            sender ! output
          case Failure(e) =>
            sender ! akka.actor.Status.Failure(e)
        }
      }
    }

    def actInFuture(actorMessage: QMessage): Unit = {
      import scala.concurrent.ExecutionContext.Implicits.global
      val future = Future {
        executeAllTheWay(actorMessage.input, actorMessage.commandSet.domainLogicRef)
      }
      // sender is read here, before the future runs, because inside onComplete it could already
      // point at the sender of a later message.
      val recipient = sender
      if (actorMessage.ack) {
        future.onComplete {
          case Success(output) =>
            recipient ! output
          case Failure(e) =>
            recipient ! akka.actor.Status.Failure(e)
        }
      }
    }

  }

  case class Input(
      flowId: Id
    ) extends CommandInput {

    /**
     * This uses the companion's implicit jsonWrites, which always builds a Json.obj, so the cast
     * to JsObject holds.
     */
    def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]

    override def toString(): String =
      "ReleaseOneCommand.Input(" + (if (flowId == null) "flowId=null" else "flowId=" + flowId.toString) + ")"
  }

  object Input {

    implicit val jsonWrites = new Writes[Input] {
      def writes(me: Input): JsObject = Json.obj(
        "flowId" -> Json.toJson(me.flowId)
      )
    }
    }

  case class Output(
    ) extends CommandOutput {

    def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]

    override def toString(): String = "Output()"
  }

  object Output {

    implicit val jsonWrites = new Writes[Output] {
      def writes(me: Output): JsObject = Json.obj(
      )
    }
    }

  /**
   * The FlowCreated event is in the first parameter list and tagging is in the second. So copy
   * keeps the current tagging, while withTagging replaces only the tag, and the companion apply
   * starts from Tagging().
   */
  class EventRaised(
      val created: com.quamevex.valeystream.stream.FlowCreated
    )(
      val tagging: Tagging = Tagging()
    ) extends CommandEventRaised {

    val eventList: List[FlowCreated] = List(created)

    def copy(
        created: com.quamevex.valeystream.stream.FlowCreated = created
      ) = new EventRaised(
          created
      )(
        tagging
      )

    def withTagging(tag: Tagging) = new EventRaised(
          created
      )(
        tag
      )
  }

  object EventRaised {
    def apply(
        created: com.quamevex.valeystream.stream.FlowCreated
      ) = new EventRaised(
            created
      )()

  }

  case class Pre(
      input: Input,
      domainLogicRef: DomainLogicRef
    ) extends CommandPre {

    def forceCompute(): Unit = {}

    /**
     * This is lazy, so the domain lookup runs at most once per Pre however often the constraints
     * are checked.
     */
    lazy val flowIdExists: Boolean = {
      domainLogicRef.flowDomain.flowIdExists(input.flowId)
    }

    // a flow that does not exist counts as stalled
    lazy val flowIdStalled: Boolean = {
      if (!flowIdExists) true else 
      domainLogicRef.flowDomain.isInStalled(input.flowId)
    }

    /**
     * For an unknown flow id, flowIdExists is false and flowIdStalled is true, so only
     * flowIdExists fails. For an existing flow that is not stalled, only flowIdStalled fails.
     */
    def clist: List[Constraint] = {
      List(
        // Input constraints
      Constraint(
        "flowIdExists", s"failed:flowIdExists",

        flowIdExists _,
        
        List(
          
        )
      )

      ,
      Constraint(
        "flowIdStalled", s"failed:flowIdStalled",

        flowIdStalled _,
        
        List(
          
        )
      )

      )
    }

    lazy val require: Map[String, String] = ConstraintsChecker.checkConstraints(clist)
    /**
     * Unlike require, this is a def and rebuilds clist on every call, though the lazy predicates
     * keep each domain lookup to one per Pre.
     */
    def failFirst(): Option[String] = ConstraintsChecker.checkConstraintsFailFirst(clist) 

  }

  /**
   * The block's value, the EventRaised from releaseOne, is paired by -> with a new empty Output to
   * form the returned tuple.
   */
  def prod(pre: Pre, domainLogicRef: DomainLogicRef): (EventRaised, Output) = {
    val commandCode = new FlowCommandSetCode(domainLogicRef)
    commandCode.releaseOne(pre)
  } -> Output(
)

  def pre(f: (Pre) => EventRaised): (Pre) => EventRaised = f

  /**
   * This adapts a function of Input alone to the Pre-taking shape by passing pre.input.
   */
  def apply(f: (Input) => EventRaised): (Pre) => EventRaised = {
    pre => f(pre.input)
  }

  class Post(
      input: Input,
      domainLogicRef: DomainLogicRef,
      pre: Pre,
      output: Output,
      eventRaised: EventRaised
    ) extends CommandPost {

    lazy val require: Map[String, String] = {
      ConstraintsChecker.checkConstraints(
        List(
          // Output constraints
        
        )
      )
    }

  }

  def createDomainLogicRef: DomainLogicRef = {
    Smile.grab[DomainLogicRef]
  }

  def createPre(input: Input, domainLogicRef: DomainLogicRef): Pre = {
    new Pre(input, domainLogicRef)
  }

  def createPost(domainLogicRef: DomainLogicRef, pre: Pre, output: Output, eventRaised: EventRaised): Post = {
    new Post(pre.input, domainLogicRef, pre, output, eventRaised)
  }

  /**
   * The Try turns a failed lookup of the named handler into a Failure value rather than an
   * exception thrown on first access.
   */
  lazy val streamHandler = Try(Smile.grabWithNamedAnnotated[DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent"))
  lazy val streamWriter: Option[StreamWriter] = Some(ValeyStreamWriter)

}
