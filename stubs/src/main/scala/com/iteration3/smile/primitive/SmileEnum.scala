// Stands in for the unpublished framework com.iteration3.smile (not the original code).
package com.iteration3.smile.primitive

/** A value of an enumeration: its id, defined by the enum itself. */
trait SmileEnum {
  def id: String
}

/** The companion of an enumeration: its values in order and the lookups the enums define. */
trait SmileEnumObject {
  type EnumType <: SmileEnum
  def withId(id: String): EnumType
}
