// pkg
package com.quamevex.valeydomain.commandset.flowinternal

// internal imports
import com.iteration3.Smile
import com.iteration3.smile._ // Id, IdWrites
import com.iteration3.smile.common._ // Constraint, ConstraintsChecker
import com.iteration3.smile.domain.command._
import com.quamevex.valeystream._
import com.quamevex.valeystream.stream._

// ext imports
import scala.util.{Try, Success, Failure}
import akka.actor.{Actor, Status}
import play.api.libs.json.{JsObject, Json, Writes}
import scala.concurrent.ExecutionContext.Implicits.global
import com.iteration3.smile.stream.{StreamWriter, Tagging}

/**
 * Supplies the command framework with this command's nested types and its factory methods for Pre,
 * Post and the domain logic reference.
 */
object RecordBBTaskCompletedCommand extends Command [RecordBBTaskCompletedCommandTypes] {

  type DomainLogicRef = com.quamevex.valeydomain.commandset.flowinternal.DomainLogicRef

  val fqName = "ValeyDomain::FlowInternal.recordBBTaskCompleted"

  // ==================================================================
  lazy val streamHandler:Try[DomainStreamHandler] = Try(Smile.grabWithNamedAnnotated[DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent"))

  lazy val streamWriter:Option[StreamWriter] = Some(ValeyStreamWriter)
  // ==================================================================

  def prod(pre:Pre, domainLogicRef:DomainLogicRef):(EventRaised, Output) = {
    (new com.quamevex.valeydomain.commandset.flowinternal.FlowInternalCommandSetCode(domainLogicRef).recordBBTaskCompleted(pre), new Output())
  }
  /**
   * Returns the given function unchanged, so a Pre-based handler can be passed through the same
   * API as an Input-based one.
   */
  def pre(f: (Pre) => (EventRaised)): (Pre) => (EventRaised) = {
    f
  }
  /**
   * Adapts a handler that needs only the Input by wrapping it in a function that receives the Pre
   * and passes it pre.input.
   */
  def apply(f: (Input) => (EventRaised)): (Pre) => EventRaised = {
    (pre:Pre) => f(pre.input)
  }

  def createDomainLogicRef:DomainLogicRef = Smile.grab[DomainLogicRef]

  def createPre(input:Input, domainLogicRef:DomainLogicRef):Pre = {
    new Pre(input, domainLogicRef)
  }

  /**
   * The Post takes its input from pre.input, so the Post and the Pre it was built from always
   * carry the same Input.
   */
  def createPost(domainLogicRef:DomainLogicRef, pre:Pre, output:Output, eventRaised:EventRaised):Post = {
    new Post(pre.input, domainLogicRef, pre, output, eventRaised)
  }

  case class QMessage(commandSet:FlowInternalCommandSet, input : Input, ack : Boolean) extends CommandQMessage

  trait ActorFragment {_:Actor =>
    def act(actorMessage:QMessage)={
      // Try catches any exception thrown while the command runs synchronously inside the actor, so
      // a failing command does not crash the actor.
      val t = Try(executeAllTheWay(actorMessage.input)(actorMessage.commandSet.domainLogicRef))
      // When ack is false, the result is dropped, including any failure, and the sender gets no
      // reply.
      if (actorMessage.ack) {
        t match {
          case Success(output)=>
            sender() ! output
          case Failure(e)=>
            sender() ! Status.Failure(e)
        }
      }
    }

    def actInFuture(actorMessage:QMessage)={
      // The command runs on the global execution context, so the actor returns from this message
      // before the work finishes.
      val f = scala.concurrent.Future(executeAllTheWay(actorMessage.input)(actorMessage.commandSet.domainLogicRef))
      // sender() must be captured now, because it is only valid while the current message is being
      // handled and is not valid inside the onComplete callback.
      val recipient = sender()
      if (actorMessage.ack) {
        f onComplete {
          case Success(output)=>
            recipient ! output
          case Failure(e)=>
            recipient ! Status.Failure(e)
        }
      }
    }
  }

  case class Input (
    flowId : Id,
    taskName : String
  ) extends CommandInput {
    def toJson:JsObject={
       Json.toJson(this)(Input.jsonWrites).asInstanceOf[JsObject]
    }
    /**
     * A null field prints as "flowId=null" or "taskName=null" rather than throwing, so toString is
     * safe to call even on a partly built Input.
     */
    override def toString():String = {
      s"RecordBBTaskCompletedCommand.Input(${if (flowId == null) "flowId=null" else s"flowId=${flowId.toString}"}" +
        s",${if (taskName == null) "taskName=null" else s"taskName=${taskName.toString}"})"
    }
  }
  object Input {
    implicit val jsonWrites = new Writes[Input] {
        def writes(me: Input) = Json.obj(
          "flowId" -> Json.toJson(me.flowId),
          "taskName" -> Json.toJson(me.taskName)
        )
    }
  }
  case class Pre (
    input : Input,
    domainLogicRef:DomainLogicRef
  ) extends CommandPre {
    def forceCompute(): Unit = {
    }
    /**
     * The constraint list is empty, so require and failFirst always succeed here.
     */
    def clist:List[Constraint] = (
        Nil
    )

    /**
     * Being lazy, the constraint check runs once, on first access, and its result is then cached.
     */
    lazy val require = {
      ConstraintsChecker.checkConstraints(clist)
    }
    def failFirst():Option[String] = {
      ConstraintsChecker.checkConstraintsFailFirst(clist)
    }
  }
  case class Output (
  ) extends CommandOutput {
    def toJson:JsObject={
       Json.toJson(this)(Output.jsonWrites).asInstanceOf[JsObject]
    }
    override def toString():String = "Output()"
  }
  object Output {
    implicit val jsonWrites = new Writes[Output] {
        def writes(me: Output) = Json.obj(
        )
    }
  }

  class EventRaised (
    val recorded : com.quamevex.valeystream.stream.BBTaskCompletedRecorded
  )(
    val tagging:Tagging = new Tagging()
  ) extends CommandEventRaised {
    /**
     * EventRaised is not a case class, so this copy method is hand-written, and it carries over
     * the current tagging.
     */
    def copy(
      recorded : com.quamevex.valeystream.stream.BBTaskCompletedRecorded = this.recorded
    ) = new EventRaised(
      recorded
    )(
      tagging
    )
    /**
     * Returns a new instance with the given tagging and leaves this one unchanged.
     */
    def withTagging(tag:Tagging) = new EventRaised(recorded)(tag)
    /**
     * The list always holds exactly one event, the recorded value.
     */
    val eventList: List[BBTaskCompletedRecorded] = List(recorded)
  }
  object EventRaised {
    def apply (
      recorded : com.quamevex.valeystream.stream.BBTaskCompletedRecorded
    ) = new EventRaised (
      recorded
    )()
  }

  class Post (
    input : Input,
    domainLogicRef:DomainLogicRef,
    pre:Pre,
    output:Output,
    eventRaised:EventRaised
  ) extends CommandPost {
    /**
     * No postconditions are declared, so the check is run over an empty list.
     */
    lazy val require = ConstraintsChecker.checkConstraints(
          Nil
      )
  }
}
