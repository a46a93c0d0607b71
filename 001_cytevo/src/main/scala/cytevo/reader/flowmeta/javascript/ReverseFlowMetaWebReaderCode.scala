/*
 * Emits a JavaScript reverse route for the Mermaid JSON GET. The by-name prefix is read when
 * getMermaidJsonView is called and is baked into the script as a literal.
 */
package cytevo.reader.flowmeta.javascript

class ReverseFlowMetaWebReaderCode(_prefix: => String) {

  def _defaultPrefix: String = {
    if (_prefix.endsWith("/")) "" else "/"
  }

  def getMermaidJsonView: play.api.routing.JavaScriptReverseRoute = {
    play.api.routing.JavaScriptReverseRoute("cytevo.reader.flowmeta.FlowMetaWebReaderCode.getMermaidJsonView",
      s"""
        function() {
          return _wA({method:"GET", url:"""" + _prefix + { _defaultPrefix } + """" + "flowmeta/get-mermaid-json"})
        }
      """
      ) } }
