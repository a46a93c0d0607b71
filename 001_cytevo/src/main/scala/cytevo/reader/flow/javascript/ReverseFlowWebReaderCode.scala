/*
 * Builds Play JavaScript reverse routes for four GET endpoints under flow/. Each route emits a
 * browser function that calls _wA with a URL made of the prefix, a slash when needed, and a fixed
 * path. The prefix is by-name, so it is read again each time a route is built.
 */
package cytevo.reader.flow.javascript

class ReverseFlowWebReaderCode(_prefix: => String) {

  /**
   * Adds a slash only when the prefix lacks one: prefix /app gives /app/flow/get-flow-name-list,
   * and prefix / gives /flow/get-flow-name-list.
   */
  def _defaultPrefix: String = {
    if (_prefix.endsWith("/")) "" else "/"
  }

  def getFlowNameListView: play.api.routing.JavaScriptReverseRoute = {
    // The prefix is joined by plain concatenation inside a quoted JavaScript string, and the s
    // interpolator has no placeholders here.
    play.api.routing.JavaScriptReverseRoute("cytevo.reader.flow.FlowWebReaderCode.getFlowNameListView",
      s"""
        function() {
          return _wA({method:"GET", url:"""" + _prefix + { _defaultPrefix } + """" + "flow/get-flow-name-list"})
        }
      """
      ) }

  def getFlowStallSetListView: play.api.routing.JavaScriptReverseRoute = {
    play.api.routing.JavaScriptReverseRoute("cytevo.reader.flow.FlowWebReaderCode.getFlowStallSetListView",
      s"""
        function() {
          return _wA({method:"GET", url:"""" + _prefix + { _defaultPrefix } + """" + "flow/get-flow-stall-set-list"})
        }
      """
      ) }

  def getFlowStallListView: play.api.routing.JavaScriptReverseRoute = {
    play.api.routing.JavaScriptReverseRoute("cytevo.reader.flow.FlowWebReaderCode.getFlowStallListView",
      s"""
        function() {
          return _wA({method:"GET", url:"""" + _prefix + { _defaultPrefix } + """" + "flow/get-flow-stall-list"})
        }
      """
      ) }

  def exitCheckWithOutputView: play.api.routing.JavaScriptReverseRoute = {
    play.api.routing.JavaScriptReverseRoute("cytevo.reader.flow.FlowWebReaderCode.exitCheckWithOutputView",
      s"""
        function() {
          return _wA({method:"GET", url:"""" + _prefix + { _defaultPrefix } + """" + "flow/exit-check-with-output"})
        }
      """
      ) } }
