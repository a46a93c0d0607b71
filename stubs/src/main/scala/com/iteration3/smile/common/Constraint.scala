// Stands in for the unpublished framework com.iteration3.smile (not the original code).
package com.iteration3.smile.common

/**
 * A named rule: check is evaluated by ConstraintsChecker, and errorCode is the message reported when it
 * answers false. data and source are extra information that travels with the rule.
 */
class Constraint(val fieldId: String, val errorCode: String, val check: () => Boolean,
                 data: List[Any] = Nil, source: List[Any] = Nil) {

  def this(fieldId: String, errorCode: String, check: => Boolean, data: List[Any]) = this(fieldId, errorCode, () => check, data, Nil)

  /** The same rule carrying other data: Constraint(name, message, check)(data). */
  def apply(data: List[Any]): Constraint = new Constraint(fieldId, errorCode, check, data, source)
}

object Constraint {

  def apply[T](cname: String, msg: String, f: () => Boolean, data: List[T] = Nil): Constraint = new Constraint(cname, msg, f, data)

  def apply(cname: String, msg: String, check: => Boolean): Constraint = new Constraint(cname, msg, () => check)

  def apply(cname: String, msg: String, check: => Boolean, data: List[Any])(implicit d: DummyImplicit): Constraint =
    new Constraint(cname, msg, () => check, data)

  /** The curried form Constraint(name)(message) { check }. */
  def apply(cname: String): Named = new Named(cname)

  final class Named(cname: String) {
    def apply(msg: String)(check: => Boolean): Constraint = new Constraint(cname, msg, () => check)
  }
}
