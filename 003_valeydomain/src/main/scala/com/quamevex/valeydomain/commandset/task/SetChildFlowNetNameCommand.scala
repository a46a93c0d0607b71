/*
 * Records a child flow-net name for a task under a parent flow by filling the generic Command
 * framework's type slots and supplying each stage. Pre pairs the Input with a domain logic
 * reference and checks its preconditions lazily. prod then builds the event through
 * TaskCommandSetCode and returns an empty Output. Actors run the whole command through
 * ActorFragment, either inline or on a Future, and reply only when the message asks for an ack.
 * Post checks nothing.
 */
package com.quamevex.valeydomain.commandset.task

  import com.iteration3.smile.domain.command._
  import scala.util.Try

  trait SetChildFlowNetNameCommandTypes extends CommandTypes {

    type Input = SetChildFlowNetNameCommand.Input
    type Output = SetChildFlowNetNameCommand.Output
    type EventRaised = SetChildFlowNetNameCommand.EventRaised
    type DomainLogicRef = com.quamevex.valeydomain.commandset.task.DomainLogicRef
    type Pre = SetChildFlowNetNameCommand.Pre
    type Post = SetChildFlowNetNameCommand.Post

   }

    object SetChildFlowNetNameCommand extends Command[SetChildFlowNetNameCommandTypes] { me =>

    type DomainLogicRef = com.quamevex.valeydomain.commandset.task.DomainLogicRef

    /**
     * The event comes from TaskCommandSetCode working on the given Pre, and the Output is always
     * an empty instance.
     */
    override def prod(pre:Pre,domainLogicRef:DomainLogicRef):(EventRaised,Output) = 
       new TaskCommandSetCode(domainLogicRef).setChildFlowNetName(pre) -> new Output()

      
    val fqName = "ValeyDomain::Task.setChildFlowNetName"

    /**
     * Wrapping the lookup in Try keeps a failed lookup as a value instead of an exception, and
     * lazy delays the lookup until first access.
     */
    lazy val streamHandler:Try[DomainStreamHandler] = Try {
       com.iteration3.Smile.grabWithNamedAnnotated[DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent")
     }

    import com.quamevex.valeystream.stream._
    import com.quamevex.valeystream._
    import com.iteration3.smile.stream._
   
    lazy val streamWriter: Option[StreamWriter] = Some(ValeyStreamWriter)
    def pre(f:SetChildFlowNetNameCommandTypes#Pre => SetChildFlowNetNameCommandTypes#EventRaised):
         SetChildFlowNetNameCommandTypes#Pre => SetChildFlowNetNameCommandTypes#EventRaised = f

    /**
     * Adapts a function that reads only the Input into one over Pre by passing it pre.input.
     */
    def apply(f:Input => EventRaised): Pre => EventRaised = {pre => f(pre.input)}

    override def createDomainLogicRef = {
      import com.iteration3.Smile
      Smile.grab[DomainLogicRef]
    }
  
    override def createPre(input:Input, domainLogicRef:DomainLogicRef) = Pre(input, domainLogicRef)

    import play.api.libs.json._
  
  
    case class QMessage(commandSet:TaskCommandSet, input:Input, override val ack:Boolean) extends CommandQMessage {
      
    }
  
    trait ActorFragment { _:akka.actor.Actor =>
      import akka.actor.Status.Failure
  
      /**
       * Runs the command on the actor's own thread. When ack is false, both the output and any
       * failure are dropped without a reply. When ack is true, a failure is sent as Status.Failure
       * so that an ask completes as failed.
       */
      def act(actorMessage:QMessage):Unit = {
        val t = Try {
          me.executeAllTheWay(actorMessage.input,actorMessage.commandSet.domainLogicRef)
        }
        if(actorMessage.ack) 
        t match {
          case scala.util.Success(output) => sender() ! output
          case scala.util.Failure(e) => sender() ! Failure(e)
        }
      }
      
      import scala.concurrent._
      import ExecutionContext.Implicits.global 
  
      def actInFuture(actorMessage:QMessage):Unit = {
        val f = Future {
          me.executeAllTheWay(actorMessage.input,actorMessage.commandSet.domainLogicRef)
        }
        // sender() is only valid while the current message is being processed, so it is captured
        // before the Future finishes. Calling it inside onComplete could reach a different sender.
        val recipient = sender()
        if(actorMessage.ack)
        f.onComplete {
          case scala.util.Success(output) => recipient ! output
          case scala.util.Failure(e) => recipient ! Failure(e)
        }
      }
    }
  
    case class Input(fqParentFlowName:String, taskName:String, childFlowNetName:String) extends CommandInput {
      /**
       * The cast holds because the companion's implicit Writes always builds the value with
       * Json.obj.
       */
      def toJson:JsObject = Json.toJson(this).asInstanceOf[JsObject]

      /**
       * Each field is checked for null before calling toString on it, so a null field prints as
       * "name=null" instead of throwing.
       */
      override def toString():String = "SetChildFlowNetNameCommand.Input(" +
        (if (fqParentFlowName == null) "fqParentFlowName=null" else "fqParentFlowName=" + fqParentFlowName.toString) + "," +
        (if (taskName == null) "taskName=null" else "taskName=" + taskName.toString) + "," +
        (if (childFlowNetName == null) "childFlowNetName=null" else "childFlowNetName=" + childFlowNetName.toString) + ")"
     
     }
  
    object Input {
      import play.api.libs.json._
      implicit val jsonWrites = new Writes[Input] {
          def writes(me:Input):JsObject = Json.obj(
                "fqParentFlowName" -> Json.toJson(me.fqParentFlowName)
              , "taskName" -> Json.toJson(me.taskName)
              , "childFlowNetName" -> Json.toJson(me.childFlowNetName)
          ) 
      }
  
    }
    
  case class Pre(input:Input, domainLogicRef:DomainLogicRef) extends CommandPre {

    import input._
    import domainLogicRef._

     def forceCompute(): Unit = {}

    /**
     * These are lazy, so each domain query runs only when its constraint is evaluated, and at most
     * once per Pre.
     */
    lazy val flowNameExists:Boolean = flowDomain.flowNameExists(fqParentFlowName)
    lazy val taskNameExists:Boolean = taskDomain.taskNameExists(fqParentFlowName, taskName)
    lazy val flowTask:Boolean = taskDomain.isItFlowTask(fqParentFlowName, taskName)
    /**
     * A task that is not a flow task counts as passing this check. For example, if flowTask is
     * false, amongChildFlowNets is true, and only the flowTask constraint reports the failure.
     */
    lazy val amongChildFlowNets:Boolean =
       if (!flowTask) true
       else taskDomain.amongChildFlowNets(fqParentFlowName, taskName, childFlowNetName)

    import com.iteration3.smile.common._
  
    /**
     * Each constraint receives its lazy value as a function (the trailing underscore), so the
     * checker decides when it is evaluated. The list order is the order the checker sees.
     */
    def clist:List[Constraint] = List(
        Constraint("flowNameExists", "failed:flowNameExists", flowNameExists _, Nil)
      , Constraint("taskNameExists", "failed:taskNameExists", taskNameExists _, Nil)
      , Constraint("flowTask", "failed:flowTask", flowTask _, Nil)
      , Constraint("amongChildFlowNets", "failed:amongChildFlowNets", amongChildFlowNets _, Nil)
    )
    
    
       // require is computed once and cached, while failFirst runs the checker again on each call.
       // The lazy values behind them are still evaluated only once.
       lazy val require:Map[String,String] = ConstraintsChecker.checkConstraints(clist)

       def failFirst():Option[String] = ConstraintsChecker.checkConstraintsFailFirst(clist)
  }
  
  case class Output() extends CommandOutput {
       def toJson:JsObject = Json.toJson(this).asInstanceOf[JsObject]

       override def toString():String = "Output()"
     }
  
    object Output {
      import play.api.libs.json._
      implicit val jsonWrites = new Writes[Output] {
          def writes(me:Output):JsObject = Json.obj(
          ) 
      }
  
    }
  
    /**
     * tagging sits in a second parameter list with a default value. copy keeps the current tagging
     * and withTagging replaces it, while netSet stays as given.
     */
    class EventRaised(val netSet:TaskChildFlowNetSet)(
              
      val tagging:Tagging = new Tagging()
        ) extends CommandEventRaised {
      def copy(
          netSet:TaskChildFlowNetSet = netSet
        ) = new EventRaised(
          netSet
        )(
         tagging
        )

      def withTagging(tag:Tagging) = new EventRaised(
          netSet
        )(
         tag
        )

      /**
       * The only event this command emits is the net-set event.
       */
      val eventList = List(netSet)
      
      
    }

    object EventRaised {
      def apply(netSet:TaskChildFlowNetSet):EventRaised = new EventRaised(netSet)()
    }
  
    
  class Post(input:Input, domainLogicRef:DomainLogicRef, pre:Pre, output:Output, eventRaised:EventRaised) 
    extends CommandPost {
    import com.iteration3.smile.common._

    // this command has no post-conditions
    lazy val require:Map[String,String] = {
      def clist:List[Constraint] = Nil
      ConstraintsChecker.checkConstraints(clist)
    }
     }

        
    /**
     * The input for Post is taken from pre, so Post sees exactly the input that Pre checked.
     */
    override def createPost(domainLogicRef: DomainLogicRef, pre: Pre, output: Output, eventRaised: EventRaised) =
      new Post(pre.input, domainLogicRef, pre, output, eventRaised)

   }
