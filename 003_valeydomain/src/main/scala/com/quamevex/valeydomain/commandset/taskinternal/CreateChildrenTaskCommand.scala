package com.quamevex.valeydomain.commandset.taskinternal
  import com.iteration3.smile.common._
  import com.iteration3.smile._
  import com.iteration3.Smile
  import com.iteration3.smile.domain.command._
  import com.iteration3.smile.stream.{Tagging, StreamWriter}
  import play.api.libs.json._
  import scala.concurrent.Future
  import scala.concurrent.ExecutionContext.Implicits.global
  import akka.actor._
  import scala.util.{Try, Success, Failure}
	import com.quamevex.valeystream.stream

/**
 * The TaskInternal.createChildrenTask command: it creates the child tasks of a task.
 */
object CreateChildrenTaskCommand extends Command[CreateChildrenTaskCommandTypes] {
  val fqName = "ValeyDomain::TaskInternal.createChildrenTask"

  /*ACTOR*/
  trait ActorFragment { this: Actor =>
    /**
     * Runs the command on the actor's thread. Try catches only non-fatal exceptions, so fatal
     * errors still propagate to the actor.
     */
    def act(actorMessage: QMessage) = {
      //note that t is of type Try
      val t = Try(executeAllTheWay(actorMessage.input, actorMessage.commandSet.domainLogicRef))

      //if it is not from a tell (!), then reply to the sender (from the ask (?))
      if (actorMessage.ack) {
        t match {
          case Success(output) => sender ! output
          // A Status.Failure reply makes the asker's future fail with e rather than complete with
          // the exception as a value.
          case Failure(e) => sender ! akka.actor.Status.Failure(e) //reply with an akka failure
        }
      }
    }
    
    /**
     * Unlike act, the command runs in a Future off the actor's thread, so the actor can take the
     * next message before this one finishes. When ack is false, a failure here is reported to no
     * one.
     */
    def actInFuture(actorMessage: QMessage) = {
      val future = Future {
        executeAllTheWay(actorMessage.input, actorMessage.commandSet.domainLogicRef)
      }
      
      //in case someone asks, remember the sender as this may run on a different thread
      val recipient = sender
      
      //if it is not from a tell (!), then reply to the sender (from the ask (?))
      if (actorMessage.ack) {
        // This callback runs on another thread after actInFuture has returned, when sender may
        // already refer to a later message, so it replies to the recipient captured beforehand.
        future.onComplete {
          case Success(output) => recipient ! output
          case Failure(e) => recipient ! akka.actor.Status.Failure(e) //reply with an akka failure
        }
      }
    }
    
  }
  
  case class QMessage(commandSet: TaskInternalCommandSet, input: Input, ack: Boolean) extends CommandQMessage

