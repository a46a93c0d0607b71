/*
 * Defines the add-tag command for a task. Input carries a task id, key and value. Pre checks that
 * the task exists, Output is empty, and EventRaised wraps a single TaskTagAdded event. prod
 * applies the addTag logic from TaskCommandSetCode to a Pre and pairs the resulting event with an
 * empty Output. ActorFragment lets an actor run the whole command from a QMessage, either inline
 * or in a Future, and replies to the sender only when ack is set.
 */
package com.quamevex.valeydomain.commandset.task

object AddTagCommand
    extends com.iteration3.smile.domain.command.Command[AddTagCommandTypes] {

  import scala.concurrent.ExecutionContext.Implicits.global
  import scala.concurrent.Future
  import scala.util.Try
  import scala.util.Success
  import scala.util.Failure
  import com.iteration3.Smile._
  import play.api.libs.json.Json
  import com.iteration3.Smile
  import com.iteration3.smile.common.Constraint
  import com.iteration3.smile.common.ConstraintsChecker

  case class Input(
      taskId: com.iteration3.smile.Id,
      key: String,
      value: String
  ) extends com.iteration3.smile.domain.command.CommandInput {
    /**
     * The cast holds because the implicit jsonWrites in the companion always builds a Json.obj.
     */
    def toJson = Json.toJson(this).asInstanceOf[play.api.libs.json.JsObject]

    /**
     * A null field prints as "name=null" instead of throwing when toString is called on it.
     */
    override def toString() = "AddTagCommand.Input(" + (if (this.taskId == null) "taskId=null" else ("taskId=" + this.taskId.toString)) + "," + (if (this.key == null) "key=null" else ("key=" + this.key.toString)) + "," + (if (this.value == null) "value=null" else ("value=" + this.value.toString)) + ")"
  }

  object Input {
    implicit val jsonWrites = new play.api.libs.json.Writes[Input] {
      def writes(me: Input) = Json.obj(
        "taskId" -> Json.toJson(me.taskId)(com.iteration3.smile.IdWrites), "key" -> Json.toJson(me.key),
        "value" -> Json.toJson(me.value)
      )
    }
  }

  case class Pre(
      input: Input,
      domainLogicRef: DomainLogicRef
  ) extends com.iteration3.smile.domain.command.CommandPre {
    def forceCompute(): Unit = ()

    /**
     * Lazy, so the domain lookup runs at most once per Pre and only when a constraint reads it.
     */
    lazy val taskIdExists = domainLogicRef.taskDomain.taskIdExists(input.taskId)

    /**
     * A fresh list is built on each call, but the closure reads the lazy taskIdExists, so repeated
     * checks do not repeat the lookup.
     */
    def clist = List(
      Constraint("taskIdExists", "failed:taskIdExists", () => taskIdExists, Nil)
    )

    /**
     * require is cached after its first evaluation, while failFirst rechecks the list on every
     * call.
     */
    lazy val require = ConstraintsChecker.checkConstraints(clist)
    def failFirst(): Option[String] = ConstraintsChecker.checkConstraintsFailFirst(clist)
  }

  case class Output(

  ) extends com.iteration3.smile.domain.command.CommandOutput {
    def toJson = Json.toJson(this).asInstanceOf[play.api.libs.json.JsObject]

    override def toString() = "Output()"
  }

  object Output {
    implicit val jsonWrites = new play.api.libs.json.Writes[Output] {
      def writes(me: Output) = Json.obj(

      )
    }
  }

  class EventRaised(
      val tagAdded: com.quamevex.valeystream.stream.TaskTagAdded
  )(val tagging: com.iteration3.smile.stream.Tagging = new com.iteration3.smile.stream.Tagging()) extends com.iteration3.smile.domain.command.CommandEventRaised {
    /**
     * Defined by hand because this is a plain class; the copy keeps the current tagging rather
     * than resetting it to the default.
     */
    def copy(
      tagAdded: com.quamevex.valeystream.stream.TaskTagAdded = this.tagAdded
    ) = new EventRaised(
      tagAdded
    )(
      tagging
    )
    def withTagging(tag: com.iteration3.smile.stream.Tagging): EventRaised = new EventRaised(tagAdded)(tag)
    /**
     * Adding a tag always raises exactly one event.
     */
    val eventList = List(tagAdded)
  }

  object EventRaised {
    def apply(
      tagAdded: com.quamevex.valeystream.stream.TaskTagAdded
    ) = new EventRaised(
      tagAdded
    )()
  }

  class Post(
      input: Input,
      domainLogicRef: DomainLogicRef,
      pre: Pre,
      output: Output,
      eventRaised: EventRaised
  ) extends com.iteration3.smile.domain.command.CommandPost {
    /**
     * There are no postconditions, so the check list is empty.
     */
    lazy val require = ConstraintsChecker.checkConstraints(
      List()
    )
  }

  type DomainLogicRef = com.quamevex.valeydomain.commandset.task.DomainLogicRef

  def pre(f: Pre => EventRaised) = f

  /**
   * Adapts logic that needs only the Input to the Pre-based form; the Pre's constraint results are
   * not passed to f.
   */
  def apply(f: Input => EventRaised): Pre => EventRaised = {
    pre => f(pre.input)
  }

  val fqName = "ValeyDomain::Task.addTag"

  /**
   * Wrapped in Try so that a missing binding becomes a Failure on first access, not an exception
   * while the object initialises.
   */
  lazy val streamHandler: Try[com.iteration3.smile.domain.command.DomainStreamHandler] = Try(Smile.grabWithNamedAnnotated[com.iteration3.smile.domain.command.DomainStreamHandler](
    "com.quamevex.valeystream.stream.ValeyStreamEvent"
  ))

  lazy val streamWriter: Option[com.iteration3.smile.stream.StreamWriter] = Some(
    com.quamevex.valeystream.ValeyStreamWriter
  )

  trait ActorFragment {
    this: akka.actor.Actor =>

    /**
     * Runs on the actor's own thread; when ack is false, both the output and any exception are
     * dropped.
     */
    def act(actorMessage: QMessage): Unit = {
      val t = Try(executeAllTheWay(actorMessage.input, actorMessage.commandSet.domainLogicRef))
      if (actorMessage.ack)
        t match {
          case Success(output) =>
            sender ! output

          case Failure(e) =>
            sender ! akka.actor.Status.Failure(e)
        }
    }
    def actInFuture(actorMessage: QMessage): Unit = {
      // Runs on the global execution context, so the actor can take its next message before this
      // one finishes.
      val future = Future {
        executeAllTheWay(actorMessage.input, actorMessage.commandSet.domainLogicRef)
      }
      // capture the sender now; it is no longer valid when the future completes
      val recipient = sender
      if (actorMessage.ack)
        future onComplete {
          case Success(output) =>
            recipient ! output

          case Failure(e) =>
            recipient ! akka.actor.Status.Failure(e)
        }
    }
  }

  case class QMessage(commandSet: com.quamevex.valeydomain.commandset.task.TaskCommandSet, input: Input, ack: Boolean) extends com.iteration3.smile.domain.command.CommandQMessage

  def prod(pre: Pre, domainLogicRef: DomainLogicRef) = {
    (
      new com.quamevex.valeydomain.commandset.task.TaskCommandSetCode(domainLogicRef).addTag
    )(pre) -> Output()
  }

  def createDomainLogicRef = grab[DomainLogicRef]

  def createPre(input: Input, domainLogicRef: DomainLogicRef) = Pre(input, domainLogicRef)

  def createPost(domainLogicRef: DomainLogicRef, pre: Pre, output: Output, eventRaised: EventRaised): Post =
    // The Post's input is taken from the Pre, so it matches the input that was checked.
    new Post(pre.input, domainLogicRef, pre, output, eventRaised)
}
