/*
 * Builds reverse-routing targets for the flow endpoints. Each method pairs the POST verb with a
 * fixed path under a shared mount prefix, so callers get a play.api.mvc.Call instead of
 * hard-coding URLs. The methods share only the prefix and can be called in any order.
 */
package cytevo.writer.flow

/**
 * The prefix is a by-name parameter, so it is evaluated again on every call; if what it reads
 * changes, the same instance yields different URLs.
 */
class ReverseFlowWebWriterCode(_prefix: => String) {

  /**
   * Supplies the separator between prefix and route. A prefix of "/app" gets "/", giving
   * "/app/flow/stall". A prefix of "/" gets nothing, giving "/flow/stall" with no doubled slash.
   * Only one trailing slash is checked.
   */
  def _defaultPrefix: String = if (_prefix.endsWith("/")) "" else "/"

  /**
   * Each action takes no arguments and puts none into the URL, so the returned Calls differ only
   * by path segment.
   */
  def releaseAllAction(): play.api.mvc.Call = {

    play.api.mvc.Call("POST", _prefix + { _defaultPrefix } + "flow/release-all")

  }

  def stallAction(): play.api.mvc.Call = {

    play.api.mvc.Call("POST", _prefix + { _defaultPrefix } + "flow/stall")

  }

  def changePriorityAction(): play.api.mvc.Call = {

    play.api.mvc.Call("POST", _prefix + { _defaultPrefix } + "flow/change-priority")

  }

  def addCommentAction(): play.api.mvc.Call = {

    play.api.mvc.Call("POST", _prefix + { _defaultPrefix } + "flow/add-comment")

  }

  def setDefaultNetNameAction(): play.api.mvc.Call = {

    play.api.mvc.Call("POST", _prefix + { _defaultPrefix } + "flow/set-default-net-name")

  }

  def createAction(): play.api.mvc.Call = {

    play.api.mvc.Call("POST", _prefix + { _defaultPrefix } + "flow/create")

  }

  def forceCompleteAction(): play.api.mvc.Call = {

    play.api.mvc.Call("POST", _prefix + { _defaultPrefix } + "flow/force-complete")

  }

  def recheckAction(): play.api.mvc.Call = {

    play.api.mvc.Call("POST", _prefix + { _defaultPrefix } + "flow/recheck")

  }

  def unsetDefaultNetNameAction(): play.api.mvc.Call = {

    play.api.mvc.Call("POST", _prefix + { _defaultPrefix } + "flow/unset-default-net-name")

  }

  def removeTagAction(): play.api.mvc.Call = {

    play.api.mvc.Call("POST", _prefix + { _defaultPrefix } + "flow/remove-tag")

  }

  def removeTagValueAction(): play.api.mvc.Call = {

    play.api.mvc.Call("POST", _prefix + { _defaultPrefix } + "flow/remove-tag-value")

  }

  def addCommentToTaskAction(): play.api.mvc.Call = {

    play.api.mvc.Call("POST", _prefix + { _defaultPrefix } + "flow/add-comment-to-task")

  }

  def releaseAction(): play.api.mvc.Call = {

    play.api.mvc.Call("POST", _prefix + { _defaultPrefix } + "flow/release")

  }

  def releaseOneAction(): play.api.mvc.Call = {

    play.api.mvc.Call("POST", _prefix + { _defaultPrefix } + "flow/release-one")

  }

  def cancelIfPossibleAction(): play.api.mvc.Call = {

    play.api.mvc.Call("POST", _prefix + { _defaultPrefix } + "flow/cancel-if-possible")

  }

  def addTagAction(): play.api.mvc.Call = {

    play.api.mvc.Call("POST", _prefix + { _defaultPrefix } + "flow/add-tag")

  }

  def rescueAction(): play.api.mvc.Call = {

    play.api.mvc.Call("POST", _prefix + { _defaultPrefix } + "flow/rescue")

  }

  def stallAllAction(): play.api.mvc.Call = {

    play.api.mvc.Call("POST", _prefix + { _defaultPrefix } + "flow/stall-all")

  }

  def forceFireConnectorAction(): play.api.mvc.Call = {

    play.api.mvc.Call("POST", _prefix + { _defaultPrefix } + "flow/force-fire-connector")

  }

  def fireConnectorIfPossibleAction(): play.api.mvc.Call = {

    play.api.mvc.Call("POST", _prefix + { _defaultPrefix } + "flow/fire-connector-if-possible")

  }

  def resetAction(): play.api.mvc.Call = {

    play.api.mvc.Call("POST", _prefix + { _defaultPrefix } + "flow/reset")

  }

  /**
   * As with every method here, the verb is POST, so this Call fits a form action or POST request
   * rather than a plain hyperlink.
   */
  def cancelAction(): play.api.mvc.Call = {

    play.api.mvc.Call("POST", _prefix + { _defaultPrefix } + "flow/cancel")

  }

}
