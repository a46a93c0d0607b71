/*
 * Turns flow command inputs into domain events. Each method returns the event (or events) it
 * raises, and some pair it with an output id. Create looks up the flow definition, builds the init
 * document and derives the cid and display id. It then raises a created or a stalled event
 * depending on the stall state of the selected net. The release commands read persisted STALLED
 * entries and rebuild FlowCreated events from their stored fields. Recheck and rescue run the
 * flow's exit check and pick among exception, failed, child-completed and completed events.
 * Lookups are unwrapped with get, so a missing flow throws instead of raising an event.
 */
package com.quamevex.valeydomain.commandset.flow

import com.iteration3.smile._
import com.iteration3.smile.flow.{Displayable, Flow}
import com.quamevex.valey.enums.FlowState
import com.quamevex.valeydomain.custom.FlowContext
import com.quamevex.valeymongo.flowentry.FlowEntryQuery
import com.quamevex.valeystream.stream._
import org.bson.types.ObjectId
import play.api.libs.json.{JsObject, Json}

import scala.util.{Failure, Success}

/**
 * Uses domainLogicRef for two lookups: whether a flow net is stalled, and the FlowContext of an
 * existing flow.
 */
class FlowCommandSetCode(domainLogicRef: DomainLogicRef) extends FlowCommandSetCommands {

  override def create = CreateCommand.pre {
    pre =>
      import pre.input

      // get throws if no flow definition is registered under this name, so nothing is raised for
      // an unknown flow.
      val flow = Flow.findFlow(input.fqFlowName).get
      // A caller-supplied id wins; otherwise a fresh ObjectId is used. The same id feeds the cid,
      // the displayId, the event and the Output.
      val flowId = input.withFlowId.getOrElse(new ObjectId())

      // The initDocument string must parse to a JSON object; any other JSON value fails the cast
      // and the command throws.
      val initDocument = flow.jsonToInitDocumentData(pre.selectedNet, Json.parse(input.initDocument).asInstanceOf[JsObject])

      val cid = initDocument.cid(flowId.toString)

      // The document data comes from the serialized init document, not from the raw input, so it
      // sees whatever jsonToInitDocumentData produced.
      val document = flow.jsonToDocumentData(Json.parse(initDocument.toJsonString).asInstanceOf[JsObject])
      // The document must implement Displayable; otherwise the cast throws.
      val displayId = document.asInstanceOf[Displayable].displayId(flowId.toString, document)

      val stallNow = domainLogicRef.flowDomain.isFlowStalled(input.fqFlowName, pre.selectedNet)
      val net = flow.netMap(pre.selectedNet)

      // Both branches carry identical fields. A stalled flow keeps everything needed for a release
      // command to rebuild a FlowCreated later.
      val event = if (!stallNow) {
        CreateCommand.EventRaised(FlowCreated(flowId, input.teamCode, input.fqFlowName, pre.selectedNet, net.label.option, input.priority, initDocument.toJsonString, cid, displayId, input.parentTaskId, input.source, input.whoCreated))
      }
      else {
        CreateCommand.EventRaised.stalled(FlowStalled(flowId, input.teamCode, input.fqFlowName, pre.selectedNet, net.label.option, input.priority, initDocument.toJsonString, cid, displayId, input.parentTaskId, input.source, input.whoCreated))
      }

      // The new flow id is returned whether the flow was created or stalled.
      event -> CreateCommand.Output(flowId)
  }

  override def stallAll = StallAllCommand { input =>
    StallAllCommand.EventRaised(FlowStallAllNetSet(input.fqFlowName)
    )
  }

  override def stall = StallCommand { input =>
    StallCommand.EventRaised(FlowStallNetSet(input.fqFlowName, input.netName)
    )
  }

  /**
   * Selects every STALLED entry of this flow, across all nets, and rebuilds a FlowCreated for each
   * from its stored data. With no stalled entries, only the unset event is raised, with an empty
   * list.
   */
  override def releaseAll = ReleaseAllCommand { input =>
    val q = FlowEntryQuery()
      .fqFlowName.is(input.fqFlowName)
      .state.is(FlowState.STALLED)

    val createdEventList = q.find().map {
      row =>
        val flowContext = FlowContext(row._id)

        // The init document is rebuilt from the stored initData with the row's own net. The cid,
        // priority and creator come from the row and are not recomputed.
        val initDocument = flowContext.flow.jsonToInitDocumentData(row.netName, row.initData.toJsObject)
        val document = flowContext.flow.jsonToDocumentData(row.initData.toJsObject)
        val displayId = document.asInstanceOf[Displayable].displayId(row._id.toString, document)

        val net = flowContext.flow.netMap(row.netName)
        FlowCreated(row._id, row.teamCode, row.fqFlowName, row.netName, net.label.option, row.priority
          , initDocument.toJsonString, row.cid, displayId, row.parentTaskEntry_oid, row.source, row.createdBy
        )

    }

    // The net-unset event and the recreated flows are raised together, so clearing the stall and
    // starting the held flows happen in one command.
    ReleaseAllCommand.EventRaised(FlowStallAllNetUnset(input.fqFlowName), createdEventList
    )
  }

