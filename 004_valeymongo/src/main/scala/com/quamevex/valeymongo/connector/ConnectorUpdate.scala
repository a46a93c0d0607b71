/*
 * Builds update operators for connector documents; with upsertOne, a push on taskNameList also
 * creates the row from the query's fields when none matches yet.
 */
package com.quamevex.valeymongo.connector

import com.iteration3.smile.mongo.query._

class ConnectorUpdate(update: java.util.Map[String, Object] = new java.util.LinkedHashMap,
                      options: UpdateOptionsBuilder = new UpdateOptionsBuilder(),
                      ps: String = "")
  extends Update[ConnectorCollectionTypes](update, options, ps) {
  /**
   * Field names mirror ConnectorQuery, so renaming a field means changing both classes.
   */
  lazy val _id = fieldId("_id", false)

  lazy val flowEntry_oid = fieldId("flowEntry_oid", false)

  lazy val connectorName = fieldString("connectorName", false)

  lazy val taskNameList = listField[String]("taskNameList", false)
}

object ConnectorUpdate {
  def apply() = new ConnectorUpdate
}
