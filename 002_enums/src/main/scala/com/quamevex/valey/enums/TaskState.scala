/*
 * Defines a closed set of task states whose id and name strings are identical, with conversions to
 * and from strings, JSON and JDBC. Ordering follows each state's position in TaskState.list, which
 * both compare and TaskStateOrdering use. withId is the central lookup: withIdOption, existsId,
 * the JSON Reads and the result-set TypeBinder all go through it, while the JSON Writes and the
 * parameter binder emit the id. Equality compares ids only.
 */
package com.quamevex.valey.enums
import java.sql.{PreparedStatement, ResultSet}
import com.iteration3.smile.primitive._
import play.api.libs.json._
import scalikejdbc._

sealed abstract class TaskState(val id: String, val name: String) extends SmileEnum with Ordered[TaskState] {
  /**
   * Position in TaskState.list, for example STALLED is 0 and CREATED is 1; a state left out of
   * list would get -1.
   */
  lazy val index = TaskState.list.indexOf(this)
  /**
   * Subtracts positions: CREATED.compare(STARTED) is 1 - 6 = -5, so CREATED sorts first.
   */
  def compare(that: TaskState) = this.index - that.index
  def toNameString = name.toString
  /**
   * Joins the arguments into one list, so STARTED.among(CREATED, STARTED) checks List(CREATED,
   * STARTED) and returns true.
   */
  def among(start: TaskState, others: TaskState*): Boolean = among(start :: List(others: _*))
  /**
   * contains uses the overridden equals, so matching is by id.
   */
  def among(list: List[TaskState]) = list.contains(this)
  /**
   * Any value that is not a TaskState, including null, is unequal.
   */
  override def equals(a: Any): Boolean = a match {
    case right: TaskState => id == right.id
    case _                => false
  }
  // Binds this state's id as a string parameter
  lazy val scalike: ParameterBinder = new ParameterBinder {
    // TaskState.this is the enclosing state, not the binder object.
    private def value = TaskState.this
    def apply(stmt: PreparedStatement, idx: Int): Unit = stmt.setString(idx, value.id)
  }
}
object TaskState extends SmileEnumObject {
  case object STALLED extends TaskState("STALLED", "STALLED")
  case object CREATED extends TaskState("CREATED", "CREATED")
  case object TO_BE_ALLOCATED extends TaskState("TO_BE_ALLOCATED", "TO_BE_ALLOCATED")
  case object TO_BE_PULLED extends TaskState("TO_BE_PULLED", "TO_BE_PULLED")
  case object RESOURCE_UNAVAILABLE extends TaskState("RESOURCE_UNAVAILABLE", "RESOURCE_UNAVAILABLE")
  case object ALLOCATED extends TaskState("ALLOCATED", "ALLOCATED")
  case object STARTED extends TaskState("STARTED", "STARTED")
  case object PARTIALLY_COMPLETED extends TaskState("PARTIALLY_COMPLETED", "PARTIALLY_COMPLETED")
  case object EXCEPTION_Q extends TaskState("EXCEPTION_Q", "EXCEPTION_Q")
  case object EXIT_Q extends TaskState("EXIT_Q", "EXIT_Q")
  case object PENDING_CANCELLED extends TaskState("PENDING_CANCELLED", "PENDING_CANCELLED")
  case object COMPLETED extends TaskState("COMPLETED", "COMPLETED")
  case object FORCE_COMPLETED extends TaskState("FORCE_COMPLETED", "FORCE_COMPLETED")
  case object CANCELLED extends TaskState("CANCELLED", "CANCELLED")
  case object RESET extends TaskState("RESET", "RESET")

