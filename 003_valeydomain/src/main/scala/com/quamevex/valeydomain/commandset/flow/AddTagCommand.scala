/*
 * Defines the command that adds a key/value tag to a flow, identified by a flow id. The Input is
 * turned into JSON, and a Pre step checks that the flow id exists through
 * domainLogicRef.flowDomain. prod hands the Pre to FlowCommandSetCode.addTag, which yields the
 * FlowTagAdded event, paired with an Output that has no fields. Post checks nothing. ActorFragment
 * runs the whole command through executeAllTheWay, either on the actor's own thread or in a
 * Future, and replies to the sender only when the message asks for an ack.
 */
package com.quamevex.valeydomain.commandset.flow
import com.iteration3.Smile
import com.iteration3.smile.{Id, IdWrites}
import com.iteration3.smile.stream._
import com.iteration3.smile.common.Constraint
import com.iteration3.smile.common.ConstraintsChecker
import play.api.libs.json._
import scala.concurrent.Future
import akka.actor.Actor
import akka.actor.Status
import scala.concurrent.ExecutionContext.Implicits.global
import scala.util.Try
import scala.util.Failure
import scala.util.Success
import com.quamevex.valeystream.stream.FlowTagAdded
import com.quamevex.valeystream.ValeyStreamWriter
import com.iteration3.smile.domain.command._

object AddTagCommand extends Command[AddTagCommandTypes] {
    type DomainLogicRef = com.quamevex.valeydomain.commandset.flow.DomainLogicRef
  
        val fqName = "ValeyDomain::Flow.addTag"

    /**
     * Lazy and wrapped in Try, so the lookup runs on first access and a failed lookup becomes a
     * Failure value instead of an exception.
     */
    lazy val streamHandler: Try[DomainStreamHandler] = Try(Smile.grabWithNamedAnnotated[DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent"))
    lazy val streamWriter: Option[StreamWriter] = Some(ValeyStreamWriter)
  
    case class QMessage(commandSet: FlowCommandSet, input: Input, ack: Boolean) extends CommandQMessage
  
    object Input {
      implicit val jsonWrites = new Writes[Input] {
        def writes(me: Input): JsObject = {
          Json.obj(
		"flowId" -> me.flowId,
		"key" -> me.key,
		"value" -> me.value
          )
        }
      }    
    }
  
    case class Input(flowId: Id, key: String, value: String) extends CommandInput {
      /**
       * The cast holds because the companion's jsonWrites always builds a JsObject.
       */
      def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]    

      /**
       * Each field is checked for null so that printing a half-built Input never throws, e.g. a
       * null key prints as "key=null".
       */
      override def toString(): String = "AddTagCommand.Input(" +
        (if (flowId == null) "flowId=null" else "flowId=" + flowId.toString) + "," +
        (if (key == null) "key=null" else "key=" + key.toString) + "," +
        (if (value == null) "value=null" else "value=" + value.toString) + ")"
    }

    object Output {
      /**
       * Output has no fields, so its JSON is always the empty object {}.
       */
      implicit val jsonWrites = new Writes[Output] {
        def writes(me: Output): JsObject = {
          Json.obj(
          )
        }
      }    
    }
  
    case class Output() extends CommandOutput {
      def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]    

      override def toString(): String = "Output()"
    }

    object EventRaised {
      def apply(flowTagAdded: FlowTagAdded): EventRaised = new EventRaised(flowTagAdded)()
    }
  
    /**
     * Tagging sits in its own parameter list with a default, so EventRaised.apply and copy take
     * only the event.
     */
    class EventRaised(_flowTagAdded: FlowTagAdded)(_tagging: Tagging = new Tagging()) extends CommandEventRaised {
      val flowTagAdded: FlowTagAdded = _flowTagAdded
      val tagging = _tagging
      val eventList = List(flowTagAdded)
    
      /**
       * Passes on the current tagging; the constructor's default would otherwise replace it with a
       * new Tagging.
       */
      def copy(flowTagAdded: FlowTagAdded = this.flowTagAdded): EventRaised = {
        new EventRaised(flowTagAdded)(_tagging = this.tagging)
      }
      def withTagging(tag: Tagging) = {
        new EventRaised(flowTagAdded)(_tagging = tag)
      }
    }
  
