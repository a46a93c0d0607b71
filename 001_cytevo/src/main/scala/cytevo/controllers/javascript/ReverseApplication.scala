/*
 * Reverse route for JavaScript clients: index is registered under the landing action's name and
 * emits a function that calls _wA with GET and the prefix as its URL.
 */
import play.api.routing.JavaScriptReverseRoute

package cytevo.controllers.javascript {

  class ReverseApplication(_prefix: => String) {
    def _defaultPrefix: String = {
      if (_prefix.endsWith("/")) "" else "/"
    }

  
    def index : JavaScriptReverseRoute = JavaScriptReverseRoute(
      "cytevo.controllers.Application.index",
      """
        function() {
          return _wA({method:"GET", url:"""" + _prefix + """"})
        }
      """
    )
  
  }


}
