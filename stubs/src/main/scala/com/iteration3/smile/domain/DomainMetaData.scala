// Stands in for the unpublished framework com.iteration3.smile (not the original code).
package com.iteration3.smile.domain

/** What a domain module registers: its stream projectors and its command queues, by name. */
trait DomainMetaData
