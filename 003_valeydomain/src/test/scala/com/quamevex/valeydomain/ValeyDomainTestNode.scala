/*
 * Starts the engine for tests the first time the object is touched. An in-memory MongoDB on a
 * local port serves both the module database and the event store. The settings below are parsed
 * over the loaded defaults, Smile is initialised with them, and the Mongo, stream and domain
 * lifecycles start in that order. Tests call start() to force that setup, then create to queue
 * flows, apply to feed read models directly, and taskIn or flowEnded to poll for results, all
 * capped at 30 seconds.
 */
package com.quamevex.valeydomain

import akka.actor.ActorSystem
import com.google.inject.Guice
import com.iteration3.Smile
import com.iteration3.smile.{DateTime, Id}
import com.iteration3.smile.stream.{Event, EventContext}
import com.quamevex.valey.enums.TaskState
import com.quamevex.valeydomain.commandset.flow.{CreateCommand, FlowCommandSet}
import com.quamevex.valeydomain.eventhandler.valeystream.ValeyStreamEventHandler
import com.quamevex.valeymongo.ValeyMongoLifeCycle
import com.quamevex.valeymongo.taskentry.{TaskEntryQuery, TaskEntryRow}
import com.quamevex.valeystream.{ValeyStreamBinder, ValeyStreamLifeCycle, ValeyStreamWriter}
import com.quamevex.valeystream.stream.FlowEnded
import com.typesafe.config.ConfigFactory
import de.bwaldvogel.mongo.MongoServer
import de.bwaldvogel.mongo.backend.memory.MemoryBackend

import scala.concurrent.duration._
import scala.concurrent.{Await, Future}

/**
 * The engine as the program joins it, once per test run: an in-process MongoDB, the settings (the flow
 * demo::approval, whose manual task approve is pulled by a user and needs a decision, the flows of
 * ProgrammaticJobsTest and EngineWalksTest, and the team T1 that runs them), the Guice injector of the domain
 * and stream modules with the flow-author code, and the lifecycles started in server mode.
 */
object ValeyDomainTestNode {
  /**
   * The in-memory backend lives inside this JVM, so each run starts with an empty database and
   * nothing outlives the run.
   */
  private val server = new MongoServer(new MemoryBackend())
  /**
   * bind() with no arguments picks a free local port, and the URI is built from the port actually
   * bound; this happens during object setup, before the settings are parsed.
   */
  private val address = s"mongodb://localhost:${server.bind().getPort}"
  /**
   * Values here win over ConfigFactory.load() through withFallback, and one address feeds both
   * ValeyMongo.uri and smile.eventdb.uri. akka.daemonic keeps actor threads from holding the JVM
   * open, since nothing here stops the system. The teams JSON sits in a HOCON triple-quoted
   * string; the ${"\"\"\""} pieces emit those quotes because a literal triple quote would end the
   * Scala s-string. T1 lists four of the flows; the rest have no team here.
   */
  private val config = ConfigFactory.parseString(
    s"""
       |akka.daemonic = on
       |ValeyMongo.uri = "$address"
       |smile.eventdb.uri = "$address"
       |ResourceConnector.teams = ${"\"\"\""}[{"teamCode": "T1", "fqFlowNames": ["demo::approval", "demo::inline", "demo::twin", "demo::system"],
       |  "members": [{"userName": "bob", "role": "approver", "maxTaskSize": 5}, {"userName": "carol", "role": "approver", "maxTaskSize": 5},
       |    {"userName": "dave", "role": "sorter", "maxTaskSize": 1}, {"userName": "erin", "role": "approver", "maxTaskSize": 5}]}]${"\"\"\""}
       |smile.flows = [{
       |  name = "demo::approval"
       |  nets = [
       |    {name = main, connectors = [{name = START, outbound = [approve]}, {name = END, inbound = [approve]}]}
       |    {name = side, connectors = [{name = START, outbound = [approve]}, {name = END, inbound = [approve]}]}
       |  ]
       |  tasks = [{name = approve, type = MANUAL, distribution {user = true, roleName = approver}, exitCheck = [decision]}]
       |}, {
       |  name = "demo::worker"
       |  nets = [{name = main, connectors = [{name = START, outbound = [process]}, {name = END, inbound = [process]}]}]
       |  tasks = [{name = process, type = PROCESSOR, exitCheck = [result], retryIntervals = [1]}]
       |}, {
       |  name = "demo::inline"
       |  nets = [{name = main, connectors = [{name = START, outbound = [check]}, {name = END, inbound = [check]}]}]
       |  tasks = [{name = check, type = MANUAL, distribution {user = true, roleName = approver}}]
       |}, {
       |  name = "demo::twin"
       |  nets = [{name = main, connectors = [{name = START, outbound = [check]}, {name = END, inbound = [check]}]}]
       |  tasks = [{name = check, type = MANUAL, distribution {user = true, roleName = approver}}]
       |}, {
       |  name = "demo::retried"
       |  nets = [{name = main, connectors = [{name = START, outbound = [compute]}, {name = END, inbound = [compute]}]}]
       |  tasks = [{name = compute, type = SELF, implementation = "com.quamevex.valeydomain.DoublingTask", retryIntervals = [3]}]
       |}, {
       |  name = "demo::system"
       |  nets = [{name = main, connectors = [{name = START, outbound = [sort]}, {name = END, inbound = [sort]}]}]
       |  tasks = [{name = sort, type = MANUAL, distribution {system = true, roleName = sorter}}]
       |}, {
       |  name = "demo::hold"
       |  nets = [{name = main, connectors = [{name = START, outbound = [hold]}, {name = END, inbound = [hold]}]}
       |    {name = side, connectors = [{name = START, outbound = [hold]}, {name = END, inbound = [hold]}]}]
       |  tasks = [{name = hold, type = MANUAL, distribution {user = true}}]
       |}, {
       |  name = "demo::automatic"
       |  nets = [{name = main, connectors = [{name = START, outbound = [compute]}, {name = REVIEW, inbound = [compute], outbound = [review]},
       |    {name = END, inbound = [review]}]}]
       |  tasks = [
       |    {name = compute, type = SELF, implementation = "com.quamevex.valeydomain.DoublingTask"}
       |    {name = review, type = MANUAL, distribution {custom = true}, timeouts {ALLOCATED {seconds = 1, durable = true}}}
       |  ]
       |}, {
       |  name = "demo::board"
       |  nets = [{name = main, conditions = [{name = begin, tasks = [compute]}, {name = decide, after = [compute], when = [doubled], tasks = [approve]},
       |    {name = never, when = [missing], tasks = [approve]}]}]
       |  tasks = [{name = compute, type = SELF, implementation = "com.quamevex.valeydomain.DoublingTask"}
       |    {name = approve, type = MANUAL, distribution {user = true}}]
       |}, {
       |  name = "demo::timed"
       |  nets = [{name = main, exitCheck = [decision], connectors = [{name = START, outbound = [approve]}, {name = END, inbound = [approve]}]}]
       |  tasks = [{name = approve, type = MANUAL, distribution {user = true}, timeouts {TO_BE_PULLED {seconds = 3}, STARTED {seconds = 1}}}]
       |  timeouts {CREATED {seconds = 2}, EXIT_Q {seconds = 1, durable = true}}
       |}, {
       |  name = "demo::restart"
       |  nets = [{name = main, connectors = [{name = START, outbound = [wait]}, {name = END, inbound = [wait]}]}]
       |  tasks = [{name = wait, type = MANUAL, distribution {user = true}, timeouts {TO_BE_PULLED {seconds = 3, durable = true}}}]
       |}]
       |""".stripMargin).withFallback(ConfigFactory.load())

