package cyrizo.core.model.engine;

/**
 * Holds the values of the model's terms per situation and iteration. The library's caller hands
 * it in.
 */
public interface ICalculationEngine {
	String getIndependentName();
	int getIteration();
	double get(int situation, String name);
	double get(int situation, String name, int iteration);
	void set(int situation, String name, double value);
	boolean exists(String name);
	void beginNoCalculate();
	void endNoCalculate();
	void addIterationChangedListener(ICalculationEngineIterationChangedListener listener);
	void removeIterationChangedListener(ICalculationEngineIterationChangedListener listener);
}
