/*
 * Declares the flow-level checks used before acting on a flow: whether names, nets, ids and tasks
 * exist, whether a flow or net is stalled, and what state a flow instance is in. Implementors
 * supply the abstract lookups. The concrete state predicates are built on `state(flowId)`, so they
 * behave only as that lookup does for a given id.
 */
package com.quamevex.valeydomain.domainlogic

import com.iteration3.smile.Id
import com.quamevex.valey.enums.FlowState
import com.quamevex.valeydomain.custom.FlowContext

trait FlowDomainLogic {
  def areAllFlowStalled(fqFlowName: String): Boolean

  def isFlowStalled(fqFlowName: String, netName: String): Boolean

  def flowIdExists(flowId: Id): Boolean

  def isAChildFlow(flowId: Id): Boolean // child when it has a parent

  def flowNameExists(fqFlowName: String): Boolean

  def netExistsForFlow(fqFlowName: String, net: String): Boolean

  def findDefaultNetForFlow(fqFlowName: String): Option[String]

  // Falls back to the default net; throws when neither net is given
  def selectNet(givenNet: Option[String], defaultNet: Option[String]): String = {
    // A given net wins even when a default is also present: `selectNet(Some("b"), Some("a"))`
    // gives "b", and `selectNet(None, Some("a"))` gives "a".
    givenNet.getOrElse(defaultNet.get)
  }

  def isActiveNet(fqFlowName: String, net: String): Boolean

  def findFlowContext(flowId: Id): Option[FlowContext]

  def canCreateDocument(fqFlowName: String, netName: String, initDocument: String): Boolean

  def canCreateDisplayId(fqFlowName: String, netName: String, initDocument: String): Boolean

  def state(flowId: Id): FlowState

  def isInStalled(flowId: Id): Boolean = {
    state(flowId).among(FlowState.STALLED)
  }

  def isInExitQ(flowId: Id): Boolean = {
    state(flowId).among(FlowState.EXIT_Q)
  }

  def isInExceptionQ(flowId: Id): Boolean = {
    state(flowId).among(FlowState.EXCEPTION_Q)
  }

  def isInPendingCancelled(flowId: Id): Boolean = {
    state(flowId).among(FlowState.PENDING_CANCELLED)
  }

  /**
   * STALLED and PENDING_CANCELLED appear in neither this list nor the one in isTerminated.
   */
  def isActive(flowId: Id): Boolean = {
    state(flowId).among(FlowState.CREATED, FlowState.EXCEPTION_Q, FlowState.EXIT_Q)
  }

  def isTerminated(flowId: Id): Boolean = {
    state(flowId).among(FlowState.COMPLETED, FlowState.FORCE_COMPLETED, FlowState.CANCELLED, FlowState.RESET)
  }

  def connectorCanBeFired(flowId: Id, connectorName: String): Boolean

  def allContainingTasksTerminated(flowId: Id): Boolean

  def taskNameExists(flowId: Id, taskName: String): Boolean

  def getAllFlowContextsByCid(fqFlowName: String, cid: String): List[FlowContext]

}
