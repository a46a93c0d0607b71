// Stands in for the unpublished framework com.iteration3.smile (not the original code).
package com.iteration3.smile.flow

import com.iteration3.smile.{DateTime, Id}

// Callbacks written by flow authors. Except ConnectorSpi (a plain binding, the engine's connector store),
// each is a Guice binding annotated @Named with the fully qualified flow or task name.

/** Which tasks have enabled a connector of a flow instance. */
trait ConnectorSpi {
  def connectorExist(connectorName: String, flowId: Id, taskName: String): Boolean
  def connectorEnabled(connectorName: String, flowId: Id): List[String]
}

/** Told when a flow instance enters a state; `event` is the simple name of the triggering event. */
trait FlowStateListener {
  def onCreated(flowId: Id, document: DocumentData, event: String): Unit
  def onExceptionQ(flowId: Id, document: DocumentData, event: String): Unit
  def onExitQ(flowId: Id, document: DocumentData, event: String): Unit
  def onCancel(flowId: Id, document: DocumentData, event: String): Unit
  def onComplete(flowId: Id, document: DocumentData, event: String): Unit
}

/** Told when a task instance enters a state; `event` is the simple name of the triggering event. */
trait TaskStateListener {
  def onCreated(taskId: Id, input: TaskInput, event: String): Unit
  def onToBeAllocated(taskId: Id, input: TaskInput, event: String): Unit
  def onToBePulled(taskId: Id, input: TaskInput, event: String): Unit
  def onResourceUnavailable(taskId: Id, input: TaskInput, event: String): Unit
  def onAllocated(taskId: Id, input: TaskInput, event: String): Unit
  def onStarted(taskId: Id, input: TaskInput, event: String): Unit
  def onExceptionQ(taskId: Id, input: TaskInput, event: String): Unit
  def onExitQ(taskId: Id, input: TaskInput, event: String): Unit
  def onCancel(taskId: Id, input: TaskInput, event: String): Unit
  def onComplete(taskId: Id, input: TaskInput, event: String): Unit
}

/** Told when a flow instance stayed in a state longer than its configured timeout. */
trait FlowTimedOut {
  def created(flowId: Id, document: DocumentData): Unit
  def exceptionQ(flowId: Id, document: DocumentData): Unit
  def exitQ(flowId: Id, document: DocumentData): Unit
}

/** Told when a task instance stayed in a state longer than its configured timeout. */
trait TaskTimedOut {
  def created(taskId: Id, input: TaskInput): Unit
  def toBeAllocated(taskId: Id, input: TaskInput): Unit
  def toBePulled(taskId: Id, input: TaskInput): Unit
  def resourceUnavailable(taskId: Id, input: TaskInput): Unit
  def allocated(taskId: Id, input: TaskInput): Unit
  def started(taskId: Id, input: TaskInput): Unit
  def exceptionQ(taskId: Id, input: TaskInput): Unit
  def exitQ(taskId: Id, input: TaskInput): Unit
}

/** Picks the user of a manual task whose distribution is custom; None when nobody can take it. */
trait TaskCustomAllocation {
  def allocate(taskId: Id, input: TaskInput): Option[String]
}

/** Decides whether a deferred NOP task may complete now (true) or when to ask again. */
trait TaskDeferredI {
  def proceed(taskId: Id, input: TaskInput, creationTime: DateTime, counter: Int): (Boolean, DateTime)
}

/** The work of a SELF task, named by class in the task's settings and made by Guice. */
trait SelfTaskImpl {
  def execute(taskId: Id, input: JsonData): JsonData
}
