/*
 * Answers the flow checks by combining flow entry rows from FlowEntryQuery, flow definitions from
 * Flow.findFlow, a FlowRepo obtained through Smile.grab, and queries on stalled-flow and
 * default-net entries. Per-id lookups pass through two lazily built Memo wrappers: one over flow
 * entry rows, one over FlowContext. The row wrapper serves the existence, child and state checks.
 * The context wrapper serves the connector, context and task-name checks.
 */
package com.quamevex.valeydomain.domainlogic

import com.iteration3.Smile
import com.iteration3.smile.flow.Flow
import com.iteration3.smile.{Id, Memo}
import com.quamevex.valey.enums.FlowState
import com.quamevex.valeydomain.custom.FlowContext
import com.quamevex.valeydomain.spi.FlowRepo
import com.quamevex.valeymongo.defaultflownetnameentry.DefaultFlowNetNameEntryQuery
import com.quamevex.valeymongo.flowentry.{FlowEntryQuery, FlowEntryRow}
import com.quamevex.valeymongo.flowstalled.FlowStalledQuery

class FlowDomainLogicCode extends FlowDomainLogic {

  // what should we do if the flow doesn't exist?
  private lazy val rowById = new Memo[Id, Option[FlowEntryRow]]({ id =>
    FlowEntryQuery.findById(id)
  })

  override def flowIdExists(flowId: Id): Boolean = {
    rowById(flowId).isDefined
  }

  override def flowNameExists(fqFlowName: String): Boolean = Flow.findFlow(fqFlowName).isDefined

  override def isAChildFlow(flowId: Id): Boolean = {
    rowById(flowId).exists(_.parentTaskEntry_oid.isDefined)
  }

  override def netExistsForFlow(fqFlowName: String, net: String): Boolean = {
    // This is false when the flow name is unknown or the flow's netMap has no key `net`.
    Flow.findFlow(fqFlowName).flatMap(flow => flow.netMap.get(net)).isDefined
  }

  override def canCreateDocument(fqFlowName: String, netName: String, initDocument: String): Boolean = {
    Flow.findFlow(fqFlowName).exists(_.canCreateDocument(netName, initDocument))
  }

  override def canCreateDisplayId(fqFlowName: String, netName: String, initDocument: String): Boolean = {
    Flow.findFlow(fqFlowName).exists(_.canCreateDisplayId(netName, initDocument))
  }

  // Throws when no row exists for the flowId
  override def state(flowId: Id): FlowState = rowById(flowId).map(_.state).get

  /**
   * Shared by connectorCanBeFired, findFlowContext and taskNameExists.
   */
  private lazy val contextById = new Memo[Id, Option[FlowContext]]({ flowId => FlowContext.find(flowId) })

  override def connectorCanBeFired(flowId: Id, connectorName: String): Boolean = {
    // This `.get` throws when no context is found, whereas taskNameExists returns false in that
    // case.
    val flowContext = contextById(flowId).get
    val connector = flowContext.flow.getConnector(flowContext.netName, connectorName)
    connector.canItBeFired(flowId, flowContext.documentData)
  }

  override def findFlowContext(flowId: Id): Option[FlowContext] = contextById(flowId)

  override def allContainingTasksTerminated(flowId: Id): Boolean = {
    Smile.grab[FlowRepo].allContainingTasksDone(flowId)
  }

  override def getAllFlowContextsByCid(fqFlowName: String, cid: String): List[FlowContext] = {
    // Each summary becomes a new FlowContext, so an empty result from the repo gives an empty
    // list.
    Smile.grab[FlowRepo].getFlowListByCid(fqFlowName, cid).map { summary =>
      new FlowContext(summary)
    }
  }

  override def taskNameExists(flowId: Id, taskName: String): Boolean = {
    contextById(flowId).exists { flowContext =>
      // A task name matches only by exact string equality against the flow definition's task list.
      flowContext.flow.taskList.map(_.name).contains(taskName)
    }
  }

  override def isFlowStalled(fqFlowName: String, netName: String): Boolean = {
    // The second query runs only when no stalled entry for the flow has stallAll set. The net
    // check then needs an entry whose netNameList contains netName.
    FlowStalledQuery().fqFlowName.is(fqFlowName).stallAll.exists.exists() ||
      FlowStalledQuery().fqFlowName.is(fqFlowName).netNameList.contains(netName).exists()
  }

  override def areAllFlowStalled(fqFlowName: String): Boolean =
    // Only stallAll entries count here, so a flow stalled only on some nets gives false.
    FlowStalledQuery().fqFlowName.is(fqFlowName).stallAll.exists.exists()

  override def isActiveNet(fqFlowName: String, net: String): Boolean = {
    Flow.findFlow(fqFlowName)
      .flatMap { flow => flow.netMap.get(net) }.exists { flowNet =>
      flowNet.active
    }
  }

  override def findDefaultNetForFlow(fqFlowName: String): Option[String] = {
    // The result is the netName of the one entry findOne returns for this flow, or None when no
    // entry matches.
    DefaultFlowNetNameEntryQuery().fqFlowName.is(fqFlowName).findOne().map(_.netName)
  }
}
