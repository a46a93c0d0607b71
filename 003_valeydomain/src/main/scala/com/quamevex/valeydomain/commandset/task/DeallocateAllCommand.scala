/*
 * Defines the deallocate-all task command: its input, the pre- and postconditions (both with empty
 * constraint lists), an empty output and an event holding a list of TaskDeallocated records. prod
 * hands the Pre to TaskCommandSetCode.deallocateAll and pairs the result with an empty Output.
 * ActorFragment runs the command through executeAllTheWay when a QMessage arrives, either inline
 * or on a Future. It replies to the sender only when ack is set. DeallocateAllCommandTypes binds
 * the Command's abstract type members to these classes.
 */
package com.quamevex.valeydomain.commandset.task

import com.iteration3.Smile
import com.iteration3.smile.common._
import com.iteration3.smile.domain.command._
import com.iteration3.smile.stream.{StreamWriter, Tagging}
import play.api.libs.json._

import scala.concurrent.ExecutionContext.Implicits.global
import scala.concurrent.Future
import scala.util.{Failure, Success, Try}
import com.quamevex.valeystream._
import com.quamevex.valeystream.stream._

object DeallocateAllCommand extends Command[DeallocateAllCommandTypes] {

   case class Input (
      userName : String,
      whoDidItUserName : Option[String] = None
   ) extends CommandInput {
      /**
       * Relies on the implicit jsonWrites in the companion, which always yields a JSON object, so
       * the cast holds.
       */
      def toJson : JsObject = Json.toJson(this).asInstanceOf[JsObject]

      override def toString () : String = {
        // Guards each field against null, so a null userName prints as "userName=null" instead of
        // throwing. Input("u1") prints as
        // DeallocateAllCommand.Input(userName=u1,whoDidItUserName=None).
        s"DeallocateAllCommand.Input(${if(userName == null)"userName=null" else ("userName="+userName.toString())},${if(whoDidItUserName == null)"whoDidItUserName=null" else ("whoDidItUserName="+whoDidItUserName.toString())})"
      }
    }

   object Input {
     implicit val jsonWrites = new Writes[Input] {
        def writes (me: Input) = Json.obj(
                "userName" -> Json.toJson(me.userName)
              , "whoDidItUserName" -> Json.toJson(me.whoDidItUserName)
          )
      }

   }

   case class Pre (
         input : Input
      ,  domainLogicRef : DomainLogicRef
      )
      extends CommandPre
   {
      def forceCompute () : Unit = {}

      /**
       * The list is empty, so require and failFirst have no constraints to check.
       */
      def clist : List[Constraint] = List (
      )

      lazy val require : Map[String, String] = ConstraintsChecker.checkConstraints (clist)

      def failFirst () : Option[String] = ConstraintsChecker.checkConstraintsFailFirst (clist)

   }

   case class Output (
      ) extends CommandOutput {
      def toJson : JsObject = Json.toJson(this).asInstanceOf[JsObject]

      override def toString () : String = "Output()"
   }

   object Output {
      implicit val jsonWrites = new Writes[Output] {
        def writes (me: Output): JsObject = Json.obj(
          )
      }

   }

   /**
    * Tagging sits in a second parameter list, so copy and withTagging must pass it on explicitly.
    */
   class EventRaised (
     val deallocatedList: List[TaskDeallocated] = List()
     
     
   )(val tagging: Tagging = new Tagging()) extends CommandEventRaised {
     /**
      * Keeps the current tagging and changes only the list.
      */
     def copy (
      deallocatedList: List[TaskDeallocated] = deallocatedList
     ) = new EventRaised (deallocatedList)(tagging)

     def withTagging (tag: Tagging): EventRaised = new EventRaised (deallocatedList)(tag)
     
     /**
      * Wraps the single event list so callers can iterate over a list of event groups.
      */
     val eventList: List[List[TaskDeallocated]] = List(deallocatedList)
      
     

   }

