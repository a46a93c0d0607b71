package cytevo

import com.iteration3.Smile
import com.iteration3.smile.kplay.action.AuthSpi
import play.api.mvc.RequestHeader

object CyteVoObject extends CyteVoTrait {

  def authUser(request: RequestHeader): Option[String] = {
    // Delegates entirely to the AuthSpi that Smile provides; no extra checks here.
    val auth = Smile.grab[AuthSpi]
    auth.getAuthenticatedUser(request)
  }
}