  /**
   * Same as releaseAll, except the query and the unset event cover only the given net.
   */
  override def release = ReleaseCommand { input =>
    val q = FlowEntryQuery()
      .fqFlowName.is(input.fqFlowName)
      .netName.is(input.netName)
      .state.is(FlowState.STALLED)

    val createdEventList = q.find().map {
      row =>
        val flowContext = FlowContext(row._id)
        val initDocument = flowContext.flow.jsonToInitDocumentData(row.netName, row.initData.toJsObject)
        val document = flowContext.flow.jsonToDocumentData(row.initData.toJsObject)
        val displayId = document.asInstanceOf[Displayable].displayId(row._id.toString, document)

        val net = flowContext.flow.netMap(row.netName)

        FlowCreated(row._id, row.teamCode, row.fqFlowName, row.netName, net.label.option, row.priority
          , initDocument.toJsonString, row.cid, displayId, row.parentTaskEntry_oid, row.source, row.createdBy
        )
    }

    ReleaseCommand.EventRaised(FlowStallNetUnset(input.fqFlowName, input.netName), createdEventList
    )
  }

  override def releaseOne = ReleaseOneCommand { input =>
    val flowContext = FlowContext(input.flowId)
    // get throws if no entry exists for this flow id.
    val row = FlowEntryQuery.findById(input.flowId).get

    val initDocument = flowContext.flow.jsonToInitDocumentData(row.netName, row.initData.toJsObject)
    val document = flowContext.flow.jsonToDocumentData(row.initData.toJsObject)
    val displayId = document.asInstanceOf[Displayable].displayId(input.flowId.toString, document)

    val net = flowContext.flow.netMap(row.netName)

    ReleaseOneCommand.EventRaised(FlowCreated(row._id, row.teamCode, row.fqFlowName, row.netName, net.label.option, row.priority, initDocument.toJsonString, row.cid, displayId,
      row.parentTaskEntry_oid, row.source, row.createdBy
    )
    )
  }

  /**
   * Generates the replacement flow id here and returns it. The event carries both the old and the
   * new id.
   */
  override def reset = ResetCommand { input =>
    val newFlowId = new ObjectId()

    val er = ResetCommand.EventRaised(FlowResetRequested(input.flowId, newFlowId, input.reason, input.whoDidIt))
    er -> ResetCommand.Output(newFlowId)
  }

  override def addTag = AddTagCommand { input =>
    AddTagCommand.EventRaised(FlowTagAdded(input.flowId, input.key, input.value)
    )
  }

  override def removeTag = RemoveTagCommand { input =>
    RemoveTagCommand.EventRaised(FlowTagRemoved(input.flowId, input.key)
    )
  }

  override def removeTagValue = RemoveTagValueCommand { input =>
    RemoveTagValueCommand.EventRaised(FlowTagValueRemoved(input.flowId, input.key, input.value)
    )
  }

  override def cancel = CancelCommand { input =>
    CancelCommand.EventRaised(FlowCancelRequested(input.flowId, input.reason, input.whoDidIt, input.flowId)
    )
  }

  /**
   * A flow with a parent task raises a child-specific event carrying that task id; a top-level
   * flow raises the self event.
   */
  override def forceComplete = ForceCompleteCommand { input =>
    val flowContext = domainLogicRef.flowDomain.findFlowContext(input.flowId).get
    flowContext.parentTaskId match {

      case Some(parentTaskId) =>
        ForceCompleteCommand.EventRaised.child(ChildFlowForceCompleted(input.flowId, parentTaskId, input.comment))

      case None =>
        ForceCompleteCommand.EventRaised.self(FlowForceCompleted(input.flowId, input.comment))
    }
  }

  override def addComment = AddCommentCommand { input =>
    AddCommentCommand.EventRaised(CommentAddedToFlow(input.flowId, input.userName, input.comment)
    )
  }

  override def addCommentToTask = AddCommentToTaskCommand { input =>
    val flowContext = domainLogicRef.flowDomain.findFlowContext(input.flowId).get
    // Only the first active task with this name gets the comment directly. If none is active, the
    // comment is recorded against the task name through the later event instead of a task id.
    flowContext.containingTaskContextList(input.taskName).find(_.isActive) match {

      case Some(taskContext) =>
        AddCommentToTaskCommand.EventRaised(CommentAddedToTask(input.flowId, taskContext.taskId, input.userName, input.comment)
        )

      case None =>
        AddCommentToTaskCommand.EventRaised.later(CommentAddedToTaskLater(input.flowId, input.taskName, input.userName, input.comment)
        )
    }
  }

