/*
 * Describes a value that is either a plain number or a named quantity read from a calculation
 * engine at a situation, and optionally pinned to one iteration. It also declares change
 * listeners, a fixed flag that blocks writes, range queries and a Dispose that detaches the proxy
 * from its sources.
 */
package cyrizo.core.animator;

import java.io.Serializable;

import cyrizo.core.model.IModel;
import cyrizo.core.model.engine.ICalculationEngine;

public interface IPropertyProxy extends Serializable{
	void beginNoCalculate();
	void endNoCalculate();

	void addListener(IPropertyListener listener);
	void removeListener(IPropertyListener listener);

	void addListener(INumberListener numberListener);
	void removeListener(INumberListener numberListener);

	ICalculationEngine getCalculationEngine();

	void setCalculationEngine(ICalculationEngine calculationEngine);

	void setIsNumber(boolean isNumber);
	boolean isNumber();
	boolean isTerm();
	void setIsFixed(boolean isFixed);
	/**
	 * In PropertyProxy, ignoreFixed lifts the fixed flag for this one write and then restores it.
	 */
	void setValue(double value, boolean ignoreFixed);
	boolean isFixed();
	
	int getSituation();
	void setSituation(int situation);
	/**
	 * Reads the value at a given engine iteration rather than the current one.
	 */
	double getValue(int i);

	double getValue();
	
	double getMaximum();
	double getMinimum();
	
	void setValue(double value);
	boolean isValid();

	String getName();
	void setName(String name);
	int getIteration();
	void setIteration(int iteration);
	
	void copy(IPropertyProxy property);
	
	boolean isNaNOrInfinite(int i);
	boolean isNaNOrInfinite();
	
	void invalidate();

	int getDecimalPlaces();
	int getExponentialThreshold();
	IModel getModel();
	
	void Dispose();
}
