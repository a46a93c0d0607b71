// Stand-in for a MongoDB server (not the project's code): mongo-java-server's in-memory backend.
package standin

import com.typesafe.config.ConfigFactory
import de.bwaldvogel.mongo.MongoServer
import de.bwaldvogel.mongo.backend.memory.MemoryBackend

/**
 * Stands in for a MongoDB server: serves mongo-java-server's in-memory backend until the process is
 * killed. Address: the arguments `[host] [port]`, else the settings `standin.mongo.host` and
 * `standin.mongo.port` (e.g. `-Dstandin.mongo.port=27018`), else localhost:27017.
 */
object MongoStandIn {
  def main(args: Array[String]): Unit = {
    val config = ConfigFactory.load()
    def setting(key: String, default: String) = if (config.hasPath(key)) config.getString(key) else default
    val host = args.lift(0).getOrElse(setting("standin.mongo.host", "localhost"))
    val port = args.lift(1).getOrElse(setting("standin.mongo.port", "27017")).toInt
    val server = new MongoServer(new MemoryBackend())
    server.bind(host, port)
    sys.addShutdownHook(server.shutdown())
    println(s"MongoDB stand-in (in memory) listening on $host:$port")
    Thread.currentThread().join()
  }
}