  type EnumType = TaskState
  val list: List[TaskState] = List(STALLED, CREATED, TO_BE_ALLOCATED, TO_BE_PULLED, RESOURCE_UNAVAILABLE, ALLOCATED, STARTED, PARTIALLY_COMPLETED, EXCEPTION_Q, EXIT_Q, PENDING_CANCELLED, COMPLETED, FORCE_COMPLETED, CANCELLED, RESET)
  /**
   * Matching is exact and case-sensitive; null fails the require and an unknown id throws, both as
   * IllegalArgumentException.
   */
  def withId(id: String): TaskState = {
    require(id != null, "id cannot be passed as null")
    id match {
        case "STALLED" => STALLED
        case "CREATED" => CREATED
        case "TO_BE_ALLOCATED" => TO_BE_ALLOCATED
        case "TO_BE_PULLED" => TO_BE_PULLED
        case "RESOURCE_UNAVAILABLE" => RESOURCE_UNAVAILABLE
        case "ALLOCATED" => ALLOCATED
        case "STARTED" => STARTED
        case "PARTIALLY_COMPLETED" => PARTIALLY_COMPLETED
        case "EXCEPTION_Q" => EXCEPTION_Q
        case "EXIT_Q" => EXIT_Q
        case "PENDING_CANCELLED" => PENDING_CANCELLED
        case "COMPLETED" => COMPLETED
        case "FORCE_COMPLETED" => FORCE_COMPLETED
        case "CANCELLED" => CANCELLED
        case "RESET" => RESET
        case _ => throw new IllegalArgumentException("Invalid id for com.quamevex.valey.enums.TaskState : " + id)
    }
  }
  /**
   * Because every name equals its id, this accepts the same strings as withId.
   */
  def withName(name: String): TaskState = {
    require(name != null, "name cannot be passed as null")
    name match {
        case "STALLED" => STALLED
        case "CREATED" => CREATED
        case "TO_BE_ALLOCATED" => TO_BE_ALLOCATED
        case "TO_BE_PULLED" => TO_BE_PULLED
        case "RESOURCE_UNAVAILABLE" => RESOURCE_UNAVAILABLE
        case "ALLOCATED" => ALLOCATED
        case "STARTED" => STARTED
        case "PARTIALLY_COMPLETED" => PARTIALLY_COMPLETED
        case "EXCEPTION_Q" => EXCEPTION_Q
        case "EXIT_Q" => EXIT_Q
        case "PENDING_CANCELLED" => PENDING_CANCELLED
        case "COMPLETED" => COMPLETED
        case "FORCE_COMPLETED" => FORCE_COMPLETED
        case "CANCELLED" => CANCELLED
        case "RESET" => RESET
      case _ => throw new IllegalArgumentException("Invalid name for com.quamevex.valey.enums.TaskState : " + name)
    }
  }
  /**
   * Catches withId's exceptions, so null or unknown ids give None.
   */
  def withIdOption(id: String) = scala.util.Try(withId(id)).toOption
  def existsId(id: String): Boolean = withIdOption(id).isDefined

  implicit object TaskStateOrdering extends scala.Ordering[TaskState] {
    /**
     * Same position arithmetic as TaskState.compare, so sorting through this Ordering matches the
     * Ordered comparison.
     */
    def compare(first: TaskState, second: TaskState): Int = first.index - second.index
  }
  implicit val jsonReads: Reads[TaskState] = new Reads[TaskState] {
    // Only JSON strings holding a known id succeed; an unknown string and a non-string value fail
    // with different error keys.
    def reads(json: JsValue): JsResult[TaskState] = json match {
      case JsString(value) =>
        val e = withIdOption(value)
        if (e.isDefined) JsSuccess(e.get) else JsError("error.expected.enum.TaskState")
      case _ =>
        JsError("error.expected.enum.TaskState.string")
    }
  }
  implicit val jsonWrites: Writes[TaskState] = new Writes[TaskState] {
    // A null state is written as JsNull, otherwise as its id string.
    def writes(s: TaskState): JsValue = if(s == null) JsNull else JsString(s.id)
  }
  implicit val typeBinder: TypeBinder[TaskState] = new TypeBinder[TaskState] {
    // A SQL NULL column reads as a null string, so withId's require throws; unknown values throw
    // too.
    def apply(rs: ResultSet, columnIndex: Int): TaskState = TaskState.withId(rs.getString(columnIndex))
    def apply(rs: ResultSet, columnLabel: String): TaskState = TaskState.withId(rs.getString(columnLabel))
  }
}
