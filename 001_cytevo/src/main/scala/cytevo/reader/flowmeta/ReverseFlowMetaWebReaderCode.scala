/*
 * Builds the GET Call for the Mermaid JSON route, joining the prefix and the path with exactly one
 * slash.
 */
import play.api.mvc.Call

package cytevo.reader.flowmeta {

  class ReverseFlowMetaWebReaderCode(_prefix: => String) {
    def _defaultPrefix: String = {
      if (_prefix.endsWith("/")) "" else "/"
    }

    def getMermaidJsonView(): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "flowmeta/get-mermaid-json")
    }

  }

}