   object EventRaised {
      /**
       * Builds the event with a fresh default Tagging.
       */
      def apply (
        deallocatedList: List[TaskDeallocated] = List()
       ): EventRaised = new EventRaised (
         deallocatedList
       )()
   }

   class Post (
        input : Input
     ,  domainLogicRef : DomainLogicRef

     ,  pre : Pre
     ,  output : Output
     ,  eventRaised : EventRaised
     ) extends CommandPost {
     lazy val require : Map[String, String] = ConstraintsChecker.checkConstraints (List (   ))

   }

   type DomainLogicRef = com.quamevex.valeydomain.commandset.task.DomainLogicRef

   def prod (pre: Pre, domainLogicRef: DomainLogicRef) = {
      // Returns a pair: the result of deallocateAll and an empty Output.
      new TaskCommandSetCode(domainLogicRef).deallocateAll (pre) -> Output ()
   }

   def pre (f: Pre => EventRaised): Pre => EventRaised = f
   /**
    * Adapts an input-only handler by pulling the Input out of the Pre.
    */
   def apply (f: Input => EventRaised): Pre => EventRaised = pre => f (pre.input)
   def createDomainLogicRef: DomainLogicRef = Smile.grab[DomainLogicRef]
   def createPre (input: Input, domainLogicRef: DomainLogicRef) = new Pre (input, domainLogicRef)
   /**
    * The Post's input is taken from pre.input, so it always matches the Pre.
    */
   def createPost (
      domainLogicRef: DomainLogicRef,
      pre: Pre,
      output: Output,
      eventRaised: EventRaised
   ) = new Post (pre.input, domainLogicRef, pre, output, eventRaised)

   val fqName = "ValeyDomain::Task.deallocateAll"

   case class QMessage (commandSet: TaskCommandSet, input: Input, ack: Boolean) extends CommandQMessage

   trait ActorFragment {
     this: akka.actor.Actor =>

     def act (actorMessage: DeallocateAllCommand.QMessage) = {
       // Try captures any exception so it can be returned to the sender instead of escaping the
       // actor.
       val t = Try {
         executeAllTheWay(actorMessage.input, actorMessage.commandSet.domainLogicRef)
       }

       // Without ack the result, including any failure, is dropped and no reply is sent.
       if (actorMessage.ack) {
         t match {
           case Success(output) => sender() ! output
           // Status.Failure makes an ask-based caller's future fail with e.
           case Failure(e) => sender() ! akka.actor.Status.Failure(e)
         }
       }
     }

     def actInFuture (actorMessage: DeallocateAllCommand.QMessage) = {
       // Runs on the global execution context, so several commands can run at once outside the
       // actor's own message order.
       val future = Future {
         executeAllTheWay(actorMessage.input, actorMessage.commandSet.domainLogicRef)
       }

       // capture the sender now, it is no longer valid when the future completes
       val recipient = sender()

       if (actorMessage.ack) {
         future.onComplete {
           case Success(output) => recipient ! output
           case Failure(e) => recipient ! akka.actor.Status.Failure(e)
         }
       }
     }
   }

   /**
    * Lazy and wrapped in Try, so the lookup happens on first access and a lookup error is kept as
    * a Failure rather than thrown.
    */
   lazy val streamHandler: Try[DomainStreamHandler] = Try {Smile.grabWithNamedAnnotated[DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent")}
   lazy val streamWriter: Option[StreamWriter] = Some(ValeyStreamWriter)

}

trait DeallocateAllCommandTypes extends CommandTypes {

   type Input = DeallocateAllCommand.Input
   type Output = DeallocateAllCommand.Output
   type EventRaised = DeallocateAllCommand.EventRaised
   type DomainLogicRef = com.quamevex.valeydomain.commandset.task.DomainLogicRef
   type Pre = DeallocateAllCommand.Pre
   type Post = DeallocateAllCommand.Post

}
