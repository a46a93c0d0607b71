package cytevo

/**
 * Concrete class that CyteVoTrait.lifecycle grabs; it overrides none of the hooks.
 */
class CyteVoLifeCycle extends CyteVoLifeCycleTrait
