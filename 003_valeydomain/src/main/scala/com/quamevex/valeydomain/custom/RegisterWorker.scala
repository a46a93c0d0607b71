/*
 * Pairs a Register request with the worker actor that sent it.
 */
package com.quamevex.valeydomain.custom

import akka.actor.ActorRef
import com.iteration3.smile.flow.Register

case class RegisterWorker(register: Register, workerActorRef: ActorRef)
