/*
 * Plugs the ValeyStream event module into the Smile stream framework. ValeyStreamWriter appends
 * events through the inherited persistence methods and can publish them to the AsyncService
 * afterwards, and ValeyStreamMetaData lists the event names the module knows.
 * ValeyStreamReplicator and ValeyStreamSequencer each own one root actor, guarded by an
 * AtomicBoolean, and must be started before they are stopped. The writer finds the sequencer actor
 * again by name: "ValeyStream" gives "ValeyStream::stable-movement-actor", the name
 * ValeyStreamSequencer.start creates. The state holders are fetched from Smile on each access, and
 * the replicator reads its intervals from them.
 */
package com.quamevex.valeystream

import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicBoolean
import akka.actor.{ActorRef, Props}
import akka.pattern.gracefulStop
import com.iteration3.Smile
import com.iteration3.smile.appLogger
import com.iteration3.smile.DateTime
import com.iteration3.smile.query._
import com.iteration3.smile.stream._
import com.quamevex.valeystream.stream._
import com.mongodb.WriteConcern
import scala.concurrent.duration._
import scala.concurrent.Await

/**
  * ValeyStream stream writer
  * - use an actor for sequencing
  * - write events to the stream
  */
object ValeyStreamWriter extends StreamWriter {
  /**
   * Fixes the event type accepted by every append and publish method below, so other event classes
   * are rejected at compile time.
   */
  type StreamEvent = com.quamevex.valeystream.stream.ValeyStreamEvent
  val moduleName = "ValeyStream"

  /**
   * Looks the actor up by name on each call instead of keeping a reference, so it sees whatever
   * actor ValeyStreamSequencer.start created under the same name; the Option allows for the lookup
   * finding nothing.
   */
  def sequencerActor: Option[ActorRef] = {
    Smile.actorSystem.grabRootActor(s"${moduleName}::stable-movement-actor")
  }

  /**
   * The same indicator message is given to ValeyStreamReplicator, so the writer and the replicator
   * use one value.
   */
  val appendToStreamIndicator: com.iteration3.smile.Message = ValeyStreamEventAppendIndicator

  /**
   * Appends first and publishes only after appendEvent returns, so an exception during the append
   * means the event is never published; the sequence number and time come back unchanged from the
   * append.
   */
  def aupEvent(event: StreamEvent, tagging: Option[Tagging] = None, writeConcern: WriteConcern = WriteConcern.ACKNOWLEDGED): (Long, DateTime) = {
    val (seqNo, dateTime) = appendEvent(event, tagging, writeConcern)
    Smile.grab[com.iteration3.smile.AsyncService].publish(event) // publish the event
    seqNo -> dateTime
  }

  /**
   * The whole list is appended in one call, then each event is published separately in list order;
   * an empty list publishes nothing, and one exception from publish stops the remaining events
   * from being published even though all were appended.
   */
  def aupEventList(eventList: List[StreamEvent], tagging: Option[Tagging] = None, writeConcern: WriteConcern = WriteConcern.ACKNOWLEDGED): (List[Long], DateTime) = {
    val (seqNoList, dateTime) = appendEventList(eventList, tagging, writeConcern)
    // The AsyncService is fetched once and reused for every publish in the loop below.
    val asyncService = Smile.grab[com.iteration3.smile.AsyncService]
    eventList.foreach {
      event =>
        asyncService.publish(event) // publish the event
    }
    seqNoList -> dateTime
  }

  /**
   * Appends without publishing; callers that also need subscribers notified use aupEvent instead.
   */
  def appendEvent(event: StreamEvent, tagging: Option[Tagging] = None, writeConcern: WriteConcern = WriteConcern.ACKNOWLEDGED): (Long, DateTime) = {
    persistEvent(event, tagging, writeConcern)
  }

  /**
   * List variant of appendEvent, also without publishing; the single DateTime covers the whole
   * batch.
   */
  def appendEventList(eventList: List[StreamEvent], tagging: Option[Tagging] = None, writeConcern: WriteConcern = WriteConcern.ACKNOWLEDGED): (List[Long], DateTime) = {
    persistEventList(eventList, tagging, writeConcern)
  }

