/*
 * Defines one injectable controller whose index action answers every request with a fixed
 * plain-text readiness message.
 */
package cytevo.controllers

import javax.inject.{Inject, Singleton}

import play.api.mvc.{AbstractController, ControllerComponents}

/** The module's landing page.
  */
@Singleton
class Application @Inject()(cc: ControllerComponents) extends AbstractController(cc) {

  def index = Action {
    Ok("Play module CyteVo is ready.")
  }
}