  // Must come before any Smile.grab, which the next line and the helpers use; the same config goes
  // to the actor system and to Smile.
  Smile.init(Guice.createInjector(new ValeyDomainBinder, new ValeyStreamBinder, new FlowAuthorCode, new EngineWalksCode), ActorSystem("valeydomain-test", config), config, true, false)
  // The Mongo lifecycle starts first and opens the database connection before the stream and
  // domain modules start; none of them is ever stopped.
  List(Smile.grab[ValeyMongoLifeCycle], Smile.grab[ValeyStreamLifeCycle], Smile.grab[ValeyDomainLifeCycle]).foreach(_.start())

  /**
   * Has no body; calling it only forces the object's initialiser, so the setup above runs once
   * however often tests call it.
   */
  def start(): Unit = ()

  /** Applies the events to the read models, as the engine does once it has stored them. */
  def apply(eventList: List[Event]): Unit =
    // Events reach the handler one at a time in list order, each with a context of position 0, the
    // current time and None, and null as the last argument; an exception skips the rest of the
    // list.
    eventList.foreach(ValeyStreamEventHandler.handleGeneric(_, EventContext(0L, DateTime.now, None), null))

  /**
   * Await.result throws a TimeoutException after 30 seconds and rethrows the future's own failure.
   */
  def reply[T](future: Future[T]): T = Await.result(future, 30.seconds)

  /** Waits up to 30 seconds for the value to be found. */
  def eventually[T](found: => Option[T]): T = {
    // Fixed once, so the whole wait, not each check, is capped.
    val deadline = 30.seconds.fromNow
    // Each round sleeps 50 ms before evaluating found, so even a present value costs one sleep.
    // find stops at the first defined value or the first check past the deadline; then a still
    // empty value flattens to None and the AssertionError is thrown. That is roughly 600 checks at
    // most.
    Iterator.continually { Thread.sleep(50); found }.find(_.isDefined || deadline.isOverdue())
      .flatten.getOrElse(throw new AssertionError("not reached within 30 seconds"))
  }

  /**
   * With the defaults, create("demo::approval") starts net main with the document {} and no team
   * code.
   */
  def create(fqFlowName: String, netName: String = "main", initDocument: String = "{}", teamCode: Option[String] = None): Id =
    // reply waits for sendToQ's future and takes flowId from the command's output.
    reply(Smile.grab[FlowCommandSet].sendToQ(CreateCommand.Input(fqFlowName, Some(netName), initDocument = initDocument, teamCode = teamCode))).flowId

  /**
   * Adds the state condition to the given query and polls its findOne; if several rows match,
   * whichever findOne returns is used.
   */
  def taskIn(state: TaskState, query: TaskEntryQuery): TaskEntryRow = eventually(query.state.is(state).findOne)

  /**
   * Rereads the stored events from position 0 on every poll and compares the event in each pair
   * with FlowEnded(flowId) by equality; only reaching a match matters.
   */
  def flowEnded(flowId: Id): Unit = eventually(ValeyStreamWriter.readEventList(0L, 100000).map(_._1).find(_ == FlowEnded(flowId)))
}
