package cyrizo.core.model.engine;

/**
 * Told when the calculation engine moves to another iteration or stops.
 */
public interface ICalculationEngineIterationChangedListener {
	void calculationEngineIterationChanged();
	void calculationStopped();
}
