/*
 * Defines the command that removes a tag value from a flow: its input, its precondition checks,
 * the event it raises, its empty output and the type bindings that tie these together. A Pre built
 * from the input and a domain logic reference lazily checks that the flow exists and is active,
 * and prod passes that Pre to FlowCommandSetCode.removeTagValue and pairs the resulting
 * EventRaised with an empty Output. Actor messages run executeAllTheWay on the input, either on
 * the actor's thread or in a Future, and reply to the sender only when ack is set. Post declares
 * no constraints.
 */
package com.quamevex.valeydomain.commandset.flow

import com.iteration3.Smile
import com.iteration3.smile._
import com.iteration3.smile.stream.{StreamWriter, Tagging}
import play.api.libs.json.{JsObject, Json, Writes}

import scala.util.{Failure, Success, Try}
import com.iteration3.smile.common._
import com.iteration3.smile.domain.command._

// Add your imports here:
     

import akka.actor.Status
import com.quamevex.valeystream.ValeyStreamWriter
import com.quamevex.valeystream.stream._

                                     
       
// End

object RemoveTagValueCommand extends Command[RemoveTagValueCommandTypes] {

  val fqName = "ValeyDomain::Flow.removeTagValue"

  case class Input(flowId: Id, key: String, value: String) extends CommandInput {
    override def toJson:JsObject = Json.toJson(this).asInstanceOf[JsObject]

    override def toString(): String = {
      // Null fields are printed as "key=null" and the like, because calling toString on a null
      // field would throw.
      s"RemoveTagValueCommand.Input(${if (flowId == null) "flowId=null" else "flowId=" + flowId.toString},${if (key == null) "key=null" else "key=" + key.toString},${if (value == null) "value=null" else "value=" + value.toString})"
    }
  }

  case class QMessage(commandSet: FlowCommandSet, input: Input, ack: Boolean) extends CommandQMessage {
  }

  trait ActorFragment {
    this: akka.actor.Actor =>
    def act(actorMessage: QMessage): Unit = {

      // Add your code here:
             
      val t = Try(executeAllTheWay(actorMessage.input)(actorMessage.commandSet.domainLogicRef))
      // When ack is false no reply is sent and any failure is dropped, but the Try still stops an
      // exception from failing the actor.
      if (actorMessage.ack) {
        t match {
          case Success(output) => sender() ! output
          case Failure(e) => sender() ! Status.Failure(e)
        }
      }
             
      // End
    }

    def actInFuture(actorMessage: QMessage): Unit = {

      // Add your code here:
             
      import scala.concurrent.Future
      import scala.concurrent.ExecutionContext.Implicits.global

      val future = Future(executeAllTheWay(actorMessage.input)(actorMessage.commandSet.domainLogicRef))
      // sender() is read here, before the Future finishes, because it reflects whichever message
      // the actor is handling at that moment; read inside onComplete it could name a later
      // message's sender.
      val recipient = sender()
      if (actorMessage.ack) {
        future onComplete {
          case Success(output) => recipient ! output
          case Failure(e) => recipient ! Status.Failure(e)
        }
      }
             
      // End
    }
  }
  case class Pre(input: Input, domainLogicRef: DomainLogicRef) extends CommandPre {
    def forceCompute(): Unit = {}

      
    //Put here all sorts of stuff that need to be computed from domainLogicRef

    lazy val flowIdExists:Boolean = domainLogicRef.flowDomain.flowIdExists(input.flowId)
    /**
     * A missing flow counts as active, so an unknown id fails only the flowIdExists constraint and
     * isActive is never asked about it; for example, an unknown id gives flowIdExists false and
     * flowActive true.
     */
    lazy val flowActive:Boolean = if (flowIdExists) domainLogicRef.flowDomain.isActive(input.flowId) else true

      
    /**
     * The list is rebuilt on each call, but the lazy vals it reads make each domain lookup run at
     * most once per Pre.
     */
    override def clist = List[Constraint](
          Constraint("flowIdExists", "failed:flowIdExists", flowIdExists, Nil),
          Constraint("flowActive", "failed:flowActive", flowActive, Nil)
       )

    override lazy val require = ConstraintsChecker.checkConstraints(clist)

    override def failFirst(): Option[String] = ConstraintsChecker.checkConstraintsFailFirst(clist)

  }

