/*
 * Declares the three values a PlayMetaData object supplies: a route fragment, a table from
 * operation name to action object, and a Swagger name list. Flow writer and flow reader actions
 * come in through wildcard imports, so an unqualified name such as CancelAction or
 * ExitCheckWithOutputView refers to the flow version. Task actions are imported by name only where
 * no flow action shares the simple name. Clashing task actions are written with their full
 * cytevo.writer.task or cytevo.reader.task path, and the table keys them with the task prefix.
 */
package cytevo

import cytevo.reader.flow._
import cytevo.reader.task.GetTaskNameListView
import cytevo.writer.flow._
import cytevo.writer.task.{AssignAction, CompleteAction, CompleteIfPossibleAction, DeallocateAction, DeallocateAllAction, ProceedAction, PullAction, PullAnyAction, PullForTeamAction, PullTaskAction, RaiseExceptionAction, ReassignAction, ResumeAction, RetryAction, SaveAction, SaveAndCompleteAction, SetChildFlowNetNameAction, StartAction, SuspendAction, UnsetChildFlowNetNameAction}
import com.iteration3.smile.kplay.PlayMetaData
import com.iteration3.smile.kplay.action.Action
import cytevo.reader.flowmeta.GetMermaidJsonView

/**
 * Map(...) keeps only the last pair when a key repeats and raises no error. A new entry whose key
 * already appears in actionNameMap therefore silently replaces the earlier action rather than
 * failing, so check for the key before adding one.
 */
object CyteVoMetaData extends PlayMetaData {

  /**
   * A fixed literal that is not read from the module's Conf, so changing it needs a code change.
   */
  val routeFragment: String = "valey-api"

  /**
   * Keys are the action names for flow writers, task writers and reader views, all in one
   * namespace: the operationIds of the Swagger spec. A task action or view that shares its name
   * with a flow one is keyed with the prefix task, as taskRescue.
   */
  val actionNameMap: Map[String, Action[_]] = Map(
    "create" -> CreateAction,
    "recheck" -> RecheckAction,
    "rescue" -> RescueAction,
    "forceComplete" -> ForceCompleteAction,
    "cancel" -> CancelAction,
    "addComment" -> AddCommentAction,
    "addCommentToTask" -> AddCommentToTaskAction,
    "changePriority" -> ChangePriorityAction,
    "fireConnectorIfPossible" -> FireConnectorIfPossibleAction,
    "forceFireConnector" -> ForceFireConnectorAction,
    "cancelIfPossible" -> CancelIfPossibleAction,
    "setDefaultNetName" -> SetDefaultNetNameAction,
    "unsetDefaultNetName" -> UnsetDefaultNetNameAction,
    "reset" -> ResetAction,
    "addTag" -> AddTagAction,
    "removeTag" -> RemoveTagAction,
    "removeTagValue" -> RemoveTagValueAction,
    "stall" -> StallAction,
    "stallAll" -> StallAllAction,
    "release" -> ReleaseAction,
    "releaseAll" -> ReleaseAllAction,
    "releaseOne" -> ReleaseOneAction,
    "assign" -> AssignAction,
    "pull" -> PullAction,
    "pullForTeam" -> PullForTeamAction,
    "pullAny" -> PullAnyAction,
    "pullTask" -> PullTaskAction,
    "deallocate" -> DeallocateAction,
    "deallocateAll" -> DeallocateAllAction,
    "reassign" -> ReassignAction,
    "start" -> StartAction,
    "proceed" -> ProceedAction,
    "save" -> SaveAction,
    "saveAndComplete" -> SaveAndCompleteAction,
    "suspend" -> SuspendAction,
    "resume" -> ResumeAction,
    "taskRescue" -> cytevo.writer.task.RescueAction,
    "raiseException" -> RaiseExceptionAction,
    "complete" -> CompleteAction,
    "taskForceComplete" -> cytevo.writer.task.ForceCompleteAction,
    "retry" -> RetryAction,
    "taskCancel" -> cytevo.writer.task.CancelAction,
    "setChildFlowNetName" -> SetChildFlowNetNameAction,
    "unsetChildFlowNetName" -> UnsetChildFlowNetNameAction,
    "taskChangePriority" -> cytevo.writer.task.ChangePriorityAction,
    "taskAddComment" -> cytevo.writer.task.AddCommentAction,
    "completeIfPossible" -> CompleteIfPossibleAction,
    "taskCancelIfPossible" -> cytevo.writer.task.CancelIfPossibleAction,
    "taskRecheck" -> cytevo.writer.task.RecheckAction,
    "taskAddTag" -> cytevo.writer.task.AddTagAction,
    "taskRemoveTag" -> cytevo.writer.task.RemoveTagAction,
    "taskRemoveTagValue" -> cytevo.writer.task.RemoveTagValueAction,
    "getFlowNameList" -> GetFlowNameListView,
    "exitCheckWithOutput" -> ExitCheckWithOutputView,
    "getFlowStallSetList" -> GetFlowStallSetListView,
    "getFlowStallList" -> GetFlowStallListView,
    "getTaskNameList" -> GetTaskNameListView,
    "taskExitCheckWithOutput" -> cytevo.reader.task.ExitCheckWithOutputView,
    "getMermaidJson" -> GetMermaidJsonView
  )

  /**
   * Holds one entry whose text matches CyteVoTrait.moduleName but is typed separately. Renaming
   * the module does not update this list.
   */
  val swaggerNameList: List[String] = List(
    "CyteVo"
  )
}