    case class Pre(input: Input, domainLogicRef: DomainLogicRef) extends CommandPre {
      def forceCompute() {
      }
   
   
  /**
   * Lazy, so the domain lookup runs at most once per Pre, even though clist builds a new
   * constraint each time it is called.
   */
  lazy val flowIdExists: Boolean = {
     domainLogicRef.flowDomain.flowIdExists(input.flowId)
  }
   

      // Runs every constraint in clist, while failFirst below uses the checker's fail-first
      // variant, which returns an Option.
      lazy val require: Map[String, String] = {
        ConstraintsChecker.checkConstraints(clist)
      }

      def failFirst(): Option[String] = {
        ConstraintsChecker.checkConstraintsFailFirst(clist)
      }    
      def clist: List[Constraint] = List(
          new Constraint("flowIdExists", "failed:flowIdExists", () => {
             flowIdExists
           }, List[String]()) 
      )
  }
  
    // The constraint list is empty, so require has nothing to check after the command runs.
    class Post(input: Input, domainLogicRef: DomainLogicRef, pre: Pre, output: Output, eventRaised: EventRaised) extends CommandPost {
       lazy val require: Map[String, String] = {
        def clist: List[Constraint] = List(   
        )    
        ConstraintsChecker.checkConstraints(clist)
      }    
          
    }
    
    // Output is always a new empty Output; the event comes only from addTag.
    def prod(pre: Pre, domainLogicRef: DomainLogicRef): Tuple2[EventRaised, Output] = new FlowCommandSetCode(domainLogicRef).addTag(pre) -> new Output()

    def pre(f: Pre => EventRaised) = f
    // Adapts a function of Input to one of Pre by passing it pre.input.
    def apply(f: Input => EventRaised) = {
      (pre: Pre) => f(pre.input)
  }  

    trait ActorFragment { _: Actor =>
      def act(actorMessage: QMessage) = {

        // Try turns non-fatal exceptions into a Failure; without ack the result is dropped.
        val t = Try(AddTagCommand.executeAllTheWay(actorMessage.input, actorMessage.commandSet.domainLogicRef))

        if (actorMessage.ack) t match {
          case Success(output) => sender ! output
          case Failure(e) => sender ! Status.Failure(e)
        }
      }
  
      def actInFuture(actorMessage: QMessage) = {
        val future = Future {
          AddTagCommand.executeAllTheWay(actorMessage.input, actorMessage.commandSet.domainLogicRef)
        }
    
        // sender is read here, before the Future completes, because the callback runs on another
        // thread after the actor may have moved on to another message.
        val recipient = sender

        if (actorMessage.ack) future.onComplete({
          case Success(output) => recipient ! output
          case Failure(e) => recipient ! Status.Failure(e)
        })

      }
    }

def createDomainLogicRef: DomainLogicRef = Smile.grab[DomainLogicRef]
def createPre(input: Input, domainLogicRef: DomainLogicRef): Pre = Pre(input, domainLogicRef)
/**
 * The Post's input is always taken from pre.input.
 */
def createPost(domainLogicRef: DomainLogicRef, pre: Pre, output: Output, eventRaised: EventRaised): Post = new Post(pre.input, domainLogicRef, pre, output, eventRaised)

}

trait AddTagCommandTypes extends CommandTypes {
    type Input = com.quamevex.valeydomain.commandset.flow.AddTagCommand.Input
    type Output = com.quamevex.valeydomain.commandset.flow.AddTagCommand.Output
    type EventRaised = com.quamevex.valeydomain.commandset.flow.AddTagCommand.EventRaised
    type DomainLogicRef = com.quamevex.valeydomain.commandset.flow.DomainLogicRef
    type Pre = com.quamevex.valeydomain.commandset.flow.AddTagCommand.Pre
    type Post = com.quamevex.valeydomain.commandset.flow.AddTagCommand.Post
}
