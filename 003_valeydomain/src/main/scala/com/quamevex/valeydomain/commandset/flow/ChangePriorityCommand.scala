/*
 * Defines the command that changes a flow's priority. An Input with a flow id, a priority and an
 * optional whoDidIt goes into Pre, whose lazy constraints check that the flow exists and is
 * active. prod then asks FlowCommandSetCode.changePriority for the EventRaised and pairs it with
 * an empty Output. ActorFragment lets an actor run the whole command through executeAllTheWay,
 * either inline or in a Future, and replies to the sender only when ack is set. EventRaised
 * carries the flow event plus any task-level change requests, and ChangePriorityCommandTypes binds
 * the generic command type members to these classes.
 */
package com.quamevex.valeydomain.commandset.flow
import akka.actor._
import com.iteration3.smile._
import com.iteration3.smile.domain.command._
import com.iteration3.smile.common._
import com.iteration3.smile.stream._
import play.api.libs.json.{Json,Writes,JsObject}
import scala.concurrent.Future
import scala.concurrent.ExecutionContext.Implicits.global
import scala.util.{Try,Success,Failure}
import com.quamevex.valeystream.stream.{TaskPriorityChangeRequested,FlowPriorityChanged}

object ChangePriorityCommand extends Command[ChangePriorityCommandTypes] {
  case class QMessage(commandSet:FlowCommandSet,input:ChangePriorityCommand.Input,ack:Boolean) extends CommandQMessage
  trait ActorFragment  { _: Actor =>
    /**
     * Runs inline on the actor's thread. Try turns a thrown exception into a Status.Failure reply
     * to the asker. When ack is false, both the output and any failure are dropped without a
     * reply.
     */
    def act(actorMessage:ChangePriorityCommand.QMessage) = {
      val t = Try(ChangePriorityCommand.executeAllTheWay(actorMessage.input,actorMessage.commandSet.domainLogicRef))
      if(actorMessage.ack){
        t match {
          case Success(output) => {
            sender ! output
          }
          case Failure(e) => {
            sender ! Status.Failure(e)
          }
        }
      }
    }
    def actInFuture(actorMessage:ChangePriorityCommand.QMessage) = {
      val future = Future(ChangePriorityCommand.executeAllTheWay(actorMessage.input,actorMessage.commandSet.domainLogicRef))
      // the sender is captured here, before the future completes
      val recipient = sender
      if(actorMessage.ack){
        // The callback runs on the global execution context, off the actor's thread, so it must
        // use the captured recipient rather than calling sender.
        future onComplete {
          case Success(output) => {
            recipient ! output
          }
          case Failure(e) => {
            recipient ! Status.Failure(e)
          }
        }
      }
    }
  }
  val fqName = "ValeyDomain::Flow.changePriority"
  type DomainLogicRef = com.quamevex.valeydomain.commandset.flow.DomainLogicRef
  /**
   * changePriority is evaluated before Output() is built, so an exception there propagates and no
   * pair is returned.
   */
  def prod(pre:Pre,domainLogicRef:DomainLogicRef):(EventRaised,Output) = {
    (
      new FlowCommandSetCode(domainLogicRef).changePriority(pre),
      Output()
    )
  }
  case class Input(flowId:Id,priority:Int,whoDidIt:Option[String] = None) extends CommandInput {
    /**
     * Json.toJson finds jsonWrites in the companion object, and that writer always builds a
     * JsObject, so the cast holds.
     */
    def toJson:JsObject = Json.toJson(this).asInstanceOf[JsObject]
    /**
     * Null checks cover the reference fields only, since priority is an Int. For example, priority
     * 5 with no whoDidIt prints "priority=5,whoDidIt=None".
     */
    override def toString():String = s"ChangePriorityCommand.Input(${if (flowId == null) "flowId=null" else s"flowId=${flowId.toString}"},${s"priority=${priority.toString}"},${if (whoDidIt == null) "whoDidIt=null" else s"whoDidIt=${whoDidIt.toString}"})"
  }
  object Input {
    implicit val jsonWrites = new Writes[Input] {
      def writes(me:Input):JsObject = Json.obj(
        "flowId" -> Json.toJson(me.flowId),
        "priority" -> Json.toJson(me.priority),
        "whoDidIt" -> Json.toJson(me.whoDidIt)
      )
    }
  }
  case class Output() extends CommandOutput {
    def toJson:JsObject = Json.toJson(this).asInstanceOf[JsObject]
    override def toString():String = "Output()"
  }
  object Output {
    implicit val jsonWrites = new Writes[Output] {
      def writes(me:Output):JsObject = Json.obj(
      )
    }
  }
  override def createPre(input:Input,domainLogicRef:DomainLogicRef) =
    Pre(input,domainLogicRef)
  override def createPost(
    domainLogicRef:DomainLogicRef,
    pre:Pre,
    output:Output,
    eventRaised:EventRaised
  ) =
    new Post(pre.input,domainLogicRef,pre,output,eventRaised) 
  override def createDomainLogicRef =
    com.iteration3.Smile.grab[DomainLogicRef]
  case class Pre(
    input:Input,
    domainLogicRef:DomainLogicRef
  ) extends CommandPre {
    def forceCompute() = {}
    /**
     * It is lazy, so the domain lookup runs at most once for each Pre, even though both the
     * constraint and flowActive read it.
     */
    lazy val flowIdExists = {
      domainLogicRef.flowDomain.flowIdExists(input.flowId)
    }
    // a missing flow is reported by flowIdExists, so it passes here
    lazy val flowActive = {
      if (flowIdExists) {
        domainLogicRef.flowDomain.isActive(input.flowId)
      } else {
        true
      }
    }

    /**
     * Each call builds a new list, but the thunks read lazy vals, so no lookup repeats.
     * flowIdExists comes first. An unknown flow therefore fails only flowIdExists, and flowActive
     * yields true.
     */
    def clist = {

      import com.iteration3.smile.common.Constraint
      List(
        Constraint("flowIdExists","failed:flowIdExists",() => {
          flowIdExists
        },List()),
        Constraint("flowActive","failed:flowActive",() => {
          flowActive
        },List())
      )
    }
    /**
     * It is computed once and cached for this Pre, while failFirst re-runs the checker on every
     * call.
     */
    lazy val require = {
      ConstraintsChecker.checkConstraints(clist)
    }
    def failFirst() = {
      ConstraintsChecker.checkConstraintsFailFirst(clist)
    }

  }
  class Post(input:Input,domainLogicRef:DomainLogicRef,pre:Pre,output:Output,eventRaised:EventRaised) extends CommandPost {
    lazy val require = ConstraintsChecker.checkConstraints(List())
  }
  class EventRaised(
    val flowPriorityChanged:FlowPriorityChanged,
    val taskPriorityChangeRequestList:List[TaskPriorityChangeRequested] = List()
  )(val tagging:Tagging = Tagging()) extends CommandEventRaised {
    /**
     * A copy keeps the current tagging, and only withTagging replaces it.
     */
    def copy(
      flowPriorityChanged:FlowPriorityChanged = this.flowPriorityChanged,
      taskPriorityChangeRequestList:List[TaskPriorityChangeRequested] = this.taskPriorityChangeRequestList
    ) = new EventRaised(flowPriorityChanged, taskPriorityChangeRequestList)(tagging)
  
    def withTagging(tag:Tagging) = new EventRaised(
      flowPriorityChanged,
      taskPriorityChangeRequestList
    )(tag)
  
  
  
    /**
     * The request list is a single nested element rather than flattened. With no requests, the
     * second element is an empty list.
     */
    val eventList = {
      List(
        flowPriorityChanged,
        taskPriorityChangeRequestList
      )
    }
  }
  object EventRaised {
    /**
     * It builds the event with a default Tagging().
     */
    def apply(
      flowPriorityChanged:FlowPriorityChanged,
      taskPriorityChangeRequestList:List[TaskPriorityChangeRequested] = List()
    ) = new EventRaised(flowPriorityChanged,taskPriorityChangeRequestList)()
  }
  lazy val streamHandler = {
    import scala.util.Try
    import com.iteration3.Smile
    // The lookup is deferred to first access, and a failed lookup is held as a Failure instead of
    // being thrown.
    Try(Smile.grabWithNamedAnnotated[com.iteration3.smile.domain.command.DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent"))
  }
  lazy val streamWriter:Option[StreamWriter] = {
    import com.quamevex.valeystream.ValeyStreamWriter
    Some(ValeyStreamWriter)
  }
  def pre(f:Pre => EventRaised):Pre=>EventRaised = f
  /**
   * Adapts a function that needs only the Input into the Pre-based form by passing it pre.input.
   */
  def apply(f:Input=>EventRaised):Pre=>EventRaised = { pre:Pre =>
    f(pre.input)
  }

}

trait ChangePriorityCommandTypes extends CommandTypes {
  type Input = ChangePriorityCommand.Input
  type Output = ChangePriorityCommand.Output
  type EventRaised = ChangePriorityCommand.EventRaised
  type DomainLogicRef = com.quamevex.valeydomain.commandset.flow.DomainLogicRef
  type Pre = ChangePriorityCommand.Pre
  type Post = ChangePriorityCommand.Post

}
