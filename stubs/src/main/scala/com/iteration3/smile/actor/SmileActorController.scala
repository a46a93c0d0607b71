// Stands in for the unpublished framework com.iteration3.smile (not the original code).
package com.iteration3.smile.actor

/** Owns one root actor: starts it, stops it and hands out its ref. */
trait SmileActorController