  /**
   * True when either key is true, with missing keys read as false; for example
   * replication.run=true with no readOnly key gives true. Being a val, it is read once when the
   * object is first initialised, so later config changes are not seen.
   */
  val readOnly: Boolean = ValeyStreamObject.conf.getBoolean("replication.run").getOrElse(false) ||
    ValeyStreamObject.conf.getBoolean("readOnly").getOrElse(false)

  def streamReader: StreamReader = ValeyStreamReader

  /**
   * Resolved on each call, using the event class's fully qualified name as the annotation name to
   * pick the handler bound for this module.
   */
  def handler: StreamHandler = Smile.grabWithNamedAnnotated[StreamHandler](classOf[com.quamevex.valeystream.stream.ValeyStreamEvent].getName)
  def eventResolver: EventResolver = Smile.grab[ValeyStreamEventResolver]
}

// the reader companion
object ValeyStreamReader extends StreamReader("ValeyStream")

// the meta data
object ValeyStreamMetaData extends StreamMetaData {
  /**
   * The same names, in the same order, also appear in projectableEventNames and in
   * SelfValeyStreamProjector.dependentEventNames, so a new event name has to be added to each list
   * separately.
   */
  val activeEventNames = List("FlowStallAllNetSet","FlowStallNetSet","FlowStallNetUnset","FlowStallAllNetUnset","TaskStallSet","TaskStallUnset","FlowDefaultNetSet","FlowDefaultNetUnset","TaskChildFlowNetSet","TaskChildFlowNetUnset","FlowStalled","FlowCreateRequested","FlowCreated","FlowTagAdded","FlowTagRemoved","FlowTagValueRemoved","FlowCompleted","ChildFlowCompleted","FlowForceCompleted","ChildFlowForceCompleted","TaskProceedRequested","FlowCancelRequested","FlowCancelled","ChildFlowCancelled","FlowEnded","FlowResetRequested","FlowResetRequestedInternal","FlowReset","TaskResetRequestedInternal","TaskReset","FlowResetLinked","TaskTagAdded","TaskTagRemoved","TaskTagValueRemoved","TaskEnded","FireConnectorRequested","ForceFireConnectorRequested","TaskCreateRequested","TaskStalled","TaskCreated","TaskDropped","NoChildFound","OutboundConnectorEnabled","FlowConnectorFired","SkippedTaskFound","NopTaskFound","TaskToBeAllocatedBySupervisor","TaskToBePulled","ResourceUnavailble","TaskAllocated","TaskStarted","TaskExecutionException","TaskMapException","TaskReduceException","TaskExitCheckException","TaskRequestToCompleteIfPossible","FlowGenericException","FlowExitCheckException","FlowConnectorException","FlowListenerExceptionOccurred","TaskListenerExceptionOccurred","FlowTimeoutExceptionOccurred","TaskTimeoutExceptionOccurred","FlowTimeoutScheduled","FlowTimeoutCancelled","FlowTimeoutSatisfied","TaskTimeoutScheduled","TaskTimeoutCancelled","TaskTimeoutSatisfied","FlowTaskInputCreationException","TaskCreationException","TaskOutputSaved","TaskRetryRequested","TaskCompleted","TaskDeferred","TaskForceCompleted","ChildTaskForceCompleted","CommentAddedToFlow","CommentAddedToTask","CommentAddedToTaskLater","ChildTaskCompleted","TaskExitCheckFailed","FlowExitCheckFailed","TaskGenericException","FlowDocumentUpdated","FlowPendingCancelled","TaskCancelRequested","TaskCancelled","ChildTaskCancelled","TaskAlreadyTerminated","FlowAlreadyTerminated","TaskPendingCancelled","FlowPriorityChanged","FlowPriorityChangeRequested","TaskPriorityChanged","TaskPriorityChangeRequested","TaskSuspended","TaskResumed","TaskDeallocated","TaskReassigned","TaskRescueRequested","FlowListenerFinished","BBTaskCreatedRecorded","BBTaskCompletedRecorded","BBTaskCancelledRecorded","BBConditionsExecuted")
  /**
   * An empty list, so no event name is marked as archived.
   */
  val archivedEventNames = List()
  val projectableEventNames = List("FlowStallAllNetSet","FlowStallNetSet","FlowStallNetUnset","FlowStallAllNetUnset","TaskStallSet","TaskStallUnset","FlowDefaultNetSet","FlowDefaultNetUnset","TaskChildFlowNetSet","TaskChildFlowNetUnset","FlowStalled","FlowCreateRequested","FlowCreated","FlowTagAdded","FlowTagRemoved","FlowTagValueRemoved","FlowCompleted","ChildFlowCompleted","FlowForceCompleted","ChildFlowForceCompleted","TaskProceedRequested","FlowCancelRequested","FlowCancelled","ChildFlowCancelled","FlowEnded","FlowResetRequested","FlowResetRequestedInternal","FlowReset","TaskResetRequestedInternal","TaskReset","FlowResetLinked","TaskTagAdded","TaskTagRemoved","TaskTagValueRemoved","TaskEnded","FireConnectorRequested","ForceFireConnectorRequested","TaskCreateRequested","TaskStalled","TaskCreated","TaskDropped","NoChildFound","OutboundConnectorEnabled","FlowConnectorFired","SkippedTaskFound","NopTaskFound","TaskToBeAllocatedBySupervisor","TaskToBePulled","ResourceUnavailble","TaskAllocated","TaskStarted","TaskExecutionException","TaskMapException","TaskReduceException","TaskExitCheckException","TaskRequestToCompleteIfPossible","FlowGenericException","FlowExitCheckException","FlowConnectorException","FlowListenerExceptionOccurred","TaskListenerExceptionOccurred","FlowTimeoutExceptionOccurred","TaskTimeoutExceptionOccurred","FlowTimeoutScheduled","FlowTimeoutCancelled","FlowTimeoutSatisfied","TaskTimeoutScheduled","TaskTimeoutCancelled","TaskTimeoutSatisfied","FlowTaskInputCreationException","TaskCreationException","TaskOutputSaved","TaskRetryRequested","TaskCompleted","TaskDeferred","TaskForceCompleted","ChildTaskForceCompleted","CommentAddedToFlow","CommentAddedToTask","CommentAddedToTaskLater","ChildTaskCompleted","TaskExitCheckFailed","FlowExitCheckFailed","TaskGenericException","FlowDocumentUpdated","FlowPendingCancelled","TaskCancelRequested","TaskCancelled","ChildTaskCancelled","TaskAlreadyTerminated","FlowAlreadyTerminated","TaskPendingCancelled","FlowPriorityChanged","FlowPriorityChangeRequested","TaskPriorityChanged","TaskPriorityChangeRequested","TaskSuspended","TaskResumed","TaskDeallocated","TaskReassigned","TaskRescueRequested","FlowListenerFinished","BBTaskCreatedRecorded","BBTaskCompletedRecorded","BBTaskCancelledRecorded","BBConditionsExecuted")
}

