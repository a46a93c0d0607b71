/*
 * Defines the stall command for a net within a flow. It has a JSON-serializable input, an empty
 * output, preconditions checked against the domain logic, no post-conditions, and an event
 * carrying a FlowStallNetSet. An actor that mixes in ActorFragment runs executeAllTheWay for each
 * QMessage, either on its own thread or on the global execution context. It replies to the sender
 * only when ack is set. prod delegates to FlowCommandSetCode.stall and pairs the event it raises
 * with an empty Output.
 */
package com.quamevex.valeydomain.commandset.flow

import akka.actor.{Actor, Status}
import com.iteration3.Smile
import com.iteration3.smile.common.{Constraint, ConstraintsChecker}
import com.iteration3.smile.domain.command._
import com.iteration3.smile.stream.{StreamWriter, Tagging}
import com.quamevex.valeystream.ValeyStreamWriter
import com.quamevex.valeystream.stream.FlowStallNetSet
import play.api.libs.json.{JsObject, Json, Writes}

import scala.concurrent.ExecutionContext.Implicits.global
import scala.concurrent.Future
import scala.util.{Failure, Success, Try}

object StallCommand extends Command[StallCommandTypes] {
case class QMessage(commandSet: FlowCommandSet,input: Input,ack:Boolean) extends CommandQMessage
trait ActorFragment {
this : Actor =>
/**
 * Runs the command on the actor's own thread. Try turns any exception into a value, so a failing
 * command does not throw out of act. Without ack, both the output and any failure are dropped
 * silently.
 */
def act(actorMessage: QMessage): Unit = {
val t = Try {

executeAllTheWay(actorMessage.input,actorMessage.commandSet.domainLogicRef)
}
// if the qMessage wanted an ack
if (actorMessage.ack) {
t match {
case Success(output) => sender() ! output
case Failure(e) => {
sender() ! Status.Failure(e)
}
}
}
}
def actInFuture(actorMessage: QMessage): Unit = {
val future = Future {
executeAllTheWay(actorMessage.input,actorMessage.commandSet.domainLogicRef)
}
/**
 * sender() is only valid while the current message is being handled, so it is captured before the
 * Future completes; reading it inside onComplete could reach whichever actor sent a later message.
 */
val recipient = sender()
// if the qMessage wanted an ack
if (actorMessage.ack) {
future onComplete {
case Success(output) => recipient ! output
case Failure(e) => recipient ! Status.Failure(e)
}
}
}
}
type DomainLogicRef = com.quamevex.valeydomain.commandset.flow.DomainLogicRef
case class Input(fqFlowName:String,netName:String) extends CommandInput {
def toJson: JsObject = {
Json.toJson(this).asInstanceOf[JsObject]
}
/**
* Custom toString for input arguments
*/
override def toString(): String = {
"StallCommand.Input(" + { if(fqFlowName == null) "fqFlowName=null" else "fqFlowName=" + fqFlowName.toString() } +
"," +
{ if(netName == null) "netName=null" else "netName=" + netName.toString() } +
")"
}
}
object Input{
implicit val jsonWrites = new Writes[Input] {
def writes(me: Input) = {
Json.obj(
"fqFlowName" -> Json.toJson(me.fqFlowName),
"netName" -> Json.toJson(me.netName)
)
}
}
}
val fqName = "ValeyDomain::Flow.stall"
/**
 * Try turns a failed lookup into a Failure value instead of an exception thrown on first access.
 */
lazy val streamHandler = Try(Smile.grabWithNamedAnnotated[DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent"))
lazy val streamWriter: Option[StreamWriter] = Some(ValeyStreamWriter)
/**
 * Tagging sits in a second parameter list, so copy keeps the current tagging, withTagging swaps
 * it, and EventRaised.apply starts with a fresh Tagging.
 */
class EventRaised(
val set: FlowStallNetSet
)(val tagging:Tagging = new Tagging()) extends CommandEventRaised {
val eventList = List(set)
def copy(set: FlowStallNetSet = set): EventRaised = {
new EventRaised(set)(tagging)
}
def withTagging(tag:Tagging): EventRaised = {
new EventRaised(set)(tag)
}
}
object EventRaised {
def apply(set: FlowStallNetSet): EventRaised = new EventRaised(set)()
}
def pre(f: Pre => EventRaised ) : Pre => EventRaised = f
/**
 * Wraps a function that only needs the input as a Pre-based production, ignoring domainLogicRef.
 */
def apply(f: Input => EventRaised) : Pre => EventRaised = pre => f(pre.input)
case class Output(
) extends CommandOutput {
def toJson: JsObject = {
Json.toJson(this).asInstanceOf[JsObject]
}
override def toString(): String = {
"Output(" + ")"
}
}
object Output{
implicit val jsonWrites = new Writes[Output] {
def writes(me: Output) = Json.obj(
)
}
}
case class Pre (
input: Input,
/**
* Reference to the domain logic
*/
domainLogicRef: DomainLogicRef
) extends CommandPre {
def forceCompute() : Unit = {
}

lazy val flowNameExists = domainLogicRef.flowDomain.flowNameExists(input.fqFlowName)
/**
 * Each check is forced to true when an earlier one failed, so only the first real cause is
 * reported. For example, an unknown flow name fails only flowNameExists, and netExistsForFlow is
 * never called. notAlreadyStalled needs only the flow to exist, not the net.
 */
lazy val netExists = if (flowNameExists) domainLogicRef.flowDomain.netExistsForFlow(input.fqFlowName,input.netName) else true
lazy val activeNet = if (flowNameExists && netExists) domainLogicRef.flowDomain.isActiveNet(input.fqFlowName,input.netName) else true
lazy val notAlreadyStalled = if (flowNameExists) !domainLogicRef.flowDomain.isFlowStalled(input.fqFlowName,input.netName) else true
/**
 * Rebuilt on each call, but the lazy vals inside are evaluated at most once per Pre.
 */
def clist: List[Constraint] = {
List(
Constraint("flowNameExists","failed:flowNameExists",flowNameExists,Nil),
Constraint("netExists","failed:netExists",netExists,Nil),
Constraint("activeNet","failed:activeNet",activeNet,Nil),
Constraint("notAlreadyStalled","failed:notAlreadyStalled",notAlreadyStalled,Nil)
)
}
lazy val require = {
ConstraintsChecker.checkConstraints(clist)
}

def failFirst(): Option[String] = {
ConstraintsChecker.checkConstraintsFailFirst(clist)
}
}
def createDomainLogicRef = Smile.grab[DomainLogicRef]
def createPre(input: Input, domainLogicRef: DomainLogicRef) : Pre = Pre(input,domainLogicRef)
/**
* Post conditions
*/
class Post (
input: Input,
domainLogicRef: DomainLogicRef,
pre: Pre,
output: Output,
eventRaised: EventRaised
) extends CommandPost {
lazy val require = {
// The stall command has no post-conditions, so an empty constraint list is checked.
ConstraintsChecker.checkConstraints(List())
}

}
def createPost(domainLogicRef: DomainLogicRef,pre: Pre,output: Output,eventRaised: EventRaised) : Post = new Post(pre.input,domainLogicRef,pre,output,eventRaised)
/**
* Production rule. Will raise the event and return the output of the command
*/
def prod(pre: Pre,domainLogicRef: DomainLogicRef) = new FlowCommandSetCode(domainLogicRef).stall(pre) -> Output()
}
