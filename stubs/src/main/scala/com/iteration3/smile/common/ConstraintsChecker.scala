// Stands in for the unpublished framework com.iteration3.smile (not the original code).
package com.iteration3.smile.common

object ConstraintsChecker {

  /** Evaluates every constraint; answers name -> message of each failing one (empty when all pass). */
  def checkConstraints(constraints: Constraint*): Map[String, String] = checkConstraints(constraints.toList)

  def checkConstraints(constraints: List[Constraint]): Map[String, String] =
    constraints.filterNot(_.check()).map(constraint => constraint.fieldId -> constraint.errorCode).toMap

  /** The message of the first failing constraint in list order; later ones are not evaluated. */
  def checkConstraintsFailFirst(constraints: Constraint*): Option[String] = checkConstraintsFailFirst(constraints.toList)

  def checkConstraintsFailFirst(constraints: List[Constraint]): Option[String] =
    constraints.find(!_.check()).map(_.errorCode)
}