class ValeyStreamReplicator extends StreamReplicator {
  val appendToStreamIndicator: com.iteration3.smile.Message = ValeyStreamEventAppendIndicator
  val moduleName: String = "ValeyStream"
  /**
   * With moduleName "ValeyStream" this yields "ValeyStream::Replicator".
   */
  val view = s"${moduleName}::Replicator"

  /**
   * Only replication.run is read here; the readOnly key that also feeds ValeyStreamWriter.readOnly
   * has no effect on whether replication may start.
   */
  val replication: Boolean = ValeyStreamObject.conf.getBoolean("replication.run").getOrElse(false)

  def stateReader: StateReader[ProjectorState] = Smile.grab[ValeyStreamReplicatorStateHolder]

  /**
   * Sends Repeat to the actor assigned by start, so it is meant to be called only while the
   * replicator is started.
   */
  def updateNow(): Unit = { actor ! Repeat }

  /**
   * Shared by start and stop so each performs its work at most once per started period, even
   * across threads.
   */
  private val started = new AtomicBoolean(false)

  // Returns whether it's started
  def isStarted: Boolean = started.get()

  /**
   * Set only by start and cleared by stop; it stays null until the first successful start.
   */
  private var actor:ActorRef = _

  /**
    * use Smile stream replicator infrastructure to automate projections if enabled
    */
  def start(): ActorRef = {
    // sys.error throws before the started flag is touched, so a refused start leaves isStarted
    // false and creates no actor.
    if (!replication) {
      sys.error(s"""not able to start replication. must be "replication.run=true" in conf to start replication.""")
    }

    // start only once
    val startedNow = started.compareAndSet(false, true)
    if (startedNow) {
      // Creates the actor with the "smile-projection-mail-box" mailbox under the name
      // "stream-ValeyStream-replicator-actor".
      actor = Smile.actorSystem.createRootActorUnmanaged(Props[ValeyStreamReplicatorActor].withMailbox("smile-projection-mail-box"), "stream-"+moduleName+"-replicator-actor")
      appLogger.info(s"replicator ${moduleName} started ...")
    }

    actor
  }

