// Stands in for the unpublished framework com.iteration3.smile (not the original code).
package com.iteration3.smile.kplay

/** What a web module tells about itself: its route prefix, its actions by name and its Swagger specs. */
trait PlayMetaData
