/*
 * Defines a closed set of six task kinds, each carrying an id and a name, and converts them to and
 * from JSON and database columns. Ordering follows each value's position in list. Lookup by id
 * goes through withId, which throws on null or unknown input; withIdOption turns that failure into
 * None.
 */
package com.quamevex.valey.enums

import java.sql.{PreparedStatement, ResultSet}

import com.iteration3.smile.primitive._
import play.api.libs.json.{JsValue, _}
import scalikejdbc._

import scala.util.Try

sealed abstract class TaskType(val id: String, val name: String) extends SmileEnum with Ordered[TaskType] {

  /**
   * Position in list, so SELF is 0 and NOP is 5.
   */
  lazy val index = TaskType.list.indexOf(this)

  /**
   * Subtracts positions, so comparing SELF with NOP gives 0 - 5 = -5 and SELF sorts first.
   */
  override def compare(that: TaskType) = this.index - that.index

  /** Returns name text */
  def toNameString = {
    name.toString
  }

  /** Provides if the value is among the provided list of values */
  def among(start: TaskType, others: TaskType*): Boolean = among(start :: List(others: _*))

  /** Provides if the value is among the provided list of values */
  def among(list: List[TaskType]): Boolean = {
    list.contains(this)
  }

  /** Defines equality to be same if the ids are same */
  override def equals(a: Any) = a match {
    // Only ids are compared; name plays no part in equality.
    case x: TaskType => x.id == id
    case _ => false
  }

  /** Binder that converts the object to its id for DB */
  lazy val scalike: ParameterBinder = new ParameterBinder {
    // Refers to the enclosing enum value, not to the binder itself.
    private def value: TaskType = TaskType.this

    // Binds the id string, so MI is written as "MI".
    def apply(stmt: PreparedStatement, idx: Int): Unit = stmt.setString(idx, value.id)
  }
}

object TaskType extends SmileEnumObject {
  type EnumType = TaskType

  case object SELF extends TaskType("SELF", "SELF")
  case object PROCESSOR extends TaskType("PROCESSOR", "PROCESSOR")
  case object MANUAL extends TaskType("MANUAL", "MANUAL")
  case object MI extends TaskType("MI", "MI")
  case object FLOW extends TaskType("FLOW", "FLOW")
  case object NOP extends TaskType("NOP", "NOP")

  val list: List[TaskType] = List(SELF, PROCESSOR, MANUAL, MI, FLOW, NOP)
  def withId(id: String): com.quamevex.valey.enums.TaskType = {
    require(id != null, "id cannot be passed as null")
    id match {
      case "SELF" => SELF
      case "PROCESSOR" => PROCESSOR
      case "MANUAL" => MANUAL
      case "MI" => MI
      case "FLOW" => FLOW
      case "NOP" => NOP
      // Matching is exact and case-sensitive, so "self" is rejected here.
      case _ => throw new IllegalArgumentException(s"Invalid id for com.quamevex.valey.enums.TaskType : $id")
    }
  }

  def withName(name: String): com.quamevex.valey.enums.TaskType = {
    require(name != null, "name cannot be passed as null")
    name match {
      case "SELF" => SELF
      case "PROCESSOR" => PROCESSOR
      case "MANUAL" => MANUAL
      case "MI" => MI
      case "FLOW" => FLOW
      case "NOP" => NOP
      case _ => throw new IllegalArgumentException(s"Invalid name for com.quamevex.valey.enums.TaskType : $name")
    }
  }

  /**
   * Try catches both the null check and the unknown-id exception, so null and "X" both give None.
   */
  def withIdOption(id: String): Option[com.quamevex.valey.enums.TaskType] = Try(withId(id)).toOption

  def existsId(id: String): Boolean = {
    withIdOption(id).isDefined
  }

  implicit object TaskTypeOrdering extends Ordering[TaskType] {
    def compare(first: com.quamevex.valey.enums.TaskType, second: com.quamevex.valey.enums.TaskType) = first.index - second.index
  }

  implicit val jsonReads: Reads[EnumType] = new Reads[EnumType] {
    def reads(json: JsValue): JsResult[EnumType] = json match {
      case JsString(value) =>
        withIdOption(value) match {
          case Some(e) => JsSuccess(e)
          case None => JsError("error.expected.enum.TaskType")
        }
      // Non-string JSON such as a number gets its own error key, apart from an unknown id string.
      case _ => JsError("error.expected.enum.TaskType.string")
    }
  }

  implicit val jsonWrites: Writes[EnumType] = new Writes[EnumType] {
    override def writes(value: TaskType) = {
      // A null value writes JsNull rather than failing.
      if (value == null) JsNull
      else JsString(value.id)
    }
  }

  /** Binder that converts the id to object */
  implicit val typeBinder: TypeBinder[TaskType] = new TypeBinder[TaskType] {
    // A SQL NULL column makes getString return null, so withId fails its null check and throws.
    def apply(rs: ResultSet, columnIndex: Int): TaskType = withId(rs.getString(columnIndex))
    def apply(rs: ResultSet, columnLabel: String): TaskType = withId(rs.getString(columnLabel))
  }
}
