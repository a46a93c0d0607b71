/*
 * Keeps at most one pending timeout per flow id for the state the flow last entered (CREATED,
 * EXCEPTION_Q or EXIT_Q), arming it when a matching flow stream event arrives and replacing any
 * earlier one. When the flow's settings mark a state's timeout as durable, each arm, cancel and
 * fire is also recorded through FlowInternalCommandSet, and preStart rebuilds timers from those
 * stored entries. A fired timer runs the flow's FlowTimedOut handler only if the map entry and the
 * flow's current state both still match. Handler failures become FlowTimeoutExceptionOccurred
 * events.
 */
package com.quamevex.valeydomain.custom

import com.iteration3.Smile._
import com.iteration3.smile._
import com.iteration3.smile.actor.SmileActor
import com.iteration3.smile.flow.{Flow, FlowTimedOut}
import com.quamevex.valey.enums.FlowState
import com.quamevex.valeydomain.commandset.flowinternal.FlowInternalCommandSet
import com.quamevex.valeydomain.eventhandler.valeystream.ValeyStreamEventHandler
import com.quamevex.valeymongo.flowtimeoutentry.FlowTimeoutEntryQuery
import com.quamevex.valeystream.stream._

import scala.collection.mutable
import scala.util.{Failure, Try}
import scala.util.control.NonFatal

/**
 * Keeps the armed state so a later fire can be checked against it, and the cancellable so a
 * replacement can stop the old timer.
 */
case class FlowTimeoutTuple(flowId: Id, state: FlowState, cancellable: akka.actor.Cancellable)

case class FlowTimedOutMessage(flowId: Id, state: FlowState) extends Message

class FlowTimeoutActor(flow: Flow) extends SmileActor {

  /**
   * Holds at most one entry per flow id: schedule replaces it, while satisfy and cancelExisting
   * remove it.
   */
  private val map = mutable.Map[Id, FlowTimeoutTuple]()

  /**
   * Removes the entry, withdraws its stored record if that state's timeout is durable, and stops
   * the in-memory timer.
   */
  private def cancelExisting(flowId: Id): Unit = {
    map.remove(flowId).foreach(tuple => {
      if (flow.durableTimeout(tuple.state.id)) {
        grab[FlowInternalCommandSet].cancelTimeoutNow(flowId, tuple.state.id)
      }
      if (!tuple.cancellable.isCancelled) tuple.cancellable.cancel()
    })
  }

  private def schedule(flowId: Id, state: FlowState): Unit = {
    // Runs even when the new state has no timeout, so entering such a state still clears the old
    // timer.
    cancelExisting(flowId)
    if (flow.timeoutPresent(state.id)) {
      val timeoutInSec = flow.timeoutInSecond(state.id)
      val cancellable = sendToSelf(FlowTimedOutMessage(flowId, state), timeoutInSec)
      map += flowId -> FlowTimeoutTuple(flowId, state, cancellable)
      if (flow.durableTimeout(state.id)) {
        // For example, a 30-second durable timeout is stored as now plus 30 seconds, so a restart
        // can restore the remaining delay.
        val at = grab[TimeService].now.plusSeconds(timeoutInSec)
        grab[FlowInternalCommandSet].scheduleTimeoutNow(flowId, state.id, at)
      }
    }
  }

  private def satisfy(flowId: Id): Unit = {
    // Removing the entry first means one arming runs its handler at most once.
    map.remove(flowId).foreach(tuple => {
      val state = tuple.state
      val flowContext = FlowContext.find(flowId)

      // The flow may have left this state, or ended and been cleaned up, since the timer was armed.
      // In that case the timeout only clears its durable record and runs no handler.
      if (flowContext.exists(_.flowState == state)) {
        if (flow.durableTimeout(state.id)) {
          grab[FlowInternalCommandSet].satisfyTimeoutNow(flowId, state.id)
        }
        state match {
          case FlowState.CREATED => onCreated(flowId)
          case FlowState.EXCEPTION_Q => onExceptionQ(flowId)
          case FlowState.EXIT_Q => onExitQ(flowId)
          case _ =>
        }
      } else {
        if (flow.durableTimeout(state.id)) {
          grab[FlowInternalCommandSet].cancelTimeoutNow(flowId, state.id)
        }
      }
    })
  }