  /**
    * Stop does a graceful stop on the actor. It blocks 2 seconds outside Prod, 10 seconds in Prod
    * before it gives up.
    */
  def stop(): Unit = {
    // Chooses the wait from the environment: 10 seconds when Smile.isProd, 2 seconds otherwise.
    stop(if(Smile.isProd) 10 else 2)
  }

  /**
    * Stop does a graceful stop on the actor. It blocks "waitForSec" amount seconds
    * before it gives up.
    */
  def stop(waitForSec: Int): Unit = {
    // stop only once
    val stoppedNow = started.compareAndSet(true, false)
    // The flag is cleared before the actor is stopped, so a second stop is a no-op and a later
    // start may create a fresh actor.
    if (stoppedNow) {
      try {
        // The same duration bounds both the graceful stop and the Await, so the call blocks for at
        // most about waitForSec seconds.
        Await.result(gracefulStop(actor, waitForSec.seconds), waitForSec.seconds)
        appLogger.info(s"replicator ${moduleName} stopped ...")
      }
      catch {
        // A timeout and any other exception only log the same warning; stop never rethrows, so
        // shutdown carries on.
        case _: TimeoutException => appLogger.warn("ValeyStreamReplicator did not have a graceful shutdown!")
        case _: Exception => appLogger.warn("ValeyStreamReplicator did not have a graceful shutdown!")
      }
      // The reference is dropped even when the graceful stop failed, so this object no longer
      // holds the old actor.
      actor = null
    }
  }
}

/**
 * Supplies the replicator's initial state from config, falling back to defaults for any key that
 * is absent.
 */
class ValeyStreamReplicatorStateHolder extends StateHolder[ProjectorState] with StateReader[ProjectorState] {
  // any intervals in milliseconds
  override def initState: ProjectorState = {
    // With no replication keys set, the state starts with min 5000 ms, max 60000 ms, step 5000 ms
    // and replayMax 1000 events.
    val autoUpdateMinInterval:Long = ValeyStreamObject.conf.getLong("replication.autoUpdateMinInterval").getOrElse(5000)     // 5 seconds
    val autoUpdateMaxInterval:Long = ValeyStreamObject.conf.getLong("replication.autoUpdateMaxInterval").getOrElse(60000)    // 1 minute
    val autoUpdateStepInterval:Long = ValeyStreamObject.conf.getLong("replication.autoUpdateStepInterval").getOrElse(5000)   // 5 seconds
    val autoUpdateReplayMax:Int = ValeyStreamObject.conf.getInt("replication.autoUpdateReplayMax").getOrElse(1000)           // 1000 events

    ProjectorState(
      autoUpdateMinInterval = autoUpdateMinInterval,
      autoUpdateMaxInterval = autoUpdateMaxInterval,
      autoUpdateStepInterval = autoUpdateStepInterval,
      autoUpdateReplayMax = autoUpdateReplayMax)
  }
}