  /**
   * exitCheck yields a Try of a map. Failure raises the exception event with the message and stack
   * trace. A non-empty map raises a failed event listing its keys; for example, a map with keys a
   * and b gives List(a, b). An empty map completes the flow, as a child if it has a parent task.
   */
  override def recheck = RecheckCommand { input =>
    val flowContext = domainLogicRef.flowDomain.findFlowContext(input.flowId).get
    flowContext.exitCheck match {

      case Failure(e) =>
        RecheckCommand.EventRaised.exitEx(FlowExitCheckException(input.flowId, e.toString, e.stackTraceString))

      case Success(result) =>
        if (result.nonEmpty) {
          RecheckCommand.EventRaised.exitCheck(FlowExitCheckFailed(input.flowId, result.keySet.toList))
        }
        else {
          flowContext.parentTaskId match {

            case Some(parentTaskId) =>
              RecheckCommand.EventRaised.childCompleted(ChildFlowCompleted(flowContext.flowId, parentTaskId))

            case None =>
              RecheckCommand.EventRaised.completed(FlowCompleted(flowContext.flowId))
          }
        }
    }
  }

  override def rescue = RescueCommand { input =>
    val flowContext = domainLogicRef.flowDomain.findFlowContext(input.flowId).get

    // This update event goes into every branch below, so the new document is recorded whatever the
    // exit check returns.
    val docUpdated = FlowDocumentUpdated(input.flowId, input.documentJson)

    // Checks the supplied document JSON rather than the stored document, then branches exactly
    // like recheck.
    flowContext.exitCheck(input.documentJson) match {

      case Failure(e) =>
        RescueCommand.EventRaised.exitEx(docUpdated, FlowExitCheckException(input.flowId, e.toString, e.stackTraceString))

      case Success(result) =>
        if (result.nonEmpty) {
          RescueCommand.EventRaised.exitCheck(docUpdated, FlowExitCheckFailed(input.flowId, result.keySet.toList))
        }
        else {
          flowContext.parentTaskId match {

            case Some(parentTaskId) =>
              RescueCommand.EventRaised.childCompleted(docUpdated, ChildFlowCompleted(flowContext.flowId, parentTaskId))

            case None =>
              RescueCommand.EventRaised.completed(docUpdated, FlowCompleted(flowContext.flowId))
          }
        }
    }
  }

  override def changePriority = ChangePriorityCommand { input =>
    val flowContext = domainLogicRef.flowDomain.findFlowContext(input.flowId).get

    // One priority request is built per active task. For example, three tasks with two active give
    // two requests.
    val requestedList = flowContext.containingTaskContextList.filter {
      _.isActive
    }.map { taskContext =>
      TaskPriorityChangeRequested(taskContext.taskId, input.priority, input.whoDidIt)
    }

    // Records the flow's current priority as the old value next to the requested one.
    ChangePriorityCommand.EventRaised(FlowPriorityChanged(input.flowId, flowContext.priority, input.priority, input.whoDidIt), requestedList
    )
  }

  override def fireConnectorIfPossible = FireConnectorIfPossibleCommand { input =>
    FireConnectorIfPossibleCommand.EventRaised(FireConnectorRequested(input.flowId, input.connectorName)
    )
  }

  override def forceFireConnector = ForceFireConnectorCommand { input =>
    ForceFireConnectorCommand.EventRaised(ForceFireConnectorRequested(input.flowId, input.connectorName)
    )
  }

  override def cancelIfPossible = CancelIfPossibleCommand { input =>
    val flowContext = domainLogicRef.flowDomain.findFlowContext(input.flowId).get
    flowContext.parentTaskId match {

      case Some(parentTaskId) =>
        // Cancels with the fixed reason "nudge cancel". The parent task id is included only for a
        // child flow.
        CancelIfPossibleCommand.EventRaised.childCancelled(ChildFlowCancelled(input.flowId, "nudge cancel".option, None, input.flowId, parentTaskId))

      case None =>
        CancelIfPossibleCommand.EventRaised.cancelled(FlowCancelled(input.flowId, "nudge cancel".option, None, input.flowId))
    }
  }

  /**
   * Only raises the event naming the flow's default net; unsetDefaultNetName below raises its
   * counterpart.
   */
  override def setDefaultNetName = SetDefaultNetNameCommand { input =>
    SetDefaultNetNameCommand.EventRaised(FlowDefaultNetSet(input.fqFlowName, input.netName)
    )
  }

  override def unsetDefaultNetName = UnsetDefaultNetNameCommand { input =>
    UnsetDefaultNetNameCommand.EventRaised(FlowDefaultNetUnset(input.fqFlowName)
    )
  }
}