  object Input {
    implicit val jsonWrites = new Writes[Input] {
      def writes(me:Input):JsObject = Json.obj(
        "flowId" -> Json.toJson(me.flowId),
        "key" -> Json.toJson(me.key),
        "value" -> Json.toJson(me.value)
    )}
  }

  // Add your code here:
       

object EventRaised {
  /**
   * Builds the event with a fresh default Tagging.
   */
  def apply(flowTagRemoved: FlowTagValueRemoved):EventRaised = new EventRaised(flowTagRemoved)()
}
       
  // End

  class EventRaised(
    // Add your code here:
        val flowTagRemoved: FlowTagValueRemoved
    // End
  )(val tagging: Tagging = new Tagging()) extends CommandEventRaised {

    /**
     * The list holds exactly one event, the removed tag value.
     */
    override val eventList:List[FlowTagValueRemoved] = List(
        
        flowTagRemoved
        
    )
    // Add your code here:
        
    // End

    def copy(flowTagRemoved: FlowTagValueRemoved = this.flowTagRemoved): EventRaised = new EventRaised(flowTagRemoved)(this.tagging)
    /**
     * Keeps the event and swaps in the given tagging, whereas copy keeps the current tagging and
     * lets the event change.
     */
    override def withTagging(tag: Tagging):EventRaised = new EventRaised(flowTagRemoved)(tag)
  
  }

  case class Output() extends CommandOutput {
    override def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]

    override def toString(): String = "Output()"
  }

  object Output {
    implicit val jsonWrites = new Writes[Output] {
      def writes(me:Output):JsObject = Json.obj(
            
    )}
  }

  type DomainLogicRef = com.quamevex.valeydomain.commandset.flow.DomainLogicRef
  /**
   * The domain logic reference is taken from Smile.grab rather than built here.
   */
  override def createDomainLogicRef:DomainLogicRef = Smile.grab[DomainLogicRef]

  class Post(input: Input, domainLogicRef: DomainLogicRef, pre: Pre, output: Output, eventRaised: EventRaised) extends CommandPost {
    override lazy val require = {
      def clist = List[Constraint](
         )
      ConstraintsChecker.checkConstraints(clist)
    }
    
  }

  def pre(f: Pre => EventRaised): Pre => EventRaised = f

   
  /**
   * Adapts a function that needs only the Input, so the Pre's computed checks are ignored by it.
   */
  def apply(f: Input => EventRaised): Pre => EventRaised = pre => f(pre.input)

  // Auto-generated Code, you can edit this but you cannot delete this
  def createPre(input: Input, domainLogicRef: DomainLogicRef):Pre = Pre(input, domainLogicRef)

  def createPost(domainLogicRef: DomainLogicRef, pre: Pre, output: Output, eventRaised: EventRaised): Post = new Post(input = pre.input, domainLogicRef, pre, output, eventRaised)
  /**
   * The Output carries no data; the event produced from the Pre is the command's real result.
   */
  def prod(pre: Pre, domainLogicRef: DomainLogicRef): (EventRaised, Output) = new FlowCommandSetCode(domainLogicRef).removeTagValue(pre) -> Output()
  // End of Auto-generated Code

  // Generated definitions for the annotated stream writer
         
  lazy val streamHandler = {
    // The lookup is wrapped in Try so that a missing handler leaves a Failure instead of throwing
    // when streamHandler is first read.
    val sh:Try[DomainStreamHandler] = Try(Smile.grabWithNamedAnnotated[DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent"))
    sh
  }
  lazy val streamWriter: Option[StreamWriter] = Some(ValeyStreamWriter)
         
  // End of Generated definitions
}

/**
 * Binds each abstract command type to the matching definition in RemoveTagValueCommand.
 */
trait RemoveTagValueCommandTypes extends CommandTypes {
  override type Input = RemoveTagValueCommand.Input
  override type Output = RemoveTagValueCommand.Output
  override type EventRaised = RemoveTagValueCommand.EventRaised
  override type DomainLogicRef = RemoveTagValueCommand.DomainLogicRef
  override type Pre = RemoveTagValueCommand.Pre
  override type Post = RemoveTagValueCommand.Post
}
