// Stands in for the unpublished framework com.iteration3.smile (not the original code).
package com.iteration3.smile.mongo.query

import com.iteration3.smile.{DateTime, Id, JBoolean}
import com.iteration3.smile.mongo.DocumentWrapper
import com.iteration3.smile.mongo.reader.CollectionTypes
import com.iteration3.smile.primitive.SmileEnum
import com.mongodb.client.model.UpdateOptions
import org.bson.Document

class UpdateOptionsBuilder {
  def build(): UpdateOptions = new UpdateOptions()
}

/**
 * An update document built in place on `update` ({"$set": {..}, "$inc": {..}, ..., in the order
 * first used); each field operator answers this update as CT#Update. None of the names here may be
 * a field name.
 */
abstract class Update[CT <: CollectionTypes](update: java.util.Map[String, Object], options: UpdateOptionsBuilder, ps: String) {
  def updateDocument: Document = new Document(update)
  def updateOptions: UpdateOptions = options.build()

  def fieldId(name: String, append: Boolean = false): UpdateField[CT, Id] = new UpdateField[CT, Id](this, fieldPath(name))
  def fieldString(name: String, append: Boolean = false): UpdateField[CT, String] = new UpdateField[CT, String](this, fieldPath(name))
  def fieldInt(name: String, append: Boolean = false): IntUpdateField[CT] = new IntUpdateField[CT](this, fieldPath(name))
  def fieldBoolean(name: String, append: Boolean = false): UpdateField[CT, Boolean] = new UpdateField[CT, Boolean](this, fieldPath(name))
  def fieldJBoolean(name: String, append: Boolean = false): UpdateField[CT, JBoolean] = new UpdateField[CT, JBoolean](this, fieldPath(name))
  def fieldDateTime(name: String, append: Boolean = false): UpdateField[CT, DateTime] = new UpdateField[CT, DateTime](this, fieldPath(name))
  def fieldDocument(name: String, append: Boolean = false): UpdateField[CT, Document] = new UpdateField[CT, Document](this, fieldPath(name))
  def fieldEnum[E <: SmileEnum](name: String, append: Boolean = false): EnumUpdateField[CT, E] = new EnumUpdateField[CT, E](this, fieldPath(name))
  def listField[T](name: String, append: Boolean = false): ListUpdateField[CT, T] = new ListUpdateField[CT, T](this, fieldPath(name))

  private def fieldPath(name: String): String = if (ps.isEmpty) name else ps + "." + name

  private[query] def operation(operator: String, key: String, value: Any): CT#Update = {
    val operands = update.get(operator) match {
      case document: Document => document
      case _ => val document = new Document; update.put(operator, document); document
    }
    operands.put(key, DocumentWrapper.toBson(value))
    this.asInstanceOf[CT#Update]
  }
}

class UpdateField[CT <: CollectionTypes, T](update: Update[CT], fieldKey: String) {
  def apply(): this.type = this
  def set(value: T): CT#Update = update.operation("$set", fieldKey, value)
  def unset(): CT#Update = update.operation("$unset", fieldKey, "")
}

class IntUpdateField[CT <: CollectionTypes](update: Update[CT], fieldKey: String) extends UpdateField[CT, Int](update, fieldKey) {
  def increment(n: Int): CT#Update = update.operation("$inc", fieldKey, n)
}

class EnumUpdateField[CT <: CollectionTypes, E <: SmileEnum](update: Update[CT], fieldKey: String) extends UpdateField[CT, E](update, fieldKey)

class ListUpdateField[CT <: CollectionTypes, T](update: Update[CT], fieldKey: String) extends UpdateField[CT, List[T]](update, fieldKey) {
  def push(value: T): CT#Update = update.operation("$push", fieldKey, value)
  def addToSet(value: T): CT#Update = update.operation("$addToSet", fieldKey, value)
  def addToSet(values: List[T]): CT#Update = update.operation("$addToSet", fieldKey, new Document("$each", DocumentWrapper.toBson(values)))
  def removeValue(value: T): CT#Update = update.operation("$pull", fieldKey, value)
}