  /*STREAM*/
  import com.quamevex.valeystream.ValeyStreamWriter
  /**
   * Both lazy and wrapped in Try, so a failed lookup is kept as a Failure on first use instead of
   * being thrown when this object is initialised.
   */
  lazy val streamHandler = scala.util.Try(Smile.grabWithNamedAnnotated[DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent"))
  lazy val streamWriter: Option[StreamWriter] = Some(ValeyStreamWriter)
  
  /*CODE*/
  def prod(pre: Pre, domainLogicRef: DomainLogicRef): (EventRaised, Output) = new TaskInternalCommandSetCode(domainLogicRef).createChildrenTask(pre) -> Output()
  

  /*TYPES*/
  type DomainLogicRef = com.quamevex.valeydomain.commandset.taskinternal.DomainLogicRef
  /*HELPER*/
  /**
   * The short hand version to declare the command logic from the pre-conditions
   */
  def pre(f: Pre => EventRaised): Pre => EventRaised = f
  /**
   * The short hand version to declare the command logic from the input only
   */
  def apply(f: Input => EventRaised): Pre => EventRaised = (pre: Pre) => f(pre.input)  
  

def createDomainLogicRef: DomainLogicRef = Smile.grab[DomainLogicRef]
def createPre(input: Input, domainLogicRef: DomainLogicRef): Pre = Pre(input, domainLogicRef)
/**
 * The Post's input is taken from pre, so it always matches the input the pre-conditions were built
 * from.
 */
def createPost(domainLogicRef: DomainLogicRef, pre: Pre, output: Output, eventRaised: EventRaised): Post = new Post(pre.input, domainLogicRef, pre, output, eventRaised)

case class Input(
  taskId: Id
  
) extends CommandInput {

  /**
   * for logging/debugging purposes
   *    
   */
  def toJson: JsObject = {
    // The cast holds because the companion's Writes always builds a JsObject.
    Json.toJson(this).asInstanceOf[JsObject]
  }
  /**
   * for logging/debugging purposes
   *    
   */
  override def toString: String = s"""CreateChildrenTaskCommand.Input(${if (taskId == null) "taskId=null" else ("taskId=" + taskId.toString)})"""
}
object Input {
  implicit val jsonWrites = new Writes[Input]{
    def writes(me: Input): JsObject = Json.obj(
      "taskId" -> Json.toJson(me.taskId)
    ) 
  }
}

case class Pre(

  input: Input,
  domainLogicRef: DomainLogicRef
  
) extends CommandPre {

  /**
   * Use this to force eager evaluation of pre-conditions
   * if needed. By default all the requires are lazy.
   */
  def forceCompute(): Unit = {
  }

  /**
   * This is the complete list of everything that
   * needs to be satisfied. By default these are lazy.
   * This is a def to help us determine which part is logically
   * failing during fail first
   */
  def clist: List[Constraint] = List[Constraint](
    
  )

  /**
   * this is lazy so it is only computed when needed
   */
  lazy val require: Map[String, String] = ConstraintsChecker.checkConstraints(clist)

  /**
   * takes the clist and requires them 1 at a time
   * instead of doing it altogether.
   */
  def failFirst(): Option[String] = ConstraintsChecker.checkConstraintsFailFirst(clist)
}

case class Output(
  
) extends CommandOutput {

  /**
   * for logging/debugging purposes
   *    
   */
  def toJson: JsObject = {
    // Output has no fields, so this is always an empty JsObject.
    Json.toJson(this).asInstanceOf[JsObject]
  }
  /**
   * for logging/debugging purposes
   *    
   */
  override def toString: String = s"""Output(${""})"""
}
object Output {
  implicit val jsonWrites = new Writes[Output]{
    def writes(me: Output): JsObject = Json.obj(
      
    ) 
  }
}

trait EventRaised extends CommandEventRaised {
    /**
     * The cast to a class is checked at runtime, so a different EventRaised subclass gives None
     * rather than an exception.
     */
    def asMapEx: Option[EventRaised.MapEx] = scala.util.Try(this.asInstanceOf[EventRaised.MapEx]).toOption

    def asApply: Option[EventRaised.Apply] = scala.util.Try(this.asInstanceOf[EventRaised.Apply]).toOption

    def asNoChildFound: Option[EventRaised.NoChildFound] = scala.util.Try(this.asInstanceOf[EventRaised.NoChildFound]).toOption

}
object EventRaised {
  
  import com.quamevex.valeystream.stream.TaskMapException
    // tagging sits in a second parameter list; copy keeps the current tagging, and withTagging is
    // the only way to replace it.
    class MapEx(val mapEx: TaskMapException)(val tagging: Tagging = new Tagging()) extends CreateChildrenTaskCommand.EventRaised {
      def copy(mapEx: TaskMapException = mapEx): MapEx = new MapEx(mapEx)(tagging = tagging)
      def withTagging(tag: Tagging): MapEx = new MapEx(mapEx)(tagging = tag)
      val eventList = List(mapEx)
    } /*EVENT_INNER*/
  
  
  import com.quamevex.valeystream.stream.TaskCreateRequested
    class Apply(val childTaskRequestList: List[TaskCreateRequested] = Nil)(val tagging: Tagging = new Tagging()) extends CreateChildrenTaskCommand.EventRaised {
      def copy(childTaskRequestList: List[TaskCreateRequested] = childTaskRequestList): Apply = new Apply(childTaskRequestList)(tagging = tagging)
      def withTagging(tag: Tagging): Apply = new Apply(childTaskRequestList)(tagging = tag)
      val eventList = List(childTaskRequestList)
    } /*EVENT_INNER*/
  
  
    class NoChildFound(val notFound: stream.NoChildFound)(val tagging: Tagging = new Tagging()) extends CreateChildrenTaskCommand.EventRaised {
      def copy(notFound: stream.NoChildFound = notFound): NoChildFound = new NoChildFound(notFound)(tagging = tagging)
      def withTagging(tag: Tagging): NoChildFound = new NoChildFound(notFound)(tagging = tag)
      val eventList = List(notFound)
    } /*EVENT_INNER*/
  
  /**
   * Each factory starts the event with a fresh default Tagging.
   */
  def mapEx(mapEx: TaskMapException): MapEx = new MapEx(mapEx)()
  def apply(childTaskRequestList: List[TaskCreateRequested] = Nil): Apply = new Apply(childTaskRequestList)()
  def noChildFound(notFound: stream.NoChildFound): NoChildFound = new NoChildFound(notFound)()
}
class Post(
  input: Input,
  domainLogicRef: DomainLogicRef,
  pre: Pre,
  output: Output,
  eventRaised: EventRaised
) extends CommandPost {
  lazy val require: Map[String, String] = ConstraintsChecker.checkConstraints(List(//list of constraints
    
  ))
}
}

/**
 * Shorthand type references for the overall command.
 */
trait CreateChildrenTaskCommandTypes extends CommandTypes {
  type Input = CreateChildrenTaskCommand.Input
  type Output = CreateChildrenTaskCommand.Output
  type EventRaised = CreateChildrenTaskCommand.EventRaised
  type DomainLogicRef = com.quamevex.valeydomain.commandset.taskinternal.DomainLogicRef
  type Pre = CreateChildrenTaskCommand.Pre
  type Post = CreateChildrenTaskCommand.Post
}
