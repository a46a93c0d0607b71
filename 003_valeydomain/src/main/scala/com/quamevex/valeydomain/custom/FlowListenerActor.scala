/*
 * Routes flow lifecycle events to the FlowStateListener bound under the flow's fully qualified
 * name, passing the flow id, the flow's document data and the event's simple class name. Each
 * listener call runs inside a Try, and a non-fatal failure becomes a FlowListenerExceptionOccurred
 * event instead of escaping the actor. Top-level completion, force completion and cancellation
 * then append FlowListenerFinished, while child-flow events only reach the listener.
 */
package com.quamevex.valeydomain.custom

import com.iteration3.Smile
import com.iteration3.smile.{Id, RichThrowable}
import com.iteration3.smile.actor.SmileActor
import com.iteration3.smile.flow.{Flow, FlowStateListener}
import com.quamevex.valeydomain.eventhandler.valeystream.ValeyStreamEventHandler
import com.quamevex.valeystream.stream._

import scala.util.control.NonFatal
import scala.util.{Failure, Try}

case class FlowListenerCompleted(flowId: Id)

class FlowListenerActor(flow:Flow) extends SmileActor {
  override def receive: Receive = {
    case e: FlowCreated => onCreated(e.flowId, e.getClass.getSimpleName)
    case e: FlowConnectorException => onExceptionQ(e.flowId, e.getClass.getSimpleName)
    case e: FlowExitCheckException => onExceptionQ(e.flowId, e.getClass.getSimpleName)
    case e: FlowTaskInputCreationException => onExceptionQ(e.flowId, e.getClass.getSimpleName)
    case e: TaskCreationException => onExceptionQ(e.flowId, e.getClass.getSimpleName)
    case e: FlowGenericException => onExceptionQ(e.flowId, e.getClass.getSimpleName)
    case e: FlowExitCheckFailed => onExitQ(e.flowId, e.getClass.getSimpleName)

    // finished runs even when the listener call failed, because handleException records the
    // failure and does not rethrow it.
    case e: FlowCompleted => onComplete(e.flowId, e.getClass.getSimpleName); finished(e.flowId)
    case e: FlowForceCompleted => onComplete(e.flowId, e.getClass.getSimpleName); finished(e.flowId)
    case e: FlowCancelled => onCancel(e.flowId, e.getClass.getSimpleName); finished(e.flowId)

    // Child-flow endings reuse the same callbacks but never append FlowListenerFinished, so only
    // the top-level flow's end marks the listener finished.
    case e: ChildFlowCompleted => onComplete(e.flowId, e.getClass.getSimpleName)
    case e: ChildFlowForceCompleted => onComplete(e.flowId, e.getClass.getSimpleName)
    case e: ChildFlowCancelled => onCancel(e.flowId, e.getClass.getSimpleName)
  }

  /**
   * The listener is resolved again on every event rather than cached, so each message looks up the
   * current binding for flow.fqName.
   */
  def getFlowStateListener: FlowStateListener = Smile.grabWithNamedAnnotated[FlowStateListener](flow.fqName)

  private def onCreated(flowId:Id, event:String): Unit = {
    val flowContext = FlowContext(flowId)
    val stateListener = getFlowStateListener
    // documentData is read inside the Try here, so a failure while loading it is recorded like a
    // listener failure.
    val t = Try(stateListener.onCreated(flowId, flowContext.documentData, event))
    if(t.isFailure) {
      handleException(t, flowId, "onCreated", event)
    }
  }

  private def onExceptionQ(flowId:Id, event:String): Unit = {
    val flowContext = FlowContext(flowId)
    val stateListener = getFlowStateListener
    val t = Try(stateListener.onExceptionQ(flowId, flowContext.documentData, event))
    if(t.isFailure) {
      handleException(t, flowId, "onExceptionQ", event)
    }
  }

  private def onExitQ(flowId:Id, event:String): Unit = {
    val flowContext = FlowContext(flowId)
    val stateListener = getFlowStateListener
    val t = Try(stateListener.onExitQ(flowId, flowContext.documentData, event))
    if(t.isFailure) {
      handleException(t, flowId, "onExitQ", event)
    }
  }

  private def onCancel(flowId:Id, event:String): Unit = {
    val flowContext = FlowContext(flowId)
    val stateListener = getFlowStateListener
    // Unlike onCreated, the document is read before the Try, so an exception while loading it is
    // not caught here and leaves receive.
    val document = flowContext.documentData
    val t = Try(stateListener.onCancel(flowId, document, event))
    if(t.isFailure) {
      handleException(t, flowId, "onCancel", event)
    }
  }

  private def onComplete(flowId:Id, event:String): Unit = {
    val flowContext = FlowContext(flowId)
    val stateListener = getFlowStateListener
    val document = flowContext.documentData
    val t = Try(stateListener.onComplete(flowId, document, event))
    if(t.isFailure) {
      handleException(t, flowId, "onComplete", event)
    }
  }

  private def handleException(t:Try[Unit], flowId:Id, on:String, eventName:String): Unit = {
    t match {
      // The recorded event carries the flow name, the callback name, the triggering event name and
      // the exception's class name, message and stack trace string.
      case Failure(NonFatal(exc)) => ValeyStreamEventHandler.appendAndApplyEvent(FlowListenerExceptionOccurred(flowId, flow.fqName, on, eventName, exc.getClass.getName, exc.getMessage, exc.stackTraceString))
      // A Success, or any other value, is ignored; callers only pass failed results.
      case _ =>
    }
  }

  private def finished(flowId:Id): Unit = {
    ValeyStreamEventHandler.appendAndApplyEvent(FlowListenerFinished(flowId))
  }
}
