package cytevo

import akka.actor.ActorSystem
import com.google.inject.Guice
import com.iteration3.Smile
import com.quamevex.valeydomain.{ValeyDomainBinder, ValeyDomainLifeCycle}
import com.quamevex.valeymongo.ValeyMongoLifeCycle
import com.quamevex.valeystream.{ValeyStreamBinder, ValeyStreamLifeCycle}
import com.typesafe.config.ConfigFactory
import de.bwaldvogel.mongo.MongoServer
import de.bwaldvogel.mongo.backend.memory.MemoryBackend
import play.api.mvc.{Action, AnyContent, Request, Result}
import play.api.test.Helpers

import scala.concurrent.Future

/**
 * The engine as the program joins it, once per test run: an in-process MongoDB, the settings (the flow
 * demo::order with the manual task approve), the Guice injector of the domain and stream modules, the
 * lifecycles started in server mode, and the module's router mounted by the root router.
 */
object CyteVoTestNode {
  private val server = new MongoServer(new MemoryBackend())
  private val address = s"mongodb://localhost:${server.bind().getPort}"
  private val config = ConfigFactory.parseString(
    s"""
       |akka.daemonic = on
       |ValeyMongo.uri = "$address"
       |smile.eventdb.uri = "$address"
       |smile.flows = [{
       |  name = "demo::order"
       |  nets = [{name = main, connectors = [{name = START, outbound = [approve]}, {name = END, inbound = [approve]}]}]
       |  tasks = [{name = approve, label = "Approve the order", type = MANUAL, distribution {user = true}}]
       |}]
       |""".stripMargin).withFallback(ConfigFactory.load())

  Smile.init(Guice.createInjector(new ValeyDomainBinder, new ValeyStreamBinder), ActorSystem("cytevo-test", config), config, true, false)
  List(Smile.grab[ValeyMongoLifeCycle], Smile.grab[ValeyStreamLifeCycle], Smile.grab[ValeyDomainLifeCycle]).foreach(_.start())

  private val controllerComponents = Helpers.stubControllerComponents()
  private val rootRouter = new _root_.router.Routes(new Routes(
    new controllers.Application(controllerComponents),
    new swagger.CyteVoSwaggerSpec(controllerComponents),
    new writer.flow.FlowWebWriterCode(controllerComponents),
    new writer.task.TaskWebWriterCode(controllerComponents),
    new reader.flow.FlowWebReaderCode(controllerComponents),
    new reader.task.TaskWebReaderCode(controllerComponents),
    new reader.flowmeta.FlowMetaWebReaderCode(controllerComponents)))

  def start(): Unit = ()

  /** Runs the request through the root router and the action it routes to. */
  def call(request: Request[AnyContent]): Future[Result] =
    rootRouter.handlerFor(request).get.asInstanceOf[Action[AnyContent]](request)
}
