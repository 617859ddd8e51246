package cyrizo.core.model;

import cyrizo.core.model.engine.ICalculationEngine;

/**
 * The model a property proxy reads its engine and display settings from. The library's caller
 * hands it in.
 */
public interface IModel {
	void addListener(IModelListener listener);
	void removeListener(IModelListener listener);
	ICalculationEngine getCalculationEngine();
	int getDecimalPlaces();
	int getExponentialThreshold();
}
