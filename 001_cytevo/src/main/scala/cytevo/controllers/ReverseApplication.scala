/*
 * Reverse router for the landing page: index yields a GET Call to the bare prefix.
 */
import play.api.mvc.Call

package cytevo.controllers {

  class ReverseApplication(_prefix: => String) {
    def _defaultPrefix: String = {
      if (_prefix.endsWith("/")) "" else "/"
    }

  
    def index(): Call = {
      Call("GET", _prefix)
    }
  
  }

}
