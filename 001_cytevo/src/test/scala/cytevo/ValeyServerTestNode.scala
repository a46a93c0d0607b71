package cytevo

import java.net.URI
import java.net.http.{HttpClient, HttpRequest, HttpResponse}

import com.quamevex.valeystream.ValeyStreamWriter
import com.quamevex.valeystream.stream.ValeyStreamEvent
import de.bwaldvogel.mongo.MongoServer
import org.bson.types.ObjectId
import de.bwaldvogel.mongo.backend.memory.MemoryBackend
import com.typesafe.config.ConfigFactory
import play.api.Configuration
import play.api.inject.guice.GuiceApplicationBuilder
import play.api.libs.json.{JsObject, JsValue, Json}
import play.api.test.TestServer

import scala.concurrent.duration._

/**
 * The program as its start joins it, once per test JVM: the MongoDB stand-in in-process, then the Play
 * application of application.conf (modules, framework start-up, settings, flows) served by a test server.
 * A test class may hand in settings (HOCON) that replace those of application.conf, e.g. its own flows;
 * their substitutions (such as `play.modules.enabled += ...`) resolve against application.conf.
 */
object ValeyServerTestNode {
  private val port = { val socket = new java.net.ServerSocket(0); try socket.getLocalPort finally socket.close() }
  private val client = HttpClient.newHttpClient()
  private var started = false

  def start(settings: String = ""): Unit = synchronized {
    if (!started) {
      val mongoUri = s"mongodb://localhost:${new MongoServer(new MemoryBackend()).bind().getPort}"
      val application = new GuiceApplicationBuilder()
        .configure(Configuration(ConfigFactory.parseString(settings).resolveWith(ConfigFactory.load())))
        .configure("ValeyMongo.uri" -> mongoUri, "smile.eventdb.uri" -> mongoUri, "akka.daemonic" -> true)
        .build()
      TestServer(port, application).start()
      started = true
      get("") // the first request builds the routers, which set the reverse routes' prefix
    }
  }

  private def send(request: HttpRequest.Builder, user: Option[String]): (Int, JsValue) = {
    user.foreach(request.header("smile_auth_token", _))
    val response = client.send(request.build(), HttpResponse.BodyHandlers.ofString())
    (response.statusCode, if (response.body.trim.startsWith("{")) Json.parse(response.body) else Json.toJson(response.body))
  }

  private def uri(path: String) = URI.create(s"http://localhost:$port/valey-api/$path")

  /** POSTs the JSON body, signed in as the user; answers the status and the JSON reply. */
  def post(path: String, body: JsObject, user: Option[String] = Some("alice")): (Int, JsValue) =
    send(HttpRequest.newBuilder(uri(path)).header("Content-Type", "application/json")
      .POST(HttpRequest.BodyPublishers.ofString(body.toString)), user)

  /** Creates a flow from the fields of flow/create, which must take them; answers its id. */
  def createFlow(input: (String, Json.JsValueWrapper)*): ObjectId = {
    val (status, created) = post("flow/create", Json.obj(input: _*))
    if (status != 200) throw new AssertionError(s"flow/create answered $status: $created")
    new ObjectId((created \ "flowId").as[String])
  }

  /** GETs the path with its query string. */
  def get(path: String, user: Option[String] = Some("alice")): (Int, JsValue) = send(HttpRequest.newBuilder(uri(path)).GET(), user)

  /** The events of the stream so far. */
  def events: List[ValeyStreamEvent] = ValeyStreamWriter.readEventList(0L, 100000).map(_._1).collect { case e: ValeyStreamEvent => e }

  /** Waits up to 30 seconds for the value to be found. */
  def eventually[T](found: => Option[T]): T = {
    val deadline = 30.seconds.fromNow
    Iterator.continually { Thread.sleep(50); found }.find(_.isDefined || deadline.isOverdue())
      .flatten.getOrElse(throw new AssertionError("not reached within 30 seconds"))
  }
}
