/*
 * Binds one in-memory server per test class and points Smile at it with an empty injector and the
 * ValeyMongo uri and database settings. Each test starts from a dropped database, writes through
 * the generated writers and checks the result through the generated queries.
 */
package com.quamevex.valeymongo

import akka.actor.ActorSystem
import com.google.inject.Guice
import com.iteration3.Smile
import com.iteration3.smile.{DateTime, Id}
import com.quamevex.valey.enums.TaskState
import com.quamevex.valeymongo.connector._
import com.quamevex.valeymongo.flowtag._
import com.quamevex.valeymongo.retrycounter._
import com.quamevex.valeymongo.taskentry._
import com.typesafe.config.ConfigFactory
import de.bwaldvogel.mongo.MongoServer
import de.bwaldvogel.mongo.backend.memory.MemoryBackend
import org.bson.Document
import org.bson.types.ObjectId
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.{AfterAll, BeforeAll, BeforeEach, Test, TestInstance}

/** The generated collection classes against an in-process MongoDB that the ValeyMongo settings point at. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class ValeyMongoTest {
  /**
   * PER_CLASS gives a single test instance, so one server and one actor system serve every test.
   */
  private val server = new MongoServer(new MemoryBackend())
  private val actorSystem = ActorSystem("ValeyMongoTest")

  @BeforeAll def start(): Unit = {
    // The port must be known before the settings are built, so binding comes first.
    val port = server.bind().getPort
    val config = ConfigFactory.parseString(s"""ValeyMongo { uri = "mongodb://localhost:$port", database = "valey-test" }""")
    Smile.init(Guice.createInjector(), actorSystem, config, false, false)
    ValeyMongoObject.lifecycle.start()
  }

  /**
   * The module stops before the server it connects to shuts down.
   */
  @AfterAll def stop(): Unit = {
    ValeyMongoObject.lifecycle.stop()
    server.shutdownNow()
    actorSystem.terminate()
  }

  /**
   * No rows carry over between tests; MongoDB recreates each collection on its next write.
   */
  @BeforeEach def emptyDatabase(): Unit = ValeyMongoGateway.getDb().drop()

  /**
   * Defaults: priority 1, state CREATED, no parent, creation time 0.
   */
  private def insertTask(taskName: String, priority: Int = 1, state: TaskState = TaskState.CREATED,
                         parent: Option[Id] = None, createdAt: Long = 0): Unit =
    TaskEntryWriter().insert(TaskEntryRow(taskName = taskName, priority = priority, state = state,
      parentTaskEntry_oid = parent, creationTime = DateTime(createdAt)))

  private def taskNames(q: TaskEntryQuery): List[String] = q.find.map(_.taskName)

  // Reads

  @Test def insertedRowIsFoundByFieldAndById(): Unit = {
    val row = TaskEntryRow(taskName = "review", priority = 3, state = TaskState.STARTED, suspended = true,
      inputData = new Document("amount", 5), assignedUserName = Some("ann"), creationTime = DateTime(1000))
    TaskEntryWriter().insert(row)

    val found = TaskEntryQuery().taskName.is("review").findOne.get
    // insert filled in _id, so it is cleared before comparing; equality then shows every field,
    // the Option and nested Document included, came back intact.
    assertEquals(row, found.copy(_id = null))
    assertEquals(Some(found), TaskEntryQuery.findById(found._id))
  }

  @Test def notInLeavesOutTheListedValues(): Unit = {
    insertTask("done", state = TaskState.COMPLETED)
    insertTask("open", state = TaskState.STARTED)
    insertTask("dropped", state = TaskState.CANCELLED)

    // Only the STARTED row lies outside the listed states.
    assertEquals(List("open"), taskNames(TaskEntryQuery().state.notIn(TaskState.COMPLETED, TaskState.CANCELLED)))
  }

  @Test def notExistsFindsRowsWithoutTheField(): Unit = {
    insertTask("root")
    insertTask("child", parent = Some(new ObjectId()))

    // The root row was saved with parent None, which leaves the field out of its document, so only
    // it matches.
    assertEquals(List("root"), taskNames(TaskEntryQuery().parentTaskEntry_oid.notExists))
  }

  @Test def sortKeysApplyInTheOrderGiven(): Unit = {
    insertTask("low", priority = 1, createdAt = 0)
    insertTask("lateHigh", priority = 5, createdAt = 2000)
    insertTask("earlyHigh", priority = 5, createdAt = 1000)

    // Priority 5 comes first, then creation time: earlyHigh (5, 1000), lateHigh (5, 2000), low (1,
    // 0).
    assertEquals(List("earlyHigh", "lateHigh", "low"), taskNames(TaskEntryQuery().priority.desc.creationTime.asc))
  }

  // Writes

  @Test def upsertCreatesTheRowFromTheQueryThenPushesToItsList(): Unit = {
    val flowId = new ObjectId()
    // The first upsert finds no row and creates one from the query's two fields plus a one-item
    // list; the second finds it and appends.
    def enable(taskName: String): Unit = ConnectorWriter().upsertOne(
      ConnectorQuery().flowEntry_oid.is(flowId).connectorName.is("out"), ConnectorUpdate().taskNameList.push(taskName))
    enable("a")
    enable("b")

    assertEquals(List(List("a", "b")), ConnectorQuery().flowEntry_oid.is(flowId).connectorName.is("out").find.map(_.taskNameList))
  }

  @Test def upsertIncrementsTheCounter(): Unit = {
    val taskId = new ObjectId()
    // Starting with no row, the counter reads 1 after the first call and 2 after the second.
    def increment(): Unit = RetryCounterWriter().upsertOne(RetryCounterQuery().taskId.is(taskId), RetryCounterUpdate().counter.increment(1))
    increment()
    increment()

    assertEquals(Some(2), RetryCounterQuery().taskId.is(taskId).findOne.map(_.counter))
  }

  @Test def removeDeletesEveryMatchingRowOnly(): Unit = {
    val flowId = new ObjectId()
    List("k1" -> "v1", "k1" -> "v2", "k2" -> "v1").foreach { case (key, value) =>
      FlowTagWriter().save(FlowTagRow(flowEntry_oid = flowId, key = key, value = value))
    }
    // Both k1 rows go whatever their value; the k2 row of the same flow stays.
    FlowTagWriter().remove(FlowTagQuery().flowEntry_oid.is(flowId).key.is("k1"))

    assertEquals(List("k2" -> "v1"), FlowTagQuery().flowEntry_oid.is(flowId).find.map(row => row.key -> row.value))
  }
}
