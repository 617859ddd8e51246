/*
 * Stand-in for the modelling program's model, which the library's caller hands in. It holds an
 * engine, the display settings the caller sets and its listeners, and computes nothing.
 */
package cyrizo.stubs;

import java.util.ArrayList;

import cyrizo.core.model.IModel;
import cyrizo.core.model.IModelListener;
import cyrizo.core.model.engine.ICalculationEngine;

public class StubModel implements IModel
{
	private ICalculationEngine calculationEngine;
	private int decimalPlaces = 2;
	private int exponentialThreshold = 6;
	private ArrayList<IModelListener> listeners = new ArrayList<IModelListener>();

	public StubModel(ICalculationEngine calculationEngine) {
		this.calculationEngine = calculationEngine;
	}

	public void addListener(IModelListener listener) {
		listeners.add(listener);
	}

	public void removeListener(IModelListener listener) {
		listeners.remove(listener);
	}

	public ICalculationEngine getCalculationEngine() {
		return calculationEngine;
	}

	public int getDecimalPlaces() {
		return decimalPlaces;
	}

	public void setDecimalPlaces(int decimalPlaces) {
		this.decimalPlaces = decimalPlaces;
	}

	public int getExponentialThreshold() {
		return exponentialThreshold;
	}

	public void setExponentialThreshold(int exponentialThreshold) {
		this.exponentialThreshold = exponentialThreshold;
	}

	public void fireModelChanged() {
		for(IModelListener listener : listeners)
		{
			listener.modelChanged();
		}
	}
}