  override def receive: Receive = {
    // The message runs only while its state matches the map entry, so a timer whose entry
    // was already removed or replaced by another state does nothing.
    case FlowTimedOutMessage(flowId, state) => if (map.get(flowId).exists(_.state == state)) satisfy(flowId)
    case e: FlowCreated => schedule(e.flowId, FlowState.CREATED)
    case e: FlowConnectorException => schedule(e.flowId, FlowState.EXCEPTION_Q)
    case e: FlowExitCheckException => schedule(e.flowId, FlowState.EXCEPTION_Q)
    case e: FlowTaskInputCreationException => schedule(e.flowId, FlowState.EXCEPTION_Q)
    case e: TaskCreationException => schedule(e.flowId, FlowState.EXCEPTION_Q)
    case e: FlowGenericException => schedule(e.flowId, FlowState.EXCEPTION_Q)
    case e: FlowExitCheckFailed => schedule(e.flowId, FlowState.EXIT_Q)
  }

  def getFlowTimedOut: FlowTimedOut = {
    // Picks the handler bound under this flow's fqName.
    grabWithNamedAnnotated[FlowTimedOut](flow.fqName)
  }

  private def onCreated(flowId: Id): Unit = {
    val flowContext = FlowContext(flowId)
    val timedOut = getFlowTimedOut
    val document = flowContext.documentData
    handleException(Try(timedOut.created(flowId, document)), flowId, FlowState.CREATED)
  }

  private def onExceptionQ(flowId: Id): Unit = {
    val flowContext = FlowContext(flowId)
    val timedOut = getFlowTimedOut
    val document = flowContext.documentData
    handleException(Try(timedOut.exceptionQ(flowId, document)), flowId, FlowState.EXCEPTION_Q)
  }

  private def onExitQ(flowId: Id): Unit = {
    val flowContext = FlowContext(flowId)
    val timedOut = getFlowTimedOut
    val document = flowContext.documentData
    handleException(Try(timedOut.exitQ(flowId, document)), flowId, FlowState.EXIT_Q)
  }

  private def handleException(t: Try[Unit], flowId: Id, state: FlowState): Unit = {
    t match {
      // A non-fatal failure is stored as an event if the flow context still loads; otherwise the
      // exception is rethrown and this message fails.
      case Failure(NonFatal(exc)) =>
        Try(FlowContext(flowId)).toOption match {
          case Some(flowContext) =>
            ValeyStreamEventHandler.appendAndApplyEvent(FlowTimeoutExceptionOccurred(flowContext.flowId, flow.fqName,
              state.id, exc.getClass.getName, exc.getMessage, exc.stackTraceString))
          case _ =>
            throw exc
        }
      case _ =>
    }
  }

  // Re-arms the persisted timeouts of this flow after a (re)start
  override def preStart(): Unit = {
    // Each stored absolute time becomes a delay from this moment, and the entry is re-armed
    // without being written to the store again.
    val now = grab[TimeService].now
    FlowTimeoutEntryQuery()
      .fqFlowName.is(flow.fqName)
      .find
      .foreach(row => {
        val inMs = row.timeout.afterInMs(now)
        val cancellable = sendToSelfQuick(FlowTimedOutMessage(row.flowEntry_oid, row.flowState), inMs)
        map += row.flowEntry_oid -> FlowTimeoutTuple(row.flowEntry_oid, row.flowState, cancellable)
      })
  }

  override def postStop(): Unit = {
    // Stops only the in-memory timers and leaves durable records stored, so preStart can restore
    // them.
    map.values.map(_.cancellable).foreach(c => if (!c.isCancelled) c.cancel())
  }

}