/**
  * The ValeyStream replicator actor
  */
class ValeyStreamReplicatorActor extends StreamReplicatorActor {
  /**
   * Both lookups go through Smile on each call, so the actor uses the shared
   * ValeyStreamReplicatorStateHolder rather than a copy of its own.
   */
  def stateHolder: StateHolder[ProjectorState] = Smile.grab[ValeyStreamReplicatorStateHolder]
  def replicator: StreamReplicator = Smile.grab[ValeyStreamReplicator]
}

/**
 * A projector for the module's own events; its lifecycle methods do nothing and it owns no actor.
 */
class SelfValeyStreamProjector extends Projector {
  val handler: StreamHandler = Smile.grabWithNamedAnnotated[StreamHandler](classOf[ValeyStreamEvent].getName)
  val streamModuleName = "ValeyStream"
  val view = s"${streamModuleName}::Self"
  /**
   * Unlike replication.run, this defaults to true when the key is absent.
   */
  val shouldRun: Boolean = ValeyStreamObject.conf.getBoolean("selfProjector.run").getOrElse(true)
  val dependentEventNames: List[String] = List("FlowStallAllNetSet","FlowStallNetSet","FlowStallNetUnset","FlowStallAllNetUnset","TaskStallSet","TaskStallUnset","FlowDefaultNetSet","FlowDefaultNetUnset","TaskChildFlowNetSet","TaskChildFlowNetUnset","FlowStalled","FlowCreateRequested","FlowCreated","FlowTagAdded","FlowTagRemoved","FlowTagValueRemoved","FlowCompleted","ChildFlowCompleted","FlowForceCompleted","ChildFlowForceCompleted","TaskProceedRequested","FlowCancelRequested","FlowCancelled","ChildFlowCancelled","FlowEnded","FlowResetRequested","FlowResetRequestedInternal","FlowReset","TaskResetRequestedInternal","TaskReset","FlowResetLinked","TaskTagAdded","TaskTagRemoved","TaskTagValueRemoved","TaskEnded","FireConnectorRequested","ForceFireConnectorRequested","TaskCreateRequested","TaskStalled","TaskCreated","TaskDropped","NoChildFound","OutboundConnectorEnabled","FlowConnectorFired","SkippedTaskFound","NopTaskFound","TaskToBeAllocatedBySupervisor","TaskToBePulled","ResourceUnavailble","TaskAllocated","TaskStarted","TaskExecutionException","TaskMapException","TaskReduceException","TaskExitCheckException","TaskRequestToCompleteIfPossible","FlowGenericException","FlowExitCheckException","FlowConnectorException","FlowListenerExceptionOccurred","TaskListenerExceptionOccurred","FlowTimeoutExceptionOccurred","TaskTimeoutExceptionOccurred","FlowTimeoutScheduled","FlowTimeoutCancelled","FlowTimeoutSatisfied","TaskTimeoutScheduled","TaskTimeoutCancelled","TaskTimeoutSatisfied","FlowTaskInputCreationException","TaskCreationException","TaskOutputSaved","TaskRetryRequested","TaskCompleted","TaskDeferred","TaskForceCompleted","ChildTaskForceCompleted","CommentAddedToFlow","CommentAddedToTask","CommentAddedToTaskLater","ChildTaskCompleted","TaskExitCheckFailed","FlowExitCheckFailed","TaskGenericException","FlowDocumentUpdated","FlowPendingCancelled","TaskCancelRequested","TaskCancelled","ChildTaskCancelled","TaskAlreadyTerminated","FlowAlreadyTerminated","TaskPendingCancelled","FlowPriorityChanged","FlowPriorityChangeRequested","TaskPriorityChanged","TaskPriorityChangeRequested","TaskSuspended","TaskResumed","TaskDeallocated","TaskReassigned","TaskRescueRequested","FlowListenerFinished","BBTaskCreatedRecorded","BBTaskCompletedRecorded","BBTaskCancelledRecorded","BBConditionsExecuted")
  val moduleName: String = "ValeyStream"
  def streamWriter: StreamWriter = ValeyStreamWriter
  /**
   * Reads the same state holder type as the replicator, so both see one ProjectorState.
   */
  override def stateReader: StateReader[ProjectorState] = Smile.grab[ValeyStreamReplicatorStateHolder]
  /**
   * A no-op; a refresh request has no effect on this projector.
   */
  def updateNow(): Unit = {}

