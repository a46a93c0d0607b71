package router

import javax.inject.Inject
import play.api.routing.Router

/**
 * The application's root router (Play's default play.http.router): it mounts cytevo.Routes at
 * /valey-api below its own prefix.
 */
class Routes(cytevoRoutes: cytevo.Routes, prefix: String) extends Router {

  @Inject() def this(cytevoRoutes: cytevo.Routes) = this(cytevoRoutes, "/")

  private val mounted = cytevoRoutes.withPrefix(prefix + (if (prefix.endsWith("/")) "" else "/") + "valey-api")

  def routes: Router.Routes = mounted.routes

  def documentation: Seq[(String, String, String)] = mounted.documentation

  def withPrefix(prefix: String): Router = new Routes(cytevoRoutes, prefix)
}
