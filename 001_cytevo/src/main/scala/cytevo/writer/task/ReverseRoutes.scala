/*
 * Builds Play `Call` values, each pairing the POST method with a URL, for a fixed set of task
 * actions. Every URL is the configured prefix, an optional slash, then a constant path under
 * "task/". The prefix is the only shared input, and calls may come in any order.
 */
package cytevo.writer.task

import play.api.mvc.Call

/**
 * The prefix is a by-name parameter, so it is evaluated afresh on every access rather than
 * captured once. A prefix that changes at runtime is therefore picked up by later calls without
 * building a new instance.
 */
class ReverseTaskWebWriterCode(_prefix: => String) {

  /**
   * Adds a slash only when the prefix lacks a trailing one. A prefix of "/app" gives "/", so
   * "/app/task/complete", while "/" gives "" and still yields "/task/complete". An empty prefix
   * does not end with "/", so it also produces "/task/complete".
   */
  def _defaultPrefix: String = if (_prefix.endsWith("/")) "" else "/"

  /**
   * Each action builds a bare path with no query string or id, so the URL alone never says which
   * task is meant.
   */
  def completeAction(): Call =
    Call("POST", _prefix + _defaultPrefix + "task/complete")

  def raiseExceptionAction(): Call =
    Call("POST", _prefix + _defaultPrefix + "task/raise-exception")

  def changePriorityAction(): Call =
    Call("POST", _prefix + _defaultPrefix + "task/change-priority")

  def addCommentAction(): Call =
    Call("POST", _prefix + _defaultPrefix + "task/add-comment")

  def completeIfPossibleAction(): Call =
    Call("POST", _prefix + _defaultPrefix + "task/complete-if-possible")

  def saveAction(): Call =
    Call("POST", _prefix + _defaultPrefix + "task/save")

  def forceCompleteAction(): Call =
    Call("POST", _prefix + _defaultPrefix + "task/force-complete")

  def startAction(): Call =
    Call("POST", _prefix + _defaultPrefix + "task/start")

  def saveAndCompleteAction(): Call =
    Call("POST", _prefix + _defaultPrefix + "task/save-and-complete")

  def recheckAction(): Call =
    Call("POST", _prefix + _defaultPrefix + "task/recheck")

  def removeTagAction(): Call =
    Call("POST", _prefix + _defaultPrefix + "task/remove-tag")

  def assignAction(): Call =
    Call("POST", _prefix + _defaultPrefix + "task/assign")

  def removeTagValueAction(): Call =
    Call("POST", _prefix + _defaultPrefix + "task/remove-tag-value")

  def pullTaskAction(): Call =
    Call("POST", _prefix + _defaultPrefix + "task/pull-task")

  def pullForTeamAction(): Call =
    Call("POST", _prefix + _defaultPrefix + "task/pull-for-team")

  def resumeAction(): Call =
    Call("POST", _prefix + _defaultPrefix + "task/resume")

  def reassignAction(): Call =
    Call("POST", _prefix + _defaultPrefix + "task/reassign")

  def suspendAction(): Call =
    Call("POST", _prefix + _defaultPrefix + "task/suspend")

  def proceedAction(): Call =
    Call("POST", _prefix + _defaultPrefix + "task/proceed")

  def cancelIfPossibleAction(): Call =
    Call("POST", _prefix + _defaultPrefix + "task/cancel-if-possible")

  def addTagAction(): Call =
    Call("POST", _prefix + _defaultPrefix + "task/add-tag")

  /**
   * Setting and clearing the child flow net name use two separate paths; the unset form is further
   * down.
   */
  def setChildFlowNetNameAction(): Call =
    Call("POST", _prefix + _defaultPrefix + "task/set-child-flow-net-name")

  def pullAnyAction(): Call =
    Call("POST", _prefix + _defaultPrefix + "task/pull-any")

  def rescueAction(): Call =
    Call("POST", _prefix + _defaultPrefix + "task/rescue")

  def deallocateAllAction(): Call =
    Call("POST", _prefix + _defaultPrefix + "task/deallocate-all")

  def pullAction(): Call =
    Call("POST", _prefix + _defaultPrefix + "task/pull")

  def deallocateAction(): Call =
    Call("POST", _prefix + _defaultPrefix + "task/deallocate")

  def retryAction(): Call =
    Call("POST", _prefix + _defaultPrefix + "task/retry")

  /**
   * "task/cancel" and "task/cancel-if-possible" are distinct endpoints, so callers must choose
   * between them.
   */
  def cancelAction(): Call =
    Call("POST", _prefix + _defaultPrefix + "task/cancel")

  def unsetChildFlowNetNameAction(): Call =
    Call("POST", _prefix + _defaultPrefix + "task/unset-child-flow-net-name")

}
