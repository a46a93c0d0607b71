// Stands in for the unpublished framework com.iteration3.smile (not the original code).
package com.iteration3.smile.mongo

/** Imported by rows, none of its members used; kept empty so it brings no conversion into them. */
object Implicits
