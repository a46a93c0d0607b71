/*
 * Maps each HTTP method and exact path to an action on one of the injected controllers. Flow and
 * task writers are POST, and readers, the Swagger document and the index page are GET. Routes is a
 * partial function, so a request whose method or path matches no case is not handled here. A GET
 * to a writer path or a POST to a reader path matches nothing.
 */
package cytevo

import javax.inject.{Inject, Singleton}
import play.api.routing.{Router, SimpleRouter}
import play.api.routing.sird._

/**
 * The module's router. The root router mounts it at /valey-api, so its paths are relative to that
 * prefix; withPrefix also hands the prefix to RoutesPrefix, so the reverse routers build the same
 * URLs as the actions' routerUrlFragment.
 */
@Singleton
class Routes @Inject()(
  application: cytevo.controllers.Application,
  swaggerSpec: cytevo.swagger.CyteVoSwaggerSpec,
  flowWriter: cytevo.writer.flow.FlowWebWriterCode,
  taskWriter: cytevo.writer.task.TaskWebWriterCode,
  flowReader: cytevo.reader.flow.FlowWebReaderCode,
  taskReader: cytevo.reader.task.TaskWebReaderCode,
  flowMetaReader: cytevo.reader.flowmeta.FlowMetaWebReaderCode
) extends SimpleRouter {

  /**
   * RoutesPrefix is a module-wide object, so the setPrefix call changes shared state on every
   * withPrefix call, not this router. The router that is returned comes from
   * SimpleRouter.withPrefix. With prefix "/valey-api", a request to "/valey-api/flow/create" is
   * matched against the case p"/flow/create".
   */
  override def withPrefix(prefix: String): Router = {
    RoutesPrefix.setPrefix(prefix)
    super.withPrefix(prefix)
  }

  /**
   * Each p"..." pattern matches the whole path exactly, with no path parameters and no trailing
   * slash. The query string is not part of the path, so a GET that carries parameters still
   * matches.
   */
  def routes: Router.Routes = {
    case GET(p"/") => application.index
    case GET(p"/swagger.json") => swaggerSpec.cytevo

    // Flow writer routes, all POST. Each path's last segment is the action name in kebab case, so
    // force-complete maps to forceCompleteAction.
    case POST(p"/flow/create") => flowWriter.createAction
    case POST(p"/flow/recheck") => flowWriter.recheckAction
    case POST(p"/flow/rescue") => flowWriter.rescueAction
    case POST(p"/flow/force-complete") => flowWriter.forceCompleteAction
    case POST(p"/flow/cancel") => flowWriter.cancelAction
    case POST(p"/flow/add-comment") => flowWriter.addCommentAction
    case POST(p"/flow/add-comment-to-task") => flowWriter.addCommentToTaskAction
    case POST(p"/flow/change-priority") => flowWriter.changePriorityAction
    // Plain, if-possible and force- variants each have their own path and action, so a new variant
    // needs its own case.
    case POST(p"/flow/fire-connector-if-possible") => flowWriter.fireConnectorIfPossibleAction
    case POST(p"/flow/force-fire-connector") => flowWriter.forceFireConnectorAction
    case POST(p"/flow/cancel-if-possible") => flowWriter.cancelIfPossibleAction
    case POST(p"/flow/set-default-net-name") => flowWriter.setDefaultNetNameAction
    case POST(p"/flow/unset-default-net-name") => flowWriter.unsetDefaultNetNameAction
    case POST(p"/flow/reset") => flowWriter.resetAction
    case POST(p"/flow/add-tag") => flowWriter.addTagAction
    case POST(p"/flow/remove-tag") => flowWriter.removeTagAction
    case POST(p"/flow/remove-tag-value") => flowWriter.removeTagValueAction
    case POST(p"/flow/stall") => flowWriter.stallAction
    case POST(p"/flow/stall-all") => flowWriter.stallAllAction
    case POST(p"/flow/release") => flowWriter.releaseAction
    case POST(p"/flow/release-all") => flowWriter.releaseAllAction
    case POST(p"/flow/release-one") => flowWriter.releaseOneAction

    // Task writer routes, all POST. The paths /task/pull, /task/pull-for-team, /task/pull-any and
    // /task/pull-task are distinct exact matches, so none shadows another despite the shared
    // start.
    case POST(p"/task/assign") => taskWriter.assignAction
    case POST(p"/task/pull") => taskWriter.pullAction
    case POST(p"/task/pull-for-team") => taskWriter.pullForTeamAction
    case POST(p"/task/pull-any") => taskWriter.pullAnyAction
    case POST(p"/task/pull-task") => taskWriter.pullTaskAction
    case POST(p"/task/deallocate") => taskWriter.deallocateAction
    case POST(p"/task/deallocate-all") => taskWriter.deallocateAllAction
    case POST(p"/task/reassign") => taskWriter.reassignAction
    case POST(p"/task/start") => taskWriter.startAction
    case POST(p"/task/proceed") => taskWriter.proceedAction
    case POST(p"/task/save") => taskWriter.saveAction
    case POST(p"/task/save-and-complete") => taskWriter.saveAndCompleteAction
    case POST(p"/task/suspend") => taskWriter.suspendAction
    case POST(p"/task/resume") => taskWriter.resumeAction
    case POST(p"/task/rescue") => taskWriter.rescueAction
    case POST(p"/task/raise-exception") => taskWriter.raiseExceptionAction
    case POST(p"/task/complete") => taskWriter.completeAction
    case POST(p"/task/force-complete") => taskWriter.forceCompleteAction
    case POST(p"/task/retry") => taskWriter.retryAction
    case POST(p"/task/cancel") => taskWriter.cancelAction
    case POST(p"/task/set-child-flow-net-name") => taskWriter.setChildFlowNetNameAction
    case POST(p"/task/unset-child-flow-net-name") => taskWriter.unsetChildFlowNetNameAction
    case POST(p"/task/change-priority") => taskWriter.changePriorityAction
    case POST(p"/task/add-comment") => taskWriter.addCommentAction
    case POST(p"/task/complete-if-possible") => taskWriter.completeIfPossibleAction
    case POST(p"/task/cancel-if-possible") => taskWriter.cancelIfPossibleAction
    case POST(p"/task/recheck") => taskWriter.recheckAction
    case POST(p"/task/add-tag") => taskWriter.addTagAction
    case POST(p"/task/remove-tag") => taskWriter.removeTagAction
    case POST(p"/task/remove-tag-value") => taskWriter.removeTagValueAction

    // Read routes, all GET. Each path must equal the action Input's routerUrlFragment with
    // "valey-api/" removed, for example "valey-api/flow/get-flow-stall-set-list".
    case GET(p"/flow/get-flow-name-list") => flowReader.getFlowNameListView
    case GET(p"/flow/exit-check-with-output") => flowReader.exitCheckWithOutputView
    case GET(p"/flow/get-flow-stall-set-list") => flowReader.getFlowStallSetListView
    case GET(p"/flow/get-flow-stall-list") => flowReader.getFlowStallListView
    case GET(p"/task/get-task-name-list") => taskReader.getTaskNameListView
    case GET(p"/task/exit-check-with-output") => taskReader.exitCheckWithOutputView
    // This is the path that both flowmeta reverse routers build, as "flowmeta/get-mermaid-json"
    // after the prefix.
    case GET(p"/flowmeta/get-mermaid-json") => flowMetaReader.getMermaidJsonView
  }
}
