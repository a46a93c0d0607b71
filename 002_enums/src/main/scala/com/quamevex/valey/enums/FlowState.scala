/*
 * Defines a closed set of nine flow states, each with an id and a name spelled the same, and
 * converts them to and from strings, JSON and JDBC values. Lookups by id or name are plain string
 * matches in the companion object. The JSON reader and the database type binder both resolve
 * values through the id lookup, while the JSON writer and the parameter binder emit the id.
 * Ordering, through compare or the implicit Ordering, follows each state's position in the
 * companion's list.
 */
package com.quamevex.valey.enums 

import java.sql.PreparedStatement
import java.sql.ResultSet
import scala.util.Try

import com.iteration3.smile.primitive.{SmileEnum, SmileEnumObject}
import play.api.libs.json._
import scalikejdbc.{ParameterBinder, TypeBinder}

sealed abstract class FlowState(val id: String, val name: String) extends SmileEnum with Ordered[FlowState] with Serializable {

  /**
   * Position in FlowState.list, from 0 for STALLED to 8 for RESET, computed on first use.
   */
  lazy val index = FlowState.list.indexOf(this)

  /**
   * Subtracts list positions, so CREATED (1) compared with COMPLETED (5) gives -4: earlier in the
   * list means lower.
   */
  def compare(that: FlowState) = this.index - that.index

  def toNameString: String = name.toString

  /**
   * Prepends start to the varargs and delegates to the list form, so at least one candidate is
   * always required.
   */
  def among(start: FlowState, others: FlowState*): Boolean = {
    among(start :: List(others: _*))
  }

  def among(list: List[FlowState]): Boolean = {
    list contains this
  }

  /**
   * Equality rests on id alone, so the contains check in among matches any FlowState with the same
   * id.
   */
  override def equals(a: Any): Boolean = {
    a match {
      case c : FlowState => c.id == id
      case _ => false
    }
  }

  // Binds this state's id as a string parameter
  lazy val scalike: ParameterBinder = new ParameterBinder {
    // FlowState.this names the enclosing state, not the binder itself.
    private def value: FlowState = FlowState.this
    def apply(stmt: PreparedStatement, idx: Int): Unit = stmt.setString(idx, value.id)
  }
}

object FlowState extends SmileEnumObject with Serializable {
  type EnumType = FlowState
  case object STALLED extends FlowState("STALLED", "STALLED")
  case object CREATED extends FlowState("CREATED", "CREATED")
  case object EXCEPTION_Q extends FlowState("EXCEPTION_Q", "EXCEPTION_Q")
  case object EXIT_Q extends FlowState("EXIT_Q", "EXIT_Q")
  case object PENDING_CANCELLED extends FlowState("PENDING_CANCELLED", "PENDING_CANCELLED")
  case object COMPLETED extends FlowState("COMPLETED", "COMPLETED")
  case object FORCE_COMPLETED extends FlowState("FORCE_COMPLETED", "FORCE_COMPLETED")
  case object CANCELLED extends FlowState("CANCELLED", "CANCELLED")
  case object RESET extends FlowState("RESET", "RESET")

  val list: List[FlowState] = List(STALLED, CREATED, EXCEPTION_Q, EXIT_Q, PENDING_CANCELLED, COMPLETED, FORCE_COMPLETED, CANCELLED, RESET)

  /**
   * A null id fails the require with IllegalArgumentException, and an unknown id throws the same
   * exception type with the id in its message.
   */
  def withId(id: String): FlowState = {
    require(id != null, s"id cannot be passed as null")

    id match {
      case "STALLED" => STALLED
      case "CREATED" => CREATED
      case "EXCEPTION_Q" => EXCEPTION_Q
      case "EXIT_Q" => EXIT_Q
      case "PENDING_CANCELLED" => PENDING_CANCELLED
      case "COMPLETED" => COMPLETED
      case "FORCE_COMPLETED" => FORCE_COMPLETED
      case "CANCELLED" => CANCELLED
      case "RESET" => RESET

      case _ => throw new IllegalArgumentException(s"Invalid id for com.quamevex.valey.enums.FlowState : ${id}")
    }
  }

  /**
   * Matches the same strings as withId, since names and ids are identical here.
   */
  def withName(name: String): FlowState = {
    require(name != null, s"name cannot be passed as null")

    name match {
      case "STALLED" => STALLED
      case "CREATED" => CREATED
      case "EXCEPTION_Q" => EXCEPTION_Q
      case "EXIT_Q" => EXIT_Q
      case "PENDING_CANCELLED" => PENDING_CANCELLED
      case "COMPLETED" => COMPLETED
      case "FORCE_COMPLETED" => FORCE_COMPLETED
      case "CANCELLED" => CANCELLED
      case "RESET" => RESET

      case _ => throw new IllegalArgumentException(s"Invalid name for com.quamevex.valey.enums.FlowState : ${name}")
    }
  }

  /**
   * Try turns both the null and the unknown-id exceptions into None.
   */
  def withIdOption(id: String): Option[FlowState] = Try(withId(id)).toOption

  def existsId(id: String): Boolean = withIdOption(id).isDefined

  implicit object FlowStateOrdering extends Ordering[FlowState] {
    def compare(first: FlowState, second: FlowState) = first.index - second.index
  }

  /**
   * A JSON string is resolved by id; an unknown string and a non-string value give different error
   * keys, the latter ending in .string.
   */
  implicit val jsonReads: Reads[FlowState] = new Reads[FlowState] {
    def reads(json: JsValue): JsResult[FlowState] = json match {
      case JsString(s) => FlowState.withIdOption(s) match {
        case Some(e) => JsSuccess(e)
        case _ => JsError("error.expected.enum." + "FlowState")
      }
      case _ => JsError("error.expected.enum." + "FlowState" + ".string")
    }
  }

  implicit val jsonWrites: Writes[FlowState] = new Writes[FlowState] {
    def writes(value: FlowState): JsValue = {
      // A null state is written as JSON null rather than failing on value.id.
      if (value == null) JsNull
      else JsString(value.id)
    }
  }

  /**
   * Columns are read as strings and resolved by id, so an unknown value, or SQL NULL, which
   * getString returns as null, throws IllegalArgumentException.
   */
  implicit val typeBinder: TypeBinder[FlowState] = new TypeBinder[FlowState] {
    def apply(rs: ResultSet, columnIndex: Int): FlowState = FlowState.withId(rs.getString(columnIndex))
    def apply(rs: ResultSet, columnLabel: String): FlowState = FlowState.withId(rs.getString(columnLabel))
  }
}
