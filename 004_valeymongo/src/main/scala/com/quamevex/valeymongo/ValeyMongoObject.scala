/*
 * Single object instance of ValeyMongoTrait, giving the module one shared entry point.
 */
package com.quamevex.valeymongo

object ValeyMongoObject extends ValeyMongoTrait
