package cytevo

import cytevo.reader.flow._
import cytevo.reader.task.GetTaskNameListView
import cytevo.writer.flow._
import cytevo.writer.task.{AssignAction, CompleteAction, CompleteIfPossibleAction, DeallocateAction, DeallocateAllAction, ProceedAction, PullAction, PullAnyAction, PullForTeamAction, PullTaskAction, RaiseExceptionAction, ReassignAction, ResumeAction, RetryAction, SaveAction, SaveAndCompleteAction, SetChildFlowNetNameAction, StartAction, SuspendAction, UnsetChildFlowNetNameAction}
import com.iteration3.smile.kplay.PlayMetaData
import com.iteration3.smile.kplay.action.Action
import cytevo.reader.flowmeta.GetMermaidJsonView

object CyteVoMetaData extends PlayMetaData {

  val routeFragment: String = "valey-api"

  /**
   * Keys are the action names for flow writers, task writers and reader views, all in one
   * namespace. When a name appears twice, Map keeps the later pair. So rescue, cancel,
   * forceComplete, changePriority, addComment, cancelIfPossible, recheck, addTag, removeTag and
   * removeTagValue resolve to the cytevo.writer.task actions. exitCheckWithOutput resolves to
   * the task reader view. Reordering entries changes which action a name reaches.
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
    "rescue" -> cytevo.writer.task.RescueAction,
    "raiseException" -> RaiseExceptionAction,
    "complete" -> CompleteAction,
    "forceComplete" -> cytevo.writer.task.ForceCompleteAction,
    "retry" -> RetryAction,
    "cancel" -> cytevo.writer.task.CancelAction,
    "setChildFlowNetName" -> SetChildFlowNetNameAction,
    "unsetChildFlowNetName" -> UnsetChildFlowNetNameAction,
    "changePriority" -> cytevo.writer.task.ChangePriorityAction,
    "addComment" -> cytevo.writer.task.AddCommentAction,
    "completeIfPossible" -> CompleteIfPossibleAction,
    "cancelIfPossible" -> cytevo.writer.task.CancelIfPossibleAction,
    "recheck" -> cytevo.writer.task.RecheckAction,
    "addTag" -> cytevo.writer.task.AddTagAction,
    "removeTag" -> cytevo.writer.task.RemoveTagAction,
    "removeTagValue" -> cytevo.writer.task.RemoveTagValueAction,
    "getFlowNameList" -> GetFlowNameListView,
    "exitCheckWithOutput" -> ExitCheckWithOutputView,
    "getFlowStallSetList" -> GetFlowStallSetListView,
    "getFlowStallList" -> GetFlowStallListView,
    "getTaskNameList" -> GetTaskNameListView,
    "exitCheckWithOutput" -> cytevo.reader.task.ExitCheckWithOutputView,
    "getMermaidJson" -> GetMermaidJsonView
  )

  val swaggerNameList: List[String] = List(
    "CyteVo"
  )
}
