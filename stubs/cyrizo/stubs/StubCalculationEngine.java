/*
 * Stand-in for the modelling program's calculation engine, which the library's caller hands in.
 * It solves no equations: the caller declares term names and it keeps each term's values per
 * situation and per iteration, reading 0 for what it does not hold.
 */
package cyrizo.stubs;

import java.util.ArrayList;
import java.util.HashMap;

import cyrizo.core.model.engine.ICalculationEngine;
import cyrizo.core.model.engine.ICalculationEngineIterationChangedListener;

public class StubCalculationEngine implements ICalculationEngine
{
	private String independentName;
	private int iteration = 0;
	private int noCalculateDepth = 0;
	// Per term, one map of situation to value for each iteration.
	private HashMap<String, ArrayList<HashMap<Integer, Double>>> terms = new HashMap<String, ArrayList<HashMap<Integer, Double>>>();
	private ArrayList<ICalculationEngineIterationChangedListener> listeners = new ArrayList<ICalculationEngineIterationChangedListener>();

	public StubCalculationEngine(String independentName) {
		this.independentName = independentName;
		declare(independentName);
	}

	public void declare(String name) {
		ArrayList<HashMap<Integer, Double>> values = new ArrayList<HashMap<Integer, Double>>();
		for(int i = 0; i <= iteration; i++)
			values.add(new HashMap<Integer, Double>());
		terms.put(name, values);
	}

	public void remove(String name) {
		terms.remove(name);
	}

	/**
	 * A new iteration starts with the previous one's values; the listeners are told.
	 */
	public void moveTo(int iteration) {
		this.iteration = iteration;
		for(ArrayList<HashMap<Integer, Double>> values : terms.values())
		{
			while (values.size() <= iteration)
				values.add(new HashMap<Integer, Double>(values.get(values.size() - 1)));
		}
		for(ICalculationEngineIterationChangedListener listener : listeners)
		{
			listener.calculationEngineIterationChanged();
		}
	}

	public String getIndependentName() {
		return independentName;
	}

	public int getIteration() {
		return iteration;
	}

	public double get(int situation, String name) {
		return get(situation, name, iteration);
	}

	public double get(int situation, String name, int iteration) {
		ArrayList<HashMap<Integer, Double>> values = terms.get(name);
		if (values == null || iteration < 0 || iteration >= values.size()) return 0;
		return values.get(iteration).getOrDefault(situation, 0.0);
	}

	public void set(int situation, String name, double value) {
		ArrayList<HashMap<Integer, Double>> values = terms.get(name);
		if (values != null) values.get(iteration).put(situation, value);
	}

	public boolean exists(String name) {
		return terms.containsKey(name);
	}

	public void beginNoCalculate() {
		noCalculateDepth++;
	}

	public void endNoCalculate() {
		noCalculateDepth--;
	}

	public int getNoCalculateDepth() {
		return noCalculateDepth;
	}

	public void addIterationChangedListener(ICalculationEngineIterationChangedListener listener) {
		listeners.add(listener);
	}

	public void removeIterationChangedListener(ICalculationEngineIterationChangedListener listener) {
		listeners.remove(listener);
	}
}