  /**
   * Reports false on every call, whether or not start has been called.
   */
  def isStarted(): Boolean = false
  /**
   * Returns ActorRef.noSender instead of creating an actor.
   */
  def start(): ActorRef = ActorRef.noSender

  def stop(): Unit = {}
  /**
   * Empty, so this projector registers no invariants.
   */
  protected val invariantMap: Map[String, ProjectorInvariant] = Map()
}

/**
  * Sequencer State Holder
  */
class ValeyStreamSequenceStateHolder extends SequencerStateHolder

/**
  * The replication sequencer
  */
class ValeyStreamSequencer extends StreamSequencer {
  /**
   * Same start-once and stop-once guard as in ValeyStreamReplicator.
   */
  private val started = new AtomicBoolean(false)

  def stateReader: StateReader[SequencerState] = Smile.grab[ValeyStreamSequenceStateHolder]
  /**
   * Reads through stateReader on each call, so it always reflects the holder's current state.
   */
  def state:SequencerState = stateReader.state
  // Returns whether it's started
  def isStarted: Boolean = started.get()

  private var actor:ActorRef = _

  /**
    * starts the sequencer actor
    */
  def start(): ActorRef = {
    // start only once
    val startedNow = started.compareAndSet(false, true)
    // Only the first caller that flips the flag creates the actor; repeated calls return the
    // existing reference.
    if (startedNow) {
      // This name must match the one ValeyStreamWriter.sequencerActor looks up, which it does
      // through moduleName "ValeyStream".
      actor = Smile.actorSystem.createRootActorUnmanaged[ValeyStreamSequencerActor]("ValeyStream::stable-movement-actor")
      appLogger.info("ValeyStreamSequencerActor started ...")
    }

    actor
  }

  /**
    * Stop does a graceful stop on the actor. It blocks 5 seconds before timeout.
    */
  def stop(): Unit = {
    // Uses a fixed 5-second wait whatever the environment, unlike the replicator's stop().
    stop(5)
  }

  /**
    * Stop does a graceful stop on the actor. It blocks "waitForSec" amount seconds
    * before it gives up.
    */
  def stop(waitForSec: Int): Unit = {
    // stop only once
    val stoppedNow = started.compareAndSet(true, false)
    // Clears the flag first, then waits up to waitForSec seconds; any failure only logs a warning,
    // and the reference is dropped afterwards in every case.
    if (stoppedNow) {
      try {
        Await.result(gracefulStop(actor, waitForSec.seconds), waitForSec.seconds)
        appLogger.info("ValeyStreamSequencerActor stopped ...")
      }
      catch {
        case _: TimeoutException => appLogger.warn("ValeyStreamSequencerActor did not have a graceful shutdown!")
        case _: Exception => appLogger.warn("ValeyStreamSequencerActor did not have a graceful shutdown!")
      }
      actor = null
    }
  }

}

/**
  * The ValeyStream sequencer actor
  */
class ValeyStreamSequencerActor extends StreamSequencerActor {
  /**
   * Ties the sequencer actor to ValeyStreamWriter, so sequencing and appending work on the same
   * stream.
   */
  protected def streamWriter: StreamWriter = ValeyStreamWriter
  def stateHolder: StateHolder[SequencerState] = Smile.grab[ValeyStreamSequenceStateHolder]
}
