/*
 * Builds GET Calls for the four flow-reader routes by appending each fixed path to the prefix.
 * _defaultPrefix adds a slash only when the prefix does not already end with one.
 */
import play.api.mvc.Call

package cytevo.reader.flow {

  class ReverseFlowWebReaderCode(_prefix: => String) {
    def _defaultPrefix: String = {
      if (_prefix.endsWith("/")) "" else "/"
    }

  
    def getFlowNameListView(): Call = {
      // Prefix "/api" gives "/api/flow/get-flow-name-list", and "/api/" gives the same.
      Call("GET", _prefix + { _defaultPrefix } + "flow/get-flow-name-list")
    }
  
    def getFlowStallSetListView(): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "flow/get-flow-stall-set-list")
    }
  
    def getFlowStallListView(): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "flow/get-flow-stall-list")
    }
  
    def exitCheckWithOutputView(): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "flow/exit-check-with-output")
    }
  
  }

}
